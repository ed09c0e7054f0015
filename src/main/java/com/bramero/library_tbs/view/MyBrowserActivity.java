/*
 * Hosts a web page in the browser base activity and adds a bottom share sheet to it. onCreate
 * loads the page from the intent, either from a data URI with a prefix removed or from the "url"
 * extra. It then inflates the sheet (pContentView inside mPopuWindow). onStartedMethod wires the
 * sheet's buttons and sets the "more" icon from the region checks and the "isUpload" extra.
 * moreGetMethod decides what a tap on "more" does. initPopuWindow needs pContentView already
 * inflated by initTakePhotoPop, or its findViewById calls fail.
 */
package com.bramero.library_tbs.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramero.library_tbs.InterfaceService;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;

public class MyBrowserActivity extends BaseBrowserActivity {
    LinearLayout popup_linear;
    LinearLayout ll_function_1;
    LinearLayout ll_function_2;
    LinearLayout ll_function_3;
    LinearLayout ll_function_3_all;

    /**
     * 弹出窗口实体类
     **/
    private PopupWindow mPopuWindow;
    private View pContentView;
    PopupWindow popup;
    String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside Shandong the share icon is set early; onStartedMethod may replace it.
        if (!WebStringUtils.isShandong(this))
            findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);
        // Loads the page first, then builds the share sheet that later calls use.
        extractUidFromUri();
        initTakePhotoPop();
    }

    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        // Wires listeners on pContentView, so initTakePhotoPop must already have run.
        initPopuWindow();
        // Shandong shows the upload icon only when "isUpload" is set; otherwise the icon is left
        // as it is.
        if (WebStringUtils.isShandong(this)) {
            boolean isUpload = getIntent().getBooleanExtra("isUpload", false);
            if (isUpload) {
                findViewById(R.id.more_icon).setBackgroundResource(R.drawable.upload);
            }
        } else {
            boolean isUpload = getIntent().getBooleanExtra("isUpload", false);
            if (isUpload) {
                findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);
                // For Anhui uploads the icon is swapped for a text title, so ll_more shows text in
                // place of the image.
                if (WebStringUtils.isAnhui(MyBrowserActivity.this)) {
                    findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
                    findViewById(R.id.more_icon).setVisibility(View.GONE);
                    findViewById(R.id.more_title).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.more_title)).setText("上传日志");
                }
            } else {
                // Anhui without upload shows the "gengduo" icon and hides the title a previous
                // setup may have shown.
                if (WebStringUtils.isAnhui(MyBrowserActivity.this)) {
                    findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
                    findViewById(R.id.more_title).setVisibility(View.GONE);
                    findViewById(R.id.more_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.more_icon).setBackgroundResource(R.drawable.gengduo);
                }
            }
        }
    }

    @Override
    protected void moreGetMethod(View v) {
        // Reads the same "isUpload" extra as onStartedMethod, so an upload page hands the tap to
        // app code 54 and ignores the empty callback.
        boolean needUpgrade = getIntent().getBooleanExtra("isUpload", false);
        if (needUpgrade) {
            webListener.getAppInfoNeedCallBack(54, activity, new WebCallback() {
                @Override
                public void willWork(Object object) {

                }
            });
        } else {
            // Anhui runs the base handling first, then still falls through to the popup toggle
            // below unless it is also Shandong.
            if (WebStringUtils.isAnhui(this))
                super.moreGetMethod(v);
            if (WebStringUtils.isShandong(this)) {
                showOrDismissWebPop(v);
            } else {
                // A second tap dismisses a showing sheet. The null check skips showing when the
                // sheet was never built. Any exception is printed and swallowed.
                try {
                    if (mPopuWindow != null && mPopuWindow.isShowing()) {
                        mPopuWindow.dismiss();
                    } else {
                        if (mPopuWindow != null)
                            showPopupWindow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void extractUidFromUri() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            Uri fixedData = Uri.parse(webListener.getAppInfoString(55, activity));
            if (fixedData.getScheme().equals(data.getScheme())) {
                url = data.toString().replace(fixedData+"/?uid=", "");
            }

            if (url.toLowerCase().indexOf("www") == 0) {
                url = "http://" + url;
            } else if (url.toLowerCase().indexOf("https") == 0) {
                url = "https" + url.substring(5, url.length());
            }
            webView.loadUrl(url);

        } else {
            // Without a data URI the "url" extra is loaded unchanged.
            url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }

    }


    public void initPopuWindow() {

        // App flag 59 selects between two popup layouts with the same child ids.
        boolean is = webListener.getAppInfoBoolean(59);
        if (is)
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout_ole, null);
        else
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout, null);
        popup_linear.setFocusableInTouchMode(true);
        ll_function_1 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_1);
        ll_function_2 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_2);
        // An optional "hideFunction2" extra removes the second row from popup_linear.
        boolean hideFunction2 = getIntent().getBooleanExtra("hideFunction2", false);
        if (hideFunction2) {
            ll_function_2.setVisibility(View.GONE);
        }
        ll_function_3 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3);
        ll_function_3_all = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3_all);
        //应用简介
        pContentView.findViewById(R.id.application_introduction_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends app_id and app_name to the app under code 62.
                webListener.informApp(62, MyBrowserActivity.this, app_id, app_name);
                mPopuWindow.dismiss();
            }
        });
        ll_function_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        //刷新
        pContentView.findViewById(R.id.refresh_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                mPopuWindow.dismiss();
            }
        });
        //复制链接
        pContentView.findViewById(R.id.copy_link_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
                mPopuWindow.dismiss();
            }
        });
        //同事
        pContentView.findViewById(R.id.colleague_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet before capturing the screenshot and sending the URL, title and
                // image under code 48.
                mPopuWindow.dismiss();
                webListener.informApp(48, activity, webView.getUrl(), shareTitle, getScreenshot());
            }
        });
        //工作圈
        pContentView.findViewById(R.id.work_circle_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                shareToWorkCircle();
            }
        });
        //浏览器打开
        pContentView.findViewById(R.id.the_browser_opens_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByWAP();
                mPopuWindow.dismiss();
            }
        });
        //微信好友
        pContentView.findViewById(R.id.weixin_friends_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is 0 here and 1 for the moments button below; the title and
                // current URL are shared.
                InterfaceService.getListener().weiXinInvitation(0, shareTitle, webView.getUrl());
                mPopuWindow.dismiss();
            }
        });
        //朋友圈
        pContentView.findViewById(R.id.weixin_friends_circle_new).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InterfaceService.getListener().weiXinInvitation(1, shareTitle, webView.getUrl());
                mPopuWindow.dismiss();
            }
        });
