/*
 * Turns a phone-meeting state and a request bean into one call on the BusinessHttp singleton,
 * choosing the operation by state. Each call receives the Context given at construction and this
 * model as the callback argument. The inherited loadSucess, loadError and loadIng pass outcomes on
 * to the presenter.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model;

import android.content.Context;

import com.rennodor.anhui.huiyilibrary.model.tool.BusinessHttp;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpAction;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpBaseBean;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCancleMeeting;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCreate;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;
import com.rennodor.anhui.huiyilibrary.view.activity.view.BaseDetailHolder.PHONESTATE;

public class HttpMvpModel extends BaseModel<PHONESTATE,MvpBaseBean> {
    Context context=null;
    /**
     * Private, so callers must use the two-argument constructor that also sets the context.
     */
    private HttpMvpModel(BasePersenter persenter) {
        super(persenter);
    }
    public HttpMvpModel(Context context , BasePersenter persenter){
        this(persenter);
        this.context=context;
    }

    @Override
    public void loadData(PHONESTATE phonestate , MvpBaseBean mvpBaseBean) {
        // A null state fails this check, so no request is made.
        if(phonestate instanceof PHONESTATE){
            if(PHONESTATE.ACTION_PHONE==phonestate){
                // The bean must be an MvpCreate for ACTION_PHONE and APPOINT_PHONE, an MvpAction
                // for ACTION_PHONE2 and an MvpCancleMeeting for CANCLE_PHONE. Any other bean makes
                // the cast throw ClassCastException.
                BusinessHttp.getInstance().createConference(context, (MvpCreate)mvpBaseBean,this);
            }else if(PHONESTATE.ACTION_PHONE2==phonestate){
                BusinessHttp.getInstance().requestManualStartConference(context , (MvpAction) mvpBaseBean,this);
            }else if(PHONESTATE.APPOINT_PHONE==phonestate){
                BusinessHttp.getInstance().createConference(context ,(MvpCreate)mvpBaseBean,this);
            }else if(PHONESTATE.CANCLE_PHONE==phonestate){
                BusinessHttp.getInstance().cancleMeeting(context,(MvpCancleMeeting)mvpBaseBean,this);
            }else if(PHONESTATE.QUERYLIS_PHONE==phonestate){
                BusinessHttp.getInstance();
                // QUERYLIS_PHONE ignores the bean entirely, and states not matched above make no
                // request.
                BusinessHttp.getInstance().getPhoneMeetingList(context,this);
            }

        }
    }
}
