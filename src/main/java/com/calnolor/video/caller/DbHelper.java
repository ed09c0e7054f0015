package com.calnolor.video.caller;

import android.content.Context;
import android.database.Cursor;

import com.calnolor.im.comm.CompanyList;
import com.calnolor.nim.model.Emp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads the company address book (tb_c_employee, tb_c_company) for the caller card, the SMS card
 * and the profile screen, and keeps the favourite contacts (tb_c_top_contacts).
 */
public class DbHelper {
	private static final String DB_PASSWORD = "YOUR_DB_PASSWORD";
	private Context context;

	public DbHelper(Context context) {
		this.context = context;
	}

	/**
	 * Opens the address book read-only; the caller closes it.
	 */
	public static SQLiteDatabase getReadDatabase() {
		// There is no CREATE flag, so a missing file fails here and each caller turns that into
		// its empty result.
		return SQLiteDatabase.openDatabase(Constants.getDatabaseName(), DB_PASSWORD, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	private static SQLiteDatabase getWriteDatabase() {
		// This may create the file, so favourites can be kept before the address book exists.
		return SQLiteDatabase.openDatabase(Constants.getDatabaseName(), DB_PASSWORD, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	/**
	 * Accepts nulls and objects that are already closed, so every finally block can call it.
	 */
	private static void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Employees whose mobile or tel is the number; an empty list when none.
	 */
	public List<Employee> getEmployee(String number) {
		List<Employee> list = new ArrayList<Employee>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Each call opens and closes the database; errors are printed and give an empty list.
			db = getReadDatabase();
			cursor = db.rawQuery("select employee_id, employee_name, mobile, picture, department_fax"
					+ " from tb_c_employee where mobile = ? or tel = ?", new String[] { number, number });
			while (cursor != null && cursor.moveToNext()) {
				list.add(new Employee(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						"", "", cursor.getString(3), cursor.getString(4)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, cursor);
		}
		return list;
	}

	/**
	 * readEmp reads columns by position, so this select order and readEmp must change together.
	 * With the left join, an employee without a company row still comes back, with a null company
	 * name.
	 */
	private static final String EMP_SQL = "select emp.employee_id, emp.employee_name, emp.mobile,"
			+ " emp.mobile_short, emp.tel, emp.department_fax, cmp.company_name,"
			+ " emp.parent_department_name, emp.headship_name, emp.picture"
			+ " from tb_c_employee emp left join tb_c_company cmp on emp.company_id = cmp.company_id";

	private static Emp readEmp(Cursor cursor) {
		return new Emp(cursor.getString(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9));
	}

	/**
	 * The person's records (one per department) in the given company.
	 */
	public List<Emp> getEmpInfoList(String companyId, String mobile) {
		List<Emp> list = new ArrayList<Emp>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadDatabase();
			cursor = db.rawQuery(EMP_SQL + " where emp.company_id = ? and emp.mobile = ?",
					new String[] { companyId, mobile });
			while (cursor != null && cursor.moveToNext()) {
				list.add(readEmp(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, cursor);
		}
		return list;
	}

	/**
	 * The record with this employee id, or null.
	 */
	public Emp getEmployeeById(String empId) {
		Emp emp = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadDatabase();
			cursor = db.rawQuery(EMP_SQL + " where emp.employee_id = ?", new String[] { empId });
			// If the id repeats, only the first row is used.
			if (cursor != null && cursor.moveToFirst()) {
				emp = readEmp(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, cursor);
		}
		return emp;
	}

	/**
	 * The active companies the mobile belongs to, each map holding a CompanyList under "company".
	 */
	public List<HashMap<String, Object>> getCompanyListByMobile(String mobile) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadDatabase();
			// distinct gives one entry per company even when the mobile is in several departments.
			// Only companies with status '1' are listed, highest org_flag first, then by name.
			cursor = db.rawQuery("select distinct cmp.company_id, cmp.company_name, cmp.org_flag"
					+ " from tb_c_company cmp, tb_c_employee emp"
					+ " where cmp.company_id = emp.company_id and cmp.status = '1' and emp.mobile = ?"
					+ " order by cmp.org_flag desc, cmp.company_name asc", new String[] { mobile });
			while (cursor != null && cursor.moveToNext()) {
				CompanyList company = new CompanyList();
				company.id = cursor.getString(0);
				company.name = cursor.getString(1);
				company.orgFlag = cursor.getString(2);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("company", company);
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, cursor);
		}
		return list;
	}

	private static void createTopContacts(SQLiteDatabase db) {
		// mobile is the primary key, so each number is kept only once.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_c_top_contacts (employee_id text, mobile text primary key, add_time integer)");
	}

	/**
	 * 是否已收藏
	 */
	public boolean isExistInRecentCatacts(String mobile) {
		boolean exist = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The database is opened for writing because the table may first have to be created.
			db = getWriteDatabase();
			createTopContacts(db);
			cursor = db.rawQuery("select count(1) from tb_c_top_contacts where mobile = ?",
					new String[] { mobile });
			// exist is also false when the query fails.
			exist = cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, cursor);
		}
		return exist;
	}

	/**
	 * 收藏联系人
	 */
	public void insertTopCatact(String empId, String mobile) {
		SQLiteDatabase db = null;
		try {
			db = getWriteDatabase();
			createTopContacts(db);
			// Favouriting an existing mobile again overwrites its employee_id and add_time (in ms)
			// rather than adding a row.
			db.execSQL("insert or replace into tb_c_top_contacts (employee_id, mobile, add_time) values (?, ?, ?)",
					new Object[] { empId, mobile, System.currentTimeMillis() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * 取消收藏
	 */
	public void deleteTopCatact(String mobile) {
		SQLiteDatabase db = null;
		try {
			db = getWriteDatabase();
			createTopContacts(db);
			// Deleting a mobile that is not stored changes nothing.
			db.execSQL("delete from tb_c_top_contacts where mobile = ?", new Object[] { mobile });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, null);
		}
	}
}
