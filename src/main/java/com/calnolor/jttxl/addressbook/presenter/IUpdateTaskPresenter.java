/*
 * Starts a contact update check and reports its progress and outcome to the given listener.
 */
package com.calnolor.jttxl.addressbook.presenter;

import com.calnolor.jttxl.addressbook.view.IUpdateTaskListener;

interface IUpdateTaskPresenter {

    void update(IUpdateTaskListener listener);

}
