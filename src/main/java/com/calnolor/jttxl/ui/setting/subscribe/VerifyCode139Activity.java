package com.calnolor.jttxl.ui.setting.subscribe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @描述 139邮箱绑定：向输入的手机号发验证码，填入验证码后绑定；成功后进入已绑定界面
 */
public class VerifyCode139Activity extends BaseActivity {

    /**
     * 再次获取验证码的等待秒数
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    private String phoneNum;
    private boolean operIsAdd;
    private EditText codeEditText;
    private Button getCodeButton;
    private Button bindButton;
    private ACache cache;
    private LoadingDialog loadingDialog;
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifycode_by_139);
        cache = ACache.get(this);
        phoneNum = getIntent().getStringExtra("phoneNum");
        // A missing extra defaults to true, which binds with operType "add". false sends "update".
        operIsAdd = getIntent().getBooleanExtra("operIsAdd", true);
        ((TextView) findViewById(R.id.verify_code_phone_tv)).setText(phoneNum);
        codeEditText = (EditText) findViewById(R.id.verify_code_et);
        getCodeButton = (Button) findViewById(R.id.get_code_btn);
        bindButton = (Button) findViewById(R.id.to_binding_btn);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each send starts the countdown in onPreExecute, which disables this button for
                // 60 seconds whether or not the send succeeds.
                new SendCodeTask().execute();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEditText.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    UIHelper.showToast(VerifyCode139Activity.this, "请输入验证码");
                    return;
                }
                // The trimmed code is sent, and an empty one is rejected before any request.
                new BindingTask().execute(code);
            }
        });
        // 进入界面即发送验证码
        new SendCodeTask().execute();
    }

    /**
     * VFC服务地址后接接口路径；未缓存VFC地址时为空串
     */
    private String buildUrl(String path) {
        String url = cache.getAsString("VFCURL");
        return url == null ? "" : url + path;
    }

    private void startCountDown() {
        getCodeButton.setEnabled(false);
        // 60 × 1000 = 60000 ms in total, ticking every 1000 ms.
        timer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59800 ms left shows 59.
                getCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("重新获取");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Keeps onTick and onFinish from touching the buttons after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 结果中"result"为"200"算成功，否则提示"resultMsg"
     */
    private boolean handleResult(String result) {
        // A null or empty response is treated as a network failure.
        if (StringUtils.isEmpty(result)) {
            UIHelper.showToast(this, "连接异常，请检查网络！");
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optString also turns a numeric 200 into "200". It returns "" for a missing key,
            // which counts as failure.
            if ("200".equals(json.optString("result"))) {
                return true;
            }
            UIHelper.showToast(this, json.optString("resultMsg", "操作失败"));
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.showToast(this, "操作失败");
        }
        return false;
    }

    /**
     * 向139手机号发送验证码
     */
    class SendCodeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            startCountDown();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> postMap = new HashMap<String, String>();
            // vwtTel is the logged-in user, and mailtel is the phone number being bound.
            postMap.put("vwtTel", LoginUtil.getUserName(VerifyCode139Activity.this));
            postMap.put("mailtel", phoneNum);
            return URLClientUtil.postForm(postMap, buildUrl("/VFC/mail/getVerifyCode"));
        }

        @Override
        protected void onPostExecute(String result) {
            if (handleResult(result)) {
                UIHelper.showToast(VerifyCode139Activity.this, "验证码已发送");
            }
        }
    }

    /**
     * 用验证码绑定139邮箱
     */
    class BindingTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Created on the UI thread in onPreExecute, with a new dialog for each binding
            // attempt.
            loadingDialog = new LoadingDialog(VerifyCode139Activity.this, R.style.dialogNeed, "请稍候...");
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> postMap = new HashMap<String, String>();
            postMap.put("vwtTel", LoginUtil.getUserName(VerifyCode139Activity.this));
            postMap.put("mailtel", phoneNum);
            postMap.put("code", params[0]);
            postMap.put("operType", operIsAdd ? "add" : "update");
            return URLClientUtil.postForm(postMap, buildUrl("/VFC/mail/bunding"));
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so it also closes when binding fails.
            loadingDialog.dismiss();
            if (handleResult(result)) {
                Intent intent = new Intent(VerifyCode139Activity.this, AlreadyBinding139Activity.class);
                intent.putExtra("bindingNum", phoneNum);
                startActivity(intent);
                // Finished so Back from the bound screen does not return here.
                finish();
            }
        }
    }
}
