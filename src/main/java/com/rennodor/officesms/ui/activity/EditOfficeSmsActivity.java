/*
 * Lets the user write an office SMS to receivers passed in the launching Intent, shows earlier
 * messages to the same receivers, and sends through the listener from OfficeSmsInterfaceService.
 * On create, initData parses the receiver strings into ContactData and calls refreshSms, which
 * loads history keyed by the comma-joined receiver list and restores any stored draft into the
 * editor. Sending builds the signed text, asks for confirmation, runs the request on a worker
 * thread and handles the reply on the main thread through sendSmsHandler, which stores a sent
 * record and reloads history. Leaving through back() saves unsent text as a draft or reports the
 * newest record to the listener, and the draftSms field links the restore to that save.
 */
package com.rennodor.officesms.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.rennodor.library_officesms.R;
import com.rennodor.officesms.TitleBar;
import com.rennodor.officesms.model.Common;
import com.rennodor.officesms.model.ModelInterface;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.SoftKeyboardStateHelper;
import com.rennodor.officesms.model.bean.to.req.Receiver;
import com.rennodor.officesms.model.bean.to.req.SendSmsReqBody;
import com.rennodor.officesms.model.bean.to.resp.SendSmsResp;
import com.rennodor.officesms.model.dao.SmsDbService;
import com.rennodor.officesms.model.dao.SmsRec;
import com.rennodor.officesms.model.tool.ContactData;
import com.rennodor.officesms.model.tool.ContactDataParser;
import com.rennodor.officesms.model.tool.ReceiversSortTool;
import com.rennodor.officesms.model.tool.UUIDTool;
import com.rennodor.officesms.ui.adapter.EditSmsContactListAdapter;
import com.rennodor.officesms.ui.adapter.EditSmsHistoryAdapter;
import com.rennodor.officesms.ui.view.CustomLoadingDialog;
import com.rennodor.officesms.ui.view.HorizontalListView;
import com.rennodor.officesms.ui.view.TimeSelector;
import com.rennodor.officesms.ui.view.Toaster;
import com.rennodor.officesms.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑办公短信界面
 */
