/*
 * Every subclass that calls super.onResume sets up the circle float window through
 * HuiyiFloatManager on each resume.
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.app.Activity;

import com.rennodor.anhui.huiyilibrary.view.util.HuiyiFloatManager;

public class BaseActivity extends Activity{

    @Override
    protected void onResume() {
        super.onResume();
        HuiyiFloatManager.getInstance().initCircleFloatWindow(this);
    }
}
