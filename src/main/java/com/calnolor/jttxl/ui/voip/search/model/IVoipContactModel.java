/*
 * Contract for a contact source that filters recent calls and phone contacts by a pattern and
 * reloads recent calls.
 */
package com.calnolor.jttxl.ui.voip.search.model;

import com.calnolor.jttxl.ui.voip.search.bean.VoipContactSearchBean;

import java.util.List;

public interface IVoipContactModel {
    List<VoipContactSearchBean> searchRecent(String pattern);
    List<VoipContactSearchBean> searchLocal(String pattern);
    void refresh();
}
