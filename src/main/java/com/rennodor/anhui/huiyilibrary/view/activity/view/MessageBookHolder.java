/*
 * Minimal holder whose methods do nothing or defer to the empty defaults of BaseViewHolder,
 * passing its type parameter P through unchanged.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.view;

import android.app.Activity;

import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;

public class MessageBookHolder<P> extends BaseViewHolder<P> {


    public MessageBookHolder(Activity activity, BasePersenter persenter) {
        super(activity, persenter);
    }

    @Override
    public void bindView() {
    }

    @Override
    public void initData() {

    }
	/**
	 * 是否监听事件类
	 */
	public void initListener() {
		super.initListener();
	};

	public void refersh(P p) {
		super.refersh(p);
	};

}
