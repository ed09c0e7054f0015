/*
 * Asks the user to redraw their current gesture pattern before changing it or turning it off. On a
 * match it does one of two things: if the launching intent has isClose set to true, it broadcasts
 * type 1 to GesturesSetActivity's action and closes; otherwise it opens SetPwdActivity with a
 * slide transition. A mismatch shows a toast and clears the drawn pattern.
 */
package com.calnolor.jttxl.ui.im.mypwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.theother.GesturesSetActivity;

public class CheckPwdActivity extends BaseActivity {

    private LocusPassCustom passView;

    ACache cache;
    private TextView descText;
    private Button function1Button;
    private Button function2Button;

    /**
     * Stays true only until the first correct pattern, so a pattern completed after that is
     * ignored and cannot trigger the next screen a second time.
     */
    private boolean checking = true;

    int errorCount = 0;
    String inputPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_activity);
        new TitleBar().setStatusBarColor(this, R.color.login_bg_color);

        cache = ACache.get(this);

        initViews();
        initListener();
        // Must run after initViews(), which fills in descText and the buttons this method uses.
        showDrawPrompt();

    }


    /**
     * 最后显示描述画图处理，隐藏功能按钮
     */
    void showDrawPrompt() {
        descText.setText("请绘制解锁图案");
        function1Button.setVisibility(View.GONE);
        function2Button.setVisibility(View.GONE);
    }


    void initViews() {


        passView = (LocusPassCustom) findViewById(R.id.mLocusPassWordView);
        passView.setResetMode(false);

        descText = (TextView) findViewById(R.id.tv_des);

        function1Button = (Button) findViewById(R.id.btn_function1);
        function2Button = (Button) findViewById(R.id.btn_function2);


    }

    void initListener() {


        passView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {

            @Override
            public void onComplete(String mPassword) {
                if (checking) { // 验证旧密码
                    // The pattern is checked against the one stored under
                    // LoginUtil.getUserKey(ctx).
                    if (passView.verifyPassword(LoginUtil.getUserKey(ctx), mPassword)) {
                        passView.reset();
                        checking = false;
                        // isClose defaults to false, so the change-pattern path is taken unless
                        // the caller explicitly asks to turn the lock off.
                        if (getIntent().getBooleanExtra("isClose", false)) {  //关闭手势密码
                            // The action string is GesturesSetActivity's fully qualified class
                            // name, so any receiver registered for that action gets type 1.
                            Intent intent = new Intent(GesturesSetActivity.class.getName());
                            intent.putExtra("type", 1);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            startActivity(new Intent(CheckPwdActivity.this, SetPwdActivity.class));
                            finish();
                            // Called after startActivity and finish so the push_in/push_out
                            // animations replace the default transition.
                            overridePendingTransition(R.anim.push_in, R.anim.push_out);
                        }
                    } else {
                        showToast("错误的密码,请重新输入");
                        // Only the drawn pattern is cleared; checking stays true, so the user can
                        // try again with no limit on attempts.
                        passView.clearPassword(500L);

                    }

                }
            }

        });

    }


    @Override
    protected void onStart() {
        super.onStart();

    }




    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
