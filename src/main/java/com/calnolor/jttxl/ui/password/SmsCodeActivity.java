/*
 * Verifies a phone number by SMS code. On open it requests a code for the number passed in the
 * extras; when the request reports success, it watches the SMS store to auto-fill a 6-digit code
 * and runs a countdown before offering a re-send. Submit is enabled only while the input holds 6
 * characters after trimming. Depending on the "type" extra, submit either hands the number and
 * code back to the caller or posts them to the server in VerifyCodeTask, whose response code picks
 * the next screen. Code-request results arrive through resultHandler, which shares the loading
 * dialog, observer and timer fields with the click handlers.
 */
package com.calnolor.jttxl.ui.password;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.view.CreateCompanyActivity;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.view.PasswordInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 短信验证码校验页面
 */
public class SmsCodeActivity extends BaseLoginActivity implements TextWatcher,
        View.OnClickListener, INetworkView, PasswordInputView.TextChangeListener {

    private EditText codeEditText;
    private Button submitButton;
    private TextView codeTimeTv;
    private TextView reGetCodeTv, reGetYyCodeTv, receiveCodeTv;
    private LinearLayout codeTimeLayout, reGetCodeLayout;
    private TimeCount timeCount;
    private String phoneNum;
    /**
     * The 60 is only a starting value: initData, each successful code request and each finished
     * countdown overwrite it from the activiced_count string resource, which must parse as an int
     * or onCreate throws NumberFormatException.
     */
    private int countdownSeconds = 60;
    /**
     * Taken from the "type" extra; "1" makes submit return the code to the caller, and any other
     * value, including a missing extra (null), sends it to the server for verification.
     */
    private String type;
    private LoadingDialog loadingDialog8;
    private ACache cache;
    /**
     * Used both as the query target and as the observed URI with descendants included, so a change
     * to any message row triggers a re-read.
     */
    private Uri smsUri = Uri.parse("content://sms/");
    SmsObserver smsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_layout);
        initData();
        initViews();
    }

    /*
     * 设置短信观察者
     */
    private void registerSmsObserver() {
        // The observer delivers onChange on observerHandler, which was created on the main thread,
        // so readVerificationCode and its setText run on the UI thread. Each successful code
        // request replaces any earlier observer, which is unregistered first.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsObserver(this, observerHandler);
        getContentResolver().registerContentObserver(smsUri, true, smsObserver);
    }

    /**
     * Every change notification runs a full query through readVerificationCode, so several changes
     * can write the same code into the field more than once; each write passes through
     * onTextChanged.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            readVerificationCode();
        }

    }

    Handler observerHandler = new Handler();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check counts characters after trimming, not digits: " 123456" trims to 6 and enables
        // submit, while "12345 " trims to 5 and disables it.
        if (s.toString().trim().length() == 6) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.button_bg);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_unable_bg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * Takes the newest unread SMS from the one fixed sender and copies its first run of digits
     * into the input, but only when that run is exactly 6 digits long. For "code 123456, valid 5
     * min" the match is "123456". If the first run has any other length, nothing is filled in and
     * later digits are not tried.
     */
    public void readVerificationCode() {
        // Only unread rows from the one fixed address are selected, newest first by date, and only
        // the first row of the result is examined.
        Cursor cursor = getContentResolver().query(smsUri, new String[] { "_id", "address", "body", "read" }, "address=? and read=?",
                new String[] { "106571871", "0" }, "date desc");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                Matcher matcher = Pattern.compile("\\d+").matcher(body);
                if (matcher.find()) {
                    String code = matcher.group();
                    // A 6-digit code matches the 6-character length that onTextChanged
                    // requires, so an auto-filled code enables submit.
                    if (code.length() == 6) {
                        codeEditText.setText(code);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initData() {
        // Reads the countdown length, the "type" and "telNum" extras and the cache before
        // initViews runs, and phoneNum is later shown in receiveCodeTv.
        countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
        type = getIntent().getStringExtra("type");
        cache = ACache.get(this);
        phoneNum = getIntent().getStringExtra("telNum");
        loadingDialog8 = new LoadingDialog(this, R.style.dialogNeed, "正在获取验证码...");
        loadingDialog8.show();
        // The first request uses "0", the same argument as the re-send link, so opening the screen
        // behaves like tapping that link.
        new GetCodeTask(this, phoneNum, resultHandler, "0").execute();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        receiveCodeTv = (TextView) findViewById(R.id.recive_code_tv);
        codeTimeTv = (TextView) findViewById(R.id.code_time_tv);
        codeEditText = (EditText) findViewById(R.id.code_et);
        reGetCodeTv = (TextView) findViewById(R.id.re_get_code_tv);
        reGetYyCodeTv = (TextView) findViewById(R.id.re_get_yy_code_tv);
        codeTimeLayout = (LinearLayout) findViewById(R.id.code_time_ll);
        reGetCodeLayout = (LinearLayout) findViewById(R.id.re_get_code_ll);
        submitButton = (Button) findViewById(R.id.submit_btn);
        codeEditText.addTextChangedListener(this);
        receiveCodeTv.setText(phoneNum);
        reGetCodeTv.setOnClickListener(this);
        reGetYyCodeTv.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Dismisses the loading dialog for every message. what 1 with obj "0" means the code request
     * succeeded, what 1 with any other obj shows a toast saying a voice code will come by phone,
     * what 2 shows obj as an alert, and any other what shows a generic failure alert.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog8.isShowing()) {
                loadingDialog8.dismiss();
            }
            String result = (String) msg.obj;
            if (msg.what == 1) {
                if ("0".equals(result)) {
                    registerSmsObserver();
                    countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
                    // The value is in seconds and becomes milliseconds here, ticking once a
                    // second; with a resource value of 60 the timer runs for 60000 ms.
                    timeCount = new TimeCount(countdownSeconds * 1000, 1000);
                    timeCount.start();
                } else {
                    showToast("语音验证码稍后电话通知,请保持电话畅通");
                }
            } else if (msg.what == 2) {
                String num = (String) msg.obj;
                showAlertDialog(num);
            } else {
                showAlertDialog("获取验证码失败");
            }
        }
    };

    @Override
    public void showLoading(String str) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast3(String str) {

    }

    @Override
    public void onClick(View v) {
        if (R.id.back_btn == v.getId()) {
            finish();
        } else if (R.id.re_get_code_tv == v.getId()) {
            loadingDialog8.show();
            // Re-send by SMS passes "0" and the voice option passes "1"; both report back through
            // resultHandler, which closes the dialog shown here.
            new GetCodeTask(this, phoneNum, resultHandler, "0").execute();
        } else if (R.id.re_get_yy_code_tv == v.getId()) {
            loadingDialog8.show();
            new GetCodeTask(this, phoneNum, resultHandler, "1").execute();
        } else if (R.id.submit_btn == v.getId()) {
            // A null type also takes the verify branch, because "1".equals(null) is false.
            if (!"1".equals(type)) {
                showWaitDialog();
                new VerifyCodeTask().execute();
            } else {
                Intent intent = new Intent();
                intent.putExtra("phone_num", phoneNum);
                intent.putExtra("phone_pwd", codeEditText.getText().toString());
                // The caller receives result code 1001 with the number and the typed code, and no
                // server check is made on this screen.
                setResult(1001, intent);
                finish();
            }
        }

    }

    @Override
    public void onTextChange() {
        // Applies the same trimmed length-6 rule as onTextChanged, but reads the current text of
        // codeEditText instead of the changed sequence.
        if (codeEditText.getText().toString().trim().length() == 6) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.button_bg);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_unable_bg);
        }
    }

    /**
     * Swaps two layouts: while ticking, the countdown is visible and the re-send links are hidden,
     * and onFinish reverses that.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            reGetCodeLayout.setVisibility(View.VISIBLE);
            codeTimeLayout.setVisibility(View.GONE);
            // Restoring the configured length here keeps the next countdown from starting at a
            // stale value.
            countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 42800 ms left shows "42" and the last tick
            // before finishing can show "0".
            codeTimeTv.setText(millisUntilFinished / 1000 + "");
            reGetCodeLayout.setVisibility(View.GONE);
            codeTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    public class VerifyCodeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the string it returns is passed to onPostExecute, which
            // runs on the UI thread.
            return requestVerifyCode(params);
        }

        protected void onPostExecute(String result) {
            handleVerifyResponse(result);
        }

        protected String requestVerifyCode(String... str) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("telNum", phoneNum);
            param.put("verifyCode", codeEditText.getText().toString());
            param.put("imei", DeviceUtil.getImei(SmsCodeActivity.this));
            HashMap<String, String> postmap = new HashMap<String, String>();
            // Sends the number, the current input and the device IMEI, and returns the raw
            // response string unparsed.
            String resultJson = HttpUtil.getInstance().requestSafely(param, "6032");
            return resultJson;
        }

        protected void handleVerifyResponse(String responseStr) {
            dismissLoadingDialog();
            try {
                // Both null and "" reach the network-error toast: for null the first test passes
                // but the null check fails.
                if (!"".equals(responseStr) && responseStr != null) {
                    JSONObject responseJson = new JSONObject(responseStr);
                    // The -2701 branch stores the body's sessionId in the application, caches the
                    // region list and opens CreateCompanyActivity with the phone number and that
                    // session id.
                    if (responseJson.getString("response_code").equals(
                            "-2701")) {// 跳转到创建企业页面
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                                .parseObject(responseJson.getString("response_body"));
                        VWeChatApplication.getInstance().setTemporaryText(jsonObject.getString("sessionId"));
                        JSONArray jsonArray = jsonObject.getJSONArray("regionInfo");
                        // When regionInfo is absent nothing is written, so the list read back on
                        // the next line is whatever was cached under "cities" earlier.
                        if (jsonArray != null) {
                            cache.put("cities", jsonArray.toString());
                        }
                        List<String> categoryList = JSONArray.parseArray(cache.getAsString("cities"),
                                String.class);
                        CreateCompanyActivity.start(SmsCodeActivity.this, phoneNum,
                                VWeChatApplication.getInstance().getTemporaryText(),
                                (ArrayList<String>) categoryList);
                    } else if (responseJson.getString("response_code").equals(
                            "-2702")
                            || responseJson.getString("response_code").equals(
                                    "-2703")) {
                        // 跳转到登录/注册判断页面
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                                .parseObject(responseJson.getString("response_body"));
                        // The -2702 and -2703 codes share one path: store the sessionId, then open
                        // JudgeIsLoginOrRegist with isRegist true and the number.
                        VWeChatApplication.getInstance().setTemporaryText(jsonObject.getString("sessionId"));
                        Intent intent = new Intent(SmsCodeActivity.this, JudgeIsLoginOrRegist.class);
                        intent.putExtra("isRegist", true);
                        intent.putExtra("telNum", phoneNum);
                        startActivity(intent);
                    } else {
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                                .parseObject(responseJson.getString("response_body"));
                        String msg = "";
                        // If the body lacks tipInfo or the lookup throws, the toast falls back to
                        // a fixed failure message.
                        try {
                            msg = jsonObject.getString("tipInfo");
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = "获取验证码失败!";
                        }
                        UIHelper.showToast(SmsCodeActivity.this, msg);
                    }
                } else {
                    UIHelper.showToast(SmsCodeActivity.this, "连接异常，请检查网络！");
                }
            } catch (Exception e) {
                // Any exception from parsing, such as a response that is not JSON or has no
                // response_code, ends the method here without a toast.
                e.toString();
            } finally {
            }
        }
    }
}
