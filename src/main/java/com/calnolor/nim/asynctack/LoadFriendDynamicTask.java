package com.calnolor.nim.asynctack;

import android.content.Context;
import android.text.TextUtils;

import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.model.FriendDynamic.Comment;
import com.calnolor.nim.model.FriendDynamic.Praise;
import com.calnolor.nim.utily.http.HttpClientUtil;
import com.calnolor.video.caller.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of friend posts from a server and parses the JSON into FriendDynamic objects,
 * each with its praises, comments and picture paths. runTask assembles the request and sends it
 * with HttpClientUtil.request. The parameters are the current user's company ids joined by commas,
 * the user id, an optional curTime, curPage and a fixed page size of 10. parseDynamics then adds
 * "curTime" and "data" to the result map, which the callback receives under task id 0. Each
 * parsing helper catches JSONException and returns whatever it had built by then.
 */
public class LoadFriendDynamicTask extends BaseAsyncTask {
  private IMSQLiteTemplate template;
  private DBManager dbManager;

	public LoadFriendDynamicTask(Context context) {
		super(context, 0);
    String databaseName = Constants.getDatabaseName();
    // Both fields are still null inside the constructor, so both lookups always run.
    if (dbManager == null) {
      dbManager = DBManager.getInstance(context, databaseName);
    }
    if (template == null) {
      template = IMSQLiteTemplate.getInstance(dbManager);
    }
	}
	/**
	 * 解析点赞: 每项取realName和userPraiseId.userId
	 */
	private static List<Praise> parsePraises(JSONArray praiseJsonArray){
		// A JSONException stops the loop but keeps earlier items. For example, a bad entry at
		// index 2 returns the first two praises.
		List<Praise> praises = new ArrayList<FriendDynamic.Praise>();
		try {
			for (int i = 0; i < praiseJsonArray.length(); i++) {
				JSONObject praiseOb = praiseJsonArray.getJSONObject(i);
				Praise praise = new FriendDynamic.Praise();
				praise.realName = praiseOb.getString("realName");
				// The praising user's id is nested inside the "userPraiseId" object.
				praise.userId = praiseOb.getJSONObject("userPraiseId").getString("userId");
				
				praises.add(praise);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return praises;
	}
	
	/**
	 * 解析动态
	 * jsonList合并到map二层
	 * @param jsonStr
	 * @param map
	 * @return
	 */
	private static Map<String, Object> parseDynamics(String jsonStr, Map<String, Object> map){
		//解析json(解析规范:top->中->小, String->json->list)
		try {
			// Invalid JSON leaves the map without either key.
			JSONObject top = new JSONObject(jsonStr);
			JSONArray allNewsJsonArray = top.getJSONArray("news");
			String curTime = top.getString("curTime");
			// curTime is stored before the loop, so a failure inside the loop leaves "curTime" set
			// but no "data".
			map.put("curTime", curTime);
			List<FriendDynamic> mapList = new ArrayList<FriendDynamic>();
			//动态1     					:  newsId,newsContent,realName,userId,newsTime,pics[]
			//动态1的点赞   				:  praise[]
			//动态1的点赞的realName和userId	:  userPraiseId.userId,realName
			//动态1的评论[] 				:  comment[]
			
			//遍历解析每个动态
			for (int i = 0; i < allNewsJsonArray.length(); i++) {
				JSONObject newOb = allNewsJsonArray.getJSONObject(i);
				FriendDynamic friendDynamic = new FriendDynamic();
				
				friendDynamic.newsId = newOb.getString("newsId");
				friendDynamic.newsContent = newOb.getString("newsContent");
				friendDynamic.realName = newOb.getString("realName");
				friendDynamic.useId = newOb.getString("userId");
				// newsTime must be numeric; getLong throws for other values, which ends the whole
				// parse.
				friendDynamic.newsTime = newOb.getLong("newsTime");
				
				//每个动态的点赞
				friendDynamic.mPraises = parsePraises(newOb.getJSONArray("praise"));
				//每个动态的评论
				friendDynamic.mComments = parseComments(newOb.getJSONArray("comment"));
				//每个动态的pics
				friendDynamic.pics = parsePics(newOb.getJSONArray("pics"));
				
				//每个动态
				mapList.add(friendDynamic);
			}
			// The list is added only after every post has parsed, so a single bad post drops the
			// whole page.
			map.put("data", mapList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 解析评论
	 */
	private static List<Comment> parseComments(JSONArray commentJsonArray){
		List<Comment> comments = new ArrayList<FriendDynamic.Comment>();
		try {
			for (int i = 0; i < commentJsonArray.length(); i++) {
				JSONObject commentOb = commentJsonArray.getJSONObject(i);
				Comment comment = new Comment();
				comment.commentId = commentOb.getString("commentId");
				comment.commentContent = commentOb.getString("commentContent");
				comment.newsId = commentOb.getString("newsId");
				comment.userId = commentOb.getString("userId");
				comment.realName = commentOb.getString("realName");
				// A JSON null read with getString arrives as the text "null". The next line maps
				// it to an empty string, and the same is done for replyRealName.
				comment.replyUserId = commentOb.getString("replyUserId");
				//解决判空
				comment.replyUserId = (comment.replyUserId.equals("null") ? "" : comment.replyUserId);
				comment.replyRealName = commentOb.getString("replyRealName");
				comment.replyRealName = (comment.replyRealName.equals("null") ? "" : comment.replyRealName);
				
				comments.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comments;
	}
	
	/**
	 * 解析图片
	 */
	private static List<String> parsePics(JSONArray picJsonArray){
		List<String> picPaths = new ArrayList<String>();
		try {
			for (int i = 0; i < picJsonArray.length(); i++) {
				JSONObject picOb = picJsonArray.getJSONObject(i);
				// Each picture path is nested at newsPicId.newsPic.
				String picPath = picOb.getJSONObject("newsPicId").getString("newsPic");

				picPaths.add(picPath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picPaths;
	}

	@Override
	protected final Map<String, Object> runTask(Object... params) {
		//获取参数
 		int length = params.length;
 		// params[0] (URL) and params[1] (page) are required; params[2] (curTime) is optional.
 		String httpUrl = (String) params[0];
 		String curPage = (String) params[1];
 		String curTime = "";
 		if (length>2) {
			 curTime = (String) params[2];
		}
 		//请求参数
		HttpClientUtil httpClientUtil = new HttpClientUtil();
		Map<String, String> httpParams = new HashMap<String, String>();
    String[] employeeCompanyIds = IMSQLiteTemplate.getCompanyIds(IMSQLiteTemplate.currentUserId);
    StringBuilder result = new StringBuilder();
    // The ids are joined with a trailing comma that is trimmed below. For example, {"a","b"} gives
    // "a,b,", which becomes "a,b". An empty array gives "".
    for (String employeeCompanyId : employeeCompanyIds) {
      result.append(employeeCompanyId);
      result.append(",");
    }
    if (result.length() > 0) {
      result.setLength(result.length() - 1);
    }

    httpParams.put("companyIds", result.toString());
    httpParams.put("userId", IMSQLiteTemplate.currentUserId);
 		//不为空则按传递的时间获取数据  
    if (!TextUtils.isEmpty(curTime)) {
      httpParams.put("curTime", curTime);
    }
 		httpParams.put("curPage", curPage);
 		httpParams.put("pageSize", "10");
		//http连接获取json数据
		String jsonStr = HttpClientUtil.request(httpUrl, httpParams);
		System.out.println("##jsonStr:"+jsonStr);
    
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<FriendDynamic> friendDynamics = new ArrayList<>();
		// parseDynamics fills and returns the same map it is given.
		resultMap = parseDynamics(jsonStr, resultMap);
		return resultMap;
	}
}
