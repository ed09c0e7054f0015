package com.zentezo.yellowpage.pay;

/**
 * 支付结果回调(H5页面的26号接口)
 */
public interface BrowserCallback {

	/**
	 * @param status 支付状态，见PaymentSubmitter.STATUS_*
	 */
	void onStatus(int status);
}
