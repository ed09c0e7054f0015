/*
 * Settings screen for contact updates, with a checkbox for background updating and a button to
 * redownload the address book. The layout is set first, then the views are wired, then the
 * presenter is created, which loads the saved flag into the checkbox. Later toggles go to the
 * presenter to be saved. Redownload asks for confirmation and, only with a network connection,
 * lets the presenter broadcast and close the screen.
 */
package com.calnolor.jttxl.addressbook.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.addressbook.presenter.IUpdateSettingPresenter;
import com.calnolor.jttxl.addressbook.presenter.UpdateSettingPresenter;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;

public class UpdateSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IUpdateSettingView {

    private IUpdateSettingPresenter presenter;
    private CheckBox silentCheck;//是否在应用在后台更新联系人

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_update_background);

        initViews();
    }

    @Override
    public void setChecked(boolean check) {
        silentCheck.setChecked(check);
    }

    private void initViews() {

        silentCheck = (CheckBox) this.findViewById(R.id.silent_check);
        // INVISIBLE hides this view but keeps its space in the layout.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(R.id.a_topbar_title_text)).
                setText(getString(R.string.address_book_setting));
        this.findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        this.findViewById(R.id.total_update).setOnClickListener(this);

        // The listener is attached before the presenter exists, so the presenter constructor's
        // setChecked reaches onCheckedChanged while presenter is still null.
        silentCheck.setOnCheckedChangeListener(this);

        // Must come after silentCheck is found, because the constructor calls setChecked on it at
        // once.
        presenter = new UpdateSettingPresenter(this, this);
    }

    private void showRedownloadDialog() {
        new MyAlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("确定重新下载通讯录？").setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a network the screen stays open and only a toast is shown.
                        if (LoginUtil.isNetworkConnected()) {
                            presenter.exit();
                        } else {
                            showToast("当前网络不可用，请检查网络");
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                // The back button closes the screen without the result that exit sets.
                this.onBackPressed();
                break;
            case R.id.total_update:
                showRedownloadDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the call made during presenter construction, so loading the saved flag does not
        // write it back or start the service.
        if (presenter != null) {
            presenter.setBackground(isChecked);
        }
    }

}
