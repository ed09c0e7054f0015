/*
 * Shows an online service hall in the browser activity. On start it sets the title, shows the
 * loading overlay and asks the app (code 56) for the page. The callback's flag picks the outcome:
 * 2 hands the URL to a handler that loads it and hides the overlay, while 1 and 3 show the retry
 * button. reTry runs the same request again.
 */
package com.bramero.library_tbs.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bramero.library_tbs.WebFlagCallback;

/**
 * 在线营业厅
 */
public class OnlineMobileBrowserActivity extends BaseBrowserActivity {


    /**
     * handler信息更新
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Appending "" turns the message object into a string, so a null object
                    // becomes "null".
                    webView.loadUrl(msg.obj + "");
                    full_ll.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };



    @Override
    protected void reTry() {
        getCustomerInfo();
    }


    @Override
    protected void onStartedMethod() {
        detail_title.setText("移动V厅");
        getCustomerInfo();
    }

    /**
     * 在线营业厅获取传入接口
     */
    private void getCustomerInfo() {
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        // The retry button is hidden for each new request and shown again only on flags 1 or 3;
        // other flags leave the overlay visible.
        webListener.getAppInfoNeedFlagCallBack(56, activity, new WebFlagCallback() {
            @Override
            public void willWork(int flag, Object object) {
                if (flag == 1) {
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                } else if (flag == 2) {
                    // Posts the URL through mHandler so the load runs on the looper that created
                    // the handler.
                    Message msg = new Message();
                    msg.obj = object;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } else if (flag == 3) {
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
