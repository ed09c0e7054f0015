/*
 * Lets the current user switch seven service entries on or off, keeping each choice in ACache
 * under the user name joined to the service code. onCreate first reads every code in
 * InitIdentitySetUtil.SERVICE_CODES into settingStates, then initViews copies those flags onto the
 * checkboxes, then setClickListeners wires the taps. A tap writes the box's new state as the
 * string "true" or "false" and then asks InitIdentitySetUtil to upload the service settings.
 * settingStates is filled only in onCreate; later taps change the cache but not the map.
 */
package com.calnolor.jttxl.ui.theother;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.util.InitIdentitySetUtil;

import java.util.HashMap;
import java.util.Map;

public class MyDefineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained in onCreate before the read loop; both that loop and saveSetting depend on it being
     * set.
     */
    private ACache cache;
    /** 存储每个服务的设置状态 */
    private Map<String, Boolean> settingStates = new HashMap<String, Boolean>();

    private CheckBox personalNumberCheckBox;
    private CheckBox cloudDiskCheckBox;
    private CheckBox email139CheckBox;
    private CheckBox audioVisualCheckBox;
    private CheckBox travelCheckBox;
    private CheckBox newsCheckBox;
    private CheckBox financialCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_define_activity);
        cache = ACache.get(this);
        /* 获取每个服务的状态 */
        for(String code : InitIdentitySetUtil.SERVICE_CODES.keySet()) {
            // The key has no separator between user name and code. Only the exact string "false"
            // disables a service; a missing entry (null), an empty string or any other text such
            // as "FALSE" counts as enabled, so a user with nothing stored sees every box checked.
            String strConfig = cache.getAsString(LoginUtil.getCurrentUserName() + code);

            if ("false".equals(strConfig)) {
                settingStates.put(code, false);
            } else {
                settingStates.put(code, true);
            }
        }
        // initViews must follow the loop, because it unboxes entries of settingStates.
        initViews();
        setClickListeners();
    }

    /** 初始化页面checkbox的初始选项 */
    private void initViews() {
        personalNumberCheckBox = (CheckBox) findViewById(R.id.personal_number_checkbox);
        cloudDiskCheckBox = (CheckBox) findViewById(R.id.cloud_disk_checkbox);
        email139CheckBox = (CheckBox) findViewById(R.id.email_139_checkbox);
        audioVisualCheckBox = (CheckBox) findViewById(R.id.audio_visual_checkbox);
        travelCheckBox = (CheckBox) findViewById(R.id.travel_checkbox);
        newsCheckBox = (CheckBox) findViewById(R.id.news_checkbox);
        financialCheckBox = (CheckBox) findViewById(R.id.financial_checkbox);

        // Each of these seven literals must be a key of SERVICE_CODES: a missing key makes get
        // return null, and unboxing that for setChecked throws NullPointerException.
        personalNumberCheckBox.setChecked(settingStates.get("我的私号"));
        cloudDiskCheckBox.setChecked(settingStates.get("我的云盘"));
        email139CheckBox.setChecked(settingStates.get("139邮箱"));
        audioVisualCheckBox.setChecked(settingStates.get("视听休闲"));
        travelCheckBox.setChecked(settingStates.get("我的出行"));
        newsCheckBox.setChecked(settingStates.get("新闻速递"));
        financialCheckBox.setChecked(settingStates.get("我的理财"));
    }

    /** 绑定点击事件 */
    private void setClickListeners() {
        // Click listeners, not checked-change listeners, are used, so only a user tap reaches
        // onClick; the setChecked calls in initViews never write to the cache or trigger an
        // upload.
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.personal_number_checkbox).setOnClickListener(this);
        findViewById(R.id.cloud_disk_checkbox).setOnClickListener(this);
        findViewById(R.id.email_139_checkbox).setOnClickListener(this);
        findViewById(R.id.audio_visual_checkbox).setOnClickListener(this);
        findViewById(R.id.travel_checkbox).setOnClickListener(this);
        findViewById(R.id.news_checkbox).setOnClickListener(this);
        findViewById(R.id.financial_checkbox).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so isChecked() in each case
        // below already holds the new state; tapping an unchecked box saves "true".
        switch (v.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.personal_number_checkbox:
                if (personalNumberCheckBox.isChecked()) {
                    saveSetting("我的私号", "true");
                } else {
                    saveSetting("我的私号", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
            case R.id.cloud_disk_checkbox:
                if (cloudDiskCheckBox.isChecked()) {
                    saveSetting("我的云盘", "true");
                } else {
                    saveSetting("我的云盘", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
            case R.id.email_139_checkbox:
                if (email139CheckBox.isChecked()) {
                    saveSetting("139邮箱", "true");
                } else {
                    saveSetting("139邮箱", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
            case R.id.audio_visual_checkbox:
                if (audioVisualCheckBox.isChecked()) {
                    saveSetting("视听休闲", "true");
                } else {
                    saveSetting("视听休闲", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
            case R.id.travel_checkbox:
                if (travelCheckBox.isChecked()) {
                    saveSetting("我的出行", "true");
                } else {
                    saveSetting("我的出行", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
            case R.id.news_checkbox:
                if (newsCheckBox.isChecked()) {
                    saveSetting("新闻速递", "true");
                } else {
                    saveSetting("新闻速递", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
            case R.id.financial_checkbox:
                if (financialCheckBox.isChecked()) {
                    saveSetting("我的理财", "true");
                } else {
                    saveSetting("我的理财", "false");
                }
                /** 上传设置 */
                InitIdentitySetUtil.getInstance().uploadServiceSettings(true);
                break;
        }
    }

    /**
     * 保存每个门户服务的设置状态 <br>
     * 
     * @param code
     *            服务CODE
     * @param status
     *            "true" 或 "false"
     */
    private void saveSetting(String code, String status) {
        // The user name is fetched on each save, so the key follows whoever is logged in at the
        // moment of the tap, in the same format that onCreate reads.
        cache.put(LoginUtil.getCurrentUserName() + code, status);
    }
}
