package com.rennodor.anhui.huiyilibrary.model;

/**
 * 常量
 */
public class Const {

    /**
     * These strings are matched literally by senders and receivers, so both sides must use the
     * same text.
     */
    public static class IntentFilterKey {
        /** 会议界面结束会议时发出的广播（TYPE 1 刷新会议列表） */
        public static final String MEETING_ACTIVIEY = "com.roasoft.anhui.huiyilibrary.view.activity.MeetingActivity";
        /** 宿主应用的选人界面 */
        public static final String ADDREDD_MAIN_SELECTOR = "selector.addressmainselectoractivity";
    }
}
