/*
 * Shows the detail page of one enterprise app or service number, named by the intent's app_id and
 * app_name extras. It loads the detail from the server in the background and lets the user follow
 * or favorite it. It also opens the app as a chat, a browser page or a launched package. onCreate
 * wires the views, reads the extras and starts loadDetail. The fetched JSON is parsed into the
 * shared field app, whose preset flags are adjusted by applyAppState and then drawn by updateView.
 * The handler's codes 1 to 5 switch the loading and retry panel. The click handlers, postToggle
 * and updateView all read app, which is set only after a detail load succeeds for an app that is
 * not hidden.
 */
package com.calnolor.jttxl.ui.im.serverno;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.applicationSequare.ParseJSONTools;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.CircleImageView;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.setting.subscribe.util.SubscribeUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNoDetailActivity extends BaseActivity {

    /**
     * Filled from the app_id extra and sent as appId in the detail and toggle requests.
     */
    private String appId = "";
    private String appName = "";
    /**
     * Replaced in onCreate by getCurrentUser and sent as telNum in the detail and toggle requests.
     */
    private String phoneNum = "";

    protected CircleImageView iconView;
    TextView nameView;
    protected TextView titleView;
    protected TextView contentView;
    protected Button attentionButton;
    protected RelativeLayout messageLayout;
    LinearLayout firstLoadLayout, loadingLayout, detailLayout;
    Button retryButton;
    private ImageView loadingImage;
    AnimationDrawable loadingAnimation;
    ACache cache;
    LoadingDialog loadingDialog;
    EnterpriseApp app;
    /**
     * Codes: 1 hides the first-load panel. 2, 3, 4 and 5 all show it with the retry button and
     * hide the spinner. Code 2 adds a connection-error toast, 3 an offline-mode toast, 5 a toast
     * that the app is hidden, and 4 shows no toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 有数据
                    firstLoadLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ServiceNoDetailActivity.this, "连接异常,获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ServiceNoDetailActivity.this, "离线模式无法使用此功能，请恢复网络后重新登录！", 1500).show();
                    break;
                case 4:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ServiceNoDetailActivity.this, "该企业应用已隐藏，无法查看！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_no_detail);
        // The user's number is stored here before any request is built, because fetchDetail and
        // postToggle read it.
        phoneNum = getCurrentUser(phoneNum);
        cache = ACache.get(this);

        // initViews must run first because bindListeners and readIntentData use the fields it
        // assigns. readIntentData must run before loadDetail because the background fetch sends
        // appId.
        initViews();
        bindListeners();
        readIntentData();
        loadDetail();
    }

    private void readIntentData() {
        // A missing extra leaves appId null, and that null is put into the request map as is.
        appId = getIntent().getStringExtra("app_id");
        appName = getIntent().getStringExtra("app_name");
        // The name from the intent is shown at once, so the header is filled while the detail is
        // still loading.
        if (!StringUtils.isEmpty(appName)) {
            titleView.setText(appName);
            nameView.setText(appName);
        }
    }

    /**
     * Preset "1" hides the button and always shows the detail. Type "2" uses favorite wording and
     * every other type uses follow wording. The tag is the operation postToggle sends: 0 cancels
     * and 1 adds. Example: type "3" with isAttention "1" shows the unfollow text, sets tag 0 and
     * shows the detail. Type "3", not followed and not preset, shows the follow text, sets tag 1
     * and hides the detail.
     */
    private void updateView(boolean hasDetailData) {
        if ("1".equals(app.getPreset())) {
            attentionButton.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
        }
        if ("2".equals(app.getType())) {
            if ("1".equals(app.getIsAttention())) {
                attentionButton.setText("取消收藏");
                attentionButton.setTag(0);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                attentionButton.setText("收藏");
                attentionButton.setTag(1);
                detailLayout.setVisibility("1".equals(app.getPreset()) ? View.VISIBLE : View.GONE);
            }
        } else {
            if ("1".equals(app.getIsAttention())) {
                attentionButton.setText("取消关注");
                attentionButton.setTag(0);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                attentionButton.setText("关注");
                attentionButton.setTag(1);
                detailLayout.setVisibility("1".equals(app.getPreset()) ? View.VISIBLE : View.GONE);
            }
        }

        // After a toggle this is false, so the description and icon keep their current content and
        // only the button and detail visibility change.
        if (hasDetailData) {
            if (StringUtils.isEmpty(app.getDescription())) {
                contentView.setText("暂无");
            } else {
                contentView.setText(app.getDescription());
            }

            String url = app.getLogo();

            // The default drawable is set first, so it stays shown when the logo is empty or has
            // not loaded yet.
            if ("2".equals(app.getType())) {
                iconView.setImageResource(R.drawable.work_default_2);
            } else {
                iconView.setImageResource(R.drawable.work_default_3);
            }
            if (StringUtils.isNotEmpty(url)) {
                // The logo value is passed through URLConnect.resolveUrl before ImageLoaderUtil
                // loads it.
                url = URLConnect.resolveUrl(url);
                ImageLoaderUtil.displayImage(url, iconView);
            }
        }
    }

    protected void initViews() {
        contentView = (TextView) findViewById(R.id.serviceNo_detail_content);
        messageLayout = (RelativeLayout) findViewById(R.id.servie_show_message);
        attentionButton = (Button) findViewById(R.id.serviceNo_but);
        titleView = (TextView) findViewById(R.id.detail_title);

        firstLoadLayout = (LinearLayout) findViewById(R.id.ll_first_load);
        loadingImage = (ImageView) findViewById(R.id.welcomeLoading);
        // The layout must give welcomeLoading an AnimationDrawable background, or this cast throws
        // a ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingLayout = (LinearLayout) findViewById(R.id.ll_show_anani);
        retryButton = (Button) findViewById(R.id.retry_btn);
        iconView = (CircleImageView) findViewById(R.id.serviceNo_icon);

        detailLayout = (LinearLayout) findViewById(R.id.ll_show_detail);
        nameView = (TextView) findViewById(R.id.serviceNo_title);
    }

    /**
     * Each call, first from onCreate and again from the retry button, resets the panel to its
     * loading state and starts a new AsyncTask.
     */
    private void loadDetail() {
        firstLoadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        loadingAnimation.start();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return fetchDetail();
            }

            @Override
            protected void onPostExecute(String result) {
                handleDetailResult(result);
            }

            // Returns one of three things: the raw JSON text when its result field is "200", the
            // string "offline" unchanged, or "error". Example: a body of {"result":"201"} becomes
            // "error". Any exception, including a body that is not JSON or has no result key, also
            // becomes "error".
            protected String fetchDetail(Void... params) {
                String result = "";
                try {
                    Map<String, String> paraMap = new HashMap<String, String>();
                    String URL = URLConnect.getSysUrl(getApplicationContext());
                    paraMap.put("appId", appId);
                    paraMap.put("telNum", phoneNum);
                    // corpId comes from the ENTERPRISE_INFO cache entry and may be null if that
                    // entry is absent.
                    paraMap.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                    result = URLClientUtil.postForm(paraMap, URL + "biSquare.do?act=getBiSquareDetail");
                    // When result is null, the first test is false and the null test catches it,
                    // so the else branches never see null.
                    if ("".equals(result) || result == null) {
                        result = "error";
                    } else if (result.equals("offline")) {
                        // 离线标记原样返回
                    } else {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        if (jsonObjectResult != null) {
                            String resultFlag = jsonObjectResult.getString("result");
                            if (resultFlag == null || "".equals(resultFlag) || !"200".equals(resultFlag)) {
                                result = "error";
                            }
                        }
                    }
                } catch (Exception e) {
                    result = "error";
                }
                return result;
            }

            // Runs on the UI thread in onPostExecute, so sending to the handler only queues
            // messages, and they are handled in the order sent.
            protected void handleDetailResult(String result) {
                if (null != result && !"error".equals(result)) {
                    if (result.equals("offline")) {
                        // 离线
                        handler.sendEmptyMessage(3);
                    } else {
                        // Code 1 is queued before parsing. If parsing then fails, code 2 is
                        // handled after it and shows the panel again.
                        handler.sendEmptyMessage(1);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (null != jsonObject) {
                                // getJSONObject throws when biSquareDetail is missing, and the
                                // catch below turns that into code 2.
                                JSONObject jObject = jsonObject.getJSONObject("biSquareDetail");

                                EnterpriseApp app = new EnterpriseApp();
                                if (null != jObject) {
                                    app = (EnterpriseApp) ParseJSONTools.getInstance().parseObject(jObject, app.getClass());
                                }
                                if (null != app) {
                                    // A hidden app is never stored in the field, so the page keeps
                                    // its loading state and only offers retry.
                                    if ("1".equals(app.getIsHide())) {
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        // The field must be assigned before applyAppState, which
                                        // reads from its parameter but writes through the field.
                                        // Here both are the same object.
                                        ServiceNoDetailActivity.this.app = app;
                                        applyAppState(app);
                                        updateView(true);

                                        // Only a followed service number, type "3", gets its
                                        // menuInfoList cached under appId plus "_SN" and saved as
                                        // a chat. A corpId of "-1" is saved as "system" and any
                                        // other value as "corp".
                                        if ("1".equals(ServiceNoDetailActivity.this.app.getIsAttention())
                                                && "3".equals(ServiceNoDetailActivity.this.app.getType())) {
                                            String menu = jsonObject.getJSONArray("menuInfoList").toString();
                                            cache.put(ServiceNoDetailActivity.this.appId + "_SN", menu);
                                            ServiceNoUtil.saveServiceNoChat(appId, ServiceNoDetailActivity.this.app.getName(), menu,
                                                    ServiceNoDetailActivity.this.app.getLogo(),
                                                    "-1".equals(ServiceNoDetailActivity.this.app.getCorpId()) ? "system" : "corp",
                                                    ServiceNoDetailActivity.this.app.getParamFlag(), ServiceNoDetailActivity.this.app.getParamList());
                                        }
                                    }
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        } catch (Exception e1) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    // A failed or error fetch becomes code 4, with no toast, when detect returns
                    // false, and code 2, with a toast, otherwise.
                    if (!detect(ServiceNoDetailActivity.this)) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }.execute();
    }

    /**
     * Only changes apps with corpId "-1" and type "2" or "3". Other apps keep their parsed flags,
     * and truePreset stays as parsed. truePreset records the server's preset value, while preset
     * controls the button. A cancellable preset gets preset "0" so the button shows. Example:
     * preset "1", isCancelAttention "1" and cancelAttention empty give truePreset "1", preset "0"
     * and isAttention "1", so the button offers unfollow.
     */
    void applyAppState(EnterpriseApp dApp) {
        if ("-1".equals(dApp.getCorpId()) && ("3".equals(dApp.getType()) || "2".equals(dApp.getType()))) {
            if ("1".equals(dApp.getPreset()) && "1".equals(dApp.getIsCancelAttention())) {
                // 预置应用 - 可取消关注
                app.setTruePreset("1");
                app.setPreset("0");

                if (StringUtils.isEmpty(dApp.getCancelAttention())) {
                    app.setIsAttention("1");
                } else {
                    app.setIsAttention(dApp.getCancelAttention());
                }
            } else if ("1".equals(dApp.getPreset()) && "0".equals(dApp.getIsCancelAttention())) {
                // 预置应用 - 不可取消关注
                app.setTruePreset("1");
                // A preset app that cannot be cancelled keeps preset "1", so updateView hides the
                // button.
                app.setPreset("1");
            } else {
                // 非预置
                app.setTruePreset(dApp.getPreset());
                // A non-preset app copies preset into truePreset, so postToggle uses doAttention
                // unless that value is "1".
                app.setPreset(dApp.getPreset());
            }
        }
    }

    protected void bindListeners() {
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Type "2" looks up the app's cached parameters by id. An entry whose third element is "1"
        // goes through openService to fetch an SSO URL. Otherwise the browser opens with the
        // cached first element, or null when there is no entry. Every other type opens the
        // service-number chat screen. In every branch this page then finishes.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(app.getType())) {
                    String[] urlInfo = VWeChatApplication.getInstance().appParams.get(app.getId());
                    if (null != urlInfo && urlInfo.length > 2 && "1".equals(urlInfo[2])) {
                        //打开网页
                        openService("HTML", app.getId(), app.getName());
                    } else {
                        Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceBrowserActivity.class);
                        intent.putExtra("app_id", app.getId());
                        intent.putExtra("app_name", app.getName());
                        intent.putExtra("url", null != urlInfo ? urlInfo[0] : null);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceNoIMActivity.class);
                    intent.putExtra("app_name", app.getName());
                    intent.putExtra("app_id", app.getId());
                    intent.putExtra("app_url", app.getLogo());
                    startActivity(intent);
                }
                finish();
            }
        });

        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttention();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    /**
     * The dialog stays up until handleToggleResult dismisses it. The endpoint depends on
     * truePreset, and the operation on the tag that updateView last set.
     */
    private void toggleAttention() {
        loadingDialog = new LoadingDialog(ServiceNoDetailActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return postToggle();
            }

            @Override
            protected void onPostExecute(String result) {
                handleToggleResult(result);
            }

            protected String postToggle(Void... params) {
                Map<String, String> paraMap = new HashMap<String, String>();
                String result = "";
                String URL = URLConnect.getSysUrl(getApplicationContext());
                paraMap.put("appId", appId);
                paraMap.put("telNum", phoneNum);
                // Concatenation turns the Integer tag into "0" or "1".
                paraMap.put("operation", attentionButton.getTag() + "");
                paraMap.put("type", app.getType());
                paraMap.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                if ("1".equals(app.getTruePreset())) {
                    result = URLClientUtil.postForm(paraMap, URL + "biSquare.do?act=doCancelAttention");
                } else {
                    result = URLClientUtil.postForm(paraMap, URL + "biSquare.do?act=doAttention");
                }
                return result;
            }

            // The dialog is dismissed before anything else, so it closes on every path. The
            // finally block runs even after the early returns and always passes msg to showToast.
            protected void handleToggleResult(String result) {
                loadingDialog.dismiss();
                String msg = "";
                try {
                    if (!detect(ServiceNoDetailActivity.this)) {
                        return;
                    }

                    if (StringUtils.isEmpty(result)) {
                        msg = "连接异常，请检查网络！";
                        UIHelper.showToast(ServiceNoDetailActivity.this, "连接异常，请检查网络！");
                        return;
                    }

                    // On a JSON body, msg is first set from resultMsg, and a missing key throws
                    // JSONException, which is caught below.
                    JSONObject jsonObject = new JSONObject(result);
                    msg = jsonObject.getString("resultMsg");
                    if (jsonObject.getString("result").equals("200")) {
                        String msgFlag = jsonObject.getString("attentionStatus");

                        // The local flag is flipped whatever attentionStatus says. attentionStatus
                        // only chooses which lists are added to or removed from below.
                        app.setIsAttention("1".equals(app.getIsAttention()) ? "0" : "1");

                        // Defaults to "0" when the response has no corpId, so such responses go
                        // through the ServiceNoUtil branches.
                        String corpId = "0";
                        try {
                            corpId = jsonObject.getString("corpId");
                        } catch (Exception e) {
                        }

                        // A status of "1" means the app is now followed. A corpId of "-1" adds it
                        // through SubscribeUtil, and any other value through ServiceNoUtil. A type
                        // "3" app is also restored as a service number, and its menu is cached and
                        // saved as a chat, like the detail path does.
                        if ("1".equals(msgFlag)) {
                            String tt = "";
                            if ("-1".equals(corpId)) {
                                SubscribeUtil.addEnterpriseApp(app);
                            } else {
                                ServiceNoUtil.addEnterpriseApp(app);
                            }
                            if ("3".equals(app.getType())) {
                                ServiceNoUtil.undeleteServiceNo(appId, ServiceNoDetailActivity.this);

                                tt = jsonObject.getJSONArray("menuInfoList").toString();
                                cache.put(appId + "_SN", tt);
                                ServiceNoUtil.saveServiceNoChat(appId, app.getName(), tt, app.getLogo(),
                                        "-1".equals(corpId) ? "system" : "corp",
                                        app.getParamFlag(), app.getParamList());
                            }
                        } else if ("0".equals(msgFlag)) {
                            if ("-1".equals(corpId)) {
                                SubscribeUtil.removeSubscribe(app.getId());
                            } else {
                                ServiceNoUtil.removeWorkModel(app.getId());
                            }
                            if ("3".equals(app.getType())) {
                                ServiceNoUtil.deleteServiceNo(appId, ServiceNoDetailActivity.this);
                            }
                        }

                        // Redraws only the button text, tag and detail visibility from the flipped
                        // flag.
                        updateView(false);
                    } else if (jsonObject.getString("result").equals("201")) {
                        msg = jsonObject.getString("resultMsg");
                    } else if (jsonObject.getString("result").equals("202")) {
                        msg = jsonObject.getString("resultMsg");
                    } else {
                        msg = "提交失败";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "提交失败";
                } finally {
                    showToast(msg);
                }
            }
        }.execute();
    }

    //应用连接
    public void openService(String... params) {

        // params[0] is "HTML" or a package name, params[1] is the app id and the optional
        // params[2] is the display name. The background task reads them when it runs.
        loadingDialog = new LoadingDialog(ServiceNoDetailActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                return requestToken();
            }

            @Override
            protected void onPostExecute(String result) {
                handleTokenResult(result);
            }

            protected String requestToken(Void... v) {
                Map<String, String> paraMap = new HashMap<String, String>();
                // The SSO base URL comes from the SSOURL cache entry, and the token is requested
                // for the logged-in user's name.
                String SSOIP = ACache.get(ServiceNoDetailActivity.this).getAsString("SSOURL");
                paraMap.put("squareId", params[1]);
                paraMap.put("telNum", LoginUtil.getCurrentUserName());
                String result = "";
                result = URLClientUtil.postForm(paraMap, SSOIP == null ? "" : SSOIP + "/SSO/SSO/getToken");
                return result;
            }

            protected void handleTokenResult(String result) {
                loadingDialog.dismiss();
                Intent i;

                try {
                    // An empty or null response shows a network toast. A result other than "200"
                    // shows a data-error toast.
                    if (!"".equals(result) && result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("result").equals("200")) {
                            // The HTML path stores the returned URL as the first element of the
                            // cached parameters, so later clicks on the message area can use it.
                            // The only caller in this class reaches this path only when that entry
                            // exists with at least three elements.
                            if ("HTML".equals(params[0])) {
                                String urlData[] = VWeChatApplication.getInstance().appParams.get(params[1]);
                                urlData[0] = jsonObject.getString("url");
                                VWeChatApplication.getInstance().appParams.put(params[1], urlData);
                                Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceBrowserActivity.class);
                                intent.putExtra("app_id", params[1]);
                                if (params.length > 2) {
                                    intent.putExtra("app_name", params[2]);
                                }
                                intent.putExtra("url", jsonObject.getString("url"));

                                startActivity(intent);
                            } else {
                                // Any other params[0] is used as a package name. Its launch intent
                                // carries the user's number, member id, the token and src "v", and
                                // is passed to checkUpAddressUtil.startAppOrDetail with "corp" and
                                // the app id.
                                i = AppUtils.getLaunchIntentForPackage(ctx, params[0]);
                                i.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
                                i.putExtra("FromUserId", LoginUtil.getMemberId(ServiceNoDetailActivity.this));
                                i.putExtra("token", jsonObject.getString("token"));
                                i.putExtra("src", "v");
                                checkUpAddressUtil.startAppOrDetail(ServiceNoDetailActivity.this, i, "corp", params[1]);
                            }
                        } else {
                            UIHelper.showToast(ServiceNoDetailActivity.this, "数据异常，请重试！");
                        }
                    } else{
                        UIHelper.showToast(ServiceNoDetailActivity.this, "连接异常，请检查网络！");
                    }
                } catch (Exception e) {
                    UIHelper.showToast(ServiceNoDetailActivity.this, "连接异常，请重试！");
                }
            }
        }.execute();
    }
}
