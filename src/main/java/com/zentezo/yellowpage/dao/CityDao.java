/*
 * Keeps city rows in cityTable of the shared SQLite database and looks them up by name, city id or
 * province id. A single instance holds the writable database from DatabaseHelper. saveAll merges
 * incoming CityEntity objects by city name inside one transaction, updating rows whose name
 * already exists and inserting the rest. The name, province-id and hasCityName lookups open no
 * transaction of their own, so during saveAll hasCityName sees rows inserted earlier in the same
 * batch.
 */
package com.zentezo.yellowpage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CityEntity;

import java.util.ArrayList;

/**
 * 城市数据库操作类
 * 
 *
 */
public final class CityDao {
    private static CityDao instance;
    private DatabaseHelper helper;
    private Context context;
    private SQLiteDatabase database;

    private CityDao(Context context) {
        this.context = context;
        this.helper = DatabaseHelper.getInstance(this.context);
        database = helper.getWritableDatabase();
    }

    public static CityDao getInstance(Context context) {
        if (instance == null) {
            instance = new CityDao(context);
        }

        return instance;
    }

    /**
     * 城市名称是否存在
     * 
     * @param cityName
     */
    private boolean hasCityName(String cityName) {
        // This becomes true when any row with this exact name has a non-empty _id. Since _id is an
        // autoincrement key, that means the name has at least one row.
        boolean hasName = false;

        Cursor cursor = database.query("cityTable", new String[] { "_id" },
                "city_name=?", new String[] { cityName }, null, null, null);
        while (cursor.moveToNext()) {
            String row_id = cursor.getString(cursor.getColumnIndex("_id"));
            if (!TextUtils.isEmpty(row_id)) {
                hasName = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return hasName;
    }

    /**
     * 根据城市名称查找城市ID
     * 
     * @param cityName
     */
    public final String findCityIdByName(String cityName) {
        String cityId = null;
        // The name is wrapped in % wildcards, so it matches any city whose name contains it; for
        // example, "ab" matches both "ab" and "xaby". With several matches, the first row the
        // cursor returns wins, because no order is given.
        Cursor cursor = database.query("cityTable", new String[] { "_id",
                "city_id" }, "city_name  like ?",
                new String[] { "%" + cityName + "%" }, null, null, null);
        // No match leaves cityId null. There is no try block here, so query errors reach the
        // caller.
        if (cursor.moveToFirst()) {
            cityId = cursor.getString(cursor.getColumnIndex("city_id"));
        }
        if (cursor != null) {
            cursor.close();
        }

        return cityId;
    }

    /**
     * 根据省份ID查询其下属城市
     * 
     * @param provinceId
     */
    public final ArrayList<CityEntity> findByProvinceId(int provinceId) {
        ArrayList<CityEntity> citys = new ArrayList<CityEntity>();
        Cursor cursor = null;
        database.beginTransaction();

        try {
            cursor = database.query("cityTable", new String[] { "_id",
                    "city_name", "city_id", "city_regionCode" },
                    "province_id=?", new String[] { provinceId + "" }, null,
                    null, "city_id");
            while (cursor.moveToNext()) {
                String city_name = cursor.getString(cursor
                        .getColumnIndex("city_name"));
                int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
                int city_regionCode = cursor.getInt(cursor
                        .getColumnIndex("city_regionCode"));

                CityEntity cityItem = new CityEntity();
                cityItem.setName(city_name);
                cityItem.setCityId(city_id);
                cityItem.setRegionCode(city_regionCode);
                // The province id comes from the argument, which equals the row's value because of
                // the where clause.
                cityItem.setProvinceId(provinceId);
                citys.add(cityItem);
            }

            // An empty result still commits and returns an empty list. On an exception, the list
            // holds the rows read before it.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.endTransaction();
        }

        return citys;
    }

    /**
     * 保存城市信息
     * 
     * @param citys
     */
    public final void saveAll(ArrayList<CityEntity> citys) {
        // The loop runs over a copy of the caller's list, not over the list itself.
        ArrayList<CityEntity> newcitys = new ArrayList<CityEntity>(citys);
        database.beginTransaction();

        try {
            for (CityEntity item : newcitys) {
                // Matching is by exact city name. A name that appears twice in the batch is
                // inserted once and then updated, because hasCityName sees the first insert within
                // the same transaction.
                if (hasCityName(item.getName())) {
                    ContentValues contentValues = new ContentValues();
                    contentValues
                            .put("province_id", Integer.valueOf(item.getProvinceId()));
                    contentValues.put("city_id", Integer.valueOf(item.getCityId()));
                    contentValues.put("city_regionCode",
                            Integer.valueOf(item.getRegionCode()));

                    // Updates every row with that name; the name and the extra columns keep their
                    // values.
                    database.update("cityTable", contentValues, "city_name=?",
                            new String[] { item.getName() });
                } else {
                    // Values follow cityTable's column order: a null _id so SQLite assigns it,
                    // then city_id, city_name, city_regionCode and province_id, then null for both
                    // extra columns.
                    database.execSQL(
                            "INSERT INTO cityTable VALUES(null,?,?,?,?,null,null)",
                            new Object[] { Integer.valueOf(item.getCityId()), item.getName(),
                                    Integer.valueOf(item.getRegionCode()),
                                    Integer.valueOf(item.getProvinceId()) });
                }
            }

            // Reached only if every item saved; otherwise endTransaction rolls back the whole
            // batch.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 通过cityid查询城市省份信息
     * 
     * @param cityId
     * @return 省份信息
     */
    public final String findProvinceIdByCityId(String cityId) {
        Cursor cur = null;
        String provinceId = null;
        try {
            cur = database.query("cityTable", new String[] { "_id",
                    "province_id" }, "city_id=?", new String[] { cityId }, null,
                    null, null);
            // Returns the first matching row's province_id as text, so a stored 12 comes back as
            // "12". No match or an error gives null.
            if (cur.moveToFirst()) {
                provinceId = cur
                        .getString(cur.getColumnIndex("province_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return provinceId;

    }
}
