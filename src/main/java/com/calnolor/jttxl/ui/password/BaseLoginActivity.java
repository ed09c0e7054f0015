/*
 * Base activity for the login screens: onCreate applies the title bar and registers the activity
 * with ActivityManager, and onDestroy unregisters it. Subclasses get helpers for a loading dialog,
 * a modal alert, a reused toast and a network check. A screen calls showLoadingDialog or
 * showWaitDialog before work and dismissLoadingDialog after it, and both share the single
 * loadingDialog field.
 */
package com.calnolor.jttxl.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;

public class BaseLoginActivity extends Activity {

    /**
     * Each show call replaces this reference, so only the most recently shown dialog can be
     * dismissed. An earlier one left showing when a second show call arrives stays on screen.
     */
    private LoadingDialog loadingDialog;
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new TitleBar().init(this);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    public void showLoadingDialog(String msg) {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, msg);
        loadingDialog.show();
    }

    public void showWaitDialog() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍后...");
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The null check lets dismiss be called before any dialog was ever shown, and the
        // isShowing check makes repeated dismiss calls harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("关闭", null);
        // Skips showing when the activity is finishing, so no dialog is attached to a window that
        // is being torn down.
        if (!this.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Checks the activity passed in rather than this one. It returns false and shows a short toast
     * both when no connectivity service is returned and when there is no available active network.
     */
    public boolean isNetworkAvailable(BaseLoginActivity baseActivity) {
        ConnectivityManager cm = (ConnectivityManager) baseActivity
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Toast.makeText(baseActivity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            } else {
                Toast.makeText(baseActivity, "当前网络不可用，请恢复网络后重试！",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

    }

    public void showToast(String text) {
        // One Toast is created lazily and then reused via setText, so rapid calls replace the
        // visible message instead of queueing several toasts.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
