/*
 * Collects a phone number for binding to the 139 service and passes it to VerifyCode139Activity to
 * send and check the code. onCreate reads the "operIsAdd" and "reOperate" extras; when the flow is
 * neither an add nor a retry, it sends the user to AlreadyBinding139Activity with the existing
 * "bindingNum". Otherwise the screen waits for the next button. That button checks the input, then
 * the network, before it moves on and closes this screen.
 */
package com.calnolor.jttxl.ui.setting.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.util.UIHelper;

/**
 * @描述 输入添加第三方的手机号码activity
 */
public class VerifyPhoneNum139Activity extends BaseActivity {

    /**
     * True for an add flow. It defaults to true when the extra is absent and is forwarded
     * unchanged to the code screen.
     */
    boolean operIsAdd = true;

    /**
     * 下一步按钮
     */
    private Button nextButton;

    /**
     * 输入手机号码输入框
     */
    private EditText phoneEditText;

    /**
     * 标题栏logo
     */
    private RelativeLayout logoLayout;

    /**
     * 整个布局view
     */
    private LinearLayout topLayout;

    /**
     * 提示信息textview
     */
    private TextView tipTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifynum_by_139);
        // Both extras default to the add path: if neither is sent, the input screen is shown.
        operIsAdd = this.getIntent().getBooleanExtra("operIsAdd", true);
        boolean reOperate = this.getIntent().getBooleanExtra("reOperate", false);
        // finish() does not return from onCreate, so initViews and setListeners below still run on
        // this closing activity.
        if (!operIsAdd && !reOperate) {
            // 非添加操作且不是重新操作时，跳转至已绑定界面
            Intent intent = new Intent();
            intent.setClass(VerifyPhoneNum139Activity.this, AlreadyBinding139Activity.class);
            intent.putExtra("bindingNum", this.getIntent().getStringExtra("bindingNum"));
            startActivity(intent);
            finish();
        }
        initViews();
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty field, then the UIHelper format check, then
                // network reachability. Only the first failing check shows a dialog.
                if (phoneEditText.getText().toString().equals("")) {
                    buiderShow("请输入手机号码");
                } else if (!UIHelper.isValidPhoneNumber(phoneEditText.getText().toString())) {
                    buiderShow("手机号码格式不正确，请重新输入");
                } else {
                    if (!EyouthTools.getInstance().isNetworkAvailable(VerifyPhoneNum139Activity.this)) {
                        buiderShow("连接异常，请检查网络！");
                        return;
                    }
                    // The raw text is forwarded unchanged, and this screen closes, so going back
                    // from the code screen skips it.
                    Intent intent = new Intent(VerifyPhoneNum139Activity.this, VerifyCode139Activity.class);
                    intent.putExtra("phoneNum", phoneEditText.getText().toString());
                    intent.putExtra("operIsAdd", operIsAdd);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void initViews() {
        topLayout = (LinearLayout) findViewById(R.id.top);
        tipTextView = (TextView) findViewById(R.id.verify_fotgetpsw_tis_tv);
        logoLayout = (RelativeLayout) findViewById(R.id.verify_activitv_logo_rl);
        nextButton = (Button) findViewById(R.id.to_verifycode_btn);
        phoneEditText = (EditText) findViewById(R.id.verify_phonenum_et);
        topLayout.setVisibility(LinearLayout.VISIBLE);
        logoLayout.setVisibility(RelativeLayout.GONE);
        tipTextView.setVisibility(TextView.VISIBLE);
    }

    /**
     * Only the first back-key event closes the screen; auto-repeat events are ignored. Returning
     * false leaves every key unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键关闭当前界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
