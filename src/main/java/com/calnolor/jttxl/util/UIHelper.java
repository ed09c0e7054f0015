/*
 * Validates phone numbers and shows short platform toasts from text or a string resource.
 */
package com.calnolor.jttxl.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIHelper {

    public static boolean isValidPhoneNumber(String phoneNumber) {
        Pattern pattern = Pattern.compile("((1)\\d{10})");

        Matcher matcher = pattern.matcher(phoneNumber);

        // matches() needs the whole string to fit, so only exactly 11 digits starting with 1 pass;
        // a 12-digit input fails.
        return matcher.matches();
    }

    public static void showToast(Context context, String text){
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId){
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

}
