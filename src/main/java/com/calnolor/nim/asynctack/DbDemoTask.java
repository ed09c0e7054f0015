package com.calnolor.nim.asynctack;

import android.content.Context;

import com.calnolor.nim.db.DBFactory;
import com.calnolor.nim.db.dbmodel.TbDemo;
import com.calnolor.video.VenusApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one demo table operation in the background, chosen by the Integer in params[0]. It returns
 * a map whose "operate" key echoes the code and, for the two queries, a "tvShowText" string to
 * display.
 */
public class DbDemoTask extends BaseAsyncTask {
	/**
	 * Keeps the parameters of the most recent run.
	 */
	Object[] args;//本次任务的参数

	public DbDemoTask(Context context) {
		super(context, 1);
	}

	@Override
	protected final Map<String, Object> runTask(Object... params) {
		args = params;
		// params[0] must be a non-null Integer; otherwise the cast or the unboxing throws.
		int operate = (Integer) params[0];
		Map<String, Object> resultMap = new HashMap<String, Object>();
		DBFactory dbFactory = DBFactory.getInstance(VenusApplication.getInstance());
		
		if (operate==1) {//建表
			dbFactory.demoDAO.createTable();
			resultMap.put("operate", 1);
		}else if (operate==2) {//删表
			dbFactory.demoDAO.dropTable();
			resultMap.put("operate", 2);
		}else if (operate==3) {//无关联通讯录查询
			String tvShowText = dbFactory.demoDAO.queryDemoPage();
			resultMap.put("operate", 3);
			resultMap.put("tvShowText", tvShowText);
		}else if (operate==4) {//关联通讯录查询
			List<TbDemo> tbDemos = dbFactory.demoDAO.queryHelloDemos();
			resultMap.put("operate", 4);
			// The linked query's rows are shown through the list's toString.
			resultMap.put("tvShowText", tbDemos.toString());
		}
		
		
		// A code outside 1 to 4 returns an empty map with no "operate" key.
		return resultMap;
	}
}
