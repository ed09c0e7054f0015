/*
 * Reads the device address book into ContactBean objects, one per contact, ordered by display
 * name. For each contact row whose HAS_PHONE_NUMBER is set, a second query on Phone collects its
 * numbers.
 */
package com.calnolor.jttxl.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

/**
 * 读取本地手机联系人的类
 */
public class LocalContactReader {
	/**
	 * As a non-static inner class, ContactBean instances belong to a LocalContactReader instance;
	 * each bean keeps one home number and one other number.
	 */
	public class ContactBean {
		private String name;
		private String otherPhone;
		private String homePhone;
		public void setName(String name) {
			this.name = name;
		}
		public void setOtherPhone(String otherPhone) {
			this.otherPhone = otherPhone;
		}
		public void setHomePhone(String homePhone) {
			this.homePhone = homePhone;
		}
	}
	public ArrayList<ContactBean> readContacts(Context context) {
		ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>();
		ContentResolver cr = context.getContentResolver();
		// Sorts by display name using the device locale's collation; when no contact row is found,
		// an empty list is returned.
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null,
				"display_name" + " COLLATE LOCALIZED ASC");
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(Contacts._ID);
			int displayNameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			do {
				ContactBean contactBean = new ContactBean();
				String contactId = cur.getString(idColumn);
				String disPlayName = cur.getString(displayNameColumn);
				int phoneCount = cur.getInt(cur
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				// 获得联系人基本信息
				contactBean.setName(disPlayName);
				// Contacts without a phone number are still added, with only the name set.
				if (phoneCount > 0) {
					// 获得联系人电话
					Cursor phones = cr.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phones != null && phones.moveToFirst()) {
						do {
							String phoneNumber = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));
							String phoneType = phones.getString(phones
									.getColumnIndex(Phone.TYPE));
							// Type string "1" fills homePhone and any other type fills otherPhone;
							// a later number for the same slot overwrites the earlier one, so only
							// the last of each kind is kept.
							if (phoneType.equals("1"))
								contactBean.setHomePhone(phoneNumber);
							else 
								contactBean.setOtherPhone(phoneNumber);
						} while (phones.moveToNext());
					}
					// Each per-contact phone cursor is closed before the next contact, so open
					// cursors don't build up over a long address book.
					if(phones != null)
						phones.close();
				}
				contactBeans.add(contactBean);
			} while (cur.moveToNext());
		}
		cur.close();
		return contactBeans;
	}
}
