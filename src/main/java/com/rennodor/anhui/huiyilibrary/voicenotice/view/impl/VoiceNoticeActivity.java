package com.rennodor.anhui.huiyilibrary.voicenotice.view.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.view.util.TimertaskManager;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.noticeBean;
import com.rennodor.anhui.huiyilibrary.voicenotice.presenter.impl.VoiceNoticePresenter;
import com.rennodor.anhui.huiyilibrary.voicenotice.util.AudioUtil;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.IvoiceNoticeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 语音通知：文字或录音，电话或短信通知所选的人，可定时发送
 */
public class VoiceNoticeActivity extends Activity implements IvoiceNoticeView
{
	/** 选人界面请求码（VoiceNoticePresenter.skipToSelectMember） */
	private static final int REQ_SELECT_MEMBER = 6;
	private static final int REQ_RECORD_AUDIO = 7;
	/** 选人界面返回的结果码 */
	private static final int RESULT_SELECT_MEMBER = 4;
	/** 文字通知的字数上限 */
	private static final int MAX_TEXT = 300;

	private VoiceNoticePresenter presenter;
	private TimertaskManager timerManager;
	private boolean hasPhone;
	private boolean isVoiceType = false;
	private String noticeTime;
	private List<noticeBean> noticeMembers = new ArrayList<noticeBean>();

	private TextView textTabTxt, voiceTabTxt, limitTxt, personNumTxt, reserveTimeTxt;
	private TextView phoneNoPermissionTxt, smsNoPermissionTxt;
	private View textLine, voiceLine;
	private LinearLayout textFunctionLayout, voiceFunctionLayout, reserveTimeLayout;
	private EditText noticeEdt;
	private Button voiceRecordBtn;
	private ImageView playImg, playGifImg, deleteImg, memberOneImg, memberTwoImg, memberThreeImg;
	private CheckBox phoneStyleCb, messageStyleCb, reserveCb;

	/**
	 * 打开通知界面
	 *
	 * @param userName 当前用户名称
	 * @param phone    当前用户号码
	 * @param memberId 当前用户成员id
	 * @param corpId   当前用户企业id
	 * @param hasPhone 是否有电话通知权限
	 * @param members  预先选好的接收人（名称#号码#成员id#头像#邮箱），可为null
	 */
	public static void start(Context context, String userName, String phone, String memberId, String corpId,
			boolean hasPhone, ArrayList<String> members)
	{
		Intent intent = new Intent(context, VoiceNoticeActivity.class);
		// These extra keys must match the ones read in onCreate.
		intent.putExtra("telNumber", phone);
		intent.putExtra("name", userName);
		intent.putExtra("memberid", memberId);
		intent.putExtra("corpId", corpId);
		intent.putExtra("hasPhone", hasPhone);
		if (members != null)
		{
			intent.putStringArrayListExtra("sendNames", members);
		}
		// Starting an activity from a non-Activity context requires a new task.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicenotice_activity);
		new TitleBar().getTitleBarColor(this);

		Intent intent = getIntent();
		// These fields are overwritten each time the screen opens; an absent extra sets them to
		// null.
		CommonUtil.curUserPhoneNum = intent.getStringExtra("telNumber");
		CommonUtil.curUserName = intent.getStringExtra("name");
		CommonUtil.curMemberId = intent.getStringExtra("memberid");
		CommonUtil.curCorpId = intent.getStringExtra("corpId");
		hasPhone = intent.getBooleanExtra("hasPhone", false);

		// Order matters. Views must exist before listeners, timerManager before setListener (which
		// registers its callback), and presenter before setMembers (which may call
		// refreshPersonHeadImg).
		findView();
		timerManager = new TimertaskManager();
		timerManager.initData();
		setListener();

		presenter = new VoiceNoticePresenter(this, this);
		setPermission();
		setMembers(intent.getStringArrayListExtra("sendNames"));
	}

