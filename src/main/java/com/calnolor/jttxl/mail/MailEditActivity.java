/*
 * Runs the mail compose screen for a new message, a reply, a reply-all, a forward or a reopened
 * draft, chosen by intent extras. The To and Cc recipients live in toContacts and ccContacts, and
 * short-lived popups edit them through EmailReceiverAdapter instances. refreshToField copies the
 * adapter contents back into those lists and writes them, comma-joined, onto the To and Cc
 * buttons. The body is the EditText text plus, for replies and forwards, a quoted copy of the
 * original shown in a WebView until the user moves it into the text. Sending builds a MailInfo and
 * an EmailBean for EmailSendTask, and leaving with changes can save a draft through
 * EmailDraftTask.
 */
package com.calnolor.jttxl.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.adapter.EmailReceiverAdapter;
import com.calnolor.jttxl.mail.adapter.GridViewAdapter;
import com.calnolor.jttxl.mail.app.MyHandler;
import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.bean.DailyContactBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.MailInfo;
import com.calnolor.jttxl.mail.constant.Constant;
import com.calnolor.jttxl.mail.db.DatabaseContactService;
import com.calnolor.jttxl.mail.db.DatabaseDraftboxService;
import com.calnolor.jttxl.ui.im.file.CallbackBundle;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.ui.im.file.OpenFileDialog;
import com.calnolor.jttxl.mail.model.EmailDraftTask;
import com.calnolor.jttxl.mail.model.EmailSendTask;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.utils.HttpUtil;
import com.calnolor.jttxl.mail.view.CommonDialog;
import com.calnolor.jttxl.mail.view.TolerantScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements three listener interfaces. onClick handles the screen buttons and the To popup's add
 * buttons, onTouch is fed by the scroll view, and onItemClick handles the To popup's saved-contact
 * list.
 */
