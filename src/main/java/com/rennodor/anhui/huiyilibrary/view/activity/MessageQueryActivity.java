/*
 * Shows a package's name and its used minutes, read from two intent extras. Both the OK button and
 * the title cancel area close the screen. Touches outside the window are counted, and the second
 * one stops CircleFloatService. The title bar color is set before super.onCreate.
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.view.util.service.CircleFloatService;

public class MessageQueryActivity  extends  BaseActivity{

    /**
     * Intent extra keys that callers use to pass the package name and usage. The usage is shown
     * with a minutes suffix.
     */
    public static  String KEY_NAME = "package_name";
    public static  String KEY_DATA = "package_data";
    
    /**
     * Counts ACTION_OUTSIDE events. It is reset to 0 in onCreate.
     */
    int clickCount=0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new TitleBar().getTitleBarColor(MessageQueryActivity.this);
        clickCount = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_query);
        ((TextView)findViewById(R.id.name_taocan)).setText("套餐名称: "+this.getIntent().getStringExtra(KEY_NAME));
        ((TextView)findViewById(R.id.data_taocan)).setText("套餐已使用量: "+this.getIntent().getStringExtra(KEY_DATA)+"分钟");
        ((Button)findViewById(R.id.bt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((LinearLayout)findViewById(R.id.title_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean  onTouchEvent(MotionEvent event) {
        // Every outside touch is consumed by returning true. The service is stopped only when the
        // count reaches exactly 2; later outside touches are just counted.
        if(MotionEvent.ACTION_OUTSIDE ==event.getAction()){
            clickCount++;
            if(clickCount ==2){
                 Intent intent = new Intent(getApplication(), CircleFloatService.class);
                 this.stopService(intent);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
