/*
 * Lets the user pick conference participants and then starts a conference through BusinessHttp.
 * onCreate checks connectivity, copies the caller's name, phone and member id from the intent into
 * CommonUtil, and builds mListSm from the comma-separated memberids extra, with the current user
 * at index 0 and selected. Row clicks and the all-selected toggle change SelectorModel flags.
 * After each change, sybSubList rebuilds mSubListSm from the selected rows and both adapters are
 * notified. Submitting, or loading two or fewer people, turns the models into #-joined strings,
 * and startCreate parses those into Member objects for createConference.
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.to.request.Member;
import com.rennodor.anhui.huiyilibrary.model.tool.BusinessHttp;
import com.rennodor.anhui.huiyilibrary.view.adapter.HorizontalListViewAdapter;
import com.rennodor.anhui.huiyilibrary.view.adapter.MeetingSelectorAdapter;
import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;
import com.rennodor.anhui.huiyilibrary.view.util.view.HorizontalListView;
import com.rennodor.anhui.huiyilibrary.voicenotice.util.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MakeMeetingSelectActivity extends BaseActivity {

    private HorizontalListView mHlv;
    private ListView           mLv;
    Button                     mSubmit_btn;
    LinearLayout               mGoback;
    LinearLayout               mAll_selected;
    HorizontalListViewAdapter  mHoradapter;
    MeetingSelectorAdapter     mSadapter;
    /**
     * mListSm holds every candidate shown in the vertical list. mSubListSm holds the same model
     * objects, filtered to the selected ones, for the horizontal list.
     */
    private ArrayList<SelectorModel> mListSm    = new ArrayList();
    private ArrayList<SelectorModel> mSubListSm = new ArrayList();
    /**
     * Tracks the all-selected toggle. sybSubList also sets it when every row is selected.
     */
    boolean                          mIsAllSelected=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().getTitleBarColor(MakeMeetingSelectActivity.this);
        setContentView(R.layout.activity_make_meeting_select);
        init();
        initView();
        initData();
        initListener();
    }

    private void init() {
        // The dialog does not block, so onCreate goes on to build views and load data even when
        // the network is down. Only pressing OK finishes the activity.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setMessage("当前网络不可用");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    
    private void initView() {
        mLv = (ListView) findViewById(R.id.huiyi_select_list);
        mHlv = (HorizontalListView) findViewById(R.id.huiyi_sub_list);
        mSubmit_btn=(Button)findViewById(R.id.submit_btn);
        mGoback=(LinearLayout)findViewById(R.id.goback);
        mAll_selected=(LinearLayout)findViewById(R.id.all_selected);
    }

    private void initData() {
        inithuiyiData();
        getDataFromVchat();
        mHoradapter = new HorizontalListViewAdapter(this, mSubListSm);
        mHlv.setAdapter(mHoradapter);
        mSadapter = new MeetingSelectorAdapter(this);
        mSadapter.setData(mListSm);
        mLv.setAdapter(mSadapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The position indexes mListSm directly, because the adapter was given this same
                // list in this order.
                SelectorModel sm=mListSm.get(position);
                sm.click();
                sybSubList();
                notifyAllListView();
            }
        });
        // The first sync puts the preselected current user into the horizontal list before any
        // click.
        sybSubList();
        notifyAllListView();
    }
    
    private void inithuiyiData() {
        CommonUtil.curUserName=getIntent().getStringExtra("name");
        CommonUtil.curUserPhoneNum=getIntent().getStringExtra("telNumber");
        CommonUtil.curMemberId=getIntent().getStringExtra("memberid");
    }

    private void initListener(){
        mSubmit_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The current user is kept selected, so a size of exactly 1 means no one else was
                // chosen.
                if(mSubListSm.size()==1){
                    new ToastUtils().showToast("至少选择两人", MakeMeetingSelectActivity.this);
                }else{
                    startNextActivity(mSubListSm);
                }
            }
        });
        mGoback.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAll_selected.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                mIsAllSelected=!mIsAllSelected;
                SynAllSelected(mIsAllSelected);
            }
        });
    }
    
    /**
     * Phones are compared with Long.parseLong, so both strings must be decimal numbers. The
     * current user's row stays selected even when everyone else is cleared.
     */
    private void SynAllSelected(boolean isAllSelected) {
        for(SelectorModel sm:mListSm){
            sm.setSelector(isAllSelected);
            if(Long.parseLong(sm.getUserphone())==Long.parseLong(CommonUtil.curUserPhoneNum)){
                sm.setSelector(true);
            }
        }
        sybSubList();
        notifyAllListView();
    }

    private void getDataFromVchat(){
        String memberids=getIntent().getStringExtra("memberids");
        // The regex [,] matches a literal comma. The memberids extra must be present, or split is
        // called on null.
        String[] strIDs=memberids.split("[,]");
        for(String strID:strIDs){
            String tempmemberinfo= InterfaceService.getListener().getAccountInfoByMemberId(strID);
            SelectorModel sm=new SelectorModel();
            if(!TextUtils.isEmpty(tempmemberinfo)){
                sm.toModel(tempmemberinfo);
                // When the same phone appears more than once, each matching entry is inserted at
                // 0, so the last one read ends up first.
                if(Long.parseLong(CommonUtil.curUserPhoneNum)==Long.parseLong(sm.getUserphone())){
                    sm.setSelector(true);
                    mListSm.add(0,sm);
                }else{
                    mListSm.add(sm);
                }
            }
        }
        // If the current user was not in the list, the account is fetched by phone and inserted at
        // 0, and the row that held 0 is deselected. An empty list gets only the current user.
        if(mListSm.isEmpty()||!mListSm.get(0).getUserphone().equals(CommonUtil.curUserPhoneNum)){
            String tempmemberinfo= InterfaceService.getListener().getAccountInfo(CommonUtil.curUserPhoneNum);
            SelectorModel sm=new SelectorModel();
            sm.toModel(tempmemberinfo);
            sm.setSelector(true);
            if(!mListSm.isEmpty()){
                mListSm.get(0).setSelector(false);
            }
            mListSm.add(0,sm);
        }
        // Conferences with two or fewer people skip the selection step and start at once with the
        // whole list. The rest of initData still runs afterward.
        if(mListSm.size()<=2){
            startNextActivity(mListSm);
        }
    }
    
    private void notifyAllListView() {
        mHoradapter.notifyDataSetChanged();
        mSadapter.notifyDataSetChanged();
    }

    private void sybSubList() {
        mSubListSm.clear();
        for(SelectorModel sm:mListSm){
            if(sm.isSelector()){
                // indexOf matches with equals, and SelectorModel does not override it, so this
                // gives the row's own position. Numeric comparison also treats "0123" and "123" as
                // the same phone.
                if((Long.parseLong(sm.getUserphone())==Long.parseLong(CommonUtil.curUserPhoneNum)&& mListSm.indexOf(sm)!=0)){
                    //不在首位的本人不加入
                }else{
                    mSubListSm.add(sm);
                }
            }
        }
        // The flag is set here only when every row is in the sublist. It is cleared only by the
        // all-selected toggle.
        if(mSubListSm.size()==mListSm.size()){
            mIsAllSelected=true;
        }
    }
    
    /**
     * One candidate row: contact fields parsed from a #-separated account string, plus the
     * selection flag that the lists and the conference start read.
     */
    public class SelectorModel {
        private String memberid="";
        private String Name="";
        private String avatar="";
        private String phone="";
        private String email="";
        private boolean isSelector=false;

        /**
         * Field order here is memberid#Name#avatar#phone##email, which is the order startCreate
         * reads back.
         */
        public String toActivityStringResultData() {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(memberid+"#");
            sBuilder.append(Name+"#");
            sBuilder.append(avatar+"#");
            sBuilder.append(phone+"#");
            // The extra separator leaves an empty field between phone and email. For example, m1,
            // N, a, 100 and e give "m1#N#a#100##e", where index 4 is empty and index 5 is the
            // email.
            sBuilder.append("#");
            sBuilder.append(email);
            return sBuilder.toString();
        }

        @Override
        public String toString() {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(Name+",");
            sBuilder.append(phone+",");
            sBuilder.append(memberid+",");
            sBuilder.append(avatar+",");
            sBuilder.append(email);
            return sBuilder.toString();
        }
        
        /**
         * The input order is Name#phone#memberid#avatar#email, unlike the output order. "N#100#m1"
         * sets only the first three fields and leaves avatar and email as "". Empty or null input
         * sets only Name.
         */
        public void toModel(String strLine) {
            if(TextUtils.isEmpty(strLine)){
                Name="Weizhi";
            }else{
                String[] arrsString = strLine.split("[#]");
                for (int i = 0; i < arrsString.length; i++) {
                    switch (i) {
                        case 0:
                            Name=arrsString[0];
                            break;
                        case 1:
                            phone=arrsString[1];
                            break;
                        case 2:
                            memberid=arrsString[2];
                            break;
                        case 3:
                            avatar=arrsString[3];
                            break;
                        case 4:
                            email=arrsString[4];
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        public String getUsermemberid() {
            return memberid;
        }

        public void setUsermemberid(String memberid) {
            // A member id equal to CommonUtil.curMemberId marks the row as selected. equals is
            // called on the argument, so it must not be null.
            if(memberid.equals(CommonUtil.curMemberId)||memberid == CommonUtil.curMemberId){
                isSelector = true;
            }
            this.memberid = memberid;
        }

        public String getUsermemberName() {
            return Name;
        }

        public void setUsermemberName(String userName) {
            this.Name = userName;
        }

        public String getUseravatar() {
            return avatar;
        }

        public void setUseravatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserphone() {
            return phone;
        }

        public void setUserphone(String phone) {
            this.phone = phone;
        }

        public String getUseremail() {
            return email;
        }

        public void setUseremail(String email) {
            this.email = email;
        }

        public boolean isSelector() {
            return isSelector;
        }

        public void setSelector(boolean isSelector) {
            this.isSelector = isSelector;
        }

        /**
         * Toggles the flag, except that the current user's row always ends up selected. For that
         * check, getUserphone and curUserPhoneNum must parse as long.
         */
        public void click() {
            this.isSelector = !this.isSelector;
            if(Long.parseLong(getUserphone())==Long.parseLong(CommonUtil.curUserPhoneNum)){
                this.isSelector = true;
            }
        }
    }

    private void startNextActivity(ArrayList<SelectorModel> listSm) {
        ArrayList<String> listResult = new ArrayList<>();
        for(SelectorModel sm:listSm){
            listResult.add(sm.toActivityStringResultData());
        }
        startCreate(listResult);
    }

    /**
     * 发起会议
     * @param memberinfoList  参会人
     */
    private void startCreate(ArrayList<String> memberinfoList) {
        List<Member> receList = new ArrayList<Member>();
    //处理RECEIVE_LIST集合
        for (String aMemberinfoList : memberinfoList) {
            // split drops trailing empty strings. "m1#N#a#100##" gives four parts, so
            // memberClientType and memberMeetingFlag stay "". When an email is present, it lands
            // in memberMeetingFlag.
            String[] members = aMemberinfoList.split("[#]");

            String memberId = "";
            String memberName = "";
            String memberPhone = "";
            String memberAvatar = "";
            String memberClientType = "";
            String memberMeetingFlag = "";
            for (int j = 0; j < members.length; j++) {
                switch (j) {
                    case 0:
                        //APP用户
                        memberId = members[0];
                        break;
                    case 1:
                        //成员名称
                        memberName = members[1];
                        break;
                    case 2:
                        //头像
                        memberAvatar = members[2];
                        break;
                    case 3:
                        //电话
                        memberPhone = members[3];
                        break;
                    case 4:
                        memberClientType = members[4];
                        break;
                    case 5:
                        memberMeetingFlag = members[5];
                        break;
                }
    
            }
            Member m = new Member();
            m.setMemberName(memberName);
            m.setAbility(3);
            m.setTel(memberPhone);
            m.setAppInfo(memberId);
            receList.add(m);
        }
        // Both the raw #-strings and the parsed Member list are passed on.
        BusinessHttp.getInstance().createConference(this, new ToastUtils(), memberinfoList, receList, 0, "");
    }
}
