/*
 * Declares one method that returns a string for the implementing object.
 */
package com.calnolor.jttxl.managecompany.bean;

public interface ISimpleString {
    String showString();
}
