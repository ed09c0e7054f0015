package com.rennodor.officesms.model.bean.to.req;

/**
 * 功能：短信接收人（与慧议的同名类相同）
 */
public class Receiver extends com.rennodor.anhui.huiyilibrary.voicenotice.bean.Receiver {
}
