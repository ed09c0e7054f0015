/*
 * Shows the mail account's draft box as a pull-to-refresh list, with a search view, multi-select
 * deletion and links into the mail editor. Drafts arrive in two ways: a paged local database read
 * (loadNextPage) and a MailDraftbox fetch (loadDrafts). Both report back through one MyHandler,
 * and the handler's switch on msg.what is the single place where the shared emailList is pushed
 * into the adapter and the title, progress icon, footer and refresh header are updated.
 * Broadcasts, editor results and the background delete thread all feed the same handler. UI state
 * therefore changes on the handler's thread even when the work runs on plain Threads.
 */
package com.calnolor.jttxl.mail.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.BaseFragmentActivity;
import com.calnolor.jttxl.mail.MailActivity;
import com.calnolor.jttxl.mail.MailDraftbox;
import com.calnolor.jttxl.mail.MailEditActivity;
import com.calnolor.jttxl.mail.adapter.EmailDraftboxAdapter;
import com.calnolor.jttxl.mail.app.MyHandler;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseDraftboxService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailDraftboxHelper;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.view.EProgressDialog;
import com.calnolor.jttxl.mail.view.LineRefreshListView;
import com.calnolor.jttxl.mail.view.LineRefreshListView.OnPullListener;
import com.calnolor.jttxl.mail.view.LineRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Set;

import javax.mail.MessagingException;

