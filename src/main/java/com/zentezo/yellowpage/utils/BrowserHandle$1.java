package com.zentezo.yellowpage.utils;

import android.os.Handler;
import android.os.Message;

class BrowserHandle$1 extends Handler {
   final BrowserHandle browserHandle;

   BrowserHandle$1(BrowserHandle browserHandle) {
      this.browserHandle = browserHandle;
   }

   public void handleMessage(Message msg) {
      switch(msg.what) {
      case 0:
         this.browserHandle.handlePickContactRequest(msg);
         break;
      case 2:
         this.browserHandle.handleShare(msg);
         break;
      case 3:
         this.browserHandle.handleInit(msg);
         break;
      case 5:
         this.browserHandle.handleContactQuery(msg);
         break;
      case 16:
         this.browserHandle.handleDialRequest(msg);
         break;
      case 18:
         this.browserHandle.handleSmsBalanceQuery(msg);
         break;
      case 22:
         this.browserHandle.handleChooseCity(msg);
         break;
      case 23:
         this.browserHandle.handleLocationRequest(msg);
         break;
      case 25:
         this.browserHandle.handleCityByPhone(msg);
         break;
      case 26:
         this.browserHandle.handlePayOrder(msg);
         break;
      case 1000:
         this.browserHandle.submitOrder();
         break;
      case 1001:
         this.browserHandle.sendContactInfo();
      }

      super.handleMessage(msg);
   }
}