public class EditOfficeSmsActivity extends Activity
{
    private LinearLayout backLayout;
    private HorizontalListView contactsList;
    private EditSmsContactListAdapter adapter;
    private EditSmsHistoryAdapter smsHistoryAdapter;
    private TimeSelector timeSelector;
    private TextView contactCountTxt,timerTxt,inputCountTxt,allMemTxt;
    /**
     * Raw receiver strings from the Intent or the contact picker; joined with commas in their
     * received order they form the key under which history and drafts are stored and queried.
     */
    private ArrayList<String> membersData;
    /**
     * Parsed and resorted from membersData; its member ids and phones become the request's
     * receivers and its size drives the count label.
     */
    private ArrayList<ContactData> contactData;
    private ListView smsList;
    private LinearLayout functionLayout;
    private ImageButton addIbtn, okIbtn;
    private EditOfficeSmsActivity activity;
    private ImageView timerImg;
    private EditText inputEdt;
    private View anchorV,splitLineV;
    private CustomLoadingDialog loadingDialog;
    /**
     * Draft found by refreshSms; it is deleted from the database as soon as it is loaded, and
     * back() uses it to delete again and to decide whether to report the newest record.
     */
    private SmsRec draftSms;
    private SmsDbService smsDbService;
    /**
     * Request code handed to the contact picker and checked again in onActivityResult.
     */
    private final int REQ_SELECT_CONTACT = 10011;
    private boolean hasChanged = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_office_sms);
        activity = this;
        // Must exist before initData, because refreshSms queries it during creation.
        smsDbService = new SmsDbService(this);
        // Views are looked up here before initData, which writes the count, history and restored
        // draft into them.
        initView();
        initData();
    }
    
    /**
     * 功能描述：初始化View
     */
    private void initView()
    {
        new TitleBar().getTitleBarColor(this);
        timeSelector = new TimeSelector();
        findView();
        setListener();
        // The booking row stays hidden until a valid time is picked or a restored draft brings one
        // back.
        splitLineV.setVisibility(View.GONE);
        timerTxt.setVisibility(View.GONE);
    }
    
    /**
     * 功能描述：初始化试图控件
     */
    private void findView()
    {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        contactsList = (HorizontalListView) findViewById(R.id.hlv_contacts);
        contactCountTxt = (TextView) findViewById(R.id.tv_contact_count);
        functionLayout = (LinearLayout) findViewById(R.id.ll_function);
        addIbtn = (ImageButton) findViewById(R.id.ib_add);
        timerImg = (ImageView) findViewById(R.id.iv_timer);
        anchorV = findViewById(R.id.v_line);
        splitLineV = findViewById(R.id.v_split_line);
        timerTxt = (TextView) findViewById(R.id.tv_timer);
        inputEdt = (EditText) findViewById(R.id.et_content);
        inputCountTxt = (TextView) findViewById(R.id.tv_input_count);
        okIbtn = (ImageButton) findViewById(R.id.ib_ok);
        smsList = (ListView) findViewById(R.id.lv_sms);
        allMemTxt = (TextView) findViewById(R.id.tv_scan_all_mem);
    }
    
    /**
     * 功能描述：注册监听器
     */
    private void setListener()
    {
        //返回键监听器（关闭当前界面）
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });
        
        addIbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the panel hides the keyboard, and the keyboard listener below hides the
                // panel again, so only one of them is shown at a time.
                if (functionLayout.getVisibility() == View.GONE)
                {
                    functionLayout.setVisibility(View.VISIBLE);
                    hideKeybord();
                }
                else
                {
                    functionLayout.setVisibility(View.GONE);
                }
            }
        });
        timerImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selector's data is reset before every show.
                timeSelector.initData();
                timeSelector.showPop(activity, anchorV);
            }
        });
        
        timeSelector.setScrollChangedListener(new TimeSelector.ScrollChangedListener()
        {
            @Override
            public void onTimePick(String date, String mDateText, String hour, String minute, boolean isBeforeToday)
            {
                String nowTime = TimeUtil.getCurTime();
                // Date, hour and minute are concatenated and parsed as one number and compared
                // with getCurTime numerically, so the order is right only when both use the same
                // digit layout; a time earlier than now is rejected and leaves the booking row as
                // it was.
                long limitTime = Long.parseLong(date + hour + minute);
                if (Long.parseLong(nowTime) > limitTime)
                {
                    Toaster.show(activity, "时间无效");
                }
                else
                {
                    splitLineV.setVisibility(View.VISIBLE);
                    timerTxt.setVisibility(View.VISIBLE);
                    // For today only "HH:mm" is shown, five characters; other days get a formatted
                    // date prefix, and that length of five is how sendSms, the send callback and
                    // refreshSms later recognise a same-day time and add today's date.
                    if (date.equals(TimeUtil.getCurDate()))
                    {
                        timerTxt.setText(hour + ":" + minute);
                    }
                    else
                    {
                        timerTxt.setText(TimeUtil.formatYMD(date) + " " + hour + ":" + minute);
                    }
                }
            }
            
            @Override
            public void onChanging(String date, String mDateText, String hour, String minute, boolean isBeforeToday)
            {
            }
            
        });
        
        timerTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the shown time cancels booking; clearing the text means sendSms finds no
                // time to book.
                splitLineV.setVisibility(View.GONE);
                timerTxt.setVisibility(View.GONE);
                timerTxt.setText("");
            }
        });
        
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
                findViewById(R.id.rl_edit_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener()
        {
            
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx)
            {
                functionLayout.setVisibility(View.GONE);
            }
            
            @Override
            public void onSoftKeyboardClosed()
            {
            }
        });
        
        inputEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                int length = s.toString().length();
                // Remaining count out of 330 characters: with 325 typed it gives 5 and shows
                // "5个字"; while more than 10 remain the counter is hidden.
                int Max_Length = 330 - length;
                if (Max_Length <= 10)
                {
                    inputCountTxt.setText(Max_Length + "个字");
                    inputCountTxt.setVisibility(View.VISIBLE);
                }
                else
                {
                    inputCountTxt.setText("");
                    inputCountTxt.setVisibility(View.GONE);
                }
            }
        });
        
        okIbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendSms();
            }
        });
        
        allMemTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scanAllMembers();
            }
        });
    }
    
    /**
     * 功能描述：查看全部接收人
     */
    public void scanAllMembers()
    {
        Intent intent = new Intent(activity, ReceiversListActivity.class);
        // The raw receiver strings are passed on unchanged under the same extra name used by
        // initData.
        intent.putStringArrayListExtra("selected_members", membersData);
        startActivity(intent);
    }
    
    /**
     * 功能描述：发送短信
     */
    private void sendSms()
    {
        String content = inputEdt.getText().toString();
        if (content == null)
        {
            Toaster.show(this, "发送内容不能为空");
            return;
        }
        // Only ASCII spaces are removed before the empty check, so text made only of spaces is
        // rejected while tabs or newlines count as content.
        if (content.replace(" ", "").length() == 0)
        {
            Toaster.show(this, "发送内容不能为空");
            return;
        }
        // Text layout is "来自" + user name + "：" + content, followed by the signature in 【】 when
        // one is configured; back() relies on this exact layout when it strips the prefix and
        // suffix.
        String finalCont = "";
        if (Common.smsSignatures != null && Common.smsSignatures.length() > 0)
        {
            // The package com.rennodor.zhxy always uses the fixed signature 智慧校园 instead of
            // Common.smsSignatures.
            if (!getPackageName().equals("com.rennodor.zhxy"))
            {
                finalCont = "来自" + Common.userName + "：" + content + "【" + Common.smsSignatures + "】";
            }
            else
            {
                finalCont = "来自" + Common.userName + "：" + content + "【智慧校园】";
            }
        }
        else
        {
            finalCont = "来自" + Common.userName + "：" + content;
        }
        final String finalCont1 = finalCont;
        OfficeSmsInterfaceService.getListener().showConfirmDialog(activity, "发送", finalCont,
                new ModelInterface.AlertDlgOkBtnOnClickListener()
                {
                    @Override
                    public void onClick()
                    {
                        SendSmsReqBody reqBody = new SendSmsReqBody();
                        reqBody.setUserId(Common.userId);
                        reqBody.setCorpId(Common.corpId);
                        reqBody.setSmsContent(finalCont1);
                        // The generated id is both the request's message number and, via the
                        // Message, the uuid of the stored record, which gotoStatus later passes as
                        // sms_no.
                        String smsNo = UUIDTool.genUUID();
                        reqBody.setSmsNo(smsNo);
                        // Booking is read only while the row is visible; a five-character "HH:mm"
                        // gets today's date prefixed before conversion to a timestamp, and empty
                        // text leaves no book time so the message goes at once.
                        String bookTime = timerTxt.getText().toString();
                        if (timerTxt.getVisibility() == View.VISIBLE)
                        {
                            if (bookTime != null && bookTime.length() > 0)
                            {
                                if (bookTime.length() == 5)
                                {
                                    bookTime = TimeUtil.getCurrentDate() + " " + bookTime;
                                }
                                String timestamp = TimeUtil.ymdhms2Timestamp(bookTime);
                                reqBody.setBookTime(timestamp);
                            }
                        }
                        List<Receiver> receivers = new ArrayList<Receiver>();
                        // Receivers come from the resorted contactData, one per contact, with
                        // member id and phone.
                        for (ContactData receiver : contactData)
                        {
                            Receiver re = new Receiver();
                            re.setUserId(receiver.getMemberId());
                            re.setTelNum(receiver.getPhone());
                            receivers.add(re);
                        }
                        reqBody.setReceiveUserInfo(receivers);
                        send(reqBody, smsNo);
                    }
                });
    }
    
    /**
     * 功能描述：发送短信
     */
    private void send(SendSmsReqBody reqBody, final String uuid)
    {
        // Kept in a field so the callback can dismiss it once the reply arrives.
        loadingDialog = new CustomLoadingDialog(activity, R.style.dialogNeed, "正在发送办公短信...");
        loadingDialog.show();
        final SendSmsReqBody finalReqBody = reqBody;
        // The network call runs off the main thread; the reply and the uuid are packed into a
        // Message and posted to sendSmsHandler so all UI work happens on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String result = OfficeSmsInterfaceService.getListener().sendSms("14001", finalReqBody);
                Log.i("respStr--->", "" + result);
                Message msg = new Message();
                msg.obj = result;
                Bundle b = new Bundle();
                b.putString("uuid", uuid);
                msg.setData(b);
                sendSmsHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 处理发送结果：成功时保存记录并刷新短信列表
     */
    private Handler.Callback sendSmsCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Dismissed first so the dialog closes on every outcome.
            loadingDialog.dismiss();
            String respJson = (String) msg.obj;
            String uuid = msg.getData().getString("uuid");
            // A null or empty reply counts as a failed send.
            if (respJson == null || (respJson != null && respJson.length() == 0))
            {
                Toaster.show(activity, "发送失败");
            }
            else
            {
                Gson gson = new GsonBuilder().create();
                // A response that Gson cannot parse, turns into null or gives no code is treated
                // as a failed send.
                SendSmsResp resp;
                try
                {
                    resp = gson.fromJson(respJson, SendSmsResp.class);
                }
                catch (JsonParseException e)
                {
                    resp = null;
                }
                if (resp == null || resp.getResponse_code() == null)
                {
                    Toaster.show(activity, "发送失败");
                }
                else if (resp.getResponse_code().equals("0000"))
                {
                    Toaster.show(activity, "发送成功");
                    hasChanged = true;

                    SmsRec sms = new SmsRec();
                    sms.setLastestEditTime("" + System.currentTimeMillis());
                    String timer = "";
                    // A hidden booking row is cleared so a stale time is not written into the
                    // record.
                    if (timerTxt.getVisibility() == View.INVISIBLE
                            || timerTxt.getVisibility() == View.GONE)
                    {
                        timerTxt.setText("");
                    }
                    timer = timerTxt.getText().toString();
                    if (timer == null || (timer != null && timer.length() == 0))
                    {
                        timer = "";
                    }
                    else
                    {
                        // The record's timer becomes "于 <time> 发送", with today's date added to a
                        // bare "HH:mm", or stays empty for an immediate send.
                        if (timer.length() == 5)
                        {
                            timer = TimeUtil.getCurrentDate() + " " + timer;
                        }
                        timer = "于 " + timer + " 发送";
                    }
                    sms.setTimer(timer);
                    String receivers = "";
                    for (String receiver : membersData)
                    {
                        receivers += receiver + ",";
                    }
                    // The trailing comma is dropped so the key matches the one built in initData
                    // and back(), which lets querySmsByReceivers find the new record.
                    receivers = receivers.substring(0, receivers.length() - 1);
                    sms.setReceivers(receivers);

                    // Text is rebuilt from the editor in the same layout as sendSms; it has to
                    // happen before the editor is cleared below.
                    String finalCont = "";
                    if (Common.smsSignatures != null && Common.smsSignatures.length() > 0)
                    {
                        if (!getPackageName().equals("com.rennodor.zhxy"))
                        {
                            finalCont = "来自" + Common.userName + "：" + inputEdt.getText().toString() + "【"
                                    + Common.smsSignatures + "】";
                        }
                        else
                        {
                            finalCont = "来自" + Common.userName + "：" + inputEdt.getText().toString() + "【智慧校园】";
                        }
                    }
                    else
                    {
                        finalCont = "来自" + Common.userName + "：" + inputEdt.getText().toString();
                    }
                    sms.setContent(finalCont);
                    // Flag "0" marks a sent record; refreshSms only restores records flagged "1".
                    sms.setDraftFlag("0");
                    sms.setUuid(uuid);
                    smsDbService.addSms(sms);
                    
                    //消息到统一消息监听
                    OfficeSmsInterfaceService.getListener().saveMsgList(0,inputEdt.getText().toString(),sms.getLastestEditTime());
                    
                    // History is reloaded from the database rather than appended, so the new
                    // record appears in its stored order.
                    ArrayList<SmsRec> smss = smsDbService.querySmsByReceivers(receivers);
                    smsHistoryAdapter = new EditSmsHistoryAdapter(activity, smss);
                    smsList.setVisibility(View.VISIBLE);
                    smsList.setAdapter(smsHistoryAdapter);
                    // Editor and booking row are reset so the screen is ready for the next
                    // message.
                    inputEdt.setText("");
                    timerTxt.setVisibility(View.GONE);
                    splitLineV.setVisibility(View.GONE);
                    setResult(RESULT_OK);
                }
                else
                {
                    Toaster.show(activity, "" + resp.getResponse_desc());
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    };

    /**
     * sendSmsCallback is declared above, so it is already set when this Handler is built; the
     * Handler is created while the activity is constructed on the main thread and so delivers
     * there.
     */
    private Handler sendSmsHandler = new Handler(sendSmsCallback);

    /**
     * 隐藏键盘
     */
    private void hideKeybord()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists.
        if (imm.isActive() && getCurrentFocus() != null)
        {
            if (getCurrentFocus().getWindowToken() != null)
            {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * 功能描述：初始化数据
     */
    private void initData()
    {
        // Receivers are read from the launching Intent, then parsed and resorted for display.
        membersData = getIntent().getStringArrayListExtra("selected_members");
        contactData = ContactDataParser.parse(membersData);
        ReceiversSortTool tool = new ReceiversSortTool();
        contactData = tool.resortContactData(contactData);
        
        // When parsing yields null, no count, contacts or history are shown.
        if (contactData != null)
        {
            contactCountTxt.setText("短信接收人(" + contactData.size() + "人)");
            adapter = new EditSmsContactListAdapter(this, contactData);
            contactsList.setAdapter(adapter);
            //刷新短信记录
            String receivers = "";
            for (String receiver : membersData)
            {
                receivers += receiver + ",";
            }
            receivers = receivers.substring(0, receivers.length() - 1);
            refreshSms(receivers);
        }
    }
    
    /**
     * 功能描述：刷新短信记录
     */
    private void refreshSms(String receivers)
    {
        // History is matched on the exact comma-joined receiver string.
        ArrayList<SmsRec> smss = smsDbService.querySmsByReceivers(receivers);
        if (smss == null)
        {
            return;
        }
        if (smss != null && smss.size() == 0)
        {
            return;
        }
        // Only the first record flagged "1" is treated as the draft.
        int index = -1;
        for (int i = 0; i < smss.size(); i++ )
        {
            if (smss.get(i).getDraftFlag().equals("1"))
            {
                index = i;
                draftSms = smss.get(i);
                break;
            }
        }
        String content = "";
        String timer = "";
        if (draftSms != null && index >= 0)
        {
            // The draft is removed from both the list and the database; it survives only if back()
            // saves the editor text again, so leaving with a blank editor drops it.
            smss.remove(index);
            smsDbService.deleteSmsByUuid(draftSms.getUuid());
            content = draftSms.getContent();
            timer = draftSms.getTimer();
            if (content != null && content.length() > 0)
            {
                inputEdt.setText(content);
            }
            if (timer != null && timer.length() > 0)
            {
                String nowTime = TimeUtil.getCurTime();
                String limit = timer;
                // A stored "09:30" gets today's date in front; dashes, spaces and colons are then
                // removed so it compares as a number like in onTimePick, and a time already past
                // is not restored, leaving the draft as an immediate send.
                if (limit.length() == 5)
                {
                    String date = TimeUtil.getCurrentDate();
                    limit = date + " " + limit;
                }
                limit = limit.replace("-", "");
                limit = limit.replace(" ", "");
                limit = limit.replace(":", "");
                long limitTime = Long.parseLong(limit);
                if (Long.parseLong(nowTime) <= limitTime)
                {
                    splitLineV.setVisibility(View.VISIBLE);
                    timerTxt.setVisibility(View.VISIBLE);
                    timerTxt.setText(timer);
                }
            }
        }
        smsHistoryAdapter = new EditSmsHistoryAdapter(activity, smss);
        smsList.setVisibility(View.VISIBLE);
        smsList.setAdapter(smsHistoryAdapter);
    }
    
    /**
     * 功能描述：保存草稿并关闭界面
     */
    private void back()
    {
        // All spaces are removed, and the draft is stored in that stripped form.
        String content = inputEdt.getText().toString();
        content = content.replace(" ", "");
        // A draft is saved only when there are receivers and the text is not blank.
        if (contactData != null && contactData.size() > 0 && content.length() > 0)
        {
            String old_sth = "";
            for (String receiver : membersData)
            {
                old_sth += receiver + ",";
            }
            old_sth = old_sth.substring(0, old_sth.length() - 1);
            SmsRec sms = new SmsRec();
            // The draft loaded by refreshSms is deleted by uuid before the new one is added under
            // a fresh uuid.
            if (draftSms != null)
            {
                String uuid = draftSms.getUuid();
                smsDbService.deleteSmsByUuid(uuid);
            }
            sms.setLastestEditTime("" + System.currentTimeMillis());
            // The time is stored in its displayed form, "HH:mm" or date plus time, which
            // refreshSms knows how to parse.
            sms.setTimer(timerTxt.getVisibility() == View.VISIBLE ? timerTxt.getText().toString() : "");
            sms.setReceivers(old_sth);
            sms.setContent(content);
            sms.setDraftFlag("1");
            sms.setUuid(UUIDTool.genUUID());
            smsDbService.addSms(sms);
            //保存到统一消息监听
            OfficeSmsInterfaceService.getListener().saveMsgList(1,sms.getContent(),sms.getLastestEditTime());
            // RESULT_OK tells the caller that stored messages changed.
            setResult(RESULT_OK);
        }
        else if (draftSms != null)
        {
            //加入刷新统一消息
            SmsRec sms = smsDbService.queryNewsSms();
            // The loaded draft was deleted and not replaced, so the newest stored record is
            // reported to the listener instead.
            if (sms != null)
            {
                int msgType;
                // A record flagged "1" is reported as type 3, any other as type 2.
                if ("1".equals(sms.getDraftFlag()))
                {
                    msgType = 3;
                }else {
                    msgType = 2;
                }

                String sortCont = sms.getContent();
                if (msgType == 2)
                {
                    // 去掉发送时拼接的“来自xxx：”前缀和签名后缀
                    try{
                        // With a two-character user name, the prefix "来自" + name + "：" is 5
                        // characters, i.e. name length + 3; a four-character signature becomes
                        // "【sig】", 6 characters, i.e. signature length + 2; the fixed signature
                        // takes 6. If the content does not fit this layout, substring throws, the
                        // exception is caught, and whatever sortCont holds by then is reported.
                        if (Common.smsSignatures != null && Common.smsSignatures.length() > 0)
                        {
                            if (!getPackageName().equals("com.rennodor.zhxy"))
                            {
                                sortCont = sortCont.substring(Common.userName.length() + 3,
                                        sortCont.length() - (Common.smsSignatures.length() + 2));
                            }
                            else
                            {
                                sortCont = sortCont.substring(Common.userName.length() + 3,
                                        sortCont.length() - 6);
                            }
                        }
                        else
                        {
                            sortCont = sortCont.substring(Common.userName.length() + 3);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                //保存到统一消息监听
                OfficeSmsInterfaceService.getListener().saveMsgList(msgType,sortCont,sms.getLastestEditTime());
            }
        }
        finish();
    }
    
    /**
     * 功能描述：选择联系人
     */
    public void addMember()
    {
        // Each contact is encoded as "name#phone#id#avatar#email" for the picker.
        ArrayList<String> receivers = new ArrayList<String>();
        if (contactData != null)
        {
            for (ContactData data : contactData)
            {
                receivers.add(data.getMemberName() + "#" + data.getPhone() + "#" + data.getMemberId() + "#"
                        + data.getAvatar() + "#" + data.getEmail());
            }
        }
        OfficeSmsInterfaceService.getListener().selectContact(activity, REQ_SELECT_CONTACT, receivers);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 for the contact-selection request is handled; the receiver list is
        // then replaced from the "sendNames" extra.
        if (resultCode == 4)
        {
            if (requestCode == REQ_SELECT_CONTACT)
            {
                // The old key is built before membersData is replaced so the two can be compared.
                String old_sth = "";
                if (membersData != null)
                {
                    for (String receiver : membersData)
                    {
                        old_sth += receiver + ",";
                    }
                    old_sth = old_sth.substring(0, old_sth.length() - 1);
                }
                
                membersData = data.getStringArrayListExtra("sendNames");
                contactData = ContactDataParser.parse(membersData);
                ReceiversSortTool tool = new ReceiversSortTool();
                contactData = tool.resortContactData(contactData);
                contactCountTxt.setText("短信接收人(" + contactData.size() + "人)");
                adapter = new EditSmsContactListAdapter(this, contactData);
                contactsList.setAdapter(adapter);
                String new_sth = "";
                for (String receiver : membersData)
                {
                    new_sth += receiver + ",";
                }
                new_sth = new_sth.substring(0, new_sth.length() - 1);
                // History is reloaded only when the key changed; the list is hidden first, and
                // refreshSms shows it again only if records exist.
                if (!old_sth.equals(new_sth))
                {
                    smsList.setVisibility(View.GONE);
                    refreshSms(new_sth);
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back saves the draft and finishes; returning true for every key keeps all key presses
        // from default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
        }
        
        return true;
    }

    /**
     * 功能描述：查看发送状态
     */
    public void gotoStatus(String uuid)
    {
        // The uuid here is the smsNo generated in sendSms and stored with the sent record.
        Intent intent = new Intent(this,SmsSendStatusActivity.class);
        intent.putExtra("sms_no",uuid);
        startActivity(intent);
    }
}
