/*
 * Lets the user edit a group chat's name and sends the rename to the server. onCreate reads the
 * "taskId" and "groupName" extras and fills the text field with the current name. The OK button
 * hides the keyboard and calls saveGroupName, which checks the input, shows a loading dialog and
 * calls GroupOp.renameTask. The rename callbacks post to handler to close the dialog or show a
 * toast. On success returnGroupName records the new name and finishes with RESULT_OK, while the
 * back button or back key finishes with RESULT_CANCELED.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;

public class ChangeGroupNameActivity extends BaseActivity {
    
    private EditText nameEditText;
    
    private String taskId;
    
    private ACache cache;
    
    MessageManager messageManager;
    
    LoadingDialog loadingDialog;
    
    Context context = this;
    
    /**
     * Message codes: 1 closes the loading dialog if it is showing, and 2 toasts msg.obj as text.
     * The handler is created with the activity, so this work runs on the activity's thread.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                        loadingDialog.dismiss();
                    }
                    break;
                 case 2:
                     // Concatenation turns a null obj into the text "null" rather than throwing.
                     String ret = msg.obj + "";
                     Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
                     break;
                     default:
                    break;
            }
            
            super.handleMessage(msg);
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_group_name);
        
        // taskId must hold a decimal number, because saveGroupName parses it with Long.valueOf,
        // which throws on null or non-numeric text.
        taskId = getIntent().getStringExtra("taskId");
        
        cache = ACache.get(this);
        messageManager = MessageManager.getInstance(this);
        nameEditText = (EditText)findViewById(R.id.groupNameEditText);
        
        String groupName = getIntent().getStringExtra("groupName");
        nameEditText.setText(groupName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) 
                        getSystemService(Context.INPUT_METHOD_SERVICE);  //收起键盘
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                Intent resultIntent = new Intent();
                // The empty intent carries no "groupName" extra, so the caller only sees
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED, resultIntent);
                ChangeGroupNameActivity.this.finish();
                // Called after finish so the push animations apply to this exit; every exit path
                // uses the same pair.
                ChangeGroupNameActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) 
                        getSystemService(Context.INPUT_METHOD_SERVICE);  //收起键盘
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                saveGroupName();
            }
        });
    }
    
    private void saveGroupName() {
        String newName = nameEditText.getText().toString();
        // A name made only of spaces, such as "   ", trims to "" and is refused with a toast, and
        // no request is sent.
        if (newName == null || "".equals(newName.trim())) {
            Toast.makeText(this, "群聊名称不能为空", Toast.LENGTH_SHORT).show();
        } else {

            loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
            // The dialog cannot be cancelled by the user, so it stays up until handler message 1
            // closes it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // The name is sent untrimmed, while returnGroupName trims what it stores and returns.
            GroupOp.getInstance(context).renameTask(Long.valueOf(taskId),
                    LoginUtil.getMemberId(context), newName,
                    new GroupOp.ResultCallback() {
                        @Override
                        public void onSuccess(String serviceMsg, long nTransactionId) {
                            // Closing the dialog is queued through the handler, but
                            // returnGroupName runs directly inside this callback.
                            handler.sendEmptyMessage(1);
                            returnGroupName();
                        }

                        @Override
                        public void onFailure(int failureType, String failureMsg) {
                            handler.sendEmptyMessage(1);
                            Message msg = new Message();
                            msg.what = 2;
                            // failureType 1 maps to a network error text, 2 to a timeout text, and
                            // any other value to the generic failure text.
                            if (failureType == 1) {
                                msg.obj = "网络连接错误！";
                            } else if (failureType == 2) {
                                msg.obj = "请求超时！";
                            } else {
                                msg.obj = "修改群聊名称失败";
                            }
                            handler.sendMessage(msg);
                        }
                    });
        }
    }
    
    /**
     * Reads the field again and trims it, so " Team A " becomes "Team A". It passes that name to
     * updateSenderName together with taskId and the member id, then returns the name under
     * "groupName".
     */
    private void returnGroupName(){
        String groupName = nameEditText.getText().toString().trim();
        messageManager.updateSenderName(groupName, taskId,
                LoginUtil.getMemberId(this));
        Intent resultIntent = new Intent();
        resultIntent.putExtra("groupName", groupName);
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
        this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled and consumed. Repeats and
        // other keys return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            this.finish();
            this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

}