	private void findView()
	{
		textTabTxt = (TextView) findViewById(R.id.notice_button_text);
		voiceTabTxt = (TextView) findViewById(R.id.notice_button_voice);
		textLine = findViewById(R.id.notice_text_line);
		voiceLine = findViewById(R.id.notice_voice_line);
		textFunctionLayout = (LinearLayout) findViewById(R.id.text_function);
		voiceFunctionLayout = (LinearLayout) findViewById(R.id.voice_function);
		noticeEdt = (EditText) findViewById(R.id.show_text);
		limitTxt = (TextView) findViewById(R.id.limit_txt);
		voiceRecordBtn = (Button) findViewById(R.id.voice_record);
		playImg = (ImageView) findViewById(R.id.recode_voice_image);
		playGifImg = (ImageView) findViewById(R.id.playGif_image);
		deleteImg = (ImageView) findViewById(R.id.recode_voice_delete);
		memberOneImg = (ImageView) findViewById(R.id.member_one_img);
		memberTwoImg = (ImageView) findViewById(R.id.member_two_img);
		memberThreeImg = (ImageView) findViewById(R.id.member_three_img);
		personNumTxt = (TextView) findViewById(R.id.personal_number);
		phoneStyleCb = (CheckBox) findViewById(R.id.notice_phonestyle_checkbox);
		messageStyleCb = (CheckBox) findViewById(R.id.notice_messagestyle_checkbox);
		phoneNoPermissionTxt = (TextView) findViewById(R.id.dianhua_nopremission);
		smsNoPermissionTxt = (TextView) findViewById(R.id.duanxin_nopremission);
		reserveCb = (CheckBox) findViewById(R.id.reserve_checkbox);
		reserveTimeLayout = (LinearLayout) findViewById(R.id.reserve_time_layout);
		reserveTimeTxt = (TextView) findViewById(R.id.reserve_time);
	}

