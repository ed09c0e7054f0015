/*
 * Reads and writes company, department, employee and system rows in a SQLCipher database whose
 * path and key are handed to BaseDAO. Lookups get a connection from getDatabase(), run a raw or
 * SqlQuery-built query, copy cursor rows into Employee, EmployeeSub, DepartmentList, CompanyList,
 * CardEntity or map objects, and close the cursor in a finally block. The two writers, insertRow
 * and updatePicture, take their connection from reOpen() instead. Exceptions are caught inside
 * each method. Most lookups then return null, so for them null means either no rows or an error.
 * Only findEmployeeByPhone, getSystemPhone and getSystemMark also close the database after
 * reading.
 */
package com.calnolor.nim.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.calnolor.entity.CardEntity;
import com.calnolor.im.comm.CompanyList;
import com.calnolor.im.comm.DepartmentList;
import com.calnolor.im.comm.EmployeeSub;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for company, department and employee lookups.
 */
public class CompanyDAO extends BaseDAO {
	
	
	public CompanyDAO(String dbPath, String key) {
		super(dbPath, key);
	}

	/**
	 * Inserts one row; returns 0 on failure.
	 */
	public final long insertRow(String table, ContentValues values) {
		// Stays 0 only when reOpen or insert throws; a failure that insert reports by itself comes
		// back as -1.
		long result = 0;
		try {
			SQLiteDatabase db = this.reOpen();
			result = db.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * The mobile and tel columns are both compared with the same number. Because max() turns the
	 * query into a single aggregate row, at most one Employee comes back, however many rows match.
	 * SQLite fills the other bare columns from the row holding the greatest picture.
	 */
	public final Employee findEmployeeByPhone(String number) {

		Employee result = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = getDatabase();
			SqlQuery sqlQuery = new SqlQuery(db);
			sqlQuery.rawQuery("select emp.employee_name, emp.mobile,max(emp.picture) as picture," +
					" emp.employee_id, emp.department_fax," +
					"emp.company_id from tb_c_employee emp " +
					"where (emp.mobile = ? or emp.tel = ?) ",
					new String[]{number,number});
			cursor = sqlQuery.executeRawQuery();
			
			List<Employee> list = new ArrayList<Employee>();
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);

				String tel = cursor.getString(1);
				String picture = cursor.getString(2);
                // Email and address are not stored in this table, so they are filled with empty
                // strings.
                String emailString="";
                String addrString="";
                String empId =  cursor.getString(3);
                // A null id marks the all-null row that the aggregate produces when nothing
                // matches.
                if (empId == null) {
                	continue;
                }
                String deptFax = cursor.getString(4);
                Employee employee = new Employee(empId,name,tel,emailString,addrString,picture,deptFax);
                employee.setCompanyId(cursor.getString(5));
                list.add(employee);
			}
			
			// Because of the aggregate, a miss produces one row whose fields are all null; that row
			// is skipped above, so the list stays empty.
			if(list.size()==0){
				return null;
			}
			result = list.get(0);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			closeCursor(cursor);
			// Unlike the other lookups, this one closes the database as well as the cursor.
			closeDatabase(db);
		}
        return result;
	}
	

