/*
 * Shows a list of phone conferences whose status is "0", filled by broadcasts rather than by
 * loading data itself. The host builds it through newInstance, which puts a layout resource and a
 * position into the arguments that onCreate reads; onCreateView then inflates that layout,
 * registers a receiver for the "load_data" action and connects the list to an inner adapter. When
 * a broadcast flagged "phone_meeting" arrives, its meeting list is filtered to status "0", sorted,
 * and stored in the data field that the adapter reads for its count, items and rows. Tapping a row
 * opens the booking screen for that meeting, and a long press offers deletion followed by a fresh
 * list request.
 */
package com.rennodor.anhui.huiyilibrary.view.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.rennodor.anhui.huiyilibrary.view.activity.MeetingbookActivity;
import com.rennodor.anhui.huiyilibrary.view.util.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneMeetingWillFragment extends Fragment {
    private ImageView noData;
    /**
     * Holds the most recently shown delete dialog; the delete callbacks dismiss whatever dialog
     * this field refers to when they run.
     */
    private AlertDialog alert;
    private int layoutID;
    /**
     * Read from the arguments in onCreate; it keeps the value 0 only until then.
     */
    private int layoutPos = 0;
    private Broad broad;
    private PhoneMeetingAdapter mAdapter;
    /**
     * Replaced as a whole by each accepted broadcast; the adapter reads this field directly, not
     * its own copy.
     */
    private MeetingListResp data = new MeetingListResp();
    private View inflate;
    private ListView phoneLists;
    /**
     * Values go into the argument bundle rather than constructor fields, so Android restores them
     * when it recreates the fragment.
     */
    public static PhoneMeetingWillFragment newInstance(int layoutID, int position) {

        Bundle bundle = new Bundle();
        bundle.putInt("layoutID", layoutID);
        bundle.putInt("position", position);
        PhoneMeetingWillFragment fragment = new PhoneMeetingWillFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        layoutID = bundle.getInt("layoutID");
        layoutPos = bundle.getInt("position");
        // An empty list from the start lets getCount return 0 before the first broadcast instead
        // of reading a missing list.
        data.setMeetings(new ArrayList<Meeting>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(layoutID, container, false);
        broad = new Broad();
        mAdapter = new PhoneMeetingAdapter();
        // Registered per view creation and paired with the unregister in onDestroyView, so each
        // view has exactly one live receiver.
        getContext().registerReceiver(broad, new IntentFilter("load_data"));
        init();
        return inflate;
    }

    private void init() {
        phoneLists = (ListView) inflate.findViewById(R.id.phoneLists);
        noData = (ImageView)inflate.findViewById(R.id.no_data);
        phoneLists.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.list_border_line)));
        // The divider height is 2 pixels, drawn in the list border colour.
        phoneLists.setDividerHeight(2);
        mAdapter.setData(data);
        // Hands the adapter and list view to the EvenbusInterface singleton so they can be reached
        // from outside this fragment.
        EvenbusInterface.getInstance().addAdapter(mAdapter);
        EvenbusInterface.getInstance().addListView(phoneLists);
        phoneLists.setAdapter(mAdapter);
        // The image is shown whenever getCount returns 0, meaning there are no status-"0"
        // meetings.
        phoneLists.setEmptyView(noData);
        // Returning false leaves long presses unconsumed at list level; row long presses are
        // handled by each row's container listener in getView.
        phoneLists.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(broad);
    }

    /**
     * 获取参会人员的电话
     */
    private String getHeardListPhone(List<MeetMember> members) {
        // Joins each member's app info with commas and no trailing comma, e.g. members a, b, c
        // give "a,b,c"; an empty list gives an empty string.
        StringBuffer sbBuffer = new StringBuffer();
        for (int i = 0; i < members.size(); i++) {

            String phone = members.get(i).getAppInfo();

            if (i == members.size() - 1) {
                sbBuffer.append(phone);
            } else {
                sbBuffer.append(phone + ",");
            }
        }
        return sbBuffer.toString();
    }

    class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a true "phone_meeting" extra are ignored, so the list keeps
            // showing its previous data.
            if (intent.getBooleanExtra("phone_meeting",false)) {
                data = (MeetingListResp) intent.getSerializableExtra("data");
                data = fenjianData(data);
                if (data == null) {
                    data = new MeetingListResp();
                    data.setMeetings(new ArrayList<Meeting>());
                }
                // Rebinding and notifying makes the list redraw its rows from the new data field.
                mAdapter.setData(data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Counts meetings whose status equals "0"; on data that has already been filtered this equals
     * the list size, and the initial empty list gives 0.
     */
    private int getNumber(MeetingListResp meetingListResp) {
        int number = 0;
        List<Meeting> meetings = meetingListResp.getMeetings();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getStatus().equals("0")) {
                number++;
            }
        }
        return number;
    }
    /**
     * 筛选状态为0的会议并排序
     */
    private MeetingListResp fenjianData(MeetingListResp meetingListResp) {
        // Builds a new response with only the status-"0" meetings, leaving the input untouched; no
        // other field of the input is copied. Collections.sort uses Meeting's natural ordering,
        // which this call needs Meeting to define.
        MeetingListResp meetingListResp1 = new MeetingListResp();
        List<Meeting> lists = new ArrayList<>();
        for (int i = 0; i < meetingListResp.getMeetings().size(); i++) {
            if (meetingListResp.getMeetings().get(i).getStatus().equals("0")) {
                lists.add(meetingListResp.getMeetings().get(i));
            }
        }
        meetingListResp1.setMeetings(lists);
        Collections.sort(meetingListResp1.getMeetings());
        return meetingListResp1;
    }

    class PhoneMeetingAdapter extends BaseAdapter {
        /**
         * setData only stores this reference; the count, items and rows below all read the
         * fragment's data field.
         */
        MeetingListResp meetingListResp;
        public void setData(MeetingListResp meetingListResp) {
            this.meetingListResp = meetingListResp;
        }

        @Override
        public int getCount() {
            if (data != null) {
                return getNumber(data);
            }else{
                return getNumber(null);
            }
        }

        @Override
        public Object getItem(int position) {
            // Positions index the filtered, sorted list, so position 0 is the first meeting in
            // sorted order.
            return data.getMeetings().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Kept final so the click and long-press listeners below act on this row's meeting.
            final Meeting meeting = data.getMeetings().get(position);
            PhoneMeetingHolder holder;
            // View holder pattern: child views are looked up once per inflated row and reused
            // through the tag when the row is recycled.
            if (convertView == null) {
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
            } else {
                holder = (PhoneMeetingHolder) convertView.getTag();
            }
            holder.date_time.setVisibility(View.VISIBLE);
            if (meeting.getStatus().equals("0")) {
                // The heading shows the member count, e.g. three members give "电话会议(3人)".
                holder.phone_num.setText("电话会议(" + meeting.getMembers().size() + "人)");//参会人数
                String phoneTime = "";
                if (meeting.getCreateTime() != null) {
                    // The "T" separator becomes a space and everything from the last colon on is
                    // cut, so a value shaped like "YYYY-MM-DDThh:mm:ss" becomes "YYYY-MM-DD
                    // hh:mm", dropping the seconds.
                    String time = meeting.getCreateTime().replace("T", " ");
                    phoneTime = time.substring(0, time.lastIndexOf(":"));
                }
                holder.phone_time.setText(phoneTime);

                //设置预约时间
                String date = "";
                if (meeting.getCreateTime() != null) {
                    // The booking-time label uses the same creation time, trimmed the same way.
                    String time = meeting.getCreateTime().replace("T", " ");
                    date = time.substring(0, time.lastIndexOf(":"));
                }
                holder.date_time.setText("预约时间:" + date);

                //设置电话会议中显示参会人
                StringBuilder phone = new StringBuilder();
                // Member names are joined with commas, e.g. names A, B, C give "A,B,C".
                for (int j = 0; j < meeting.getMembers().size(); j++) {
                    if (j != meeting.getMembers().size() - 1) {
                        phone.append(meeting.getMembers().get(j).getName() + ",");
                    } else {
                        phone.append(meeting.getMembers().get(j).getName());
                    }
                }
                holder.phone_person.setText(phone.toString());

                //显示头像
                String phoneList = getHeardListPhone(meeting.getMembers());
                // The avatar loader gets the row position, the comma-joined app info list, the
                // target image and the conference id.
                InterfaceService.getListener().loadGroupAvatar(position, phoneList,holder.phone_head, meeting.getConfId());
            }
            // Listeners are set again on each getView call, replacing those left by a recycled
            // row, so they always refer to the current meeting.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dateTime = "";
                    if (meeting.getCreateTime() != null) {
                        // Unlike the row labels, the time passed to the booking screen keeps its
                        // seconds; only the "T" is replaced.
                        String time = meeting.getCreateTime().replace("T", " ");
                        dateTime = time;
                    }
                    List<MemberBasicModel> lists = new ArrayList<MemberBasicModel>();
                    Intent intent = new Intent(getContext(), MeetingbookActivity.class);
                    intent.putExtra("huiyi", "预约");
                    intent.putExtra("time", dateTime);
                    // Carries the conference id, its other id and both passwords to the booking
                    // screen as one object.
                    CreateConferenceResp resp = new CreateConferenceResp();
                    resp.setConfId(meeting.getConfId());
                    resp.setFId(meeting.getFId());
                    resp.setJoinPwd(meeting.getJoinPwd());
                    resp.setMgrPwd(meeting.getMgrPwd());
                    List<MeetMember> members = meeting.getMembers();
                    for (MeetMember member : members) {
                        // Each member becomes a MemberBasicModel built from its app info, name and
                        // code, with the other two values left blank.
                        MemberBasicModel model1 = new MemberBasicModel(member.getAppInfo(), member.getName(), "", member.getCode(), "");
                        lists.add(model1);
                    }
                    intent.putExtra("meetingResp", resp);
                    // The unchecked cast lets the list be passed as parcelables, so each
                    // MemberBasicModel has to be Parcelable when the extra is written.
                    intent.putParcelableArrayListExtra("senderPhoneList", (ArrayList<? extends Parcelable>) lists);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.clouddisk_filetlog, null);
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(true);
                    // The dialog is shown before its window content is replaced, so the custom
                    // layout takes the place of the builder's default content.
                    alert = alertDialog.create();
                    alert.show();
                    alert.getWindow().setContentView(view1);
                    // Clearing this flag lets the dialog window work with the input method.
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // The fileTitle view in the dialog layout serves as the delete button.
                    TextView tv_foldlog_delete=(TextView)view1.findViewById(R.id.fileTitle);
                    tv_foldlog_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends a delete request for this meeting's conference id; the outcome
                            // arrives through the listener below.
                            HttpRequestService.requestDelRecordConference(getContext(), meeting.getConfId(), new HttpRequestService.DelConferenceRespListener() {
                                @Override
                                public void onSuccess(DelRecordResp response) {
                                    // On success the list is requested again so the screen can
                                    // follow the server's state, and the server's message is
                                    // shown.
                                    BusinessHttp businessHttp = BusinessHttp.getInstance();
                                    businessHttp.getPhoneMeetingList(getActivity());
                                    Toast.makeText(getContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                    alert.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, String errorMsg) {
                                    // A failure also requests the list again, so the view stays in
                                    // line with the server either way.
                                    BusinessHttp businessHttp = BusinessHttp.getInstance();
                                    businessHttp.getPhoneMeetingList(getActivity());
                                    Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                                    alert.dismiss();
                                }
                            });
                        }
                    });
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not look them up again for recycled rows.
     */
    private class PhoneMeetingHolder {
        private LinearLayout container;
        private CircularImage phone_head;
        private TextView phone_num;
        private TextView phone_time;
        private TextView phone_person;
        private TextView date_time;
    }
}
