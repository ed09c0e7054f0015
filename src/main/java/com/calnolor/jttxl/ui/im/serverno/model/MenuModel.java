/*
 * Holds the string fields of one service-number menu entry, each with plain accessors: ids, parent
 * link, names, link and message contents, and sort keys. compareTo is the only logic. It orders
 * menus by their first sort key when both sides have one and falls back to the second key
 * otherwise, treating keys that fail to parse as 0.
 */
package com.calnolor.jttxl.ui.im.serverno.model;

import android.text.TextUtils;

/**
 * 服务号菜单实体类。
 */
public class MenuModel implements Comparable<MenuModel> {

	private String menuid;// 菜单id
	private String keyvalue;// 菜单键值
	private String menuname;// 菜单名称
	private String fixed_messages;// 固定消息
	private String corpid;
	private String parentid;// 父菜单id
	private String login;
	private String menuconn;// 菜单链接
	private String graphic_message;
	private String urladdress;
	private String lastmenutype;
	private String main_id;
	/**
	 * Sort keys are kept as strings; compareTo reads only menusortone and menusorttwo.
	 */
	private String menusortone, menusorttwo, menusortthree;
	private String menutype;
	private String servicenoid;
	private String servicenomenu;

	public String getUrladdress() {
		return urladdress;
	}

	public void setUrladdress(String urladdress) {
		this.urladdress = urladdress;
	}

	public String getGraphic_message() {
		return graphic_message;
	}

	public void setGraphic_message(String graphic_message) {
		this.graphic_message = graphic_message;
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public String getMain_id() {
		return main_id;
	}

	public void setMain_id(String main_id) {
		this.main_id = main_id;
	}

	public String getMenuid() {
		return menuid;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getFixed_messages() {
		return fixed_messages;
	}

	public void setFixed_messages(String fixed_messages) {
		this.fixed_messages = fixed_messages;
	}

	public String getLastmenutype() {
		return lastmenutype;
	}

	public void setLastmenutype(String lastmenutype) {
		this.lastmenutype = lastmenutype;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getMenuconn() {
		return menuconn;
	}

	public void setMenuconn(String menuconn) {
		this.menuconn = menuconn;
	}

	public String getMenusortone() {
		return menusortone;
	}

	public void setMenusortone(String menusortone) {
		this.menusortone = menusortone;
	}

	public String getMenusorttwo() {
		return menusorttwo;
	}

	public void setMenusorttwo(String menusorttwo) {
		this.menusorttwo = menusorttwo;
	}

	public String getMenusortthree() {
		return menusortthree;
	}

	public void setMenusortthree(String menusortthree) {
		this.menusortthree = menusortthree;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}
	


	public String getServicenoid() {
		return servicenoid;
	}

	public void setServicenoid(String servicenoid) {
		this.servicenoid = servicenoid;
	}

	public String getServicenomenu() {
		return servicenomenu;
	}

	public void setServicenomenu(String servicenomenu) {
		this.servicenomenu = servicenomenu;
	}

	@Override
	public int compareTo(MenuModel another) {

		String menusortone1, menusortone2;

		menusortone1 = this.getMenusortone();
		menusortone2 = another.getMenusortone();

		// The first key is used only when both menus have a non-empty value. If either side lacks
		// it, both menus are compared by the second key, which may give a different order than the
		// first key would.
		if (!TextUtils.isEmpty(menusortone1) && !TextUtils.isEmpty(menusortone2)) {
			int one = 0;
			int two = 0;

			// A value that fails to parse leaves its side at 0 after the stack trace is printed,
			// so "abc" ranks the same as "0".
			try {
				one = Integer.parseInt(menusortone1);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			try {
				two = Integer.parseInt(menusortone2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (one > two) {
				return 1;
			} else if (one < two) {
				return -1;
			} else {
				return 0;
			}

		} else {

			// Example: this menu has menusortone "3" and the other has none, so menusorttwo
			// decides. With "2" against null, null fails to parse and counts as 0, and the result
			// is 1.
			menusortone1 = this.getMenusorttwo();
			menusortone2 = another.getMenusorttwo();

			int one = 0;
			int two = 0;

			// There is no emptiness check here, so a null or empty second key falls back to 0
			// instead of propagating an exception.
			try {
				one = Integer.parseInt(menusortone1);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			try {
				two = Integer.parseInt(menusortone2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (one > two) {
				return 1;
			} else if (one < two) {
				return -1;
			} else {
				return 0;
			}
		}
	}

}
