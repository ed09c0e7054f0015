package com.zentezo.yellowpage.utils;

import android.content.DialogInterface;

import com.zentezo.yellowpage.main.App;

class BrowserHandle$3 implements DialogInterface.OnClickListener {
   final BrowserHandle browserHandle;
   final String phone;
   final String smsBody;

   BrowserHandle$3(BrowserHandle browserHandle, String phone, String smsBody) {
      this.browserHandle = browserHandle;
      this.phone = phone;
      this.smsBody = smsBody;
   }

   public void onClick(DialogInterface dialog, int which) {
      TelephonyUtils.getInstance(App.getContext()).sendTextSms(this.phone, this.smsBody);
   }
}
