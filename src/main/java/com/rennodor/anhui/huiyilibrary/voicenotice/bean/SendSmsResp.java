package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

/**
 * 平台接口的响应（response_code为0000表示成功）
 */
public class SendSmsResp
{
	/**
	 * A string, so success means equality with "0000", with the leading zeros included.
	 */
	private String response_code; // 响应码
	private String response_desc; // 响应描述
	private String response_body; // 响应体

	public String getResponse_code()
	{
		return response_code;
	}

	public void setResponse_code(String response_code)
	{
		this.response_code = response_code;
	}

	public String getResponse_desc()
	{
		return response_desc;
	}

	public void setResponse_desc(String response_desc)
	{
		this.response_desc = response_desc;
	}

	public String getResponse_body()
	{
		return response_body;
	}

	public void setResponse_body(String response_body)
	{
		this.response_body = response_body;
	}
}
