/*
 * Creates and versions the app's SQLite database file, defining five tables for provinces, cities,
 * catalogs, services and numbers. A synchronized getInstance hands out one shared helper, which
 * the DAOs use to open the writable database. When the stored version is lower than VERSION,
 * onUpgrade drops and rebuilds only the catalog, number and service tables, so province and city
 * rows survive an upgrade.
 */
package com.zentezo.yellowpage.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 系统数据库配置表
 * 
 *
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared by every caller. The synchronized getInstance builds only one, even when several
     * threads call it at first use.
     */
    private static DatabaseHelper instance;
    private static final String NAME = "aspire_yp.db";
    /**
     * Raising this number makes the framework call onUpgrade the next time an existing file is
     * opened.
     */
    private static final int VERSION = 3;

    private DatabaseHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, NAME, null, VERSION);
    }

    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement _id plus two spare columns, extra_one and extra_two,
        // which the DAOs fill with null on insert. IF NOT EXISTS lets onUpgrade call this method
        // again without touching the tables it did not drop.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS [provinceTable] (")
                .append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("[province_id] TEXT,")
                .append("[province_name] TEXT,")
                .append("[province_isMunicipality] INTEGER,")
                .append("[extra_one] TEXT,").append("[extra_two] TEXT)");
        db.execSQL(sb.toString());

        sb = new StringBuffer();
        // city_id is declared TEXT and province_id INTEGER. CityDao binds both as integers, and
        // SQLite converts each value to its column's affinity.
        sb.append("CREATE TABLE IF NOT EXISTS [cityTable] (")
                .append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("[city_id] TEXT,").append("[city_name] TEXT,")
                .append("[city_regionCode] TEXT,")
                .append("[province_id] INTEGER,").append("[extra_one] TEXT,")
                .append("[extra_two] TEXT)");
        db.execSQL(sb.toString());

        sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS [catalogTable] (")
                .append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("[catalog_id] TEXT,").append("[catalog_name] TEXT,")
                .append("[catalog_pid] TEXT,").append("[catalog_logo] TEXT,")
                .append("[catalog_sort] INTEGER,")
                .append("[catalog_remark] TEXT,").append("[extra_one] TEXT,")
                .append("[extra_two] TEXT)");
        db.execSQL(sb.toString());

        sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS [serviceTable] (")
                .append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("[service_id] TEXT,").append("[service_name] TEXT,")
                .append("[service_subname] TEXT,")
                .append("[service_logo] TEXT,").append("[service_desc] TEXT,")
                .append("[service_type] TEXT,").append("[service_path] TEXT,")
                .append("[service_data] TEXT,")
                .append("[service_showtype] TEXT,")
                .append("[service_catalogid] TEXT,")
                .append("[service_catalogid2] TEXT,")
                .append("[service_catalogid3] TEXT,")
                .append("[service_sort] INTEGER,").append("[extra_one] TEXT,")
                .append("[extra_two] TEXT)");
        db.execSQL(sb.toString());

        sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS [numberTable] (")
                .append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("[num_pageid] TEXT,").append("[num_catalogid] TEXT,")
                .append("[num_catalogid2] TEXT,").append("[num_name] TEXT,")
                .append("[num_phone] TEXT,").append("[num_desc] TEXT,")
                .append("[num_sourse] TEXT,").append("[num_type] TEXT,")
                .append("[num_ranking] TEXT,").append("[num_tag] TEXT,")
                .append("[num_logo] TEXT,").append("[num_banner] TEXT,")
                .append("[num_address] TEXT,").append("[num_website] TEXT,")
                .append("[num_weibo] TEXT,").append("[num_linktype] TEXT,")
                .append("[num_linkpath] TEXT,").append("[num_linkdata] TEXT,")
                .append("[extra_one] TEXT,").append("[extra_two] TEXT)");
        db.execSQL(sb.toString());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted: every upgrade, from any earlier version,
        // drops these three tables and loses their rows, while provinceTable and cityTable keep
        // theirs.
        db.execSQL("DROP TABLE IF EXISTS catalogTable");

        db.execSQL("DROP TABLE IF EXISTS numberTable");

        db.execSQL("DROP TABLE IF EXISTS serviceTable");

        // Recreates the dropped tables. IF NOT EXISTS skips the existing province and city tables,
        // so a column added to them in onCreate would not reach an upgraded database.
        onCreate(db);
    }
}
