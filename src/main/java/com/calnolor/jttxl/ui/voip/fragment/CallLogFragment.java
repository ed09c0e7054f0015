/*
 * Shows the call log tab. It lists the first 20 records from CallVoipRecordModel, converted to
 * CallLog items and given to CalllogListAdapter. The root view is built once and reused each time
 * the tab is shown, and the list is rebuilt in onResume. A background thread reads the device
 * contacts into localContacts when the view is first created. Tapping a row of call type 2 hands
 * its number to WeixinService.
 */
package com.calnolor.jttxl.ui.voip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.model.CallVoipRecordModel;
import com.calnolor.jttxl.model.bean.VoipContactBean;
import com.calnolor.jttxl.netty.util.DateUtil;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.voip.adapter.CalllogListAdapter;
import com.calnolor.jttxl.ui.voip.vo.CallLog;
import com.calnolor.jttxl.util.LocalContactReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录 fragment
 */
public class CallLogFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private CalllogListAdapter adapter;
    private static CallLogFragment instance;
    /**
     * This list object is also held by the adapter, so it is only changed in place with clear and
     * add. Giving the field a new list would leave the adapter showing the old one.
     */
    public List<CallLog> callLogs;
    private WeixinService weixinService;
    public List<LocalContactReader.ContactBean> localContacts;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; later calls for the same fragment reuse the same view and its
        // adapter.
        if (rootView == null) {
            rootView = inflater. inflate(R.layout.fragment_calllog, null);
            findViews();
            initAdapter();
            weixinService = new WeixinService();
            // localContacts stays null until this thread finishes, so readers must allow for null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocalContactReader instance = new LocalContactReader();
                    localContacts = instance.readContacts(getContext());
                }
            }).start();
        }
        // A reused root view may still belong to its previous container. Returning it while it has
        // a parent would make adding it to the new container throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        instance = this;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the fragment resumes, so new calls appear when the user
        // comes back.
        refreshCallLogs();
    }

    private void findViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_calllogs);
    }

    public void initAdapter() {
        callLogs = new ArrayList<>(0);
        adapter = new CalllogListAdapter(getContext(), callLogs);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String callname = callLogs.get(position).getName();
                // The date field holds the phone number, taken from getPhoneNum in
                // refreshCallLogs.
                String number = callLogs.get(position).getDate();
                // Only type 2 entries react to a tap; types 0 and 1 do nothing.
                switch (callLogs.get(position).getCallType()){
                    case 2:
                        weixinService.getMemberIdByTel(number);
                        weixinService.showContact(number);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void refreshCallLogs() {
        List<VoipContactBean> list = CallVoipRecordModel.getInstance().getRecords();
        if (list != null){
            // 最多显示 20 条记录
            if (list.size() > 20){
                List<VoipContactBean> max20List = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    max20List.add(list.get(i));
                }
                list = max20List;
            }
            // The same list object is cleared and refilled, and nothing changes if the model
            // returns null.
            callLogs.clear();
            for (VoipContactBean bean : list){
                CallLog log = new CallLog();
                log.setDate(bean.getPhoneNum());
                log.setTime(DateUtil.formatDateTime(bean.getCallTime()));
                // Source types 0, 1 and 2 are copied as call types. Any other value leaves
                // callType as CallLog sets it by default, and the adapter then shows only number
                // and time.
                switch (bean.getSrcType()){
                    case 0:
                        log.setCallType(0);
                        break;
                    case 1:
                        log.setCallType(1);
                        break;
                    case 2:
                        log.setCallType(2);
                        break;
                    default:
                        break;
                }



                String name = bean.getName();
                String number = bean.getPhoneNum();
                // The member id is looked up for every record on the thread that calls onResume.
                // The adapter later passes this stored value to LoginUtil.getHeadName for type 2
                // rows.
                String numback = weixinService.getMemberIdByTel(number);
                log.setNumber(numback);
                log.setName(name);


                callLogs.add(log);
            }
            // Without this call the ListView would keep the row count from before the refill.
            adapter.notifyDataSetChanged();
        }
    }

}
