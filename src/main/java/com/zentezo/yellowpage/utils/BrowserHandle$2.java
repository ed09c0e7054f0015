package com.zentezo.yellowpage.utils;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser;

class BrowserHandle$2 implements Runnable {
   final BrowserHandle browserHandle;
   final String url;
   final String type;
   final String crumb;
   final String token;
   final String api;
   final String action;

   BrowserHandle$2(BrowserHandle browserHandle, String url, String type, String crumb, String token, String api, String action) {
      this.browserHandle = browserHandle;
      this.url = url;
      this.type = type;
      this.crumb = crumb;
      this.token = token;
      this.api = api;
      this.action = action;
   }

   public void run() {
      String order = (new YellowPageApi()).sendFormRequest(this.url, this.type, this.crumb, this.token, this.browserHandle.orderId, this.api, this.action);
      if(null == order) {
         this.browserHandle.handler.sendEmptyMessage(1000);
      } else {
         this.browserHandle.flowOrder = (new DataParser()).parseFlowOrder(order);
         this.browserHandle.handler.sendEmptyMessage(1000);
      }

   }
}
