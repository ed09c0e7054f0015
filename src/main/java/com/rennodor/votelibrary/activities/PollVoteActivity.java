/*
 * Builds and publishes a new poll from one scrolling form: a title box, an editable list of
 * options that can each carry a picture, and footer rows for choice type, vote frequency, end
 * time, voters and switches for anonymity, seeing voters and SMS reminders. Pressing the confirm
 * button checks the title, the options and the end time in turn and shows a loading dialog. It
 * then either runs SendPollVote directly or first runs GetPhotoUrl, which uploads the option
 * pictures, stores the returned server paths in mPhotoInfoList and starts SendPollVote.
 * mOptionLists is the shared state: the adapter shows it, the picture and edit callbacks rewrite
 * its entries by index, and both tasks read it by the same index. The local voter receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.rennodor.votelibrary.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennodor.utils.FileUtils;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.adapters.OptionAdapter;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.models.PhotoInfo;
import com.rennodor.votelibrary.ui.MarqueeTextView;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.rennodor.votelibrary.utils.Constant;
import com.rennodor.votelibrary.utils.MyDateTimePickerDialog;
import com.rennodor.votelibrary.utils.OptionInfo;
import com.rennodor.votelibrary.utils.PhoneRightsUtils;
import com.rennodor.votelibrary.utils.ThumbnailUtil;
import com.rennodor.votelibrary.utils.VoteHttpUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发起投票
 */
public class PollVoteActivity extends BaseVoteActivity implements OnClickListener {
    /**
     * Poll type flag, set by the type menu; SendPollVote sends type "2" when it is true and "1"
     * when it is false.
     */
    private boolean isMultipleChoice = false;
    /**
     * Frequency flag, set by the count menu; it is sent as frequency "2" ("每日一次") when true and
     * "1" ("单次") when false. It defaults to true, but initView sets it to false under isAnhui,
     * where the frequency row is hidden.
     */
    private boolean isTwotimes = true;
    /**
     * This flag, canSeeVoter and isSmsRemind just mirror their checkboxes; the last two are sent
     * only when isAnhui is true.
     */
    private boolean isAnonymous = false;
    private boolean canSeeVoter = false;
    private boolean isSmsRemind = false;
    /**
     * Upper bound on the number of options; 10, raised to 15 in onCreate under isAnhui. With 10
     * options, size() < 10 is false, so the add button does nothing.
     */
    private int MOST_CHOICES = 10;

    private View a_topbar_left_btn;

    /**
     * Options shown by the adapter, each holding its text, picture path and picture name; it
     * starts with two blank entries, and its indices line up with getPicLists output and with
     * mPhotoInfoList.
     */
    private ArrayList<OptionInfo> mOptionLists;
    private TextView new_create_tv;
    private TextView a_topbar_title_text;

    private View mAdd_optionImageView;
    private View mVoteMoreView;
    private View mVoteTypeMoreView;
    private View mEndTimeMoreView;
    private View mVoteCountMoreView;
    private TextView mTaskTimeView;
    private MarqueeTextView mVoteNameView;
    private TextView mVoteTypeView;
    private CheckBox mVoteCheckbox;
    private CheckBox canSeeVoterCheckbox;
    private CheckBox mRemindCheckbox;
    private TextView vote_count;
    private TextView mTipTv;
    private TextView voters_tv_temp;
    private OptionAdapter mOptionAdapter;
    private ListView mListView;
    private EditText mTitleEditText;
    private View mTopLayout;
    private View mBottomLayout;
    private View layout_2;
    private LayoutInflater inflater;

    /**
     * One field holds both the type popup and the count popup; each open replaces the reference,
     * so dismissMenu acts on the latest popup only.
     */
    private PopupWindow menu;
    /**
     * Folder for camera photos and album thumbnails, created in initView if it is absent.
     */
    private File mDirectory;
    /**
     * Option index that the next photo result is written to; set by initTakePhotoPop and read in
     * onActivityResult.
     */
    private int mCurrentPositon = 0;

    private String mTitle;
    private String mEndTimeString;
    /**
     * End time in epoch milliseconds, sent as endTime; initView sets it to now plus 30 minutes and
     * the picker changes it.
     */
    private long mEndTime = 0;
    /**
     * Comma-separated voter values from the intent; when non-empty they replace the voters list
     * built from receiveList.
     */
    private String reserve1 = null;
    /**
     * Preset voter text; when non-empty it hides the voter picker, and if reserve1 is also set a
     * successful publish returns the new voteId through setResult.
     */
    private String name = null;
    private String singlename = null;
    /**
     * Picked voters, each a "#"-separated string: field 0 is the display name, field 1 is compared
     * with mUserName, and field 2 is the value sent in voters.
     */
    private ArrayList<String> receiveList = new ArrayList<>();
    private String mUserName;