	private void setListener()
	{
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.message_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.showNoticeRecord();
			}
		});
		textTabTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.showTextType();
			}
		});
		voiceTabTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.showVoiceType();
			}
		});
		noticeEdt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// This only shows the count; the watcher does not cut the text at MAX_TEXT.
				limitTxt.setText(s.length() + "/" + MAX_TEXT);
			}
		});
		findViewById(R.id.add_person_imagebutton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.skipToSelectMember();
			}
		});
		// 按住录音，松开结束
		voiceRecordBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true for every event keeps the UP and CANCEL events coming to this
				// listener.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (!hasRecordPermission())
						{
							// Without the permission, the press only triggers the request and no
							// recording starts.
							return true;
						}
						voiceRecordBtn.setText("松开结束");
						presenter.StartVoiceRecord();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (hasRecordPermission())
						{
							voiceRecordBtn.setText("按住录音");
							presenter.StopVoiceRecord();
							presenter.showPlayAndDelete(true);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
		playImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.playVoiceRecord();
			}
		});
		deleteImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				presenter.deleteVoiceRecord();
				presenter.showPlayAndDelete(false);
			}
		});
		// 电话通知和短信通知只能选一种
		phoneStyleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unchecking the other box fires its listener with false, which does nothing, so
				// the two listeners do not loop.
				if (isChecked)
				{
					messageStyleCb.setChecked(false);
				}
			}
		});
		messageStyleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					phoneStyleCb.setChecked(false);
				}
			}
		});
		reserveCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				reserveTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				if (!isChecked)
				{
					// Clearing the time makes getNoticeTime fall back to "0", which means send
					// now.
					noticeTime = null;
					reserveTimeTxt.setText("请选择时间");
				}
			}
		});
		reserveTimeTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				timerManager.showPop(VoiceNoticeActivity.this);
			}
		});
		timerManager.setScrollChangedListener(new TimertaskManager.ScrollChangedListener()
		{
			@Override
			public void onChanging(String timer, String minute, String nyr, String second, boolean appointmentBool)
			{
			}

			@Override
			public void onTimePick(String timer, String minute, String nyr, String second, boolean appointmentBool)
			{
				Date picked = null;
				try
				{
					// timer already ends with a space, so hour "09" and minute "05" form "...日
					// 09:05", which matches the pattern.
					picked = new SimpleDateFormat("yyyy年 MM月dd日 HH:mm", Locale.CHINA).parse(timer + nyr + ":" + second);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				// A past or unparsable time keeps the popup open so that another time can be
				// picked.
				if (picked == null || picked.before(new Date()))
				{
					showToast("不可选择之前的时间");
					return;
				}
				timerManager.disPop();
				// Seconds are always 00, since the picked value has minute precision.
				noticeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(picked);
				reserveTimeTxt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(picked));
			}
		});
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send();
			}
		});
	}

	private void send()
	{
		// At least one channel must be checked; without phone or SMS permission, neither box can
		// be checked.
		if (!phoneStyleCb.isChecked() && !messageStyleCb.isChecked())
		{
			showToast("没有发送通知的权限");
			return;
		}
		if (reserveCb.isChecked() && noticeTime == null)
		{
			showToast("请选择时间");
			return;
		}
		if (isVoiceType)
		{
			// The wav file stays on storage until deleteAllFile, so a recording from an earlier
			// session also passes this check.
			if (!AudioUtil.getWavFile().exists())
			{
				showToast("请先录音");
				return;
			}
			// Receivers are checked here only for voice; the text path goes straight to
			// sendAction.
			if (noticeMembers.size() == 0)
			{
				showToast("请选择接收人");
				return;
			}
			presenter.uploadFile();
		}
		else
		{
			presenter.sendAction();
		}
	}

	private boolean hasRecordPermission()
	{
		// Below Android 6.0 the permission is granted at install, so no runtime check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			// Returns false while the dialog is pending; the user has to press again after
			// granting.
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQ_RECORD_AUDIO);
			return false;
		}
		return true;
	}

	/**
	 * 解析选人界面的结果（名称#号码#成员id#头像#邮箱）
	 */
	private void setMembers(ArrayList<String> members)
	{
		noticeMembers.clear();
		if (members != null)
		{
			for (String member : members)
			{
				// split takes a regex, and [#] matches a literal #. Trailing empty fields are
				// dropped, so "a#b##" gives two fields and avatar and email stay null.
				String[] fields = member.split("[#]");
				noticeBean bean = new noticeBean();
				// Fields beyond the fifth are ignored.
				for (int i = 0; i < fields.length; i++)
				{
					switch (i)
					{
						case 0:
							bean.setName(fields[0]);
							break;
						case 1:
							bean.setTel(fields[1]);
							break;
						case 2:
							bean.setMemberId(fields[2]);
							break;
						case 3:
							bean.setAvatar(fields[3]);
							break;
						case 4:
							bean.setEmail(fields[4]);
							break;
						default:
							break;
					}
				}
				noticeMembers.add(bean);
			}
		}
		personNumTxt.setText("共" + noticeMembers.size() + "人");
		// With no members, all three head slots are cleared; otherwise the presenter fills them.
		if (noticeMembers.size() == 0)
		{
			setFirstHead(null, null, null);
			setSecondHead(null, null, null);
			setThirdHead(null, null, null);
		}
		else
		{
			presenter.refreshPersonHeadImg();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. Other results, or a null intent, keep the current members.
		if (requestCode == REQ_SELECT_MEMBER && resultCode == RESULT_SELECT_MEMBER && data != null)
		{
			setMembers(data.getStringArrayListExtra("sendNames"));
		}
	}

	@Override
	public void showTextType()
	{
		isVoiceType = false;
		textFunctionLayout.setVisibility(View.VISIBLE);
		voiceFunctionLayout.setVisibility(View.GONE);
		textLine.setVisibility(View.VISIBLE);
		voiceLine.setVisibility(View.INVISIBLE);
		textTabTxt.setSelected(true);
		voiceTabTxt.setSelected(false);
		// SMS is enabled again after voice mode, but it is not checked again.
		messageStyleCb.setEnabled(CommonUtil.smsPermission);
	}

	@Override
	public void showVoiceType()
	{
		isVoiceType = true;
		textFunctionLayout.setVisibility(View.GONE);
		voiceFunctionLayout.setVisibility(View.VISIBLE);
		textLine.setVisibility(View.INVISIBLE);
		voiceLine.setVisibility(View.VISIBLE);
		textTabTxt.setSelected(false);
		voiceTabTxt.setSelected(true);
		// 录音只能电话通知
		messageStyleCb.setChecked(false);
		messageStyleCb.setEnabled(false);
		// Without phone permission, both boxes end up unchecked in voice mode, and send() then
		// refuses.
		if (hasPhone)
		{
			phoneStyleCb.setChecked(true);
		}
	}

	@Override
	public void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void clearDate()
	{
		noticeEdt.setText("");
		reserveCb.setChecked(false);
		setMembers(null);
	}

	@Override
	public void setPermission()
	{
		phoneStyleCb.setEnabled(hasPhone);
		phoneNoPermissionTxt.setVisibility(hasPhone ? View.GONE : View.VISIBLE);
		messageStyleCb.setEnabled(CommonUtil.smsPermission && !isVoiceType);
		smsNoPermissionTxt.setVisibility(CommonUtil.smsPermission ? View.GONE : View.VISIBLE);
		// SMS is cleared first so that the phone branch below can make phone the default.
		if (!CommonUtil.smsPermission)
		{
			messageStyleCb.setChecked(false);
		}
		// At most one box ends up checked. Phone is preferred when allowed; SMS is used only in
		// text mode.
		if (hasPhone)
		{
			if (!messageStyleCb.isChecked())
			{
				phoneStyleCb.setChecked(true);
			}
		}
		else
		{
			phoneStyleCb.setChecked(false);
			if (CommonUtil.smsPermission && !isVoiceType)
			{
				messageStyleCb.setChecked(true);
			}
		}
	}

	@Override
	public String getNoticeMessageTxt()
	{
		return noticeEdt.getText().toString();
	}

	@Override
	public List<noticeBean> getNoticeMember()
	{
		return noticeMembers;
	}

	@Override
	public boolean getNoticeType()
	{
		// Voice mode always reports phone, whatever the checkbox shows.
		return isVoiceType || phoneStyleCb.isChecked();
	}

	@Override
	public String getNoticeTime()
	{
		// A chosen time counts only while the reserve box is checked.
		return reserveCb.isChecked() && noticeTime != null ? noticeTime : "0";
	}

	@Override
	public void showGIF(int state)
	{
		playGifImg.setVisibility(View.VISIBLE);
		// State 1 selects the image; any other value shows it unselected.
		playGifImg.setSelected(state == 1);
	}

	@Override
	public void dismissGIF()
	{
		playGifImg.setVisibility(View.GONE);
	}

	@Override
	public void showDeleteImg(boolean isShow)
	{
		deleteImg.setVisibility(isShow ? View.VISIBLE : View.GONE);
		playImg.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setFirstHead(String memberId, String name, String tel)
	{
		setHead(memberOneImg, memberId, name, tel);
	}

	@Override
	public void setSecondHead(String memberId, String name, String tel)
	{
		setHead(memberTwoImg, memberId, name, tel);
	}

	@Override
	public void setThirdHead(String memberId, String name, String tel)
	{
		setHead(memberThreeImg, memberId, name, tel);
	}

	private void setHead(ImageView imageView, String memberId, String name, String tel)
	{
		// All three null means an empty slot. INVISIBLE keeps its space, so the other heads do not
		// shift.
		if (memberId == null && name == null && tel == null)
		{
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			imageView.setVisibility(View.VISIBLE);
			// Avatar loading depends entirely on the listener held by InterfaceService.
			InterfaceService.getListener().loadAvatarByMemberId(memberId, name, tel, imageView);
		}
	}
}
