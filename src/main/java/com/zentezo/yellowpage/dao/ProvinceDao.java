/*
 * A singleton data-access class for "provinceTable": callers get the shared instance, look up a
 * province id by partial name, list provinces by their municipality flag, and replace the table
 * with saveAll. All methods use the one writable database opened in the constructor. saveAll
 * clears the table and then calls hasProvince for each entity, so a name repeated in the input
 * updates the row written earlier in the same call instead of adding a second one.
 */
package com.zentezo.yellowpage.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ProvinceEntity;

import java.util.ArrayList;

/**
 * 省份的Dao访问层
 * 
 * @ClassName: ProvinceDao
 * 
 */
public final class ProvinceDao {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	private static ProvinceDao instance;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private ProvinceDao(Context context) {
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
	public static ProvinceDao getInstance(Context context) {
		// Only the context from the first call is kept; later calls return the existing instance
		// unchanged.
		if (instance == null) {
			instance = new ProvinceDao(context);
		}
		return instance;
	}

	/**
	 * 省份数据是否存在
	 * 
	 * @param proName
	 * @return
	 */
	private boolean hasProvince(String proName) {
		boolean hasProvince = false;
		Cursor cursor = null;
		// There is no try/finally here, so a query error propagates to the caller, which in
		// saveAll aborts the whole transaction.
		cursor = database.query("provinceTable", new String[] { "_id" },
				"province_name=?", new String[] { proName }, null, null, null);
		// The result is true if any matching row has a non-empty _id.
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			if (!TextUtils.isEmpty(id)) {
				hasProvince = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasProvince;
	}

	/**
	 * 根据省份名称模糊查询省份编号
	 * 
	 * @param provinceName
	 * @return
	 */
	public final String getProvinceId(String provinceName) {
		String provinceId = null;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "_id", "province_name",
					"province_id", "province_isMunicipality" };
			String selection = "province_name  like ?";
			// This is a substring match ordered by province_id, so a partial name such as "Guang"
			// can match several rows; only the first, the one with the lowest province_id, is
			// used, and null is returned when nothing matches or the query fails.
			cursor = database.query("provinceTable", columns, selection, new String[] { "%"+provinceName+"%" },
					null, null, "province_id");
			 if (cursor .moveToFirst()) {
				 provinceId = cursor.getString(cursor
							.getColumnIndex("province_id"));
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return provinceId;
	}

	/**
	 * 根据是否直辖市查询省份
	 * 
	 * @param municipality
	 * @return
	 */
	public final ArrayList<ProvinceEntity> queryByMunicipality(int municipality) {
		ArrayList<ProvinceEntity> proList = new ArrayList<ProvinceEntity>();
		Cursor cursor = null;
		ProvinceEntity entity;
		database.beginTransaction();
		try {
			String[] proColumns = new String[] { "_id", "province_name",
					"province_id", "province_isMunicipality" };
			String proSelection = "province_isMunicipality=?";
			cursor = database.query("provinceTable", proColumns, proSelection,
					new String[] { municipality + "" }, null, null,
					"province_id");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("province_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("province_name"));
				entity = new ProvinceEntity();
				entity.setProvinceId(id);
				entity.setName(name);
				entity.setMunicipality(municipality);
				proList.add(entity);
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
		return proList;
	}

	/**
	 * 保存所有省份
	 * 
	 * @param list
	 */
	public final void saveAll(ArrayList<ProvinceEntity> list) {
		ArrayList<ProvinceEntity> entities = new ArrayList<ProvinceEntity>(list);
		database.beginTransaction();
		try {
			// 清除数据表
			database.delete("provinceTable", null, null);
			for (ProvinceEntity entity : entities) {
				if (!hasProvince(entity.getName())) {
					// A positional insert: the id, name and municipality flag fill the second to
					// fourth columns, and the first and last two columns are null.
					database.execSQL(
							"INSERT INTO provinceTable VALUES" +
							"(null,?,?,?,null,null)",
							new Object[] { entity.getProvinceId(), entity.getName(), entity.getMunicipality()});
				} else {
					ContentValues cv = new ContentValues();
					cv.put("province_id", entity.getProvinceId());
					cv.put("province_isMunicipality", entity.getMunicipality());
					database.update("provinceTable", cv, "province_name=?",
							new String[] { entity.getName() });
				}
			}
			// This is reached only if every insert and update succeeded; otherwise the delete is
			// rolled back as well and the old rows remain.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

}
