package com.zentezo.yellowpage.jni;

/*
 * Stand-in for the yellow-pages native number-location library (findLoc in a .so that no
 * registry serves): finds the province and city of a fixed-line number from its area code
 * (cityTable.city_regionCode of the SDK's own database). Mobile numbers have no segment table
 * here and give "".
 */

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.dao.DatabaseHelper;
import com.zentezo.yellowpage.main.App;

public class Jni {

    /**
     * @return "省-市", a municipality alone ("北京"), or "" when unknown
     */
    public static String findLoc(String phone) {
        if (phone == null || App.getContext() == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("86") && digits.length() > 11) {
            digits = digits.substring(2);
        }
        if (!digits.startsWith("0") || digits.length() < 3) {
            return "";
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(App.getContext()).getReadableDatabase();
        // area codes have 2 or 3 digits after the leading 0: 010, 020, 0755
        for (int len = 2; len <= 3 && len < digits.length(); len++) {
            String code = String.valueOf(Integer.parseInt(digits.substring(1, 1 + len)));
            Cursor c = db.rawQuery("SELECT c.city_name, p.province_name FROM cityTable c"
                    + " LEFT JOIN provinceTable p ON p.province_id = c.province_id"
                    + " WHERE c.city_regionCode = ?", new String[] { code });
            try {
                if (c.moveToFirst()) {
                    String city = c.getString(0);
                    String province = c.isNull(1) ? city : c.getString(1);
                    return province.equals(city) ? city : province + "-" + city;
                }
            } finally {
                c.close();
            }
        }
        return "";
    }
}
