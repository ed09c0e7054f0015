/*
 * Shows phone-meeting records in a two-page pager (a done list and a will list) with tab headers,
 * and opens the member chooser, the booking screen and a package query. onCreate copies the
 * caller's name, phone number and member id from the launching intent into CommonUtil statics,
 * which later steps read. List reloads go through the Handler: onResume, and a MEETING_ACTIVIEY
 * broadcast with TYPE 1, post the reload message, and the handler asks BusinessHttp for the list.
 * Starting a meeting sets isChooseAction and sends "#"-joined member strings to the chooser. The
 * strings that come back in onActivityResult are parsed into Member objects and passed to
 * BusinessHttp.createConference.
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.Const;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.MemberBasicModel;
import com.rennodor.anhui.huiyilibrary.model.to.request.Member;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.EntResQueryResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MeetingListResp;
import com.rennodor.anhui.huiyilibrary.model.tool.BusinessHttp;
import com.rennodor.anhui.huiyilibrary.view.fragment.PhoneMeetingDoneFragment;
import com.rennodor.anhui.huiyilibrary.view.fragment.PhoneMeetingWillFragment;
import com.rennodor.anhui.huiyilibrary.view.util.HuiyiFloatManager;
import com.rennodor.anhui.huiyilibrary.view.util.LoadingDialog;
import com.rennodor.anhui.huiyilibrary.view.util.MyViewPager;
import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneMeetingActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Broadcast action for a fetched meeting list; getPhoneMeetingList sends it with the extra
	 * phone_meeting set to true and the response under data.
	 */
	public static final String LOAD_DATA = "load_data";
	private TextView phone_history;
	private TextView phone_meeting;
	private TextView phone_history_line;
	private TextView phone_meeting_line;

	private MyViewPager phone_record;

	private PhoneMeetingAdapter mAdapter;
	LoadingDialog loadingDialog;
	/**
	 * tabs and lines are index-aligned with the pager pages (0 is history, 1 is meeting), and
	 * setTagId depends on that order.
	 */
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<TextView> lines = new ArrayList<TextView>();
	private ArrayList<Fragment> mViews = new ArrayList<Fragment>();

	/**
	 * Members already picked for a new meeting. The caller's own entry is put at index 0 before
	 * the chooser opens, and createConference clears the list only after a successful create.
	 */
	ArrayList<MemberBasicModel> senderPhoneList = new ArrayList<MemberBasicModel>();
	private final int REQ_CODE_CHOOSE = 10001;
	private boolean isChooseAction = false;
	/**
	 * Acts only on message code 201761, which asks BusinessHttp for the phone meeting list; any
	 * other code is ignored.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message smg) {
			if (smg.what == 201761) {
				BusinessHttp.getInstance().getPhoneMeetingList(PhoneMeetingActivity.this);
			}
		}
	};

    RelativeLayout view;
    
    @Override
    protected void onResume() {
        super.onResume();
        // isChooseAction is set when the member chooser is opened and cleared on the next resume.
        // This keeps the list from reloading when returning from the chooser, and the list is
        // still reloaded on every other resume.
        if(!isChooseAction){
            hand.sendEmptyMessage(201761);
        }else{
            isChooseAction = false;
        }
        // Runs on every resume, whether or not a reload was posted.
        HuiyiFloatManager.getInstance().initCircleFloatWindow(this);
    }

    @Override
    protected void onPause() {
       super.onPause();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_meeting_layout);
        new TitleBar().getTitleBarColor(this);
		// These statics must be set before any click, because the start-meeting path and
		// isContainHostSelf read them; a missing extra leaves the static null.
		CommonUtil.curUserName = getIntent().getStringExtra("name");
		CommonUtil.curUserPhoneNum = getIntent().getStringExtra("telNumber");
		CommonUtil.curMemberId=getIntent().getStringExtra("memberid");
        view=(RelativeLayout)findViewById(R.id.wm);
        // The filter must exist before registerReceiver below; onDestroy undoes that registration.
        intentfileter = new IntentFilter(Const.IntentFilterKey.MEETING_ACTIVIEY);
		initView();
		
		registerReceiver(broad, intentfileter);
        setFinishOnTouchOutside(true);//设置点击外部finish掉activity
	}

	private void initView() {
		phone_history = (TextView) findViewById(R.id.phone_history);
		phone_history.setOnClickListener(this);
		phone_meeting = (TextView) findViewById(R.id.phone_meeting);
		phone_meeting.setOnClickListener(this);
	
		phone_history_line = (TextView) findViewById(R.id.phone_history_line);
		phone_history_line.setOnClickListener(this);
		phone_meeting_line = (TextView) findViewById(R.id.phone_meeting_line);
		phone_meeting_line.setOnClickListener(this);

		tabs.add(phone_history);
		tabs.add(phone_meeting);

		lines.add(phone_history_line);
		lines.add(phone_meeting_line);

		phone_record = (MyViewPager) findViewById(R.id.phone_record);
        // Page selection updates the tab colors through setTagId, and both selection and every
        // scroll callback call notifyDataSetChanged on the adapter.
        phone_record.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                       
            @Override
            public void onPageSelected(int arg0) {
                setTagId(arg0);
                mAdapter.notifyDataSetChanged();
            }
           
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
               mAdapter.notifyDataSetChanged();  
            }
           
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
		// Both entries are the same layout. getCount returns views.length, so this array fixes the
		// page count at 2, and it must match the size of mViews.
		views = new int[] { R.layout.phone_history_list,
				R.layout.phone_history_list };

		// Page 0 is the done fragment and page 1 the will fragment; both are built from views[0]
		// and given their page index.
		mViews.add(new PhoneMeetingDoneFragment().newInstance(views[0], 0));
		mViews.add(new PhoneMeetingWillFragment().newInstance(views[0], 1));

		mAdapter = new PhoneMeetingAdapter(getSupportFragmentManager());
		phone_record.setAdapter(mAdapter);
		findViewById(R.id.title_cancle).setOnClickListener(this);
		findViewById(R.id.start_meeting).setOnClickListener(this);
		findViewById(R.id.date_meeting).setOnClickListener(this);
		findViewById(R.id.phone_meeting_search).setOnClickListener(this);
	}

	//获取电话会议列表
	private void getPhoneMeetingList(){
		loadingDialog = new LoadingDialog(this,R.style.dialogNeed,"正在加载数据...");
		loadingDialog.show();
		
		HttpRequestService h = new HttpRequestService();
		h.requestMeetingList(this, 1, new HttpRequestService.MeetingListRespListener() {
			
			@Override
			public void onSuccess(MeetingListResp resp) {
				resp.getMeetings();

				Intent intent = new Intent(LOAD_DATA);
				intent.setPackage(getPackageName());
				intent.putExtra("phone_meeting", true);
				intent.putExtra("data", resp);
				PhoneMeetingActivity.this.sendBroadcast(intent);
				loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				loadingDialog.dismiss();
				Toast.makeText(PhoneMeetingActivity.this, "数据加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.phone_history) {
			setTagId(0);
		} else if (id == R.id.phone_meeting) {
			setTagId(1);
		} else if (id == R.id.title_cancle) {
			PhoneMeetingActivity.this.finish();
		} else if (id == R.id.start_meeting) {
            // Start and book are ignored while the float manager's circle state is true.
            if(!HuiyiFloatManager.getInstance().getCirclestate()){
			isChooseAction = true;
			ArrayList<String> names = new ArrayList<String>();
            
            // The account string is parsed by parseModel as name#phone#memberId#avatar#email. If
            // it is empty, mem stays null, and that null is still inserted below when the caller's
            // phone is not already in the list.
            String  infos=InterfaceService.getListener().getAccountInfoByMemberId(CommonUtil.curMemberId);
            MemberBasicModel mem = null;
            if(!TextUtils.isEmpty(infos)){
                mem = parseModel(infos);
            }
            
            // Inserting only when the caller's own phone is absent keeps repeated opens from
            // adding the caller twice.
            if(!isContainHostSelf()){
                senderPhoneList.add(0, mem);
            }
            
			for(MemberBasicModel models :senderPhoneList){
				String name="";
				String phoneNumber="";
				String memberId = "";
				String avatar = ""; 
				String email = "";
                if(models != null){
                    name = models.getMemberName();
                    phoneNumber=models.getPhone();
                    memberId = models.getMemberId();
                    avatar = models.getAvatar();
                    email = models.getEmail();
                }
				// Entries with an empty name are skipped, and so is the null entry. Others are
				// joined as name#phone#memberId#avatar#email, and a null field becomes the text
				// "null"; for example name A, phone 123, id m1 and empty avatar and email give
				// "A#123#m1##".
				if (!TextUtils.isEmpty(name)) {
					names.add(name+"#"+phoneNumber+"#"+memberId+"#"+avatar+"#"+email);
				}
			}
			Intent intent = new Intent();
			// The chooser is reached through an implicit action, and REQ_CODE_CHOOSE ties its
			// result back to onActivityResult.
			intent.setAction("selector.addressmainselectoractivity");
			intent.putStringArrayListExtra("sendName", names);
			intent.putExtra("closeId", "");
			intent.putExtra("type", 3);
			intent.putExtra("hideGroup", true);
			intent.putExtra("isAllDepart", true);
			intent.putExtra("initCount", 1);
			intent.putExtra("isAddConference", true);
			intent.putExtra("isKeepMember", true);
			intent.putExtra("personCount", 9);
			intent.putExtra("tishi", 8);
			intent.putExtra("isAboutMe", true);
			intent.putExtra("isAlone", true);
			startActivityForResult(intent,REQ_CODE_CHOOSE);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		} else if (id == R.id.date_meeting) {
		    if(!HuiyiFloatManager.getInstance().getCirclestate()){
    			Intent i =  new Intent(PhoneMeetingActivity.this,MeetingbookActivity.class);
    			i.putExtra("huiyi", "创建");
    			startActivity(i);
    			// Keeping the flag false means the list reloads in onResume when the booking
    			// screen returns.
    			isChooseAction = false;
		    }
		} else if (id == R.id.phone_meeting_search) {
			startSearcherActivity();
		}
	}
	
	/**
	 * Returns true only when a non-null entry's phone equals curUserPhoneNum; both the null-list
	 * branch and the no-match case return false.
	 */
	private boolean isContainHostSelf() {
		if(senderPhoneList != null){
			for(MemberBasicModel temp : senderPhoneList){
				// the list may hold a null entry when the own account info was unavailable
				if(temp != null && temp.getPhone().equals(CommonUtil.curUserPhoneNum)){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}
	/**
	 * Colors tab tagId with title_btn and shows its underline, turns the other tabs black and
	 * makes their underlines INVISIBLE, which keeps their layout space, then moves the pager.
	 * tagId must be 0 or 1 to index tabs, lines and the pages.
	 */
	private void setTagId(int tagId) {
		for (int i = 0; i < tabs.size(); i++) {
			if (i == tagId) {
				tabs.get(tagId).setTextColor(
						getResources().getColor(R.color.title_btn));
				lines.get(tagId).setVisibility(View.VISIBLE);
			} else {
				tabs.get(i).setTextColor(
						getResources().getColor(R.color.black));
				lines.get(i).setVisibility(View.INVISIBLE);
			}
		}
		phone_record.setCurrentItem(tagId);
		mAdapter.notifyDataSetChanged();
	}

	private int[] views;

	/**
	 * Serves pages straight from the prebuilt mViews list, so each position always returns the
	 * same fragment instance.
	 */
	class PhoneMeetingAdapter extends FragmentPagerAdapter {

		public PhoneMeetingAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return views.length;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 on the chooser request goes ahead, and data is then expected to carry
		// the sendNames list.
		if(resultCode==6){
			if(requestCode==REQ_CODE_CHOOSE){
				ArrayList<String> loaclEmail = data.getStringArrayListExtra("sendNames");
				startCreate(loaclEmail);
			}
		}
	}
	
	/**
	 * Splits each chosen string on '#'. Field 0 becomes appInfo, field 1 the member name and field
	 * 3 the tel, and ability is fixed at 3. Fields that are missing keep their empty defaults,
	 * because the loop stops at datas.length; "a#b#c" gives appInfo a, name b and tel "". The raw
	 * strings and the Member list both go to BusinessHttp.createConference.
	 */
	private void startCreate(ArrayList<String> loaclEmail){
		List<Member> members = new ArrayList<Member>();
		for(String temp : loaclEmail){
			String[] datas = temp.split("[#]");
			String name = "";
			String memberName = "";
			String memberId = "";
			String tel = "";
			String email = "";
			String rongyun = "";
			for(int j=0;j<datas.length;j++){
				switch (j) {
				case 0:
					name = datas[0];
					break;
				case 1:
					memberName = datas[1];
					break;
				case 2:
					memberId = datas[2];
					break;
				case 3:
					tel = datas[3];
					break;
				case 4:
					email = datas[4];
					break;
				case 5:
					rongyun = datas[5];
					break;
				default:
					break;
				}
			}
			Member member = new Member();
			member.setMemberName(memberName);
			member.setAbility(3);
			member.setTel(tel);
			member.setAppInfo(name);
			members.add(member);
		}
		BusinessHttp.getInstance().createConference(this, new ToastUtils(), loaclEmail, members, 0,"");
	}
	/**
	 * 创建会议
	 */
	private void createConference(final ArrayList<String> loaclEmail,List<Member> members) {
		if(members != null){
			loadingDialog = new LoadingDialog(this,R.style.DialogStyle,"正在创建会议...");
			loadingDialog.show();
			
			HttpRequestService h = new HttpRequestService();
			h.requestCreateConference(this, "电话会议", 3, null, 0, 2, null, null, 9, 1, "",60,"" ,members, new HttpRequestService.CreateConferenceRespRespListener() {
				
				@Override
				public void onSuccess(CreateConferenceResp resp) {
					loadingDialog.dismiss();
					if(resp != null && resp.getRetCode() == 0){
						
						isChooseAction = false;
						senderPhoneList.clear();
						Intent intent=new Intent(PhoneMeetingActivity.this,MeetingActivity.class);
						intent.putStringArrayListExtra("sendNames", loaclEmail);
						intent.putExtra("resp", resp);
						startActivity(intent);
					}else{
						Toast.makeText(PhoneMeetingActivity.this, "创建会议失败", Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void onFailure(int code, String msg) {
					loadingDialog.dismiss();
					Toast.makeText(PhoneMeetingActivity.this, "创建会议失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	private void startSearcherActivity(){
		// Fetches the package info and opens MessageQueryActivity in a new task with the package
		// name and the length divided by 60, using integer division; "125" gives "2", and an empty
		// length gives "0". One specific no-data message on failure gets a busy toast, and any
		// other failure gets the network toast.
		BusinessHttp.getInstance().getPackageMessage(this, new HttpRequestService.EntResQueryRespListener() {
			
			@Override
			public void onSuccess(EntResQueryResp resp) {
				Intent i = new Intent(PhoneMeetingActivity.this, MessageQueryActivity.class);
				i.putExtra("package_name", resp.getRes_Name());
				long packageData = 0;
				if(!TextUtils.isEmpty(resp.getRes_Length())){
					packageData = Long.parseLong(resp.getRes_Length());
				}
				i.putExtra("package_data", packageData == 0 ? "0" : ((int)(packageData / 60) + ""));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if("没有数据".equals(msg)){
					Toast.makeText(PhoneMeetingActivity.this, "计费系统正忙，请稍后查看", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PhoneMeetingActivity.this, "数据加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Splits on '#' and maps positions 0 to 4 to name, phone, memberId, avatar and email; any
	 * further fields are ignored, and yunxinID is passed empty. The constructor takes its
	 * arguments in a different order, (memberId, name, avatar, phone, yunxinID, email), so keep
	 * that order when changing this call.
	 */
	private MemberBasicModel parseModel(String remoteMembers) {
        String name = "";
        String phone = "";
        String memberId = "";
        String avatar = "";
        String email = "";
        String yunxinID = "";
        String[] datas = remoteMembers.split("[#]");
        for (int i = 0; i < datas.length; i++) {
            switch (i) {
            case 0:
                name = datas[0];
                break;
            case 1:
                phone = datas[1];
                break;
            case 2:
                memberId = datas[2];
                break;
            case 3:
                avatar = datas[3];
                break;
            case 4:
                email = datas[4];
                break;
            default:
                break;
            }
        }
        return new MemberBasicModel(memberId,name, avatar, phone, yunxinID, email);
    }
    /*************************************
     * 广播接收器
     */
    BroadcastReceiver broad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing TYPE reads as 0 and is ignored. TYPE 1 posts the reload message with a
            // one-second delay.
            int type = intent.getIntExtra("TYPE", 0);
            if (type == 1) {
                hand.sendEmptyMessageDelayed(201761, 1000);
            }
        }
    };
    IntentFilter intentfileter = null;

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
       super.onDestroy();
       // Pairs with the registerReceiver call in onCreate.
       unregisterReceiver(broad);
    }

}
