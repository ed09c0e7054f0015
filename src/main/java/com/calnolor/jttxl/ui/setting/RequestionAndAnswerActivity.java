/*
 * Shows a list of answered questions for the logged-in account and lets the user submit a new
 * question. onCreate binds the views and listeners, then starts fillDataAsync. That task posts the
 * account to the cached "sysUrl" plus a question-list path and keeps only entries whose question
 * and reply are both non-blank and not the text "null". It then hands a copy of that list to the
 * list adapter. The submit button starts submitAsync, which posts the trimmed message and toasts
 * the server's resultMsg. Each task's background step writes the shared fields resultCode and
 * resultMsg, and its onPostExecute treats only 200 as success.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.adapter.MeCustomerManager.RequestionAnswerListAdapter;
import com.calnolor.jttxl.entity.RequestionAnswerInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.ParseJSONTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestionAndAnswerActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout customerLayout;
    private Button retryButton;
    private ListView businessInfoList;
    private RequestionAnswerListAdapter listAdapter;
    private RelativeLayout loadLayout;
    public TextView userNameView;
    public TextView userIntroView;
    public EditText messageEdit;
    private ImageButton submitButton;
    private WeixinService weixinService;
    WeixinInfo weixinInfo;
    private String weixinKey;
    private String account;
    private ACache cache;
    /**
     * Working list filled by fillDataAsync on the background thread; the adapter never receives
     * this instance, only the copy in customerList.
     */
    private ArrayList<RequestionAnswerInfo> answerList = new ArrayList<RequestionAnswerInfo>();
    /**
     * Shallow copy of answerList taken at the end of each load: the list object is separate, but
     * the entries are shared.
     */
    private ArrayList<RequestionAnswerInfo> customerList = new ArrayList<RequestionAnswerInfo>();
    private int questId;
    private String resultMsg;
    private RequestionAnswerInfo currentInfo;
    /**
     * Passed as the first argument to getMemberDetailWithPart in loadCustomerAsync.
     */
    private String defaultCode = "12345678";
    /**
     * Shared result flag: 200 means the last server call succeeded, and 0 is set when a task's
     * background step throws. A null response body leaves the value from the previous task in
     * place.
     */
    private int resultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.requestion_answer);
        cache = ACache.get(this);
        // initViews must run before bindListeners, because bindListeners calls setters on the view
        // fields that initViews assigns; in the other order those fields are still null.
        initViews();
        bindListeners();
        new fillDataAsync().execute();
    }

    private void bindListeners() {
        customerLayout.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // This only changes the button's look. onClick checks the trimmed text separately,
                // so text of only spaces shows the enabled background but submits nothing.
                if (TextUtils.isEmpty(s)) {
                    submitButton.setBackgroundResource(R.drawable.requestion_submit_unenable);
                } else {
                    submitButton.setBackgroundResource(R.drawable.requestion_submit_xml);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initViews() {
        customerLayout = (RelativeLayout) findViewById(R.id.myCustomerLayout);
        retryButton = (Button) findViewById(R.id.retry_btn);
        loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
        userNameView = (TextView) findViewById(R.id.userNameTextView);
        userIntroView = (TextView) findViewById(R.id.userIntroductionTextView);
        businessInfoList = (ListView) findViewById(R.id.businessInfoListView);
        messageEdit = (EditText) findViewById(R.id.msg_content);
        submitButton = (ImageButton) findViewById(R.id.msg_submit);
        weixinService = new WeixinService();
        // Both tasks send this account value as the "account" form field.
        account = LoginUtil.getAccount(ctx);
        weixinKey = weixinService.getMemberIdByTel(account);
    }

    /**
     * Fetches member details and fills the name and introduction views. It works entirely through
     * its activity field, writing weixinInfo and resultCode there.
     */
    class loadCustomerAsync extends AsyncTask<Object, Void, Void> {
        RequestionAndAnswerActivity activity;
        String memberName;
        String partName;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account", activity.account);

                activity.weixinInfo = activity.weixinService
                        .getMemberDetailWithPart(activity.defaultCode, activity);
                if (activity.weixinInfo != null) {
                    memberName = activity.weixinInfo.getMemberName();
                    partName = activity.weixinInfo.getPartName();
                }
                // Success is flagged even when weixinInfo is null; in that case memberName and
                // partName stay null and are what gets passed to setText.
                activity.resultCode = 200;
            } catch (Exception e) {
                e.printStackTrace();
                activity.resultCode = 0;
                activity.resultMsg = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.dismissProgressDialog();
            if (200 == activity.resultCode) {
                activity.userNameView.setText(memberName);
                activity.userIntroView.setText(partName);
            } else {
                Toast.makeText(activity, "获取通信服务失败", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }

    class fillDataAsync extends
            AsyncTask<Object, Void, ArrayList<RequestionAnswerInfo>> {

        @Override
        protected void onPreExecute() {
            // Shows the loading layout and hides retry, so a retry cannot be tapped while this
            // load is running.
            loadLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<RequestionAnswerInfo> doInBackground(
                Object... params) {
            answerList.clear();
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account", account);
                // The endpoint is the "sysUrl" string stored in ACache joined with
                // Constant.questListUrl. If postForm returns null, none of the result fields are
                // touched.
                String jsonStr = URLClientUtil.postForm(map, ACache.get(RequestionAndAnswerActivity.this).getAsString("sysUrl") + Constant.questListUrl);
                if (jsonStr != null) {
                    JSONObject objectArr = new JSONObject(jsonStr);
                    if (objectArr != null) {
                        resultMsg = objectArr.getString("resultMsg");
                        // JSONObject.getInt and getString throw JSONException when the key is
                        // missing; the catch below then turns that into resultCode 0.
                        resultCode = objectArr.getInt("result");
                        JSONArray objects = objectArr.getJSONArray("custList");
                        if (null != objects) {
                            for (int i = 0; objects != null && i < objects.length(); i++) {
                                // optJSONObject returns null for entries that are not JSON
                                // objects, so such entries are skipped instead of ending the loop.
                                JSONObject obj = objects.optJSONObject(i);
                                if (obj != null) {
                                    currentInfo = new RequestionAnswerInfo();
                                    // The fresh instance only supplies the target class;
                                    // ParseJSONTools builds the object that is actually kept from
                                    // the JSON entry.
                                    currentInfo = (RequestionAnswerInfo)ParseJSONTools.getInstance().fromJson(null,obj,currentInfo.getClass());
                                    // Both fields must pass every test. For example, content "  "
                                    // fails the trim check, reply "NULL" fails the lowercase
                                    // check, and either one drops the entry.
                                    if (currentInfo != null
                                            && currentInfo.getContent() != null
                                            && !"".equals(currentInfo.getContent()
                                                    .trim())
                                            && !"null".equals(currentInfo
                                                    .getContent().toLowerCase())
                                            && currentInfo.getReply_Content() != null
                                            && !"".equals(currentInfo.getReply_Content()
                                                    .trim())
                                            && !"null".equals(currentInfo
                                                    .getReply_Content()
                                                    .toLowerCase())) {
                                        // answerList is a field and is cleared at the start of
                                        // each load, so a retry starts from an empty list.
                                        answerList.add(currentInfo);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                resultCode = 0;
                resultMsg = null;
            }
            // Cloning lets the adapter hold a list that the next load's answerList.clear() does
            // not empty.
            customerList = (ArrayList<RequestionAnswerInfo>) answerList
                    .clone();
            return customerList;
        }

        @Override
        protected void onPostExecute(ArrayList<RequestionAnswerInfo> result) {
            loadLayout.setVisibility(View.GONE);
            // If detect returns false, the task stops here; the loading layout has already been
            // hidden above.
            if (!detect(RequestionAndAnswerActivity.this)) {
                return;
            }
            if (200 == resultCode) {

                // A successful response with no usable entries shows the retry button instead of
                // the list, with no toast.
                if ((result != null && result.size() > 0)) {
                    showAnswerList();
                } else {
                    retryButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (detect(RequestionAndAnswerActivity.this)) {
                    Toast.makeText(RequestionAndAnswerActivity.this, "未请求到数据",
                            Toast.LENGTH_SHORT).show();
                }
               // On any failure the retry button comes back so the user can start another
               // fillDataAsync.
               retryButton.setVisibility(View.VISIBLE);

            }
            super.onPostExecute(result);
        }
    }

    private void showAnswerList() {
        if (customerList != null && customerList.size() > 0) {
            // The adapter is created once. Later loads hand it the new copy and call
            // notifyDataSetChanged so the ListView redraws.
            if (listAdapter == null) {
                listAdapter = new RequestionAnswerListAdapter(
                        RequestionAndAnswerActivity.this, customerList);
                businessInfoList.setAdapter(listAdapter);
            } else {
                listAdapter.setInfos(customerList);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.a_topbar_left_btn:
            finish();
            break;
        case R.id.retry_btn:
            try {
                // Each tap starts a new task; the button stays hidden until that task ends.
                new fillDataAsync().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.msg_submit:
            // The trimmed text must be non-empty, so whitespace-only input never reaches the
            // server.
            if (!TextUtils.isEmpty(messageEdit.getText().toString().trim())) {
                new submitAsync().execute();
            }
            break;
        default:
            break;

        }
    }

    class submitAsync extends
            AsyncTask<Object, Void, ArrayList<RequestionAnswerInfo>> {

        RequestionAnswerInfo submitInfo = null;
        String content;

        @Override
        protected void onPreExecute() {

            // The dialog can be cancelled with back. Cancelling it calls onCancelled, which calls
            // cancel(true), so onPostExecute is not delivered and the typed text stays in the box.
            showProgressDialog(RequestionAndAnswerActivity.this);
            if (getResourceDialog != null) {
                getResourceDialog.setCancelable(true);
                getResourceDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                submitAsync.this.onCancelled();
                            }
                        });
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<RequestionAnswerInfo> result) {
           
            dismissProgressDialog();
            if (!detect(RequestionAndAnswerActivity.this)) {
                return;
            }
            // On success the server's own resultMsg is shown and the input is cleared; on failure
            // the text is kept for another try.
            if (200 == resultCode) {
                Toast.makeText(RequestionAndAnswerActivity.this,
                        resultMsg, Toast.LENGTH_SHORT)
                        .show();
messageEdit.setText("");
            } else {
                Toast.makeText(RequestionAndAnswerActivity.this, "提交问题失败",
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected ArrayList<RequestionAnswerInfo> doInBackground(
                Object... params) {
            try {
                // The text is trimmed here the same way as in the onClick check.
                content = messageEdit.getText().toString().trim();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account", account);
                map.put("content", content);
                // Same "sysUrl" base as the list request, with Constant.sendQuestUrl as the path.
                String jsonStr = URLClientUtil.postForm(map, ACache.get(RequestionAndAnswerActivity.this).getAsString("sysUrl") + Constant.sendQuestUrl);
                if (jsonStr != null) {
                    JSONObject object = new JSONObject(jsonStr);
                    if (object != null) {
                    	resultMsg = object.getString("resultMsg");
						resultCode = object.getInt("result");
						// questId is only overwritten when "quest_Id" is present and not JSON
						// null; otherwise it keeps its earlier value.
						if(!object.isNull("quest_Id")){
						questId = object.getInt("quest_Id");
						}
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = 0;
                resultMsg = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }
}
