/*
 * Shows how many contacts are stored locally and in the cloud, and lets the user back them up or
 * restore them through SyncManager. onCreate lays out the views and builds the shared result
 * dialog. It then hands SyncManager the context, syncHandler and this activity as the view; counts
 * come back as handler messages, and progress through showStatus and showMessage. Each button
 * re-reads the displayed counts, checks the contacts permission and asks for confirmation, with
 * wording chosen by how far the two counts differ. A confirmed action runs on a new thread.
 */
package com.calnolor.jttxl.util.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.icloud.im.sync.platform.ContactSyncManager;
import com.rennodor.anhui.huiyilibrary.view.util.NewLoadingDialog;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;

public class SyncContactActivity extends BaseActivity implements View.OnClickListener,iSyncContactView{
    
	//显示本地和云端通讯录条数
	private TextView localCountView;
	private TextView onlineCountView;
	//备份和恢复按钮
	private RelativeLayout uploadBtn;
	private RelativeLayout downloadBtn;
	/**
	 * Package-private so DismissLoadingTask in this package can dismiss it. showStatus replaces it
	 * with a new dialog on every call.
	 */
	NewLoadingDialog loadingDialog;
	/**
	 * One dialog is reused for every result and for the permission notice; callers only swap its
	 * message before showing it.
	 */
	private AlertDialog resultDialog;

