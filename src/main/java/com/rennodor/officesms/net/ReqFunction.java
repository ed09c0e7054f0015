/*
 * Request function codes; SignPermissionCheckTool passes 14002 as a literal rather than through
 * this constant.
 */
package com.rennodor.officesms.net;

public class ReqFunction {

	public static final String SEND_SMS = "14001";
	
	public static final String QUERY_SMS_SIGN = "14002";
	
	public static final String QUERY_SMS_SEND_STATUS = "14003";
	
	/**
	 * 发送短信权限查询接口
	 */
	public static final String QUERY_SMS_PERMISSION = "14004";
}
