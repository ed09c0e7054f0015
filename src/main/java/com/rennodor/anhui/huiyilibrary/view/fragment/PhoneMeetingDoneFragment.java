/*
 * Lists phone conferences in a ListView, with an empty-state image when there are none. The list
 * is filled from a "load_data" broadcast carrying a MeetingListResp when the phone_meeting extra
 * is true. On that broadcast, fenjianData keeps only meetings whose status parses to 2 and sorts
 * them. The adapter then redraws rows from the fragment's data field. Each row shows a member
 * count, the start time, the member names and a group avatar. A tap opens PhoneDetailActivity with
 * the conference ids, passwords and members. A long press offers deletion through
 * HttpRequestService, and the list is requested again afterwards whether deletion succeeds or
 * fails.
 */
package com.rennodor.anhui.huiyilibrary.view.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.EvenbusInterface;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.MemberBasicModel;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.DelRecordResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MeetMember;
import com.rennodor.anhui.huiyilibrary.model.to.response.Meeting;
import com.rennodor.anhui.huiyilibrary.model.to.response.MeetingListResp;
import com.rennodor.anhui.huiyilibrary.model.tool.BusinessHttp;
import com.rennodor.anhui.huiyilibrary.view.activity.PhoneDetailActivity;
import com.rennodor.anhui.huiyilibrary.view.util.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneMeetingDoneFragment extends Fragment
{
    /**
     * Layout inflated in onCreateView, read from the "layoutID" argument set by newInstance.
     */
    private int layoutID;
    private ImageView noData;
    private View inflate;
    private PhoneMeetingAdapter mAdapter;
    private int layoutPos = 0;
    private ListView phoneLists;
    /**
     * Starts as an empty MeetingListResp after onCreate, so the list begins with zero rows until a
     * broadcast arrives.
     */
    private MeetingListResp data = new MeetingListResp();
    private AlertDialog alert;
    private Broad broad;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        layoutID = arguments.getInt("layoutID");
        layoutPos = arguments.getInt("position");
        data.setMeetings(new ArrayList<Meeting>());
    }

    public static PhoneMeetingDoneFragment newInstance(int layoutID, int position)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutID", layoutID);
        bundle.putInt("position", position);
        PhoneMeetingDoneFragment fragment = new PhoneMeetingDoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        inflate = inflater.inflate(layoutID,container, false);
        broad=new Broad();
        mAdapter = new PhoneMeetingAdapter();
        // The receiver is registered here and unregistered in onDestroyView, which keeps the
        // registration tied to the view's lifetime.
        getContext().registerReceiver(broad,new IntentFilter("load_data"));
        init();
        return inflate;
    }

    /**
     * 初始化会议列表
     */
    private void init()
    {
        phoneLists = (ListView) inflate.findViewById(R.id.phoneLists);
        noData = (ImageView) inflate.findViewById(R.id.no_data);
        phoneLists.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.list_border_line)));
        phoneLists.setDividerHeight(2);
        mAdapter.setData(data);
        // The list and adapter are also handed to the EvenbusInterface singleton.
        EvenbusInterface.getInstance().addListView(phoneLists);
        EvenbusInterface.getInstance().addAdapter(mAdapter);
        phoneLists.setAdapter(mAdapter);
        // The empty view is shown automatically whenever getCount returns 0.
        phoneLists.setEmptyView(noData);
        setListener();
    }


    /**
     * 列表的事件监听（暂无）
     */
    private void setListener()
    {
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(broad);
    }

    class  Broad extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without phone_meeting set to true are ignored, so other "load_data"
            // senders do not touch this list.
            if (intent.getBooleanExtra("phone_meeting",false))
            {
                data = (MeetingListResp) intent.getSerializableExtra("data");
                // The filtered copy replaces the received object, and a null result is swapped for
                // an empty list so the adapter always has meetings to read.
                data=fenjianData(data);
                if (data==null){
                    data=new MeetingListResp();
                    data.setMeetings(new ArrayList<Meeting>());
                }
                mAdapter.setData(data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Joins each member's getAppInfo value with commas and no trailing comma; for example, three
     * members a, b and c give "a,b,c", and an empty list gives "".
     */
    private String getHeardListPhone(List<MeetMember> members)
    {
        StringBuffer heads=new StringBuffer();
        for (int x=0;x<members.size();x++){
            String phone=members.get(x).getAppInfo();
            if (x==members.size()-1){
                heads.append(phone);
            }else{
                heads.append(phone);
                heads.append(",");
            }
        }
        return heads.toString();
    }


    /**
     * getCount, getItem and getView read the fragment's data field, while setData keeps its own
     * reference in meetingListResp.
     */
    class PhoneMeetingAdapter extends BaseAdapter
    {
        MeetingListResp meetingListResp;
        public void setData(MeetingListResp data)
        {
            meetingListResp = data;
        }

        @Override
        public int getCount()
        {
            // The count covers only meetings whose status is not "0"; after fenjianData every kept
            // meeting has status 2, so the count equals the list size.
            return data !=null? getNumber(data): getNumber(null);
        }

        @Override
        public Object getItem(int position)
        {
            return data.getMeetings().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            PhoneMeetingHolder holder;
            // Rows are indexed straight into data's meeting list, which relies on the list already
            // being limited to non-"0" statuses.
            final Meeting meeting = data.getMeetings().get(position);
            if(convertView == null)
            {
                holder = new PhoneMeetingHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.phone_history_item, null);
                holder.phone_head = (CircularImage) convertView.findViewById(R.id.phone_head);
                holder.phone_num = (TextView) convertView.findViewById(R.id.phone_num);
                holder.phone_time = (TextView) convertView.findViewById(R.id.phone_time);
                holder.phone_person = (TextView) convertView.findViewById(R.id.phone_person);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.container = (LinearLayout) convertView.findViewById(R.id.container);
                holder.date_time.setVisibility(View.GONE);
                convertView.setTag(holder);
            }else{
                holder = (PhoneMeetingHolder) convertView.getTag();
            }
            // The date header is hidden on every bind, including recycled rows.
            holder.date_time.setVisibility(View.GONE);

                //  判断当前是进行中的还是已经结束的
            if (!meeting.getStatus().equals("0"))
            {
                // The title shows the member count; for example, 4 members gives 电话会议(4人).
                holder.phone_num.setText("电话会议(" + meeting.getMembers().size() + "人)");  //电话会议(n人)

                String phone_time = "";//电话会议时间

                if (meeting.getCreateTime() != null) {
                    // The ISO-style "T" becomes a space and everything from the last colon on is
                    // cut, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm. A null time leaves the
                    // field empty.
                    phone_time = meeting.getCreateTime().replace("T", " ");
                    phone_time = phone_time.substring(0, phone_time.lastIndexOf(":"));
                }
                holder.phone_time.setText(phone_time);


                StringBuilder names = new StringBuilder();

                // Member names are comma-joined in list order with no trailing comma.
                for (int x = 0; x < meeting.getMembers().size(); x++)
                {
                    if (x == meeting.getMembers().size() - 1)
                    {
                        names.append(meeting.getMembers().get(x).getName());
                    }
                    else
                        {
                        names.append(meeting.getMembers().get(x).getName() + ",");
                    }
                }
                holder.phone_person.setText(names.toString());
                String phoneList = getHeardListPhone(meeting.getMembers());

                // The group avatar is requested with the row position, the comma-joined phone list
                // and the conference id.
                InterfaceService.getListener ().loadGroupAvatar(position,phoneList,holder.phone_head,meeting.getConfId());

            }
            // The listener is reattached on every bind, so a recycled row always opens the meeting
            // it currently shows.
            holder.container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), PhoneDetailActivity.class);
                    intent.putExtra("huiyi", "创建");
                    // The detail screen receives the conference id, FId and both passwords, along
                    // with each member's app info, name and code.
                    CreateConferenceResp conferenceResp = new CreateConferenceResp();
                    conferenceResp.setConfId(meeting.getConfId());
                    conferenceResp.setFId(meeting.getFId());
                    conferenceResp.setJoinPwd(meeting.getJoinPwd());
                    conferenceResp.setMgrPwd(meeting.getMgrPwd());
                    ArrayList<MemberBasicModel> loadSenderInfo = new ArrayList<>();
                    for (MeetMember member : meeting.getMembers())
                    {
                        loadSenderInfo.add(new MemberBasicModel(member.getAppInfo(),member.getName(),"",member.getCode(),""));
                    }
                    intent.putExtra("meetingResp", conferenceResp);
                    intent.putParcelableArrayListExtra("senderPhoneList", loadSenderInfo);
                    // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from
                    // getContext() rather than from the activity itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view) {
                    View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.clouddisk_filetlog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    // The dialog is shown before setContentView, and its content is replaced with
                    // the clouddisk_filetlog layout.
                    alert = builder.create();
                    alert.show();
                    alert.getWindow().setContentView(view1);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom content interact
                    // with the soft keyboard.
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    TextView clouddisk_delete = (TextView) view1.findViewById(R.id.fileTitle);
                    clouddisk_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both outcomes refresh the list through BusinessHttp and close the
                            // dialog, so the screen is reloaded even when deletion fails.
                            HttpRequestService.requestDelRecordConference(getContext(), meeting.getConfId(),
                                    new HttpRequestService.DelConferenceRespListener() {
                                        @Override
                                        public void onSuccess(DelRecordResp delConferenceResp) {
                                            BusinessHttp.getInstance().getPhoneMeetingList(getActivity());
                                            Toast.makeText(getContext(), delConferenceResp.getMsg(), Toast.LENGTH_SHORT).show();
                                            alert.dismiss();
                                        }

                                        @Override
                                        public void onFailure(int warnID, String warDesc) {
                                            BusinessHttp.getInstance().getPhoneMeetingList(getActivity());
                                            Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                                            alert.dismiss();
                                        }
                                    });
                        }
                    });
                    return true;
                }
            });

            return convertView;
        }
    }
    /**
     * Caches one row's views in the convertView tag so recycled rows skip findViewById.
     */
    private class PhoneMeetingHolder
    {
        private CircularImage phone_head;
        private TextView phone_num;
        private TextView phone_time;
        private TextView phone_person;
        private TextView date_time;
        private LinearLayout container;
    }

        /**
         * Counts meetings whose status is not "0"; for example, statuses "0", "2", "2" give 2.
         */
        private int getNumber(MeetingListResp data)
        {
            int number=0;
            List<Meeting> meetings=data.getMeetings();
            for (int x=0;x<meetings.size();x++){
                if (!data.getMeetings().get(x).getStatus().equals("0")){
                    number++;
                }
            }
            return number;
        }
    /**
     * Keeps only meetings whose status is non-null and parses to 2. Then it sorts the kept
     * meetings by Meeting's natural order, which Collections.sort requires Meeting to define.
     */
    private MeetingListResp fenjianData(MeetingListResp meetingListResp) {
        MeetingListResp meeting1=new MeetingListResp();
        List<Meeting> data=new ArrayList<>();
        for (int x=0;x<meetingListResp.getMeetings().size();x++){
            String s=meetingListResp.getMeetings().get(x).getStatus();
            if (s!=null){
                // The status string goes through Integer.parseInt, so "2" and "02" both match, and
                // a non-numeric status throws NumberFormatException.
                if (StringtoInt(s)==2){
                    data.add(meetingListResp.getMeetings().get(x));
                }
            }
        }
        meeting1.setMeetings(data);
        Collections.sort(meeting1.getMeetings());
        return meeting1;
    }
    private Integer StringtoInt(@NonNull String datastring)
    {
        int i = Integer.parseInt(datastring);
        return i;
    }
}
