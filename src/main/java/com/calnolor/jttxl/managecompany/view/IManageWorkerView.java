/*
 * Shared worker form: name, phone and email can be read and written, the note can only be written,
 * and clearInput resets the entries.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.network.view.INetworkView;

public interface IManageWorkerView extends INetworkView{
    void setName(String name);
    String getName();
    String getPhone();
    void setPhone(String phone);
    String getEmail();
    void setEmail(String email);
    void clearInput();
    void setNote(String note);
}
