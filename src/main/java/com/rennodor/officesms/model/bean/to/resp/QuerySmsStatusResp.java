package com.rennodor.officesms.model.bean.to.resp;

/**
 * 功能：查询短信发送状态 响应（response_code、response_desc、response_body）
 */
public class QuerySmsStatusResp extends com.rennodor.anhui.huiyilibrary.voicenotice.bean.SendSmsResp {
}
