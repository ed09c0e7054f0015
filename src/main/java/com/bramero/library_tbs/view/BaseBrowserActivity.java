package com.bramero.library_tbs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 浏览器基类：标题栏（返回、标题、右上角更多）、网页、加载中/加载失败的遮罩层。
 * Intent 参数：app_id、app_name（标题）。子类通过 onStartedMethod、reTry、moreGetMethod、
 * webViewLoaded、onPageFinishMethed、setLastReadNum 接入；宿主应用的功能通过 webListener 调用。
 */
public class BaseBrowserActivity extends Activity {

    protected Activity activity;
    /** 宿主应用注册的接口，见 WebInterfaceService */
    protected WebListener webListener;
    protected WebView webView;
    protected TextView detail_title;
    /** 右上角更多 */
    protected LinearLayout ll_more;
    /** 加载中/加载失败的遮罩层 */
    protected LinearLayout full_ll;
    protected Button retry_btn;

    protected String app_id = "";
    protected String app_name = "";
    /** 当前网页标题，分享时使用 */
    protected String shareTitle = "";

    /** 本次加载是否出错，出错时遮罩层保持显示 */
    private boolean loadFailed = false;
    private boolean started = false;
    private PopupWindow webPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_browser);
        activity = this;
        // Looked up once and may be null. Only the Module_Init call in this class checks for that.
        webListener = WebInterfaceService.getListener();

        Intent intent = getIntent();
        // Each extra is used only when present, so the fields stay "" rather than null.
        if (intent.getStringExtra("app_id") != null) {
            app_id = intent.getStringExtra("app_id");
        }
        if (intent.getStringExtra("app_name") != null) {
            app_name = intent.getStringExtra("app_name");
        }

        detail_title = (TextView) findViewById(R.id.detail_title);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        full_ll = (LinearLayout) findViewById(R.id.full_ll);
        retry_btn = (Button) findViewById(R.id.retry_btn);
        webView = (WebView) findViewById(R.id.web_view);

        // An empty app_name leaves the title to onReceivedTitle.
        detail_title.setText(app_name);
        findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreGetMethod(v);
            }
        });
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before reTry lets the next onPageFinished hide the overlay.
                loadFailed = false;
                reTry();
            }
        });
        // Must run after the views are found, because the clients use full_ll, retry_btn and
        // detail_title.
        initWebView();
        if (webListener != null) {
            // The host is told after the WebView is configured and before onStart runs
            // onStartedMethod.
            webListener.informApp(WebListener.Module_Init, activity);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web, file and script URLs stay in the WebView. Any other scheme, such as tel: or
                // mailto:, goes to the system.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                        || url.startsWith("javascript:")) {
                    return false;
                }
                // tel:、mailto: 等交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returns true even when no app handles the scheme, so the WebView never tries to
                // load that URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page starts as not failed, so an earlier error does not keep the
                // overlay up.
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after an error. The overlay then stays and
                // webViewLoaded is skipped, while onPageFinishMethed runs in both cases.
                if (!loadFailed) {
                    full_ll.setVisibility(View.GONE);
                    webViewLoaded();
                }
                onPageFinishMethed();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // onPageFinished reads this flag to decide whether to keep the overlay shown.
                loadFailed = true;
                full_ll.setVisibility(View.VISIBLE);
                retry_btn.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // shareTitle always follows the latest page title. The title bar follows it only
                // when no app_name was given.
                shareTitle = title;
                if (TextUtils.isEmpty(app_name)) {
                    detail_title.setText(title);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The started flag makes onStartedMethod run once per instance, not on every return from
        // the background.
        if (!started) {
            started = true;
            onStartedMethod();
        }
    }

    /** 页面创建完成后调用一次 */
    protected void onStartedMethod() {
    }

    /** 点击重试 */
    protected void reTry() {
        retry_btn.setVisibility(View.GONE);
        webView.reload();
    }

    /** 点击右上角更多 */
    protected void moreGetMethod(View v) {
    }

    /** 每次页面加载结束时调用 */
    protected void onPageFinishMethed() {
    }

    /** 页面加载成功后调用 */
    public void webViewLoaded() {
    }

    /** 设置阅读数 */
    protected void setLastReadNum() {
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web history; only with no history left does the activity
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The menu is closed before the window goes away, so it is not left attached to a
        // destroyed activity.
        if (webPop != null && webPop.isShowing()) {
            webPop.dismiss();
        }
        // The view is removed from its parent before destroy(), so the view tree no longer holds
        // it.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 右上角弹出菜单：刷新、复制链接、浏览器打开；已显示时关闭
     */
    protected void showOrDismissWebPop(View v) {
        // Toggles: a second tap while the menu is open only closes it.
        if (webPop != null && webPop.isShowing()) {
            webPop.dismiss();
            return;
        }
        View popView = View.inflate(this, R.layout.web_popuwindow_layout, null);
        popView.findViewById(R.id.ll_function_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each item closes the menu before acting.
                webPop.dismiss();
                webView.reload();
            }
        });
        popView.findViewById(R.id.ll_function_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webPop.dismiss();
                copyToClipboard();
            }
        });
        popView.findViewById(R.id.ll_function_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webPop.dismiss();
                openUrlByWAP();
            }
        });
        // Focusable plus outside-touchable lets a tap outside the popup, or Back, close it.
        webPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        webPop.setOutsideTouchable(true);
        webPop.showAsDropDown(v);
    }

    /** 复制当前链接 */
    protected void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", webView.getUrl()));
        showToast("链接已复制");
    }

    /** 用系统浏览器打开当前链接 */
    protected void openUrlByWAP() {
        String url = webView.getUrl();
        // Does nothing until a page URL exists.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast("没有可以打开链接的浏览器");
        }
    }

    /**
     * 当前网页截图（分享缩略图），保存为 jpg，返回文件路径；网页还没有大小时返回空串
     */
    protected String getScreenshot() {
        int width = webView.getWidth();
        int height = webView.getHeight();
        // Before layout the size is 0, and Bitmap.createBitmap throws for a width or height of 0.
        if (width <= 0 || height <= 0) {
            return "";
        }
        // RGB_565 takes 2 bytes per pixel, so a 1080x1920 view uses about 4 MB. It has no alpha,
        // which JPEG drops anyway.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bitmap));
        // Uses the external cache when it exists, otherwise internal storage.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The timestamp gives each screenshot its own file. Nothing here deletes older ones.
        File file = new File(dir, "web_screenshot_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The bitmap is recycled in finally, after compress, whether or not the write worked.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 读取 assets 中的文本文件 */
    protected String getFromAssets(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));
        try {
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } finally {
            reader.close();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 图片文件对应的媒体库 Uri；媒体库中还没有时先插入
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks the image up by its absolute path in the DATA column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only an existing file is inserted; a missing file gives null. insert itself may also
        // return null.
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }
}
