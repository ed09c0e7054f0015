/*
 * Shows the people taking part in one vote, split into those who have voted and those who have
 * not, on two ViewPager pages controlled by two tabs. onCreate reads voteId and voteDate from the
 * intent, builds the views, then starts GetJoinVotePersonInfo, which sends both values in a
 * background request. On success the task decrypts the reply, parses it with Gson into
 * voteJoinPersonInfoModel and calls setView. setView fills the date label, shows or hides the date
 * row, and passes the two name lists to setListAdapter, which updates the counts and the lists.
 * Picking a date in the dialog replaces voteDate and runs the same task again, so the page always
 * reflects the most recently fetched date.
 */
package com.rennodor.votelibrary.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennodor.votelibrary.R;
import com.calnolor.im.activity.ViewPagerAdapter;
import com.rennodor.votelibrary.adapters.VoteJoinPersonListAdapter;
import com.rennodor.votelibrary.models.VoteJoinPersonInfoModel;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.rennodor.votelibrary.utils.MyDateTimePickerDialog;
import com.rennodor.votelibrary.utils.VoteHttpUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 参与人列表
 */
public class VoteJoinPersonDetailActivity extends BaseVoteActivity implements View.OnClickListener {
    /**
     * Tab labels and their underline views; index 0 is the voted tab and index 1 the not-voted
     * tab. setTagId needs both lists filled in the same order, which initView does.
     */
    List<TextView> mVoteTags = new ArrayList<>();
    List<TextView> mVoteTagLines = new ArrayList<>();