public class MailEditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    /**
     * Non-null only while the Cc popup exists, because its dismiss listener nulls it, so each
     * showCcPopup call builds a fresh popup and adapter.
     */
    private PopupWindow ccPopup;
    private Button ccButton;
    private Button toButton;
    /**
     * Shared by the To and Cc popups: each build reassigns this and searchResultLayout, so they
     * point into whichever popup was built most recently.
     */
    private LinearLayout contactListLayout;
    private LinearLayout searchResultLayout;
    /**
     * Holds the attachments shown in previewGrid and is passed to MailInfo by buildDraftInfo, so
     * removing an item here also drops it from sends and drafts.
     */
    private GridViewAdapter<AttachmentBean> attachmentAdapter = null;
    private EditText fromEdit;
    private EditText subjectEdit;
    private GridView previewGrid;
    private EditText contentEdit;
    private View dividerView;
    private EditText toReceiverEdit;
    /**
     * Snapshots of the To, subject and body values taken at the end of setup; back() compares the
     * current values with these to decide whether to offer a draft save.
     */
    private String initialTo;
    private String initialSubject;
    private String initialBody;
    /**
     * Recipient list used before the To popup exists; once toAdapter exists, refreshToField
     * replaces its contents with the adapter's contacts.
     */
    private ArrayList<DailyContactBean> toContacts = new ArrayList<DailyContactBean>();
    /**
     * Prefix matches for the text in the To popup's input, capped at 20 by the text watcher.
     */
    private ArrayList<DailyContactBean> toSearchResults = new ArrayList<DailyContactBean>();
    private EmailReceiverAdapter toSearchAdapter;
    private PopupWindow toPopup;
    private EmailReceiverAdapter toAdapter;
    private WebView webView;
    private HttpUtil httpUtil = new HttpUtil();
    private EmailBean sourceEmail;
    private String initialCc;
    private EditText ccReceiverEdit;
    private ArrayList<DailyContactBean> ccSearchResults = new ArrayList<DailyContactBean>();
    private EmailReceiverAdapter ccSearchAdapter;
    private EmailReceiverAdapter ccAdapter;
    private ArrayList<DailyContactBean> ccContacts = new ArrayList<DailyContactBean>();
    /**
     * Lazily built quote block for the original mail, cached so buildQuotedHtml does the HTML
     * encoding only once per screen.
     */
    private String quotedContent;
    /**
     * Re-renders both recipient buttons when an ACTION_REMOVE broadcast arrives, so removals made
     * through the adapters show on the buttons.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.calnolor.jttxl.mail.constant.ACTION_REMOVE".equals(intent.getAction())) {
                refreshToField();
            }
        }
    };
    /**
     * Used for the delayed back-button reveal and keyboard pop-up, and given to no other code
     * here; handleMessage2 below reacts to the message codes it receives.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Starts the screen with no extras, so sourceEmail is null and initContent builds a blank new
     * message.
     */
    public static void start2(Context context) {
        context.startActivity(new Intent(context, MailEditActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_writer);

        initViews();
    }

    /**
     * Order matters here: initContent fills subject and body, the two init*Recipients calls fill
     * the lists, and refreshToField writes them onto the buttons before the initial* snapshots are
     * taken. Snapshotting earlier would make back() see prefilled recipients as user edits.
     */
    private void initViews() {
        TolerantScrollView scrollView = (TolerantScrollView) findViewById(R.id.scrollView);
        scrollView.setTouchListener(this);
        webView = (WebView) findViewById(R.id.webview);
        // A null result means a brand-new message; every later branch on sourceEmail relies on
        // this.
        sourceEmail = getIntent().getParcelableExtra("EMAIL");
        toButton = (Button) findViewById(R.id.btn_mail_to);
        ccButton = (Button) findViewById(R.id.btn_mail_cc);
        fromEdit = (EditText) findViewById(R.id.mail_from);
        subjectEdit = (EditText) findViewById(R.id.mail_topic);
        contentEdit = (EditText) findViewById(R.id.content);
        previewGrid = (GridView) findViewById(R.id.pre_view);
        dividerView = findViewById(R.id.v_line);
        fromEdit.setText(MailConfigModel.getUserName());
        attachmentAdapter = new GridViewAdapter<AttachmentBean>(this);
        previewGrid.setAdapter(attachmentAdapter);
        previewGrid.setOnItemClickListener(new MyOnItemClickListener());
        initContent();
        initRecipients();
        initCcRecipients();
        // toAdapter and ccAdapter are still null here, so this renders toContacts and ccContacts
        // as filled by the init methods.
        refreshToField();
        initialTo = toButton.getText().toString().trim();
        initialCc = ccButton.getText().toString().trim();
        initialSubject = subjectEdit.getText().toString().trim();
        // Taken through the same getBodyText path that back() uses, so an untouched body compares
        // equal.
        initialBody = getBodyText();

        // Runs after the snapshots, so clearing the To button for a forward is not counted as a
        // change.
        initAttachments();
        //延迟恢复返回按钮
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).startAnimation(AnimationUtils.loadAnimation(MailEditActivity.this, R.anim.push_left_alpha_in));
                findViewById(R.id.iv_back).startAnimation(AnimationUtils.loadAnimation(MailEditActivity.this, R.anim.alpha_in));
            }
        }, 100);
        // Paired with unregisterReceiver in onDestroy; registering without that would leak the
        // receiver.
        registerReceiver(actionReceiver, new IntentFilter("com.calnolor.jttxl.mail.constant.ACTION_REMOVE"));
    }

    /**
     * Loads the user's saved contacts on every call, then builds the popup only when toPopup is
     * null. Because dismissal nulls it, each opening gets a new view, a new toAdapter seeded from
     * toContacts, and a search watcher bound to this call's contact list.
     */
    private void showToPopup() {
        final List<DailyContactBean> list = DatabaseContactService.getInstance(null).getContacts(MailConfigModel.getUserName());
        if (toPopup == null) {
            final View popupView = getLayoutInflater().inflate(R.layout.email_receivers, null);
            contactListLayout = (LinearLayout) popupView.findViewById(R.id.ll_content);
            searchResultLayout = (LinearLayout) popupView.findViewById(R.id.ll_content1);
            toPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            toPopup.setTouchable(true);
            toPopup.setFocusable(true);
            toPopup.setOutsideTouchable(true);
            // A PopupWindow needs a background drawable for outside touches and the back key to
            // dismiss it on older Android versions.
            toPopup.setBackgroundDrawable(new BitmapDrawable());
            toPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            toPopup.setAnimationStyle(R.style.popwin_anim_style_fade);
            toPopup.update();

            toReceiverEdit = (EditText) popupView.findViewById(R.id.edt_receiver);
            // Both add controls route to this activity's onClick, whose btn_add case validates and
            // adds the typed address.
            popupView.findViewById(R.id.iv_add).setOnClickListener(this);
            popupView.findViewById(R.id.btn_add).setOnClickListener(this);
            popupView.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toPopup.dismiss();
                }
            });

            // Clears the input, hides the keyboard and nulls toPopup, which forces a rebuild on
            // the next show.
            toPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    toReceiverEdit.setText(null);
                    CommonUtils.hideSoftInput(MailEditActivity.this, popupView);
                    toPopup = null;
                }
            });

            toAdapter = new EmailReceiverAdapter(this);
            toAdapter.setContacts(toContacts);
            ListView lvEmail = (ListView) popupView.findViewById(R.id.lv_email);
            lvEmail.setOnItemClickListener(this);
            lvEmail.setAdapter(toAdapter);

            //搜索出来联系人
            toSearchAdapter = new EmailReceiverAdapter(this);
            toSearchAdapter.setContacts(toSearchResults);
            ListView lv_serchemail = (ListView) popupView.findViewById(R.id.lv_index_contact);
            // Tapping a search hit adds it straight to the To list: the address has commas and
            // semicolons removed and skips the isEmail check that btn_add applies, since it came
            // from saved contacts.
            lv_serchemail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    toReceiverEdit.setText(toSearchAdapter.getContact(position).getEmailAddr());
                    toReceiverEdit.setSelection(toReceiverEdit.length());
                    if (toSearchResults.size() > 0) {
                        toSearchResults.clear();
                    }
                    searchResultLayout.setVisibility(View.GONE);
                    contactListLayout.setVisibility(View.VISIBLE);

                    String newAddress = toReceiverEdit.getText().toString().trim();
                    newAddress = newAddress.replace(",", "");
                    newAddress = newAddress.replace(";", "");
                    DailyContactBean contact = new DailyContactBean();
                    contact.setEmailAddr(newAddress);
                    contact.setCreateTime(new Date().getTime());
                    contact.setTelNum(MailConfigModel.getUserName());
                    // The new contact goes into the adapter; refreshToField then copies the
                    // adapter's list into toContacts and updates the button.
                    toAdapter.addContact(contact);
                    toReceiverEdit.setText(null);
                    refreshToField();
                }
            });
            lv_serchemail.setAdapter(toSearchAdapter);
            //添加搜索框
            toReceiverEdit.addTextChangedListener(new TextWatcher() {

                // Each keystroke rebuilds the results. Blank text shows the saved-contact list
                // again, and other text collects contacts whose address starts with the raw text.
                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
                    String replaceEdit = s.toString();
                    if (toSearchResults.size() > 0) {
                        toSearchResults.clear();
                    }
                    if (replaceEdit.trim().length() > 0) {
                        searchResultLayout.setVisibility(View.VISIBLE);
                        contactListLayout.setVisibility(View.GONE);
                        int size = list.size();
                        // Walks the contact list from its last element to its first, so later
                        // entries are offered first.
                        for (int i = size - 1; i >= 0; i--) {
                            DailyContactBean contactBean = list.get(i);
                            if (contactBean.getEmailAddr().startsWith(replaceEdit)) {
                                //添加搜索结果个数在20个
                                if (toSearchResults.size() > 19) {
                                    break;
                                }
                                toSearchResults.add(list.get(i));
                            }
                        }
                        toSearchAdapter.setContacts(toSearchResults);
                    } else {
                        if (toSearchResults.size() > 0) {
                            toSearchResults.clear();
                        }
                        searchResultLayout.setVisibility(View.GONE);
                        contactListLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
        }
        // Reset on every show so a stale search view from an earlier popup is not left visible.
        searchResultLayout.setVisibility(View.GONE);
        contactListLayout.setVisibility(View.VISIBLE);
        // Anchored to the top centre of the main layout; the popup is as wide as the window and as
        // tall as its content.
        toPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        showKeyboard(toReceiverEdit);
    }

    /**
     * Waits 60 ms so the popup's window is attached before the input method is toggled and the
     * field takes focus.
     */
    private void showKeyboard(final EditText editText) {
        handler.postDelayed(new Runnable() {//弹出键盘
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput switches the keyboard's state rather than forcing it open.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                editText.requestFocus();
            }
        }, 60);
    }

    /**
     * Builds the Cc popup like showToPopup but keeps its handlers inline: add validates the typed
     * text, a saved-contact tap only fills the input, and a search hit is added at once. It sets
     * no soft-input mode.
     */
    private void showCcPopup() {
        final List<DailyContactBean> list = DatabaseContactService.getInstance(null).getContacts(MailConfigModel.getUserName());
        if (ccPopup == null) {
            final View popupView = getLayoutInflater().inflate(R.layout.email_receivers, null);
            // Overwrites the layouts the To popup may have set, so the shared fields now refer to
            // this popup.
            contactListLayout = (LinearLayout) popupView.findViewById(R.id.ll_content);
            searchResultLayout = (LinearLayout) popupView.findViewById(R.id.ll_content1);
            ccPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ccPopup.setTouchable(true);
            ccPopup.setFocusable(true);
            ccPopup.setOutsideTouchable(true);
            ccPopup.setBackgroundDrawable(new BitmapDrawable());
            ccPopup.setAnimationStyle(R.style.popwin_anim_style_fade);
            ccPopup.update();

            ccReceiverEdit = (EditText) popupView.findViewById(R.id.edt_receiver);
            // Removes commas and semicolons, returns on empty text, and validates either the part
            // between '<' and '>' or the whole text before adding to ccAdapter.
            popupView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ccSearchResults.size() > 0) {
                        ccSearchResults.clear();
                    }
                    searchResultLayout.setVisibility(View.GONE);
                    contactListLayout.setVisibility(View.VISIBLE);


                    String newAddress = ccReceiverEdit.getText().toString().trim();
                    newAddress = newAddress.replace(",", "");
                    newAddress = newAddress.replace(";", "");
                    if (CommonUtils.isEmpty(newAddress)) {
                        return;
                    }
                    int firstBegin = newAddress.indexOf("<");
                    if (firstBegin >= 0) {
                        // Without a '>' this branch is skipped and the whole string is checked
                        // with isEmail below.
                        int secondEnd = newAddress.indexOf(">");
                        if (secondEnd >= 0) {
                            String subStr = newAddress.substring(firstBegin + 1, secondEnd);
                            if (CommonUtils.isEmail(subStr)) {
                                DailyContactBean contact = new DailyContactBean();
                                contact.setTelNum(MailConfigModel.getUserName());
                                contact.setEmailAddr(newAddress);
                                contact.setCreateTime(new Date().getTime());
                                ccAdapter.addContact(contact);
                                ccReceiverEdit.setText(null);
                                // refreshToField ends by calling refreshCcField, which is what
                                // moves ccAdapter's contents into ccContacts and onto the Cc
                                // button.
                                refreshToField();
                            } else {
                                Toast.makeText(MailEditActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    }
                    if (CommonUtils.isEmail(newAddress)) {
                        DailyContactBean contact = new DailyContactBean();
                        contact.setTelNum(MailConfigModel.getUserName());
                        contact.setEmailAddr(newAddress);
                        contact.setCreateTime(new Date().getTime());
                        ccAdapter.addContact(contact);
                        ccReceiverEdit.setText(null);
                        refreshToField();
                    } else {
                        Toast.makeText(MailEditActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    }
                }
            });
            popupView.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ccPopup.dismiss();
                }
            });
            ccPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ccReceiverEdit.setText(null);
                    CommonUtils.hideSoftInput(MailEditActivity.this, popupView);
                    ccPopup = null;
                }
            });
            ccAdapter = new EmailReceiverAdapter(this);
            ccAdapter.setContacts(ccContacts);
            ListView lvEmail = (ListView) popupView.findViewById(R.id.lv_email);
            // Only copies the tapped address into the input; the user must still press add to
            // include it.
            lvEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    ccReceiverEdit.setText(ccAdapter.getContact(arg2).getEmailAddr());
                    ccReceiverEdit.setSelection(ccReceiverEdit.length());
                }
            });
            lvEmail.setAdapter(ccAdapter);

            //搜索出来联系人
            ccSearchAdapter = new EmailReceiverAdapter(this);
            ccSearchAdapter.setContacts(ccSearchResults);
            ListView lv_serchemail = (ListView) popupView
                    .findViewById(R.id.lv_index_contact);
            // Adds the tapped search hit immediately, using its address as stored and without
            // removing separators.
            lv_serchemail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    ccReceiverEdit.setText(ccSearchAdapter.getContact(position)
                            .getEmailAddr());
                    ccReceiverEdit.setSelection(ccReceiverEdit.length());
                    if (ccSearchResults.size() > 0) {
                        ccSearchResults.clear();
                    }
                    searchResultLayout.setVisibility(View.GONE);
                    contactListLayout.setVisibility(View.VISIBLE);
                    String newAddress = ccReceiverEdit.getText().toString().trim();
                    DailyContactBean contact = new DailyContactBean();
                    contact.setEmailAddr(newAddress);
                    contact.setCreateTime(new Date().getTime());
                    contact.setTelNum(MailConfigModel.getUserName());
                    ccAdapter.addContact(contact);
                    ccReceiverEdit.setText(null);
                    refreshToField();
                }
            });
            lv_serchemail.setAdapter(ccSearchAdapter);

            //添加搜索框
            ccReceiverEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
                    String replaceEdit = s.toString();
                    if (ccSearchResults.size() > 0) {
                        ccSearchResults.clear();
                    }
                    if (replaceEdit.trim().length() > 0) {
                        searchResultLayout.setVisibility(View.VISIBLE);
                        contactListLayout.setVisibility(View.GONE);
                        // Same prefix search as the To popup: last-to-first, case-sensitive, at
                        // most 20 hits.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i).getEmailAddr().startsWith(replaceEdit)) {
                                //添加搜索结果个数在20个
                                if (ccSearchResults.size() > 19) {
                                    break;
                                }
                                ccSearchResults.add(list.get(i));
                            }
                        }
                        ccSearchAdapter.setContacts(ccSearchResults);
                    } else {
                        if (ccSearchResults.size() > 0) {
                            ccSearchResults.clear();
                        }
                        searchResultLayout.setVisibility(View.GONE);
                        contactListLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });
        }
        searchResultLayout.setVisibility(View.GONE);
        contactListLayout.setVisibility(View.VISIBLE);
        ccPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        showKeyboard(ccReceiverEdit);
    }

    /**
     * Fills subject and body for three cases. A new mail gets five blank lines plus the signature
     * and a fixed height. A draft reloads its body from the draft store and strips HTML. A reply
     * or forward gets a prefixed subject, the signature body and the quoted original in the
     * WebView.
     */
    private void initContent() {
        StringBuilder bufferView = new StringBuilder();
        if (sourceEmail == null) {
            //写邮件
            for (int i = 0; i < 5; i++) {
                bufferView.append("\r\n");
            }
            bufferView.append(Constant.mailSignature);
            contentEdit.setText(bufferView.toString());
            contentEdit.setHeight((int) getResources().getDimension(R.dimen.padding_200));
        } else {
            // Draft content is read again from the draft store by user name and message id, and
            // the result replaces sourceEmail's content before it is shown.
            if (getIntent().getBooleanExtra("is_Draftbox", false)) {
                //邮件草稿
                sourceEmail.setContent(DatabaseDraftboxService
                        .getInstance().getContent(MailConfigModel.getUserName(), sourceEmail.getMessageID()));
                subjectEdit.setText(sourceEmail.getSubject());
                contentEdit.setText(CommonUtils.removeHtml(sourceEmail.getContent()));
            } else {
                // Shows the bar whose tv_edit button later moves the quoted text into the editable
                // body via showQuotedContent.
                findViewById(R.id.ll_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_edit).setOnClickListener(this);
                webView.setVisibility(View.VISIBLE);
                if (getIntent().getBooleanExtra("isForward", false)) {
                    subjectEdit.setText("转发：" + sourceEmail.getSubject());
                } else {
                    subjectEdit.setText("回复：" + sourceEmail.getSubject());
                }
                for (int i = 0; i < 5; i++) {
                    bufferView.append("\r\n");
                }
                bufferView.append(Constant.mailSignature);
                contentEdit.setText(bufferView.toString());
                CommonUtils.initWebView(webView, false, false);
                webView.setWebChromeClient(new WebChromeClient());
                // A null base URL loads the quoted HTML with no origin for relative links.
                webView.loadDataWithBaseURL(null, buildQuotedHtml(), "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Chooses initial To recipients: none for a forward, the original To list for type flag 1, or
     * for type 3 with is_reply, and otherwise the original sender. Addresses passed in
     * "chooseUsers" are then added, leaving out entries that match the user's own account.
     */
    private void initRecipients() {
        if (getIntent().getBooleanExtra("isForward", false)) {
            return;
        }
        //回复
       int type = getTypeFlag();
        // Type 1 reads sourceEmail before the null check below, so it needs an EMAIL extra to be
        // present.
        if (type == 1) {
            addRecipients(sourceEmail.getTo());
        } else if (sourceEmail != null) {
            if (type == 3 && getIntent().getBooleanExtra("is_reply", false)) {
                addRecipients(sourceEmail.getTo());
            } else {
                addRecipients(sourceEmail.getFromEmail());
            }
        }

        //添加联系人
        ArrayList<String> selectedOcPersons = getIntent().getStringArrayListExtra("chooseUsers");
        if (selectedOcPersons != null && !selectedOcPersons.isEmpty()) {
            // Feeds the To button's current text back through addRecipients; addToRecipient's
            // containment check drops addresses already in toContacts.
            String currentReciver = toButton.getText().toString().trim();
            if (currentReciver.length() > 0) {
                addRecipients(currentReciver);
            }
            //过滤回复
            String accountText = MailConfigModel.getUserName();
            for (int i = 0; i < selectedOcPersons.size(); i++) {
                String accountName = selectedOcPersons.get(i);
                // Each chooseUsers entry may hold several addresses separated by commas.
                String[] persons = accountName.split(",");
                for (String person : persons) {
                    person = person.trim();
                    int index = person.indexOf(accountText);
                    if (index == 0) {
                        if (person.length() == accountText.length()) {
                            continue;
                        }
                        String first = person.substring(index + accountText.length(), index + accountText.length() + 1);
                        if (">".equals(first) || ",".equals(first) || ";".equals(first) || "<".equals(first)) {
                            continue;
                        }
                    } else if (index > 0) {
                        String second = person.substring(index - 1, index);
                        String third = person.substring(index + accountText.length(), index + accountText.length() + 1);
                        if ((">".equals(second) || ",".equals(second) || ";".equals(second) || "<".equals(second)) && ">".equals(third) || ",".equals(third)
                                || ";".equals(third) || "<".equals(third)) {
                            continue;
                        }
                    }
                    addToRecipient(person);
                }

            }
        }

    }

    /**
     * Splits on commas only and passes each non-empty piece on; semicolon-separated lists stay in
     * one piece.
     */
    private void addRecipients(String addresses) {
        String address[] = addresses.split(",");
        for (String temp : address) {
            if (!CommonUtils.isEmpty(temp)) {
                addToRecipient(temp);
            }
        }
    }

    private synchronized void addToRecipient(String person) {
        person = extractEmailAddress(person);
        if (CommonUtils.isEmpty(person)) {
            return;
        }

        for (int i = 0; i < toContacts.size(); i++) {
            if (toContacts.get(i).getEmailAddr().contains(person)) {
                return;
            }
        }
        DailyContactBean contact = new DailyContactBean();
        contact.setEmailAddr(person);
        contact.setCreateTime(new Date().getTime());
        contact.setTelNum(MailConfigModel.getUserName());
        toContacts.add(contact);
    }

    /**
     * Fills ccContacts only for reply-all or a draft with a source mail, splitting the original Cc
     * on commas and reducing each piece to a bare address.
     */
    private void initCcRecipients() {
        if ((getIntent().getBooleanExtra("is_reply_all", false) || getIntent().getBooleanExtra("is_Draftbox", false)) && sourceEmail != null) {
            if (CommonUtils.isEmpty(sourceEmail.getCc())) {
                return;
            }
            String ccs[] = sourceEmail.getCc().split(",");
            for (String temp : ccs) {
                String contact;
                if (!CommonUtils.isEmpty(temp)) {
                    contact = extractEmailAddress(temp);
                } else {
                    continue;
                }
                for (int i = 0; i < ccContacts.size(); i++) {
                    if (ccContacts.get(i).getEmailAddr().contains(contact)) {
                        continue;
                    }
                }
                DailyContactBean contactBean = new DailyContactBean();
                contactBean.setEmailAddr(contact);
                contactBean.setCreateTime(new Date().getTime());
                contactBean.setTelNum(MailConfigModel.getUserName());
                ccContacts.add(contactBean);
            }
        }
    }

    /**
     * 分号分隔地址列表
     *
     * @param addressList
     * @return
     */
    public String formatAddressList(String addressList) {
        // Null or empty input gives an empty string before any splitting happens.
        if (CommonUtils.isEmpty(addressList)) {
            return "";
        }
        ArrayList<String> addresses = new ArrayList<String>();
        StringBuilder result = new StringBuilder();
        String[] addressArray = addressList.split(",");
        for (String address : addressArray) {
            if (CommonUtils.isEmpty(address)) {
                continue;
            }
            if (addresses.contains(address)) {
                //去重
                continue;
            }
            addresses.add(address);
            if (address.contains("<") && address.contains(">")) {
                int i1 = address.indexOf("<");
                int i2 = address.indexOf(">");
                address = address.substring(i1 + 1, i2);
            }
            result.append(TextUtils.htmlEncode(address)).append(";<br>");
        }
        // Removes the trailing ";<br>", which is exactly 5 characters.
        result.delete(result.length() - 5, result.length());
        return result.toString();
    }

    /**
     * Copies the source mail's attachments into the grid for forwards, drafts and other non-reply
     * cases; reply and reply-all return first. For a forward the To button is cleared.
     */
    private void initAttachments() {
        if (getIntent().getBooleanExtra("is_reply_all", false) || getIntent().getBooleanExtra("is_reply", false)) {
            return;
        }
        //转发
        if (getIntent().getBooleanExtra("isForward", false) && sourceEmail != null) {
            toButton.setText(null);
        }
        if (sourceEmail != null && sourceEmail.getAttachments() != null) {
            int size = sourceEmail.getAttachments().size();
            for (int i = 0; i < size; i++) {
                // Each attachment is built from its path and its index, and its size is taken from
                // sizeList at the same index, so sizeList must be at least as long as the
                // attachment list.
                AttachmentBean attachmentBean = AttachmentBean.creatByPath(sourceEmail.getAttachments().get(i), i);
                attachmentBean.setFileSize(sourceEmail.getSizeList().get(i));

                attachmentAdapter.add(attachmentBean);
                updateAttachmentGrid();
            }
        }
    }

    /**
     * The fast-double-click guard runs first, so a rapid second tap on any handled control is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.iv_back:
                CommonUtils.hideSoftInput(this, v);
                back();
                break;
            case R.id.btn_send:
                sendMail();
                break;
            case R.id.add_att:
                pickAttachment();
                break;
            case R.id.add_lianxiren:
                // Request code 2 feeds the To list and code 3 the Cc list; onActivityResult merges
                // the returned contacts into the matching list.
                startActivityForResult(new Intent(this, DailyContactsActivity.class), 2);
                break;
            case R.id.add_cc_lianxiren: {
                Intent intent = new Intent(this, DailyContactsActivity.class);
                try {
                    startActivityForResult(intent, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "没找到对应的程序接口", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Hides the edit bar and moves the quoted original into the EditText; the WebView is
            // hidden, so later body builders stop appending the quote a second time.
            case R.id.tv_edit:
                findViewById(R.id.ll_edit).setVisibility(View.GONE);
                showQuotedContent();
                break;
            case R.id.btn_mail_to:
                showToPopup();
                break;
            case R.id.btn_mail_cc:
                showCcPopup();
                break;
            // The To popup's add button, with the same rules as the Cc add: separators removed,
            // empty input ignored, the part in angle brackets or else the whole text must pass
            // isEmail.
            case R.id.btn_add: {
                if (toSearchResults.size() > 0) {
                    toSearchResults.clear();
                }
                searchResultLayout.setVisibility(View.GONE);
                contactListLayout.setVisibility(View.VISIBLE);

                String newAddress = toReceiverEdit.getText().toString().trim();
                newAddress = newAddress.replace(",", "");
                newAddress = newAddress.replace(";", "");

                if (CommonUtils.isEmpty(newAddress)) {
                    return;
                }

                int firstBegin = newAddress.indexOf("<");
                if (firstBegin >= 0) {
                    int secondEnd = newAddress.indexOf(">");
                    if (secondEnd >= 0) {
                        String subStr = newAddress
                                .substring(firstBegin + 1, secondEnd);
                        if (CommonUtils.isEmail(subStr)) {
                            DailyContactBean contact;
                            contact = new DailyContactBean();
                            contact.setEmailAddr(newAddress);
                            contact.setTelNum(MailConfigModel.getUserName());
                            contact.setCreateTime(new Date().getTime());
                            toAdapter.addContact(contact);
                            toReceiverEdit.setText(null);
                            refreshToField();
                        } else {
                            Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                }
                if (CommonUtils.isEmail(newAddress)) {

                    DailyContactBean contact;
                    contact = new DailyContactBean();
                    contact.setEmailAddr(newAddress);
                    contact.setTelNum(MailConfigModel.getUserName());
                    contact.setCreateTime(new Date().getTime());
                    toAdapter.addContact(contact);
                    toReceiverEdit.setText(null);
                    refreshToField();
                } else {
                    Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * When the To popup has been built, its adapter is the authoritative list and is copied into
     * toContacts. The addresses are then comma-joined onto the button, and the Cc side is
     * refreshed as well.
     */
    private void refreshToField() {
        if (toAdapter != null) {
            toContacts.clear();
            toContacts.addAll(toAdapter.getContacts());
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < toContacts.size(); i++) {
            builder.append(toContacts.get(i).getEmailAddr()).append(",");
        }
        if (builder.length() <= 1) {
            toButton.setText(null);
        } else {
            builder.deleteCharAt(builder.length() - 1);
            toButton.setText(builder.toString());
        }

        refreshCcField();
    }

    /**
     * Cc counterpart of refreshToField, using ccAdapter once the Cc popup has been built.
     */
    private void refreshCcField() {
        if (ccAdapter != null) {
            ccContacts.clear();
            ccContacts.addAll(ccAdapter.getContacts());
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ccContacts.size(); i++) {
            builder.append(ccContacts.get(i).getEmailAddr()).append(",");
        }
        if (builder.length() <= 1) {
            ccButton.setText(null);
        } else {
            builder.deleteCharAt(builder.length() - 1);
            ccButton.setText(builder.toString());
        }
    }

    /**
     * Hides the WebView first, so even with empty source content the quote is no longer shown. The
     * quote is added to the EditText as plain text formatted by the hint_reply string, with three
     * blank lines placed before the whole body.
     */
    private void showQuotedContent() {
        webView.setVisibility(View.GONE);
        if (sourceEmail != null) {
            if (sourceEmail.getContent() == null || sourceEmail.getContent().trim().length() <= 0) {
                return;
            }
            StringBuilder builderView = new StringBuilder(contentEdit
                    .getText().toString());
            String tipText = getString(R.string.hint_reply, sourceEmail.getSentdata(), sourceEmail.getFromEmail(), buildQuotedHtml());
            builderView.append(CommonUtils.removeHtml(tipText));
            contentEdit.setText("\r\n\r\n\r\n" + builderView.toString());
        }
    }

    /**
     * Builds the quote header once and caches it in quotedContent. It contains sender, time,
     * subject and recipients, plus Cc only when present, followed by the original content
     * unencoded. String.valueOf turns a null field into the text "null".
     */
    private String buildQuotedHtml() {
        if (StringUtils.isEmpty(quotedContent)) {
            StringBuilder quotedBuilder = new StringBuilder();
            quotedBuilder.append("发件人：" + TextUtils.htmlEncode(String.valueOf(sourceEmail.getFromName())) + "<br>")
                    .append("发送时间：" + TextUtils.htmlEncode(String.valueOf(sourceEmail.getSentdata())) + "<br>")
                    .append("主题：" + TextUtils.htmlEncode(String.valueOf(sourceEmail.getSubject())) + "<br>")
                    .append("收件人：" + formatAddressList(sourceEmail.getTo()) + "<br>");
            if (!CommonUtils.isEmpty(sourceEmail.getCc())) {
                quotedBuilder.append("抄送：" + formatAddressList(sourceEmail.getCc()) + "<br>");
            }
            quotedBuilder.append("<br>").append(sourceEmail.getContent());
            quotedContent = quotedBuilder.toString();
        }
        // Line breaks are converted on every call, not in the cache; "\r\n" is replaced first so a
        // CRLF becomes one <br>. Example: "a\r\nb\nc" becomes "a<br>b<br>c".
        return quotedContent.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
    }

    /**
     * Opens the file picker and adds the chosen file as an attachment unless it is larger than
     * 10485760 bytes, which is 10 × 1024 × 1024; a file of exactly that size is accepted.
     */
    private void pickAttachment() {
        OpenFileDialog.createDialog(this, "选择附件", new CallbackBundle() {
            @Override
            public void onFileSelected(Bundle bundle) {
                //判断附件的大小
                if (10485760L < bundle.getLong("length")) {
                    Toast.makeText(MailEditActivity.this, "附件不能大于10M,请重新选择", Toast.LENGTH_LONG).show();
                    return;
                }
                AttachmentBean attachmentBean = AttachmentBean.GetFileInfo(bundle.getString("path"));
                attachmentAdapter.add(attachmentBean);
                updateAttachmentGrid();
            }
        }, null, FileSelectActivity.createIconMap()).show();
    }

    /**
     * Only RESULT_OK results are handled. Code 1 adds a file attachment from the returned URI
     * path; codes 2 and 3 merge picked contacts into the To or Cc list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<DailyContactBean> addedContacts;
            switch (requestCode) {
                case 1:
                    Uri uri = data != null ? data.getData() : null;
                    String fileName = uri.getPath();
                    AttachmentBean attachmentBean = AttachmentBean.GetFileInfo(fileName);
                    attachmentAdapter.add(attachmentBean);
                    updateAttachmentGrid();
                    break;
                case 2:
                    if (toAdapter != null) {
                        toContacts.clear();
                        toContacts.addAll(toAdapter.getContacts());
                    }
                    addedContacts = (List<DailyContactBean>) data.getSerializableExtra("ContactList");
                    // Removes every current contact whose address equals one that was picked; j--
                    // steps back so the element shifted into the removed slot is checked too.
                    // Example: current [a, b] and picked [b, c] become [a, b, c], with b taken
                    // from the picked list.
                    for (int j = 0; j < toContacts.size(); j++) {
                        DailyContactBean contact = toContacts.get(j);
                        for (int k = 0; k < addedContacts.size(); k++) {
                            DailyContactBean select = addedContacts.get(k);
                            if (contact.getEmailAddr().equals(select.getEmailAddr())) {
                                toContacts.remove(contact);
                                j--;
                                break;
                            }
                        }
                    }
                    toContacts.addAll(addedContacts);
                    if (toAdapter != null) {
                        // Pushes the merged list back into the adapter, when one exists, so the
                        // next refreshToField copy does not discard the picked contacts.
                        toAdapter.setContacts(toContacts);
                    }
                    refreshToField();
                    break;
                case 3:
                    //抄送人
                    if (ccAdapter != null) {
                        ccContacts.clear();
                        ccContacts.addAll(ccAdapter.getContacts());
                    }
                    addedContacts = (List<DailyContactBean>) data.getSerializableExtra("ContactList");
                    for (int j = 0; j < ccContacts.size(); j++) {
                        DailyContactBean contact = ccContacts.get(j);
                        for (int k = 0; k < addedContacts.size(); k++) {
                            DailyContactBean select = addedContacts.get(k);
                            if (contact.getEmailAddr().equals(select.getEmailAddr())) {
                                ccContacts.remove(contact);
                                j--;
                                break;
                            }
                        }
                    }
                    ccContacts.addAll(addedContacts);
                    if (ccAdapter != null) {
                        ccAdapter.setContacts(ccContacts);
                    }
                    // refreshToField refreshes Cc as well, so this one call updates both buttons.
                    refreshToField();
                    break;
            }
        }
    }

    /**
     * A null MailInfo means no To recipient, and buildMailInfo has already shown the toast.
     * Otherwise the send runs in the background task while the recipients are saved as contacts
     * and the screen closes at once.
     */
    private void sendMail() {
        MailInfo mailInfo = buildMailInfo();
        if (mailInfo == null) return;
        new EmailSendTask(mailInfo, buildEmailBean(), getDraftEmail(), getTypeFlag(), this).start();
        saveContacts();
        finish();
    }

    /**
     * Code 1 clears the fields and broadcasts ACTION_SEND with the source mail, or ACTION_REFRESH
     * for a new mail; code -1 only shows a failure toast.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 1:
                Toast.makeText(getApplicationContext(), "转入后台发送中", Toast.LENGTH_SHORT).show();
                fromEdit.getText().clear();
                toButton.setText(null);
                subjectEdit.getText().clear();
                contentEdit.getText().clear();
                if (sourceEmail != null) {
                    Intent action = new Intent("com.calnolor.jttxl.mail.constant.ACTION_SEND");
                    action.putExtra("EMAIL", sourceEmail);
                    sendBroadcast(action);
                } else {
                    sendBroadcast(new Intent("com.calnolor.jttxl.mail.constant.ACTION_REFRESH"));
                }
                Toast.makeText(MailEditActivity.this, "邮件发送成功", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(MailEditActivity.this, "邮件发送失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sizes the grid to whole rows of four items. Example: 5 attachments give ceil(5 / 4.0) = 2
     * rows of dp_80 each, and 0 attachments give a height of 0.
     */
    private void updateAttachmentGrid() {
        int rowCount = (int) Math.ceil(attachmentAdapter.getCount() / 4.0);
        previewGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (rowCount * getResources().getDimension(R.dimen.dp_80))));
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores To contacts then Cc contacts under the user's account, so the popups' searches can
     * suggest them later.
     */
    private void saveContacts() {
        List<DailyContactBean> contacts = new ArrayList<DailyContactBean>();
        contacts.addAll(toContacts);
        contacts.addAll(ccContacts);
        DatabaseContactService.getInstance(getApplicationContext())
                .saveContacts(MailConfigModel.getUserName(), contacts);
    }

    /**
     * Takes the To list from toAdapter when the To popup exists and requires at least one entry.
     * The Cc list is used as last written by refreshCcField, and null is sent when it is empty.
     */
    private MailInfo buildMailInfo() {
        if (toAdapter != null) {
            toContacts = toAdapter.getContacts();
        }
        if (toContacts.isEmpty()) {
            Toast.makeText(MailEditActivity.this, "请至少选择一个收件人", Toast.LENGTH_SHORT).show();
            return null;
        }

        String[] value = new String[toContacts.size()];
        for (int i = 0; i < value.length; i++) {
            value[i] = toContacts.get(i).getEmailAddr();
        }
        // Starts from the draft info so attachments, uid and message id are filled in the same way
        // for sends and drafts.
        MailInfo mailInfo = buildDraftInfo();
        mailInfo.setReceivers(value);
        if (!ccContacts.isEmpty()) {
            String[] value2 = new String[ccContacts.size()];
            for (int i1 = 0; i1 < value2.length; i1++) {
                value2[i1] = ccContacts.get(i1).getEmailAddr();
            }
            mailInfo.setReceiversCc(value2);
        } else {
            mailInfo.setReceiversCc(null);
        }
        //邮件主题
        mailInfo.setSubject(subjectEdit.getText().toString().trim());
        //邮件内容
        mailInfo.setContent(getHtmlBody());
        return mailInfo;
    }

    /**
     * Plain-text body used only for change detection. While the WebView quote is visible and the
     * source has content, it appends the quote built from the raw original content after three
     * blank lines; otherwise it returns the trimmed EditText text.
     */
    private String getBodyText() {
        if (webView.getVisibility() == View.VISIBLE) {

            if (sourceEmail != null && sourceEmail.getContent() != null
                    && sourceEmail.getContent().trim().length() > 0) {
                StringBuilder builder = new StringBuilder(contentEdit.getText()
                        .toString());
                String tipText = getString(R.string.hint_reply, sourceEmail.getSentdata(), sourceEmail.getFromEmail(), sourceEmail.getContent());
                builder.append(CommonUtils.quoteHtml(tipText));
                return "\r\n\r\n\r\n" + builder.toString();
            }
            return contentEdit.getText().toString().trim();
        } else {
            return contentEdit.getText().toString().trim();
        }
    }

    /**
     * HTML body for sending: the trimmed text, or, while the quote is still in the WebView, the
     * untrimmed text plus the quote with three blank lines before it. Line breaks become <br>,
     * with "\r\n" converted before the single characters so a CRLF yields one <br>.
     */
    private String getHtmlBody() {
        String body = contentEdit.getText().toString().trim();
        boolean reply = webView.getVisibility() == View.VISIBLE;
        reply = reply && sourceEmail != null && StringUtils.isNotEmpty(sourceEmail.getContent());
        if (reply) {
            StringBuilder builder = new StringBuilder(contentEdit.getText().toString());
            builder.append(CommonUtils.quoteHtml(buildQuotedHtml()));
            body = "\r\n\r\n\r\n" + builder.toString();
        }
        return body.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }

    /**
     * Compares To, subject, body and Cc with the snapshots from initViews and asks about saving a
     * draft only when one differs. Attachment changes are not part of this comparison.
     */
    public void back() {
        boolean changed = !toButton.getText().toString().trim().equals(initialTo);
        changed = changed || !subjectEdit.getText().toString().trim().equals(initialSubject);
        changed = changed || !getBodyText().equals(initialBody);
        changed = changed || !ccButton.getText().toString().trim().equals(initialCc);
        if (changed) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle("保存");
            builder.setMessage("是否存入草稿箱?");
            builder.setConfirmButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveDraft();
                }
            });
            builder.setCancelButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Consumes the back key so leaving always goes through back() and its draft prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存草稿箱
     */
    private void saveDraft() {
        // The MailInfo here carries only sender, attachments and ids; recipients, subject and body
        // reach the draft through the EmailBean.
        new EmailDraftTask(buildDraftInfo(), buildEmailBean(), getDraftEmail()).start();
        finish();
    }

    /**
     * Shared base for sends and drafts. It carries the source mail's uid and message id, or null
     * for both on a new mail.
     */
    private MailInfo buildDraftInfo() {
        MailInfo mailInfo = new MailInfo();
        mailInfo.setFromAddress(MailConfigModel.getUserName());
        //为草稿箱添加已添加的附件
        if (null != attachmentAdapter) {
            mailInfo.setAttachmentInfos(attachmentAdapter.getItems());
        }
        if (sourceEmail != null) {
            mailInfo.setUid(sourceEmail.getUid());
            mailInfo.setMessageId(sourceEmail.getMessageID());
        } else {
            mailInfo.setUid(null);
            mailInfo.setMessageId(null);
        }
        return mailInfo;
    }

    private EmailBean buildEmailBean() {
        // Starts from sourceEmail's values through EmailBean's constructor, then overwrites
        // sender, recipients, subject and body with what is on screen.
        EmailBean bean = new EmailBean(sourceEmail);
        String from = MailConfigModel.getUserName();
        bean.setFrom(from);
        bean.setTo(toButton.getText().toString().trim());
        bean.setCc(ccButton.getText().toString().trim());
        bean.setSubject(subjectEdit.getText().toString().trim());
        bean.setContent(getHtmlBody());
        return bean;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initViews. The WebView is hidden before it is destroyed.
        unregisterReceiver(actionReceiver);
        CommonUtils.hideSoftInput(this, fromEdit);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        CommonUtils.destroyWebView(webView);
        CommonUtils.releaseActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation on every finish, including after send, draft save and
        // discard.
        overridePendingTransition(0, R.anim.push_bottom_out_alpha);
    }

    /**
     * Tapping an attachment asks for confirmation, then removes it by its captured position and
     * resizes the grid.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            AttachmentBean attachmentBean = attachmentAdapter.getItem(position);
            CommonDialog.Builder builder = new CommonDialog.Builder(MailEditActivity.this);
            builder.setTitle(attachmentBean.getFileName());
            builder.setMessage("确定删除当前附件?");
            builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    attachmentAdapter.remove(position);
                    updateAttachmentGrid();
                }
            });
            builder.setCancelButton("取消", null);
            builder.create().show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Finishes the screen whenever the scroll view forwards a touch; returning false leaves
        // the event unconsumed so the scroll view still handles it.
        finish();
        return false;
    }

    /**
     * Only for the To popup's saved-contact list: it copies the tapped address into the input and
     * moves the cursor to the end, and the user still presses add.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toReceiverEdit.setText(toAdapter.getContact(position).getEmailAddr());
        toReceiverEdit.setSelection(toReceiverEdit.length());
    }

    /**
     * 从emailAddress中分析邮箱
     *
     * @param emailAddress
     * @return
     */
    private String extractEmailAddress(String emailAddress) {
        StringBuffer sb = new StringBuffer("");
        try {
            int atLoc = emailAddress.indexOf("@");
            for (int i = atLoc - 1; i >= 0; i--) {
                char c = emailAddress.charAt(i);
                if (c == '<')
                    break;

                sb.insert(0, emailAddress.charAt(i));
            }
            for (int i = atLoc; i < emailAddress.length(); i++) {
                char c = emailAddress.charAt(i);
                if (c == '>') {
                    break;
                }
                sb.append(emailAddress.charAt(i));
            }
        } catch (Exception e) {

        }

        if ("".equals(sb) || !CommonUtils.isEmail(sb.toString()))
            return emailAddress;
        else
            return sb.toString();
    }

    public EmailBean getDraftEmail() {
        // Gives the mail only when the screen was opened from the draft box, so the send and draft
        // tasks receive null for any other case.
        return getIntent().getBooleanExtra("is_Draftbox", false) ? (EmailBean) getIntent().getParcelableExtra("EMAIL") : null;
    }

    public int getTypeFlag() {
        // Reads the type flag, which defaults to 0. initRecipients treats 1 and 3 specially, and
        // sendMail passes the flag to EmailSendTask.
        return getIntent().getIntExtra("type_flag_email", 0);
    }

}
