/*
 * Actions the update settings screen forwards: toggling background updating, and leaving.
 */
package com.calnolor.jttxl.addressbook.presenter;

public interface IUpdateSettingPresenter {

    void setBackground(boolean isBackground);

    void exit();
}
