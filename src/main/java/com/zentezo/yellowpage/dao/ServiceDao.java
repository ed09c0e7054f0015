/*
 * Keeps one shared writable SQLite connection to the service table and maps its rows to and from
 * ServiceEntity objects. getInstance builds the single instance on first use, and every method
 * then works through the same database handle opened in the constructor. saveAll replaces the
 * whole table in one transaction, while findById and the three load methods select rows by one
 * column and copy the columns into new entities. Each read wraps its cursor in try/finally so the
 * cursor is closed and any transaction ended even when reading fails, and errors are printed
 * rather than thrown.
 */
package com.zentezo.yellowpage.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.ServiceEntity;

import java.util.ArrayList;

/**
 * 对应业务表数据库操作
 *
 */
public final class ServiceDao {
        /**
         * Kept only so the constructor can hand it to DatabaseHelper.getInstance.
         */
        private Context context;
        private DatabaseHelper helper;
        
        /**
         * Lazily created in getInstance; stays null until the first call.
         */
        private static ServiceDao instance = null;
        /**
         * Opened once and never closed here, so every method on the instance shares this one
         * connection and its transaction state.
         */
        private SQLiteDatabase database;
        
	/**
	 * Private so that instances can only come from getInstance; opening the writable database here
	 * means the first getInstance call does the disk work.
	 */
	private ServiceDao(Context context){
		this.context = context;
		helper = DatabaseHelper.getInstance(this.context);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * 获取ServiceDao对象
	 * 
	 * @param context
	 * @return
	 */
	public static ServiceDao getInstance(Context context){
		// The Context from the first call is the one kept; later calls return the existing
		// instance and ignore their argument.
		if(instance == null){
			instance = new ServiceDao(context);
		}
		return instance;
	}
	
	/**
	 * 保存全部
	 * @param services
	 */
	public void saveAll(ArrayList<ServiceEntity> services){
	    // Delete and inserts share one transaction, so readers see either the old full set or the
	    // new one, not a half-filled table.
	    database.beginTransaction();
	    try {
	        // A null where clause removes every row, so the list passed in becomes the complete
	        // contents of the table.
	        database.delete("serviceTable", null, null);
	        for(ServiceEntity service : services){
	            // The insert is positional, so the values must follow the table's column order:
	            // the first column gets null, the ten bound values after it fill columns two to
	            // eleven, columns twelve and thirteen get null, the eleventh bound value (sort)
	            // lands in column fourteen, and the last two get null. Only the first catalog id
	            // of each service is stored.
	            database.execSQL(
                            "INSERT INTO serviceTable VALUES(null,?,?,?,?,?,?,?,?,?,?" +
                            ",null,null,?,null,null)",
                            new Object[]{
                                    service.getId(), service.getName(), service.getSubName(), 
                                    service.getLogo(), service.getDesc(), service.getType(), 
                                    service.getPath(), service.getData(), 
                                    service.getShowType(), service.getCatalogIds()[0], service.getSort()
                            }
	            );
	        }
	        // Reached only if every insert succeeded; if one throws, for example a service whose
	        // catalog id array is empty, the catch skips this and endTransaction rolls back the
	        // delete too, leaving the previous rows in place.
	        database.setTransactionSuccessful();
	    } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
	}
	
	/**
	 * 根据id获取一条业务记录，没有时返回null
	 * @param id
	 */
	public ServiceEntity findById(String id){
	    new ServiceEntity();
	    Cursor cursor = null;
            ServiceEntity se = null;
            try {
	        // Returns at most the first matching row; any further rows with the same service_id
	        // are ignored.
	        cursor = database.query("serviceTable", 
	                new String[]{"_id","service_id","service_name","service_subname","service_logo","service_desc","service_type","service_path","service_showtype","service_data","service_catalogid"}, 
	                "service_id=?", 
	                new String[]{id}, 
	                null, 
	                null, 
	                null);
                // With no match the cursor is empty and se stays null, which is what the caller
                // gets back.
                if (cursor.moveToNext()) {
                    String catalogId = cursor.getString(cursor.getColumnIndex("service_catalogid"));
                    String name = cursor.getString(cursor.getColumnIndex("service_name"));
                    String logoPath = cursor.getString(cursor.getColumnIndex("service_logo"));
                    String desc = cursor.getString(cursor.getColumnIndex("service_desc"));
                    String type = cursor.getString(cursor.getColumnIndex("service_type"));
                    String path = cursor.getString(cursor.getColumnIndex("service_path"));
                    String data = cursor.getString(cursor.getColumnIndex("service_data"));
                    String showType = cursor.getString(cursor.getColumnIndex("service_showtype"));
                    
                    // Only name, logo, catalog id, show type, data, description, path and type are
                    // copied; id and sub-name stay at whatever ServiceEntity's constructor gives
                    // them.
                    ServiceEntity temp = new ServiceEntity();
                    temp.setName(name);
                    temp.setLogo(logoPath);
                    temp.setCatalogIds(new String[]{catalogId});
                    temp.setShowType(showType);
                    temp.setData(data);
                    temp.setDesc(desc);
                    temp.setPath(path);
                    temp.setType(type);
                    // Assigned only after all setters ran, so an exception while reading leaves
                    // the result null instead of a half-filled entity.
                    se = temp;
                }
	    } catch (Exception e) {
	        e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Null either when no row matched or when the query threw.
            return se;
        }
	
	/**
	 * 通过类型，获取列表
	 * @param type
	 * @return
	 */
	public ArrayList<ServiceEntity> loadByType(String type){
                ArrayList<ServiceEntity> arrayList;
                Cursor cursor = null;
                
                arrayList = new ArrayList<ServiceEntity>();
                // Unlike findById, this read runs inside a transaction that the finally block
                // always ends, whether or not the loop completes.
                database.beginTransaction();
                try {
                    // Rows come back in ascending service_sort order, which is the order of the
                    // returned list.
                    cursor = 
                    database.query("serviceTable", 
                            new String[]{
                                    "_id", "service_id", "service_name",
                                    "service_subname", "service_logo", "service_desc", 
                                    "service_type", "service_path", "service_showtype", 
                                    "service_data", "service_catalogid", "service_sort"
                            }, 
                            "service_type=?", new String[]{type}, 
                            null, null, "service_sort"
                    );
                    while(cursor.moveToNext()){
                    	// Columns are looked up by name, so the projection order above doesn't
                    	// matter for reading.
                    	String catalogId = cursor.getString(cursor.getColumnIndex("service_catalogid"));
						String id = cursor.getString(cursor.getColumnIndex("service_id"));
						String name = cursor.getString(cursor.getColumnIndex("service_name"));
						String subName = cursor.getString(cursor.getColumnIndex("service_subname"));
						String logo = cursor.getString(cursor.getColumnIndex("service_logo"));
						String desc = cursor.getString(cursor.getColumnIndex("service_desc"));
						String path = cursor.getString(cursor.getColumnIndex("service_path"));
						String data = cursor.getString(cursor.getColumnIndex("service_data"));
						String showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));
						
						ServiceEntity temp = new ServiceEntity();
						temp.setId(id);
						temp.setName(name);
						temp.setSubName(subName);
						temp.setLogo(logo);
						temp.setCatalogIds(new String[]{catalogId});
						temp.setShowType(showtype);
						temp.setData(data);
						temp.setDesc(desc);
						temp.setPath(path);
						// Type is taken from the argument rather than the row; since the query
						// matched service_type to it, the values agree.
						temp.setType(type);
                    	arrayList.add(temp);
					}
	            // Marking success on a read-only transaction just commits nothing; without it
	            // endTransaction would roll back, which also changes nothing here.
	            database.setTransactionSuccessful();
	    } catch (Exception e) {
	        e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
            }
            // Never null: an empty list when nothing matches, and a partial list if an exception
            // stopped the loop midway.
            return arrayList;
	}
	
