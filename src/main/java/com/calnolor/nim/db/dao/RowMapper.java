package com.calnolor.nim.db.dao;

import net.sqlcipher.Cursor;

/**
 * 将游标的当前行映射为对象
 */
public interface RowMapper<T> {

	/**
	 * @param cursor 指向当前行的游标
	 * @return 映射后的对象
	 */
	T mapRow(Cursor cursor);
}
