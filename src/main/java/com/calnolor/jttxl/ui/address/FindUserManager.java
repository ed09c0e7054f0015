/*
 * Searches an organization tree depth first for the node whose id equals targetId, loading each
 * node's members from the WeixinService as it goes. checkUser and searchUsers call each other: a
 * node that does not match has its members searched, and the static found flag stops the loops
 * once a match is hit. On a match, the whole list holding it is added to results. matchIndexes
 * gets the index at that level, then the index at each level above as the recursion unwinds.
 */
package com.calnolor.jttxl.ui.address;

import android.app.Activity;

import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FindUserManager {
	Activity activity = null;
	public static String matchedId;
	String targetId = "";

	Stack<WeixinInfo> history;// 保存答案历史信息
	ArrayList<Integer> matchIndexes = new ArrayList<Integer>();
	List<WeixinInfo> results = new ArrayList<WeixinInfo>();

	public static boolean found = false;
	WeixinService weixinService;

	public List<WeixinInfo> getResults() {
		return results;
	}

	public FindUserManager() {
	}

	/**
	 * Clears only the static found flag; results and matchIndexes keep their entries from earlier
	 * searches.
	 */
	public void reset() {
		found = false;
	}

	public void setWeixinService(WeixinService weixinService) {
		this.weixinService = weixinService;
	}

	public int searchDepth = 1;

	public void searchUsers(List<WeixinInfo> info) {
		if (results != null) {// 结果不为空
			int j = 0;
			while (j < info.size()) {
				WeixinInfo node = info.get(j);
				if (checkUser(node)) {// 如果找到，加入答案链
					results.addAll(info);
					matchIndexes.add(j);
					found = true;
					return;
				} else {
					// Reached when a deeper checkUser found the target: this level's index is
					// recorded and the remaining siblings are skipped.
					if (found) {
						matchIndexes.add(j);
						if (history != null) {
							history.add(1, node);
						}
						return;
					}
				}
				j++;
			}
		} else {
			LogUtils.logError("null——————", "没有数据了");
		}

	}

	public Boolean checkUser(WeixinInfo node) {
		String id = node.getId();
		@SuppressWarnings("unused")
		String name = node.getPartName();
		if (targetId.equals(id)) {
			matchedId = id;
			return true;
		} else {

			List<WeixinInfo> newaddress = new ArrayList<WeixinInfo>();
			List<WeixinInfo> MemberInfos = weixinService.getOrgMembers(node.getId(), activity);
			newaddress.addAll(MemberInfos);

			searchUsers(newaddress);
			// Incremented after every expanded node and never decremented, so it counts expansions
			// rather than the current depth.
			searchDepth++;
		}
		return false;
	}



}
