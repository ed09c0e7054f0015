package com.rennodor.officesms.model.tool;

import com.rennodor.officesms.model.bean.vo.SmsHistoryItem;

import java.util.Comparator;

public class SmsListSortTool implements Comparator{

	@Override
	public int compare(Object obj1, Object obj2) {//降序排序 
		SmsHistoryItem item1 = (SmsHistoryItem)obj1;
		SmsHistoryItem item2 = (SmsHistoryItem)obj2;
		// Sorts by lastestEditTime, newest first. Equal times compare as equal.
		if(item1.getLastestEditTime() < item2.getLastestEditTime()){
			return 1;
		}else if(item1.getLastestEditTime() > item2.getLastestEditTime())
			return -1;
		else
			return 0;
	}

}
