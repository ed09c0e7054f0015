/*
 * Base class for the app's screens. On creation it sets up the title bar, the disk cache and a
 * default loading dialog, registers the activity with ActivityManager and listens for
 * close-system-dialogs broadcasts. The home and recent-apps reasons in those broadcasts set the
 * application's go-back flag. onResume reads that flag, together with the connected flag and a
 * cached go-back time, to decide whether to show the gesture lock, and then clears it. Subclasses
 * also get dialog, toast, network-check and back-key helpers; the dialog helpers and showToast
 * show nothing once the activity is finishing.
 */
package com.calnolor.jttxl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;

import java.io.IOException;

public class BaseActivity extends Activity {

    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    /**
     * Static, so this list state is shared by every subclass instance rather than kept per screen;
     * it starts as STATE_NONE.
     */
    public static int mState = STATE_NONE;
    private LoadingDialog mLoadingDialog;
    /**
     * Alias of this activity, used by getCurrentUser as the context for reading the member id.
     */
    public Context ctx = this;
    public Dialog dialog;
    public Dialog getResourceDialog;
    private Toast toast;
    private final String TAG = "BaseActivity";
    private ACache mCache;
    /**
     * 监控键值
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Name of the extra that carries the reason for the broadcast; its value is compared with
        // the home-key and recent-apps values below.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only close-system-dialogs broadcasts are handled, which matches the filter
            // registered in onCreate.
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Pressing home marks that the user left the app, so the next onResume may ask for
                // the gesture password.
                if(TextUtils.equals(reason, SYSTEM_HOME_KEY)){
                    // 监听HOME键
                    VWeChatApplication.getInstance().setGoBackFlag(true);

                }
                else if(TextUtils.equals(reason, SYSTEM_RECENT_APPS)){
                    // 监听最近应用键
                    if (!VWeChatApplication.getInstance().getGoBackFlag()){
                        // The recent-apps key sets the same flag; an already set flag is left as
                        // it is.
                        VWeChatApplication.getInstance().setGoBackFlag(true);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBar bar = new TitleBar();
        bar.init(this);
        mCache = ACache.get(this);
        // Default loading dialog with the stock message; showLoadingDialog(String) later replaces
        // this field with a new dialog.
        mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        // Registering here is what lets ActivityManager.finishAll close this screen.
        ActivityManager.addActivity(this);

        // A failed registration is only printed, so onCreate still completes.
        try {
            // 注册广播
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {

        // Closes any progress dialog opened by showProgressDialog when the screen is paused.
        dismissProgressDialog();
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Marks the app as started in the cache; BaseActivityGroup writes the same key.
        mCache.put("start", "true");
        // With a gesture password set, the lock is shown when the application is flagged as
        // connected, or when the user came back through home or recent-apps and a GO_BACK_TIME
        // value is cached. Without one, the connected flag is cleared instead.
        if (!LoginUtil.isLocusPasswordUnset(LoginUtil.getUserName(this))) {//判断有无手势密码
            if(VWeChatApplication.getInstance().connected){
                LoginUtil.showGesturesIfNeeded(this);
            }else if (VWeChatApplication.getInstance().getGoBackFlag()) {
                if (!StringUtils.isEmpty(mCache.getAsString("GO_BACK_TIME"))) {
                    LoginUtil.showGesturesIfNeeded(this);
                }
            }
        }else {
            VWeChatApplication.getInstance().setConnected(false);
        }
        // Every resume consumes the go-back flag, so only the first resume after leaving through
        // home or recent-apps sees it set.
        VWeChatApplication.getInstance().setGoBackFlag(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen from ActivityManager so finishAll no longer reaches it.
        ActivityManager.removeActivity(this);

        // 注销广播
        unregisterReceiver(mHomeKeyEventReceiver);

    }

    
    public void showLoadingDialog() {
        // The window and finishing checks keep the dialog from being attached to a closing screen;
        // any exception from show is logged, not thrown.
        if (getWindow() != null && !isFinishing()) {
            try {
                mLoadingDialog.show();
            }catch (Exception e){
                LogFileUtil.getInstance().handleException(e);
            }
        }
    }

    public void dismissLoadingDialog() {
        // Dismisses only a dialog that is currently showing on a live screen.
        if (getWindow() != null && !isFinishing() && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            }catch (Exception e){
                LogFileUtil.getInstance().handleException(e);
            }
        }

    }

    public void showLoadingDialog(String des) {
        if (getWindow() != null && !isFinishing()) {
            try {
                // Replaces the shared dialog field, so a later dismissLoadingDialog acts on this
                // dialog with the custom text.
                mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, des);
                mLoadingDialog.show();
            }catch (Exception e){
                LogFileUtil.getInstance().handleException(e);
            }
        }

    }

    /**
     * Each call builds a new dialog from load_dialog on the given context and keeps only the
     * latest one in getResourceDialog, which is the one dismissProgressDialog closes.
     */
    public void showProgressDialog(Context context) {
        if (getWindow() != null && !isFinishing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.load_dialog, null);
            getResourceDialog = new Dialog(context, R.style.FullScreenDialog1);
            getResourceDialog.setContentView(view);
            getResourceDialog.show();
        }

    }

    public void dismissProgressDialog() {
        if (getWindow() != null && !isFinishing() && getResourceDialog != null) {
            getResourceDialog.dismiss();
        }

    }

    /**
     * Shows the offline-mode message on the given context; this method makes no finishing check.
     */
    public void showOffLineTis(Context context) {
        Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns true only when an active network exists and reports itself available; every false
     * result also shows the network-unavailable toast.
     */
    public boolean detect(BaseActivity mContext) {
        boolean isSucess = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Toast.makeText(mContext, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();

        } else {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                isSucess = true;
            } else {
                Toast.makeText(mContext, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            }

        }
        return isSucess;
    }

    /**
     * Same check as detect but silent: a missing connectivity service, or no available active
     * network, just yields false.
     */
    public boolean detectNoToast(BaseActivity mContext) {
        boolean isSucess = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {

        } else {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                isSucess = true;
            }
        }
        return isSucess;
    }

    /**
     * One Toast is reused per activity, so rapid calls replace the text of the current toast
     * instead of queueing new ones.
     */
    public void showToast(CharSequence text) {
        if (getWindow() != null && !isFinishing()) {
            if (toast == null) {
                toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        }

    }


    /**
     * 对话框提示，确认取消那种
     *
     * @param content 内容
     */
    protected void buiderShow(String content) {
        // Builds a prompt titled as a friendly notice, with a single confirm button that has no
        // listener.
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");//标题
        builder.setMessage(content);
        builder.setPositiveButton("确定", null);
        if(!isFinishing()){
            builder.show();//开启dialog
        }

    }


    /**
     * Gravity and offsets are set on the shared toast, so they stay in effect for later calls to
     * showToast(CharSequence) as well.
     */
    public void showToast(CharSequence text, int gravity, int xOffset, int yOffset) {
        if (getWindow() != null && !isFinishing()) {
            if (toast == null) {
                toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }

    /**
     * An empty or null input falls back to the logged-in member id; any other value is returned as
     * given.
     */
    public String getCurrentUser(String currentUser) {
        if (StringUtils.isEmpty(currentUser)) {
            return LoginUtil.getMemberId(ctx);
        } else {
            return currentUser;
        }
    }

    /**
     * Simulates a back press by running the shell command input keyevent with KEYCODE_BACK (4) in
     * a separate process; an IOException from starting it is only printed.
     */
    protected void baseGoBack(){
        String keyCommand = "input keyevent " + KeyEvent.KEYCODE_BACK;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(keyCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
