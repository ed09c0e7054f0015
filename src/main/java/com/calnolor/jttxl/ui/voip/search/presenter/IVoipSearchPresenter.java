/*
 * Actions sent by the search screen: run a search on the typed text, or reload recent calls.
 */
package com.calnolor.jttxl.ui.voip.search.presenter;

public interface IVoipSearchPresenter {
    void search(String pattern);
    void refresh();
}