    private LinearLayout is_vote_ll, is_not_vote_ll, vote_date_ll;
    private TextView is_vote_tv, is_vote_tv_line, is_not_vote_tv, is_not_vote_tv_line, vote_date_tv;
    /**
     * ViewPager pages in tab order: the voted list first, then the not-voted list. Page index and
     * tab index must match.
     */
    ArrayList<View> mListViews = new ArrayList<>();
    private ViewPager mViewPager;
    private TextView a_topbar_title_text;
    //参与人详情Listview
    private ListView mVotePersonListView, mNotVotePersonListView;
    private ImageView personal_image;
    /**
     * Stays null until a successful response, and setView does nothing while it is null.
     */
    private VoteJoinPersonInfoModel voteJoinPersonInfoModel;
    /**
     * Both adapters are created together on the first setListAdapter call. Later calls only pass
     * new data through setData.
     */
    private VoteJoinPersonListAdapter joinPersonListAdapter, notJoinPersonListAdapter;
    //表决id
    private long voteId;
    private Calendar calendar;
    //表决的时间
    private String voteDate = "";
    /**
     * Gives each thread its own SimpleDateFormat, because one SimpleDateFormat instance must not
     * be shared between threads. toDate2 parses with it.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initListen, because both use the views it looks
        // up. The loading dialog is dismissed in onPostExecute.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_join_person_detail);
        //表决id
        voteId = getIntent().getLongExtra("voteId", 0);
        //表决时间
        voteDate = getIntent().getStringExtra("voteDate");
        initView();
        initData();
        initListen();
        showLoadingDialog();
        new GetJoinVotePersonInfo().execute();
    }

    private void initData() {
        // Both pages are inflated without a parent and handed to the pager adapter through
        // mListViews.
        View v1 = LayoutInflater.from(this).inflate(R.layout.vote_join_detail_list, null);
        View v2 = LayoutInflater.from(this).inflate(R.layout.not_vote_join_detail_list, null);
        mVotePersonListView = (ListView) v1.findViewById(R.id.vote_join_person_listview);
        mNotVotePersonListView = (ListView) v2.findViewById(R.id.note_vote_join_person_listview);
        mListViews.add(v1);
        mListViews.add(v2);
        ViewPagerAdapter adapter = new ViewPagerAdapter(mListViews);
        mViewPager.setAdapter(adapter);
        // Starts on the voted tab.
        setTagId(0);
    }

    private void initListen() {
        is_vote_ll.setOnClickListener(this);
        is_not_vote_ll.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes. setTagId then sets the page that is
                // already current.
                setTagId(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vote_date_ll.setOnClickListener(this);
    }

    private void initView() {
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        a_topbar_title_text = (TextView) findViewById(R.id.a_topbar_title_text);
        // Shows a count of 0 until setListAdapter writes the real total.
        a_topbar_title_text.setText("参与人列表（" + 0 + "）");
        findViewById(R.id.a_topbar_right_btn).setVisibility(View.INVISIBLE);

        is_vote_ll = (LinearLayout) findViewById(R.id.is_vote_ll);
        is_vote_tv = (TextView) findViewById(R.id.is_vote_tv);
        is_vote_tv_line = (TextView) findViewById(R.id.is_vote_tv_line);
        is_not_vote_ll = (LinearLayout) findViewById(R.id.is_not_vote_ll);
        is_not_vote_tv = (TextView) findViewById(R.id.is_not_vote_tv);
        is_not_vote_tv_line = (TextView) findViewById(R.id.is_not_vote_tv_line);
        mViewPager = (ViewPager) findViewById(R.id.vote_result_viewpager);

        vote_date_tv = (TextView) findViewById(R.id.vote_date_tv);
        vote_date_ll = (LinearLayout) findViewById(R.id.vote_date_ll);
        // Stays hidden until a response arrives whose showDate is 1.
        vote_date_ll.setVisibility(View.GONE);

        mVoteTagLines.add(is_vote_tv_line);
        mVoteTagLines.add(is_not_vote_tv_line);
        mVoteTags.add(is_vote_tv);
        mVoteTags.add(is_not_vote_tv);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a_topbar_left_btn) {
            finish();
        } else if (id == R.id.is_vote_ll) {
            setTagId(0);
        } else if (id == R.id.is_not_vote_ll) {
            setTagId(1);
        } else if (id == R.id.vote_date_ll) {
            showTime();
        }
    }

    //弹出时间选择器
    private void showTime() {
        new MyDateTimePickerDialog(
                VoteJoinPersonDetailActivity.this, new MyDateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void onDateTimeSet(int yearUntil, int monthUntil, int dayUntil, int hourUntil, int minUntil) {
                // Builds an unpadded string, so month 5 and day 7 give "…-5-7". The pattern parser
                // accepts single digits, and reformatting pads them to "05" and "07". The hour and
                // minute are ignored, and the month is used as the dialog passes it.
                Date date = toDate2(yearUntil + "-" + monthUntil + "-" + dayUntil);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                voteDate = sdf2.format(date);
              // Fetches again with the new voteDate. The result replaces the model and updates the
              // existing adapters.
              showLoadingDialog();
                new GetJoinVotePersonInfo().execute();
            }
        }).show();
    }

    /**
     * 将字符串转位日期类型
     */
    public Date toDate2(String sdate) {
        // Returns null when the text does not match the yyyy-MM-dd pattern, because the parse
        // exception is swallowed.
        Date date = null;
        try {
            date = dateFormater2.get().parse(sdate);
        } catch (ParseException e) {
        }
        return date;
    }


    /**
     * Highlights the selected tab and shows its underline, and sets the other tab to the second
     * color with its underline hidden. For example, tagid 1 highlights the not-voted tab. tagid
     * must be 0 or 1 to index both lists.
     */
    private void setTagId(int tagid) {
        for (int i = 0; i < mVoteTags.size(); i++) {
            if (i == tagid) {
                mVoteTags.get(tagid).setTextColor(Color.parseColor("#4271e2"));
                mVoteTagLines.get(tagid).setVisibility(View.VISIBLE);
            } else {
                mVoteTags.get(i).setTextColor(Color.parseColor("#363636"));
                mVoteTagLines.get(i).setVisibility(View.INVISIBLE);
            }
        }
        mViewPager.setCurrentItem(tagid);
    }

