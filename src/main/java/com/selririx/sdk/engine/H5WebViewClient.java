/*
 * Web view client that hides the loading image after the first page starts loading and routes
 * every resource request through a WebResourceCache lookup. It extends the bridge library's
 * client, and page events still reach the superclass.
 */
package com.selririx.sdk.engine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.Timer;
import java.util.TimerTask;

public class H5WebViewClient extends BridgeWebViewClient {

    private H5WebView webView;

    /**
     * A null lookup result lets the web view load the resource from the network as usual.
     */
    private WebResourceCache resourceCache;

    private View loadingView;

    public H5WebViewClient(Context context, H5WebView webView) {
        super(webView);
        this.webView = webView;

        resourceCache = new WebResourceCache();

    }

    /**
     * Must be set before the first page starts; a null view means nothing is faded.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Non-null after the first schedule, so later page starts do not schedule again.
     */
    private Timer hideTimer;

    // fades out the loading view 4 seconds after the first page starts loading
    private void scheduleHideLoading(){
        if (loadingView != null && hideTimer == null) {
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread: the fade is handed to the view's (UI) thread, since
                    // animators run only on Looper threads.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                    // Fades to transparent over 600 ms, then sets GONE so the view no longer takes
                    // layout space over the page.
                    loadingView.animate().alpha(0).setDuration(600).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                        }
                    });
                }
            }, 4000);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);

    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

        scheduleHideLoading();

        super.onPageStarted(webView, s, bitmap);
    }

    /**
     * The three overloads cover the request forms the engine may use, and all of them look up by
     * URL string.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return resourceCache.lookupResponse(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle bundle) {
        // The Bundle argument plays no part in the lookup.
        return resourceCache.lookupResponse(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return resourceCache.lookupResponse(request.getUrl().toString());
    }
}