    /**
     * Upload results, one map per entry returned by the server, with fileName and fileInfo keys;
     * it is cleared before each submit and before it is refilled.
     */
    List<Map<String, String>> mPhotoInfoList = new ArrayList<>();
    /**
     * Count of options that have a picture, recomputed by getPicLists; zero means the upload step
     * is skipped.
     */
    private int picNum = 0;
    /**
     * Target file of the last camera capture; onActivityResult uses its path when the result has
     * no "pathsList".
     */
    private File mPhotoFile;
    private PopupWindow mPopuWindow;
    private PopupWindow arrowPopupWindow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poll_vote);
        // "allname" is the preset voter text shown in the voter row, while "name" is only passed
        // back in the result bundle after a successful publish.
        name = getIntent().getStringExtra("allname");
        singlename = getIntent().getStringExtra("name");
        reserve1 = getIntent().getStringExtra("reserve1");

        // The larger option limit must be set before any add click, because the add handler reads
        // MOST_CHOICES on each click.
        if (VoteUtil.isAnhui(this)) {
            MOST_CHOICES = 15;
        }
        // The receiver reads mUserName and mVoteNameView, which initView assigns right after,
        // before any picker result can arrive.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reciveMemberReceiver,
                new IntentFilter("NewCreateTaskActivity.reciveMembers"));
        initView();
        initListen();
    }

    private void initListen() {
        mVoteMoreView.setOnClickListener(this);
        // While a finger is down on the title box, this stops the surrounding ListView from taking
        // the gesture, so a long title can scroll inside the box. The lock is released on
        // ACTION_UP, and returning false lets the EditText handle the event as usual.
        mTitleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {
        // The title box and the settings rows are inflated separately and attached as list header
        // and footer, so the whole form scrolls as one list with the options in between.
        mTopLayout = getLayoutInflater().inflate(R.layout.top_layout, null);
        mBottomLayout = getLayoutInflater().inflate(R.layout.bottom_layout, null);
        mAdd_optionImageView = mBottomLayout.findViewById(R.id.add_option);
        a_topbar_title_text = (TextView) findViewById(R.id.a_topbar_title_text);
        new_create_tv = (TextView) findViewById(R.id.new_create_tv);
        mVoteMoreView = mBottomLayout.findViewById(R.id.vote_more);
        mVoteTypeMoreView = mBottomLayout.findViewById(R.id.vote_type_more);
        mEndTimeMoreView = mBottomLayout.findViewById(R.id.end_time_more);
        mVoteCountMoreView = mBottomLayout.findViewById(R.id.vote_count_more);
        mTaskTimeView = (TextView) mBottomLayout.findViewById(R.id.task_tasktime_tv);
        mVoteTypeView = (TextView) mBottomLayout.findViewById(R.id.vote_type);
        mVoteNameView = (MarqueeTextView) mBottomLayout.findViewById(R.id.vote_name);
        mVoteCheckbox = (CheckBox) mBottomLayout.findViewById(R.id.vote_checkbox);
        canSeeVoterCheckbox = (CheckBox) mBottomLayout.findViewById(R.id.allow_detail);
        mRemindCheckbox = (CheckBox) mBottomLayout.findViewById(R.id.remind_checkbox);

        // The reminder switch is hidden by default and shown again only in the isAnhui branch
        // below.
        mRemindCheckbox.setVisibility(View.GONE);
        voters_tv_temp = (TextView) mBottomLayout.findViewById(R.id.voters_tv_temp);
        mTipTv = (TextView) mBottomLayout.findViewById(R.id.tip_tv);
        mTipTv.setText(R.string.tip1);
        a_topbar_title_text.setText("发起投票");
        new_create_tv.setText("确定");
        // 30 * 60 * 1000 = 1,800,000 ms, so opening at 10:00 shows 10:30; mEndTime gets the same
        // value so the display and the payload agree.
        long calender = System.currentTimeMillis() + 30 * 60 * 1000;
        mTaskTimeView.setText(toStringTime(new Date(calender)));
        mEndTime = calender;
        //初始化默认值
        if (VoteUtil.isAnhui(this)) {
            mRemindCheckbox.setBackgroundResource(R.drawable.off_or_on_xml_bg_ah);
            mVoteCheckbox.setBackgroundResource(R.drawable.off_or_on_xml_bg_ah);
            mRemindCheckbox.setVisibility(View.VISIBLE);
            mVoteCountMoreView.setVisibility(View.GONE);
            isTwotimes = false;
            mTipTv.setText(R.string.tip_ah_hzl);
            new_create_tv.setText("完成");
            voters_tv_temp.setVisibility(View.INVISIBLE);
        } else {
            voters_tv_temp.setVisibility(View.VISIBLE);
            voters_tv_temp.setText("  ");
        }

        a_topbar_left_btn = findViewById(R.id.a_topbar_left_btn);
        vote_count = (TextView) mBottomLayout.findViewById(R.id.vote_count);
        mTitleEditText = (EditText) mTopLayout.findViewById(R.id.content);
        // With preset names the voter picker is disabled and hidden, so the voters come only from
        // reserve1.
        if (!TextUtils.isEmpty(name)) {
            mVoteNameView.setText(name);
            mVoteMoreView.setEnabled(false);
            mVoteMoreView.setVisibility(View.GONE);
        }
        mListView = (ListView) findViewById(R.id.listview);
        // Header and footer are added before setAdapter, which older platform versions require.
        mListView.addHeaderView(mTopLayout);
        mListView.addFooterView(mBottomLayout);
        // Two blank options to start with; submit rejects blank options, so at least two must be
        // filled in.
        mOptionLists = new ArrayList<OptionInfo>();
        OptionInfo info1 = new OptionInfo();
        info1.setMessage("");
        mOptionLists.add(info1);
        OptionInfo info2 = new OptionInfo();
        info2.setMessage("");
        mOptionLists.add(info2);
        mOptionAdapter = new OptionAdapter(PollVoteActivity.this, mOptionLists);
        mOptionAdapter.setData(mOptionLists);
        mListView.setAdapter(mOptionAdapter);

        // Member id of the current user; the voter receiver uses it to leave the user out of the
        // displayed names.
        mUserName = VoteUtil.getUserMemberid();

        a_topbar_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdd_optionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the limit the click is ignored without a message; a new option always starts
                // blank.
                if (mOptionLists != null && mOptionLists.size() < MOST_CHOICES) {
                    OptionInfo newInfo = new OptionInfo();
                    newInfo.setMessage("");
                    mOptionLists.add(newInfo);
                    mOptionAdapter.setData(mOptionLists);
                    mOptionAdapter.setTouch(false);
                    mOptionAdapter.notifyDataSetChanged();
                }
            }
        });

        mVoteTypeMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenu();
            }
        });
        mEndTimeMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime();
            }
        });

        mVoteCountMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initVoteCountMenu();
            }
        });
        // These listeners only copy the checkbox state into fields; SendPollVote reads the fields
        // when it runs.
        mVoteCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAnonymous = true;
                } else {
                    isAnonymous = false;
                }
            }
        });
        canSeeVoterCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    canSeeVoter = true;
                } else {
                    canSeeVoter = false;
                }
            }
        });
        mRemindCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSmsRemind = true;
                } else {
                    isSmsRemind = false;
                }
            }
        });
        // The checks run in this order and the first failure shows a toast and stops: empty title,
        // fewer than 2 or more than 80 characters (an 85-character title reports 5 too many),
        // empty end time text, each option blank or over 40 characters, then an end time that is
        // no longer in the future.
        new_create_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断发起投票的字数
                mTitle = mTitleEditText.getText().toString();
                mEndTimeString = mTaskTimeView.getText().toString();
                if (TextUtils.isEmpty(mTitle)) {
                    Toast.makeText(PollVoteActivity.this, "投票主题不能为空", Toast.LENGTH_LONG).show();
                } else if (mTitle.length() < 2) {
                    Toast.makeText(PollVoteActivity.this, "投票主题不能少于2个字", Toast.LENGTH_LONG).show();
                } else if (mTitle.length() > 80) {
                    Toast.makeText(PollVoteActivity.this, "投票主题不能超过80个字，超出" + (mTitle.length() - 80)
                            + "个字", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mEndTimeString)) {
                    Toast.makeText(PollVoteActivity.this, "请选择结束时间", Toast.LENGTH_LONG).show();

                } else {
                    // A single blank option, or one over 40 characters, aborts the whole submit.
                    if (mOptionLists != null) {
                        for (int i = 0; i < mOptionLists.size(); i++) {
                            OptionInfo optionInfo = mOptionLists.get(i);
                            if (optionInfo.getMessage().equals("")) {
                                Toast.makeText(ctx, "投票选项不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (optionInfo.getMessage().length() > 40) {
                                Toast.makeText(ctx, "投票选项不能超过40个字", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    // The end time is read back from the displayed text, so it must parse with
                    // toDate2 and must still lie in the future when the user submits.
                    if (toDate2(mEndTimeString).getTime() < System.currentTimeMillis()) {
                        Toast.makeText(ctx, "请重新选择结束时间", Toast.LENGTH_SHORT).show();
                    } else {
                        // Old upload results are dropped so that a retry cannot send picture paths
                        // from an earlier attempt.
                        if (mPhotoInfoList != null && mPhotoInfoList.size() != 0) {
                            mPhotoInfoList.clear();
                        }
                        // The dialog stays up across both tasks; GetPhotoUrl closes it on its
                        // failure paths, and SendPollVote closes it once it finishes.
                        showLoadingDialog();
                        // getPicLists resets and recounts picNum as a side effect, so it must run
                        // before the picNum check.
                        List<Map<String, String>> photoLists = getPicLists();
                        if (picNum == 0) {
                            new SendPollVote().execute();
                        } else {
                            //先上传图片获取图片Url
                            new GetPhotoUrl(photoLists).execute();
                        }
                    }
                }
            }
        });
        // mkdir creates only the last folder level, so the parent from Constant.filePath() must
        // already exist.
        mDirectory = new File(Constant.filePath() + "PostTalkPhoto/");
        if (!mDirectory.exists()) {
            mDirectory.mkdir();
        }
    }

    //拼接图片
    private List<Map<String, String>> getPicLists() {
        // Builds one map per option in list order, so entry i belongs to option i. An option with
        // a picture gets its picName and its file read fully into memory and Base64-encoded
        // without line breaks. Other options get fileName "" and fileInfo " ". Example: three
        // options with a picture only on the second give picNum 1 and [blank, picture, blank].
        picNum = 0;
        List<Map<String, String>> photoLists = new ArrayList<Map<String, String>>();
        for (int i = 0; i < mOptionLists.size(); i++) {
            Map<String, String> photoList = new HashMap<>();
            OptionInfo info = mOptionLists.get(i);
            if (info.getPaths() != null && !info.getPaths().equals("")) {
                picNum = picNum + 1;
                byte[] photoBytes = FileUtils.readFileToBytes(new File(info.getPaths()));
                String mCameraFile = android.util.Base64.encodeToString(photoBytes, Base64.NO_WRAP);
                photoList.put("fileName", info.getPicName());
                photoList.put("fileInfo", mCameraFile);
                photoLists.add(photoList);

            } else {
                photoList.put("fileName", "");
                photoList.put("fileInfo", " ");
                photoLists.add(photoList);
            }
        }
        return photoLists;
    }

    private void showTime() {
        // The picked fields are joined into the "年月日" form so that toDate2 parses them with
        // dateFormater2. The picked month is used as given, while the current month gets +1
        // because Calendar months start at 0.
        MyDateTimePickerDialog mDateTimePickerDialog = new MyDateTimePickerDialog(PollVoteActivity.this, new MyDateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                Date user = toDate2(year + "年" + month
                        + "月" + day + "日" + "  " + hour + ":" + minute);
                Calendar calendar = Calendar.getInstance();
                // "Now" is rebuilt in the same text form, which drops seconds, so the current
                // minute still counts as valid: at 10:05:40, picking 10:05 passes.
                Date now = toDate2(calendar.get(Calendar.YEAR) + "年" +
                        (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日" +
                        "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                if (user.getTime() < now.getTime()) {
                    user = new Date(0);
                    Toast.makeText(PollVoteActivity.this, "完成时间必须为当前之后的时间", Toast.LENGTH_LONG).show();
                } else {
                    if (mTaskTimeView.getText().toString() != null && !mTaskTimeView.getText().toString().equals("")) {
                    }
                    // Field and label are updated together; submit parses the label again with
                    // toDate2 and sends mEndTime, so the two must stay in step.
                    mEndTime = user.getTime();
                    mTaskTimeView.setText(toStringTime(user));
                }
            }
        });
        mDateTimePickerDialog.show();
    }

    /**
     * Reads the "年月日" pattern, or the dash pattern that toStringTime shows outside the Anhui
     * build; this returns null when the text matches neither, because the ParseException is
     * swallowed.
     */
    public Date toDate2(String date) {
        // Tries the thread-local "年月日" format first and falls back to the dash pattern.
        Date d = null;
        try {
            d = dateFormater2.get().parse(date);
        } catch (ParseException pe) {
            try {
                d = new SimpleDateFormat("yyyy-MM-dd  HH:mm").parse(date);
            } catch (ParseException e) {
            }
        }
        return d;
    }

    /**
     * Picks the "年月日" pattern under isAnhui and the dash pattern otherwise. Both patterns have two
     * spaces before the time, matching the patterns toDate2 reads, so any shown value parses back.
     */
    public String toStringTime(Date time) {
        SimpleDateFormat sdf = null;
        if (VoteUtil.isAnhui(ctx)) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");//时间格式
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");//时间格式
        }
        return sdf.format(time);
    }

    /**
     * Always uses the dash pattern; it formats the endTime returned to the caller, so the caller
     * gets one format whatever the display style.
     */
    public String toStringTime2(Date time) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");//时间格式
        return sdf.format(time);
    }

    /**
     * SimpleDateFormat keeps mutable state and must not be shared across threads, so each thread
     * lazily gets its own instance here.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        }
    };

    /**
     * Builds a new popup on each tap. individual_choice sets single choice and multiple_choice
     * sets multiple choice, and each updates the label shown in the footer row.
     */
    private void initMenu() {
        inflater = (LayoutInflater) PollVoteActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_2 = inflater.inflate(R.layout.vote_type, null);
        layout_2.findViewById(R.id.cancle_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
            }
        });
        layout_2.findViewById(R.id.individual_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMultipleChoice = false;
                dismissMenu();
                mVoteTypeView.setText("单选");
            }
        });
        layout_2.findViewById(R.id.multiple_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMultipleChoice = true;
                dismissMenu();
                mVoteTypeView.setText("多选");

            }
        });

        // A view keeps only one click listener, so this one replaces the cancel listener set
        // above, and cancel closes the popup through dismissMenu.
        layout_2.findViewById(R.id.cancle_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });
        menu = new PopupWindow(layout_2, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.setBackgroundDrawable(new BitmapDrawable());
        menu.showAtLocation((View) findViewById(R.id.vote_type_more),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);// 在整个界面的下方显示
        menu.setFocusable(true);
        menu.setTouchable(true);// menuWindow这个控件是否有触摸事件
        menu.setOutsideTouchable(false);// 外边的区域是否可以接触，也就是点击外边，菜单消失
    }

    /**
     * Reuses the ids of the type menu with their meaning changed: in this layout individual_choice
     * selects daily voting and multiple_choice selects a single vote. It shares menu and layout_2
     * with initMenu.
     */
    private void initVoteCountMenu() {
        inflater = (LayoutInflater) PollVoteActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_2 = inflater.inflate(R.layout.vote_count, null);
        layout_2.findViewById(R.id.cancle_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
            }
        });
        layout_2.findViewById(R.id.individual_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTwotimes = true;
                dismissMenu();
                vote_count.setText("每日一次");
            }
        });
        layout_2.findViewById(R.id.multiple_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTwotimes = false;
                dismissMenu();
                vote_count.setText("单次");
            }
        });

        layout_2.findViewById(R.id.cancle_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });
        menu = new PopupWindow(layout_2, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.setBackgroundDrawable(new BitmapDrawable());
        menu.showAtLocation((View) findViewById(R.id.vote_type_more),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);// 在整个界面的下方显示
        menu.setFocusable(true);
        menu.setTouchable(true);// menuWindow这个控件是否有触摸事件
        menu.setOutsideTouchable(false);// 外边的区域是否可以接触，也就是点击外边，菜单消失
    }


    private void dismissMenu() {
        // The null check covers a call made before either popup has been built.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    // 显示拍照或者相册popuwindow
    public void initTakePhotoPop(int position) {
        // The position is stored before either source is launched, because the result comes back
        // later in onActivityResult without it.
        mCurrentPositon = position;
        View popView;
        popView = LayoutInflater.from(PollVoteActivity.this).inflate(
                R.layout.post_photo_popuwindow_layout, null);
        View popCamera = popView.findViewById(R.id.take_photo_ll);
        View popAlbum = popView.findViewById(R.id.photo_album_ll);
        View popCancle = popView.findViewById(R.id.cancle_ll);
        popCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPhotoFromCamera();
            }
        });
        popAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getHeadFromAlbum();
            }
        });
        popCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });

        mPopuWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        show();
    }

    private void show() {
        mPopuWindow.showAtLocation((View) findViewById(R.id.vote_type_more), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);// 在整个界面的下方显示
        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);// menuWindow这个控件是否有触摸事件
        mPopuWindow.setOutsideTouchable(false);// 外边的区域是否可以接触，也就是点击外边，菜单消失
    }

    /**
     * 拍照获取选项图片
     */
    private void getPhotoFromCamera() {
        // A millisecond time stamp gives each capture its own file name in mDirectory.
        String state = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (state == null) {
            Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // From Android 6 on, the code treats any nonzero value from PhoneRightsUtils as a missing
        // camera permission and stops with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int code = PhoneRightsUtils.getCameraRightsCode(this);
            if (code != 0) {
                Toast.makeText(this, "您尚未取得摄像头权限，请在应用-权限管理中设置", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
        mPhotoFile = new File(mDirectory.getAbsolutePath(), fileName);


        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into mPhotoFile and may return no data Intent, or one without the
        // album's "pathsList" extra; onActivityResult tells the camera apart from the album by it.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        // Request code 2 is the camera and 0 is the album. onActivityResult does not check the
        // code. It branches on whether data carries "pathsList".
        startActivityForResult(cameraIntent, 2);
    }

    /**
     * 从相册选择一张图片
     */
    private void getHeadFromAlbum() {
        // Same permission rule for storage: any nonzero code stops the album from opening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int code = PhoneRightsUtils.getExteralRightsCode(this);
            if (code != 0) {
                Toast.makeText(this, "您尚未取得存贮卡权限，请在应用-权限管理中设置", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The picker is limited to one image, and its result carries the chosen files in
        // "pathsList".
        Intent intent = new Intent(PollVoteActivity.this, PhotoActivity.class);
        intent.putExtra("imageCount", 1);
        startActivityForResult(intent, 0);
    }

    /**
     * Writes edited text into the option at position; the remove and add put the same object back
     * at the same index, so the order is kept. position must be a valid index.
     */
    public void saveEditData(int position, String toString) {
        OptionInfo info = mOptionLists.get(position);
        info.setMessage(toString);
        mOptionLists.remove(position);
        mOptionLists.add(position, info);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips the update, but the popup is still closed further
        // down.
        if (resultCode == RESULT_OK) {
            String path = null;
            if (data != null && data.getExtras() != null
                    && data.getExtras().getStringArrayList("pathsList") != null) {
                Bundle bundle = data.getExtras();
                ArrayList<String> files = bundle.getStringArrayList("pathsList");
                if (files != null && files.size() != 0) {
                    // Each chosen file is copied into mDirectory as a thumbnail through
                    // ThumbnailUtil. With several files, path keeps the last one that succeeds,
                    // and a file that throws is logged and skipped.
                    for (int i = 0; i < files.size(); i++) {
                        try {
                            String orignalPath = files.get(i);
                            File orignal = new File(orignalPath);
                            if (orignal.exists()) {
                                String fileName = Calendar
                                        .getInstance().getTimeInMillis()
                                        + ".jpg";
                                File newFile = new File(
                                        mDirectory.getAbsolutePath()
                                                + File.separator + fileName);
                                path = ThumbnailUtil.createThumbnail(
                                        orignal.getAbsolutePath(),
                                        newFile.getAbsolutePath(), 960,
                                        200 * 1024);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                //从相机得到
                if (mPhotoFile != null) {
                    path = mPhotoFile.toString();
                }
            }
            // An empty path leaves the option unchanged. A new time-stamped picName becomes the
            // fileName sent on upload.
            if (!TextUtils.isEmpty(path)) {
                OptionInfo info = mOptionLists.get(mCurrentPositon);
                info.setPaths(path);
                info.setPicName(System.currentTimeMillis() + ".jpg");
                mOptionLists.remove(mCurrentPositon);
                mOptionLists.add(mCurrentPositon, info);
                mOptionAdapter.setData(mOptionLists);
                mOptionAdapter.setTouch(false);
                mOptionAdapter.notifyDataSetChanged();
                mListView.setSelection(mCurrentPositon);
            }
            if (mPopuWindow != null && mPopuWindow.isShowing()) {
                mPopuWindow.dismiss();
            }
        }
        // Runs for every result, so cancelling the camera or album still closes the picture popup.
        if (mPopuWindow != null && mPopuWindow.isShowing()) {
            mPopuWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the voter row is routed here; the picked voters come back through
        // reciveMemberReceiver, not as an activity result.
        if (v.getId() == R.id.vote_more) {
            VoteModuleInterHelper.getInter().getReciveMembers(PollVoteActivity.this, receiveList);
        }
    }

    //上传图片到服务器
    class GetPhotoUrl extends AsyncTask<Void, Integer, String> {

        List<Map<String, String>> photoLists = new ArrayList<Map<String, String>>();

        public GetPhotoUrl(List<Map<String, String>> photoLists) {
            super();
            this.photoLists = photoLists;
        }

        @Override
        protected String doInBackground(Void... params) {
            return VoteHttpUtil.getInstance().requestAES2(photoLists, "upload");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!detect(PollVoteActivity.this)) {
                dismissLoadingDialog();
            } else {
                if (result == null || result.equals("")) {
                    dismissLoadingDialog();
                    Toast.makeText(PollVoteActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                } else if (result.equals("offline")) {
                    dismissLoadingDialog();
                    showOffLineTis(PollVoteActivity.this);
                } else {
                    if (mPhotoInfoList != null && mPhotoInfoList.size() != 0) {
                        mPhotoInfoList.clear();
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        String response_code = json.getString("response_code");
                        String response_code_desc = json.getString("response_code_desc");
                        // A response_code of "000000" is the only success case; any other code
                        // shows response_code_desc.
                        if (response_code.equals("000000")) {
                            String obj = json.getString("response_data");
                            // Each array element becomes a map with fileName and the server
                            // fileInfo path; SendPollVote uses these only when their count equals
                            // the option count, matched by index.
                            JSONArray array = new JSONArray(obj);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    PhotoInfo photoInfo = null;
                                    try {
                                        photoInfo = new Gson().fromJson(String.valueOf(array.get(i)), PhotoInfo.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Map<String, String> photoMap = new HashMap();
                                    photoMap.put("fileName", photoInfo.getFileName());
                                    photoMap.put("fileInfo", photoInfo.getFilePath());
                                    mPhotoInfoList.add(photoMap);
                                }
                            }
                            new SendPollVote().execute();
                        } else {
                            dismissLoadingDialog();
                            Toast.makeText(ctx, response_code_desc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the form fields when it runs in the background and builds the request map: title,
     * options with their pictures, voters, type, frequency, anonymity, the isAnhui-only flags and
     * the end time. The map is posted with requestAES under "VOTE01".
     */
    class SendPollVote extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("opId", VoteUtil.getUserMemberid()); //用户ID
            argMap.put("publishUserId", VoteUtil.getUserMemberid()); //用户ID
            argMap.put("title", "" + mTitle);//投票主题
            if (mOptionLists != null) {
                int size = mOptionLists.size();
                List<HashMap<String, String>> map_option = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < size; i++) {
                    HashMap<String, String> photoMap = new HashMap();
                    OptionInfo info = mOptionLists.get(i);
                    // Submit has already rejected blank options, so name here is the option text.
                    if (info.getMessage().equals("")) {
                        photoMap.put("name", "");

                    } else {
                        photoMap.put("name", info.getMessage());
                    }
                    // Worked case: three options and three upload entries where only entry 1 has a
                    // fileName give a pic only to the second option. If the counts differ, every
                    // pic is empty.
                    if (mPhotoInfoList == null || mPhotoInfoList.size() == 0) {
                        photoMap.put("pic", "");
                    } else {
                        if (mPhotoInfoList.size() != mOptionLists.size()) {
                            photoMap.put("pic", "");
                        } else {
                            if (mPhotoInfoList.get(i).get("fileName") != null &&
                                    !mPhotoInfoList.get(i).get("fileName").equals("")) {
                                photoMap.put("pic", mPhotoInfoList.get(i).get("fileInfo"));
                            } else {
                                photoMap.put("pic", "");
                            }
                        }
                    }

                    map_option.add(photoMap);
                }
                argMap.put("optionss", map_option);
            }

            // receiveList is created with the activity, so this branch always runs and may send an
            // empty voters list; each entry must have at least three "#" fields, and field 2 is
            // the value sent.
            if (receiveList != null) {
                int size = receiveList.size();
                List<String> map_option = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    map_option.add(receiveList.get(i).split("#")[2]);//投票人员组
                }
                argMap.put("voters", map_option);//投票人员组
            }

            // Put runs after the branch above, so the reserve1 values replace any voters taken
            // from receiveList.
            if (!TextUtils.isEmpty(reserve1)) {
                String voters[] = reserve1.split(",");
                int size = voters.length;
                List<String> map_option = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    map_option.add(voters[i]);//投票人员组
                }
                argMap.put("voters", map_option);//投票人员组
            }

            if (isMultipleChoice) {
                argMap.put("type", "2");
            } else {
                argMap.put("type", "1");//投票类型
            }

            if (isTwotimes) {
                argMap.put("frequency", "2");
            } else {
                argMap.put("frequency", "1");
            }

            if (isAnonymous) {
                argMap.put("anonymous", "1");
            } else {
                argMap.put("anonymous", "0");
            }

            if (VoteUtil.isAnhui(ctx)) {
                if (isSmsRemind) {
                    argMap.put("isSmsRemind", "0");

                } else {
                    argMap.put("isSmsRemind", "1");
                }
                // canSeeVoter is sent as "1" or "0" only under isAnhui; outside it neither this
                // key nor isSmsRemind is sent.
                if (canSeeVoter) {
                    argMap.put("canSeeVoter", "1");
                } else {
                    argMap.put("canSeeVoter", "0");
                }
            }
            // Sent as the decimal string of epoch milliseconds.
            argMap.put("endTime", mEndTime + "");
            return VoteHttpUtil.getInstance().requestAES(argMap, "VOTE01");
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed first, so every path below leaves it dismissed.
            dismissLoadingDialog();
            if (!detect(PollVoteActivity.this)) {

            } else {
                if (result == null || result.equals("")) {
                    Toast.makeText(PollVoteActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
                } else if (result.equals("offline")) {
                    showOffLineTis(PollVoteActivity.this);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        String response_code = json.getString("response_code");
                        if (response_code.equals("000000")) {

                            Toast.makeText(ctx, "投票已经发布", Toast.LENGTH_SHORT).show();
                            // With preset names and reserve1, response_data is decrypted with the
                            // AES key that AESUtil derives for the user's phone. The voteId is
                            // then read from it and handed back with result code 6, together with
                            // the name, the title and the end time.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(reserve1)) {
                                String responseData = json.getString("response_data");
                                String aesKey = AESUtil.getAesKey(ctx, VoteUtil.getUserPhone());
                                String decode = AESUtil.decode(aesKey, responseData.toString());
                                JSONObject object = new JSONObject(decode);
                                String voteId = object.getString("voteId");
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("name", singlename);
                                bundle.putString("voteId", voteId);
                                bundle.putString("title", mTitle);
                                // The shown end time is parsed and formatted again in the dash
                                // pattern, so the caller gets the same format in both display
                                // styles.
                                bundle.putString("endTime", toStringTime2(toDate2(mEndTimeString)));
                                intent.putExtras(bundle);
                                setResult(6, intent);
                            }
                            // This uses the context-wide sendBroadcast, not LocalBroadcastManager,
                            // so only receivers registered on a context receive it; the activity
                            // finishes after any publish that succeeds.
                            Intent intent = new Intent("Create new Vote");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(ctx, "发起投票失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the picked voters with the "sendNames" extra and shows their names joined by
     * commas, leaving out the entry whose field 1 equals mUserName. Example: ["A#1#x", "B#2#y"]
     * with mUserName "1" shows "B," with a trailing comma.
     */
    BroadcastReceiver reciveMemberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> sendNames = intent.getStringArrayListExtra("sendNames");
            receiveList.clear();
            receiveList.addAll(sendNames);
            String toview = "";
            for (int i = 0; i < receiveList.size(); i++) {
                if (mUserName.equals(receiveList.get(i).split("#")[1])) {
                    // 当前用户自己不显示
                } else {
                    toview += receiveList.get(i).split("#")[0] + ",";
                }
            }
            mVoteNameView.setText(toview);
        }
    };

    /**
     * Unregisters the receiver registered in onCreate, so it gets no more broadcasts after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(reciveMemberReceiver);
    }

}
