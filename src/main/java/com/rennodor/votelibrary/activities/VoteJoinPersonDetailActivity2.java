/*
 * Shows who takes part in a vote, in one of two layouts chosen from intent extras. When the user
 * is the publisher or canSeeVoter is not 0, a two-page ViewPager with tab headers is built, and
 * GetJoinVotePersonInfo fetches and decrypts the voted and not-voted ID lists that fill both
 * pages, the tab counts, the title and the reminder button. Otherwise the IDs passed in joinVoters
 * are laid out directly on a scroll view. Both layouts show members as rows of five
 * avatar-and-name cells. The reminder button runs VoteSignTask, which reads the not-voted list
 * from the model the fetch stored, so it depends on that fetch having finished.
 */
package com.rennodor.votelibrary.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennodor.votelibrary.R;
import com.calnolor.im.activity.ViewPagerAdapter;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.models.VoteJoinPersonInfoModel;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.rennodor.votelibrary.utils.DefaultHeadUtil;
import com.rennodor.votelibrary.utils.VoteHttpUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 参与人详情页
 */
public class VoteJoinPersonDetailActivity2 extends BaseVoteActivity implements View.OnClickListener {

    private LinearLayout mJoinPersonContainer;       //参与人列表
    private ScrollView join_vote_container;          //参与人列表滚动容器

    /**
     * Read from the intent, 0 when the extra is missing; sent with both network requests.
     */
    private long voteId;
    /**
     * Replaced in onCreate by the intent's list, which may be null; initMember checks for null and
     * empty before using it.
     */
    private List<String> joinVoters = new ArrayList<String>();
    private String voteDate = "";
    private boolean isPublisher = false;

