/*
 * Shows a list of balance and data-usage query services for the device's own line. On creation it
 * checks the phone-state permission, reads the line number and subscriber id into fields, and
 * fills the shared services list that the adapter displays. If the permission must first be
 * requested, the list is filled later in the permission callback and the adapter is told to
 * refresh. Tapping an entry opens a query screen with the phone number, type, title and source
 * page as extras. Without network, the balance entry instead offers an SMS balance query once the
 * send-SMS permission is held.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.util.ArrayList;

/**
 * 名称：StartFeiXinCheckActivity
 *  描述：余额与流量查询服务页面
 * <p>
 */

public class StartFeiXinCheckActivity extends CustomActionBarActivity {

    private CustomActionBar actionBar;
    private ListView listView;
    private NumberSvcAdapter adapter;
    Intent nextIntent;
    /**
     * Set by loadPhoneInfo; phoneNumber and operator stay null when the phone-state permission is
     * refused or the ids cannot be read.
     */
    String phoneNumber;
    /**
     * Taken from the tapped service just before each query screen is started.
     */
    String title;
    String operator;
    /**
     * Handed to the adapter in initListView; buildServiceList appends to this same instance, so
     * its entries appear once the adapter reads or is notified of the list.
     */
    ArrayList<SvcsEntity> services = new ArrayList<SvcsEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_yp_numsvc_common_layout);
        initActionBar();
        // Runs before initListView so that, with the permission already held, services is filled
        // first and the adapter built next shows the entries without a refresh.
        checkPhonePermission();
        initListView();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because each request here asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 104 is the send-SMS request from the balance entry, so granting it goes straight on
            // to the SMS confirmation.
            if (requestCode == 104) {
                showSmsConfirmDialog();
            }
            // 102 is the phone-state request from checkPhonePermission; the adapter already exists
            // by then, so it must be notified to show the entries added after onCreate.
            if (requestCode == 102) {
                loadPhoneInfo();
                buildServiceList();
                adapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * 对话框展示
     *
     * @param message 提示内容
     */
    final void showMessage(String message) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
    }

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        actionBar = getCustomActionBar();
        actionBar.setTextTitle("查询服务");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartFeiXinCheckActivity.this.finish();
            }
        });
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_num_svc);
        adapter = new NumberSvcAdapter(this, services);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked position and indexes services directly, since the adapter
                // shows that same list.
                ServiceEntity svc = services.get(arg2).getServiceEntity();
                if ("yecx".equals(svc.getType())) {
                    UsageLogger.logEvent("secondpage", "service", "yecx");
                    // Without network the balance query falls back to SMS; the return keeps
                    // control from reaching the intent code below.
                    if (!TelephonyUtils.isNetworkAvailable()) {
                        if (ContextCompat.checkSelfPermission(StartFeiXinCheckActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(StartFeiXinCheckActivity.this, new String[]{Manifest.permission.SEND_SMS}, 104);
                        } else {
                            showSmsConfirmDialog();
                        }
                        return;
                    }
                    title = svc.getName();
                    nextIntent = new Intent(StartFeiXinCheckActivity.this, BalanceCheckActivity.class);
                    nextIntent.putExtra("phoneNumber", phoneNumber);
                    nextIntent.putExtra("type", "yecx");
                } else if ("llcx".equals(svc.getType())) {
                    UsageLogger.logEvent("secondpage", "service", "llcx");
                    // The data-usage query has no SMS fallback, so offline it only shows a
                    // message.
                    if (!TelephonyUtils.isNetworkAvailable()) {
                        showMessage("请检查网络是否正常启用，再进行查询！");
                        return;
                    }
                    title = svc.getName();
                    nextIntent = new Intent(StartFeiXinCheckActivity.this, FlowCheckActivity.class);
                    nextIntent.putExtra("phoneNumber", phoneNumber);
                    nextIntent.putExtra("type", "llcx");
                }
                // Extras shared by both branches, added to whichever intent was just built.
                nextIntent.putExtra("lastPage", "secondpage");
                nextIntent.putExtra("title", title);
                startActivity(nextIntent);
            }
        });
    }

    /**
     * 检查电话权限
     */
    private void checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 申请授权。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
        } else {
            loadPhoneInfo();
            buildServiceList();
        }
    }

    /**
     * 短信确认框
     */
    final void showSmsConfirmDialog() {
        // Confirming passes the stored phoneNumber and operator to TelephonyUtils; the cancel
        // button only closes the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("您的手机将向运营商发送一条短信查询话费余额").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TelephonyUtils.getInstance(StartFeiXinCheckActivity.this).queryBalanceByOperator(
                    phoneNumber, operator);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 加载手机信息
     */
    private void loadPhoneInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) App.getContext().getSystemService(
            Context.TELEPHONY_SERVICE);
        phoneNumber = telephonyManager.getLine1Number();
        // Falls back to the SIM serial number when no subscriber id is returned.
        String subscriberId = telephonyManager.getSubscriberId();
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = telephonyManager.getSimSerialNumber();
        }
        // At least five characters are needed for the substring below; the dialog cannot be
        // cancelled, and its button finishes the activity.
        if (TextUtils.isEmpty(subscriberId) || subscriberId.length() < 5) {
            new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前手机号码无法获取，请致电运营商查询！")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).show();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).show();
        } else {
            // The first five characters become the operator, e.g. "ABCDE12345" gives "ABCDE"; in
            // either dialog branch operator stays null.
            operator = subscriberId.substring(0, 5);
        }
    }

    /**
     * 建立服务列表
     */
    private void buildServiceList() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("operator", operator);

        // The balance entry is always added, whatever the operator.
        SvcsEntity svc = new SvcsEntity();
        ServiceEntity entity = new ServiceEntity();
        entity.setName("余额查询");
        entity.setType("yecx");
        svc.setServiceEntity(entity);
        svc.setType(0);
        services.add(svc);
        // The data-usage entry is added only when the operator equals one of these three values; a
        // null operator matches none because equals is called on the literals.
        if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
            SvcsEntity svc1 = new SvcsEntity();
            ServiceEntity entity1 = new ServiceEntity();
            entity1.setName("流量查询");
            entity1.setType("llcx");
            svc1.setServiceEntity(entity1);
            svc1.setType(0);
            services.add(svc1);
        }
    }


}
