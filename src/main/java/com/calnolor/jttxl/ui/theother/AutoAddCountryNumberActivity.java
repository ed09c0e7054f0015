/*
 * Settings screen for the default country code and an on/off flag for adding it to numbers. Both
 * values are kept through SPUtils under "country_number" and "is_add_number". onResume re-reads
 * both values, so the label and checkbox always show what is stored. The number row opens an edit
 * dialog for the code, and the add-number row flips the stored flag together with the checkbox.
 */
package com.calnolor.jttxl.ui.theother;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.util.SPUtils;

public class AutoAddCountryNumberActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox checkBox;
    private TextView countryNumberText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_add_country_number);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        checkBox = (CheckBox) findViewById(R.id.checkBox1);
        countryNumberText = (TextView) findViewById(R.id.country_number);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCountryNumber();
        refreshAddNumberCheck();
    }

    private void bindClickListeners() {
        findViewById(R.id.number_setting).setOnClickListener(this);
        findViewById(R.id.set_add_number).setOnClickListener(this);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
    }

    /**
     * The code is stored without a plus sign and one is prepended here. A blank stored value is
     * shown as the default +86.
     */
    private void refreshCountryNumber() {
        String countryNumber = SPUtils.getString3(this, "country_number");
        if (StringUtils.isNotBlank(countryNumber)) {
            countryNumberText.setText("设置您单位通信录号码默认所属的国家代码:+" + countryNumber);
        } else {
            countryNumberText.setText("设置您单位通信录号码默认所属的国家代码:+86");
        }
    }

    /**
     * The checkbox only mirrors the stored flag and is never the source of truth on entry.
     */
    private void refreshAddNumberCheck() {
        if (SPUtils.getBoolean2(this, "is_add_number")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.number_setting) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            View view1 = View.inflate(this, R.layout.country_number_alert, null);
            builder.setContentView(view1);
            builder.setCancelable(true);
            TextView title = (TextView) view1.findViewById(R.id.title);
            final EditText text = (EditText) view1.findViewById(R.id.dialog_edit);
            TextView btnCancel = (TextView) view1.findViewById(R.id.btn_cancel);
            TextView btnComfirm = (TextView) view1.findViewById(R.id.btn_comfirm);
            String countryNumber = SPUtils.getString3(this, "country_number");
            // The field is prefilled with a leading "+", for example "+852", so the user edits the
            // same form that is displayed.
            text.setText("+" + (StringUtils.isBlank(countryNumber) ? "86" : countryNumber));
            final AlertDialog dialog = builder.create();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnComfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputCountryNumber = text.getText().toString();
                    // Blank input shows a toast and leaves the dialog open.
                    if (StringUtils.isBlank(inputCountryNumber)) {
                        showToast("国家码不能为空");
                    } else {
                        // Every "+" is stripped before saving, so "+852" is stored as "852", the
                        // bare form refreshCountryNumber expects.
                        inputCountryNumber = inputCountryNumber.replace("+", "");
                        SPUtils.put(AutoAddCountryNumberActivity.this, "country_number", inputCountryNumber);
                        refreshCountryNumber();
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } else if (id == R.id.set_add_number) {
            // The new value is the opposite of the checkbox's current state, not of the stored
            // flag. onResume keeps the two equal, so the stored flag alternates with each tap.
            if (checkBox.isChecked()) {
                SPUtils.put(this, "is_add_number", Boolean.valueOf(false));
                checkBox.setChecked(false);
            } else {
                SPUtils.put(this, "is_add_number", Boolean.valueOf(true));
                checkBox.setChecked(true);
            }

        } else if (id == R.id.more_back_btn) {
            finish();
        }
    }
}
