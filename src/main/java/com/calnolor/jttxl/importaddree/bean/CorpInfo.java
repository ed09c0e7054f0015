package com.calnolor.jttxl.importaddree.bean;

import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.List;

public class CorpInfo {

	private String corpName;
	private String corpCode;
	
	private boolean leaf;
	private List<CorpInfo> children = new ArrayList<CorpInfo>();
	
	private List<WeixinInfo> weixinList = new ArrayList<WeixinInfo>();
	
	private int depth;

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	private boolean visible;
	
	public boolean getVisible(){
		return visible;
	}
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	public String getCorpName() {
		return corpName;
	}
	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	public boolean getLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public List<CorpInfo> getChildren() {
		return children;
	}
	public void setChildren(List<CorpInfo> children) {
		this.children = children;
	}
	
	private boolean expanded;
	private boolean checked;
	private boolean selected;
	
	private boolean expandable;

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
