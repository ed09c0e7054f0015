/*
 * Declares a contacts query whose results return through the given AsyncQueryHandler.
 */
package com.calnolor.jttxl.managecompany.model;

import android.content.AsyncQueryHandler;

public interface IContactModel {

    void queryContacts(AsyncQueryHandler handler);
}
