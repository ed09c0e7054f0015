/*
 * Presenter for a meeting-booking screen that builds an MbookHolder and an HttpMvpModel around the
 * attached activity. When an ACTION_PHONE2 request succeeds, it opens MeetingActivity with the
 * MvpAction's member strings and response. Any error closes the activity.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.persenter;

import android.content.Intent;

import com.rennodor.anhui.huiyilibrary.view.activity.MeetingActivity;
import com.rennodor.anhui.huiyilibrary.view.activity.model.HttpMvpModel;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpAction;
import com.rennodor.anhui.huiyilibrary.view.activity.view.BaseDetailHolder;
import com.rennodor.anhui.huiyilibrary.view.activity.view.MbookHolder;

public class MeetingbookPersenter extends BasePersenter{

    /**
     * oAttchActivity must run first; otherwise both the holder and the model receive a null
     * activity.
     */
    public void onCreateActivity() {
        MbookHolder holder = new MbookHolder(mActivity, this);
        onCreateActivity(new HttpMvpModel(mActivity, this), holder);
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
        // The holder refresh runs before any navigation, for every state.
        super.loadSucess(state, o);
        Intent intent;
        if(state instanceof BaseDetailHolder.PHONESTATE) {
            if (BaseDetailHolder.PHONESTATE.ACTION_PHONE2 == state) {
                intent = new Intent(mActivity, MeetingActivity.class);
                // Assumes the ACTION_PHONE2 bean is an MvpAction, matching the cast in
                // HttpMvpModel.
                MvpAction mvpAction = (MvpAction) o;
                intent.putStringArrayListExtra("sendNames", mvpAction.getMembersData());
                intent.putExtra("resp", mvpAction.getMeetingResp());
                mActivity.startActivity(intent);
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
