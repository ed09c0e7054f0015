/*
 * Lets the user walk an organisation tree of contacts and pick one person. navigationStack holds
 * the path from a synthetic home node to the current department. enterDepartment pushes a node,
 * loads its members page by page through AddreessOptimizeUtil, and redraws the breadcrumb. Typing
 * in the search box starts a delayed keyword search whose results replace the list and hide the
 * breadcrumb, and clearing the box reloads the department on top of the stack. Tapping a person
 * either goes to notifySelected in voip mode or returns it as result code 4 and finishes.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.adpter.WeixinAdpter;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.voip.VoipMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PersonSelectorAloneActivity extends BaseActivity implements OnClickListener {
    private ACache cache;
    private ListView listView;
    private EditText searchText;
    private WeixinAdpter adapter;
    private AddressNavigationView navigationView;
    private ImageButton callButton;
    private TextView titleText;
    private Broad receiver;
    private IntentFilter intentFilter;
    private LinearLayout topSearchLayout;
    private LinearLayout lineaSearchLayout;
    private LinearLayout rightButtonLayout;
    protected InputMethodManager inputMethodManager;
    WeixinService weixinService;

    /**
     * Shared by the adapter and every load callback. The callbacks sometimes replace the reference
     * rather than mutate it, so each change is followed by adapter.setDataList before
     * notifyDataSetChanged.
     */
    List<WeixinInfo> personList = new ArrayList<WeixinInfo>();

    /**
     * Index 0 is the home node built by updateNavigation or openOrgChildren, and the top is the
     * department being shown. Breadcrumb position i maps to stack element i.
     */
    Stack<WeixinInfo> navigationStack = new Stack<WeixinInfo>();

    private boolean fromVoip = false;

    private boolean enterMyOrg = false;
    /**
     * True while the search box holds text. Page and search callbacks check it so that results
     * arriving after a mode switch are dropped.
     */
    private boolean searching = false;
    private String keyword = "";

    /**
     * Message code for the delayed search. It must differ from 0, which carries the member count
     * for the hint.
     */
    private final int updateWhat = 2;

    /**
     * Runs on the main thread. Message 0 comes from loadContactCount's background thread with the
     * count in arg1, and updateWhat searches with whatever keyword is current when it fires.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    searchText.setHint("搜索" + msg.arg1 + "位企业联系人");
                    break;
                case updateWhat:
                    searchPersons(keyword);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_list_selector);
        cache = ACache.get(this);
        receiver = new Broad();
        intentFilter = new IntentFilter("com.bramero.WeixinAddressActivity");
        // The receiver stays registered until onDestroy, where it is unregistered.
        registerReceiver(receiver, intentFilter);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        weixinService = new WeixinService(PersonSelectorAloneActivity.this);
        // This is read before bindViews, which uses it to decide whether the call button is shown.
        fromVoip = getIntent().getBooleanExtra("isFromVoip", false);
        bindViews();
        // This needs the views from bindViews, because it loads the login organisation and that
        // draws the breadcrumb.
        initAdapter();
        bindListeners();

        enterMyOrg = getIntent().getBooleanExtra("enterMyOrg", false);

        // openOrgChildren clears the stack that loadLoginOrg just built and replaces it with the
        // path to the current member's department.
        if (enterMyOrg) {
            WeixinInfo info = weixinService.getMemberDetailWithPart(LoginUtil.getCurrentMemberId(), this);
            openOrgChildren(info);
        }
    }

    /**
     * Paging state for the department list; loadPersons resets it and each page callback updates
     * it.
     */
    private boolean reachedEnd = true;
    private int pageIndex = 1;


    private void bindListeners() {
        // Swaps the title bar for the search input and raises the keyboard. back() detects this
        // mode by the hidden title and undoes it.
        topSearchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lineaSearchLayout.setVisibility(View.VISIBLE);
                rightButtonLayout.setVisibility(View.GONE);
                rightButtonLayout.setEnabled(false);
                topSearchLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items of type 0 are opened as departments, and any other type is returned as the
                // selection.
                WeixinInfo currentItem = personList.get(position);
                if (currentItem == null) return;
                if (currentItem.getType() == 0) enterDepartment(currentItem);
                else returnSelected(currentItem);

            }
        });

        navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on the last crumb (the current department) are ignored. Popping stops when
                // size equals position, so cachedNote is the tapped node, and enterDepartment
                // pushes it back. For [home, A, B, C], tapping position 1 pops C, B and A, then
                // re-enters A to give [home, A].
                if (navigationStack.isEmpty() || (position + 1 >= navigationStack.size())) {
                    return;
                }
                WeixinInfo cachedNote = null;
                while (navigationStack.size() > position) {
                    cachedNote = navigationStack.pop();
                }
                enterDepartment(cachedNote);
                updateNavigation(cachedNote.getCorpId());
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // Empty text reloads the department at once. Otherwise any pending search is
                // replaced, so the search runs 500 ms after the last keystroke; three letters
                // typed within that time cause one search.
                keyword = s.toString();
                if (s.length() == 0) {
                    searching = false;
                    reloadCurrent();
                } else {
                    searching = true;
                    handler.removeMessages(updateWhat);
                    handler.sendEmptyMessageDelayed(updateWhat, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonSelectorAloneActivity.this, VoipMainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called by the receiver. It redoes the current list or search with the box's text, then
     * recounts members on the main thread to set the hint and broadcast type 12 when the count is
     * zero or 13 otherwise.
     */
    private void refreshContacts() {
        String key = searchText.getText().toString();
        if (key.length() == 0) {
            searching = false;
            reloadCurrent();
        } else {
            searchPersons(key.toString());
        }
        int count = weixinService.countMembers(this);
        searchText.setHint("搜索" + count + "位企业联系人");

        if (count == 0) {
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 12);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 13);
            sendBroadcast(intent);
        }
    }

    /**
     * In voip mode a missing part name is looked up by phone number. Otherwise name, phone, id and
     * avatar are joined with "#" into one extra, the keyboard is hidden and the activity finishes.
     */
    private void returnSelected(WeixinInfo mp) {
        if (fromVoip) {
            String name = mp.getMemberName();
            String phone = mp.getTelNum();
            String id = mp.getId();
            String companyName = mp.getPartFullName();
            if (StringUtils.isEmpty(companyName)) {
                companyName = weixinService.getPartFullNameByTel(phone);
            }
            notifySelected(id, companyName, name, phone);

        } else {
            Intent data = new Intent();
            data.putExtra("sendNames", mp.getMemberName() + "#"
                    + mp.getTelNum() + "#" + mp.getId() + "#" + mp.getAvatar());
            this.setResult(4, data);
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            this.finish();
        }
    }

    private WeixinInfo currentInfo;

    /**
     * currentInfo is what loadMorePersons compares against to discard pages of a department the
     * user has left.
     */
    private void enterDepartment(WeixinInfo child) {
        currentInfo = child;
        navigationStack.add(child);
        loadPersons(child.getId());
        updateNavigation(child.getCorpId());
    }

    /**
     * Resets the paging state and requests page 1. A full page of 200 or more starts a chain of
     * loadMorePersons calls, and the page replaces personList.
     */
    private void loadPersons(final String orgId) {
        personList.clear();
        pageIndex = 1;
        reachedEnd = true;
        searching = false;
        AddreessOptimizeUtil.getInstance().queryAddress(orgId, 0, 1, new AddreessOptimizeUtil.AddressCallback() {
            @Override
            public void onResult(List<WeixinInfo> result) {
                // a full page of 200 means further pages may follow
                if (result.size() >= 200) {
                    reachedEnd = false;
                    loadMorePersons(orgId);
                } else {
                    reachedEnd = true;
                }
                personList = result;
                adapter.setDataList(personList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call asks for the next page and appends it only if the same department is still open
     * and no search is running. It then asks again while pages stay full; 450 members arrive as
     * 200, 200 and 50, and the chain stops after the third.
     */
    private void loadMorePersons(final String orgId) {
        pageIndex++;
        AddreessOptimizeUtil.getInstance().queryAddress(orgId, 0, pageIndex, new AddreessOptimizeUtil.AddressCallback() {
            @Override
            public void onResult(List<WeixinInfo> result) {
                if (result.size() >= 200) {
                    reachedEnd = false;
                } else {
                    reachedEnd = true;
                }
                if (orgId.equals(currentInfo.getId()) && !searching) {
                    personList.addAll(result);
                    adapter.setDataList(personList);
                    adapter.notifyDataSetChanged();
                    if (!reachedEnd) {
                        loadMorePersons(orgId);
                    }
                }
            }
        });
    }

    /**
     * Empties the list first so old rows don't show under the new keyword. updateNavigation hides
     * the breadcrumb while searching is true, and the result is shown only if the box was not
     * cleared in the meantime.
     */
    private void searchPersons(String key) {
        personList.clear();
        adapter.setDataList(personList);
        adapter.notifyDataSetChanged();
        updateNavigation("");
        AddreessOptimizeUtil.getInstance().searchAddress(key, 2, new AddreessOptimizeUtil.AddressCallback() {
            @Override
            public void onResult(List<WeixinInfo> result) {
                if (searching) {
                    personList = result;
                    adapter.setDataList(personList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Counts members off the main thread and sends the count to the handler for the hint. It sends
     * the same type 12 or 13 broadcast as refreshContacts.
     */
    void loadContactCount() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                int count = weixinService.countMembers(PersonSelectorAloneActivity.this);
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.arg1 = count;
                handler.sendMessage(msg);
                if (count == 0) {
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("type", 12);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("type", 13);
                    sendBroadcast(intent);
                }
                return null;
            }
        }.execute();
    }


    /**
     * The count runs alongside building the list. The adapter wraps personList, and loadLoginOrg
     * then opens the root department.
     */
    private void initAdapter() {
        loadContactCount();
        adapter = new WeixinAdpter(personList, this);
        listView.setAdapter(adapter);
        // 加载登录人的组织
        loadLoginOrg();
    }

    /**
     * Reloads the top of the stack without pushing it again. It does nothing when the stack is
     * empty.
     */
    protected void reloadCurrent() {
        if (navigationStack.isEmpty()) return;
        currentInfo = navigationStack.peek();
        loadPersons(navigationStack.peek().getId());
        updateNavigation("");
    }

    /**
     * Opens the root only when one exists for the cached corp id and is of type 0. Otherwise the
     * list stays empty.
     */
    void loadLoginOrg() {
        String corpId = LoginUtil.getCorpIdFromCache(cache);
        WeixinInfo info = weixinService.getRootEnterpriseInfo(corpId);
        if (info == null) return;
        if (info.getType() != 0) return;
        enterDepartment(info);
    }

    private void bindViews() {
        this.listTotalLayout = (RelativeLayout) findViewById(R.id.weixin_list_total);

        listTotalLayout.requestFocus();
        listTotalLayout.setOnClickListener(this);
        this.searchText = (EditText) findViewById(R.id.search_text);

        this.topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
        topSearchLayout.setVisibility(View.VISIBLE);
        this.lineaSearchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
        this.rightButtonLayout = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        this.listView = (ListView) findViewById(R.id.lv_list);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() can return null; any exception is printed so that back()
                    // still runs.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                back();
            }
        });

        this.navigationView = (AddressNavigationView) findViewById(R.id.navigation);
        findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText("通讯录");

        callButton = (ImageButton) findViewById(R.id.ib_call);
        if (fromVoip) {
            callButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.GONE);
        }
    }

    /**
     * When the stack is empty, a home node with id "1" is pushed first, so the breadcrumb always
     * has a root. The view is hidden while searching.
     */
    protected void updateNavigation(String enterCorpId) {
        if (navigationStack.isEmpty()) {
            WeixinInfo home = new WeixinInfo();
            home.setParentId("0");
            home.setId("1");
            home.setMemberName("通讯录");
            navigationStack.add(home);
        }
        navigationView.setWeixinNotes(navigationStack);
        if (navigationStack.size() < 1) {
            navigationView.setVisibility(View.GONE);
        } else if (!searching) {
            navigationView.setVisibility(View.VISIBLE);
        } else {
            navigationView.setVisibility(View.GONE);
        }
    }

    /**
     * Back is handled in three cases. With the search input open, it closes the input and clears
     * it, and the TextWatcher then reloads. With an empty box, it goes up one level, so [home, A,
     * B] shows A, or it finishes at home. With text in the box, it clears the text and goes up a
     * level.
     */
    void back() {
        if (titleText.getVisibility() == View.GONE) {
            lineaSearchLayout.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.GONE);
            topSearchLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            searchText.setText("");
        } else if (searchText.getText() == null || "".equals(searchText.getText().toString().trim())) {
            if (navigationStack.size() > 1 && !navigationStack.isEmpty()) {
                updateNavigation(navigationStack.pop().getCorpId());
                reloadCurrent();
            } else {
                finish();
            }
        } else {
            searchText.setText("");
            try {
                updateNavigation(navigationStack.pop().getCorpId());
                reloadCurrent();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With text in the search box, hardware back only clears it. The event is consumed in
            // both cases.
            if (searchText.getText() == null || "".equals(searchText.getText().toString().trim())) {
                back();
            } else {
                searchText.setText("");
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action triggers a full refresh.
            refreshContacts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void notifySelected(String orgId, String orgName, String memberId, String phone) {
    }

    RelativeLayout listTotalLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin_list_total:
                break;
        }
    }

    /**
     * Resets the stack to the home node, then queries the given member's organisation. The first
     * result carrying an org number supplies the department path, and every path node gets that
     * result's corp id. The last node is popped and passed to enterDepartment, which pushes it
     * again and loads it. A path [Corp, Dept] thus ends as [home, Corp, Dept] with Dept shown.
     */
    public void openOrgChildren(WeixinInfo weixinInfo) {
        navigationStack.clear();
        WeixinInfo home = new WeixinInfo();
        home.setParentId("0");
        home.setId("1");
        home.setMemberName("通讯录");
        navigationStack.add(home);

        if (weixinInfo != null) {
            if (weixinInfo != null) {
                AddreessOptimizeUtil.getInstance().queryAddress(weixinInfo.getOrgNum(), 0, 1, new AddreessOptimizeUtil.AddressCallback() {
                    @Override
                    public void onResult(List<WeixinInfo> result) {
                        String orgNum = null;
                        WeixinInfo currentItem = null;
                        List<BaseContactBean> pathList = null;
                        for (WeixinInfo info : result) {
                            if (info.getOrgNum() != null) {
                                currentItem = info;
                                orgNum = currentItem.getOrgNum();
                                break;
                            }
                        }
                        if (currentItem == null || currentItem.getOrgNum() == null) return;
                        // the path entries take the corp id of the first result that has an org number
                        String corpId = currentItem.getCorpId();
                        pathList = weixinService.getDeptPath(orgNum);
                        for (BaseContactBean info : pathList) {
                            currentItem = new WeixinInfo();
                            currentItem.setParentId("0");
                            currentItem.setId(info.getId());
                            currentItem.setMemberName(info.getName());
                            currentItem.setCorpId(corpId);
                            navigationStack.add(currentItem);
                        }
                        navigationStack.pop();
                        enterDepartment(currentItem);
                    }
                });
            }
        } else {
            // With a null argument, the home node is popped and nothing is loaded.
            navigationStack.pop();
            if (weixinInfo != null) {
                enterDepartment(null);
            }
        }
    }
}
