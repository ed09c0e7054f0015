package com.zentezo.yellowpage.utils;

import android.content.DialogInterface;

class BrowserHandle$4 implements DialogInterface.OnClickListener {
   final BrowserHandle browserHandle;
   final String[] items;

   BrowserHandle$4(BrowserHandle browserHandle, String[] items) {
      this.browserHandle = browserHandle;
      this.items = items;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.browserHandle.phone = this.items[which];
      this.browserHandle.handler.sendEmptyMessage(1001);
   }
}
