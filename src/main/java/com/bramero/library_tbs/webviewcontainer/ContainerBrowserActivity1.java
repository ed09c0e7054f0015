package com.bramero.library_tbs.webviewcontainer;

import android.view.View;

import com.bramero.library_tbs.WebListener;
import com.bramero.library_tbs.view.ServiceBrowserActivity;

/**
 * 工作台应用、广告（banner）的网页容器。banner 带分享信息时（otherIcon 为 1）右上角按钮分享该
 * banner：banner_share_url、banner_share_title、banner_share_desc、banner_share_icon 交给宿主应用
 * （WebListener.H5_BANNER_SHARE）。
 */
public class ContainerBrowserActivity1 extends ServiceBrowserActivity {

    private boolean isBannerShare() {
        return getIntent().getIntExtra("otherIcon", 0) == 1;
    }

    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        if (isBannerShare()) {
            // Runs after the super call, so it shows the button again even when hideRight hid it.
            ll_more.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void moreGetMethod(View v) {
        // Any otherIcon other than 1 falls back to the parent behaviour. Missing share extras are
        // passed on as null.
        if (isBannerShare()) {
            webListener.informApp(WebListener.H5_BANNER_SHARE, webView, activity,
                    getIntent().getStringExtra("banner_share_url"),
                    getIntent().getStringExtra("banner_share_title"),
                    getIntent().getStringExtra("banner_share_desc"),
                    getIntent().getStringExtra("banner_share_icon"));
        } else {
            super.moreGetMethod(v);
        }
    }
}
