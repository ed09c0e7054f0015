/*
 * Display callbacks that SyncManager uses for one-off messages and sync status text.
 */
package com.calnolor.jttxl.util.sdk;

public interface iSyncContactView {

    public void showMessage(final String str);


    public void showStatus(final String str);

}
