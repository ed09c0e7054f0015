/*
 * Lets the user fill in the configuration parameters an application needs and submits them to the
 * server. On creation it reads the app id and name from the launching intent, then posts a
 * getParams request; the sorted parameter list returned drives buildParamViews, which adds one
 * label, separator and text field row per parameter into customLayout. Each field's edits are
 * mirrored into paramValues keyed by parameter id, and submitParams posts a copy of that map
 * together with the member's details to bindParams. On success the returned file path is stored
 * under the app id in the application's contactMap, and the handler opens the app in a browser
 * activity and closes this screen.
 */
package com.calnolor.jttxl.ui.im.serverno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.applicationSequare.ParseJSONTools;
import com.calnolor.jttxl.ui.im.serverno.model.ParameterSet;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description (参数设置)<p>
 */
public class ParameterSettingActivity extends BaseActivity {
    Button submitButton;//提交按钮
    protected InputMethodManager inputMethodManager;
    /**
     * Replaced with a new dialog for each request; onPostExecute dismisses whichever dialog the
     * field holds at that moment.
     */
    LoadingDialog loadingDialog;
    private TextView titleView;//标题

    private ACache cache;

    /**
     * Filled from the getParams response and sorted by ParameterSet's natural order before the
     * rows are built.
     */
    private List<ParameterSet> paramList = new ArrayList<ParameterSet>();
    /**
     * Read from the intent extra app_id; sent as htmlId in both requests and used as the
     * contactMap key.
     */
    private String appId;
    private LinearLayout customLayout;
    private Button retryButton;
    /**
     * Shown while loading and after any failure together with the retry button, and hidden once
     * the parameter rows are built.
     */
    private LinearLayout contentLayout;
    private String currentUser;
    String appName = "";

