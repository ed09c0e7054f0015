/*
 * Shows incoming text messages in a floating window that WindowManager draws above the lock
 * screen, where the user can page through them, mark one read, delete it, or type and send a
 * reply. getDialog makes one shared instance. Its onCreate parses the first message bundle, wakes
 * the screen, disables the keyguard and builds the window. Later bundles arrive through setNewSms
 * or MyReceiver and pass through getEmployeeInfor, which appends to smsList and updates the
 * counters. curSmsNum and allSmsNum index smsList and drive the labels and arrow images, while
 * setNextSms drops a handled message and calls onDestroy once the list is empty. Rows are queried,
 * inserted, updated and deleted through the SMS content provider, and sender names come from
 * DbHelper or the contacts provider.
 */
package com.calnolor.video.caller.sms;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.video.caller.DbHelper;
import com.calnolor.video.caller.Employee;
import com.calnolor.video.luatojava.ClutterLuaContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DialogActivity {
    private final String TAG="DialogActivity";
    /**
     * Static, so getActivityStauts can report whether a window exists; onCreate sets it and
     * onDestroy clears it.
     */
    private static boolean isCreat = false;
	/**
	 * Held statically so onDestroy can re-enable the keyguard that onCreate disabled; it stays
	 * null when the device was not locked at creation.
	 */
	private static KeyguardManager.KeyguardLock keyguard = null;
	/**
	 * The single instance handed out by getDialog; onDestroy nulls it so the next getDialog call
	 * builds a new window.
	 */
	private static DialogActivity dialog = null;
	FloatRelativeLayout relativeLayout = null;
	EditText content;
	private TextView ok,no;
	private TextView sms_read,sms_resend,sms_send;
	/**
	 * After each change to smsList, allSmsNum is reset to smsList.size(), and the arrow handlers
	 * keep curSmsNum between 0 and allSmsNum-1.
	 */
	int allSmsNum = 0;// 所有未读短信条数
	int curSmsNum = 0;// 当前短信索引
	private ImageView nextBg,previouseBg,previouse,next,cancel;
	TextView sms_index,sms_number;
	/**
	 * Newest message last, because getEmployeeInfor appends.
	 */
	ArrayList<ShortMessage> smsList;
	RelativeLayout displayMessageLay,sendMessageLay,deleteMessagelay;
	private PowerManager.WakeLock mWakeLock;// 唤醒锁
	private TextView sms_delete;
	private MediaPlayer mMediaPlayer;
	TextView text_pic;
	Vibrator vibrator;
	/**
	 * True until the first character of a reply is typed; the TextWatcher uses it to place the
	 * caret and to hide text_pic once typing starts.
	 */
	boolean isFirstInput=true;
	Context mContext;
	/**
	 * True while the reply editor is open; it stops new arrivals from moving curSmsNum or
	 * repainting the message being answered.
	 */
	boolean isInputMessage=false;
	
	/**
	 * The window is built only when extras is non-null; with null extras the instance is marked
	 * created, but no window is built and smsList stays empty.
	 */
	public void onCreate(Bundle extras,Context context) {
	    isCreat = true;
	    smsList = new ArrayList<ShortMessage>();
	    mContext=context;
	    if(extras != null){
		    // Must run before the window is built, because the FloatRelativeLayout constructor
		    // reads smsList.get(curSmsNum), which this parse fills.
		    getEmployeeInfor(extras);
		    acquireWakeLock();
		    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    // A phone-priority window type plus the lock-screen flags let the popup show above the
		    // keyguard and turn the screen on.
		    params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		    params.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);  
	        // Disables the keyguard only when it is currently restricting input and none was
	        // disabled before, so onDestroy re-enables exactly the lock taken here.
	        if (keyguard == null && keyguardManager.inKeyguardRestrictedInputMode()) {  
	            keyguard = keyguardManager.newKeyguardLock("DialogActivity");
	                keyguard.disableKeyguard();  
	        }  
	        // Lets the wake lock lapse after 20000 ms even if the window stays open; a later call
	        // from onDestroy finds the field null and does nothing.
	        Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                	try {
                		Thread.sleep(20000);
                		releaseWakeLock();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
                }
    		});
    		thread.start();
            // Null on a fresh instance, so this only removes a window left by an earlier onCreate
            // on the same object.
            if(relativeLayout!=null){
            	removePopup(mContext);
            }
            relativeLayout = new FloatRelativeLayout(((ContextWrapper) mContext).getBaseContext(),params,smsList.get(curSmsNum));
            sms_delete = (TextView)relativeLayout.findViewById(R.id.sms_delete);
			sms_read = (TextView)relativeLayout.findViewById(R.id.sms_read);
			sms_resend = (TextView)relativeLayout.findViewById(R.id.sms_resend);
			cancel = (ImageView)relativeLayout.findViewById(R.id.cancel);
			sms_send=(TextView)relativeLayout.findViewById(R.id.sms_send);
			content=(EditText)relativeLayout.findViewById(R.id.sms_content);
			content.addTextChangedListener(mTextWatcher);
			ok=(TextView)relativeLayout.findViewById(R.id.ok);
			no=(TextView)relativeLayout.findViewById(R.id.no);
			previouse=(ImageView)relativeLayout.findViewById(R.id.previouse);
			next=(ImageView)relativeLayout.findViewById(R.id.next);
			previouseBg=(ImageView)relativeLayout.findViewById(R.id.previouse_bg);
			nextBg=(ImageView)relativeLayout.findViewById(R.id.next_bg);
			sms_index=(TextView)relativeLayout.findViewById(R.id.sms_index);
			sms_number=(TextView)relativeLayout.findViewById(R.id.sms_number);
			displayMessageLay=(RelativeLayout)relativeLayout.findViewById(R.id.display_message_lay);
			sendMessageLay=(RelativeLayout)relativeLayout.findViewById(R.id.send_message_lay);
			deleteMessagelay=(RelativeLayout)relativeLayout.findViewById(R.id.delete_message_lay);
			text_pic=(TextView)relativeLayout.findViewById(R.id.text_pic);
			// Labels are one-based: with three messages and curSmsNum 2, both labels read 3.
			sms_index.setText((curSmsNum+1) + "");
			sms_number.setText(allSmsNum + "");
			previouse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sender of the message shown before the move; it is compared afterwards so
					// that a half-typed reply is cleared only when the neighbouring message comes
					// from another number.
					String phone_number=smsList.get(curSmsNum).getEmployee().getMobile();
					// At index 0 nothing moves; only the arrow images are refreshed.
					if (curSmsNum - 1 >= 0) {
						curSmsNum--;
						relativeLayout.setFloatRelativeLayout(smsList.get(curSmsNum),0);
						sms_index.setText((curSmsNum + 1) + "");
						if(isInputMessage&&!phone_number.equals(smsList.get(curSmsNum).getEmployee().getMobile())){
							content.setText("");
							isFirstInput=true;
							text_pic.setVisibility(View.VISIBLE);
						}
					}
					setNextAndPerviousStatus();
				}
			});

			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone_number=smsList.get(curSmsNum).getEmployee().getMobile();
					// Stops at the last index: with allSmsNum 3 and curSmsNum 2 the click changes
					// nothing.
					if (curSmsNum + 1 < allSmsNum) {
						curSmsNum++;
						relativeLayout.setFloatRelativeLayout(smsList.get(curSmsNum),1);
						sms_index.setText((curSmsNum + 1) + "");
						if(isInputMessage&&!phone_number.equals(smsList.get(curSmsNum).getEmployee().getMobile())){
							content.setText("");
							isFirstInput=true;
							text_pic.setVisibility(View.VISIBLE);
						}
					}
					setNextAndPerviousStatus();
				}
			});
			sms_read.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							// Marks the provider row read, then setNextSms removes the entry and
							// shows the newest remaining message or closes the window.
							markSMSToRead(
									smsList.get(curSmsNum).getEmployee()
											.getMobile(), smsList
											.get(curSmsNum).getTime());
							setNextSms();
				}
			});
			sms_resend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Keeps later arrivals from switching the displayed message while the user
					// types.
					isInputMessage=true;
					displayMessageLay.setVisibility(View.GONE);
					relativeLayout.handoverTosendMessageLayout();
					content.setFocusable(true);
					content.setFocusableInTouchMode(true);
					content.requestFocus();
					// The keyboard toggle runs one second later on a Timer thread, after the
					// layout switch and the focus request.
					new Timer().schedule(new TimerTask() {

						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager)mContext.getApplicationContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, 1000);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDestroy();
				}
			});
			// Deletes at once. The ok button below does the same, while no hides deleteMessagelay
			// and shows the message again.
			sms_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							deleteSMS(
									smsList.get(curSmsNum).getEmployee()
											.getMobile(), smsList
											.get(curSmsNum).getTime());
							setNextSms();
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							deleteSMS(
									smsList.get(curSmsNum).getEmployee()
											.getMobile(), smsList
											.get(curSmsNum).getTime());
							setNextSms();
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					displayMessageLay.setVisibility(View.VISIBLE);
					deleteMessagelay.setVisibility(View.GONE);
				}
			});
			sms_send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Empty text, or text equal to the fixed hint string, gives a toast instead of
					// sending.
					String message_content = content.getText().toString();
					InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
					if(!message_content.equals("")&&!message_content.equals("\u8bf7\u8f93\u5165\u77ed\u4fe1\u5185\u5bb9")){
						sendMessageLay.setVisibility(View.GONE);
						displayMessageLay.setVisibility(View.VISIBLE);
						// Marks the answered message read, sends the reply through SMCSmsTool with
						// the send and delivery receivers, then stores a copy as a sent row (type
						// 1 in setSmsInBox).
						markSMSToRead(smsList.get(curSmsNum).getEmployee().getMobile(),smsList.get(curSmsNum).getTime());
						SMCSmsTool.sendSms(mContext.getApplicationContext(), smsList.get(curSmsNum).getEmployee().getMobile(),
								message_content, sendReceiver, receiver);
						setSmsInBox(content.getText().toString(),
								smsList.get(curSmsNum).getEmployee().getMobile(), 1, System.currentTimeMillis());
						content.setText("");
						text_pic.setVisibility(View.VISIBLE);
						// Records that the receivers went to SMCSmsTool; onDestroy unregisters
						// them only when this is set.
						isSendSMS=true;
						isInputMessage=false;
						isFirstInput=true;
						setNextSms();
					}
					else{
						Toast.makeText(mContext.getApplicationContext(), "\u77ed\u4fe1\u5185\u5bb9\u4e3a\u7a7a\u65e0\u6cd5\u53d1\u9001", Toast.LENGTH_LONG).show();
					}
				}
			});
		    // The window is attached only after every listener is wired.
		    wm.addView(relativeLayout,params);
		    } 
	}
	/**
	 * Creates the shared instance on first use. When one already exists, extras are ignored and
	 * the existing instance is returned, so later messages must go through setNewSms.
	 */
	public static DialogActivity getDialog(Bundle extras,Context context){
	    if(dialog == null){
	    	    dialog = new DialogActivity();
	    	    dialog.onCreate(extras,context);
	    }
	    return dialog;
	}
	
	/**
	 * While isFirstInput is set, the caret is pinned to position 0 before a change. The first
	 * change clears the flag, hides text_pic and rewrites the text with the caret at the end.
	 * Clearing the flag before setText matters, because setText calls this watcher again.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	if(isFirstInput){
        		content.setSelection(0);
        	}
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(isFirstInput){
        		isFirstInput=false;
        		String filterMessage=s.toString();
        		text_pic.setVisibility(View.GONE);
        		content.setText(filterMessage);
        		content.setSelection(filterMessage.length());
        	}
        }

        public void afterTextChanged(Editable s) {
        	
        }
};

    /**
     * Uses the plain image at either end of the list and the pressed image otherwise; with one
     * message, both arrows show the plain image.
     */
    final void setNextAndPerviousStatus(){
		if(curSmsNum==allSmsNum-1){
			nextBg.setImageResource(R.drawable.next_bg);
		}
		else{
			nextBg.setImageResource(R.drawable.next_bg_press);	
		}
		if(curSmsNum==0){
			previouseBg.setImageResource(R.drawable.previouse_bg);
		}
		else{
			previouseBg.setImageResource(R.drawable.previouse_bg_press);
		}
	}
	
	/**
	 * Removes every entry matching the current sender and time, then jumps to the newest remaining
	 * entry rather than a neighbour. Removing index 1 of 3 leaves two entries and shows index 1,
	 * now the last one.
	 */
	final void setNextSms(){
		setTheMarkList(smsList.get(curSmsNum).getEmployee().getMobile(), smsList.get(curSmsNum).getTime());
		allSmsNum = smsList.size();
		// When the list empties, curSmsNum becomes -1 and onDestroy closes the window.
		curSmsNum = allSmsNum-1;
		if(allSmsNum > 0){
			relativeLayout.setFloatRelativeLayout(smsList.get(curSmsNum),0);
			sms_index.setText((curSmsNum + 1) + "");
			sms_number.setText(allSmsNum + "");
		}else{
			onDestroy();
		}
		setNextAndPerviousStatus();
	}
	
	
	
	/**
	 * Collects matches first and removes them in a second pass, because removing from smsList
	 * inside the for-each loop would throw ConcurrentModificationException.
	 */
	private void setTheMarkList(String  mobile,Long time){
		ArrayList<ShortMessage> targetSmsList=new ArrayList<ShortMessage>();
		for(ShortMessage message:smsList){
			if(mobile.equals(message.getEmployee().getMobile()) && time == message.getTime()){
				targetSmsList.add(message);
			}
		}
		
		for(ShortMessage message:targetSmsList){
			smsList.remove(message);
		}
	}
	
	/**
	 * Plays the default notification sound once, and only when the notification stream volume is
	 * non-zero; setup errors are printed and ignored.
	 */
	private void PlayAlarmRing(){
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try{
			mMediaPlayer=new MediaPlayer();
			mMediaPlayer.setDataSource(mContext,alert); 
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			//未禁止
			if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=0){
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
			    mMediaPlayer.prepare();
			    mMediaPlayer.start();
			}
	    } catch(IllegalStateException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 唤醒屏幕
	 */
	private void acquireWakeLock() {
		// Creates the lock once; ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP
					,"SimpleTimer");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}
	
	/**
	 * 
	 * 短信收取成功提示
	 * 
	 */
	BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(mContext,"\u6536\u4fe1\u4eba\u5df2\u7ecf\u6210\u529f\u63a5\u6536",Toast.LENGTH_SHORT).show();
		}
	};

	BroadcastReceiver sendReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only RESULT_OK shows a toast; any other send result is ignored.
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(mContext, "\u77ed\u4fe1\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 
	 * @Description 删除短信
	 * @param phoneAddress:发件人号码
	 * @param date:发送时间
	 */
	final void deleteSMS(String phoneAddress,Long date){
    	String SMS_URI_INBOX = "content://sms/inbox";
		Uri uri = Uri.parse(SMS_URI_INBOX);
		String[] projection = new String[] { "_id", "address", "read", "date", "thread_id"};
		// Matches rows whose address contains the number and whose date equals the given time.
		// Only the first, newest match is taken, and it is deleted by id through a conversation
		// URI built from its thread_id.
		Cursor cursor = mContext.getContentResolver().query(uri, projection, " address like ? and date = ?",
				new String[] { "%" + phoneAddress + "%", "" + date }, "date desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				new ClutterLuaContent().getSMS(cursor.getInt(0));
				int id = cursor.getInt(0);
				String threadId = cursor.getString(4);
				uri = Uri.parse( "content://sms/conversations/"+threadId);
				mContext.getContentResolver().delete(uri, " _id=?",new String[] { id + "" });
			}
		}
		cursor.close();
		
    }
    
	
	/**
	 * 
	 * @Description 将短信设置成已读状态
	 * @param phoneAddress:发件人号码
	 * @param time:发送时间
	 */
	final void markSMSToRead(String phoneAddress,Long time){
        String SMS_URI_INBOX = "content://sms/inbox";
        Uri uri = Uri.parse(SMS_URI_INBOX);
         
        String[] projection = new String[] { "_id", "address", "read" };
         
        //不知道address是不是模糊查询，所以使用like。
        Cursor cursor = mContext.getContentResolver().query(uri, projection, " address like ? and read = '0' and date = ?",
        		new String[] { "%" + phoneAddress + "%", "" + time }, "date desc");
        if (cursor != null) {
        	ContentValues values = new ContentValues();  
        	values.put("read", "1");
            if (cursor.moveToFirst()) {
            	do{
	                int id = cursor.getInt(0);
	                uri = Uri.parse( SMS_URI_INBOX);
	                mContext.getContentResolver().update(uri , values, " _id=?" , new String[] { id + "" });
            	} while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
	
	/**
	 * 解析收到短信的号码和内容，加入列表并提示通知
	 * 
	 * @param bundle
	 */
	final void getEmployeeInfor(Bundle bundle) {
		// Sound or vibration starts before parsing, according to the ringer mode.
		playSmsNoticfication();
		StringBuilder sb = new StringBuilder();
		StringBuilder phoneNum = new StringBuilder();
		Long time = 0L;
		// A multi-part message arrives as several PDUs: the sender comes from the first PDU, and
		// the bodies are joined in order.
		Object[] myOBJpdus = (Object[]) bundle.get("pdus");
		SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
		for (int i = 0; i < myOBJpdus.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);
		}
		phoneNum.append(messages[0].getDisplayOriginatingAddress());
		for (SmsMessage currentMessage : messages) {
			sb.append(currentMessage.getDisplayMessageBody());
		}
		// The stored time is the local clock, not the PDU timestamp. setSmsInBox writes this same
		// value as the row date, which is what lets markSMSToRead and deleteSMS find the row
		// again.
		time = System.currentTimeMillis();
		String result = sb.toString();
		String phoneNumber = phoneNum.toString();
		String phoneNUmber[] = result.split(";");
		Employee employee = getEmployeeFromContent(phoneNumber);
		if (employee != null) {
			ShortMessage mesage=new ShortMessage(employee, result,time);
			smsList.add(mesage);
		}
		// Stored as an unread inbox row (type 0), even when no entry was added to smsList.
		setSmsInBox(result,phoneNumber,0, time);
		allSmsNum = smsList.size();
		// While a reply is being typed, the index stays on the message being answered; otherwise
		// it jumps to the new last entry.
		if(!isInputMessage){
		    curSmsNum = allSmsNum - 1;
		}
	}

	/**
	 * 在多个格式的list查询
	 *
	 * @param phone
	 * @return
	 */
	private Employee getEmployeeFromContent(String phone) {
		DbHelper dbHelper = new DbHelper(mContext);
		String number = phone;
		// For +8613800001111, the lookup number becomes 13800001111.
		if (number.contains("+86")) {
			number = number.substring(3);
		}
		// The "12520" prefix is checked after any "+86" is stripped. For "12520" followed by
		// "13800001111", the lookup uses "13800001111".
		if (number.startsWith("12520")) {
			number = number.substring(5);
		}
		List<Employee> list = dbHelper.getEmployee(number);

		// With no database match, a new Employee is built from the contact name found for the
		// stripped number and the raw address.
		if (list == null || list.isEmpty()) {
			Employee employee = new Employee(null, getNameFormPhone(number),
					phone, "", "", null, null);
			return employee;
		} else {
			return list.get(0);
		}
	}

	/**
	 * 拼装多种格式的号码
	 *
	 * @param primitiveHandle
	 * @return
	 */
	public List<String> formatHandle(String primitiveHandle) {
		// Only 11-digit numbers are expanded; any other length returns null, and the caller then
		// matches exactly. The number is split 3-4-4 and combined with 5 prefixes and 3 separators
		// into 15 variants. For 13800001111 these include 13800001111, +86-138-0000-1111 and 0 138
		// 0000 1111.
		if (primitiveHandle.length() == 11) {
			String f1 = primitiveHandle.substring(0, 3);
			String f2 = primitiveHandle.substring(3, 7);
			String f3 = primitiveHandle.substring(7);
			List<String> prefix = new ArrayList<String>(Arrays.asList("", "+86",
					"86", "17951", "0"));
			List<String> subFix = new ArrayList<String>(Arrays.asList("", "-",
					" "));
			List<String> result = new ArrayList<String>();
			for (String pre : prefix) {
				for (String separator : subFix) {
					result.add(pre + separator + f1 + separator + f2 + separator + f3);
				}
			}
			for (String str : result) {
			}
			return result;
		}
		return null;
	}

    /**
     * 根据电话号码取得联系人名字
     */
     protected String getNameFormPhone(String phone) {
		String name;
		Uri uri;
		Cursor cursor;
		uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		ContentResolver cr = mContext.getContentResolver();
		List<String> phoneList = formatHandle(phone);
		if (phoneList == null || phoneList.isEmpty()) {
			String str = "data1" + "=?";
			cursor = cr.query(uri, new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.TYPE }, str,
					new String[] { phone }, null);
		} else {
			String str = "";
			// Builds one data1=? term per variant, joined by or, so the placeholder count equals
			// phoneList.size(): 15 for an 11-digit number.
			for (int i = 0; i < phoneList.size() - 1; i++) {
				str = str + "data1" + "=?" + " "
						+ "or" + " ";
			}
			str = str + "data1" + "=?";
			cursor = cr.query(uri, new String[] {
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.TYPE },
					str, phoneList.toArray(new String[0]), null);
		}
		// Takes the display name of the first matching contact; with no match, the number itself
		// is returned.
		if (cursor.moveToFirst()) {
			int nameFieldColumnIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			name = cursor.getString(nameFieldColumnIndex);
 
		} else
			name = phone;
		cursor.close();
		return name;
    }
     
    
    /** 根据铃声模式播放提示音或震动 */
	private void playSmsNoticfication() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int mode=audioManager.getRingerMode();
		switch (mode) {  
       //静音，震动，有声音
		    case AudioManager.RINGER_MODE_SILENT:  
		        break;  
		    case AudioManager.RINGER_MODE_VIBRATE:  
		        playVibrator(); 
		        break;  
		    case AudioManager.RINGER_MODE_NORMAL:  
		    	PlayAlarmRing();
		        break;  
		}  
	}
	
	/**
	 * 
	 * @Description：震动提示功能
	 */
	private void playVibrator()
	{
		try
		{
		vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
		long[] patern = { 800, 150, 400, 130 }; // 停止 开启 停止 开启
		vibrator.vibrate(patern, 1); //从下标1开始循环，由下面的线程停止
	    // The pattern repeats from index 1 until cancelled. Its four steps total 1480 ms, so
	    // cancelling at 1500 ms lets it run about once.
	    new Thread(new Runnable() {
	        public void run() {  
	            try {  
	                //休眠1500毫秒  
	                Thread.sleep(1500);  
	                vibratorClose();
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	  
	    }).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	 
	/**
	 * 
	 * @Description：震动关闭
	 */
	private void vibratorClose(){
		vibrator.cancel();
	}
	
	/**
	 * 释放屏幕锁
	 */
	final void releaseWakeLock() {
		// A second call does nothing because the field is nulled after release; both the 20-second
		// thread and onDestroy call this.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public static boolean getActivityStauts() {
		return isCreat;
	}

	/**
	 * Used once the window exists: parses the bundle, refreshes the labels, and repaints with the
	 * new message unless a reply is open.
	 */
	public void setNewSms(Bundle bundle) {
		if (bundle != null) {
			getEmployeeInfor(bundle);
			sms_index.setText((curSmsNum + 1) + "");
			sms_number.setText(allSmsNum + "");
			if(!isInputMessage){
			    relativeLayout.setFloatRelativeLayout(smsList.get(curSmsNum),1);
			}
			setNextAndPerviousStatus();
		}
	}

	/**
	 * Releases the wake lock, removes the window, unregisters the receivers if a reply was sent,
	 * re-enables the keyguard, then clears the static state so getDialog builds afresh.
	 */
	protected void onDestroy() {
		releaseWakeLock();
		removePopup(mContext);
		if(isSendSMS){
			mContext.getApplicationContext().unregisterReceiver(receiver);
			mContext.getApplicationContext().unregisterReceiver(sendReceiver);
		}
		// 取消对keyguard的禁用，重新启用系统的锁屏设置
		if (keyguard != null) {
			keyguard.reenableKeyguard();
			keyguard = null;
		}
		isCreat = false;
		dialog = null;
	}
	
	/**
	 * Acts only while a window is attached, so a second call does nothing.
	 */
	public void removePopup(Context context){
	    WindowManager windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    if(relativeLayout!=null){
	    	relativeLayout.removeAllViews();
	    	windowManager.removeView(relativeLayout);
	    	relativeLayout = null;
	    }
	}
	
	boolean isSendSMS=false;
	 /**
	  * Bound to one instance. It handles the new-SMS action like setNewSms, except that it
	  * repaints even while a reply is open.
	  */
	 public static class MyReceiver extends BroadcastReceiver {
		 final DialogActivity activity;
		 public MyReceiver(DialogActivity activity){
			 this.activity=activity;
		 }
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        if (action.equals("com.smsdemo.newsms")) {
		            // 当有新短信的时候刷新
		        	Bundle bundle = intent.getExtras();
					if (bundle != null) {
						activity.getEmployeeInfor(bundle);
						activity.sms_index.setText((activity.curSmsNum + 1) + "");
						activity.sms_number.setText(activity.allSmsNum + "");
						activity.relativeLayout.setFloatRelativeLayout(activity.smsList.get(activity.curSmsNum),1);
						activity.setNextAndPerviousStatus();
					}
		        }
		    }
		}
	 
	 
	 /**插入短信*/
	 final void setSmsInBox(String smsBody,String address,int type,Long time){
			// Skips the insert when the address or body is empty. Type 0 writes an unread inbox
			// row (provider type 1), type 1 a read sent row (provider type 2), and any other value
			// a read inbox row.
			if(TextUtils.isEmpty(address)||TextUtils.isEmpty(smsBody)) {
				return ;
			}
			ContentValues values = new ContentValues();
			values.put("date",time);
			if(type == 0){
				values.put("read",0);
			}else{
				values.put("read",1);
			}
			if(type == 1){
	        	values.put("type",2);
			}else{
				values.put("type",1);
			}
        	values.put("address",address);         	
        	values.put("body",smsBody);
        	mContext.getContentResolver().insert(Uri.parse("content://sms"), values); 
	 }

}
