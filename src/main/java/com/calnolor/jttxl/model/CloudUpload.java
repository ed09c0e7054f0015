/*
 * Declares a public model class with no fields or methods.
 */
package com.calnolor.jttxl.model;

public class CloudUpload {
}
