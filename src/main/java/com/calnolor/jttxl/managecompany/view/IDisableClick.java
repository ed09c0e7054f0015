/*
 * One-method contract for views that can turn off their click handling.
 */
package com.calnolor.jttxl.managecompany.view;

/**
 * 禁用界面的点击
 */
public interface IDisableClick {
    void disableClick();
}
