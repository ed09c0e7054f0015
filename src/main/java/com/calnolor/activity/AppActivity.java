package com.calnolor.activity;

import android.app.Activity;

/**
 * 应用的主界面类型（聊天服务据此判断本应用是否在最上层）
 */
public class AppActivity extends Activity {
}