//关闭
        pContentView.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });

        // These three buttons are hidden after wiring, so their listeners fire only if something
        // shows them again.
        pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.GONE);
        pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.GONE);
        pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.GONE);
    }

    private void shareToWorkCircle() {
        // Same arguments as the colleague share, but under code 49.
        webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());

    }


    private void initTakePhotoPop() {
        pContentView = LayoutInflater.from(this).inflate(R.layout.share_personalcard_new, null);
        // Full width with wrap-content height, so the sheet spans the screen bottom.
        mPopuWindow = new PopupWindow(pContentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setBackgroundDrawable(new ColorDrawable());
        int[] viewIds ={R.id.application_introduction_new,
            R.id.refresh_new,
            R.id.copy_link_new,
            R.id.colleague_new,
            R.id.work_circle_new,
            R.id.the_browser_opens_new,
            R.id.weixin_friends_new,
            R.id.weixin_friends_circle_new};
        // Each of the eight items gets a quarter of the screen width, e.g. 270 px on a 1080 px
        // screen, so they fit four to a row.
        for(int id:viewIds){
            setViewWidth(id);
        }
    }
    private void setViewWidth(int id) {
        // Screen metrics are read again for each item; the width does not change between calls.
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int wid2 = dm2.widthPixels;
        LinearLayout ll = (LinearLayout) pContentView.findViewById(id);
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = wid2 / 4;
        ll.setLayoutParams(layoutParams);
    }
    /**
     * 此方法用于显示PopuWindow
     *
     **/
    public void showPopupWindow() {
        // Does nothing when the sheet is already showing, so repeated calls cannot stack windows.
        if (mPopuWindow.isShowing()) {
        } else {
            show();
        }

    }

    private void show() {
        // Anchored at the bottom of the window holding rl_top11 and stretched horizontally.
        mPopuWindow.showAtLocation((View) findViewById(R.id.rl_top11), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        // These flags are set after showAtLocation, so on a PopupWindow they apply from a later
        // show or update.
        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to half opacity while the sheet is open.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //添加pop窗口关闭事件
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }


}
