/*
 * Callback the selection adapter fires after any member is checked, unchecked or removed.
 */
package com.calnolor.jttxl.groupmanage.view;

public interface IGroupMemberChanged {
    void onSelectionChanged();
}
