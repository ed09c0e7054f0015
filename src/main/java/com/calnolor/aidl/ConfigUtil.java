/*
 * Looks up a named setting in an XML file kept under the app's own data directory. getConfigValue
 * passes the request to readConfigValue, which opens module/com_calnolor_tx/config.xml and hands
 * the stream to findItemValue for a forward pull-parse. A missing file, a parse error or an
 * unmatched name each yields an empty string.
 */
package com.calnolor.aidl;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigUtil {
	private static String TAG = ConfigUtil.class.getSimpleName();

	public static String getConfigValue(Context context, String configName) {
		return readConfigValue(context, configName);
	}

	private static String readConfigValue(Context mContext, String configName) {
		// The path is built from the package name, e.g. package com.example gives
		// /data/data/com.example/module/com_calnolor_tx.
		String filePath = "/data/data/" + mContext.getPackageName() + "/module/com_calnolor_tx";
		File dir = new File(filePath);
		InputStream in = null;
		// Creating the directory never creates config.xml, so on a first call the open below
		// throws FileNotFoundException and the method falls through to return "".
		if (!dir.exists()) {
			Log.i(TAG, "###create com_calnolor_tx");
			dir.mkdir();
		}

		try {
			File file = new File(filePath + "/config.xml");
			in = new FileInputStream(file);
			Log.i(TAG, "###file path " + file.toString());
			// The finally block closes the stream only after findItemValue has returned, so
			// parsing always finishes on an open stream.
			return findItemValue(in, configName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private static String findItemValue(InputStream in, String configName) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "utf-8");
			int type = parser.getEventType();
			// Walks events in document order and stops at the first Item element (tag name matched
			// ignoring case) whose name attribute equals configName exactly; later elements with
			// the same name are never reached.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ("Item".equalsIgnoreCase(tagName)) {
						String tagValue = parser.getAttributeValue(null, "name");
						if (tagValue.equals(configName)) {
							// The value attribute is returned as is, so an Item without a value
							// attribute gives null rather than "".
							String value = parser.getAttributeValue(null, "value");
							Log.i(TAG,"value:"+value);
							return value;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String tag_end = parser.getName();
					break;
				default:
					break;
				}
				type = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}
}
