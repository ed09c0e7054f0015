package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 流量订购订单(sendFormRequest的应答)
 * 
 */
public class FlowOrderEntity implements Serializable {

	/**
	 * Keep this value when fields change so previously serialized orders still deserialize.
	 */
	private static final long serialVersionUID = -2630741452278317706L;
	private String orderId;// 订单号
	private String subject;// 商品名称
	/**
	 * Amount in yuan as a string; parse it before doing arithmetic.
	 */
	private String price;// 金额(元)
	private String payInfo;// 支付串

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
}
