/*
 * A singleton data-access class for the phone numbers in "numberTable": callers get the one
 * instance through getInstance, read rows with getCount, queryByCatalogId, queryByName or
 * queryAll, and replace the whole table with saveAll. Every method works on the single writable
 * database opened in the constructor. Each query method turns one row into one NumberEntity
 * carrying exactly one catalog id and one PhonesEntity. Errors are caught and printed, so callers
 * get 0, an empty or partly filled list, or an unchanged table instead of an exception.
 */
package com.zentezo.yellowpage.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;

import java.util.ArrayList;

/**
 * 号码的Dao访问层
 * 
 * @ClassName: NumberDao
 * 
 */
public final class NumberDao {
	/**
	 * The helper and database are opened once, in the constructor, and shared by every method for
	 * the life of the singleton.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	private static NumberDao instance;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private NumberDao(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * 创建单例模式实例化
	 * 
	 * @param context
	 * @return
	 */
	public static NumberDao getInstance(Context context) {
		// Only the context passed on the first call is kept; later arguments are ignored once the
		// instance exists.
		if (instance == null) {
			instance = new NumberDao(context);
		}
		return instance;
	}

	/**
	 * 获得数据库中数据条数
	 * 
	 * @return
	 */
	public final int getCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "_id", "num_pageid",
					"num_catalogid", "num_logo", "num_name","num_website", "num_phone" };
			// All rows are fetched only to read the cursor's row count; on any exception the
			// method returns 0.
			cursor = database.query("numberTable", columns, null, null, null,
					null, "_id");
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 根据类型查询类型所对应的号码
	 * 
	 * @param typeId
	 * @return
	 */
	public final ArrayList<NumberEntity> queryByCatalogId(String typeId) {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		NumberEntity numberEntity;
		// The read runs inside a transaction; if reading fails, endTransaction runs without
		// setTransactionSuccessful, and the rows read before the failure are still returned.
		database.beginTransaction();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "_id", "num_pageid",
					"num_catalogid", "num_logo", "num_name","num_website", "num_phone" };
			String selection = "num_catalogid=?";
			cursor = database.query("numberTable", columns, selection,
					new String[] { typeId }, null, null, "_id");
			while (cursor.moveToNext()) {
				String pageId = cursor.getString(cursor
						.getColumnIndex("num_pageid"));
				String name = cursor.getString(cursor.getColumnIndex("num_name"));
				String logo = cursor.getString(cursor
						.getColumnIndex("num_logo"));
				String phone=cursor.getString(cursor.getColumnIndex("num_phone"));
				String website = cursor.getString(cursor.getColumnIndex("num_website"));
				numberEntity = new NumberEntity();
				numberEntity.setPageId(pageId);
				numberEntity.setName(name);
				numberEntity.setLogo(logo);
				// The catalog id is taken from the argument rather than the row, which is
				// equivalent here because the selection matched on it.
				numberEntity.setCatalogIds(new String[] { typeId });
				numberEntity.setWebsite(website);
				ArrayList<PhonesEntity> phoneList=new ArrayList<PhonesEntity>();
				PhonesEntity phoneEntity=new PhonesEntity();
				phoneEntity.setPhone(phone);
				phoneList.add(phoneEntity);
				numberEntity.setPhones(phoneList);
				list.add(numberEntity);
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
		return list;
	}
	/**
	 * 根据号码名称模糊查询所有符合条件的号码
	 * 
	 * @param name
	 * @return
	 */
	public final ArrayList<NumberEntity> queryByName(String name) {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		NumberEntity numberEntity;
		database.beginTransaction();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "_id", "num_pageid",
					"num_catalogid", "num_logo", "num_name","num_website", "num_phone" };
			// The name is wrapped in % on both sides, so "bank" becomes "%bank%" and matches any
			// name containing it; % or _ inside the argument also act as wildcards, and a null
			// name becomes "%null%" through string concatenation.
			String selection = "num_name  like ?";
			cursor = database.query("numberTable", columns, selection,
					new String[] { "%"+name+"%" },null,null, "_id");
			while (cursor.moveToNext()) {
				// Unlike queryByCatalogId, the catalog id here comes from each row, because
				// matches can span catalogs.
				String typeId = cursor.getString(cursor.getColumnIndex("num_catalogid"));
				String pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
				String numName = cursor.getString(cursor.getColumnIndex("num_name"));
				String logo = cursor.getString(cursor.getColumnIndex("num_logo"));
				String phone=cursor.getString(cursor.getColumnIndex("num_phone"));
				String website = cursor.getString(cursor.getColumnIndex("num_website"));
				numberEntity = new NumberEntity();
				numberEntity.setPageId(pageId);
				numberEntity.setName(numName);
				numberEntity.setLogo(logo);
				numberEntity.setCatalogIds(new String[] { typeId });
				numberEntity.setWebsite(website);
				ArrayList<PhonesEntity> phoneList=new ArrayList<PhonesEntity>();
				PhonesEntity phoneEntity=new PhonesEntity();
				phoneEntity.setPhone(phone);
				phoneList.add(phoneEntity);
				numberEntity.setPhones(phoneList);
				list.add(numberEntity);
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
		return list;
	}
	/**
	 * 查询所有号码
	 * @return
	 */
	public final ArrayList<NumberEntity> queryAll() {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		NumberEntity numberEntity;
		database.beginTransaction();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "_id", "num_pageid",
					"num_catalogid", "num_logo", "num_name","num_website", "num_phone" };
			cursor = database.query("numberTable", columns, null,
					null,null,null, "_id");
			while (cursor.moveToNext()) {
				String typeId = cursor.getString(cursor.getColumnIndex("num_catalogid"));
				String pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
				String name = cursor.getString(cursor.getColumnIndex("num_name"));
				String logo = cursor.getString(cursor.getColumnIndex("num_logo"));
				String phone=cursor.getString(cursor.getColumnIndex("num_phone"));
				String website = cursor.getString(cursor.getColumnIndex("num_website"));
				numberEntity = new NumberEntity();
				numberEntity.setPageId(pageId);
				numberEntity.setName(name);
				numberEntity.setLogo(logo);
				numberEntity.setCatalogIds(new String[] { typeId });
				numberEntity.setWebsite(website);
				ArrayList<PhonesEntity> phoneList=new ArrayList<PhonesEntity>();
				PhonesEntity phoneEntity=new PhonesEntity();
				phoneEntity.setPhone(phone);
				phoneList.add(phoneEntity);
				numberEntity.setPhones(phoneList);
				list.add(numberEntity);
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
		return list;
	}

	/**
	 * 保存所有号码
	 * 
	 * @param list
	 */
	public final void saveAll(ArrayList<NumberEntity> list) {
		// The input is copied first, so the loop iterates over a snapshot of the list as it was
		// when the call began.
		ArrayList<NumberEntity> entities = new ArrayList<NumberEntity>(list);
		database.beginTransaction();
		try {
			// The table is emptied inside the same transaction as the inserts, so if any insert
			// throws, the delete is rolled back too and the previous rows stay.
			database.delete("numberTable", null, null);
			for (NumberEntity entity : entities) {
				// Entities named with this literal, or having no catalog id, are skipped; for the
				// rest, only the first catalog id and the first phone are stored.
				if (!"珠海移动".equals(entity.getName()) && entity.getCatalogIds().length > 0) {
					String typeId = entity.getCatalogIds()[0];
					// An entity with an empty phone list throws here, which aborts the whole save
					// as described above.
					String phone = entity.getPhones().get(0).getPhone();
					// A positional insert with no column list: the six values bind in order (page
					// id, catalog id, name, phone, logo, website), and all other columns are null,
					// so the placeholders must line up with the table's column order.
					database.execSQL(
							"INSERT INTO numberTable VALUES" +
							"(null,?,?,null,?,?,null,null,null,null,null,?,null,null,?,null,null,null,null,null,null)",
							new Object[] { entity.getPageId(), typeId, entity.getName(), phone, entity.getLogo(),entity.getWebsite()});
						
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

}
