/*
 * Holds the demo table's schema as constants and a serialisable value object whose equality and
 * hash depend only on id.
 */
package com.calnolor.nim.db.dbmodel;

import java.io.Serializable;

/**
 * demo 表
 */
public class TbDemo implements Serializable {

	private static final long serialVersionUID = -2517198210952181480L;

	// 表名
	public static final String TABLE_NAME = "tb_demo";
	// 主键
	public static final String _ID = "_id";
	// hello字段
	public static final String HELLO = "hello";

	public static final String[] TABLE_COLUMNS = { _ID, HELLO };

	/**
	 * _id is an integer autoincrement key, so SQLite assigns ids that only increase and are not
	 * reused; hello is not null, so an insert without it fails.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ( "
			+ _ID + " integer primary key autoincrement," + HELLO + " text not null)";

	// 删除表sql
	public static final String DROP_TABLE = "drop table if exists tb_demo";

	private String id;

	private String hello;

	@Override
	public boolean equals(Object object) {
		boolean equals = false;
		if (object == null) {
			equals = false;
		} else {
			if (this == object) {
				equals = true;
			} else {
				if (object instanceof TbDemo) {
					TbDemo e = (TbDemo) object;
					// Only id is compared, so two objects with id "1" and different hello values
					// are equal.
					if (this.id.equals(e.id)) {
						equals = true;
					}
				}
			}
		}
		return equals;
	}

	/**
	 * @return hello
	 */
	public String getHello() {
		return hello;
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		// Hashing id alone matches equals, so equal objects always give the same hash.
		int code = id.hashCode();
		return code;
	}

	/**
	 * @param hello
	 *            要设置的 hello
	 */
	public void setHello(String hello) {
		this.hello = hello;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "TbDemo [id=" + id + ", hello=" + hello + "]";
	}

}
