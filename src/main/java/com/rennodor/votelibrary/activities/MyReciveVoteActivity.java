/*
 * Shows the current user's received votes as a paged list, with pull-to-refresh and load-more on
 * scroll. Each fetch runs GetReciveVote, which posts opId, page and rows to "VOTE05". Its
 * onPostExecute decrypts response_data with a per-user AES key and appends the parsed models.
 * mFlag marks a refresh, so the list is cleared before new rows are added. mPageIndex moves
 * forward on scroll and is rolled back by restoreLoadState when a fetch fails. RefreshListView
 * sets curLvDataState from the row count, and only state 1 lets scrolling request the next page.
 */
package com.rennodor.votelibrary.activities;

import android.content.Intent;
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
import com.rennodor.votelibrary.utils.VoteHttpUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我收到的投票页面
 */
public class MyReciveVoteActivity extends BaseVoteActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    private PullToRefreshListView my_recive_vote_lv;
    /**
     * Set by RefreshListView: 1 means more pages may exist, 3 means everything is loaded, 4 means
     * the list is empty. It starts at 0, so no scroll load happens before the first result.
     */
    private int curLvDataState;//加载更多组件
    private View lvComment_footer;//加载更多的view
    private TextView lvComment_foot_more;
    private ProgressBar lvComment_foot_progress;
    private View footer;
    private MyVoteAdapter adapter;

    /**
     * True only while a pull-to-refresh request is pending; reset before the list is redrawn.
     */
    private boolean mFlag = false;
    /**
     * 1-based page number sent as "page".
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;

    /**
     * The same list instance is handed to the adapter, so in-place changes show up after
     * notifyDataSetChanged.
     */
    List<VoteListModel> mRecixeVoteModelList = new ArrayList<VoteListModel>();

    private RelativeLayout recive_vote_flag_rl;
    private boolean misFirst = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recive_vote);
        // Set before the first fetch, so every request and every page calculation uses the same
        // size: 5 here, 10 otherwise.
        if (VoteUtil.isAnhui(this)) {//安徽，分页信息为5条
            mPageSize = 5;
        }
        initView();
        initListen();

        showLoadingDialog();
        // First load: mFlag is false and the adapter is null, so RefreshListView creates the
        // adapter.
        new GetReciveVote().execute();
    }

    /**
     * 滚动加载
     */
    private void initListen() {
        my_recive_vote_lv.setOnItemClickListener(this);
        my_recive_vote_lv.setOnRefreshListener(this);

        my_recive_vote_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded so the pull-to-refresh list can track its header state.
                my_recive_vote_lv.onScrollStateChanged(view, scrollState);
                if (mRecixeVoteModelList.size() == 0) {
                    return;
                }
                boolean hasDivider = false;
                // getPositionForView can throw when the footer is not attached; that case counts
                // as the footer being not visible.
                try {
                    if (view.getPositionForView(lvComment_footer) == view
                            .getLastVisiblePosition())
                        hasDivider = true;
                } catch (Exception e) {
                    hasDivider = false;
                }

                // A visible progress bar means a load is in flight and works as a lock. Example:
                // size 10, page 1, 10 rows gives state 1, so reaching the footer requests page 2.
                if (lvComment_foot_progress.getVisibility() == View.GONE
                        && hasDivider && curLvDataState == 1) {
                    lvComment_foot_more.setText(R.string.load_ing);
                    lvComment_foot_progress.setVisibility(View.VISIBLE);
                    mPageIndex += 1;
                    new GetReciveVote().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                my_recive_vote_lv.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        recive_vote_flag_rl = (RelativeLayout) findViewById(R.id.recive_vote_flag_rl);
        my_recive_vote_lv = (PullToRefreshListView) findViewById(R.id.my_recive_vote_lv);
        lvComment_footer = getLayoutInflater().inflate(
                R.layout.listview_footer1, null);
        lvComment_foot_more = (TextView) lvComment_footer
                .findViewById(R.id.listview_foot_more);
        lvComment_foot_progress = (ProgressBar) lvComment_footer
                .findViewById(R.id.listview_foot_progress);
        my_recive_vote_lv.addFooterView(lvComment_footer);
        recive_vote_flag_rl.setVisibility(View.GONE);

    }

    /**
     * 下拉刷新item点击
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 判断时候有数据，有数据拉去投票模板内容
        if ((position - 1) < mRecixeVoteModelList.size() && position > 0) {
            // Position 0 is the refresh header, so row n sits at position n+1. The bounds check
            // rejects the header and the footer.
            VoteListModel voteDetail = mRecixeVoteModelList.get(position - 1);
            if (voteDetail != null) {
                Intent intent = new Intent(this, VoteDetailActivity.class);
                intent.putExtra("voteId", voteDetail.getId());
                startActivity(intent);
            }
        }

    }

    /**
     * 下拉刷新接口调用
     */
    @Override
    public void onRefresh() {
        // Restarts at page 1; mFlag makes the result replace the current rows.
        mPageIndex = 1;
        mFlag = true;
        new GetReciveVote().execute();
    }


    class GetReciveVote extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread and reads mPageIndex when it executes.
            Map<String, String> par = new HashMap<>();
            par.put("opId", VoteUtil.getUserMemberid());//获取UserId
            par.put("page", mPageIndex + "");//开始页
            par.put("rows", mPageSize + "");//获取的数据
            // The result is checked as "offline", as null or empty for a network failure, or as an
            // encrypted JSON envelope.
            String result = VoteHttpUtil.getInstance().requestAES(par, "VOTE05");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // If the network is unavailable, the load state is restored and the method returns.
            if (!detect(MyReciveVoteActivity.this)) {
                // The check runs after the request, so even a response that did arrive is dropped
                // if the network is down at this moment.
                restoreLoadState();
                return;
            }
            if (result != null && !result.equals("")) {
                if (result.equals("offline")) {
                    showOffLineTis(MyReciveVoteActivity.this);
                    restoreLoadState();
                } else {
                    // The list is cleared only once the response is usable, so a failed refresh
                    // keeps the old rows.
                    if (mFlag) {
                        mRecixeVoteModelList.clear();
                    }

                    try {
                        JSONObject resultAll = new JSONObject(result);
                        String response_code = resultAll.getString("response_code");
                        // Only "000000" is parsed. Any other code leaves the list as it is, apart
                        // from a refresh clear, and still redraws it.
                        if (response_code.equals("000000")) {
                            String response_data = resultAll.getString("response_data");
                            // The key comes from the context and the user's phone. The decrypted
                            // JSON carries "total" and the "data" array.
                            String contentString = AESUtil.decode(AESUtil.getAesKey(ctx, VoteUtil.getUserPhone()), response_data.toString());
                            JSONObject content = new JSONObject(contentString);
                            int total = content.getInt("total");
                            // When total is 0, the no-data view is shown and the list is refreshed
                            // before returning.
                            if (total == 0) {
                                showNoData();
                                mFlag = false;
                                RefreshListView();
                                return;
                            }
                            JSONArray jsonArray = content.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    // Each array element goes through Gson into a VoteListModel.
                                    VoteListModel modle = new Gson().fromJson(json.toString(), VoteListModel.class);
                                    mRecixeVoteModelList.add(modle);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // A parse failure keeps whatever rows were appended before it and still
                        // redraws the list.
                        e.printStackTrace();
                    }

                    misFirst = false;
                    mFlag = false;
                    RefreshListView();
                }
            } else {
                Toast.makeText(MyReciveVoteActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                restoreLoadState();
            }

        }

    }

    /**
     * 没有数据显示没有数据界面
     */
    private void showNoData() {
        // The no-data view appears only if no rows are held. A later page that returns total 0
        // keeps the existing rows on screen.
        if (mRecixeVoteModelList == null || mRecixeVoteModelList.size() == 0) {
            recive_vote_flag_rl.setVisibility(View.VISIBLE);
        }
        dismissLoadingDialog();
    }

    private void restoreLoadState() {
        if (mFlag) {
            mFlag = false;
            // Recomputes the page from the rows held, using ceiling division. Example: 23 rows at
            // size 10 gives (23+9)/10 = 3; 0 rows gives max(1, 0) = 1.
            mPageIndex = Math.max(1, (mRecixeVoteModelList.size() + mPageSize - 1) / mPageSize);
            my_recive_vote_lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        } else if (lvComment_foot_progress.getVisibility() == View.VISIBLE && mPageIndex > 1) {
            mPageIndex -= 1;
            lvComment_foot_more.setText(R.string.load_more);
        }
        // Hiding the progress bar releases the load-more lock.
        lvComment_foot_progress.setVisibility(View.GONE);
    }

    /**
     * 刷新ListView
     */
    private void RefreshListView() {
        if (footer != null) {
            my_recive_vote_lv.removeFooterView(footer);
        }

        // An empty list hides the footer text.
        if (mRecixeVoteModelList.size() == 0) {
            lvComment_foot_more.setVisibility(View.GONE);
        } else {
            recive_vote_flag_rl.setVisibility(View.GONE);
            if (footer != null) {
                my_recive_vote_lv.removeFooterView(footer);
            }
            lvComment_foot_more.setVisibility(View.VISIBLE);
        }

        // Both callers set mFlag to false first, so the else branch runs only when no adapter
        // exists yet.
        if (adapter != null && !mFlag) {
            adapter.setVoteData(mRecixeVoteModelList);
            adapter.notifyDataSetChanged();
        } else {
            getWindowManager().getDefaultDisplay().getWidth();

            adapter = new MyVoteAdapter(this, mRecixeVoteModelList);
            my_recive_vote_lv.setAdapter(adapter);
        }

        my_recive_vote_lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

        // Example with size 10 and page 2: 0 rows gives 4, 15 rows gives 3, 20 rows gives 1. A
        // count above size*page matches no branch and keeps the previous state.
        if (mRecixeVoteModelList.size() == 0) {
            curLvDataState = 4;
            lvComment_foot_more.setText(R.string.load_empty);
        } else if (mRecixeVoteModelList.size() < mPageSize * mPageIndex) {
            curLvDataState = 3;
            adapter.notifyDataSetChanged();
            lvComment_foot_more.setText(R.string.load_full);
        } else if (mRecixeVoteModelList.size() == mPageSize * mPageIndex) {
            curLvDataState = 1;//缺省表示可以加载
            adapter.notifyDataSetChanged();
            lvComment_foot_more.setText(R.string.load_more);
        }
        // Runs on every redraw, so a finished load-more always releases the lock.
        lvComment_foot_progress.setVisibility(View.GONE);

        dismissLoadingDialog();

    }
}
