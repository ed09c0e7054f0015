/*
 * Shows the user's saved contacts, first from a comma-separated id string kept in shared
 * preferences and then from the server's list. refreshContacts fills the shared contacts list from
 * that local cache, pushes it to the adapter through updateAdapter, and starts GeneralContactTask.
 * That task's onPostExecute rebuilds contacts from request "5006" and rewrites the cache.
 * confirmDelete asks for confirmation, sends request "5008", and on response code "0000" removes
 * the id from the cache and the list. A receiver registered in onCreate and unregistered in
 * onDestroy triggers refreshes (type 1004) and deletions (type 1007) from broadcasts.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.ContactsAdapter;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class WeixinSCdetailsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // Sent as the "WEXIN_SC" extra when onClick opens the selector; being public and static, it
    // can be read without an instance.
    public static String wexinScFlag = "fqwwrjj;k;l";
    private TextView titleView;
    private ListView listView;
    private LinearLayout recentContactLayout;
    private FrameLayout addContactButton;

    private LoadingDialog loadingDialog2;

    // Null until the first updateAdapter call creates it; refreshContacts reads its count only
    // after that call.
    private ContactsAdapter adapter;

    private WeixinService service = new WeixinService();
    private IntentFilter filter;
    // Registered in onCreate with the action filter below and unregistered in onDestroy.
    private Broad receiver = new Broad();
    // The list handed to the adapter; it is cleared and refilled only in UI-thread code (lifecycle
    // methods, onPostExecute, dialog and receiver callbacks), never in doInBackground.
    private List<WeixinInfo> contacts = new ArrayList<>();
    private ImageView emptyImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.recentcontact_activity);
        ActivityManager.addActivity(this);
        // Only this action reaches the receiver; onReceive then branches on the "type" extra.
        filter = new IntentFilter("com.bramero.WeixinAddressActivity");
        this.registerReceiver(receiver, filter);
        // Must follow setContentView so the findViewById calls in initCache find the inflated
        // views.
        initCache();
    }

    public void initCache() {
        titleView = (TextView) findViewById(R.id.sc_title);
        listView = (ListView) findViewById(R.id.general_contact_list);
        recentContactLayout = (LinearLayout) findViewById(R.id.recentcontact_onclick);
        addContactButton = (FrameLayout) findViewById(R.id.iv_add_general_contact);
        emptyImage = (ImageView) findViewById(R.id.sc_msg_detail_image);
        titleView.setText("我的收藏");
        recentContactLayout.setOnClickListener(this);
        addContactButton.setVisibility(View.VISIBLE);
        addContactButton.setOnClickListener(this);
        // onResume runs right after onCreate and refreshes again, so each launch starts two server
        // syncs.
        refreshContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reflects the list before the refresh below, which sets the image again from the adapter
        // count.
        if (contacts.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
        refreshContacts();
    }

    /**
     * 刷新常用联系人列表
     */
    public void refreshContacts() {
        // Comma-separated member ids, e.g. "12,34" leads to two detail lookups below.
        String memberIds = VWeChatApplication.getInstance().getSharePreferenceUtil().getGeneralContacts();
        // Clearing first means ids that no longer resolve drop out of the list instead of piling
        // up.
        contacts.clear();
        if (!StringUtils.isEmpty(memberIds)) {
            // String.split drops trailing empty entries, so "12,34," yields two ids; an empty
            // middle entry such as in "12,,34" is still looked up.
            String[] ids = memberIds.split(",");
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    WeixinInfo info = service.getMemberDetailWithPart(ids[i], this);
                    // Ids without local details are skipped here, whereas parseContacts builds a
                    // placeholder entry for them.
                    if (info != null) {
                        contacts.add(info);
                    }
                }
            }
        }
        // Must come before adapter.getCount below, because on the first call it is what creates
        // the adapter.
        updateAdapter();
        //同步服务器上的常用联系人
        new GeneralContactTask().execute(new Void[0]);
        // Counts only the locally cached result; the server result arrives later and updateAdapter
        // sets the image again.
        if (adapter.getCount() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateEmptyView() {
        if (contacts != null && contacts.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    // The first call builds the adapter in mode 1, loads enterprise info and attaches it to the
    // list view; later calls only pass the current list and notify.
    public void updateAdapter() {
        if (adapter == null) {
            adapter = new ContactsAdapter(contacts, this, 1);
            adapter.loadEnterpriseInfo();
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setTopContacts(contacts);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Position indexes contacts directly; a null entry opens nothing.
        WeixinInfo info = contacts.get(position);
        if (info != null) {
            openDetails(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recentcontact_onclick:
                finish();
                break;
            case R.id.iv_add_general_contact:
                // Request code 216 is the one onActivityResult checks before reloading.
                Intent intent2 = new Intent(this, AddressMainSelectorActivity.class);
                intent2.putExtra("isAllDepart", true);
                intent2.putExtra("isAddGeneralContact", true);
                intent2.putExtra("hideGroup", true);
                intent2.putExtra("WEXIN_SC", wexinScFlag);
                startActivityForResult(intent2, 216);
                break;
        }
        // Reached for every click, whichever case ran.
        finish();
    }

    private void openDetails(WeixinInfo info) {
        Intent intent = new Intent(this, WeixinDetailsActivity.class);
        // Only the member id carries data; orgName is empty and an empty bundle adds no extras.
        intent.putExtra("memberId", info.getId());
        intent.putExtra("orgName", "");
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    // Position is an index into contacts and is captured for the confirm listener.
    public void confirmDelete(final int position) {
        final AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("确定删除吗?").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only checks that the list is non-empty; the position itself is used as
                        // given.
                        if (contacts != null && contacts.size() > 0) {
                            // The id is read when the user confirms, before the request starts, so
                            // the cache removal later uses this same id.
                            final String id2 = contacts.get(position).getId();
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    // The cast holds because execute passes the Void[] array built
                                    // at the call site as the params array.
                                    return requestDelete((Void[]) params);
                                }

                                @Override
                                protected void onPostExecute(Object object) {
                                    handleDeleteResult((String) object);
                                }

                                @Override
                                protected void onPreExecute() {
                                    // Kept in a field so handleDeleteResult can dismiss it once
                                    // the response arrives.
                                    loadingDialog2 = new LoadingDialog(
                                            WeixinSCdetailsActivity.this, R.style.dialogNeed, "正在删除...");
                                    loadingDialog2.show();
                                    super.onPreExecute();
                                }

                                protected String requestDelete(Void... v) {
                                    HashMap params = new HashMap<>();
                                    params.put("toUserId", id2);
                                    // Sends the toUserId map as request "5008"; the raw response
                                    // string goes to onPostExecute.
                                    return HttpUtil.getInstance().requestAes(params, "5008");
                                }

                                protected void handleDeleteResult(String data) {
                                    // Dismissed before parsing, so the dialog closes on success,
                                    // failure and parse errors alike.
                                    if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                                        loadingDialog2.dismiss();
                                    }
                                    try {
                                        // A null or malformed response ends in the catch block
                                        // below and shows the server-error toast.
                                        JSONObject json = JSON.parseObject(data);
                                        if ("0000".equals(json.getString("response_code"))) {
                                            Toast.makeText(WeixinSCdetailsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                            //本地缓存
                                            VWeChatApplication.getInstance().getSharePreferenceUtil().removeGeneralContact(id2);
                                            // Removes by the original index after the cached id is
                                            // dropped, then redraws and updates the empty image.
                                            contacts.remove(position);
                                            updateAdapter();
                                        } else {
                                            Toast.makeText(WeixinSCdetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(WeixinSCdetailsActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute(new Void[0]);
                        }
                    }
                }).setNegativeButton(
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        // The dialog cannot be cancelled, so only its buttons close it; the negative button does
        // nothing else.
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Rebuilds from the cache and syncs with the server after the selector returns.
    private void reload() {
        refreshContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Broadcasts type 16 on this action whenever the screen is destroyed.
        Intent voipIntent = new Intent("com.bramero.voipapp9");
        voipIntent.putExtra("type", 16);
        sendBroadcast(voipIntent);
        addContactButton.setVisibility(View.GONE);
        ActivityManager.removeActivity(this);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so any return from the selector triggers a reload.
        if (requestCode == 216) {
            reload();
        }
    }

    // A raw AsyncTask: requestContacts runs off the UI thread, and parseContacts runs on it, where
    // touching contacts and the adapter is allowed.
    class GeneralContactTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestContacts((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            parseContacts((String) object);
        }

        protected String requestContacts(Void... v) {
            HashMap params = new HashMap<>();
            // Sends an empty parameter map as request "5006".
            return HttpUtil.getInstance().requestAes(params, "5006");
        }

        protected void parseContacts(String data) {
            // A null or empty response leaves the current list and cache untouched.
            if (!StringUtils.isEmpty(data)) {
                try {
                    JSONObject json = JSON.parseObject(data);
                    if (json != null) {
                        // The code is read from the outer JSON; the contact payload comes from the
                        // decrypted object.
                        String code = json.getString("response_code");
                        JSONObject responseJSONObject = AllUtil.decryptResponse(getApplicationContext(), json);
                        if ("0000".equals(code)) {
                            JSONArray contactList = responseJSONObject.getJSONArray("contactList");
                            // With "0000" but an empty or missing contactList, the list becomes
                            // empty while the cached ids stay as they were.
                            contacts.clear();
                            if (contactList != null && contactList.size() > 0) {
                                SharePreferenceUtil spu = VWeChatApplication.getInstance().getSharePreferenceUtil();
                                // The cache is rebuilt from the server ids, in server order.
                                spu.clearGeneralContacts();

                                for (int i = 0; i < contactList.size(); i++) {
                                    JSONObject tmpJSONObject = contactList.getJSONObject(i);
                                    String memberId = tmpJSONObject.getString("memId");
                                    if (!StringUtils.isEmpty(memberId)) {
                                        // Local details are preferred; otherwise an entry is built
                                        // from the server's partName, telNum and memberName, plus
                                        // the current enterprise corp id.
                                        WeixinInfo memberInfo = service.getMemberDetailWithPart(memberId, getApplicationContext());
                                        if (memberInfo != null) {
                                            contacts.add(memberInfo);
                                        } else {
                                            WeixinInfo info = new WeixinInfo();
                                            info.setId(memberId);
                                            info.setPartName(tmpJSONObject.getString("partName"));
                                            info.setTelNum(tmpJSONObject.getString("telNum"));
                                            info.setMemberName(tmpJSONObject.getString("memberName"));
                                            info.setCorpId(LoginUtil.getEnterpriseCorpId());
                                            contacts.add(info);
                                        }
                                        // Every non-empty id is cached, whether it was resolved
                                        // locally or built as a placeholder.
                                        spu.addGeneralContact(memberId);
                                    }
                                }
                            }
                            // Runs for any "0000" response, including an empty list, and updates
                            // the empty image.
                            updateAdapter();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the list keeps whatever entries were added
                    // before the failure.
                    e.printStackTrace();
                }
            }
        }
    }

    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to 0, which matches neither branch, so broadcasts without a type
            // do nothing.
            int code = intent.getIntExtra("type", 0);
            if (code == 1004) {
                // refreshContacts already notifies the adapter and starts a new server sync.
                refreshContacts();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (contacts.size() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    emptyImage.setVisibility(View.GONE);
                }
            }
            if (code == 1007) {
                // -1 is the default when no position is sent; the dialog is then skipped.
                int position = intent.getIntExtra("position", -1);
                if (position != -1) {
                    confirmDelete(position);
                }
                // Runs before the user answers the dialog, so it reflects the list before any
                // deletion.
                if (contacts.size() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    emptyImage.setVisibility(View.GONE);
                }
            }
        }
    }
}
