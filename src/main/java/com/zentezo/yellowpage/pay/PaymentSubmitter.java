package com.zentezo.yellowpage.pay;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.FlowOrderEntity;

/**
 * 提交支付宝订单。本构建不带支付宝SDK：订单校验照常进行，startPay一律回调"未支付"
 */
public class PaymentSubmitter {

	/** 支付成功 */
	public static final int STATUS_PAID = 0;
	/** 支付失败 */
	public static final int STATUS_FAILED = 1;
	/** 未支付(用户取消或无支付通道) */
	public static final int STATUS_UNPAID = 2;

	private final Context context;
	private final BrowserCallback callback;
	private FlowOrderEntity order;

	public PaymentSubmitter(Context context, BrowserCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 订单须有订单号和支付串，否则不能支付
	 */
	public boolean prepareOrder(FlowOrderEntity order) {
		// A rejected order leaves any earlier prepared order in place, so a later startPay still
		// reports on that earlier order.
		if (order == null || TextUtils.isEmpty(order.getOrderId()) || TextUtils.isEmpty(order.getPayInfo())) {
			return false;
		}
		this.order = order;
		return true;
	}

	public void startPay() {
		// Calling startPay before a successful prepareOrder reports FAILED, not UNPAID.
		if (order == null) {
			callback.onStatus(STATUS_FAILED);
			return;
		}
		// 没有支付通道：订单保持未支付
		callback.onStatus(STATUS_UNPAID);
	}
}
