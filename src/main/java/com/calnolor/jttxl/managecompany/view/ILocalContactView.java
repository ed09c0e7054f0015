/*
 * Indexed contact list: the presenter supplies rows and index letters, fetches a row by position,
 * scrolls there and highlights a letter.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.managecompany.bean.ContactLocationBean;

import java.util.List;

public interface ILocalContactView {
    void setContacts(List<ContactLocationBean> contacts);
    void setLetters(String [] letters);
    ContactLocationBean getContact(int position);
    void scrollToLetter(final int position);
    void setSelectedLetter(String letter);
}
