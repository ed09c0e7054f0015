package com.jalvilio;

/**
 * 名称-值对
 */
public class NameValueImpl implements NameValue {

	private final String name;
	private final String value;

	public NameValueImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
