/*
 * Fills a new object of a given class from a JSONObject by reflection, matching each declared
 * field to the key with the same name.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.URLConnect;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSONTools {

	private static ParseJSONTools instance;

	public static ParseJSONTools getInstance() {
		if (instance == null) {
			instance = new ParseJSONTools();
		}
		return instance;
	}

	/**
	 * classType needs a no-argument constructor. Fields of superclasses are not read, and fields
	 * of types other than long, String, double, int and Date keep their default values.
	 */
	public Object parseObject(JSONObject data, Class classType)
			throws IllegalAccessException, InstantiationException,
			JSONException {
		Field[] fields = classType.getDeclaredFields();
		Object bean = classType.newInstance();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			String filed = field.getName();
			try {
				// JSONObject.get throws when the key is missing, so absent keys are skipped and
				// leave the field at its default.
				data.get(filed);
			} catch (Exception e) {
				continue;
			}
			if (data.get(filed) == null || "".equals(data.getString(filed))) {
				continue;
			}
			if (field.getType().equals(Long.class)
					|| field.getType().equals(long.class)) {
				// A non-numeric string throws NumberFormatException out of this method.
				field.set(bean, Long.parseLong(data.getString(filed)));
			} else if (field.getType().equals(String.class)) {

				// These three image fields get the system URL from URLConnect prefixed to the
				// stored path.
				if ("useravatar".equals(filed) || "headImage".equals(filed)
						|| "appLogo".equals(filed)) {
					field.set(bean,
							URLConnect
									.getSysUrl(VWeChatApplication.getInstance()
											.getApplicationContext())
									+ data.getString(filed));
				} else {
					field.set(bean, data.getString(filed));
				}
			} else if (field.getType().equals(Double.class)
					|| field.getType().equals(double.class)) {
				field.set(bean, Double.parseDouble(data.getString(filed)));
			} else if (field.getType().equals(Integer.class)
					|| field.getType().equals(int.class)) {
				field.set(bean, Integer.parseInt(data.getString(filed)));
			} else if(field.getType().equals(Date.class)){
				field.set(bean,new Date(Date.parse(data.getString(filed))));
			}
		}
		return bean;
	}
}
