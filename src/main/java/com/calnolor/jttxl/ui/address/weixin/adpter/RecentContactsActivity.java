/*
 * Shows the user's recent contacts fetched from the server, lets them be re-sorted from a
 * drop-down popup, and deletes contacts either one at a time by long press or in bulk from an edit
 * mode with checkboxes. Loading and deletion run on worker threads, and their results reach the UI
 * as messages to handler. Its case 0 installs the list and resets selection state, and cases 1 and
 * 2 report the deletion outcome, with success triggering a reload in the current sortType.
 * checkedStates is kept index-aligned with contacts. A receiver registered in onCreate and
 * unregistered in onDestroy reloads the list on request.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.adapter.RecentContactsAdapter;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.model.bean.RecentContactsbean;
import com.calnolor.jttxl.model.bean.RecentContactsbean.ContentBean;
import com.calnolor.jttxl.ui.TestList;
import com.calnolor.jttxl.ui.address.util.AlertDialogUtil;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 新版本最近联系人
 */
public class RecentContactsActivity extends Activity implements OnClickListener{
    private ListView listView;
    /**
     * Member ID of the most recently clicked or selected contact; it is overwritten on every click
     * and inside the bulk-delete loop.
     */
    private String selectedMemberId;
    private LinearLayout backLayout;
    private LinearLayout moreLayout;
    private RelativeLayout emptyLayout;
    private LinearLayout deleteLayout;
    // 保存最近联系人的数据
    private List<TestList> contacts;
    /**
     * Created on the first load that returns data, then reused through setData.
     */
    private RecentContactsAdapter adapter;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Leftward shift for the popup, computed in initPopup from the popup's measured width.
     */
    private int popupXOffset;
    private String userId;
    private static final String TAG = RecentContactsActivity.class.getSimpleName();
    /**
     * Scratch field reused while each TestList is built in loadRecentContacts.
     */
    private TestList contact;

