/*
 * Thin activity that sets the title bar color and layout and then hands its lifecycle to a
 * MeetingbookPersenter. The presenter is attached before onCreateActivity runs, and onResume,
 * onDestroy and onActivityResult are forwarded to it. Only onPause is not forwarded.
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.MeetingbookPersenter;

public class MeetingbookActivity extends BaseActivity{
    
    MeetingbookPersenter mPersenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().getTitleBarColor(MeetingbookActivity.this);
        setContentView(R.layout.activity_meeting_book);
        mPersenter = new MeetingbookPersenter();
        // Attaching first gives the presenter the activity before its create logic runs.
        mPersenter.oAttchActivity(this);
        mPersenter.onCreateActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPersenter.onResumeActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPersenter.onDestryActivity();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the presenter without calling super.onActivityResult.
        mPersenter.onActivityResult(requestCode,resultCode,data);
    }
}
