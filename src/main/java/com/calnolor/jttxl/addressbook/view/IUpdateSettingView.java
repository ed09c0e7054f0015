/*
 * Lets the presenter set the background update checkbox on the settings screen.
 */
package com.calnolor.jttxl.addressbook.view;

public interface IUpdateSettingView {
    void setChecked(boolean isChecked);
}