	/**
	 * Created with the activity, so it runs on the UI thread. Message 1 carries the local count in
	 * arg1 and the cloud count in arg2, and these become the texts onClick later parses.
	 */
	private Handler syncHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					localCountView.setText(Integer.valueOf(msg.arg1).toString());
					onlineCountView.setText(Integer.valueOf(msg.arg2).toString());
					break;
				default:
					break;
			}
		}
	};

    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views. initViews must run before
		// SyncManager.init so that handler and view callbacks find the views and resultDialog
		// ready.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadsetting);
		initViews();
		SyncManager.init(ctx, syncHandler,this);
	}
	
	private void initViews(){
		localCountView = (TextView) findViewById(R.id.localcontentnum);
        onlineCountView = (TextView) findViewById(R.id.onlinecontentnum);
		uploadBtn = (RelativeLayout) findViewById(R.id.uploadBtn);
		downloadBtn = (RelativeLayout) findViewById(R.id.downloadBtn);
        uploadBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// Built once here with a null positive listener; showMessage and checkContactPermission
		// only set its message and show it.
		resultDialog = new MyAlertDialog.Builder(ctx)
				.setTitle("提示")
				.setPositiveButton("确认", null)
				.create();

	}

    @Override
    public void onClick(View view) {
		// Both views must hold plain integers, because parseInt throws on any other text. The
		// counts are read before the permission check.
		int localCount=Integer.parseInt(localCountView.getText().toString());
        int onlineCount=Integer.parseInt(onlineCountView.getText().toString());
        // Without READ_CONTACTS no dialog or sync starts, and the user must tap again after
        // granting.
        if(checkContactPermission()){
            switch (view.getId()) {
                case R.id.uploadBtn: {//点击上传
                    // With nothing to upload, only an information dialog is shown.
                    if(localCount==0){
                        new MyAlertDialog.Builder(ctx)
                                .setTitleText("提示")
                                .setMessageText("本地联系人为空无需上传。")
                                .setPositiveText("确认",null)
                                .create()
                                .show();
                    }else{
                        //本地与云端通讯录数量
                        if(localCount-onlineCount<=50&&onlineCount-localCount<=50){
                            // Reached when the counts differ by at most 50 in either direction,
                            // e.g. local 80 and cloud 120. A gap of 51 or more, such as 30 against
                            // 90, takes the warning branch below.
                            new MyAlertDialog.Builder(ctx)
                                    .setTitleText("提示")
                                    .setMessageText("您的本次上传操作将覆盖云端备份，确认上传？")
                                    .setPositiveText("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // startSync runs on a new thread so the dialog
                                            // callback returns at once; the activity itself is
                                            // passed as the caller.
                                            new Thread(){
                                                @Override
                                                public void run() {
                                                    SyncManager.getInstance().startSync(SyncContactActivity.this, ContactSyncManager.SyncAction.CONTACT_UPLOAD);
                                                }
                                            }.start();
                                        }
                                    })
                                    .setNegativeText("取消", null)
                                    .create()
                                    .show();
                        }else{
                            // Starts the same upload, only after a stronger warning because the
                            // counts differ by more than 50.
                            new MyAlertDialog.Builder(ctx)
                                    .setTitleText("提示")
                                    .setMessageText("本地联系人与云端联系人数量相差超过50人。数据差异较大，确认上传？")
                                    .setPositiveText("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new Thread(){
                                                @Override
                                                public void run() {
                                                    SyncManager.getInstance().startSync(SyncContactActivity.this, ContactSyncManager.SyncAction.CONTACT_UPLOAD);
                                                }
                                            }.start();
                                        }
                                    })
                                    .setNegativeText("取消", null)
                                    .create()
                                    .show();
                        }
                    }
                    break;
                }
                case R.id.downloadBtn: {//点击同步
                    // An empty cloud has nothing to restore, so only an information dialog is
                    // shown.
                    if(onlineCount==0){
                        new MyAlertDialog.Builder(ctx)
                                .setTitleText("提示")
                                .setMessageText("云端联系人为空无需下载。")
                                .setPositiveText("确认",null)
                                .create()
                                .show();
                    }else{
                        // A local count of 0 may mean contact access is off, so the user is warned
                        // but may continue. The 50-contact gap test is skipped here.
                        if(localCount==0){
                            new MyAlertDialog.Builder(ctx)
                                    .setTitleText("提示")
                                    .setMessageText("本地联系人数为0，请检查本app对个人通讯录访问权限是否打开。")

                                    .setPositiveText("继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new Thread(){
                                                @Override
                                                public void run() {
                                                    SyncManager.getInstance().startSync(SyncContactActivity.this, ContactSyncManager.SyncAction.CONTACT_DOWNLOAD);
                                                }
                                            }.start();
                                        }
                                    })
                                    .setNegativeText("取消", null)
                                    .create()
                                    .show();
                        }else{
                            // The same 50-contact test as for upload, with the wording naming the
                            // local book as overwritten. Either branch starts CONTACT_DOWNLOAD on
                            // a new thread.
                            if(localCount-onlineCount<=50&&onlineCount-localCount<=50){
                                new MyAlertDialog.Builder(ctx)
                                        .setTitleText("提示")
                                        .setMessageText("您的本次下载操作将覆盖本地通讯录信息，确认下载？")
                                        .setPositiveText("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new Thread(){
                                                    @Override
                                                    public void run() {
                                                        SyncManager.getInstance().startSync(SyncContactActivity.this, ContactSyncManager.SyncAction.CONTACT_DOWNLOAD);
                                                    }
                                                }.start();
                                            }
                                        })
                                        .setNegativeText("取消", null)
                                        .create()
                                        .show();
                            }else{
                                new MyAlertDialog.Builder(ctx)
                                        .setTitleText("提示")
                                        .setMessageText("云端联系人与本地联系人数量相差超过50人。数据差异较大，确认下载？")
                                        .setPositiveText("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new Thread(){
                                                    @Override
                                                    public void run() {
                                                        SyncManager.getInstance().startSync(SyncContactActivity.this, ContactSyncManager.SyncAction.CONTACT_DOWNLOAD);
                                                    }
                                                }.start();
                                            }
                                        })
                                        .setNegativeText("取消", null)
                                        .create()
                                        .show();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void showStatus(final String statusText) {
		runOnUiThread(new Runnable() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
			public void run() {
				if (SyncContactActivity.this == null || SyncContactActivity.this.isDestroyed() || SyncContactActivity.this.isFinishing()) {
					return;
				}
				loadingDialog = new NewLoadingDialog(ctx, R.style.DialogStyle, statusText);
				if (ctx != null) {
					loadingDialog.show();
				}
			}
		});
	}

    @Override
    public void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
			public void run() {
				if (SyncContactActivity.this == null || SyncContactActivity.this.isDestroyed() || SyncContactActivity.this.isFinishing()) {
					return;
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				resultDialog.setMessage(message);
				resultDialog.show();
			}
		});
	}

    
    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it requests the
     * permission with code 1 and returns false at once, without waiting for the user's answer.
     */
    private boolean checkContactPermission() {
        boolean result=true;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested and the action does not go ahead without it. The denial
            // message appears only when no rationale should be shown.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                resultDialog.setMessage("未检测到通讯录权限，请设置。");
                resultDialog.show();
            }
            result=false;
        }
        return result;
    }

}
