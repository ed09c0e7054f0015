/*
 * Static regex checks whose patterns are compiled on each call and must match the whole input; an
 * empty name passes.
 */
package com.calnolor.jttxl.managecompany.utils;

import java.util.regex.Pattern;

public class PatternUtil {

    public static boolean isValidName(CharSequence input) {
        Pattern compile = Pattern.compile("[a-zA-Z0-9\\u00A0-\\uD7FF\\uf900-\\ufdcf\\ufdf0-\\uffef]*");
        return compile.matcher(input).matches();
    }

    /**
     * Exactly eleven digits, the first being 1.
     */
    public static boolean isPhoneNumber(CharSequence phoneNumber) {
        Pattern compile = Pattern.compile("((1)\\d{10})");
        return compile.matcher(phoneNumber).matches();
    }
}
