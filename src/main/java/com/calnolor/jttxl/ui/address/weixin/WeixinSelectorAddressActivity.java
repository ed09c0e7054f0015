/*
 * Shows a company's organization tree as a list inside a parent AddressMainSelectorActivity, lets
 * the user open departments (type 0 rows) and tick members up to a count limit. Member ticks are
 * sent out as broadcasts, while the Broad receiver takes in selection lists, limits and navigation
 * commands and keeps selectedNames and selectedCount in step. The history stack holds the open
 * path; loadContacts fetches page 1 of a node and loadNextPage keeps fetching while pages come
 * back full. Typing in the parent's search box is debounced through a Timer and a main-thread
 * Handler. Members are keyed everywhere by the string name#tel#id#avatar#email.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.selector.adapter.WeixinSelectorAdpter;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录组织架构Activity
 */
public class WeixinSelectorAddressActivity extends Activity {
    /**
     * Rows currently shown; click handling indexes into this list by position, so it must be the
     * list the adapter was last given. Query callbacks replace it with the list they receive.
     */
    private List<WeixinInfo> contacts = new ArrayList<WeixinInfo>();
    private ListView listView;
    private WeixinSelectorAdpter adapter;
    WeixinService weixinService;
    /**
     * Total selection limit: taken from the cached "needCountStr", overridden by the "personCount"
     * extra, else Constant.sizeLimit. The room left for new ticks is maxCount - initCount.
     */
    private int maxCount = 100;
    /**
     * Number of members counted as already taken; starts from the "initCount" extra and is
     * overwritten by every broadcast Broad receives (0 when that extra is absent).
     */
    private int initCount = 0;
    /** 为true时列表中保留自己 */
    public boolean alone = false;
    private LinearLayout groupLayout;
    private boolean hideGroup = false;
    /**
     * Number shown in the limit toasts; from the "tishi" extra, falling back to maxCount only when
     * a limit string was found.
     */
    private int tipCount = 0;
    /**
     * 已进入的节点路径
     */
    Stack<WeixinInfo> history = new Stack<WeixinInfo>();
    private EditText searchText;
    private Broad receiver;
    IntentFilter receiverFilter;
    /**
     * Set true on every keystroke and back to false when loadContacts starts; loadNextPage only
     * appends pages while it is false.
     */
    private boolean searching = false;
    /**
     * Compared with maxCount - initCount before a member may be ticked; Broad sets or adjusts it
     * from incoming broadcasts.
     */
    public int selectedCount = 0;
    /**
     * Member keys in name#tel#id#avatar#email form; copied into adapter.checkedStates as "1" after
     * most broadcasts.
     */
    public List<String> selectedNames = new ArrayList<String>();
    /**
     * Filled only by a type 8 broadcast and then appended to selectedNames.
     */
    public List<String> extraNames = new ArrayList<String>();
    private ACache cache;
    private boolean isSendCard;
    /**
     * When true, members listed in the parent's originalNames cannot be unticked.
     */
    private boolean keepMember;
    /**
     * When true, listed contacts' phone numbers are sent to the server before the list is shown,
     * and rows drawn at alpha 0.5 cannot be ticked.
     */
    public boolean isWorkerInvite;
    /**
     * When true, every loaded or searched list is passed through filterSelectable.
     */
    private boolean addGeneralContact;
    /** 转发传过来的文件集合 **/
    private ArrayList<String> cloudFiles;
    /** 是否转发到云盘 **/
    private boolean addressCloudFlag;
    /**
     * Set by a type 16 broadcast and passed on to the group selector.
     */
    private boolean cloudPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_list);
        cache = ACache.get(this);
        ((AddressMainSelectorActivity) getParent()).originalNames.clear();
        String limitSize = cache.getAsString("needCountStr");
        // An explicit "personCount" wins over the cached value: cache "50" with personCount 9
        // gives limitSize "9".
        int personCount = getIntent().getIntExtra("personCount", -1);
        if (personCount != -1) {
            limitSize = personCount + "";
        }
        tipCount = getIntent().getIntExtra("tishi", -1);
        isSendCard = getIntent().getBooleanExtra("isSendCarte", false);
        keepMember = getIntent().getBooleanExtra("isKeepMember", false);
        isWorkerInvite = getIntent().getBooleanExtra("isWorkerInvicate", false);
        addGeneralContact = getIntent().getBooleanExtra("isAddGeneralContact", false);
        alone = getIntent().getBooleanExtra("isAlone", false);
        initCount = getIntent().getIntExtra("initCount", 0);
        // Example: no limit string gives maxCount = Constant.sizeLimit and tipCount stays as
        // passed (possibly -1); "10" gives maxCount 10 and tipCount 10 when "tishi" was absent. A
        // non-numeric string throws NumberFormatException out of onCreate.
        if (limitSize == null || "".equals(limitSize)) {
            maxCount = Constant.sizeLimit;
        } else {
            maxCount = new Integer(limitSize);
            if (tipCount == -1) {
                tipCount = maxCount;
            }
        }
        receiver = new Broad();
        // This activity's own action; the registration is undone in onDestroy.
        receiverFilter = new IntentFilter("com.bramero.weixin");
        registerReceiver(receiver, receiverFilter);
        weixinService = new WeixinService(this);
        initViews();
        loadRootLevel();
        bindListeners();
    }

    /**
     * 点击后退按钮
     */
    private void goBack() {
        // A non-blank search is cleared first, which fires the text watcher and later reloads the
        // current node. Otherwise the current node is popped: if a parent remains it is reloaded,
        // and if the stack is now empty the current chat is cleared and a type 4 broadcast goes to
        // the selector host. Example: [root, deptA] becomes [root] and root is shown; [root]
        // becomes empty and the broadcast is sent.
        if (searchText.getText() != null
                && !"".equals(searchText.getText().toString().trim())) {
            searchText.setText("");
        } else {
            if (!history.isEmpty()) {
                history.pop();
                if (!history.isEmpty()) {
                    refreshList();
                    return;
                }
            }
            VWeChatApplication.getInstance().setCurrentChat((ChatEntity) null);
            Intent k = new Intent("com.bramero.voipapp10");
            k.putExtra("type", 4);
            sendBroadcast(k);
        } 
    }

    /**
     * 刷新列表
     */
    protected void refreshList() {

        // Reloads the top node from page 1 and makes it currentInfo; does nothing when the path is
        // empty.
        if (!history.isEmpty()) {
            currentInfo = history.peek();
            loadContacts(history.peek().getId());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * 绑定相关监听事件
     */
    private void bindListeners() {
        // Department rows (type 0) are opened; any other row is toggled, with its current state
        // read from the checkbox in the row's view holder.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                WeixinInfo info = contacts.get(position);
                if (info != null) {
                    if (info.getType() == 0) {// 企业
                        enterNode(info);
                    } else {// 员工，则选择
                        @SuppressWarnings("static-access")
                        WeixinSelectorAdpter.ViewHolder holder = (WeixinSelectorAdpter.ViewHolder) view
                                .getTag();
                        if (holder.checkBox.isChecked()) {// 取消选择
                            // Same key format as adapter.checkedStates and selectedNames, so the
                            // three stay comparable.
                            String str = contacts.get(position).getMemberName() + "#"
                                    + contacts.get(position).getTelNum() + "#"
                                    + contacts.get(position).getId() + "#"
                                    + contacts.get(position).getAvatar() + "#"
                                    + contacts.get(position).getEmail();

                            /*
                             * 保留的成员不可取消选择
                             */
                            if (keepMember 
                                    && ((AddressMainSelectorActivity) getParent()).originalNames.contains(str)) {

                            } else {
                                holder.checkBox.setChecked(false);
                                holder.checkBox.setButtonDrawable(R.drawable.check_unremember);
                                // "0" marks the key unchecked for the adapter; selectedCount is
                                // not changed here but by whatever broadcast later reaches Broad.
                                adapter.checkedStates.put(str, "0");

                                Intent i = new Intent("com.bramero.voipapp10");
                                i.putExtra("type", 1);
                                i.putExtra("event", 1);
                                i.putExtra("todo", 1);
                                i.putExtra("name", str);
                                sendBroadcast(i);
                            }
                        } else {// 选择
                            // In invite mode a row dimmed to alpha 0.5 is not tickable.
                            if (isWorkerInvite
                                    && holder.personLayout.getAlpha() == 0.5f) {
                                return;
                            }
                            // Room left, e.g. maxCount 100 and initCount 3 give 97; once
                            // selectedCount reaches 97 the tick is undone, the key is marked "0"
                            // and the limit toast is shown.
                            int count = maxCount - initCount;
                            if (selectedCount >= count) {// 大于，限制不能再选了
                                holder.checkBox.setChecked(false);
                                String str = contacts.get(position)
                                        .getMemberName()
                                        + "#"
                                        + contacts.get(position).getTelNum()
                                        + "#"
                                        + contacts.get(position).getId()
                                        + "#"
                                        + contacts.get(position).getAvatar()
                                        + "#"
                                        + contacts.get(position).getEmail();
                                adapter.checkedStates.put(str, "0");
                                Toast.makeText(
                                        WeixinSelectorAddressActivity.this,
                                        "您选择的人数不能多于" + tipCount + "人",
                                        Toast.LENGTH_SHORT).show();
                            } else {// 可以再选择成员
                                holder.checkBox.setChecked(true);
                                holder.checkBox
                                        .setButtonDrawable(R.drawable.check_remember);
                                String str = contacts.get(position)
                                        .getMemberName()
                                        + "#"
                                        + contacts.get(position).getTelNum()
                                        + "#"
                                        + contacts.get(position).getId()
                                        + "#"
                                        + contacts.get(position).getAvatar()
                                        + "#"
                                        + contacts.get(position).getEmail();
                                adapter.checkedStates.put(str, "1");
                                Intent i = new Intent("com.bramero.voipapp10");
                                i.putExtra("type", 0);
                                i.putExtra("event", 1);
                                i.putExtra("todo", 0);
                                i.putExtra(
                                        "name",
                                        contacts.get(position).getMemberName()
                                                + "#"
                                                + contacts.get(position)
                                                        .getTelNum()
                                                + "#"
                                                + contacts.get(position)
                                                        .getId()
                                                + "#"
                                                + contacts.get(position)
                                                        .getAvatar()
                                                + "#"
                                                + contacts.get(position)
                                                        .getEmail());
                                sendBroadcast(i);
                            }
                        }
                    }
                }
            }

        });

        // Debounce: each change cancels any pending timer and schedules a new one 500 ms out, so
        // only a pause of 500 ms after the last keystroke reaches the handler.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Makes any page still arriving from loadNextPage be dropped.
                searching = true;
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                if (searchTask != null) {
                    searchTask.cancel();
                }
                searchTimer = new Timer();
                searchTask = new MyTimetask();
                searchTimer.schedule(searchTask, 500);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens the group selector with this screen's selection extras and the cloud forwarding
        // state; its answer is handled in onActivityResult under request code 12345.
        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(WeixinSelectorAddressActivity.this,
                        WeixinImGroupSelectorActivity.class);
                i.putExtra("type", selectType);
                i.putExtra("isSendCarte", getIntent()
                        .getBooleanExtra("isSendCarte", false));
                i.putExtra("listID", getIntent().getStringExtra("listID"));
                i.putExtra("sendNames",getIntent().getStringExtra("sendNames"));
                // Read from the parent activity's intent, not this one's.
                i.putExtra("forwardContent",
                        (Parcelable) getParent().getIntent().getParcelableExtra(
                                "forwardContent"));

                i.putExtra("addresscloudtrue", addressCloudFlag);
                i.putExtra("addresscloud", cloudFiles);
                i.putExtra("CLOUD_PREVE", cloudPreview);
                startActivityForResult(i, 12345);

            }
        });
    }

    Timer searchTimer;
    TimerTask searchTask;

    /**
     * Runs on the Timer's background thread, so it only posts message 1 for the main thread to
     * handle.
     */
    class MyTimetask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (searchText.getText().length() == 0) {
                    if (hideGroup) {
                        groupLayout.setVisibility(View.GONE);
                    } else {
                        groupLayout.setVisibility(View.VISIBLE);
                    }
                    refreshList();
                } else {
                    searchContacts(searchText.getText().toString());
                    Intent i = new Intent("com.bramero.voipapp10");
                    i.putExtra("type", 5);
                    i.putExtra("id", "0");
                    i.putExtra("isShow", false);
                    sendBroadcast(i);
                }
                // Cancelling after firing ends the Timer's thread.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                if (searchTask != null) {
                    searchTask.cancel();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 进入节点
     * 
     * @param info
     */
    private void enterNode(WeixinInfo info) {

        // currentInfo is updated before loading so that page callbacks from loadNextPage compare
        // against the new node's id.
        history.add(info);
        currentInfo = info;
        loadContacts(info.getId());

    }

    /**
     * From the "type" extra (default 1); only passed on to the group selector.
     */
    private int selectType = 0;

    /**
     * Clears the list on screen at once, resets paging and the searching flag, then asks
     * AddreessOptimizeUtil for page 1 of the node. The callback removes the user, filters, shows
     * the rows, and sends type 5 and type 7 broadcasts describing the node.
     */
    private void loadContacts(final String id) {
        contacts.clear();
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        hasMore = true;
        /**
         * 点击了行政级别以后searching状态要为false，否则一会就不
         * 会执行loadNextPage方法了
         */
        searching = false;
        AddreessOptimizeUtil.getInstance().queryAddress(id, 0, 1,
                new AddreessOptimizeUtil.AddressCallback() {

                    @Override
                    public void onResult(List<WeixinInfo> contactList) {
                        // The list on screen is replaced by the callback's list.
                        contacts = contactList;
                        // Here hasMore becomes false exactly when the page held 200 or more rows,
                        // which is when page 2 is requested; e.g. 250 rows fetch page 2, 150 rows
                        // stop.
                        if (contactList.size() >= 200) {
                            hasMore = false;
                            loadNextPage(id);
                        } else {
                            hasMore = true;
                        }
                        // Only the first row whose id matches the current member is removed, and
                        // the loop stops right after, so the index shift from remove does not
                        // matter.
                        if(!alone){
                            //隐藏自己
                            for (int i = 0; i < contacts.size(); i++) {
                                WeixinInfo bean = contacts.get(i);
                                if(LoginUtil.getCurrentMemberId().equals(bean.getId())){
                                contacts.remove(bean);
                                break;
                                }
                            }
                        }
                        // filterSelectable returns a new list, so contacts no longer refers to
                        // contactList afterwards.
                        if(addGeneralContact){
                            //过滤不可选的人员
                            contacts = filterSelectable(contacts);
                        }
                        // In invite mode the adapter is only filled after the phone-number request
                        // finishes, on the UI thread.
                        if(isWorkerInvite){
                          uploadTelNums(contacts);
                        }else {
                          adapter.setData(contacts);
                          adapter.notifyDataSetChanged();
                        }

                     
                      // Based on the unfiltered page: isShow is true only when the server returned
                      // at least one row.
                      if(contactList != null && !contactList.isEmpty()){
                          Intent i = new Intent("com.bramero.voipapp10");
                          i.putExtra("type", 5);
                          i.putExtra("id", id);
                          i.putExtra("isShow", true);
                          sendBroadcast(i);
                      }else{
                          Intent i = new Intent("com.bramero.voipapp10");
                          i.putExtra("type", 5);
                          i.putExtra("id", id);
                          i.putExtra("isShow", false);
                          sendBroadcast(i);
                      }


                        // Taken from the first unfiltered row, empty when the page had none, and
                        // sent in a type 7 broadcast.
                        String corpId = "";
                        if (contactList.size() > 0) {
                            corpId = contactList.get(0).getCorpId();
                        }

                  //后退
                  ((AddressMainSelectorActivity)getParent()).navigationStack = history;
                        Intent k = new Intent("com.bramero.voipapp10");
                        k.putExtra("type", 7);
                        k.putExtra("corpId", corpId);
                        sendBroadcast(k);
                    }
                });

    }

   /**
    * Builds an array parallel to list positions; blank numbers leave their slot null, and each
    * slot is found with indexOf. A background thread posts the array and the login user name
    * through HttpUtil.requestAes. On response_code "0000" the "telNums" value from response_body
    * is cached as "isAddressSelect" and the error flag as "false"; other codes and JSON errors set
    * the flag to "true". The finally block always shows the list on the UI thread, so the rows
    * appear even when the request fails. Type 11 handling reads both cache entries.
    */
   private void uploadTelNums(final List<WeixinInfo> list) {
     final String[] telNums=new String[list.size()];
     for (WeixinInfo  bean : list) {
       if(StringUtils.isNotBlank(bean.getTelNum())) {
         int indexOf = list.indexOf(bean);
         telNums[indexOf]=bean.getTelNum();
       }
     }
     new Thread(new Runnable() {
       
       @Override
     public void run() {
         Map<String,Object> paramMap=new HashMap<String,Object>();
         paramMap.put("telNums", telNums);
         paramMap.put("inviter", LoginUtil.getUserName(WeixinSelectorAddressActivity.this));
         String result=HttpUtil.getInstance().requestAes(paramMap,"1326");
         try {
           JSONObject resultJson=new JSONObject(result);
          if(resultJson!=null&&!StringUtils.isEmpty(resultJson.toString())) {
           if("0000".equals(resultJson.getString("response_code"))) {
            JSONObject body=new JSONObject(resultJson.getString("response_body"));
            String nums = body.getString("telNums");
            cache.put("isAddressSelect", nums);
            cache.put("isAddressSelectError", "false");
           }else {
            cache.put("isAddressSelectError", "true");
           }
          }else {
           cache.put("isAddressSelectError", "true");
          }
         } catch (JSONException e) {
          cache.put("isAddressSelectError", "true");
           e.printStackTrace();
         }finally {
           runOnUiThread(new Runnable() {
             
             @Override
             public void run() {
               adapter.setData(list);
               adapter.notifyDataSetChanged();
             }
           });
         }     
       } 
    }).start();
     
   }

    /**
     * 搜索联系人
     * 
     * @param text
     */
    private void searchContacts(String text) {
        // Hides the group row and queries with the typed text. Unlike loadContacts, filtering runs
        // before the user's own row is removed, and that removal is done by index after the scan.
        groupLayout.setVisibility(View.GONE);
        contacts.clear();
        AddreessOptimizeUtil.getInstance().searchAddress(text, 4,
                new AddreessOptimizeUtil.AddressCallback() {

                    @Override
                    public void onResult(List<WeixinInfo> contactList) {
                        contacts = contactList;

                        if(addGeneralContact){
                            //过滤不可选的人员
                            contacts = filterSelectable(contacts);
                        }
                        if(!alone){
                            //隐藏自己
                            int position = -1;
                            for (int i = 0; i < contacts.size(); i++) {
                                WeixinInfo bean = contacts.get(i);
                                if(LoginUtil.getCurrentMemberId().equals(bean.getId())){
                                    position = i;
                                    break;
                                }
                                
                            }
                            if(position!=-1)
                            contacts.remove(position);
                        }
                        if(isWorkerInvite){
                          uploadTelNums(contacts);
                        }else {
                          adapter.setData(contacts);
                          adapter.notifyDataSetChanged();
                        }
                       

                    }
                });

    }
    
    /**
     * 过滤掉自己、未激活的人员以及已是常用联系人的人员
     * @param contactList
     * @return
     */
    private List<WeixinInfo> filterSelectable(List<WeixinInfo> contactList){
        // Rows other than persons (type 1) are always kept. A person is dropped when it is the
        // logged-in member, its activation is empty or "0", or it is already a general contact.
        // Null or empty input gives an empty list. Example: [dept, self, inactive member, active
        // member] becomes [dept, active member].
        List<WeixinInfo> contactInfoList = new ArrayList<WeixinInfo>();
        if(contactList != null && contactList.size() > 0){
            SharePreferenceUtil sp = VWeChatApplication.getInstance().getPreferenceUtil();
            for (int i = 0; i < contactList.size(); i++) {
                WeixinInfo bean = contactList.get(i);
                
                if(bean.getType() == 1){// 人员
                    if(LoginUtil.getMemberId(WeixinSelectorAddressActivity.this).equals(bean.getId()) || StringUtils.isEmpty(bean.getActivation()) ||
                            "0".equals(bean.getActivation()) || sp.containsGeneralContact(bean.getId())){
                        continue;
                    }
                }
                contactInfoList.add(bean);
            }
        }
        return contactInfoList;
    }

    /**
     * 加载根节点
     */
    private void loadRootLevel() {
        // The adapter is created empty here, before any node loads. A synthetic root with id "1"
        // and parent "0" starts the path.
        adapter = new WeixinSelectorAdpter(new ArrayList<WeixinInfo>(),
                this);
        listView.setAdapter(adapter);

        // 获取顶级节点
        if (history.isEmpty()) {
            WeixinInfo info = new WeixinInfo();
            info.setParentId("0");
            info.setId("1");
            info.setMemberName("通讯录");
            history.add(info);
        }
        // When the cached last activity for this user is "NewCreateTaskActivity.this", the list
        // opens at the current member's department: every node of getDeptPath is pushed, the last
        // is popped and enterNode pushes it again and loads it. Example: path [corp, dept, team]
        // leaves history [root, corp, dept, team] with team shown.
        String corpName = cache.getAsString(LoginUtil.getCurrentUserName()
                + "_CURRENT_OPERATE_ACTIVITY");
        if (corpName != null
                && corpName.equals("NewCreateTaskActivity.this")) {
            WeixinInfo info = null;
            WeixinInfo memberInfo = weixinService
                    .getMemberById(LoginUtil.getCurrentMemberId(), this);
            if (memberInfo != null) {
                String deptId = memberInfo.getOrgNum();
                List<BaseContactBean> arrayList = weixinService
                        .getDeptPath(deptId);
                for (Iterator<BaseContactBean> iterator = arrayList
                        .iterator(); iterator.hasNext();) {
                    BaseContactBean memberBean = iterator.next();
                    info = new WeixinInfo();
                    info.setParentId("0");
                    info.setId(memberBean.getId());
                    info.setMemberName(memberBean.getName());
                    history.add(info);
                }
                history.pop();
                enterNode(info);
            }
        } else {
            // Otherwise the root enterprise of the cached corp id is opened, but only when it is
            // type 0. Without "isAllDepart" the synthetic root is popped and the enterprise
            // entered, so [root] becomes [corp]. When nothing matches, history stays [root] and
            // nothing loads.
            String corpId = LoginUtil.getCorpIdFromCache(cache);
            WeixinInfo info = weixinService.getRootEnterpriseInfo(corpId);
            if (info != null) {
                if (info.getType() == 0) {
                    if (getIntent()
                            .getBooleanExtra("isAllDepart", false)) {
                        WeixinInfo memberInfo = weixinService
                                .getMemberById(
                                        LoginUtil.getCurrentMemberId(),
                                        this);
                        if (memberInfo != null) {
                            String deptId = memberInfo.getOrgNum();
                            List<BaseContactBean> arrayList = weixinService
                                    .getDeptPath(deptId);
                            for (Iterator<BaseContactBean> iterator = arrayList
                                    .iterator(); iterator.hasNext();) {
                                BaseContactBean memberBean = iterator
                                        .next();
                                info = new WeixinInfo();
                                info.setParentId("0");
                                info.setId(memberBean.getId());
                                info.setMemberName(memberBean
                                        .getName());
                                history.add(info);
                            }
                        }
                        history.pop();
                        enterNode(info);
                    } else {
                        history.pop();
                        enterNode(info);
                    }

                }
            }
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The search box lives in the parent's layout. The hint counts members, minus 1 for the
        // user unless alone; in general-contact mode it counts activated members minus the
        // comma-split general contacts. Example: 50 activated, contacts "a,b,c" and not alone
        // gives 50 - 1 - 3 = 46. A list with no comma subtracts 0.
        groupLayout = (LinearLayout) findViewById(R.id.linear_group);
        this.selectType = getIntent().getIntExtra("type", 1);
        this.hideGroup = getIntent().getBooleanExtra("hideGroup", false);
        if (hideGroup) {
            groupLayout.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
        }
        searchText = (EditText) getParent().findViewById(
                R.id.search_text);
        listView = (ListView) findViewById(R.id.lv_list);
        int count = 0;
        SharePreferenceUtil sp = VWeChatApplication.getInstance().getPreferenceUtil();
        if(alone){
            if(!addGeneralContact){
                count = weixinService.countMembers(this);
            }else{
                count = weixinService.countActivatedMembers(this) - (sp.getGeneralContacts().contains(",")?sp.getGeneralContacts().split(",").length:0);
            }
            
        }else{
            if(!addGeneralContact){
                count = weixinService.countMembers(this) - 1;//自己不能选
            }else{
                count = weixinService.countActivatedMembers(this) - 1 - (sp.getGeneralContacts().contains(",")?sp.getGeneralContacts().split(",").length:0);
            }
            
        }
        searchText.setHint("搜索" + count + "位企业联系人");
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("ShowToast")
    // 监听返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (returns true): a card-send screen finishes at once,
        // otherwise the search is cleared or goBack runs. Other keys go to the default handling.
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isSendCard){
                finish();
            }else if (searchText.getText() != null
                    && !"".equals(searchText.getText().toString().trim())) {
                searchText.setText("");
            } else {
                goBack();
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Node whose children are being loaded; set by enterNode and refreshList, and compared by
     * loadNextPage to drop stale pages.
     */
    WeixinInfo currentInfo;

    /**
     * Handles broadcasts on this activity's action. Every broadcast first overwrites initCount
     * with its "initCount" extra. Each type branch below changes selection state, navigation or
     * forwarding data.
     */
    public class Broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            initCount = intent.getIntExtra("initCount", 0);
            String name = intent.getStringExtra("name");
            // Type 0 adds a key once; duplicates leave the count unchanged.
            if (type == 0) { // 添加
                if (!selectedNames.contains(name)) {
                    selectedCount++;
                    selectedNames.add(name);
                }
            } else if (type == 1) {// 取消
                // Type 1 decrements the count and removes up to two matching entries.
                selectedCount--;
                selectedNames.remove(name);
                selectedNames.remove(name);
            } else if (type == 2) {
                Toast.makeText(
                        WeixinSelectorAddressActivity.this,
                        "您选择的人数不能多于" + tipCount + "人", Toast.LENGTH_SHORT)
                        .show();
            } else if (type == 4) {
                ((AddressMainSelectorActivity) getParent()).originalNames
                        .clear();
                // Type 4 replaces the selection and copies it into the parent's originalNames, the
                // set that keepMember protects.
                selectedNames = intent.getStringArrayListExtra("sendName");
                ((AddressMainSelectorActivity) getParent()).originalNames
                        .addAll(selectedNames);
                selectedCount = selectedNames.size();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (type == 5) {
                // Type 5 replaces the selection without touching originalNames.
                selectedNames = intent.getStringArrayListExtra("sendName");
                selectedCount = selectedNames.size();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            if (type == 8) {
                ((AddressMainSelectorActivity) getParent()).originalNames
                        .clear();
                // Type 8 appends the extra names to the selection, but selectedCount becomes the
                // size of the extra list alone.
                extraNames = intent.getStringArrayListExtra("sendName");
                ((AddressMainSelectorActivity) getParent()).originalNames
                        .addAll(extraNames);
                selectedNames.addAll(extraNames);
                selectedCount = extraNames.size();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Type 10 only navigates back and skips the checkbox refresh at the end.
            if (type == 10) {
                goBack();
            } else {
                if (type == 11) {
                    // Type 11 selects every member of a node at once: page 1 is loaded, department
                    // rows are dropped, and total = members on the page + selected members not on
                    // it (see removeMembers). Example: limit 100, initCount 0, 30 selected with 5
                    // on a page of 40 gives 40 + 25 = 65, so selectedCount becomes 65 and the new
                    // members are added; 120 would show the limit toast instead.
                    String toId = intent.getStringExtra("id");
                    AddreessOptimizeUtil.getInstance()
                            .queryAddress(
                                    toId,
                                    0,
                                    1,
                                    new AddreessOptimizeUtil.AddressCallback() {

                                        @Override
                                        public void onResult(
                                                List<WeixinInfo> contactList) {
                                            if(addGeneralContact){
                                                //过滤不可选的人员
                                                contactList = filterSelectable(contactList);
                                            }
                                            // The existing keys are joined with ";" so that a
                                            // member counts as already selected when its key
                                            // occurs as a substring.
                                            StringBuffer sb = new StringBuffer();
                                            if (contactList != null
                                                    && contactList.size() > 0) {
                                                List<WeixinInfo> es = new ArrayList<WeixinInfo>();
                                                for (WeixinInfo bean : contactList) {
                                                    if (bean.getType() == 0) {
                                                        es.add(bean);
                                                    }
                                                }
                                                contactList.removeAll(es);
                                            }
                                            int totalCount = contactList.size()
                                                    + removeMembers(
                                                            contactList,
                                                            selectedNames)
                                                            .size();
                                            int limitSize = maxCount
                                                    - initCount;
                                            if (totalCount <= limitSize) {
                                                selectedCount = totalCount;
                                                Iterator<String> iterator = selectedNames
                                                        .iterator();
                                                while (iterator.hasNext()) {
                                                    sb.append(iterator.next()
                                                            + ";");
                                                }
                                                for (WeixinInfo bean : contactList) {
                                                    String tel = bean.getMemberName() + "#"
                                                            + bean.getTelNum() + "#"
                                                            + bean.getId() + "#"
                                                            + bean.getAvatar() + "#"
                                                            + bean.getEmail();
                                                    String tels = bean.getTelNum();
                                                    if (!sb.toString()
                                                            .contains(tel)) {
                                                        boolean sendble=true;
                                                        // Invite mode reads the number map cached by
                                                        // uploadTelNums; Gson gives null for a missing
                                                        // entry, which counts as no restriction. An error
                                                        // flag of "true" stops adding at the first new
                                                        // member. Otherwise a member is skipped when its
                                                        // number is a key of the map, or when its number
                                                        // equals the login user name and the map has a
                                                        // non-empty key.
                                                        if (isWorkerInvite) {
                                                          String telNumStr = cache.getAsString("isAddressSelect");
                                                          Map<String,Integer> tmpMap = new HashMap<String,Integer>();
                                                          tmpMap =  (Map<String, Integer>) new Gson().fromJson(telNumStr,new TypeToken<HashMap<String, Integer>>() {
                                                            
                                                          }.getType());
                                                          String omssError = cache.getAsString("isAddressSelectError");
                                                          if(StringUtils.isNotBlank(omssError)&& omssError.equals("true")) {
                                                            break;
                                                          }else {
                                                            if(tmpMap!=null&&tmpMap.size()>0) {
                                                              Iterator<String> iterator2 = tmpMap.keySet().iterator();
                                                              while(iterator2.hasNext()) {
                                                                String next = iterator2.next();
                                                                if (!TextUtils.isEmpty(next)&&(next.equals(tels)||TextUtils
                                                                    .equals(tels, LoginUtil.getUserName(WeixinSelectorAddressActivity.this)))) {
                                                                  sendble=false;
                                                                  break;
                                                                }
                                                              }
                                                            }else {
                                                              sendble=true;
                                                            }
                                                          }
                                                      }
                                                        if (sendble) {
                                                          selectedNames
                                                          .add(tel);
                                                          Intent i = new Intent(
                                                          "com.bramero.voipapp10");
                                                          i.putExtra("type", 1);
                                                          i.putExtra("event", 1);
                                                          i.putExtra("todo",
                                                          0);
                                                          i.putExtra("name",
                                                          tel);
                                                          sendBroadcast(i);
                                                        }
                                                    }
                                                }
                                                if (adapter != null)
                                                    adapter.notifyDataSetChanged();

                                            } else {
                                              // Over the limit, invite mode uses its own toast
                                              // text.
                                              if(isWorkerInvite) {
                                                Toast.makeText(
                                                        WeixinSelectorAddressActivity.this,
                                                        "一次最多只能邀请"+tipCount+"人!", Toast.LENGTH_SHORT)
                                                        .show();
                                              }else {
                                                Toast.makeText(
                                                        WeixinSelectorAddressActivity.this,
                                                        "您选择的人数不能多于" + tipCount
                                                                + "人",
                                                        Toast.LENGTH_SHORT).show();  
                                              }
                                              
                                            }
                                        }
                                    });
                }

                if (type == 15) {
                    
                    // Type 15 opens the node the parent exposes as currentInfo.
                    WeixinInfo info = ((AddressMainSelectorActivity) getParent()).currentInfo;
                    enterNode(info);
                }
                if (type == 16) {
                    // Type 16 stores cloud forwarding data for the next group selector launch.
                    cloudFiles = intent
                            .getStringArrayListExtra("clouddisk_sendout");
                    addressCloudFlag = intent.getBooleanExtra(
                            "addresscloudtrue", false);
                    cloudPreview = intent.getBooleanExtra(
                            "CLOUD_PREVE", false);
                }

                // After any type except 10, every selected key is marked "1"; keys already removed
                // are not reset to "0" here.
                if (adapter != null) {
                    for (String string : selectedNames) {
                        adapter.checkedStates.put(string,"1");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 12345 for request 12345 relays the group selector's sendNames and
        // forwardContent as a type 6 broadcast.
        if (resultCode == 12345 && requestCode == 12345) {
            Intent k = new Intent("com.bramero.voipapp10");
            k.putExtra("type", 6);
            k.putExtra("sendNames",
                    data.getStringArrayListExtra("sendNames"));

            k.putExtra("forwardContent",
                    (Parcelable) data.getParcelableExtra("forwardContent"));
            sendBroadcast(k);
        }
    }

    /**
     * 从已选名单中去掉当前列表中的成员
     * 
     * @param contacts
     * @param selectedNames
     * @return
     */
    private List<String> removeMembers(List<WeixinInfo> contacts,
            List<String> selectedNames) {
        // Works on a copy, so the caller's list is untouched; one occurrence is removed per listed
        // contact, leaving the selected members who are not on that page.
        List<String> newNames = new ArrayList<String>();
        newNames.addAll(selectedNames);
        for (WeixinInfo bean : contacts) {
            String tel = bean.getMemberName() + "#" + bean.getTelNum() + "#"
                    + bean.getId() + "#" + bean.getAvatar() + "#"
                    + bean.getEmail();
            if (newNames.contains(tel)) {
                newNames.remove(tel);
            }
        }
        return newNames;
    }

    /**
     * False means the last page came back full (200 or more rows) and another page was requested.
     */
    private boolean hasMore = true;
    /**
     * Reset to 1 by loadContacts and incremented before each further request.
     */
    private int pageIndex = 1;

    /**
     * 加载下一页
     * 
     * @param id
     */
    private void loadNextPage(final String id) {

        // Pages chain: a node with 450 rows is fetched as 200 (page 1), 200 (page 2, requested by
        // page 1's callback) and 50 (page 3), where the chain stops.
        pageIndex++;
        AddreessOptimizeUtil.getInstance().queryAddress(id, 0, pageIndex,
                new AddreessOptimizeUtil.AddressCallback() {

                    @Override
                    public void onResult(List<WeixinInfo> contactList) {
                        if (contactList.size() >= 200) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // A page is appended only if the user is still on the node that requested
                        // it and no search has started; otherwise it is dropped and the chain
                        // ends.
                        if (id.equals(currentInfo.getId()) && !searching) {
                            if(!alone){
                                //隐藏自己
                                for (int i = 0; i < contactList.size(); i++) {
                                    WeixinInfo bean = contactList.get(i);
                                    if(LoginUtil.getCurrentMemberId().equals(bean.getId())){
                                    contactList.remove(bean);
                                    break;
                                    }
                                }
                            }
                            // Appends to the list already on screen, after the user's own row was
                            // taken out of this page.
                            contacts.addAll(contactList);
                            adapter.setData(contacts);
                            adapter.notifyDataSetChanged();
                            if (!hasMore) {
                                loadNextPage(id);
                            }
                        }

                    }
                });
    }
}
