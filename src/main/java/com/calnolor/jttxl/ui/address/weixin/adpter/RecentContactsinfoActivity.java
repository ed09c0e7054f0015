/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

public class RecentContactsinfoActivity {}
