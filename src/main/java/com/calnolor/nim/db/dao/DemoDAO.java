/*
 * Exercises SqlQuery and the inherited sqlTemplate on tb_demo, whose rows have an _id and a hello
 * column. It creates and drops the table from TbDemo's statements, inserts batches of rows, and
 * reads them back through TbDemoMapper. Every operation takes its connection from reOpen().
 */
package com.calnolor.nim.db.dao;

import android.content.ContentValues;

import com.calnolor.nim.db.dbmodel.TbDemo;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Sample DAO exercising the query helpers on the tb_demo table.
 */
public class DemoDAO extends BaseDAO {


	public DemoDAO(String dbPath, String key) {
		super(dbPath, key);
	}
	
	/**
	 * Maps a tb_demo row to a TbDemo.
	 */	
	private static final class TbDemoMapper implements RowMapper {
		/**
		 * Columns are looked up by name, so the mapper works with select * whatever the column
		 * order.
		 */
		@Override
		public final Object mapRow(Cursor cursor) {
			TbDemo item = new TbDemo();
			item.setId(cursor.getString(cursor.getColumnIndex("_id")));
			item.setHello(cursor.getString(cursor.getColumnIndex("hello")));
			return item;
		}
	}
	
	/**
	 * Matches rows whose hello contains "hello", which includes every row the insert methods
	 * write.
	 */
	public final List<TbDemo> queryHelloDemos() {
		SQLiteDatabase db = this.reOpen();
		SqlQuery sqlQuery = new SqlQuery(db);
		sqlQuery.rawQuery("select * from tb_demo where hello like ?",
				new String[]{"%hello%"});

		List<TbDemo> demos = sqlTemplate.rawQueryList(sqlQuery,
				new TbDemoMapper());

		return demos;
	}
	

	/**
	 * Only hello is set, so _id is left for the table to assign.
	 */
	private static ContentValues toContentValues(TbDemo tbDemo) {
		ContentValues values = new ContentValues();
		values.put("hello", tbDemo.getHello());
		return values;
	}


	/**
	 * Inserts 100 demo rows.
	 */
	public final void insertDemos() {
		for (int i = 0; i < 100; i++) {
			TbDemo demo = new TbDemo();
			demo.setHello("hello world " + i);

			// Each of the 100 rows gets its own SqlQuery and its own reOpen() call.
			SqlQuery sqlQuery = new SqlQuery(this.reOpen());
			sqlQuery.setTable("tb_demo").setValues(DemoDAO.toContentValues(demo));
			this.executeInsert(sqlQuery);
		}
	}


	/**
	 * Inserts 100 demo rows from each of two concurrent threads.
	 */
	public final void insertDemosInThreads() {
		// The threads are only started, so this method returns before their inserts finish. Both
		// write the same 100 texts, which leaves duplicate hello values.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This gives the second thread a 100 ms head start.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < 100; i++) {
					TbDemo demo = new TbDemo();
					demo.setHello("hello world " + i);
					
					SqlQuery sqlQuery = new SqlQuery(DemoDAO.this.reOpen());
					sqlQuery.setTable("tb_demo").setValues(DemoDAO.toContentValues(demo));
					DemoDAO.this.executeInsert(sqlQuery);
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 100; i++) {
					TbDemo demo = new TbDemo();
					demo.setHello("hello world " + i);
					
					SqlQuery sqlQuery = new SqlQuery(DemoDAO.this.reOpen());
					sqlQuery.setTable("tb_demo").setValues(DemoDAO.toContentValues(demo));
					DemoDAO.this.executeInsert(sqlQuery);
				}
			}
		}).start();
	}


	public final String queryDemoPage() {
		SqlQuery sqlQuery = new SqlQuery(this.reOpen());
		// Limit "1,20" skips the newest row. With ids 1 to 100, the page holds ids 99 down to 80.
		sqlQuery.from("tb_demo", null).setLimit(
				new StringBuilder(String.valueOf(1)).append(",").append(20)
						.toString()).setOrderBy("_id DESC");
		List<TbDemo> list = this.sqlTemplate.queryList(sqlQuery,
				new TbDemoMapper());
		String msg = new StringBuilder(String.valueOf(list.toString()))
				.append("\n").toString();
		return msg;
	}

	/**
	 * 建表
	 */
	public final void createTable() {
		this.reOpen().execSQL(TbDemo.CREATE_TABLE);
	}

	/**
	 * 删表
	 */
	public final void dropTable() {
		this.reOpen().execSQL(TbDemo.DROP_TABLE);
	}
}
