package com.rennodor.officesms;

/**
 * 状态栏着色：与慧议的TitleBar相同
 */
public class TitleBar extends com.rennodor.anhui.huiyilibrary.TitleBar {
}
