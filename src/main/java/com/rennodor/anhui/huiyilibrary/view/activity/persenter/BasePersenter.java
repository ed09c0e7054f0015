/*
 * Presenter base that implements both the model and the view-holder interfaces. It routes requests
 * down to the model and outcomes back to the holder. An activity must be attached first; then
 * onCreateActivity wires the model and holder and runs setup. Resume and some activity results
 * refresh the holder.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.persenter;

import android.app.Activity;
import android.content.Intent;

import com.rennodor.anhui.huiyilibrary.view.activity.model.InterfaceModel;
import com.rennodor.anhui.huiyilibrary.view.activity.view.InterfaceViewHolder;

public class BasePersenter<P, M> implements InterfaceModel<P, M>, InterfaceViewHolder {
    protected Activity mActivity;
    private InterfaceViewHolder mHolder;
    private InterfaceModel model;

    public BasePersenter() {
    }

    public void oAttchActivity(Activity activity) {
        mActivity = activity;
    }


    /**
     * The references are stored before bindView, initData and initListener run, because each of
     * those delegates to mHolder.
     */
    public void onCreateActivity(InterfaceModel m, InterfaceViewHolder h) {
        model = m;
        mHolder = h;
        bindView();
        initData();
        initListener();
    }

    public void onResumeActivity() {
        refersh(this);
    }

    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        switch (resultCode) {
        // Only result code 6 refreshes the holder, passing it the returned Intent. The request
        // code is ignored.
        case 6:
            this.refersh(data);
            break;
        default:
            break;
        }
    }

    /**
     * After this, every delegating method dereferences a null field and throws
     * NullPointerException.
     */
    public void onDestryActivity() {
        mActivity = null;
        model = null;
        mHolder = null;
    }

    @Override
    public void loadData(P p , M m) {
        model.loadData(p, m);
    }

    @Override
    public void loadSucess(P p , M m) {
        mHolder.refersh(p);
    }

    @Override
    public void loadError(P p , M m) {
        mHolder.refersh(p);
    }

    @Override
    public void loadIng(P p , M m) {
        // Unlike success and error, which refresh with the state, this passes the bean.
        mHolder.refersh(m);
    }

    @Override
    public void bindView() {
        mHolder.bindView();
    }

    @Override
    public void initData() {
        mHolder.initData();
    }

    @Override
    public void initListener() {
        mHolder.initListener();
    }

    @Override
    public void refersh(Object object) {
        mHolder.refersh(object);
    }


}