/**
* Searches employees by mobile prefix, pinyin initials or name prefix and
* returns 20 rows starting at the given row offset.
*/
public final List<HashMap<String, Object>> searchEmployees(String keyword, int offset) {
	List<HashMap<String, Object>> result = null;
	// Null or empty keywords return null before any query runs, whereas a search with no hits
	// returns an empty list.
	if(TextUtils.isEmpty(keyword)){
		return result;
	}
	String sql = "SELECT emp.employee_id,emp.employee_name,emp.mobile,emp.mobile_short,dept.department_id,dept.department_name,emp.headship_name,emp.parent_department_name,emp.headship_level,emp.company_id,cmp.company_name,cmp.org_flag,dept.company_id "
		+ "FROM tb_c_employee emp left join tb_c_company cmp on emp.company_id = cmp.company_id left join tb_c_user_department udept on udept.user_company_id=emp.user_company_id left join tb_c_department dept on dept.department_id=udept.department_id  "
		+ "WHERE (emp.mark1 = '1' OR emp.mark1 = '') AND cmp.status = '1' ";
	String[] selectionArgs = null;

	// matches() must cover the whole keyword. For "138" the digit branch builds mobile LIKE
	// '138%'. For "Zh" the letter branch builds the range 'zh' to 'zhzzz' on the lower-cased
	// initials and full pinyin. A keyword such as "Li 3" falls through to a bound name LIKE 'Li
	// 3%'.
	if (keyword.matches("\\d+")) {
		sql += " AND (emp.mobile like '" + keyword + "%' OR emp.mobile_short like '"
				+ keyword + "%')";
	} else if (keyword.matches("^[a-zA-Z]*")) {
		// The upper bound of keyword plus "zzz" makes this range behave like a prefix match for
		// lower-case values.
		sql += " AND ((emp.employee_firstword >= '" + keyword.toLowerCase()
				+ "' AND emp.employee_firstword<'" + keyword.toLowerCase()
				+ "zzz') OR (emp.employee_fullword >= '" + keyword.toLowerCase()
				+ "' AND emp.employee_fullword<'" + keyword.toLowerCase()
				+ "zzz'))";
	} else {
		sql += " AND emp.employee_name LIKE ?";
		selectionArgs = new String[]{keyword + "%"};
	}

	// Each call returns at most 20 rows from the row offset; "LIMIT 40,20" gives rows 41 to 60.
	sql += " ORDER BY cmp.org_flag DESC, emp.headship_level ASC,emp.display_order ASC LIMIT "+offset+",20;";
	// The list is created before the query, so a search with no hits yields an empty list; it is
	// replaced by null only in the catch block.
	result = new ArrayList<HashMap<String, Object>>();
	Cursor c = null;

	try {
		SQLiteDatabase db = getDatabase();
		c = db.rawQuery(sql, selectionArgs);
		if (c != null && c.moveToFirst()) {
			c.getCount();
		}
		if (c != null && c.moveToFirst()) {
			c.getCount();
			do {
				HashMap<String, Object> employee = new HashMap<String, Object>();
			
				employee.put("id", c.getString(0));
				employee.put("name", c.getString(1));
				employee.put("mobile", c.getString(2));
				// Only five of the thirteen selected columns are copied. departmentFirst comes
				// from parent_department_name (column 7) and departmentLast from department_name
				// (column 5). Both may be null, because the department tables are left-joined.
				employee.put("departmentFirst", c.getString(7));
				employee.put("departmentLast", c.getString(5));
				result.add(employee);
				
			} while (c.moveToNext());
		}
		
	} catch (Exception e) {
		result = null;
	} finally {
		closeCursor(c);
	}
	return result;
}

	/**
	 * The bind order (picture, then id) follows the placeholders. Only SQLException is caught; any
	 * other exception reaches the caller.
	 */
	public final void updatePicture(String employeeId,String picture){ 
		try {
			SQLiteDatabase db = this.reOpen();
			String sql = "update tb_c_employee set picture = ? where employee_id = ?";
			String[] bindArgs = new String[]{picture, employeeId};
			db.execSQL(sql,bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Unlike findEmployeeByPhone, this fills in the first word but not the company id.
	 */
	public final Employee findEmployeeById(String empID){
		Employee result = null;
		Cursor cursor = null;
		try {
			SqlQuery sqlQuery = new SqlQuery(this.getDatabase());
			// As above, max() returns one row even when no id matches; that row has a null
			// employee_id and is treated as no match.
			sqlQuery.rawQuery("select emp.employee_name, emp.mobile, max(emp.picture) as picture," +
					" emp.employee_id, emp.department_fax, emp.employee_firstword from tb_c_employee emp " +
					"where emp.employee_id=?",new String[]{empID});		
			cursor = sqlQuery.executeRawQuery();
			// The isNull(3) check turns the aggregate's empty row into a null result.
			if(cursor!=null&&cursor.moveToFirst()&&!cursor.isNull(3)){
				String name = cursor.getString(0);	//employee_name 
				String contactTel = cursor.getString(1);		//mobile 
                String picture = cursor.getString(2);
                String emailString="";
                String addrString="";
                String id = cursor.getString(3);
                String deptFax = cursor.getString(4);
                result = new Employee(id,name,contactTel,emailString, addrString, picture, deptFax);
                result.setFirstWord(cursor.getString(5));
                return result;
			}else{
				return null;
			}
		}  catch (Exception e) { 
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(cursor);
		}		
	}
	
	
	/**
	 * Returns the direct children of one parent department within one company. Rows are sorted by
	 * mark1 read as an integer, so "10" sorts after "2". Returns null, not an empty list, when
	 * there are no children or an error occurs.
	 */
	public final ArrayList<DepartmentList> findDepartments(String departmentID,String companyID){
		ArrayList<DepartmentList> departmentLists = new ArrayList<DepartmentList>();
		Cursor cursor = null;
		
		try { 
			String sql ="select department_id,department_name from tb_c_department where parent_department_id = ? and company_id = ? order by cast(mark1 as integer) ASC;";
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery(sql,new String[]{departmentID, companyID});
			
			if(cursor== null || !cursor.moveToFirst()){
				return null;
			}
				
			do{
				DepartmentList departmentList = new DepartmentList();
				int departID_Index = cursor.getColumnIndex("department_id");
	           
				departmentList.id = cursor.getString(departID_Index);
				
				int departNa_Index = cursor.getColumnIndex("department_name");
				String departmentName = cursor.getString(departNa_Index);	

				departmentList.name = departmentName;
				// Child lists are not loaded here. Each entry starts with no sublist and last set
				// to false.
				departmentList.subList = null;
				departmentList.last = false;
						
				departmentLists.add(departmentList);
				
			}while(cursor.moveToNext());	
			
		} catch (Exception e) {
			
			return null;
		} finally {
			closeCursor(cursor);
		}
		return departmentLists;
	}
	
	

	/**
	 * Only the first matching company row is used. index_pictrue becomes the picture URL,
	 * index_logo becomes the picture name, and a missing company or an error gives null.
	 */
	public final CardEntity getCompanyCard(String companyId) {
		Cursor cursor = null;
		try {
			SqlQuery sqlQuery = new SqlQuery(this.getDatabase());
			
			sqlQuery.rawQuery("select index_pictrue,index_logo,company_name from tb_c_company  where company_id = ?", new String[] { companyId });
			cursor = sqlQuery.executeRawQuery();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					CardEntity companyCard=  new CardEntity();
					String pic_url = cursor.getString(0);	
					String picName = cursor.getString(1);	
					String companyName = cursor.getString(2);
					
					companyCard.setPicUrl(pic_url);
					companyCard.setPicName(picName);
					companyCard.setCompanyName(companyName);
					return companyCard;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Returns the first 11 characters of the system mark4 value, or the
	 * mobile of the system employee when that value is shorter.
	 */
	public final String getSystemPhone() {
		String phone = "";
		Cursor cursor = null;
		try {
			SqlQuery sqlQuery = new SqlQuery(this.getDatabase());
			sqlQuery.from("tb_c_system", new String[] { "employee_id",
					"employee_name", "mark4" });
			cursor = sqlQuery.query();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String ID = cursor.getString(0);
					String NAME = cursor.getString(1);
					phone = cursor.getString(2);
					// The first cursor is closed here because the same SqlQuery is reused for the
					// employee lookup. Reassigning cursor lets the finally block close the second
					// one.
					cursor.close();
					// For a mark4 of at least 11 characters, the first 11 are returned, so a
					// 12-character value loses its last character. For a shorter value, the system
					// employee's mobile is returned. A null mark4 throws here and ends in the null
					// return.
					if (phone.length() < 11) {
						sqlQuery.from("tb_c_employee", new String[] { "employee_name",
								"mobile" });
						sqlQuery.where("employee_id=?", new String[] { ID });
						cursor = sqlQuery.query();
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								NAME = cursor.getString(0);
								String phone1 = cursor.getString(1);
								cursor.close();
								return phone1;
							}
						}
					} else {
						return phone.substring(0, 11);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			// After the lookup, the DAO's database is closed as well as the cursor.
			close();
		}
		// Reached when there is no system row, no matching employee, or an exception.
		return null;
	}
	
	
	/**
	 * The argument is compared only with company_id. Only companies with status '1' and org_flag
	 * '0' contribute employees, and no rows or an error gives null.
	 */
	public final ArrayList<EmployeeSub> findCompanyEmployees(String nameOrCompanyID) {
		ArrayList<EmployeeSub> employeeList = new ArrayList<EmployeeSub>();
		Cursor cursor = null;
		try{
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery("select b.employee_id,b.employee_name,b.mobile from tb_c_company a,tb_c_employee b where a.company_id=b.company_id and a.status='1' and a.org_flag='0'"+"and a.company_id=?",
					new String[]{nameOrCompanyID});
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			do {
				EmployeeSub employee = new EmployeeSub();
				employee.id = cursor.getString(cursor.getColumnIndex("employee_id"));				
				employee.name = cursor.getString(cursor.getColumnIndex("employee_name"));
				employee.tel = cursor.getString(cursor.getColumnIndex("mobile"));
				employeeList.add(employee);
			} while (cursor.moveToNext());				
		} catch (Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}
		return employeeList;
	}
	
	
	/**
	 * Returns the mark2 value of the system table, "0" when it is missing.
	 */
	public final String getSystemMark (){
		String mark = "0";
		Cursor cursor = null;
		
		try{
			SqlQuery sqlQuery = new SqlQuery(this.getDatabase());
			sqlQuery.from("tb_c_system", new String[] { "mark2","employee_name",
					"mark4" });
			cursor = sqlQuery.query();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					 mark = cursor.getString(0);
					if(mark==null){
						mark = "0";
					}
					
					return mark;
				}
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();
		}
		// When an exception occurs before a row is read, the default "0" is returned.
		return  mark; 

	}
	
	
	/**
	 * Members are found through tb_c_user_department and ordered by its taxis column. Only id,
	 * name and mobile are copied from the selected columns, and null is returned when the
	 * department has no members.
	 */
	public final ArrayList<EmployeeSub> findDepartmentEmployees(String departID){
		ArrayList<EmployeeSub> employeeList = new ArrayList<EmployeeSub>();
		Cursor cursor =null;			
	try { 
			String sql = "SELECT emp.employee_id,emp.employee_name,emp.mobile,emp.company_id,dept.department_name,emp.headship_name,emp.headship_level FROM tb_c_employee emp,tb_c_department dept,tb_c_user_department udept "+
			"  WHERE udept.user_company_id=emp.user_company_id AND dept.department_id=udept.department_id AND (emp.mark1 = '1' OR emp.mark1 = '')  AND (emp.mark1 = '1' OR emp.mark1 = '') AND udept.department_id = ? ORDER BY udept.taxis ASC;";
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery(sql,new String[]{departID});
			
			if(cursor==null||!cursor.moveToFirst()) {
				return null;
			}
			
			do {
				EmployeeSub employee = new EmployeeSub();

				employee.id = cursor.getString(cursor.getColumnIndex("employee_id"));
				employee.name = cursor.getString(cursor.getColumnIndex("employee_name"));
				employee.tel = cursor.getString(cursor.getColumnIndex("mobile"));
				employeeList.add(employee);
			} while (cursor.moveToNext());
			
		} catch (Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}
		
		return employeeList;
	}
	
	/**
	 * Runs the same query as findCompanies but wraps each CompanyList in its own map under the key
	 * "company". Entries are ordered by org_flag descending, then by name.
	 */
	public final ArrayList<HashMap<String, Object>> findCompanyMaps() {
		ArrayList<HashMap<String, Object>> companyList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery(
					"select company_id,company_name,org_flag from tb_c_company where status = '1' order by org_flag desc,company_name asc;",
					null);

			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			do {
				HashMap<String, Object> map = new HashMap<String, Object>();
				CompanyList companyLists = new CompanyList();

				companyLists.id = cursor.getString(cursor
						.getColumnIndex("company_id"));
				companyLists.name = cursor.getString(cursor
						.getColumnIndex("company_name"));
				companyLists.orgFlag = cursor.getString(cursor
						.getColumnIndex("org_flag"));

				map.put("company", companyLists);
				companyList.add(map);

			} while (cursor.moveToNext());
		} catch (Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}
		return companyList;
	}
	
	
	/**
	 * Active companies come first by org_flag descending, then by name. An empty table or an error
	 * yields null.
	 */
	public final List<CompanyList> findCompanies() {
		List<CompanyList> companyList = new ArrayList<CompanyList>();
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery(
					"select company_id,company_name,org_flag from tb_c_company where status = '1' order by org_flag desc,company_name asc;",
					null);

			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			do {
				CompanyList companyLists = new CompanyList();

				companyLists.id = cursor.getString(cursor
						.getColumnIndex("company_id"));
				companyLists.name = cursor.getString(cursor
						.getColumnIndex("company_name"));
				companyLists.orgFlag = cursor.getString(cursor
						.getColumnIndex("org_flag"));
				companyList.add(companyLists);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}
		return companyList;
	}
	
}
