/*
 * Receives the rows to display; null or empty means no results.
 */
package com.calnolor.jttxl.ui.voip.search.view;

import com.calnolor.jttxl.ui.voip.search.bean.VoipContactSearchBean;

import java.util.List;

public interface IVoipSearchView {
    void showResults(List<VoipContactSearchBean> contacts);
}
