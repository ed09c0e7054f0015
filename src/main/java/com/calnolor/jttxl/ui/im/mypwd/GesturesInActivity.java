/*
 * Shows a gesture lock screen over the app. The user draws a pattern that is checked against the
 * one stored for the current user, and a match clears the application's gesture-lock flag and
 * closes the screen. Wrong patterns use up five tries. When they run out, or when the user picks
 * the forgotten-pattern or switch-user link, the user is logged out and sent to the login screen.
 * The back key sends the task to the home screen instead of leaving the lock, and onPause marks
 * the application as paused and not in the foreground.
 */
package com.calnolor.jttxl.ui.im.mypwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.view.UserHeadUtil;

public class GesturesInActivity extends Activity {

    private LocusPassCustom passView;

    ACache cache;


    private boolean checking = true;

    private ImageView headImage;

    private TextView infoText;
    private TextView forgetText;
    private TextView switchUserText;

    /**
     * Counts down on each wrong pattern; it is never reset, so it lasts for the life of this
     * activity instance.
     */
    int remainingTries = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new TitleBar().init(this);
        setContentView(R.layout.setpassword_second);

        cache = ACache.get(this);
        // finish() only schedules the close, so the views and listeners below are still set up for
        // this pass.
        if (LoginUtil.isLocusPasswordEmpty(LoginUtil.getUserKey(this))) {
            finish();
        }

        initViews();
        initListeners();
        resetPrompt();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Marks the application as paused and no longer in the foreground whenever this screen
        // loses focus, before the superclass call.
        VWeChatApplication.getInstance().setAppPaused(true);
        if (VWeChatApplication.getInstance().isForeground()) {
            VWeChatApplication.getInstance().setForeground(false);
        }
        super.onPause();
    }


    void resetPrompt() {
        //重置原始头像
        refreshHead();
        infoText.setText("");

    }

    void initViews() {
        passView = (LocusPassCustom) findViewById(R.id.mLocusPassWordView);
        passView.setResetMode(false);

        infoText = (TextView) findViewById(R.id.tv_desinfo);
        headImage = (ImageView) findViewById(R.id.iv_touxiang);
        forgetText = (TextView) findViewById(R.id.tv_function1);

        switchUserText = (TextView) findViewById(R.id.tv_function2);

    }

    /**
     * 更改当前用户头像
     */
    public void refreshHead() {
        UserHeadUtil.loadHead(headImage);
    }

    void initListeners() {


        passView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {

            @Override
            public void onComplete(String mPassword) {
                if (checking) { // 验证旧密码
                    // Unlike the check screen, this uses LoginUtil.getCurrentUserKey() rather than
                    // getUserKey(context) to find the stored pattern.
                    if (passView.verifyPassword(LoginUtil.getCurrentUserKey(), mPassword)) {
                        passView.reset();
                        checking = false;
                        // Clears the application-wide flag before finish(), so the lock is not
                        // required again right away.
                        VWeChatApplication.getInstance().setNeedGestureLock(false);
                        finish();
                    } else {
                        passView.clearPassword(500L);
                        // Starting from 5, the first four failures take the count to 4, 3, 2 and
                        // then 1, each shown with a shake. The fifth failure finds 1, which is
                        // below 2, and shows the dialog instead. Its text hard-codes 5 rather than
                        // reading the counter.
                        if (remainingTries >= 2) {
                            remainingTries--;
                            infoText.setVisibility(View.VISIBLE);
                            Animation shake = AnimationUtils.loadAnimation(GesturesInActivity.this, R.anim.shake);
                            infoText.setText("密码错误,还可以再输入" + remainingTries + "次");
                            infoText.startAnimation(shake);
                        } else {
                            AlertDialog.Builder builder = new MyAlertDialog.Builder(GesturesInActivity.this);
                            // The dialog cannot be cancelled, so its single button, which logs
                            // out, is the only way on.
                            builder.setMessage("你已连续" + 5 + "次输错手势，手势解锁已关闭，请重新登录。").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    logoutToLogin();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }

        });

        forgetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new MyAlertDialog.Builder(GesturesInActivity.this);
                // Here the positive button only closes the dialog, and the negative button is the
                // one that logs out.
                builder.setMessage("忘记手势密码，需重新登录。").setCancelable(false).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }).setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logoutToLogin();
                    }
                });
                builder.create().show();
            }
        });

        switchUserText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The notification-manager broadcast is sent before logging out, which is the same
                // order used in logoutToLogin().
                sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));

                LoginUtil.logoutWithTip(new String[]{"no"});
                Intent intent = new Intent(GesturesInActivity.this, LoginActivity.class);
                // The changeuser extra tells LoginActivity this is a user switch. Unlike
                // logoutToLogin(), the stored pattern is left as it is.
                intent.putExtra("changeuser", true);
                startActivity(intent);
                ActivityManager.finishAll();
                finish();
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held back key acts only once. The app is sent to the home
        // screen rather than closing the lock, and the event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return false;
    }

    void logoutToLogin() {

            // The stored pattern for this user is overwritten with an empty string before logging
            // out, so the lock does not come back for them.
            LoginUtil.saveLocusPassword(LoginUtil.getUserKey(GesturesInActivity.this),"");
            sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
            LoginUtil.logoutWithTip(new String[]{"no"});

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // ActivityManager.finishAll() closes the other tracked screens once the login screen has
        // been started, and finish() then closes this one.
        ActivityManager.finishAll();

        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from ActivityManager's tracking after the superclass teardown.
        ActivityManager.removeActivity(this);
    }
}
