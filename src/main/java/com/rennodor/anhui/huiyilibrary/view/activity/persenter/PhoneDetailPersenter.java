/*
 * Presenter for a phone-meeting detail screen that wires a DetailHolder and an HttpMvpModel to the
 * attached activity. After the holder refresh, an ACTION_PHONE success opens MeetingActivity with
 * the MvpCreate's member strings and its inherited response. An APPOINT_PHONE success only
 * refreshes, and any error finishes the activity.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.persenter;

import android.content.Intent;

import com.rennodor.anhui.huiyilibrary.view.activity.MeetingActivity;
import com.rennodor.anhui.huiyilibrary.view.activity.model.HttpMvpModel;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCreate;
import com.rennodor.anhui.huiyilibrary.view.activity.view.BaseDetailHolder;
import com.rennodor.anhui.huiyilibrary.view.activity.view.DetailHolder;

public class PhoneDetailPersenter extends BasePersenter{
    /**
     * Requires oAttchActivity beforehand, because mActivity is handed to both the holder and the
     * model.
     */
    public void onCreateActivity(){
        DetailHolder holder = new DetailHolder(mActivity,this);
        onCreateActivity(new HttpMvpModel(mActivity,this),holder);
    }

    @Override
    public void onDestryActivity() {
        super.onDestryActivity();
    }

    @Override
    public void onResumeActivity() {
        super.onResumeActivity();
    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadSucess(Object state , Object o) {
        super.loadSucess(state, o);
        Intent intent;
        if(state instanceof  BaseDetailHolder.PHONESTATE) {
            if (BaseDetailHolder.PHONESTATE.ACTION_PHONE == state) {
                intent = new Intent(mActivity, MeetingActivity.class);
                // The response comes from MvpBaseBean.getResp, not from a meetingResp field as in
                // the booking presenter.
                MvpCreate m=((MvpCreate)o);
                intent.putStringArrayListExtra("sendNames",m.getMembersData());
                intent.putExtra("resp",m.getResp());
                mActivity.startActivity(intent);
            } else if(BaseDetailHolder.PHONESTATE.APPOINT_PHONE==state){
            }
        }
    }

    @Override
    public void loadError(Object o , Object o2) {
        // Every error, whatever its state, ends the screen after the holder refresh.
        super.loadError(o, o2);
        mActivity.finish();
    }

}
