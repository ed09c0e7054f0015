/*
 * Keeps a single process-wide, mutable list of ChannelItem objects in a static field; instances
 * carry no state.
 */
package com.calnolor.jttxl.ui.im.workplatform.manager;

import com.calnolor.jttxl.ui.im.workplatform.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelManage {

	/***
	 * 所有的栏目
	 */
	public static List<ChannelItem> channelItems = new ArrayList<>();

	public ChannelManage() {

	}

}