    /**
     * Runs on the main thread's looper: what 0 builds the parameter rows after a successful load,
     * and what 1 opens the app page after a successful bind.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://构造参数布局
                    buildParamViews();
                    contentLayout.setVisibility(View.GONE);
                    break;
                case 1://跳转到应用页面
                    // Passes app_id and app_name on to the browser activity, then finish removes
                    // this screen, so going back from the app does not return here.
                    Intent intent = new Intent();
                    intent.setClass(ParameterSettingActivity.this,ServiceBrowserActivity.class);
                    intent.putExtra("app_id",appId);
                    intent.putExtra("app_name",appName);
                    startActivity(intent);
                    finish();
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
        setContentView(R.layout.parameter_set_list);
        cache = ACache.get(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        currentUser = getCurrentUser(currentUser);
        // initViews must run first: bindListeners and loadParams use the buttons and layouts it
        // looks up, and loadParams reads appId.
        initViews();
        bindListeners();
        loadParams();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.detail_title);
        appName = this.getIntent().getStringExtra("app_name");
        appId = this.getIntent().getStringExtra("app_id");
        submitButton = (Button) findViewById(R.id.btn_submit);
        contentLayout = (LinearLayout) findViewById(R.id.full_ll);
        customLayout = (LinearLayout) findViewById(R.id.ll_custom);
        retryButton = (Button) findViewById(R.id.retry_btn);
        // Retry is shown only after a failed load.
        retryButton.setVisibility(View.GONE);
        titleView.setText(appName);
    }

    private void bindListeners() {
        //返回按钮
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitParams();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadParams();
            }
        });
    }

    /**
     * Shows the loading layout and a dialog, then fetches parameters off the main thread;
     * onPostExecute runs on the main thread and either hands off to the handler or shows the retry
     * button.
     */
    private void loadParams() {
        contentLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        AsyncTask<Void, Integer, String> asyncTask = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> requestParams = new HashMap<String, String>();
                // The member id goes under telNum here, whereas the bind request sends the user
                // name under telNum.
                requestParams.put("telNum", LoginUtil.getCurrentMemberId());
                requestParams.put("htmlId", appId);
                // corpId is read from the local ACache under the key ENTERPRISE_INFO.
                requestParams.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                String url = URLConnect.getSysUrl(getApplicationContext()) + "biSquare.do?act=getParams";
                String result = URLClientUtil.postForm(requestParams, url);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                try {
                    // Results are handled only when detect returns true; otherwise the dialog is
                    // dismissed and nothing else changes.
                    if (detect(ParameterSettingActivity.this)) {
                        // An empty or null result is treated as a connection failure and leaves
                        // the retry button visible.
                        if ("".equals(result) || result == null) {
                            UIHelper.showToast(ParameterSettingActivity.this, "连接异常，请检查网络！");
                            contentLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        JSONObject resObject = new JSONObject(result);
                        String resBusiness = resObject.getString("result");
                        // Any result code other than the string 200 goes to the data error branch.
                        if (resBusiness.equals("200")) {
                            JSONArray array = resObject.getJSONArray("parameterList");
                            // An empty parameterList counts as a data error too, so the form is
                            // built only when at least one parameter arrives.
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject parameterSetObject = array.optJSONObject(i);
                                    // This instance only supplies the class object for
                                    // ParseJSONTools; the parsed object is a separate instance.
                                    ParameterSet ParameterSet = new ParameterSet();
                                    // Array entries that are not JSON objects come back null from
                                    // optJSONObject and are skipped.
                                    if (parameterSetObject != null) {
                                        ParameterSet parameterSet = (ParameterSet) ParseJSONTools.getInstance()
                                                .parseObject(parameterSetObject, ParameterSet.getClass());
                                        // value is copied from the JSON explicitly after parsing;
                                        // getString throws when the key is missing, which lands in
                                        // the catch and shows the data error.
                                        parameterSet.setValue(parameterSetObject.getString("value"));
                                        paramList.add(parameterSet);
                                    }
                                }
                                // Sorting happens before the handler message, so rows appear in
                                // ParameterSet's compareTo order.
                                Collections.sort(paramList);
                                handler.sendEmptyMessage(0);
                            } else {
                                showToast("数据异常！");
                                contentLayout.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast("数据异常！");
                            contentLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or cast failure shows the same data error and offers retry.
                    showToast("数据异常！");
                    contentLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            }

        };
        asyncTask.execute();
    }

    /**
     * Maps parameter id to current text; seeded from the loaded values in buildParamViews and
     * updated by each field's watcher, and empty until the rows are built.
     */
    HashMap<String, String> paramValues = new HashMap<String, String>();

    /**
     * Validates the entered values, then posts a copy of paramValues plus the member's details to
     * bindParams.
     */
    public void submitParams() {
        // Any empty value blocks the submit; with no rows built the map is empty and the check
        // passes.
        for (String key : paramValues.keySet()) {
            if(StringUtils.isEmpty(paramValues.get(key))){
                showToast("请填写所有参数！");
                return;
            }
        }
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        // Copying the map lets the background thread add its keys without touching paramValues,
        // which the text watchers keep changing on the main thread.
        final HashMap<String, String> requestParams = new HashMap<String, String>(paramValues);
        AsyncTask<Void, Integer, String> asyncTask = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String url = URLConnect.getSysUrl(getApplicationContext());
                String result = "";
                WeixinService service = new WeixinService();
                // The member record is looked up on the background thread; when it is null no
                // request is made and the empty result is reported as a connection error.
                WeixinInfo info = service.getMemberById(LoginUtil.getCurrentMemberId(), ParameterSettingActivity.this);

                if (info != null) {
                    // User fields are written into a copy of the parameter map, so a parameter
                    // whose id equals one of these keys is overwritten in the request.
                    requestParams.put("htmlId", appId);
                    requestParams.put("userName", info.getMemberName());
                    requestParams.put("telPhone", LoginUtil.getCurrentUserName());
                    // telPhone and telNum both carry the current user name.
                    requestParams.put("telNum", LoginUtil.getCurrentUserName());
                    requestParams.put("shortNum", info.getShortNum());
                    requestParams.put("workNum", info.getJobNum());
                    requestParams.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                    result = URLClientUtil.postForm(requestParams, url + "biSquare.do?act=bindParams");
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                try {
                    if (detect(ParameterSettingActivity.this)) {
                        // Unlike the load path, a failed bind shows only a toast and keeps the
                        // form for another try.
                        if (StringUtils.isEmpty(result)) {
                            UIHelper.showToast(ParameterSettingActivity.this, "连接异常，请检查网络！");
                            return;
                        }
                        JSONObject resObject = new JSONObject(result);
                        String resBusiness = resObject.getString("result");
                        if (resBusiness.equals("200")) {
                            showToast("绑定成功！");
                            // getString throws JSONException if ftpUrl is missing, so the success
                            // toast has already shown but contactMap is not updated and the screen
                            // stays open.
                            String ftpFilePath = resObject.getString("ftpUrl");
                            // Stores a two-element array: the returned file path and the marker
                            // string 2.
                            String[] ftpContent = new String[]{ftpFilePath, "2"};
                            // contactMap lives on the application instance, so the entry outlives
                            // this activity.
                            VWeChatApplication.getInstance().contactMap.put(appId, ftpContent);
                            handler.sendEmptyMessage(1);
                        } else {
                            showToast("绑定失败！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        asyncTask.execute();
    }

    /**
     * Runs on the main thread from the handler; it first seeds paramValues so the empty check and
     * the fields start from the server values, then adds one horizontal row per parameter.
     */
    void buildParamViews() {
        for (ParameterSet set : paramList)
            paramValues.put(set.getParamId(), set.getValue());

        // Each row holds a name label with weight 1.3, a colon separator at its own width, and an
        // input with weight 3, so of the spare width the label gets 1.3/4.3 (about 30%) and the
        // input 3/4.3 (about 70%).
        LinearLayout[] allContainer = new LinearLayout[paramList.size()];
        for (int i = 0; i < paramList.size(); i++) {
            // Final so the text watcher below captures this row's parameter id.
            final ParameterSet paramSet = paramList.get(i);
            allContainer[i] = new LinearLayout(this);
            allContainer[i].setOrientation(LinearLayout.HORIZONTAL);
            allContainer[i].setGravity(Gravity.CENTER_VERTICAL);

            TextView tv = new TextView(this);
            LinearLayout.LayoutParams parm1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.3f);
            parm1.setMargins(DensityUtils.dp2px(this, 5), 0, 0, 0);
            // Filters also apply to setText, and this one is set before the text, so a parameter
            // name longer than 10 characters is cut to its first 10.
            tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            tv.setText(paramSet.getParamName());
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(16);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            allContainer[i].addView(tv, parm1);

            TextView middleView = new TextView(this);
            middleView.setText(" : ");
            middleView.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams parm2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            allContainer[i].addView(middleView, parm2);

            EditText paramInputView = new EditText(this);
            paramInputView.setSingleLine(true);
            // A secretFlag equal to the string 1 masks the input as a password; any other value
            // leaves plain text.
            if ("1".equals(paramSet.getSecretFlag()))
                paramInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
            param.setMargins(0, 0, DensityUtils.dp2px(this, 20), 0);
            paramInputView.setBackgroundResource(R.drawable.input_circle);
            // Both typed and preset values are cut to 250 characters.
            paramInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});// 长度限制
            paramInputView.setPadding(DensityUtils.dp2px(this, 10),
                    DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 10),
                    DensityUtils.dp2px(this, 10));
            // Prefills the field only when the server supplied a non-empty value; setting it
            // before the watcher is added keeps the watcher from firing for the prefill.
            if (!StringUtils.isEmpty(paramValues.get(paramSet.getParamId())))
                paramInputView.setText(paramValues.get(paramSet.getParamId()));
            paramInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Each edit overwrites the entry for this parameter id, so submit reads the latest
                // text; parameters sharing an id from the server share one entry.
                @Override
                public void afterTextChanged(Editable s) {
                    String paramValue = s.toString();
                    paramValues.put(paramSet.getParamId(), paramValue);
                }
            });
            allContainer[i].addView(paramInputView, param);

            // Every row is full width and 55 dp high.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 55));
            customLayout.addView(allContainer[i], layoutParam);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // currentUser is refreshed on every resume through the base activity's getCurrentUser.
        currentUser = getCurrentUser(currentUser);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
