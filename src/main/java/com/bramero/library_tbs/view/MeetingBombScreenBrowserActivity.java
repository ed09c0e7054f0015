package com.bramero.library_tbs.view;

/**
 * 会议弹屏
 */
public class MeetingBombScreenBrowserActivity extends ServiceBrowserActivity {
}
