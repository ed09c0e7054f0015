/*
 * Reads and rewrites the catalogTable rows of the local SQLite database as CatalogEntity objects.
 * One shared instance holds a writable database, taken from the DatabaseHelper singleton at
 * construction, and every method runs on it. Each lookup opens a transaction, copies the cursor
 * rows into entities ordered by catalog_sort, then closes the cursor and ends the transaction.
 * Errors are printed and swallowed, so callers get null or whatever list was filled so far.
 * replaceAll swaps the whole table in one transaction, so a failed insert leaves the previous rows
 * in place.
 */
package com.zentezo.yellowpage.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.CatalogEntity;

import java.util.ArrayList;

/**
 * 黄页服务分类的数据库操作类
 *
 */
public final class CatalogDao {
    /**
     * Created on the first getInstance call and reused afterwards, so the context passed on that
     * first call is the one kept.
     */
    private static CatalogDao instance;
    private DatabaseHelper helper;
    private Context context;
    /**
     * Opened once in the constructor and shared by every query and write of this class.
     */
    private SQLiteDatabase database;

    private CatalogDao(Context context) {
        this.context = context;
        this.helper = DatabaseHelper.getInstance(this.context);
        // Opening the database here runs DatabaseHelper.onCreate if the file is new, or onUpgrade
        // if the file has an older version.
        database = helper.getWritableDatabase();
    }

    public static CatalogDao getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new CatalogDao(context);
        }

        return instance;
    }

    /**
     * 根据分类标识查询单条信息
     * 
     * @param catalogId
     */
    public final CatalogEntity findByCatalogId(String catalogId) {
        CatalogEntity catalog = null;
        Cursor cursor = null;
        // The finally block ends the transaction on every path. An exception skips
        // setTransactionSuccessful, so endTransaction then rolls back.
        database.beginTransaction();

        try {
            cursor = database.query("catalogTable", new String[] { "_id",
                    "catalog_name", "catalog_id", "catalog_pid",
                    "catalog_logo", "catalog_sort", "catalog_remark" },
                    "catalog_id=?", new String[] { catalogId }, null, null,
                    "catalog_sort");
            // Each matching row replaces the previous entity, so if several rows share catalogId,
            // the last one in catalog_sort order is returned; no row leaves null. The sort column
            // only orders the rows and is not copied into the entity.
            while (cursor.moveToNext()) {
                String catalog_name = cursor.getString(cursor
                        .getColumnIndex("catalog_name"));
                String catalog_logo = cursor.getString(cursor
                        .getColumnIndex("catalog_logo"));
                String catalog_pid = cursor.getString(cursor
                        .getColumnIndex("catalog_pid"));
                String catalog_remark = cursor.getString(cursor
                        .getColumnIndex("catalog_remark"));

                catalog = new CatalogEntity();
                // The id comes from the argument, which equals the row's catalog_id because of the
                // where clause.
                catalog.setCatalogId(catalogId);
                catalog.setName(catalog_name);
                catalog.setLogo(catalog_logo);
                catalog.setPId(catalog_pid);
                catalog.setRemark(catalog_remark);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.endTransaction();
        }

        return catalog;
    }

    /**
     * 查询所有分类
     */
    public final ArrayList<CatalogEntity> findAll() {
        ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
        Cursor cursor = null;
        database.beginTransaction();

        try {
            cursor = database.query("catalogTable", new String[] { "_id",
                    "catalog_name", "catalog_id", "catalog_pid",
                    "catalog_logo", "catalog_sort", "catalog_remark" }, null,
                    null, null, null, "catalog_sort");
            // Rows come back ordered by catalog_sort; for example, sorts 3, 1, 2 are returned as
            // 1, 2, 3. An empty table yields an empty list, never null.
            while (cursor.moveToNext()) {
                String catalogId = cursor.getString(cursor
                        .getColumnIndex("catalog_id"));
                String catalog_name = cursor.getString(cursor
                        .getColumnIndex("catalog_name"));
                String catalog_logo = cursor.getString(cursor
                        .getColumnIndex("catalog_logo"));
                String catalog_pid = cursor.getString(cursor
                        .getColumnIndex("catalog_pid"));
                String catalog_remark = cursor.getString(cursor
                        .getColumnIndex("catalog_remark"));

                CatalogEntity catalog = new CatalogEntity();
                catalog.setCatalogId(catalogId);
                catalog.setName(catalog_name);
                catalog.setLogo(catalog_logo);
                catalog.setPId(catalog_pid);
                catalog.setRemark(catalog_remark);

                catalogs.add(catalog);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception in the middle of the loop returns the rows already added, not an empty
            // list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.endTransaction();
        }

        return catalogs;
    }

    /**
     * 替换所有分类
     * 
     * @param catalogs
     */
    public final void replaceAll(ArrayList<CatalogEntity> catalogs) {
        // The delete and the inserts share this transaction. If any insert throws, endTransaction
        // rolls back the delete too, so the old rows stay. An empty list simply clears the table.
        database.beginTransaction();

        try {
            // 先删除全部数据
            database.delete("catalogTable", null, null);

            // 添加新数据
            for (CatalogEntity item : catalogs) {
                // Positional values follow the table's column order: _id is null so SQLite assigns
                // it, then catalog_id, catalog_name, catalog_pid, catalog_logo, catalog_sort and
                // catalog_remark, and null for extra_one and extra_two.
                database.execSQL(
                        "INSERT INTO catalogTable VALUES(null,?,?,?,?,?,?,null,null)",
                        new Object[] { item.getCatalogId(), item.getName(),
                                item.getPId(), item.getLogo(), item.getSort(),
                                item.getRemark() });
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据父分类ID查询子分类
     * 
     * @param parentId
     */
    public final ArrayList<CatalogEntity> findByParentId(String parentId) {
        ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
        Cursor cursor = null;
        database.beginTransaction();

        try {
            cursor = database.query("catalogTable", new String[] { "_id",
                    "catalog_name", "catalog_id", "catalog_pid",
                    "catalog_logo", "catalog_sort", "catalog_remark" },
                    "catalog_pid=?", new String[] { parentId }, null, null,
                    "catalog_sort");
            // Collects the direct children of parentId ordered by catalog_sort; no match gives an
            // empty list.
            while (cursor.moveToNext()) {
                String catalog_id = cursor.getString(cursor
                        .getColumnIndex("catalog_id"));
                String catalog_name = cursor.getString(cursor
                        .getColumnIndex("catalog_name"));
                String catalog_logo = cursor.getString(cursor
                        .getColumnIndex("catalog_logo"));
                String catalog_remark = cursor.getString(cursor
                        .getColumnIndex("catalog_remark"));

                CatalogEntity catalog = new CatalogEntity();
                catalog.setCatalogId(catalog_id);
                catalog.setName(catalog_name);
                catalog.setLogo(catalog_logo);
                // catalog_pid is not read from the cursor, because the where clause makes it equal
                // to the parentId argument.
                catalog.setPId(parentId);
                catalog.setRemark(catalog_remark);

                catalogs.add(catalog);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.endTransaction();
        }

        return catalogs;
    }
}
