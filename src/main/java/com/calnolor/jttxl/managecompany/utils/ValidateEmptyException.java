/*
 * Checked exception that ValidateUtils throws, carrying the caller's message.
 */
package com.calnolor.jttxl.managecompany.utils;

public class ValidateEmptyException extends Exception {
    public ValidateEmptyException(String detailMessage) {
        super(detailMessage);
    }
}
