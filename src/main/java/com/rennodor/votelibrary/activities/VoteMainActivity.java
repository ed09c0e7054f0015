/*
 * Shows two embedded vote lists, sent votes and received votes, as the two pages of a ViewPager,
 * under a two-tab header that follows and drives the current page. onCreate builds a
 * LocalActivityManager first, because initData starts both child activities through it and uses
 * their windows' decor views as the pages. Tab clicks and page swipes both go through setTagId,
 * which recolors the tabs, toggles their underline views and moves the pager. Tab index i and page
 * index i must therefore stay aligned. The top bar's left button closes the screen and its right
 * button opens PollVoteActivity.
 */
package com.rennodor.votelibrary.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.votelibrary.R;
import com.calnolor.im.activity.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投票主界面
 */
public class VoteMainActivity extends BaseVoteActivity implements View.OnClickListener {
    private ViewPager viewpager;

    private ViewPagerAdapter myViewPagerAdapter;

    private TextView my_send_vote_tv;
    private TextView my_recive_vote_tv;
    private TextView my_send_vote_tv_line;
    private TextView my_recive_vote_tv_line;

    List<TextView> mVoteTags = new ArrayList<>();
    List<TextView> mVoteTagLines = new ArrayList<>();

    List<View> views = new ArrayList<>();

    //    头
    private TextView a_topbar_title_text;
    private TextView new_create_tv;

    /**
     * Written by setTagId with the current tab index.
     */
    private int pos = 0;
    /**
     * Stays 0, so the screen always opens on the sent-votes tab.
     */
    private int position = 0;
    private LinearLayout pageContainer;
    private LocalActivityManager localActivityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_main);
        // singleMode is true and ctx is cast to Activity. dispatchCreate hands the saved state to
        // the manager before any child activity is started in initData.
        localActivityManager = new LocalActivityManager((Activity) ctx, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        // The order matters. initView assigns the view fields that initData puts into the tag
        // lists and pager, and that initListen attaches listeners to. Running initData first would
        // store nulls and fail on viewpager.
        initView();
        initData();
        initListen();
    }

    private void initListen() {
        // Tab 0 maps to page 0, which initData fills with MySendVoteActivity.
        my_send_vote_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTagId(0);
            }
        });
        my_recive_vote_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTagId(1);
            }
        });
    }

    private void initData() {
        //添加标签
        mVoteTags.add(my_send_vote_tv);
        mVoteTags.add(my_recive_vote_tv);
        mVoteTagLines.add(my_send_vote_tv_line);
        mVoteTagLines.add(my_recive_vote_tv_line);

        // 我发起的投票
        Intent sendIntent = new Intent(this, MySendVoteActivity.class);
        // The string is the embedded activity's id inside the manager. Only the returned window's
        // decor view is used, added as page 0.
        Window sendWindow = localActivityManager.startActivity("MySendVoteActivity", sendIntent);
        View sendView = sendWindow.getDecorView();
        views.add(sendView);

        // 我收到的投票
        Intent reciveIntent = new Intent(this, MyReciveVoteActivity.class);
        // Added second, so this becomes page 1 and matches tab 1.
        Window reciveWindow = localActivityManager.startActivity("MyReciveVoteActivity", reciveIntent);
        View reciveView = reciveWindow.getDecorView();
        views.add(reciveView);

        // A swipe that lands on a page calls setTagId, so the tab highlight follows the pager as
        // well as clicks.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTagId(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });
        // The cast holds because views was created as an ArrayList.
        myViewPagerAdapter = new ViewPagerAdapter((ArrayList<View>) views);
        viewpager.setAdapter(myViewPagerAdapter);
        setTagId(position);
    }


    private void initView() {

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.a_topbar_right_btn).setOnClickListener(this);

        my_send_vote_tv = (TextView) findViewById(R.id.my_send_vote_tv);
        my_recive_vote_tv = (TextView) findViewById(R.id.my_recive_vote_tv);

        my_send_vote_tv_line = (TextView) findViewById(R.id.my_send_vote_tv_line);
        my_recive_vote_tv_line = (TextView) findViewById(R.id.my_recive_vote_tv_line);

        //    头
        a_topbar_title_text = (TextView) findViewById(R.id.a_topbar_title_text);
        new_create_tv = (TextView) findViewById(R.id.new_create_tv);

        pageContainer = (LinearLayout) findViewById(R.id.pageContainer);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        a_topbar_title_text.setText("投票");
        new_create_tv.setText("新建");


    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.a_topbar_left_btn) {
            finish();
        } else if (id == R.id.a_topbar_right_btn) {
            Intent intent = new Intent();
            intent.setClass(VoteMainActivity.this, PollVoteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Loops over every tab. Only index id gets the highlight color and a VISIBLE underline; the
     * others get the plain color and INVISIBLE, which keeps the underline's space so the header
     * does not shift. Example with id 1: tab 0 is dimmed, tab 1 is highlighted, and the pager
     * moves to page 1.
     */
    private void setTagId(int id) {
        for (int i = 0; i < mVoteTags.size(); i++) {
            if (i == id) {
                mVoteTags.get(id).setTextColor(Color.parseColor("#0092ff"));
                mVoteTagLines.get(id).setVisibility(View.VISIBLE);
            } else {
                mVoteTags.get(i).setTextColor(Color.parseColor("#363636"));
                mVoteTagLines.get(i).setVisibility(View.INVISIBLE);
            }
        }
        pos = id;
        viewpager.setCurrentItem(id);
    }

}
