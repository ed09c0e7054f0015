/*
 * Base activity for the vote screens. It adds a loading dialog, a reused toast and alert helpers,
 * and a gesture-password check. onCreate gets the cache, registers a receiver for system-dialog
 * close broadcasts and adds the activity to ActivityManager; onDestroy undoes both. The receiver
 * flags home and recent-apps presses through VoteModuleInterHelper. onResume reads that flag
 * together with the password and auto flags to decide whether to start the gesture screen, then
 * clears the flag.
 */
package com.rennodor.votelibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.ActivityManager;
import com.rennodor.votelibrary.utils.LoadingDialog;
import com.rennodor.votelibrary.utils.MyAlertDialog;
import com.rennodor.votelibrary.utils.VoteUtil;

public class BaseVoteActivity extends Activity {

    /**
     * Field initialisers run after the Activity constructor, so ctx refers to this fully built
     * instance; it serves as the Context for the cache and for subclasses.
     */
    protected Context ctx = this;

    private final String TAG = BaseVoteActivity.class.getSimpleName();//Log标签
    private Toast toast;

    /**
     * Dismissed on every pause whenever it is non-null.
     */
    public Dialog getResourceDialog;
    public Dialog dialog;

    public ACache mCache;

    public static final int STATE_NONE = 0;
    public static int mState = STATE_NONE;

    public LoadingDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCache must be set here, because onPause and onResume write to it and only run after
        // onCreate.
        mCache = ACache.get(ctx);

        mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        // Paired with unregisterReceiver in onDestroy; each instance registers its own receiver.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ActivityManager.addActivity(this);
    }

    /**
     * 是否后台
     */
    @Override
    protected void onPause() {
        dismissProgressDialog();
        // "start" is "false" while the activity is in the background and "true" after onResume.
        mCache.put("start", "false");

        super.onPause();
    }

    /**
     * 是否显示手势密码
     */
    @Override
    protected void onResume() {
        mCache.put("start", "true");
        // With a password set: auto mode always starts the gesture screen. Otherwise the screen
        // starts only after a flagged home press and a cached GO_BACK_TIME more than 300000 ms
        // old. Example: stored 1000000 and now 1300001 gives 300001, so it prompts; exactly 300000
        // does not.
        if (!VoteModuleInterHelper.getInter().isPasswordEmpty()) {//设置了手势密码
            if (VoteModuleInterHelper.getInter().isAuto()) {//激活
                VoteModuleInterHelper.getInter().startGestures(this);
            } else {
                if (VoteModuleInterHelper.getInter().isGoBack()) {
                    String GO_BACK_TIME = mCache.getAsString("GO_BACK_TIME");
                    if (!StringUtils.isBlank(GO_BACK_TIME)) {
                        Long curr_time = System.currentTimeMillis();
                        // Throws NumberFormatException if the cached text is not a plain integer.
                        Long go_back_time = new Long(GO_BACK_TIME);
                        if (curr_time - go_back_time > 300000L) {//5分钟 300000L
                            VoteModuleInterHelper.getInter().startGestures(this);
                        }
                    }
                }
            }
        } else {//没有设置手势密码
            VoteModuleInterHelper.getInter().setAuto(false);
        }
        // Cleared on every resume, so a later resume with no new home press will not prompt on the
        // timer path.
        VoteModuleInterHelper.getInter().setGoBack(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    /** 显示加载框 */
    public void showLoadingDialog() {
        // Relies on onCreate having created mLoadingDialog.
        mLoadingDialog.show();
    }

    /**
     * 取消显示加载框
     */
    public void dismissLoadingDialog() {
        // The isShowing check makes repeated dismiss calls harmless.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 取消显示加载框
     */
    public void dismissProgressDialog() {
        if (getResourceDialog != null) {
            getResourceDialog.dismiss();
        }
    }

    /**
     * 提示离线不可用
     *
     * @param ctx
     */
    public void showOffLineTis(Context ctx) {
        Toast.makeText(ctx, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断网络
     *
     * @param ctx
     * @return
     */
    public boolean detect(BaseVoteActivity ctx) {
        // Returns false and tells the user when no network is available, so callers can simply
        // return on false.
        boolean b = NetworkUtils.isAvailable(ctx);
        if (!b) {
            Toast.makeText(ctx, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /*********************************************************Toast相关******************************************************/

    /**
     * toast
     *
     * @param text
     */
    public void showToast(CharSequence text) {
        // A single Toast is reused, so rapid calls replace the text instead of queueing several
        // toasts.
        if (toast == null) {
            toast = Toast.makeText(BaseVoteActivity.this, text,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * toast
     *
     * @param text
     * @param gravity
     * @param offsetX
     * @param offsetY
     */
    public void showToast(CharSequence text, int gravity, int offsetX,
                          int offsetY) {
        if (toast == null) {
            toast = Toast.makeText(BaseVoteActivity.this, text,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        // The gravity stays on the shared Toast, so later calls to showToast(text) keep the
        // position set here.
        toast.setGravity(gravity, offsetX, offsetY);
        toast.show();
    }

    /**
     * 获得当前用户信息
     *
     * @return
     */
    public String getCurrentUser(String uid) {
        String opId;
        // A blank uid falls back to the logged-in member id; any non-blank uid is returned
        // unchanged.
        if (StringUtils.isBlank(uid)) {
            opId = VoteUtil.getUserMemberid();
        } else {
            opId = uid;
        }
        return opId;
    }

    /**
     * 首页广播接收
     */

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A home press marks the app as gone to the background. The recent-apps case sets
                // the same flag, only when it is not already set.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 表示按了home键, 程序到了后台
                    VoteModuleInterHelper.getInter().setGoBack(true);

                } else {
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                        // 表示长按home键,显示最近使用的程序列表
                        if (!VoteModuleInterHelper.getInter().isGoBack()) {
                            VoteModuleInterHelper.getInter().setGoBack(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * 显示对话框
     * @param msg
     */
    protected void buiderShow(String msg){
        // The body is a custom black 18sp TextView indented by two spaces. The close button has a
        // null listener, so it just dismisses the dialog.
        AlertDialog.Builder alertDialog = new MyAlertDialog.Builder(this);
        alertDialog.setTitle("温馨提示");

        TextView tv = new TextView(this);
        tv.setText("  "+msg);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(18);
        alertDialog.setView(tv);
        alertDialog.setPositiveButton("关闭", null);
        alertDialog.show();

    }
}
