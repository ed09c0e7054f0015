/*
 * Fills a new instance of a class from an org.json object by reflection: each declared field name
 * is matched to a JSON key, and the string value is converted according to the field's type.
 */
package com.calnolor.jttxl.util;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSONTools {

    private static ParseJSONTools instance;

    /**
     * Creates the instance on the first call and reuses it afterwards.
     */
    public static ParseJSONTools getInstance() {
        if (instance == null) {
            instance = new ParseJSONTools();
        }
        return instance;
    }
    
    /**
     * 解析json数据到实体类
     */
    public Object fromJson(String urlPre, JSONObject jo, Class cls)
            throws IllegalAccessException, InstantiationException,
            JSONException {
        // getDeclaredFields covers only fields declared by cls itself, not inherited ones;
        // newInstance needs an accessible no-argument constructor.
        Field[] fileds = cls.getDeclaredFields(); // 获取所有的字段
        Object newObj = cls.newInstance();
        for (Field field : fileds) {
            field.setAccessible(true); // 设置些属性是可以访问的
            String fieldName = field.getName();
            // jo.get throws for a missing key, so absent fields keep their default value.
            try {
                jo.get(fieldName);
            } catch (Exception e) {
                continue;
            }
            // JSON null and "" are skipped the same way.
            if (jo.isNull(fieldName) || "".equals(jo.getString(fieldName))) {
                continue;
            }
            // Values are read with getString, so a JSON number 42 becomes "42" and is parsed back;
            // text that doesn't parse throws NumberFormatException out of the method. Fields of
            // any other type are left unset.
            if (field.getType().equals(Long.class)
                    || field.getType().equals(long.class)) {
                field.set(newObj, Long.parseLong(jo.getString(fieldName)));
            } else if (field.getType().equals(String.class)) {
                // Only the field named avatar gets urlPre prepended. Example: urlPre "/img/" and
                // avatar "a.png" give "/img/a.png".
                if ("avatar".equals(fieldName)) {
                    field.set(newObj,
                            urlPre + jo.getString(fieldName));
                } else {
                    field.set(newObj, jo.getString(fieldName));
                }
            } else if (field.getType().equals(Double.class)
                    || field.getType().equals(double.class)) {
                field.set(newObj, Double.parseDouble(jo.getString(fieldName)));
            } else if (field.getType().equals(Integer.class)
                    || field.getType().equals(int.class)) {
                field.set(newObj, Integer.parseInt(jo.getString(fieldName)));
            }else if (field.getType().equals(Date.class)) {
                // Date.parse returns a long, so it is wrapped in a Date.
                field.set(newObj,
                        new java.util.Date(java.util.Date.parse(jo.getString(fieldName))));
            }
        }
        return newObj;
    }
}
