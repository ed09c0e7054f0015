/*
 * Shows the receipts and replies for the task passed as the TaskInfo extra, in a pull-to-refresh
 * list. onCreate sets up the views and adapter, then runs GetReplySitution, which posts action
 * 1508 with the task id and paging values. Each result is parsed into ReciverInfo rows appended to
 * the shared receivers list that the adapter displays. A pull to refresh clears that list and
 * fetches again from page 1, and every path through handleReplies ends the refresh indicator.
 */
package com.calnolor.jttxl.ui.im.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.adapter.ReciverAdapter1;
import com.calnolor.jttxl.ui.im.bean.ReciverInfo;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;
import com.calnolor.jttxl.ui.other.PullToRefreshListView;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplySituationActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    private TaskInfo task;
    private PullToRefreshListView listView;
    private ReciverAdapter1 adapter;
    private LoadingDialog loadingDialog;
    private ACache cache;
    private List<ReciverInfo> receivers = new ArrayList<ReciverInfo>();
    private String currentUserId;
    private WeixinService weixinService;

    /**
     * Paging state sent with each request and updated after each reply; requests ask for up to 100
     * rows per page.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    private boolean hasMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_situation);
        initViews();
        // initViews must run first, since refreshViews uses listView and task.
        refreshViews();
        loadingDialog.show();
        new GetReplySitution().execute();
    }

    private void refreshViews() {
        // The adapter is created once over the receivers list, so later changes to that same list
        // only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ReciverAdapter1(this, receivers);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        ((TextView) findViewById(R.id.task_detail_title)).setText(task.getTitle());
        ((TextView) findViewById(R.id.send_task_time_tv)).setText(task.getCreateTime1());
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        cache = ACache.get(this);
        currentUserId = LoginUtil.getUserId(ctx);
        weixinService = new WeixinService();
        listView = (PullToRefreshListView) findViewById(R.id.reciver_list);
        listView.setOnItemClickListener(this);
        // The TaskInfo extra is required, because refreshViews and requestReplies read it without
        // a null check.
        task = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");

        listView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



    private void updateRefreshTime() {
        // Ends the pull-to-refresh state and labels it with the current local time.
        listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)

                + new Date().toLocaleString());

    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
            // The list is cleared and the page reset before fetching, so page 1 is not appended
            // after the old rows.
            receivers.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 1;
            new GetReplySitution().execute();
    }

    class GetReplySitution extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestReplies(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleReplies(result);
        }

        protected String requestReplies(Void... params) {

            String url=URLConnect.getSysUrl(getApplicationContext())+"cag";
            String action = "1508";

            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("sendTaskId", task.getId());
            paramMap.put("pageIndex", ""+pageIndex);
            paramMap.put("pageSize", ""+pageSize);
            // Only the action code and parameter map are passed; the reply may be null, "offline"
            // or a JSON object.
            String result = HttpUtil.getInstance().postSafely(paramMap,action);

            return result;
        }

        protected void handleReplies(String result) {
            super.onPostExecute(result);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if(!detect(ReplySituationActivity.this)){
                updateRefreshTime();
                return;
            }

            if (result == null) {
                Toast.makeText(ReplySituationActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                updateRefreshTime();
            } else {
                // The literal "offline" reply shows the offline prompt instead of being parsed.
                if (result.equals("offline")) {
                    showOffLineTis(ReplySituationActivity.this);
                    updateRefreshTime();
                } else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        JSONArray jsonArray = jobj.getJSONArray("sendTaskReceiptList");
                        // Each item becomes one row, with the avatar URL derived from fromUserId;
                        // if a field is missing, parsing stops there and rows added so far stay in
                        // the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ReciverInfo replySituation = new ReciverInfo();
                            JSONObject item = jsonArray.getJSONObject(i);
                            replySituation.setmReplyContent(item.getString("content"));
                            replySituation.setmReciverName(item.getString("receiverName"));
                            replySituation.setmTime(item.getString("receiveTime1"));
                            replySituation.setmReadOrNot(item.getString("status"));
                            replySituation.setmReciverAccount(item.getString("fromUserId"));
                            replySituation.setReplyTelNum(item.getString("fromUserMobile"));
                            replySituation.setmReciverPhotoUrl(LoginUtil.getAvatarUrl(replySituation.getmReciverAccount()));
                            receivers.add(replySituation);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // pageIndex advances only when the total row count is an exact multiple of
                    // pageSize times pageIndex: 100 rows on page 1 gives 0, which clears hasMore
                    // and moves to page 2, while 37 rows leaves page 1 and sets hasMore.
                    if (receivers.size() % (pageSize * pageIndex) == 0) {
                        hasMore = false;
                        pageIndex++;
                    } else {
                        hasMore = true;
                    }
                    refreshViews();
                    updateRefreshTime();

                }
            }
        }
    }
}
