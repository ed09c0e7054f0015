/*
 * Holds one coupon's id, name, start, end, type, link and logo as strings, read and written only
 * through plain getters and setters.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

public class CouponEntity implements Serializable {

	private String couponId;
	/**
	 * Name, type, URL and logo start as empty strings, so a freshly built coupon returns "" for
	 * them, while id, start and end stay null until set.
	 */
	private String couponName = "";
	private String couponStart;
	private String couponEnd;
	private String couponType = "";
	private String couponUrl = "";
	private String couponLogo = "";

	public String getCouponEnd() {
		return couponEnd;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getCouponLogo() {
		return couponLogo;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getCouponStart() {
		return couponStart;
	}

	public String getCouponType() {
		return couponType;
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponEnd(String couponEnd) {
		this.couponEnd = couponEnd;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCouponLogo(String couponLogo) {
		this.couponLogo = couponLogo;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public void setCouponStart(String couponStart) {
		this.couponStart = couponStart;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}
}
