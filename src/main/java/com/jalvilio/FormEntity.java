package com.jalvilio;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 表单请求体(application/x-www-form-urlencoded)，form中为NameValue
 */
public class FormEntity extends StringEntity {

	public FormEntity(List form, String charset) throws UnsupportedEncodingException {
		super(CommonUtil.buildQueryString(form, charset), charset);
		setContentType("application/x-www-form-urlencoded; charset=" + charset);
	}
}
