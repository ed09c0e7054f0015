/*
 * Shows the current user's sent votes in a paged pull-to-refresh list, and lets the user open or
 * delete a vote. GetSendVote fetches one page (code "VOTE04"), decrypts the AES-encoded payload
 * and appends its items to mSendVoteModelList. RefreshListView then rebinds the adapter and sets
 * curLvDataState, which decides whether scrolling to the footer loads the next page. Four things
 * start a reload from page 1: onCreate, pull-to-refresh, the "Create new Vote" broadcast and some
 * deletes. They share mPageIndex and mFlag; mFlag makes the next reply replace the list instead of
 * appending to it. Long-press deletion runs DeleteSendVote (code "VOTE02"), removes the row
 * locally and may refetch.
 */
package com.rennodor.votelibrary.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.adapters.MyVoteAdapter;
import com.rennodor.votelibrary.models.VoteListModel;
import com.calnolor.jttxl.ui.im.util.PullToRefreshListView;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.rennodor.votelibrary.utils.MyAlertDialog;
import com.rennodor.votelibrary.utils.VoteHttpUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的投票
 */
public class MySendVoteActivity extends BaseVoteActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshListView.OnRefreshListener {
    /**
     * True while a page-1 reload is pending: the next successful reply clears the list before
     * adding items. On failure, restoreLoadState instead recomputes the page index. Each reply
     * handler sets it back to false.
     */
    private boolean mFlag = false;
    private MyVoteAdapter adapter;
    /**
     * One-based page number. The list is expected to hold mPageSize * mPageIndex rows once every
     * page so far is full.
     */
    private int mPageIndex = 1;
    /**
     * Rows per page, 10 by default and 5 when VoteUtil.isAnhui is true.
     */
    private int mPageSize = 10;
    /**
     * Rows from every page loaded so far. List positions are this index plus one, because position
     * 0 never maps to a data row.
     */
    List<VoteListModel> mSendVoteModelList = new ArrayList<VoteListModel>();
    private RelativeLayout send_vote_flag_rl;
    private PullToRefreshListView my_send_vote_lv;
    private View footer;
    /**
     * Suppresses the "all loaded" toast until the first reply has been handled.
     */
    private boolean misFirst = true;
    private View lvComment_footer;//列表底部布局
    private TextView lvComment_foot_more;//更多布局控件
    private ProgressBar lvComment_foot_progress;//滚动条布局控件
    /**
     * Set only in RefreshListView. When the list holds more rows than mPageSize * mPageIndex, no
     * branch there matches and the previous value stays.
     */
    private int curLvDataState;//当前列表数据的状态：1 可加载更多，3 已全部加载，4 无数据

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_vote);
        // Any broadcast with this action reloads from page 1. The registration is undone in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter("Create new Vote"));
        if (VoteUtil.isAnhui(this)) {
            mPageSize = 5;
        }
        initView();
        initListen();
        // The loading dialog is dismissed in the reply handler.
        mLoadingDialog.show();
        new GetSendVote().execute();
    }


    private void initListen() {
        my_send_vote_lv.setOnItemLongClickListener(this);
        my_send_vote_lv.setOnItemClickListener(this);
        my_send_vote_lv.setOnRefreshListener(this);
        my_send_vote_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards each scroll event to the list's own handlers before running the
                // load-more check below.
                my_send_vote_lv.onScrollStateChanged(view, scrollState);


                //滚动停止：判断1.是否数据为0条  2.是否滚动到底部  3.底部是否显示“更多”的状态
                if (mSendVoteModelList.size() == 0) {
                    return;
                }
                boolean isEnd = false;
                try {
                    // Any exception leaves isEnd false, so no page is requested on this scroll
                    // stop.
                    isEnd = view.getPositionForView(lvComment_footer) == view.getLastVisiblePosition();
                } catch (Exception e) {
                }

                // A visible footer spinner means a page request is already in flight, so this
                // check prevents a second one.
                if (lvComment_foot_progress.getVisibility() == View.GONE) {
                    if (isEnd && curLvDataState == 1) {
                        lvComment_foot_more.setText(R.string.load_ing);
                        lvComment_foot_progress.setVisibility(View.VISIBLE);
                        // The page index moves forward before the request; a failed reply moves it
                        // back.
                        mPageIndex++;
                        new GetSendVote().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                my_send_vote_lv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

    }

    private void initView() {
        send_vote_flag_rl = (RelativeLayout) findViewById(R.id.send_vote_flag_rl);
        my_send_vote_lv = (PullToRefreshListView) findViewById(R.id.my_send_vote_lv);
        lvComment_footer = getLayoutInflater().inflate(R.layout.listview_footer1, null);
        lvComment_foot_more = (TextView) lvComment_footer.findViewById(R.id.listview_foot_more);
        lvComment_foot_progress = (ProgressBar) lvComment_footer.findViewById(R.id.listview_foot_progress);
        // The footer is the last row in the list, which is why the scroll check compares its
        // position with the last visible one.
        my_send_vote_lv.addFooterView(lvComment_footer);
        // The empty-state layout stays hidden until a reply shows there is no data.
        send_vote_flag_rl.setVisibility(View.GONE);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps list positions to data indexes. With 3 rows, positions 1 to 3 map to indexes 0 to
        // 2, and position 4 (the footer) returns here.
        if ((position - 1) >= mSendVoteModelList.size()) {
            return;
        }
        if (position <= 0) {
            return;
        }
        VoteListModel item = mSendVoteModelList.get(position - 1);
        if (item != null) {
            Intent intent = new Intent(MySendVoteActivity.this, VoteDetailActivity.class);
            intent.putExtra("voteId", item.getId());
            startActivity(intent);

        }


    }

    @Override
    public void onRefresh() {
        // Reloads from page 1. Because mFlag is set, the reply replaces the list instead of
        // appending to it.
        mPageIndex = 1;
        mFlag = true;
        new GetSendVote().execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The data index is captured now and later used by DeleteSendVote to remove the row.
        final int postion = position - 1;
        // 头部和底部布局不对应列表数据
        if (position <= 0 || postion >= mSendVoteModelList.size()) {
            return false;
        }
        final VoteListModel voteListModel = mSendVoteModelList.get(position - 1);
        // When VoteUtil.isAnhui is true, deletion is not offered and the long press is not
        // consumed.
        if (VoteUtil.isAnhui(ctx)) {
            return false;
        }
        if (voteListModel != null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MySendVoteActivity.this);
            builder.setCanceledOnTouchOutside(true);
            // A one-item menu; choosing it starts the delete request for this vote.
            builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteSendVote(voteListModel.getId(), postion).execute();
                }
            });


            builder.create().show();
        }


        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //执行刷新操作
            mPageIndex = 1;
            mFlag = true;
            new GetSendVote().execute();
        }
    };

    /**
     * Used after a delete. It reuses the adapter when one exists, and falls back to the empty
     * state when the list is null or empty.
     */
    private void refreshList(List<VoteListModel> mVoteList) {

        if (mVoteList != null && mVoteList.size() != 0) {
            if (adapter == null) {
                adapter = new MyVoteAdapter(this, mVoteList);
                my_send_vote_lv.setAdapter(adapter);
            } else {
                adapter.setVoteData(mVoteList);
            }
        } else {
            showNoData();
        }


    }

    /**
     * Always dismisses the dialog, but shows the empty layout only if no rows are held.
     */
    private void showNoData() {
        dismissLoadingDialog();
        if (mSendVoteModelList == null || mSendVoteModelList.size() == 0) {
            send_vote_flag_rl.setVisibility(View.VISIBLE);
        }

    }


    /**
     * mPageIndex and mPageSize are read when the background work runs, so they must be set before
     * execute().
     */
    class GetSendVote extends AsyncTask<Void, Integer, String> {


        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("opId", VoteUtil.getUserMemberid());
            map.put("page", "" + mPageIndex);
            map.put("rows", "" + mPageSize);


            // The checks in onPostExecute treat a null or empty result as a network failure and
            // "offline" as a signed-out session.
            String json = VoteHttpUtil.getInstance().requestAES(map, "VOTE04");
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            dismissLoadingDialog();
            // When detect reports false, the paging state is rolled back and the reply is ignored.
            if (!detect(MySendVoteActivity.this)) {
                restoreLoadState();
                return;
            }

            if (json == null || json.equals("")) {
                Toast.makeText(MySendVoteActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                restoreLoadState();
                return;
            }
            if (json.equals("offline")) {
                showOffLineTis(MySendVoteActivity.this);
                restoreLoadState();
                return;
            }

            // The list is cleared only after the reply has passed these checks, so a failed
            // refresh keeps the old rows.
            if (mFlag) {
                mSendVoteModelList.clear();
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getString("response_code").equals("000000")) {
                    String data = jsonObject.getString("response_data");
                    // The key comes from the user's phone number. The decoded text is JSON with
                    // "total" and a "data" array.
                    String key = AESUtil.getAesKey(ctx,VoteUtil.getUserPhone());
                    String decode = AESUtil.decode(key, data.toString());
                    jsonObject = new JSONObject(decode);
                    // A total of zero shows the empty state, resets the flags and updates the list
                    // before returning early.
                    if (jsonObject.getInt("total") == 0) {
                        showNoData();
                        misFirst = false;
                        mFlag = false;
                        RefreshListView();
                        return;
                    }

                    JSONArray data2 = jsonObject.getJSONArray("data");
                    if (data2.length() > 0) {
                        for (int i = 0; i < data2.length(); i++) {
                            jsonObject = data2.getJSONObject(i);
                            // Each array element is mapped to a VoteListModel with Gson and
                            // appended in server order.
                            VoteListModel model = new Gson().fromJson(jsonObject.toString(), VoteListModel.class);
                            mSendVoteModelList.add(model);
                        }

                    }
                    // Example with mPageSize 10 and mPageIndex 2: 17 rows gives 17 % 20 = 17, so
                    // the toast shows. 20 rows gives 0, so there is no toast even if that was the
                    // last page. An empty list also shows it.
                    if ((mSendVoteModelList.size() % (mPageSize * mPageIndex)) != 0 || (mSendVoteModelList.size() == 0)) {
                        if (!misFirst) {
                            Toast.makeText(MySendVoteActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }

                    }

                } else {
                    Toast.makeText(ctx, "数据请求失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mFlag is cleared before RefreshListView, so that method reuses the existing adapter.
            misFirst = false;
            mFlag = false;
            RefreshListView();

        }

    }


    /**
     * Undoes the paging changes of a request that failed. For a refresh, the page index is rebuilt
     * from the rows kept, rounding up: 23 rows at page size 10 gives (23 + 9) / 10 = 3. For a
     * load-more, it undoes the increment made before the request.
     */
    private void restoreLoadState() {
        if (mFlag) {
            mFlag = false;
            mPageIndex = Math.max(1, (mSendVoteModelList.size() + mPageSize - 1) / mPageSize);
            my_send_vote_lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        } else if (lvComment_foot_progress.getVisibility() == View.VISIBLE) {
            mPageIndex--;
            lvComment_foot_more.setText(R.string.load_more);
        }
        lvComment_foot_progress.setVisibility(View.GONE);
    }

    /**
     * Rebinds the list, finishes the pull-to-refresh header and derives curLvDataState.
     */
    private void RefreshListView() {
        if (footer != null) {
            my_send_vote_lv.removeFooterView(footer);
        }

        // With no rows, the footer text is hidden; otherwise the empty-state layout is hidden.
        if (mSendVoteModelList.size() == 0) {
            lvComment_foot_more.setVisibility(View.GONE);

        } else {
            send_vote_flag_rl.setVisibility(View.GONE);
            if (footer != null) {
                my_send_vote_lv.removeFooterView(footer);
            }
            lvComment_foot_more.setVisibility(View.VISIBLE);


        }

        // Both callers clear mFlag first, so a new adapter is built only when none exists yet.
        if (adapter != null && !mFlag) {
            adapter.setVoteData(mSendVoteModelList);
            adapter.notifyDataSetChanged();
        } else {
            getWindowManager().getDefaultDisplay().getWidth();
            adapter = new MyVoteAdapter(this, mSendVoteModelList);
            my_send_vote_lv.setAdapter(adapter);
        }

        // The refresh header is completed with the update label followed by the current local
        // time.
        my_send_vote_lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());


        //判断当前数据的状态(是否滚动到底部请求新数据)
        if (mSendVoteModelList.size() == 0) {
            curLvDataState = 4;
            lvComment_foot_more.setText(R.string.load_empty);
        } else if (mSendVoteModelList.size() < mPageSize * mPageIndex) {
            curLvDataState = 3;
            //显示结束--调用数据适配器
            adapter.notifyDataSetChanged();
            lvComment_foot_more.setText(R.string.load_full);
        } else if (mSendVoteModelList.size() == mPageSize * mPageIndex) {
            curLvDataState = 1;
            //显示结束--调用数据适配器
            adapter.notifyDataSetChanged();
            lvComment_foot_more.setText(R.string.load_more);//更多，下一页
        }

        lvComment_foot_progress.setVisibility(View.GONE);
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Holds the vote id and the data index captured at the time of the long press.
     */
    class DeleteSendVote extends AsyncTask<Void, Integer, String> {
        long voteId = 0;
        int postion = 0;

        public DeleteSendVote(long voteId, int postion) {
            this.voteId = voteId;
            this.postion = postion;

        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("voteId", voteId);

            // The vote id is the only parameter. The reply is not decrypted; only its
            // response_code is read.
            String json = VoteHttpUtil.getInstance().requestAES(map, "VOTE02");
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            dismissLoadingDialog();
            if (!detect(MySendVoteActivity.this)) {
                return;
            }

            if (json == null || json.equals("")) {
                Toast.makeText(MySendVoteActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                return;
            }
            if (json.equals("offline")) {
                showOffLineTis(MySendVoteActivity.this);
                return;
            }

            // Read before the list changes, because the removal below can alter the page
            // arithmetic in RefreshListView.
            boolean hadMore = curLvDataState == 1;
            if (mFlag) {
                mSendVoteModelList.clear();
            }
            try {
                JSONObject jsonData = new JSONObject(json);
                if (jsonData.getString("response_code").equals("000000")) {
                    Toast.makeText(ctx, "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes the row locally; the index is the one saved when the row was
                    // long-pressed. When more pages remained, the list is reloaded from page 1.
                    mSendVoteModelList.remove(postion);
                    refreshList(mSendVoteModelList);
                } else {
                    Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            misFirst = false;
            mFlag = false;
            RefreshListView();
            // Example with mPageSize 10 and mPageIndex 2: 20 rows with state 1 drop to 19 after a
            // delete. Since 19 < 20, the list is refetched from page 1, so it then holds the first
            // page only.
            if (hadMore && mSendVoteModelList.size() < mPageSize * mPageIndex) {
                mPageIndex = 1;
                mFlag = true;
                new GetSendVote().execute();
            }

        }

    }
}
