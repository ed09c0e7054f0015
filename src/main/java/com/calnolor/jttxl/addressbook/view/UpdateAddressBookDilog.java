package com.calnolor.jttxl.addressbook.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.mail.model.IOnLoadSuccess;
import com.calnolor.jttxl.ui.address.adpater.MyDownloadDialog;

/**
 * 通讯录更新对话框：通过 UpdateTaskPresenter 执行通讯录检查/更新，并显示更新进度。
 * <ul>
 * <li>checkUpdate：只检查（状态 1），有更新时只记录条数并提示，新增企业时直接更新；</li>
 * <li>show：立即增量更新（状态 3）；</li>
 * <li>showSync：全量同步（状态 2）。</li>
 * </ul>
 * 任务回调来自后台线程，界面操作都切回主线程。
 */
public class UpdateAddressBookDilog implements IUpdateTaskListener {

    private Activity activity;
    private MyDownloadDialog dialog;
    private IOnLoadSuccess onLoadSuccess;
    /**
     * Read by the presenter through getState: 1 check, 2 full sync, 3 incremental.
     */
    private int state = 1;
    /**
     * Used only when a dialog is created. checkUpdate keeps the title left by the previous show or
     * showSync call.
     */
    private String title = "正在更新通讯录...";

    public UpdateAddressBookDilog setOnLoadSuccess(IOnLoadSuccess onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
        return this;
    }

    /**
     * 检查通讯录是否有更新
     */
    public void checkUpdate(Activity activity) {
        start(activity, 1, false);
    }

    /**
     * 立即更新通讯录并显示进度
     */
    public void show(Activity activity) {
        title = "正在更新通讯录...";
        start(activity, 3, true);
    }

    /**
     * 重新下载（全量同步）通讯录并显示进度
     */
    public void showSync(Activity activity) {
        title = "正在同步通讯录...";
        start(activity, 2, true);
    }

    private void start(Activity activity, int state, boolean showProgress) {
        // Activity and state are stored before update(), because the presenter reads getState and
        // the callbacks post to this activity.
        this.activity = activity;
        this.state = state;
        if (showProgress) {
            showDialog("");
        }
        UpdateTaskPresenter.getInstance().update(this);
    }

    private void showDialog(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The null check keeps a later onMessage from opening a second dialog. A finishing
                // activity gets no dialog.
                if (dialog == null && !activity.isFinishing()) {
                    dialog = new MyDownloadDialog(activity, message, title);
                    dialog.show();
                }
            }
        });
    }

    private void dismissDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Reset to null so the next start can open a new dialog.
                dialog = null;
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        // Before any start the activity is null, and the UI work is skipped.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void notifyLoaded() {
        // The address list pages reload on this broadcast.
        if (activity != null) {
            activity.sendBroadcast(new Intent("com.bramero.WeixinAddressActivity"));
        }
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess();
        }
    }

    /**
     * 开始更新，msg 为更新条数说明
     */
    @Override
    public void onMessage(String msg) {
        // When a progress dialog is already open, this message is not shown. Only a newly created
        // dialog takes it.
        showDialog(msg == null ? "" : msg);
    }

    @Override
    public void onFinish() {
        dismissDialog();
        // Runs on the callback's thread, not the UI thread, so onLoadSuccess must not touch views
        // directly.
        notifyLoaded();
    }

    @Override
    public void onProgress(final int progress) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.updateProgress(progress);
                }
            }
        });
    }

    @Override
    public void onError(final String msg) {
        dismissDialog();
        // A null message dismisses the dialog without a toast.
        if (msg != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 通讯录已是最新
     */
    @Override
    public void onComplete() {
        dismissDialog();
        notifyLoaded();
    }

    @Override
    public int getState() {
        return state;
    }
}
