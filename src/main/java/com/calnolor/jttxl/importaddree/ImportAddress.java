/*
 * Screen for exporting organisation members into the phone's contacts. On start it opens a dialog
 * for picking one of three export modes, while a background thread loads the organisation tree
 * into corpInfos, which CorpTreeAdapter shows and edits in place. In mode 1 the user ticks units
 * in the revealed tree, mode 2 selects the current member's own unit, and mode 3 needs no
 * selection. The chosen mode and selectedOrgIds are handed to ImportAddressTask, which reports
 * back through onResult; a result dialog then closes the screen.
 */
package com.calnolor.jttxl.importaddree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.importaddree.bean.CorpInfo;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImportAddress extends BaseActivity implements View.OnClickListener, ImportAddressTask.ResultCallBack {
    private TextView cancelButton;
    private TextView startButton;
    private RadioGroup importTypeGroup;
    private RadioButton selectCorpRadio;
    private RadioButton myCorpRadio;
    private RadioButton secondManagerRadio;
    private ListView corpListView;
    private LinearLayout bottomLayout;
    private LinearLayout submitLayout;
    private LoadingDialog loadingDialog;

    private String logTag = "ImportAddress";
    /**
     * Chosen export mode: -1 until the user picks one, then 1, 2 or 3 as set in
     * onImportTypeChanged, and passed on as the task's mode.
     */
    private int importMode = -1;
    private WeixinService weixinService;
    private List<CorpInfo> corpInfos = new ArrayList<CorpInfo>();
    /**
     * Public because CorpTreeAdapter adds and removes corp codes here directly. Being a list, it
     * can hold the same code twice, and the task removes duplicates before use in modes 1 and 2.
     */
    public List<String> selectedOrgIds = new ArrayList<String>();
    private CorpTreeAdapter adapter;
    /**
     * True while the background tree load runs; the start button uses it to decide whether the
     * loading dialog must cover the list.
     */
    private boolean loading = false;
    private AlertDialog selectionDialog;

    /**
     * Created on the main thread, so messages sent from the loading thread are handled on the UI
     * thread, where the dialog and adapter may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 is sent once the tree load has filled corpInfos. The adapter already
                // holds that list, so a notify is enough to show the new rows.
                case 1:
                    loading = false;
                    loadingDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_address_layout);
        weixinService = new WeixinService(this);
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed);
        loadingDialog.setLoadingText("正在获取通讯录信息..");
        loadingDialog.setCancelable(false);
        initViews();
        bindButtons();
        showSelectionDialog();
        // The load starts before the adapter exists, but this handler's message cannot be
        // processed until onCreate returns, so adapter is set by the time case 1 runs.
        loadCorpTree();
        initAdapter();
    }

    private void loadCorpTree() {
        // The root node is built on the UI thread at depth 1, taking its code from the root
        // enterprise and its name from the current enterprise; its children load at depth 2.
        final CorpInfo rootCorp = new CorpInfo();
        rootCorp.setVisible(true);
        rootCorp.setLeaf(false);
        rootCorp.setExpanded(false);
        rootCorp.setChecked(true);
        rootCorp.setDepth(1);
        EnterpriseInfo enterpriseInfo = LoginUtil.findCurrentEnterpriseInfo();
        rootCorp.setCorpCode(weixinService.getRootEnterpriseInfo(LoginUtil.getEnterpriseCorpId()).getId());
        rootCorp.setCorpName(enterpriseInfo.getCompanyName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                loading = true;
                rootCorp.setChildren(weixinService.getCorpTree(rootCorp.getCorpCode(),
                        ImportAddress.this,
                        rootCorp.getDepth() + 1));
                // The list starts as the root followed by its direct children, matching the root
                // being marked visible, that is, expanded one level.
                ImportAddress.this.corpInfos.add(rootCorp);
                ImportAddress.this.corpInfos.addAll(rootCorp.getChildren());
                List<CorpInfo> unique = removeDuplicates(ImportAddress.this.corpInfos);
                // The list is cleared and refilled rather than replaced, because the adapter keeps
                // a reference to this same List object.
                ImportAddress.this.corpInfos.clear();
                ImportAddress.this.corpInfos.addAll(unique);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Keeps the first occurrence of each element, judged by equals and hashCode, in the original
     * order; for example [A, B, A] gives [A, B].
     */
    private List removeDuplicates(List list) {
        Set s = new HashSet();
        List<Object> newList = new ArrayList<>();
        for (Object obj : list) {
            if (s.add(obj))
                newList.add(obj);
        }
        return newList;
    }

    private void initAdapter() {
        adapter = new CorpTreeAdapter(corpInfos, this);
        corpListView.setAdapter(adapter);
    }

    private void showSelectionDialog() {
        View view = getLayoutInflater().inflate(R.layout.import_address_selection_layout, null);
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ImportAddress.this);
        builder.setView(view, -10, -10, -10, -10);
        selectCorpRadio = (RadioButton) view.findViewById(R.id.select_corp_import);
        myCorpRadio = view.findViewById(R.id.import_my_crop);
        secondManagerRadio = view.findViewById(R.id.import_second_manager);
        importTypeGroup = (RadioGroup) view.findViewById(R.id.import_type);
        cancelButton = (TextView) view.findViewById(R.id.import_address_cancel);
        cancelButton.setOnClickListener(this);
        startButton = (TextView) view.findViewById(R.id.import_address_start);
        startButton.setOnClickListener(this);
        importTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                onImportTypeChanged(checkedId);
            }
        });
        builder.setCancelable(false);
        selectionDialog = builder.show();
    }

    private void bindButtons() {
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.btn_corp_submit).setOnClickListener(this);
    }

    private void initViews() {
        corpListView = (ListView) findViewById(R.id.crop_list);
        bottomLayout = (LinearLayout) findViewById(R.id.line_bottom);
        submitLayout = (LinearLayout) findViewById(R.id.btn_corp_submit);
        // The submit bar stays hidden until mode 1 is started, since only that mode needs a manual
        // selection.
        bottomLayout.setVisibility(View.GONE);
    }

    private void onImportTypeChanged(int checkedId) {
        switch (checkedId) {
            case R.id.select_corp_import:
                // A selection made in mode 1 survives re-picking mode 1, but it is cleared when
                // coming from another mode, so mode 2's code does not carry over.
                if (importMode != 1) {
                    selectedOrgIds.clear();
                }
                importMode = 1;
                selectCorpRadio.setButtonDrawable(R.drawable.check_select);
                myCorpRadio.setButtonDrawable(R.drawable.check);
                secondManagerRadio.setButtonDrawable(R.drawable.check);
                break;
            case R.id.import_my_crop:
                importMode = 2;
                selectedOrgIds.clear();
                // Mode 2 replaces the selection with the single org number of the logged-in
                // member.
                WeixinInfo weixinInfo = weixinService.getMemberById(LoginUtil.getCurrentMemberId(), this);
                selectedOrgIds.add(weixinInfo.getOrgNum());
                myCorpRadio.setButtonDrawable(R.drawable.check_select);
                selectCorpRadio.setButtonDrawable(R.drawable.check);
                secondManagerRadio.setButtonDrawable(R.drawable.check);
                break;
            case R.id.import_second_manager:
                // Mode 3 leaves selectedOrgIds as it is, and the task does not read it in that
                // mode.
                importMode = 3;
                secondManagerRadio.setButtonDrawable(R.drawable.check_select);
                myCorpRadio.setButtonDrawable(R.drawable.check);
                selectCorpRadio.setButtonDrawable(R.drawable.check);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cancel:
                dismissDialog();
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                break;
            case R.id.btn_corp_submit:
                // The bottom bar is only made visible in mode 1, so this exports the units ticked
                // so far with that mode.
                new ImportAddressTask(this, selectedOrgIds, importMode, this).execute(new Void[0]);
                break;
            case R.id.import_address_cancel:
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                break;
            case R.id.import_address_start:
                // Pressing start without a chosen mode only shows a toast and keeps the dialog
                // open.
                if (importMode != -1) {
                    selectionDialog.dismiss();
                    if (importMode == 1) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        dismissDialog();
                        // If the tree is still loading, the loading dialog covers the list until
                        // message 1 dismisses it.
                        if (loading) {
                            loadingDialog.show();
                        }
                    } else {
                        // Modes 2 and 3 need no tree, so the export starts at once.
                        new ImportAddressTask(this, selectedOrgIds, importMode, this).execute(new Void[0]);
                    }
                } else {
                    ToastUtils toastUtils = new ToastUtils(this);
                    toastUtils.show("请先选择一种导出方式！");
                }
                break;
        }
    }

    private void dismissDialog() {
        if (selectionDialog != null) {
            if (selectionDialog.isShowing()) {
                selectionDialog.dismiss();
            }
        }
    }

    @Override
    public void onResult(String result, int contactCount) {
        Log.i(logTag, result);
        // Only the exact status "ok" counts as success; "error" from the task shows the failure
        // message.
        showResultDialog(result.equals("ok"), contactCount);
    }

    private void showResultDialog(boolean success, int contactCount) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setCancelable(true);
        if (success) {
            builder.setMessage("导出成功！" + contactCount + "人已导出至手机通讯录！");
        } else {
            builder.setMessage("信息导出失败！");
        }
        // Confirming the result dialog also closes the screen, whatever the outcome.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        builder.show();
    }
}
