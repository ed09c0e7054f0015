package com.rennodor.officesms.model.bean.to.resp;

/**
 * 功能：获取短信签名和发送权限 响应（response_code、response_desc、response_body）
 */
public class QuerySignResp extends com.rennodor.anhui.huiyilibrary.voicenotice.bean.SendSmsResp {
}
