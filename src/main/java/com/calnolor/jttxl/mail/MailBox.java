/*
 * Declares MailBox as an empty public class with no fields or methods.
 */
package com.calnolor.jttxl.mail;

public class MailBox {}
