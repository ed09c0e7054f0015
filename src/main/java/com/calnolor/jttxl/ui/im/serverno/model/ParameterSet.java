package com.calnolor.jttxl.ui.im.serverno.model;

/**
 * 应用绑定参数（biSquare.do?act=getParams 的 parameterList 中的一项，由 ParseJSONTools 按字段名填充）。
 * 按 sort 的数值排序，sort 相同或不是数字时按 paramId。
 */
public class ParameterSet implements Comparable<ParameterSet> {

	/** 参数ID */
	private String paramId;

	/** 参数名称 */
	private String paramName;

	/** "1" 为密码类参数，输入时隐藏 */
	private String secretFlag;

	/** 排序 */
	private String sort;

	/** 已绑定的值 */
	private String value;

	public String getParamId() {
		return paramId;
	}

	public String getParamName() {
		return paramName;
	}

	public String getSecretFlag() {
		return secretFlag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int compareTo(ParameterSet another) {
		long s1 = toLong(sort);
		long s2 = toLong(another.sort);
		if (s1 != s2) {
			// Explicit comparison avoids overflow when a value is Long.MAX_VALUE.
			return s1 < s2 ? -1 : 1;
		}
		// A null paramId counts as "" and sorts first among ties. Ties use string order, so "10"
		// comes before "9".
		String id1 = paramId == null ? "" : paramId;
		String id2 = another.paramId == null ? "" : another.paramId;
		return id1.compareTo(id2);
	}

	private static long toLong(String value) {
		try {
			return Long.parseLong(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}
}