    private TextView mTopbarTitle;
    private ViewPager mViewPager;
    private TextView is_vote_tv;
    private TextView is_vote_tv_line;
    private TextView is_not_vote_tv_line;
    private LinearLayout is_vote_ll;
    private LinearLayout is_not_vote_ll;
    private TextView is_not_vote_tv;
    /**
     * Tab headers and their underlines share indexes with the pager pages: 0 is the voted page, 1
     * the not-voted page.
     */
    List<TextView> mVoteTagLines = new ArrayList<>();
    List<TextView> mVoteTags = new ArrayList<>();
    ArrayList<View> mListViews = new ArrayList<>();
    private LinearLayout mVotePersonListView;
    private LinearLayout mTopbarRightBtn;
    private LinearLayout mNotVotePersonListView;
    private FrameLayout message_sign;
    private TextView message_sign_text;
    private LinearLayout message_sign_left;
    /**
     * Set only by a successful GetJoinVotePersonInfo; setMessageSignView and VoteSignTask read
     * only its first voter entry.
     */
    private VoteJoinPersonInfoModel voteJoinPersonInfoModel;
    /**
     * A missing extra leaves -1, which is "not 0" and so selects the tabbed layout in initView.
     */
    private int canSeeVoter = -1;
    /**
     * When this is 1, setMessageSignView hides the reminder button whatever the other values are.
     */
    private int status = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_join_person_detail2);

        // Extras must be read before initView, because its layout choice uses isPublisher and
        // canSeeVoter and its title uses joinVoters.
        joinVoters = getIntent().getStringArrayListExtra("joinVoters");
        voteId = getIntent().getLongExtra("voteId", 0L);
        voteDate = getIntent().getStringExtra("voteDate");
        isPublisher = getIntent().getBooleanExtra("isPublisher", false);
        canSeeVoter = getIntent().getIntExtra("canSeeVoter", -1);
        status = getIntent().getIntExtra("status", -1);

        initView();
        initListener();
    }

    /**
     * Fills mJoinPersonContainer from joinVoters for the plain layout, clearing old rows first so
     * a rerun does not duplicate cells.
     */
    private void initMember() {
        if (joinVoters != null && joinVoters.size() > 0) {
            if (mJoinPersonContainer != null) {
                mJoinPersonContainer.removeAllViews();
            }
            LinearLayout mLinearLayout = new LinearLayout(this);

            for (int i = 0; i < joinVoters.size(); i++) {
                // A new row starts at every fifth index and is inserted at row i / 5; for 12
                // voters that gives rows 0, 1 and 2 holding 5, 5 and 2 cells.
                if (i % 5 == 0) {
                    mLinearLayout = newMemberRow();
                    mJoinPersonContainer.addView(mLinearLayout, i / 5);
                }
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.vote_sender, null);
                // Width 0 with weight 1 against the row's weight sum of 5 keeps every cell one
                // fifth wide, even in a short last row.
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
                relativeLayout.setTag(i);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // addView throws when the index is past the row's child count; the cell is then
                // skipped with no avatar or name set.
                try {
                    mLinearLayout.addView(relativeLayout, i % 5);
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }

                // The avatar address is the base URL from getUrl with the value from getUserAvatar
                // appended; the member ID is passed too.
                String phone = VoteModuleInterHelper.getInter().getUserAvatar(joinVoters.get(i));
                String url = VoteModuleInterHelper.getInter().getUrl(this);
                ImageView mIcon = (ImageView) relativeLayout.getChildAt(0);
                DefaultHeadUtil.getInstance().setImageIcon(joinVoters.get(i), url + phone, mIcon, ctx);
                TextView mTextView = (TextView) relativeLayout.getChildAt(1);
                String name = VoteModuleInterHelper.getInter().getWeixinMenberNameByID(joinVoters.get(i), this);
                // An empty name is shown as "未知" (unknown).
                if (name.equals(""))
                    name = "未知";
                mTextView.setText(name);
            }
        }
    }

    /**
     * Same five-per-row layout as initMember, but into the given container, which is made visible;
     * called once for each pager page.
     */
    private void initVoteMember(List<String> member, LinearLayout listview) {
        if (member != null && member.size() > 0) {
            if (listview != null) {
                listview.removeAllViews();
            }
            listview.setVisibility(View.VISIBLE);
            LinearLayout mLinearLayout = new LinearLayout(this);
            for (int i = 0; i < member.size(); i++) {
                if (i % 5 == 0) {
                    mLinearLayout = newMemberRow();
                    listview.addView(mLinearLayout, i / 5);
                }
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.vote_sender, null);
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
                relativeLayout.setTag(i);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                try {
                    mLinearLayout.addView(relativeLayout, i % 5);
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }

                String phone = VoteModuleInterHelper.getInter().getUserAvatar(member.get(i));
                String url = VoteModuleInterHelper.getInter().getUrl(this);
                ImageView mIcon = (ImageView) relativeLayout.getChildAt(0);
                DefaultHeadUtil.getInstance().setImageIcon(member.get(i), url + phone, mIcon, ctx);
                TextView mTextView = (TextView) relativeLayout.getChildAt(1);
                String name = VoteModuleInterHelper.getInter().getWeixinMenberNameByID(member.get(i), this);
                if (name.equals(""))
                    name = "未知";
                mTextView.setText(name);
            }
        }
    }

    /**
     * Builds one horizontal row whose weight sum of 5 matches the five weight-1 cells it holds.
     */
    private LinearLayout newMemberRow() {
        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setWeightSum(5);
        mLinearLayout.setPadding(5, 5, 5, 5);
        return mLinearLayout;
    }

    /**
     * Only the back button is wired here; tab, page and reminder listeners come from initListen,
     * which runs only in the tabbed layout.
     */
    private void initListener() {
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
    }

    /**
     * Looks up the shared views, then builds either the tabbed layout with its network fetch or
     * the plain list from the intent.
     */
    private void initView() {
        mTopbarTitle = (TextView) findViewById(R.id.a_topbar_title_text);
        mTopbarRightBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        mTopbarRightBtn.setVisibility(View.GONE);

        mJoinPersonContainer = (LinearLayout) findViewById(R.id.join_person_ll);
        join_vote_container = (ScrollView) findViewById(R.id.join_vote_container);


        // For example a non-publisher with canSeeVoter 0 gets the plain list, while canSeeVoter 1
        // or the default -1 gets the tabs.
        if (isPublisher || canSeeVoter != 0) {
            is_vote_ll = (LinearLayout) findViewById(R.id.is_vote_ll);
            is_vote_tv = (TextView) findViewById(R.id.is_vote_tv);
            is_vote_tv_line = (TextView) findViewById(R.id.is_vote_tv_line);
            is_not_vote_ll = (LinearLayout) findViewById(R.id.is_not_vote_ll);
            is_not_vote_tv = (TextView) findViewById(R.id.is_not_vote_tv);
            is_not_vote_tv_line = (TextView) findViewById(R.id.is_not_vote_tv_line);

            mViewPager = (ViewPager) findViewById(R.id.vote_result_viewpager);
            mVoteTagLines.add(is_vote_tv_line);
            mVoteTagLines.add(is_not_vote_tv_line);
            mVoteTags.add(is_vote_tv);
            mVoteTags.add(is_not_vote_tv);

            // The plain list and its scroll view are hidden so only the tabbed container shows.
            mJoinPersonContainer.setVisibility(View.GONE);
            join_vote_container.setVisibility(View.GONE);
            findViewById(R.id.vote_container).setVisibility(View.VISIBLE);

            // The same layout is inflated twice so each page owns its own list container; the
            // reminder views are taken only from the not-voted page.
            View votedView = LayoutInflater.from(this).inflate(R.layout.vote_detail_list, null);
            View notVotedView = LayoutInflater.from(this).inflate(R.layout.vote_detail_list, null);
            mVotePersonListView = (LinearLayout) votedView.findViewById(R.id.vote_person_listview);
            mNotVotePersonListView = (LinearLayout) notVotedView.findViewById(R.id.vote_person_listview);
            message_sign = (FrameLayout) notVotedView.findViewById(R.id.message_sign);
            message_sign_left = (LinearLayout) notVotedView.findViewById(R.id.message_sign_left);
            message_sign_text = (TextView) notVotedView.findViewById(R.id.message_sign_text);
            mListViews.add(votedView);
            mListViews.add(notVotedView);
            mViewPager.setAdapter(new ViewPagerAdapter(mListViews));
            // Must run after the tag lists are filled and mViewPager is assigned, since setTagId
            // indexes both.
            setTagId(0);
            initListen();

            // The dialog is dismissed in GetJoinVotePersonInfo.onPostExecute whatever the result.
            showLoadingDialog();
            new GetJoinVotePersonInfo().execute();
        } else {
            initMember();
            // The title count comes from the intent list size here, not from the server.
            mTopbarTitle.setText("参与人列表(" + joinVoters.size() + ")");
            mJoinPersonContainer.setVisibility(View.VISIBLE);
            join_vote_container.setVisibility(View.VISIBLE);
            findViewById(R.id.vote_container).setVisibility(View.GONE);
        }

    }

    /**
     * Tab clicks (through onClick) and page swipes both go through setTagId, keeping the header
     * highlight and the page in step.
     */
    private void initListen() {
        is_vote_ll.setOnClickListener(this);
        is_not_vote_ll.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTagId(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        message_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task that sends the reminder for the current not-voted
                // list.
                new VoteSignTask().execute();
            }
        });
    }

    /**
     * Builds an invitation text from the intent extras name, theme and time, with the time as
     * epoch milliseconds (0 when missing) formatted as date and seconds.
     */
    private String getSignMessage() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String name = getIntent().getStringExtra("name");
        String theme = getIntent().getStringExtra("theme");
        long time = getIntent().getLongExtra("time", 0L);
        String timeFormat = simpleDateFormat.format(new Date(time));
        String downloadApp = "";
        String part = "";

        // The download link and label are picked by comparing the package name with two string
        // resources; if neither matches, both stay empty in the text.
        if (getPackageName().equals(getResources().getString(R.string.anhui_packagename))) {
            //和助理
            downloadApp = "http://download.example/ahwork";
            part = "和助理";
        } else if (getPackageName().equals(getResources().getString(R.string.anhui_packagename2))) {
            //智慧校园
            downloadApp = "http://download.example/campus";
            part = "智慧校园";
        }
        return name + "邀请您参加“" + theme + "”投票，投票将于" + timeFormat + "截止。请登录APP查看详情（需升级到V3.3.0以上版本，" + downloadApp + "）【" + part + "】";
    }

    /**
     * Highlights the tab at position, gives the others the grey colour with hidden underlines, and
     * moves the pager there; position must be 0 or 1.
     */
    private void setTagId(int position) {
        for (int i = 0; i < mVoteTags.size(); i++) {
            if (i == position) {
                mVoteTags.get(position).setTextColor(Color.parseColor("#4baffa"));
                mVoteTagLines.get(position).setVisibility(View.VISIBLE);
            } else {
                mVoteTags.get(i).setTextColor(Color.parseColor("#363636"));
                mVoteTagLines.get(i).setVisibility(View.INVISIBLE);
            }
        }
        mViewPager.setCurrentItem(position);
    }

    /**
     * Needs voteJoinPersonInfoModel loaded; the button is hidden and unclickable when nobody is
     * left to remind or status is 1.
     */
    private void setMessageSignView() {
        List<String> not_join = voteJoinPersonInfoModel.getVoter().get(0).getNotJoin();
        if (not_join == null || not_join.isEmpty() || status == 1) {
            message_sign.setVisibility(View.GONE);
            message_sign.setClickable(false);
        } else {
            // Only the publisher sees the button; for others it is hidden, though its state below
            // is still set.
            if (isPublisher) {
                message_sign.setVisibility(View.VISIBLE);
            } else {
                message_sign.setVisibility(View.GONE);
            }
            // An isPrompt of 1 shows the already-reminded state; any other value shows the active
            // send state.
            if (voteJoinPersonInfoModel.getVoter().get(0).getIsPrompt() == 1) {
                enableMessageSign();
            } else {
                ableMessageSign();
            }
        }
    }

    /**
     * Puts the button in its non-clickable "已提醒" (already reminded) state; used when isPrompt is 1
     * and after a successful send.
     */
    private void enableMessageSign() {
        message_sign.setClickable(false);
        message_sign_left.setVisibility(View.GONE);
        message_sign_text.setText("已提醒");
        message_sign_text.setBackground(getDrawable(R.drawable.vote_message_sign_disable));
    }

    /**
     * Puts the button in its clickable send state with the left icon shown.
     */
    private void ableMessageSign() {
        message_sign.setClickable(true);
        message_sign_left.setVisibility(View.VISIBLE);
        message_sign_text.setText("一键提醒(短信)");
        message_sign_text.setBackground(getDrawable(R.drawable.vote_message_sign));
    }

    /**
     * Null lists count as 0; for 3 voted and 2 not voted the tabs read 3 and 2 and the title shows
     * 5.
     */
    private void setListAdapter(List<String> login, List<String> unLogin) {
        int join_count = login == null || login.size() == 0 ? 0 : login.size();
        int not_join_count = unLogin == null || unLogin.size() == 0 ? 0 : unLogin.size();
        int count = join_count + not_join_count;
        is_vote_tv.setText("已投(" + join_count + ")票");
        is_not_vote_tv.setText("未投(" + not_join_count + ")票");
        mTopbarTitle.setText("参与人列表(" + count + ")");
        // Empty or null lists leave their page untouched, because initVoteMember returns early.
        initVoteMember(login, mVotePersonListView);
        initVoteMember(unLogin, mNotVotePersonListView);
    }

    /**
     * Shared handler for the back button and both tab headers.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a_topbar_left_btn) { //关闭当前页面
            finish();
        } else if (id == R.id.is_vote_ll) {
            setTagId(0);
        } else if (id == R.id.is_not_vote_ll) {
            setTagId(1);
        }
    }

    /**
     * Sends the reminder request for everyone in the stored not-voted list.
     */
    class VoteSignTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // doInBackground runs off the UI thread, so the loading dialog is shown through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.setText("请稍后...");
                    mLoadingDialog.show();
                }
            });
            Map<String, Object> map = new HashMap<>();
            List<String> not_join = voteJoinPersonInfoModel.getVoter().get(0).getNotJoin();
            map.put("voteId", voteId);
            // The list is sent as a String array together with voteId under the request code given
            // to requestAES.
            map.put("notJoin", not_join.toArray(new String[not_join.size()]));
            String result = VoteHttpUtil.getInstance().requestAES(map, "VOTE008");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // The result is dropped when detect fails for this activity.
            if (!detect(VoteJoinPersonDetailActivity2.this))
                return;
            // An empty or null result shows a network error toast, and "offline" shows the offline
            // tip; only other strings are parsed as JSON.
            if (result == null || result.equals("")) {
                Toast.makeText(VoteJoinPersonDetailActivity2.this, "访问网络异常", Toast.LENGTH_SHORT).show();
            } else if (result.equals("offline")) {
                showOffLineTis(VoteJoinPersonDetailActivity2.this);
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String response_code = obj.getString("response_code");
                    String response_code_desc = obj.getString("response_code_desc");
                    // Only this code changes state, switching the button to reminded; code
                    // "200000" shows the server's description and any other code a generic failure
                    // toast.
                    if (response_code.equals("000000")) {
                        enableMessageSign();
                        showToast("提醒已发出");
                    } else if (response_code.equals("200000")) {
                        Toast.makeText(ctx, response_code_desc,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ctx, "数据请求失败",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the voted and not-voted lists for voteId and voteDate and, on success, fills both
     * pages and the reminder button.
     */
    class GetJoinVotePersonInfo extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("voteId", voteId);
            map.put("voteDate", voteDate);
            String result = VoteHttpUtil.getInstance().requestAES(map, "VOTE07");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            if (!detect(VoteJoinPersonDetailActivity2.this))
                return;
            if (result == null || result.equals("")) {
                Toast.makeText(VoteJoinPersonDetailActivity2.this, "访问网络异常", Toast.LENGTH_SHORT).show();
            } else if (result.equals("offline")) {
                showOffLineTis(VoteJoinPersonDetailActivity2.this);
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String response_code = obj.getString("response_code");
                    String response_code_desc = obj.getString("response_code_desc");
                    if (response_code.equals("000000")) {
                        String response_data = obj.getString("response_data");
                        // response_data is AES-decrypted with a key derived from the context and
                        // the user's phone before being parsed as JSON.
                        String decode = AESUtil.decode(AESUtil.getAesKey(ctx, VoteUtil.getUserPhone()), response_data.toString());
                        JSONObject jsonObject = new JSONObject(decode);
                        voteJoinPersonInfoModel = new Gson().fromJson(jsonObject.toString(), VoteJoinPersonInfoModel.class);
                        // Only the first voter entry is used; the model must be stored before
                        // setMessageSignView, which reads it.
                        setListAdapter(voteJoinPersonInfoModel.getVoter().get(0).getJoin(), voteJoinPersonInfoModel.getVoter().get(0).getNotJoin());
                        setMessageSignView();
                    } else if (response_code.equals("200000")) {
                        Toast.makeText(ctx, response_code_desc,
                                Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(ctx, "数据请求失败",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
