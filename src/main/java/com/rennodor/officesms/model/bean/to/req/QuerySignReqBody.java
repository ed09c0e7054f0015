package com.rennodor.officesms.model.bean.to.req;

/**
 * 功能：获取短信签名和发送权限 req体（与慧议的同名请求体相同）
 */
public class QuerySignReqBody extends com.rennodor.anhui.huiyilibrary.voicenotice.bean.QuerySignReqBody {
}
