package com.calnolor.nim.model;

/**
 * 详情项: one labelled line of a person's profile page. type tells the list how the value is
 * used (TYPE_PHONE values can be called or messaged).
 */
public class DetailVo {
	/**
	 * InfoAdapter only tests for TYPE_PHONE. Every other type shows as plain text.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_PHONE = 1;

	private String label;
	private String value;
	private int type;

	public DetailVo(String label, String value, int type) {
		this.label = label;
		this.value = value;
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
}
