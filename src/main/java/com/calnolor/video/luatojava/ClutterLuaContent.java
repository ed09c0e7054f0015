package com.calnolor.video.luatojava;

import android.database.Cursor;
import android.net.Uri;

import com.calnolor.video.VenusApplication;
import com.calnolor.video.luatojava.base.LuaContent;

/**
 * The "Clutter" Lua feature: reads short messages from the system SMS store.
 */
public class ClutterLuaContent extends LuaContent {

	/**
	 * The message with this provider id as a Contact (address, type, date, read flag), or null
	 * when it does not exist or the store can't be read.
	 */
	public Contact getSMS(int id) {
		Contact contact = null;
		Cursor cursor = null;
		try {
			// The id goes in as a selection argument, not spliced into the text. Any exception,
			// such as a denied permission, is printed and yields null.
			cursor = VenusApplication.getInstance().getContentResolver().query(
					Uri.parse("content://sms"),
					new String[] { "address", "type", "date", "read" }, "_id = ?",
					new String[] { String.valueOf(id) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				contact = new Contact();
				// String.valueOf turns a null column into the text "null", so no field is null
				// once a row is found.
				contact.mobile = String.valueOf(cursor.getString(0));
				contact.type = String.valueOf(cursor.getString(1));
				contact.date = String.valueOf(cursor.getString(2));
				contact.read = String.valueOf(cursor.getString(3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released on every path, including after an
			// exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}
}