	/**
	 * 通过展示类型，获取列表
	 * @param showType
	 * @return
	 */
	public ArrayList<ServiceEntity> loadByShowType(String showType){
            ArrayList<ServiceEntity> arrayList;
            Cursor cursor = null;
            
            arrayList = new ArrayList<ServiceEntity>();
            database.beginTransaction();
            try {
            	// Same projection and service_sort ordering as loadByType, but filtered on the
            	// show type column.
            	cursor = 
                database.query("serviceTable", 
                        new String[]{
                                "_id", "service_id", "service_name",
                                "service_subname", "service_logo", "service_desc", 
                                "service_type", "service_path", "service_showtype", 
                                "service_data", "service_catalogid", "service_sort"
                        }, 
                        "service_showtype=?", new String[]{showType}, 
                        null, null, "service_sort"
                		);
            	while(cursor.moveToNext()){
                	String catalogId = cursor.getString(cursor.getColumnIndex("service_catalogid"));
					String id = cursor.getString(cursor.getColumnIndex("service_id"));
					String name = cursor.getString(cursor.getColumnIndex("service_name"));
					String subName = cursor.getString(cursor.getColumnIndex("service_subname"));
					String logo = cursor.getString(cursor.getColumnIndex("service_logo"));
					String desc = cursor.getString(cursor.getColumnIndex("service_desc"));
					// Here type comes from the row, because the filter was on show type and each
					// row can carry a different type.
					String type = cursor.getString(cursor.getColumnIndex("service_type"));
					String path = cursor.getString(cursor.getColumnIndex("service_path"));
					String data = cursor.getString(cursor.getColumnIndex("service_data"));
					String showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));
					
					ServiceEntity temp = new ServiceEntity();
					temp.setId(id);
					temp.setName(name);
					temp.setSubName(subName);
					temp.setLogo(logo);
					temp.setCatalogIds(new String[]{catalogId});
					temp.setShowType(showtype);
					temp.setData(data);
					temp.setDesc(desc);
					temp.setPath(path);
					temp.setType(type);
                	// Each row becomes a new ServiceEntity with a one-element catalog id array.
                	arrayList.add(temp);
				}
                
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Runs after the cursor is closed; ending the transaction regardless of outcome
                // keeps the shared connection from being left inside an open transaction.
                database.endTransaction();
            }
            return arrayList;
        }
	
	/**
	 * 通过类别ID，获取列表
	 * @param catalogId
	 * @return
	 */
	public ArrayList<ServiceEntity> loadByCatalogId(String catalogId){
            ArrayList<ServiceEntity> arrayList;
            Cursor cursor = null;
            
            arrayList = new ArrayList<ServiceEntity>();
            database.beginTransaction();
            try {
            	// Ordered by _id rather than service_sort, and service_sort isn't selected at all,
            	// so the entities carry no sort value.
            	cursor = 
                database.query("serviceTable", 
                        new String[]{
                                "_id", "service_id", "service_name",
                                "service_subname", "service_logo", "service_desc", 
                                "service_type", "service_path", "service_showtype", 
                                "service_data", "service_catalogid"
                        }, 
                        "service_catalogid=?", new String[]{catalogId}, 
                        null, null, "_id"
                		);
            	// The catalog id column is not read back, because every matching row equals the
            	// argument used below.
            	while(cursor.moveToNext()){
					String id = cursor.getString(cursor.getColumnIndex("service_id"));
					String name = cursor.getString(cursor.getColumnIndex("service_name"));
					String subName = cursor.getString(cursor.getColumnIndex("service_subname"));
					String logo = cursor.getString(cursor.getColumnIndex("service_logo"));
					String desc = cursor.getString(cursor.getColumnIndex("service_desc"));
					String type = cursor.getString(cursor.getColumnIndex("service_type"));
					String path = cursor.getString(cursor.getColumnIndex("service_path"));
					String data = cursor.getString(cursor.getColumnIndex("service_data"));
					String showtype = cursor.getString(cursor.getColumnIndex("service_showtype"));
					
					ServiceEntity temp = new ServiceEntity();
					temp.setId(id);
					temp.setName(name);
					temp.setSubName(subName);
					temp.setLogo(logo);
					// Reuses the method's catalogId argument, so each entity gets exactly that one
					// id even if the service was given several when saved.
					temp.setCatalogIds(new String[]{catalogId});
					temp.setShowType(showtype);
					temp.setData(data);
					temp.setDesc(desc);
					temp.setPath(path);
					temp.setType(type);
                	arrayList.add(temp);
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
            // Empty when the catalog has no services or the query threw; the caller can't tell
            // those two cases apart.
            return arrayList;
        }
}
