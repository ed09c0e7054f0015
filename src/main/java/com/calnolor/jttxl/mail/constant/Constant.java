/*
 * Holds a mail signature: a fixed prefix and the app's name between line breaks, built once when
 * the class loads.
 */
package com.calnolor.jttxl.mail.constant;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;

public class Constant {

    public static final String mailSignature = "\r\n" + "发自我的" + VWeChatApplication.getInstance().getResources().getString(R.string.app_name) + "\r\n\r\n";

    public static class Extra {

    }

}
