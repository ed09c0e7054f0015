package com.calnolor.jttxl.managecompany.model.impl;

import android.content.AsyncQueryHandler;
import android.provider.ContactsContract;

import com.calnolor.jttxl.managecompany.model.IContactModel;

/**
 * 查询手机通讯录中的联系人电话。结果列依次为：联系人ID、姓名、号码、排序键，按排序键排列。
 */
public class ContactModel implements IContactModel {

    /**
     * Cursor column indexes follow this order: 0 contact id, 1 name, 2 number, 3 sort key.
     * Reordering it shifts every index the handler reads.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};

    @Override
    public void queryContacts(AsyncQueryHandler handler) {
        // Token 0 and a null cookie are what onQueryComplete receives. COLLATE LOCALIZED orders
        // names by the device locale.
        handler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }
}
