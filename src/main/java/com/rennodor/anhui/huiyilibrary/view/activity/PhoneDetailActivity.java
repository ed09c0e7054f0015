/*
 * Thin activity that sets the title bar color and layout and then hands its lifecycle to a
 * PhoneDetailPersenter. The field is typed as BasePersenter, so onCreateActivity is reached
 * through a cast. Resume, destroy and activity results go through the base type.
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.PhoneDetailPersenter;

public class PhoneDetailActivity extends BaseActivity{
    
    BasePersenter mPersenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().getTitleBarColor(PhoneDetailActivity.this);
        setContentView(R.layout.activity_phone_detail);
        mPersenter = new PhoneDetailPersenter();
        // The presenter must be attached before the cast call to onCreateActivity that follows.
        mPersenter.oAttchActivity(this);
        ((PhoneDetailPersenter) mPersenter).onCreateActivity();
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
