/*
 * Settings screen for the bound mail account that shows the account name, opens the setup screen,
 * and unbinds the account after a confirmation dialog. Confirming clears the stored mail settings,
 * reports the unbind to the server on a background thread, opens MailBoundActivity, resets
 * MailHelper, broadcasts CONNECT_FINISH so listening screens can react, and then closes itself.
 */
package com.calnolor.jttxl.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

public class MailSettingActivity extends com.calnolor.jttxl.ui.BaseActivity {

    /**
     * Holds this activity so the nested click listeners can build intents with it.
     */
    private Context context;
    private Button deleteButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setting_activity);
        context = this;
        setupViews();
    }

    private void setupViews() {
        deleteButton = (Button) findViewById(R.id.mail_delete);
        findViewById(R.id.a_topbar_right_btn).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
        // The title shows the mail user name read from the stored configuration.
        final String userName = MailConfigModel.getUserName();
        title.setText(userName);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.mail_tosetup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MailSetupActivity.class);
                startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new MyAlertDialog.Builder(MailSettingActivity.this);
                builder.setMessage("是否删除邮箱账号？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Settings are cleared before the report runs; the report reads only login
                        // data, not mail settings.
                        MailConfigModel.clearPrefs();
                        reportUnbindStatus();
                        Intent intent = new Intent(context, MailBoundActivity.class);
                        startActivity(intent);
                        MailHelper.getInstance().reset();
                        sendBroadcast(new Intent("com.calnolor.jttxl.mail.constant.CONNECT_FINISH"));
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Posts the member id, phone user name, corporate id and an emailStatus of 1 under the
     * MARKET04 code; it runs on its own thread because Android forbids network calls on the main
     * thread, and its result is not checked.
     */
    private void reportUnbindStatus() {
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("userid", LoginUtil.getCurrentMemberId());
                paramMap.put("userTelNum", LoginUtil.getCurrentUserName());
                paramMap.put("corpId", LoginUtil.getEnterpriseCorpId());
                paramMap.put("emailStatus", 1);
                HttpUtil.getInstance().post2(paramMap, "MARKET04", false);
            }
        }).start();
    }
}
