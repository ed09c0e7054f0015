package com.calnolor.jttxl.phonestate;

import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 来电名片用的成员列表工具
 */
public class WeixinInfoListTool {

	private WeixinInfoListTool() {
	}

	/**
	 * 每个企业只留第一个成员（保持原顺序）；null 返回空表
	 */
	public static List<WeixinInfo> distinctByCorpId(List<WeixinInfo> list) {
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		if (list == null) {
			return result;
		}
		Set<String> corpIds = new LinkedHashSet<String>();
		for (WeixinInfo info : list) {
			if (info != null && corpIds.add(String.valueOf(info.getCorpId()))) {
				result.add(info);
			}
		}
		return result;
	}
}