    /**
     * position picks which voter entry supplies the name lists, and it is only called with 0. The
     * date label always comes from the first voter entry.
     */
    private void setView(int position) {
        if (voteJoinPersonInfoModel != null) {
            if(voteJoinPersonInfoModel.getVoter().get(0).getDate() != null) {
                Date date= toDate2(voteJoinPersonInfoModel.getVoter().get(0).getDate());
                // Re-renders the yyyy-MM-dd value in the year/month/day pattern shown in the
                // label.
                SimpleDateFormat sf2 = new SimpleDateFormat("yyyy年MM月dd日");
                String s = sf2.format(date);
                vote_date_tv.setText(s);
            }
            // Only the values 0 and 1 change the row's visibility. Any other value leaves it as it
            // was.
            int showDate=voteJoinPersonInfoModel.getShowDate();
            if(showDate== 0){
                vote_date_ll.setVisibility(View.GONE);
            }else if(showDate== 1 ) {
                vote_date_ll.setVisibility(View.VISIBLE);
            }
            setListAdapter(voteJoinPersonInfoModel.getVoter().get(position).getJoin(), voteJoinPersonInfoModel.getVoter().get(position).getNotJoin());
        }
    }

    private void setListAdapter(List<String> join, List<String> notjoin) {
        // A null or empty list counts as 0. For example, 3 voted and 2 not voted give tab counts
        // of 3 and 2 and a title total of 5.
        int joins = 0, notjoins = 0;
        if (join != null && !join.isEmpty() && join.size() != 0) {
            joins = join.size();
        }
        if (notjoin != null && !notjoin.isEmpty() && notjoin.size() != 0) {
            notjoins = notjoin.size();
        }
        int total = joins + notjoins;
        is_vote_tv.setText("已投（" + joins + "）票");
        is_not_vote_tv.setText("未投（" + notjoins + "）票");
        a_topbar_title_text.setText("参与人列表（" + total + "）");
        // Checking only one adapter is enough, because both adapters are always created together.
        if (joinPersonListAdapter == null) {
            joinPersonListAdapter = new VoteJoinPersonListAdapter(this, join);
            notJoinPersonListAdapter = new VoteJoinPersonListAdapter(this, notjoin);
            mVotePersonListView.setAdapter(joinPersonListAdapter);
            mNotVotePersonListView.setAdapter(notJoinPersonListAdapter);
        } else {
            joinPersonListAdapter.setData(join);
            notJoinPersonListAdapter.setData(notjoin);
        }
    }

    class GetJoinVotePersonInfo extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            // voteDate comes from the intent or from the date picker.
            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("voteId", voteId);
            paramMap.put("voteDate", voteDate);
            // The result is handled below as either null or empty, the literal "offline", or a
            // JSON string carrying response_code.
            return VoteHttpUtil.getInstance().requestAES(paramMap, "VOTE07");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
          dismissLoadingDialog();
            // Everything below, including the error toasts, runs only when detect returns true for
            // this activity.
            if (detect(VoteJoinPersonDetailActivity.this)) {
                if (result != null && !result.equals("")) {
                    if (result.equals("offline")) {
                        showOffLineTis(VoteJoinPersonDetailActivity.this);
                    } else {
                        try {
                            JSONObject j = new JSONObject(result);
                            String response_code = j.getString("response_code");
                            String response_code_desc = j.getString("response_code_desc");
                            // Only "000000" carries response_data, which is decrypted with a key
                            // built from ctx and the user's phone and then parsed. "200000" shows
                            // the server's description, and any other code shows a generic failure
                            // toast.
                            if (response_code.equals("000000")) {
                                String res = j.getString("response_data");
                                String resultString = AESUtil.decode(
                                        AESUtil.getAesKey(ctx, VoteUtil.getUserPhone()), res.toString());
                                JSONObject jsonObject = new JSONObject(resultString);
                                // The object is turned back into a string so that Gson can map it
                                // onto the model.
                                voteJoinPersonInfoModel = new Gson().fromJson(jsonObject.toString(),
                                        VoteJoinPersonInfoModel.class);
                                setView(0);
                            } else if (response_code.equals("200000")) {
                                Toast.makeText(ctx, response_code_desc, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ctx, "数据请求失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A decode or parse failure is only logged, so the views keep their
                            // previous contents. The loading dialog was already dismissed above.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Reached when the request returned null or an empty string.
                    Toast.makeText(VoteJoinPersonDetailActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