    // 最近联系人id
    private List<String> contactIds;
    private IntentFilter filter;
    /**
     * Lives from registration in onCreate until unregistration in onDestroy; on request it reloads
     * with the current sortType.
     */
    private broad receiver;
    private LinearLayout deleteBottomPopup;
    private TextView deleteSelectedView;
    private TextView selectAllView;
    // 联系人记录的排序方式
    private String sortType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.recentcontact_activity);

        receiver=new broad();
        filter = new IntentFilter("com.bramero.RecentContactsActivity");
        registerReceiver(receiver, filter);

        // initViews finds listView before loadRecentContacts attaches its listeners, and it starts
        // the first load, whose result arrives later through handler.
        initViews();
        initPopup();
    }

    /**
     * 初始化界面组件对象
     */
    private void initViews(){
        listView = (ListView) findViewById(R.id.general_contact_list); // 最近联系人列表
        backLayout = (LinearLayout) findViewById(R.id.recentcontact_onclick);
        moreLayout= (LinearLayout) findViewById(R.id.recentcontact_onclick3);
        emptyLayout = (RelativeLayout) findViewById(R.id.no_recent_contact_rl);
        deleteBottomPopup = (LinearLayout) findViewById(R.id.delete_bottom_popup);
        deleteSelectedView = (TextView) findViewById(R.id.delete_selected_contact);
        selectAllView = (TextView) findViewById(R.id.select_all_contacts);

        // The menu button starts visible; handler case 0 hides it again if the loaded list is
        // empty.
        moreLayout.setEnabled(true);
        moreLayout.setVisibility(View.VISIBLE);
        moreLayout.setOnClickListener(this);

        userId = LoginUtil.getMemberId(this);
        // Requests page 1 with page size 1000 in order type "1"; this call also attaches the list
        // and back listeners.
        loadRecentContacts(this, userId, "1", "1000", "1");
        // 默认为按时间顺序排列联系人记录
        sortType = "1";
        deleteSelectedView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);

    }

    // 编辑模式下与列表中联系人一一对应的选中状态
    private List<Boolean> checkedStates = new ArrayList<Boolean>();

    //控制标题右侧删除联系人显示的状态 true 显示的model false不显示的model
    private Boolean editMode =  false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recentcontact_onclick3:

                // 切换弹出窗口的显示状态
                if (!popupWindow.isShowing()) {
                    // Anchored under the menu button and shifted left by popupXOffset pixels.
                    popupWindow.showAsDropDown(findViewById(R.id.recentcontact_onclick3), -popupXOffset, 0);
                } else {
                    popupWindow.dismiss();
                }
                break;

            case R.id.select_all_contacts:

                toggleSelectAll();
                break;

            case R.id.delete_selected_contact:

                // Collects the member IDs whose checkbox is set, using the same index in contacts;
                // collection is skipped when checkedStates is longer than contacts.
                List<String> selectedIds = new ArrayList<String>();
                if (checkedStates != null && checkedStates.size() > 0) {
                    if (contacts != null && contacts.size() > 0 && checkedStates.size() <= contacts.size()) {
                        for (int i = 0; i < checkedStates.size(); i++) {
                            if (checkedStates.get(i)) {
                                selectedMemberId = contacts.get(i).getMemberId();
                                selectedIds.add(selectedMemberId);
                            }
                        }
                    }
                }
                // Receives an empty list when nothing is checked or the lists are unavailable.
                showDeleteDialog(selectedIds);

                break;

            default:
                break;
        }
    }

    /**
     * Recreated on each showDeleteDialog call; the button listeners close over the current
     * instance.
     */
    private AlertDialogUtil alertDialog;

    /**
     * Flips allSelected, writes that value into every checkedStates entry, and pushes the list to
     * the adapter; the label switches between select all and cancel select all.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, false);
                }
            }
            selectAllView.setText(getString(R.string.select_all));
        } else {
            allSelected = true;
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, true);
                }
            }
            selectAllView.setText(getString(R.string.cancel_select_all));
        }
        if (adapter != null) {
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletion runs off the UI thread, and its outcome returns as handler message 1 or 2.
     */
    private void deleteContacts(List<String> contactIds) {
        DeleteContactsThread thread = new DeleteContactsThread(contactIds);
        thread.start();
    }

    /**
     * Wires the dialog buttons: confirm dismisses it and starts deleting the given IDs, and cancel
     * only dismisses it. The IDs captured are a separate list, so later checkbox changes do not
     * alter them.
     */
    private void showDeleteDialog(final List<String> contactIds) {
        alertDialog = new AlertDialogUtil(this);

        alertDialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                deleteContacts(contactIds);
            }
        });

        alertDialog.setNegativeButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back leaves edit mode instead of closing the screen.
        if (editMode) {
            toggleEditMode();
        } else {
            super.onBackPressed();
            // Before finishing, sends the WeixinAddressActivity action with type 1004, the same
            // broadcast sent on every onResume.
            Intent intent = new Intent("com.bramero.WeixinAddressActivity");
            intent.putExtra("type", 1004);
            sendBroadcast(intent);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            finish();
        }
    }

    /**
     * 根据服务器接收信息显示联系人列表
     * @param context
     * @param userId 用户id
     * @param pageNow
     * @param pageSize
     * @param type
     */
    public void loadRecentContacts(final Context context, final String userId, final String pageNow, final String pageSize, final String type) {
        // 加载最近联系人数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread, where requestMixed returns the reply for service code
                // 10002 directly.
                Map<String, String> params = new HashMap<String, String>();
                params.put("toUserId", userId);
                params.put("pageNow", pageNow);
                params.put("pageSize", pageSize);
                params.put("type", type);
                final String value = HttpUtil.getInstance().requestMixed(params, "10002");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs back on the UI thread; an empty reply or any response code
                        // other than "0000" leaves the current list as it is and sends no message.
                        if (!StringUtils.isEmpty(value)) {
                            HttpResponse response = JSON.parseObject(value,
                                    HttpResponse.class);
                            if ("0000".equals(response.getResponseCode())) {
                                if (StringUtils.isNotEmpty(response
                                        .getResponseBody())) {
                                    String contactsInfo = response
                                            .getResponseBody();
                                    Gson gson = new Gson();
                                    RecentContactsbean recentContactsbean = gson
                                            .fromJson(contactsInfo,
                                                    RecentContactsbean.class);
                                    List<ContentBean> content = recentContactsbean
                                            .getContent();
                                    // Keeps the server's order and is used only to fetch the
                                    // matching member records.
                                    contactIds = new ArrayList<String>();
                                    for (ContentBean contentBean : content) {
                                        String toUserId = contentBean
                                                .getToUserId();
                                        contactIds.add(toUserId);
                                    }
                                    WeixinService weixinService = new WeixinService();
                                    // Only contacts whose ID appears among the returned members
                                    // reach the list; unmatched server entries are dropped.
                                    List<WeixinInfo> infos = weixinService.getMembersByIds(contactIds);
                                    contacts = new ArrayList<TestList>();

                                    // The TreeSet orders entries by TestList's natural ordering
                                    // and keeps only one of any entries that compare equal.
                                    Set<TestList> sortContacts = new TreeSet<TestList>();

                                    for (WeixinInfo weixinInfo : infos) {
                                        for (ContentBean contentBean : content) {
                                            if (contentBean.getToUserId()
                                                    .equals(weixinInfo.getId())) {
                                                // 18000 is added to the update time before AllUtil
                                                // formats it, and the requested order type is passed
                                                // into each entry.
                                                contact = new TestList(
                                                        weixinInfo.getId(),
                                                        weixinInfo.getAvatar(),
                                                        weixinInfo
                                                                .getMemberName(),
                                                        weixinInfo.getTelNum(),
                                                        AllUtil.formatMessageTime(String
                                                                .valueOf(contentBean
                                                                        .getUpdateTime()+18000L),
                                                                context),
                                                        contentBean.getCount(),
                                                        type);
                                                contact.setCount(contentBean.getCount());
                                                sortContacts.add(contact);
                                            }
                                        }
                                    }

                                    for (TestList sortContact : sortContacts) {
                                        contacts.add(sortContact);
                                    }

                                    // 将集合逆序排列
                                    Collections.reverse(contacts);
                                    // The list goes through handler rather than being applied
                                    // here, so case 0 is the single place that installs contacts
                                    // and resets selection.
                                    handler.obtainMessage(0, contacts).sendToTarget();
                                }
                            }
                        }
                    }
                });
            }
        }).start();

        // The item and back listeners are attached on every call, each replacing the previous one,
        // and they read the contacts field that a parsed reply reassigns.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMemberId = contacts.get(position).getMemberId();

                // In edit mode a tap toggles that row's checkbox state; otherwise it opens
                // WeixinDetailsActivity for the member, or shows a toast when the member ID is
                // empty.
                if (editMode) {
                    boolean isChecked = !checkedStates.get(position);
                    checkedStates.set(position, isChecked);
                    adapter.setCheckedStates(checkedStates);
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(RecentContactsActivity.this,
                            WeixinDetailsActivity.class);

                    if (!TextUtils.isEmpty(selectedMemberId)) {
                        intent.putExtra("memberId", selectedMemberId);
                        startActivity(intent);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "亲、您选择的联系人已被删除", Toast.DURATION_SHORT).show();
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press outside edit mode offers deletion of just that contact; returning
                // true in every case consumes the press.
                if (!editMode) {
                    List<String> selectedIds = new ArrayList<String>();
                    selectedMemberId = contacts.get(position).getMemberId();
                    selectedIds.add(selectedMemberId);
                    showDeleteDialog(selectedIds);
                }
                return true;
            }
        });


        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so its messages are
     * handled there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Shadows the contacts field with the list carried by the message, which is
                    // the same list loadRecentContacts assigned to the field.
                    List<TestList> contacts = (List<TestList>) msg.obj;

                    // An empty or missing list hides the menu button and shows the empty-state
                    // layout.
                    if(contacts != null && contacts.size() >= 1) {
                        moreLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        moreLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    // checkedStates is rebuilt with one false per contact, so its indices match
                    // the new list.
                    if (checkedStates != null) {
                        checkedStates.clear();
                    }

                    //初始化checkbox的选中状态
                    if (contacts != null && contacts.size() > 0) {
                        for (int i = 0; i < contacts.size(); i++) {
                            checkedStates.add(false);
                        }
                    }
                    // A new list ends edit mode and hides the delete bar, since the old selections
                    // were discarded above.
                    editMode = false;
                    deleteBottomPopup.setVisibility(View.GONE);
                    // The adapter is created once and afterwards updated in place with setData.
                    if (adapter == null) {
                        adapter = new RecentContactsAdapter(contacts, RecentContactsActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(contacts);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1://删除联系人成功
                    Toast.makeText(RecentContactsActivity.this,
                            getString(R.string.delete_contact_records_success),
                            Toast.DURATION_SHORT).show();
                    // A successful delete reloads with the current sortType, and that reload's
                    // case 0 rebuilds checkedStates and leaves edit mode.
                    loadRecentContacts(RecentContactsActivity.this, userId, "1", "1000", sortType);
                    break;
                case 2:
                    Toast.makeText(RecentContactsActivity.this,getString(R.string.delete_contact_records_failed),Toast.DURATION_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Sends the selected IDs as a list under toUserId with service code 10005, then reports to
     * handler: 1 when the response code is "0000", 2 when the reply is empty or carries any other
     * code.
     */
    class DeleteContactsThread extends Thread {

        private List<String> contactIds;

        public DeleteContactsThread(List<String> contactIds) {
            this.contactIds = contactIds;
        }

        public void run() {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            params.put("toUserId", contactIds);
            String value = HttpUtil.getInstance().requestMixed(params, "10005");
            if (TextUtils.isEmpty(value)) {
                handler.sendEmptyMessage(2);
            } else {
                HttpResponse res = JSON.parseObject(value, HttpResponse.class);
                if ("0000".equals(res.getResponseCode())) {
                    handler.sendEmptyMessage(1);
                    Log.d(TAG, "Enter run method.删除联系人请求成功");
                } else {
                    handler.sendEmptyMessage(2);
                    Log.d(TAG, "Enter run method.删除联系人请求失败");
                }
            }
        }
    }

    // 是否已全选
    private boolean allSelected = false;

    /**
     * Reloads with the current sortType only when the RecentContacts extra equals 1352; other
     * values are ignored, including the default 0 used when the extra is absent.
     */
    public class broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int a = intent.getIntExtra("RecentContacts", 0);
            if (a == 1352) {
                loadRecentContacts(RecentContactsActivity.this,
                        userId,"1", "1000", sortType);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    protected void onResume() {
        // Sends the WeixinAddressActivity broadcast with type 1004 each time the screen comes back
        // to the foreground.
        Intent intent = new Intent("com.bramero.WeixinAddressActivity");
        intent.putExtra("type", 1004);
        sendBroadcast(intent);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }


    /**
     * 初始化弹出窗口
     */
    private void initPopup() {
        popupView = View.inflate(this, R.layout.choicetoselect,
                null);
        // measure(0, 0) uses unspecified specs, so the popup has a measured width before it is
        // shown; the offset below depends on it.
        popupView.measure(0, 0);
        deleteLayout = (LinearLayout) popupView.findViewById(R.id.delete_recent_contact);

        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
                android.R.color.transparent));
        // Half the measured width plus 75: a popup 200 pixels wide gives 175, and showAsDropDown
        // then shifts it 175 pixels left.
        popupXOffset = popupWindow.getContentView().getMeasuredWidth() / 2 + 75;
        popupWindow.setFocusable(false);

        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // 自动获取焦点
        popupView.setFocusableInTouchMode(true);
        // Requests order type "2" and records it as sortType so later reloads keep it; the load
        // call itself uses its own argument.
        popupView.findViewById(R.id.ll_function2_cichu).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loadRecentContacts(RecentContactsActivity.this,userId,"1", "1000", "2");
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                        sortType = "2";
                    }
                });
        // Switches back to order type "1", the default order.
        popupView.findViewById(R.id.ll_function2_shijian).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loadRecentContacts(RecentContactsActivity.this, userId,"1", "1000", "1");
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        sortType = "1";
                        popupWindow.dismiss();
                    }
                });

        // Enters edit mode and hides the menu button, which returns when toggleEditMode leaves
        // edit mode.
        deleteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleEditMode();
                popupWindow.dismiss();
                moreLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Flips editMode and mirrors it to the adapter and to the bottom delete bar; only leaving edit
     * mode touches the menu button, making it visible again.
     */
    private void toggleEditMode() {
        if (editMode) {
            editMode = false;
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            editMode = true;
        }

        if (editMode && adapter != null) {
            adapter.setEditMode(true);
        } else if (adapter != null) {
            adapter.setEditMode(false);
        }

        if (editMode) {
            deleteBottomPopup.setVisibility(View.VISIBLE);
        } else {
            deleteBottomPopup.setVisibility(View.GONE);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


}
