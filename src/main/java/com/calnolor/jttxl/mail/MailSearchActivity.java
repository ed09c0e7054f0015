/*
 * Shows a mail list screen that loads messages on a worker thread, pages further results with a
 * footer button, and deletes selected messages after a long-press select mode. loadEmails creates
 * a MailSearch that fills the shared emailList and reports through handler, whose numeric message
 * codes drive every list refresh, footer change and toast on the UI thread. Other screens feed the
 * same handler: a result from MailContentActivity or the ACTION_SEND broadcast both post code 8 to
 * drop one message. The loadStartTime and loading fields tie the loading header to a minimum
 * display time of two seconds.
 */
package com.calnolor.jttxl.mail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.adapter.EmailAdapter;
import com.calnolor.jttxl.mail.app.MyHandler;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseOutBookService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailSearchHelper;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.view.EProgressDialog;
import com.calnolor.jttxl.mail.view.LineRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen controller whose edit button has two roles chosen by its tag: with no tag it opens the
 * compose screen, with a tag it deletes the selected rows.
 */
@SuppressLint("ValidFragment")
public class MailSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private LineRefreshListView emailListView;
    private Button editButton, cancelButton, moreButton;
    private ImageView touchImage, progressImage;
    private TextView receiveNormalText, sendNormalText, refreshText,
            receiveSelectText, sendSelectText;
    /**
     * Adapter handed the same emailList instance that the search fills, so setEmails only needs
     * calling again after the list changes.
     */
    private EmailAdapter adapter;

    /**
     * Shared with MailSearch through setResults and changed by the search, the delete thread and
     * handler codes 6 and 8.
     */
    private ArrayList<EmailBean> emailList = new ArrayList<EmailBean>();
    private EProgressDialog progressDialog;
    private View topRefreshLayout, footerView;
    private Button titleButton;
    /**
     * listReady turns true only once, on the first completed load, and gates long-press selection;
     * loading is true while the header still shows a refresh.
     */
    private boolean listReady, loading;
    // 开始加载的时间，用于确保加载动画至少持续一定时间
    private long loadStartTime;

    /**
     * Replaced on every loadEmails call; onDestroy cancels only the most recent one.
     */
    private MailSearch search;

    /**
     * Views are looked up first, then the adapter starts the first load, then listeners are wired;
     * loading starts before listeners exist, but results only reach the list through handler
     * messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_outbook);
        initViews();
        initAdapter();
        setListeners();
    }

    private void initViews() {
        editButton = (Button) findViewById(R.id.btn_edit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        touchImage = (ImageView) findViewById(R.id.iv_touch);
        topRefreshLayout = (RelativeLayout) findViewById(R.id.rl_top_refresh);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        titleButton = (Button) findViewById(R.id.btn_title);
        progressImage = (ImageView) findViewById(R.id.iv_progress);
        // The looping spinner runs until handler case 1 or case 2 clears it.
        Animation progressAnimation = AnimationUtils.loadAnimation(this,
                R.anim.rotate_progress_loop);
        progressImage.startAnimation(progressAnimation);
        emailListView = (LineRefreshListView) findViewById(R.id.lv_email);
        receiveNormalText = (TextView) findViewById(R.id.tv_receive_normal);
        receiveSelectText = (TextView) findViewById(R.id.tv_receive_select);
        sendNormalText = (TextView) findViewById(R.id.tv_send_normal);
        sendSelectText = (TextView) findViewById(R.id.tv_send_select);
        // Inflated without a parent; it is added to the list only by handler case 3, once enough
        // messages exist.
        footerView = getLayoutInflater().inflate(R.layout.email_foot, null);
        moreButton = (Button) footerView.findViewById(R.id.btn_more);
    }

    private void initAdapter() {
        adapter = new EmailAdapter(this);
        adapter.setEmails(emailList);
        emailListView.setAdapter(adapter);
        // true marks a full refresh; the footer button loads with false to fetch the next page
        // into the same list.
        loadEmails(true);
    }

    /**
     * Starts a new search on a background thread, so the UI thread never blocks on the mail
     * server.
     */
    private void loadEmails(final boolean refresh) {
        search = new MailSearch(this, handler, refresh);
        search.setResults(emailList);
        new Thread(new Runnable() {
            public void run() {
                // Both fields are set on the worker thread right before searching, so the
                // two-second timing in cases 0 and 2 counts from the real start of this search.
                loading = true;
                loadStartTime = System.currentTimeMillis();
                search.search();
            }
        }).start();
    }

    private void setListeners() {
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        receiveNormalText.setOnClickListener(this);
        sendNormalText.setOnClickListener(this);
        // Returning true swallows every touch; the delete flow makes this image visible as an
        // overlay so the list cannot be used while messages are removed.
        touchImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        emailListView.setOnItemClickListener(this);
        emailListView.setOnItemLongClickListener(this);
        moreButton.setOnClickListener(this);
        // Registered here and unregistered first in onDestroy; the receiver turns each send
        // broadcast into handler code 8.
        IntentFilter sendFilter = new IntentFilter("com.calnolor.jttxl.mail.constant.ACTION_SEND");
        registerReceiver(sendReceiver, sendFilter);
    }

    /**
     * Tears down in order: stop broadcasts, cancel the running search, empty the shared list, then
     * clear the helper's handled ids.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(sendReceiver);
        super.onDestroy();
        MailSearchHelper.getInstance(null).reset();
        search.cancel();
        emailList.clear();
        MailSearchHelper.getInstance(this).clearHandledIds();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps in quick succession are ignored, so one tap cannot open two content screens.
        if (!CommonUtils.isFastDoubleClick()) {
            // 列表头部占用第一个位置
            int index = position - 1;
            if (adapter.isSelectMode()) {
                // In select mode a tap only toggles the row's checkbox state instead of opening
                // the message.
                adapter.toggleSelection(index);
            } else {
                EmailBean email = adapter.getEmail(index);
                Intent intent = new Intent(this, MailContentActivity.class);
                intent.putExtra("type", "已发送").putExtra("EMAIL", email);
                // Request code 2 is matched in onActivityResult, which removes the returned
                // message from the list.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.translate_scale_to_bottom);
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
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
                // A null tag means not in select mode; onItemLongClick sets the tag to 0 and the
                // cancel case resets it to null.
                if (view.getTag() == null) {
                    startActivity(new Intent(this, MailEditActivity.class));
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.translate_scale_to_bottom);
                } else {
                    if (adapter.getSelectedEmails().isEmpty()) {
                        Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        touchImage.setVisibility(View.VISIBLE);
                        progressDialog = new EProgressDialog(this);
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage("正在删除...");
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Selected messages are gathered into a set of message ids so
                                    // each list entry can be checked quickly.
                                    Set<String> ids = new HashSet<String>();
                                    for (EmailBean selected : adapter.getSelectedEmails()) {
                                        ids.add(selected.getMessageID());
                                    }
                                    if (ids != null && !ids.isEmpty()) {
                                        // Walking backwards keeps the indices not yet visited
                                        // valid while entries are removed; each removed message is
                                        // also deleted from the local database for the current
                                        // user.
                                        for (int i = emailList.size() - 1; i >= 0; i--) {
                                            EmailBean email = emailList.get(i);
                                            if (ids.contains(email.getMessageID())) {
                                                emailList.remove(email);
                                                DatabaseOutBookService.getInstance(
                                                        MailSearchActivity.this).deleteEmail(
                                                        MailConfigModel.getUserName(),
                                                        email);
                                            }
                                        }
                                        // Code 9 re-binds the shrunken list on the UI thread.
                                        handler.sendEmptyMessage(9);

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Running the cancel branch leaves select mode and
                                                // fades out the edit and cancel buttons.
                                                onClick(cancelButton);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // This exact exception message gets a retry hint; any other
                                    // failure shows a generic delete error.
                                    if ("邮件加载中"
                                            .equals(e.getMessage())) {
                                        runOnUiThread(new Runnable() {

                                            public void run() {
                                                Toast.makeText(
                                                        MailSearchActivity.this,
                                                        "邮件加载中，请稍后重试",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {

                                            public void run() {
                                                Toast.makeText(
                                                        MailSearchActivity.this,
                                                        "删除失败",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                // Runs after both success and failure, hiding the touch overlay
                                // and dismissing the dialog on the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        touchImage.setVisibility(View.GONE);
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                }
                break;
            case R.id.btn_cancel:
                editButton.setTag(null);
                // Leaving select mode; the second argument is the row to start from, unused when
                // turning the mode off.
                adapter.setSelectMode(false, 0);
                Animation cancelAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.alpha_out);
                // Both buttons share one animation and are hidden only when it ends, so they fade
                // out instead of vanishing.
                cancelAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        cancelButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                    }
                });
                editButton.startAnimation(cancelAnimation);
                cancelButton.startAnimation(cancelAnimation);
                break;
            case R.id.btn_more:
                // The button stays disabled until handler code 4 or 5 reports the page result,
                // which stops a second page load from starting.
                moreButton.setText("正在加载...");
                moreButton.setEnabled(false);
                loadEmails(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The content screen returns the message it handled; code 8 removes it from
                    // the list.
                    EmailBean email = data.getParcelableExtra("EMAIL");
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = email;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Every UI change from background work goes through this handler; codes 8 and 9 come from this
     * class and code 2 is re-posted to itself.
     */
    private MyHandler handler = new MyHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 1 has no break, so after binding the list it continues into the case 2
                // timing check.
                case 1:
                    adapter.setEmails(emailList);
                    titleButton.setText("发件箱");
                    progressImage.clearAnimation();
                    progressImage.setVisibility(View.GONE);
                case 2:
                    // 加载开始后不足2秒时延迟到满2秒再处理
                    if (System.currentTimeMillis() - loadStartTime < 2 * 1000) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessageDelayed(message,
                                (2 * 1000)
                                        - (System.currentTimeMillis() - loadStartTime));
                    } else {
                        adapter.setEmails(emailList);
                        // 如果2秒以内没收到最后一封邮件，则认为第一页加载完成
                        if (loading) {
                            loading = false;
                            emailListView.resetHeader();
                        }
                        // Only the first completed load marks the list ready and triggers the
                        // footer check in case 3.
                        if (!listReady) {
                            listReady = true;
                            Message message = new Message();
                            message.what = 3;
                            message.obj = msg.obj;
                            handler.sendMessage(message);
                        }
                        titleButton.setText("发件箱");
                        progressImage.clearAnimation();
                        progressImage.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // A total passed in obj wins over the number of rows shown.
                    int total = adapter.getCount();
                    if (msg.obj != null) {
                        total = (Integer) msg.obj;
                    }
                    // 如果数据总量小于10，认为已经加载所有数据，不显示下一页按钮。
                    if (total >= 10
                            && emailListView.getFooterViewsCount() == 0) {
                        emailListView.addFooterView(footerView, null, true);
                    }
                    break;
                case 4:
                    adapter.setEmails(emailList);
                    // obj says whether more pages exist; false hides the footer and pulls it up by
                    // its own height so it takes no space.
                    if (!(Boolean) msg.obj) {
                        footerView.setVisibility(View.GONE);
                        footerView.setPadding(0, -footerView.getHeight(), 0, 0);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                        footerView.setPadding(0, 0, 0, 0);
                    }
                    moreButton.setText("加载更多");
                    moreButton.setEnabled(true);
                    break;
                case 5:
                    adapter.setEmails(emailList);
                    moreButton.setText("加载更多");
                    moreButton.setEnabled(true);
                    break;
                case 6:
                    // Adds one message unless an equal one is already listed, so repeated
                    // deliveries do not duplicate rows.
                    EmailBean email = (EmailBean) msg.obj;
                    if (!emailList.contains(email)) {
                        emailList.add(email);
                    }
                    adapter.setEmails(emailList);
                    break;
                case 7:
                    Exception e = (Exception) msg.obj;
                    // A null exception shows a generic mail error; otherwise its message is shown.
                    if (e == null) {
                        Toast.makeText(MailSearchActivity.this, "邮件异常",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MailSearchActivity.this,
                                "错误：" + e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case 8:
                    // Removal relies on the message's equals, since the object may be a copy
                    // returned from another screen or a broadcast.
                    EmailBean emailobje = (EmailBean) msg.obj;
                    if (emailobje != null) {
                        emailList.remove(emailobje);
                    }
                    adapter.setEmails(emailList);
                    break;
                case 9:
                    adapter.setEmails(emailList);
                    break;
                case 10:
                    // Progress text for a running delete, shown only if a dialog has been created.
                    int index = (Integer) msg.obj;
                    if (progressDialog != null) {
                        progressDialog.setMessage("删除第" + index + "封邮件");
                    }
                    break;
                case 11:
                    Toast.makeText(MailSearchActivity.this,
                            "信息：" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    adapter.setEmails(emailList);
                    // 如果2秒以内没收到最后一封邮件，则认为第一页加载完成
                    if (System.currentTimeMillis() - loadStartTime >= 2 * 1000 && loading) {
                        loading = false;
                        emailListView.resetHeader();
                    }
                    break;
            }
        }
    };

    /**
     * Reads the message extra before checking the action, and posts code 8 only for the send
     * action.
     */
    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Message msg = new Message();
            msg.obj = intent.getParcelableExtra("EMAIL");
            if ("com.calnolor.jttxl.mail.constant.ACTION_SEND".equals(action)) {
                msg.what = 8;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Enters select mode only after the first load completes, preselecting the pressed row after
     * the header offset; returning true consumes the press so no item click follows.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if (listReady && !adapter.isSelectMode()) {
            cancelButton.setVisibility(View.VISIBLE);
            editButton.setText("删除");
            editButton.setVisibility(View.VISIBLE);
            // A non-null tag switches the edit button to its delete role.
            editButton.setTag(0);
            editButton
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            cancelButton
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            adapter.setSelectMode(true, position - 1);
        } else if (!listReady) {
            Toast.makeText(this, "请等待邮件收取完毕", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * The exit transition is set after super.finish so it applies to this screen's closing.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out_alpha);
    }

    /**
     * Slides the top refresh bar out and sets it to GONE when the animation ends, so it stays
     * hidden afterwards.
     */
    Runnable hideTopRefreshTask = new Runnable() {

        public void run() {
            Animation animation = AnimationUtils.loadAnimation(
                    MailSearchActivity.this, R.anim.push_top_out_500);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topRefreshLayout.setVisibility(View.GONE);
                }
            });
            topRefreshLayout.startAnimation(animation);
        }
    };
}
