/*
 * Stores and reads integer counts in a private SharedPreferences file named after
 * AddressMainActivity's class name.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.ui.address.AddressMainActivity;

import java.util.Map;

@NotProguard
public class AddressSharedPre {

	private SharedPreferences prefs;

	public AddressSharedPre(Context context) {
		prefs = context.getSharedPreferences(
				AddressMainActivity.class.getName(), Context.MODE_PRIVATE);
	}

	public int getIntByKey(String key) {
		// Returns -1 when nothing is saved under the key, and a null key is looked up as the text
		// "null".
		return prefs.getInt("" + key, -1);
	}

	public void saveValues(Map<String, Integer> map) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			editor.putInt(entry.getKey(), entry.getValue());
		}
		// The caller's map is emptied after its values are copied, and commit writes them
		// synchronously.
		map.clear();
		editor.commit();
	}

}