@SuppressLint("ValidFragment")
public class MailDraftboxFragment extends Fragment  implements
        OnClickListener, OnItemClickListener, OnItemLongClickListener {

    private MailActivity mailActivity;
    private LineRefreshListView listView;
    private LineRefreshListView searchListView;
    private EmailDraftboxAdapter searchAdapter;
    private ImageView menuIcon;
    private ImageView editIcon;
    private Button cancelButton;
    private TextView menuButton;
    private TextView editButton;
    private Button titleButton;
    private TextView receiveNormalText;
    private TextView receiveSelectText;
    private TextView sendNormalText;
    private TextView sendSelectText;
    private ImageView progressIcon;
    private EmailDraftboxAdapter draftboxAdapter;
    /**
     * Set true by each fetch thread and cleared by the handler once the pull-to-refresh header has
     * been reset.
     */
    private boolean refreshing;
    /**
     * Start time of the latest fetch; handler cases 0 and 2 compare it with the clock so the
     * refresh header stays up for at least 2000 ms.
     */
    private long lastRefreshTime;
    /**
     * Latest MailDraftbox started by loadDrafts, kept only so onDestroy can cancel it.
     */
    private MailDraftbox mailDraftbox;
    private TextView refreshText;
    private View refreshHeader;
    private Button moreButton;
    private View footView;
    /**
     * Backing list shared by reference with the main adapter and every MailDraftbox, so fetch
     * threads and handler cases all edit this one list.
     */
    private ArrayList<EmailBean> emailList = new ArrayList<EmailBean>();
    /**
     * Next database page to request; starts at 1 and goes up by one after each loadNextPage
     * request.
     */
    private int pageIndex = 1;
    /**
     * Becomes true on the first handler case 2; until then long-press selection is refused and the
     * footer/pull setup of case 3 has not run.
     */
    private boolean listLoaded;
    private EProgressDialog progressDialog;
    private View rootView;
    /**
     * Full-screen overlay made visible during deletion; its touch listener consumes every event so
     * the list can't be used meanwhile.
     */
    private ImageView touchView;
    private EditText searchEdit;
    /**
     * Fresh copy of every stored draft, re-read from the database on each search keystroke.
     */
    private ArrayList<EmailBean> draftList = new ArrayList<EmailBean>();
    /**
     * Filtered drafts shown by searchAdapter; cleared whenever search is left or the edit/cancel
     * buttons are used.
     */
    private ArrayList<EmailBean> searchResults = new ArrayList<EmailBean>();
    private ImageView clearIcon;
    private LinearLayout contentLayout;
    private LinearLayout searchLayout;
    /**
     * Time of the last connection-error report, used by handler case 7 to hold back repeated
     * toasts.
     */
    private long lastToastTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound first because initDraftList and initSearchList dereference listView and
        // searchListView.
        rootView = inflater.inflate(R.layout.mail_draftbox_fragment, null);
        bindViews();
        initDraftList();
        initSearchList();

        bindListeners();

        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so returning from the editor refetches the
        // draft box.
        loadDrafts(true);
    }

    /**
     * Builds a new adapter over searchResults and attaches it, replacing any earlier one; handler
     * case 6 calls it again after a draft is added.
     */
    private void initSearchList() {
        searchAdapter = new EmailDraftboxAdapter(getActivity());
        searchAdapter.setEmails(searchResults);
        searchListView.setAdapter(searchAdapter);
        draftboxAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        editButton = (TextView) rootView.findViewById(R.id.btn_edit);
        editButton.setVisibility(View.GONE);
        editIcon = (ImageView) rootView.findViewById(R.id.btn_edit_iv);
        editIcon.setVisibility(View.VISIBLE);
        menuButton = (TextView) rootView.findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.GONE);
        menuIcon = (ImageView) rootView.findViewById(R.id.btn_menu_iv);
        menuIcon.setVisibility(View.VISIBLE);//显示左边菜单按钮
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        touchView = (ImageView) rootView.findViewById(R.id.iv_touch);
        clearIcon = (ImageView) rootView.findViewById(R.id.etdel);

        refreshHeader = (RelativeLayout) rootView.findViewById(R.id.rl_top_refresh);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        titleButton = (Button) rootView.findViewById(R.id.btn_title);
        progressIcon = (ImageView) rootView.findViewById(R.id.iv_progress);
        // The looping spin runs until handler case 1 or 2 clears it once loading has finished.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress_loop);
        progressIcon.startAnimation(anim);
        listView = (LineRefreshListView) rootView.findViewById(R.id.lv_email);
        receiveNormalText = (TextView) rootView.findViewById(R.id.tv_receive_normal);
        receiveSelectText = (TextView) rootView.findViewById(R.id.tv_receive_select);
        sendNormalText = (TextView) rootView.findViewById(R.id.tv_send_normal);
        sendSelectText = (TextView) rootView.findViewById(R.id.tv_send_select);

        // The "load more" footer is inflated here but only attached to the list in handler case 3,
        // once there are at least ten drafts.
        footView = getActivity().getLayoutInflater().inflate(R.layout.email_foot, null);
        moreButton = (Button) footView.findViewById(R.id.btn_more);

        // The trailing dots mark loading; handler cases 1 and 2 set the plain title once drafts
        // are in.
        titleButton.setText("草稿箱...");
        searchEdit = (EditText) this.rootView.findViewById(R.id.etSearch);
        contentLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_content);
        searchLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_content_search);
        searchListView = (LineRefreshListView) this.rootView.findViewById(R.id.lv_email_search);
    }

    private void initDraftList() {
        draftboxAdapter = new EmailDraftboxAdapter(getActivity());
        draftboxAdapter.setEmails(emailList);
        listView.setAdapter(draftboxAdapter);
        // The local page shows stored drafts quickly while loadDrafts runs the MailDraftbox fetch
        // alongside it.
        loadNextPage();
        loadDrafts(true);
    }

    /**
     * Runs the database read off the UI thread; results come back as handler messages. pageIndex
     * goes up only after sendDraftPage returns, so the first call asks for page 1 and the next for
     * page 2.
     */
    private void loadNextPage() {
        new Thread(new Runnable() {
            public void run() {
                DatabaseDraftboxService.getInstance().sendDraftPage(MailConfigModel.getUserName(), pageIndex, handler);
                pageIndex++;
            }
        }).start();
    }

    /**
     * The draftbox is stored before its thread starts so onDestroy can cancel an in-flight fetch.
     * It is given emailList, so fetched drafts land in the list the adapter already shows.
     * wantUnread is true for refreshes and false for the "load more" button.
     */
    private void loadDrafts(boolean wantUnread) {
        final MailDraftbox draftbox = new MailDraftbox(handler, wantUnread);
        mailDraftbox = draftbox;
        draftbox.setDraftList(emailList);
        new Thread(new Runnable() {
            public void run() {
                // Set on the worker thread just before fetching; the handler reads both values to
                // decide when the refresh header may close.
                refreshing = true;
                lastRefreshTime = System.currentTimeMillis();
                draftbox.fetchDrafts();
            }
        }).start();
    }

    private void bindListeners() {
        editIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        receiveNormalText.setOnClickListener(this);
        sendNormalText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        // Returning true consumes every touch, so while visible during deletion this overlay
        // blocks the screen beneath it.
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        moreButton.setOnClickListener(this);

        // Every keystroke re-reads all drafts from the database and filters them in memory. A null
        // result means the data is not ready yet, and only a toast is shown.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchKeyWord = s.toString();

                if(draftList != null && draftList.size()>=0){
                    draftList.clear();
                }

                draftList = DatabaseDraftboxService.getInstance().getDrafts(MailConfigModel.getUserName());
                if (draftList == null) {
                    Toast.makeText(getActivity(), "正在查询数据，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the emptiness check trims; matching uses the full lowercased text, so "
                    // ab" must match including its leading space.
                    if (searchKeyWord.trim().length() > 0) {
                        clearIcon.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);

                        if (searchResults.size() > 0) {
                            searchResults.clear();
                        }

                        // A draft matches when its sender, formatted recipients or subject
                        // contains the keyword, ignoring case; for example "Re" matches the
                        // subject "Report".
                        for (int i = 0; i < draftList.size(); i++) {
                            EmailBean email = draftList.get(i);
                            String fromSearch = email.getFrom().toLowerCase();
                            String toSearch = email.getFormat(email.getTo()).toLowerCase();
                            String subjectSearch = email.getSubject().toLowerCase();
                            searchKeyWord = searchKeyWord.toLowerCase();
                            if (fromSearch.contains(searchKeyWord) || toSearch.contains(searchKeyWord) || subjectSearch.contains(searchKeyWord)) {
                                searchResults.add(email);
                            }
                        }
                        searchAdapter.setEmails(searchResults);
                    } else {
                        // Empty or blank text leaves search mode and shows the normal list again.
                        clearIcon.setVisibility(View.INVISIBLE);
                        if (searchResults.size() > 0) {
                            searchResults.clear();
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // The list position is shifted down by one before indexing the adapter, so
                // position 1 opens search result 0.
                position = position - 1;
                if (searchAdapter.isSelectMode()) {
                    searchAdapter.toggleSelection(position);
                } else {
                    EmailBean email = searchAdapter.getEmail(position);
                    openDraft(email);
                }
            }
        });

        // These three actions are what the receiver below handles; it is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("com.calnolor.jttxl.mail.constant.ACTION_ADD_DRAFTBOX");
        filter.addAction("com.calnolor.jttxl.mail.constant.ACTION_SEND");
        filter.addAction("com.calnolor.jttxl.mail.constant.ACTION_REFRESH");
        this.getActivity().registerReceiver(receiver, filter);
    }

    private void openDraft(EmailBean email) {
        // Opens the draft in the editor in draft mode; request code 2 is what onActivityResult
        // matches when the draft comes back as sent.
        Intent intent = new Intent(getActivity(), MailEditActivity.class);
        intent.putExtra("is_Draftbox", true).putExtra("type_flag_email", 1);
        intent.putExtra("EMAIL", email);
        startActivityForResult(intent, 2);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
    }

    //广播更新数据
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Message msg = new Message();
            msg.obj = intent.getParcelableExtra("EMAIL");
            if ("com.calnolor.jttxl.mail.constant.ACTION_ADD_DRAFTBOX".equals(action)) {
                msg.what = 6;
                handler.sendMessage(msg);
            } else if ("com.calnolor.jttxl.mail.constant.ACTION_SEND".equals(action)) {
                msg.what = 8;
                handler.sendMessage(msg);
            } else if ("com.calnolor.jttxl.mail.constant.ACTION_REFRESH".equals(action)) {
                loadDrafts(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver was registered in bindListeners on the same activity.
        this.getActivity().unregisterReceiver(receiver);
        super.onDestroy();
        MailDraftboxHelper.getInstance().reset();
        // Cancels only the latest fetch and empties the shared list so an unfinished worker
        // doesn't keep filling it.
        if (mailDraftbox != null) {
            mailDraftbox.cancel();
            emailList.clear();
        }
    }

    /**
     * Central UI dispatcher. Fetch, database and delete code post their results here by msg.what,
     * and each case re-pushes emailList into the adapter before touching other views.
     */
    private MyHandler handler = new MyHandler((BaseFragmentActivity) getActivity()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Progress update: the header is reset only if a refresh is running and at
                    // least 2000 ms have passed since it started; otherwise it stays up.
                    draftboxAdapter.setEmails(emailList);
                    if (System.currentTimeMillis() - lastRefreshTime < 2000 || !refreshing)
                        break;
                    refreshing = false;
                    listView.resetHeader();
                    break;
                case 1:
                    draftboxAdapter.setEmails(emailList);
                    titleButton.setText("草稿箱");
                    progressIcon.clearAnimation();
                    progressIcon.setVisibility(View.GONE);
                case 2:
                    // Too early to finish: the message is re-posted for the rest of the 2000 ms.
                    // For example, 500 ms after the start it is re-sent with a 1500 ms delay.
                    if (System.currentTimeMillis() - lastRefreshTime < 2000) {
                        this.sendEmptyMessageDelayed(2, 2000 - (System.currentTimeMillis() - lastRefreshTime));
                        break;
                    }
                    draftboxAdapter.setEmails(emailList);
                    if (refreshing) {
                        refreshing = false;
                        listView.resetHeader();
                    }
                    // Runs once per fragment: the first completed load posts case 3 with the same
                    // obj to set up the footer and pull listeners.
                    if (!listLoaded) {
                        listLoaded = true;
                        Message msg1 = new Message();
                        msg1.what = 3;
                        msg1.obj = msg.obj;
                        handler.sendMessage(msg1);

                    }
                    titleButton.setText("草稿箱");
                    progressIcon.clearAnimation();
                    progressIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    // The adapter count decides the footer. If the adapter is empty, an Integer
                    // carried in obj is used instead; for example a count of 0 with obj 15 gives
                    // 15, and the footer is added.
                    int unreadCount = draftboxAdapter.getCount();
                    if(unreadCount<=0&&msg.obj!=null){
                        unreadCount=(Integer)msg.obj;
                    }
                    // The footer-count check keeps the footer from being added twice.
                    if (unreadCount >= 10 && listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footView, null, true);
                    }
                    listView.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            loadDrafts(true);
                        }
                    });
                    listView.setOnPullListener(new OnPullListener() {
                        @Override
                        public void onPullRelease() {
                            refreshText.setText(R.string.tv_refreshing);
                            // The refresh header slides away 1000 ms after release unless a new
                            // pull starts first.
                            handler.postDelayed(hideRefreshTask, 1000);
                        }

                        @Override
                        public void onPullReady() {
                            // Cancels a pending hide so a new pull doesn't get its header removed
                            // by an earlier release.
                            handler.removeCallbacks(hideRefreshTask);
                            refreshHeader.setVisibility(View.VISIBLE);
                            refreshText.setText(R.string.tv_pull);
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in_400);
                            refreshHeader.startAnimation(anim);
                        }

                        @Override
                        public void onPullCancel() {
                            refreshHeader.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 4:
                    draftboxAdapter.setEmails(emailList);
                    // obj tells whether more pages remain. Without them the footer is hidden and
                    // pulled up by its own height, so it takes no space.
                    if ((Boolean) msg.obj) {
                        footView.setVisibility(View.VISIBLE);
                        footView.setPadding(0, 0, 0, 0);
                    } else {
                        footView.setVisibility(View.GONE);
                        footView.setPadding(0, -footView.getHeight(), 0, 0);
                    }
                    // Both this case and case 5 end a "load more" request by enabling the button
                    // again.
                    moreButton.setText("加载更多");
                    moreButton.setEnabled(true);
                    break;
                case 5:
                    draftboxAdapter.setEmails(emailList);
                    moreButton.setText("加载更多");
                    moreButton.setEnabled(true);
                    break;
                case 6:
                    EmailBean bean = (EmailBean) msg.obj;
                    // Removing before adding keeps one copy and moves an equal draft to the end of
                    // the list.
                    if (bean != null) {
                        emailList.remove(bean);
                        emailList.add(bean);
                    }
                    draftboxAdapter.setEmails(emailList);
                    initSearchList();
                    break;
                case 9:
                    draftboxAdapter.setEmails(emailList);
                    break;
                case 10:
                    // Progress from deleteMessages: obj is the Integer index of the message being
                    // deleted, shown in the dialog.
                    int num = (Integer) msg.obj;
                    if (progressDialog != null) {
                        progressDialog.setMessage("删除第" + num + "封邮件");
                    }
                    break;
                case 7:
                    if (getActivity() != null) {
                        Exception obj = (Exception) msg.obj;
                        // A null exception and a connection error give the same message.
                        // Connection-error toasts are held back if the last one was within 1000
                        // ms, and the time is recorded even when the toast is skipped, so errors
                        // arriving every 600 ms show only the first toast.
                        if (obj == null) {
                            Toast.makeText(getActivity(), "暂时无法连接邮箱服务器", Toast.LENGTH_SHORT).show();
                        } else {
                            if (CommonUtils.isConnectionError(obj.getMessage())) {
                                if (System.currentTimeMillis() - lastToastTime > 1000) {
                                    Toast.makeText(getActivity(), "暂时无法连接邮箱服务器", Toast.LENGTH_SHORT).show();
                                }
                                lastToastTime = System.currentTimeMillis();
                            } else {
                                Toast.makeText(getActivity(), "错误：" + obj.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case 8:
                    // The sent draft is removed from the list; a null obj only refreshes the
                    // adapter.
                    EmailBean email = (EmailBean) msg.obj;
                    if (email != null) {
                        emailList.remove(email);
                    }
                    draftboxAdapter.setEmails(emailList);
                    break;
                case 11:
                    Toast.makeText(getActivity(), "信息：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Slides the refresh header out and hides it when the animation ends; posted by onPullRelease
     * and cancelled by onPullReady.
     */
    Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out_500);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshHeader.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            refreshHeader.startAnimation(anim);
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Fast repeat taps are ignored so a draft isn't opened twice.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The same one-row shift as in the search list: position 1 is adapter index 0.
        pos = pos - 1;
        // In select mode a tap toggles the row for deletion instead of opening it.
        if (draftboxAdapter.isSelectMode()) {
            draftboxAdapter.toggleSelection(pos);
        } else {
            EmailBean email = draftboxAdapter.getEmail(pos);
            openDraft(email);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cast to MailActivity because the menu buttons call openNavigationDrawer on it.
        this.mailActivity = (MailActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_receive_normal:
                if (receiveSelectText.getVisibility() != View.VISIBLE) {
                    receiveSelectText.setVisibility(View.VISIBLE);
                    sendSelectText.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tv_send_normal:
                if (sendSelectText.getVisibility() != View.VISIBLE) {
                    receiveSelectText.setVisibility(View.INVISIBLE);
                    sendSelectText.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_edit:
            case R.id.btn_edit_iv:
                // Editing from the header always leaves search first, so selection and deletion
                // work on the main list.
                searchEdit.setText(null);//强制清空搜索内容
                if (searchResults.size() > 0) {  //强制清空搜索结果
                    searchResults.clear();
                }
                // The tag tells the modes apart: null means compose, so a blank editor opens.
                // onItemLongClick sets it to 0, turning the same button into delete.
                if (v.getTag() == null) {
                    startActivity(new Intent(getActivity(), MailEditActivity.class).putExtra("type_flag_email", 0));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
                } else {
                    Set<String> selIds = draftboxAdapter.getSelectedIds();
                    if (selIds.isEmpty()) {
                        Toast.makeText(getActivity(), "请至少选择一项", Toast.LENGTH_SHORT).show();
                    } else {
                        touchView.setVisibility(View.VISIBLE);
                        progressDialog = new EProgressDialog(getActivity());
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage("正在删除...");
                        // Deletion runs off the UI thread. deleteMessages reports progress through
                        // handler case 10 and returns the IDs it removed. List edits are posted
                        // back to the handler thread.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    final Set<String> delIds = MailDraftboxHelper.getInstance().deleteMessages(draftboxAdapter.getSelectedIds(), progressDialog, handler);
                                    if (delIds != null && !delIds.isEmpty()) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                // Goes backwards so removing an entry doesn't shift
                                                // the entries not yet checked. Each removed draft is
                                                // also deleted from the local database.
                                                for (int i = emailList.size() - 1; i >= 0; i--) {
                                                    EmailBean em = emailList.get(i);
                                                    if (delIds.contains(em.getMessageID())) {
                                                        emailList.remove(em);
                                                        DatabaseDraftboxService.getInstance().deleteDraft(MailConfigModel.getUserName(), em);
                                                    }
                                                }
                                            }
                                        });
                                        // Posted after the removal runnable on the same handler,
                                        // so the adapter refresh sees the shortened list.
                                        handler.sendEmptyMessage(9);
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (getActivity() != null) {
                                                    // Reuses the cancel-button path to leave select mode
                                                    // once the deletion has finished.
                                                    onClick(cancelButton);
                                                }
                                            }
                                        });
                                    }
                                } catch (MessagingException e) {
                                    e.printStackTrace();
                                    // This specific exception message means mail is still loading,
                                    // so the user is told to retry rather than that deletion
                                    // failed.
                                    if ("邮件加载中".equals(e.getMessage())) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "邮件加载中，请稍后重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                                // Runs whether deletion succeeded, failed or removed nothing, so
                                // the overlay and dialog are always cleared.
                                handler.post(new Runnable() {
                                    public void run() {
                                        touchView.setVisibility(View.GONE);
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                }
                break;
            case R.id.btn_cancel:
                // Reverses what onItemLongClick set up: search is cleared, the tag goes back to
                // null (compose mode), the edit icon returns and the adapter leaves select mode.
                if (searchResults.size() > 0) {  //强制清空搜索结果
                    searchResults.clear();
                }
                contentLayout.setVisibility(View.VISIBLE);//显示原来的listview
                searchLayout.setVisibility(View.GONE);//隐藏搜索得到的listview
                searchEdit.setText(null);
                editButton.setTag(null);

                editButton.setText(null);
                editButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mail_edit), null);
                draftboxAdapter.setSelectMode(false, 0);
                cancelButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                editIcon.setVisibility(View.VISIBLE);//编辑按钮显示
                menuIcon.setVisibility(View.VISIBLE);//左侧菜单按钮显示
                break;

            case R.id.btn_more:
                // The button stays disabled until handler case 4 or 5 re-enables it. Both the next
                // database page and a non-unread fetch are started.
                moreButton.setText("正在加载...");
                moreButton.setEnabled(false);
                loadNextPage();
                loadDrafts(false);
                break;
            case R.id.btn_menu:
            case R.id.btn_menu_iv:
                mailActivity.openNavigationDrawer();
                break;
            case R.id.etdel:
                // Clearing the text triggers the search watcher, which restores the normal list.
                searchEdit.setText(null);
                clearIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 (a draft opened by openDraft) is handled. The returned draft is
        // removed through case 8, just as for a send broadcast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2://草稿箱发送
                    EmailBean draft = data.getParcelableExtra("EMAIL");
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = draft;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> a, View v, int pos, long id) {
        // Selection is allowed only after the first full load (listLoaded) and when not already
        // selecting. Otherwise, before loading ends, the user is asked to wait.
        if (listLoaded && !draftboxAdapter.isSelectMode()) {
            cancelButton.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.GONE);//左侧菜单消失
            editButton.setVisibility(View.VISIBLE);//删除按钮显示
            editIcon.setVisibility(View.GONE);//顶部编辑按钮消失
            cancelButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in));
            // A non-null tag switches the header button to delete mode for onClick.
            editButton.setTag(0);
            editButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The button fades out first and only then takes the delete label and fades back in,
            // so the text change is hidden.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out_50);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    editButton.setText("删除");
                    editButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            editButton.startAnimation(anim);
            // Enters select mode with the long-pressed row pre-selected, using the same one-row
            // shift as onItemClick.
            draftboxAdapter.setSelectMode(true, pos - 1);
        } else if (!listLoaded) {
            Toast.makeText(getActivity(), "请等待邮件收取完毕", Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press so it isn't also handled as a click.
        return true;
    }

}
