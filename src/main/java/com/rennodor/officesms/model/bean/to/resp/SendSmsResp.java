package com.rennodor.officesms.model.bean.to.resp;

/**
 * 功能：发送短信 响应（response_code、response_desc、response_body）
 */
public class SendSmsResp extends com.rennodor.anhui.huiyilibrary.voicenotice.bean.SendSmsResp {
}
