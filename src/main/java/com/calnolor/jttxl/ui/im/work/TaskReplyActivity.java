/*
 * Takes a reply to a task and posts it to the server, then closes with RESULT_OK when the server
 * accepts it. onCreate looks up the views and reads the TaskInfo extra, then wires two clicks: one
 * submits and the other closes without sending. submitReply checks the text, shows the loading
 * dialog and starts ReplyTask. ReplyTask builds the form in the background and hands the response
 * to showReplyResult on the main thread, which dismisses the dialog and sorts the outcome into no
 * response, offline or a JSON answer.
 */
package com.calnolor.jttxl.ui.im.work;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReplyActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The reply text is read here for validation and read again inside ReplyTask.doInBackground
     * for the request body.
     */
    private EditText replyContent;
    private TaskInfo taskInfo;
    private ACache cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_reply);
        initViews();
        bindListeners();
    }


    private void initViews() {
        cache = ACache.get(this);
        replyContent = ((EditText) findViewById(R.id.task_reply_content_et));

        // ReplyTask reads this object's id, so whoever launches this activity must put a TaskInfo
        // under the "TaskInfo" key.
        taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
    }


    private void bindListeners() {
        findViewById(R.id.ll_deletes).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_deletes:
                submitReply();
                break;
            case R.id.btn_edit:
                finish();
                break;
        }
    }

    private void submitReply() {
        // The check trims first, so text such as "   " counts as empty: it trims to length 0,
        // shows the toast and sends nothing.
        if (replyContent.getText().toString().trim().length() == 0) {
            Toast.makeText(TaskReplyActivity.this, "回复内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown before the task starts; showReplyResult dismisses it first, before
        // any of its early returns.
        showLoadingDialog();
        new ReplyTask().execute(new Void[]{});
    }

    class ReplyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String url = URLConnect.getSysUrl(getApplicationContext())
                    + "cag";

            Map<String, String> map = new HashMap<String, String>();
            map.put("fromUserId", LoginUtil.getCurrentMemberId());
            map.put("sendTaskId", taskInfo.getId());
            // The untrimmed text is sent, so leading and trailing spaces that passed the trimmed
            // check reach the server.
            map.put("content", replyContent.getText().toString());

            return HttpUtil.getInstance().postSafely(map, "1506");
        }

        @Override
        protected void onPostExecute(String result) {

            showReplyResult(result);
        }

        protected void showReplyResult(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();

            // When detect fails the method returns after the dialog is gone and shows no toast.
            if (!detect(TaskReplyActivity.this)) {
                return;
            }
            if (result == null) {
                Toast.makeText(TaskReplyActivity.this, "服务器响应异常",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The literal "offline" is checked before any parsing, so it never reaches the
            // JSONObject constructor.
            if (result.equals("offline")) {
                showOffLineTis(TaskReplyActivity.this);
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // Only a "200" result sets RESULT_OK and finishes, but resultMsg is toasted in
                // both cases; a missing key throws JSONException, which is only printed, so no
                // toast appears.
                if (jsonObject.getString("result").equals("200")) {

                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                Toast.makeText(TaskReplyActivity.this,
                        jsonObject.getString("resultMsg"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
