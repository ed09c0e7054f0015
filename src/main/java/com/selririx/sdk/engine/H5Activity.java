/*
 * Full-screen activity that hosts the game page in an H5WebView, with an optional loading image
 * over it. It reads the page URL and orientation from the intent extras, builds the views, then
 * loads the URL. A static instance field lets other classes reach the live activity; it is cleared
 * when the activity pauses while finishing. Back presses go through the shared event listener,
 * which asks for a second press within two seconds before exiting, and activity results are passed
 * on to HePay.
 */
package com.selririx.sdk.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selririx.pay.HePay;
import com.selririx.sdk.util.MetaDataUtil;
import com.selririx.sdk.util.RESUtil;

public class H5Activity extends Activity {

    public static H5Activity instance;
    H5WebView webView;
    ImageView loadingImage;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        instance = this;

        Intent intent = getIntent();
        // getExtras() must be non-null, so the activity expects to be started with a bundle, as
        // DuowanH5Sdk does; a missing URL becomes an empty string.
        url = intent.getExtras().getString("URL", "");
        String orientaion = intent.getExtras().getString("ORIENTATION", null);
        // Portrait only for a value other than horizontal; a missing value, or horizontal in any
        // letter case, gives landscape. Example: ORIENTATION=vertical gives portrait, no extra
        // gives landscape.
        if (orientaion != null && !orientaion.equalsIgnoreCase("horizontal"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before loadUrl, since initViews is what creates webView.
        initViews();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    RelativeLayout rootLayout;

    public void callJs(String js, String args) {
        try {
            if (webView != null) {
                webView.callJs(js, args);

            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back is always consumed here; the listener decides between the exit prompt
                    // and finishing.
                    eventListener.onEvent("onKeyDown", "false");
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("activity result", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to HePay, which forwards it only if a payment instance exists.
        HePay.forwardActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {

        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        webView = new H5WebView(this, eventListener);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.addView(webView);

        // A result of -1 skips the loading image; loadingImage then stays null and the client
        // receives a null loading view.
        int loadingImageId = RESUtil.getDrawableId(this, "duowan_loading");

        if (loadingImageId != -1) {

            loadingImage = new ImageView(this);

            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Added after the web view, so it is drawn on top of the page until faded out.
            rootLayout.addView(loadingImage, imgParam);

            loadingImage.setImageResource(loadingImageId);
        }

        webView.setWebChromeClient(new H5ChromeClient(this, webView));
        H5WebViewClient client = new H5WebViewClient(this, webView);
        client.setLoadingView(loadingImage);
        webView.setWebViewClient(client);
    }

    private void destroyWebView() {
        // Tells the page it is about to exit before the page is blanked.
        callJs("gameHostWillExit", "");
        if (webView != null) {
            webView.loadUrl("about:blank");

            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {

            }

        }
        instance = null;
    }

    private long lastBackTime = 0;

    private H5WebView.JSEventListener eventListener = new H5WebView.JSEventListener() {

        @Override
        public void onEvent(String method, String param) {

            if (method == "onKeyDown") {
                if (param.equals("false")) {
                    // First press, or a press more than 2000 ms after the last prompt, shows the
                    // prompt and restarts the window. Example: presses at 0 ms and 1500 ms exit;
                    // at 0 ms and 2500 ms the second only prompts again.
                    if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                        int exitPromptId = RESUtil.getStringId(instance,
                                "duowan_exit_prompt");
                        Toast.makeText(getApplicationContext(),
                                instance.getString(exitPromptId),
                                Toast.LENGTH_SHORT).show();
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        String userAgent = MetaDataUtil.getMetaDataString(
                                instance, "DUOWAN_H5_UESERAGENT");

                        webView.loadUrl("about:blank");
                        H5Activity.this.finish();
                        // A user agent meta-data value containing dovan_game also ends the process
                        // after finishing.
                        if (userAgent.contains("dovan_game")) {
                            System.exit(0);
                        }
                    }
                }
            } else if (method == "exitApp") {
                instance.finish();
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();

        // Teardown runs on the pause that precedes finishing, not in onDestroy.
        if (isFinishing())
            destroyWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }
}
