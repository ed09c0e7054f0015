/*
 * Serializable pair of a date string and a list of picture strings.
 */
package com.calnolor.nim.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicsDataVo implements Serializable {

	private static final long serialVersionUID = -498328896875934655L;
	private String date;
	/**
	 * No-arg construction gives an empty list; the two-arg constructor and setPics keep the
	 * caller's list reference, null included.
	 */
	private List<String> pics = new ArrayList<String>();

	public PicsDataVo() {
	}

	public PicsDataVo(String date, List<String> pics) {
		this.date = date;
		this.pics = pics;
	}

	public String getDate() {
		return date;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}
}
