/*
 * Lets the user enter a mail account and its receive and send server settings, prefills them from
 * stored values, and saves and checks them. onCreate binds the views and then loads the stored
 * settings. Saving validates on the UI thread, then stores the config and runs
 * MailConfigModel.logout() on a worker thread, which posts failure toasts back to the UI thread
 * and on success opens MailActivity and finishes. Emptying the user name wipes the password and
 * server fields, and leaving the user-name field with both server names empty autofills them from
 * MailDefaultConfigModel by address.
 */
package com.calnolor.jttxl.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.MailConfig;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.model.MailDefaultConfigModel;
import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.managecompany.utils.ValidateEmptyException;
import com.calnolor.jttxl.managecompany.utils.ValidateUtils;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.Toast;

import java.util.HashMap;

import javax.mail.AuthenticationFailedException;

public class MailSetupActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Kept so the worker thread in saveSettings can build the Intent for MailActivity from an
     * outer reference.
     */
    private Context context;
    //title
    private TextView titleText;
    private LinearLayout rightButton;
    private TextView saveText;

    private EditText receiveServerName;
    private EditText receivePort;
    private CheckBox receiveSsl;

    private EditText smtpServerName;
    private EditText smtpPort;
    private CheckBox smtpSsl;

    private EditText userNameEdit;
    private EditText passwordEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setup_activity);
        context = this;
        // The view fields must be bound before loadSettings and fillConfig use them.
        initViews();
        loadSettings();
    }

    @Override
    public void onClick(View v) {
        // The left top-bar button closes the screen without saving, and the right one runs
        // saveSettings.
        if (v.getId() == R.id.a_topbar_left_btn) {
            finish();
        } else if (v.getId() == R.id.a_topbar_right_btn) {
            saveSettings();
        }
    }

    private void loadSettings() {
        MailConfig lastConfig = MailConfigModel.loadConfig();
        fillConfig(lastConfig);
        userNameEdit.setText(MailConfigModel.getUserName());
        passwordEdit.setText(MailConfigModel.getPassword());

        // The listeners are attached only after the fields are filled, so setting an empty stored
        // user name cannot fire afterTextChanged and wipe the server fields that were just loaded.
        userNameEdit.addTextChangedListener(this);
        userNameEdit.setOnFocusChangeListener(this);
    }

    private void fillConfig(MailConfig config) {
        // A null config clears all six server fields. SSL flags are ints, and only the value 1
        // checks a box, so a stored 0 or 2 both show unchecked.
        if (config != null) {
            receiveServerName.setText(config.getReceiveadderss());
            receivePort.setText(config.getReceiveport());
            receiveSsl.setChecked(config.getReceivessl()==1);

            smtpPort.setText(config.getSmtpport());
            smtpServerName.setText(config.getSmtpaddress());
            smtpSsl.setChecked(config.getSmtpssl()==1);
        } else {
            receiveServerName.setText(null);
            receivePort.setText(null);
            receiveSsl.setChecked(false);
            smtpPort.setText(null);
            smtpServerName.setText(null);
            smtpSsl.setChecked(false);
        }
    }

    private void saveSettings() {
        final String receiveadderss = receiveServerName.getText().toString();
        final String receiveport = receivePort.getText().toString();
        final String smtpaddress = smtpServerName.getText().toString();
        final String smtpport = smtpPort.getText().toString();
        final String emailAccount = userNameEdit.getText().toString();
        final String emailPwd = passwordEdit.getText().toString();
        // The first empty field throws ValidateEmptyException, which skips the later checks. Its
        // message is shown as a short toast and nothing is saved; for example, an empty account
        // and an empty port show only the account message.
        try {
            ValidateUtils.requireNotEmpty(emailAccount, "请输入邮箱账号");
            ValidateUtils.requireNotEmpty(emailPwd, "请输入邮箱密码");
            ValidateUtils.requireNotEmpty(receiveadderss, "请输入收件服务器地址");
            ValidateUtils.requireNotEmpty(receiveport, "请输入收件服务器端口");
            ValidateUtils.requireNotEmpty(smtpaddress, "请输入发件服务器地址");
            ValidateUtils.requireNotEmpty(smtpport, "请输入发件服务器端口");
        } catch (ValidateEmptyException e) {
            Toast.makeText(this,e.getMessage(),Toast.DURATION_SHORT).show();
            return;
        }
        // Values are trimmed only after validation, so what is stored has no surrounding spaces.
        MailConfigModel.setUserName(emailAccount.trim());
        MailConfigModel.setPassword(emailPwd.trim());


        final MailConfig config = new MailConfig();
        config.setReceiveadderss(receiveadderss.trim());
        config.setReceiveport(receiveport.trim());
        config.setSmtpaddress(smtpaddress.trim());
        config.setSmtpport(smtpport.trim());
        // The checkboxes are stored as 1 or 0, the same encoding fillConfig reads back.
        config.setReceivessl(receiveSsl.isChecked() ? 1 : 0);
        config.setSmtpssl(smtpSsl.isChecked() ? 1 : 0);

        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The config is stored before the server check, so it stays saved even when the
                // check then fails.
                MailConfigModel.saveConfig(config);
                try {
                    // A true result marks the account as logged in and takes the success path. A
                    // false result shows a connection-failure toast, and
                    // AuthenticationFailedException shows a wrong-account-or-password toast. Both
                    // toasts are posted to the UI thread because this code runs on the worker
                    // thread.
                    if (MailConfigModel.logout()) {
                        MailConfigModel.setLoggedIn();

                        reportEmailSetup();

                        // The domain is derived from the untrimmed account text and set on the
                        // config before it is handed to MailDefaultConfigModel.
                        config.setMaildomain(MailDefaultConfigModel.getInstance().getDomain(emailAccount));
                        MailDefaultConfigModel.getInstance().saveConfig(config);
                        // MailHelper is reset before MailActivity opens. This screen then
                        // finishes, so Back does not return to it.
                        MailHelper.getInstance().reset();
                        Intent intent = new Intent(MailSetupActivity.this.context, MailActivity.class);
                        startActivity(intent);
                        MailSetupActivity.this.finish();
                    } else {
                        MailSetupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MailSetupActivity.this.dismissLoadingDialog();
                                showToast("连接邮件服务器失败！");
                            }
                        });
                    }
                } catch (AuthenticationFailedException e) {
                    MailSetupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MailSetupActivity.this.dismissLoadingDialog();
                            showToast("账号或密码错误！");
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Runs on its own thread, so the save flow goes on without waiting for the reply. It posts the
     * member id, the current user name as userTelNum, the corp id and emailStatus 0 under the code
     * "MARKET04", and only logs the result.
     */
    private void  reportEmailSetup(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap parent = new HashMap();
                parent.put("userid", LoginUtil.getCurrentMemberId());
                parent.put("userTelNum",LoginUtil.getCurrentUserName());
                parent.put("corpId",LoginUtil.getEnterpriseCorpId());
                parent.put("emailStatus",0);
                String result= HttpUtil.getInstance().post2(parent,"MARKET04",false);
                Log.d("mailsetup", "--->result22:"+ result);
            }
        }).start();
    }

    private void initViews() {
        // Sets the top-bar captions and routes both top-bar buttons to onClick.
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        saveText = (TextView) findViewById(R.id.ll_upadte_tv);
        saveText.setText("保存");
        titleText.setText("服务器设置");
        rightButton.setOnClickListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        receiveServerName = (EditText) findViewById(R.id.imap_server_name);
        receivePort = (EditText) findViewById(R.id.imap_port);
        receiveSsl = (CheckBox) findViewById(R.id.imap_ssl);

        smtpServerName = (EditText) findViewById(R.id.smtp_server_name);
        smtpPort = (EditText) findViewById(R.id.smtp_port);
        smtpSsl = (CheckBox) findViewById(R.id.smtp_ssl);
        userNameEdit = (EditText) findViewById(R.id.mail_user_name);
        passwordEdit = (EditText) findViewById(R.id.mail_password);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an emptied user name has an effect. It clears the password and every server field,
        // and that lets onFocusChange autofill them for the next address, since it fills only when
        // both server names are empty.
        if (s.length() == 0) {
            passwordEdit.setText(null);
            fillConfig(null);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On losing focus, fields are autofilled only when both server names are blank, so a
        // partly typed setup is kept. For example, an empty receive server with a filled send
        // server changes nothing. If getConfig returns null, fillConfig clears the ports and SSL
        // boxes as well.
        if (!hasFocus) {
            if (StringUtils.isEmpty(receiveServerName.getText().toString())
                    && StringUtils.isEmpty(smtpServerName.getText().toString())) {
                String emailAddr = userNameEdit.getText().toString();
                MailConfig autoConfig = MailDefaultConfigModel.getInstance().getConfig(emailAddr);
                fillConfig(autoConfig);
            }
        }
    }
}
