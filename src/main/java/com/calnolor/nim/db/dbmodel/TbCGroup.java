/*
 * Describes the SQLite table tb_c_group, which holds group chats, and maps one of its rows to a
 * plain object. The column-name constants are used to build the create-table text and the
 * statement strings. The object carries six of those columns as strings, set either through the
 * constructor or through the setters.
 */
package com.calnolor.nim.db.dbmodel;

/**
 * 群聊表
 */
public class TbCGroup {
	public TbCGroup(){}
	
	/**
	 * Sets all six fields at once. The session_id and mark columns have no field here, so this
	 * object never carries them.
	 */
	public TbCGroup(String groupId, String groupName, String groupSign,
			String groupPicture, String groupCapacity, String groupType) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupSign = groupSign;
		this.groupPicture = groupPicture;
		this.groupCapacity = groupCapacity;
		this.groupType = groupType;
	}

	// 群组编码
	public static final String KEY_GROUP_ID = "group_id";
	// 会话编码
	public static final String KEY_SESSION_ID = "session_id";
	// 群名称
	public static final String KEY_GROUP_NAME = "group_name";
	//群标识
	public static final String KEY_GROUP_SIGN = "group_sign";
	// 群图片
	public static final String KEY_GROUP_PICTURE = "group_picture";
	// 群容量
	public static final String KEY_GROUP_CAPACITY = "group_capacity";
	// 群类型
	public static final String KEY_GROUP_TYPE = "group_type";
	// 扩展字段
	public static final String KEY_MARK1 = "mark1";
	public static final String KEY_MARK2 = "mark2";
	public static final String KEY_MARK3 = "mark3";

	public static final String TABLE_NAME = "tb_c_group";
	
	/**
	 * Lists the columns that have fields. session_id and the mark columns are left out.
	 */
	public static final String[] TABLE_COLUMNS = { KEY_GROUP_ID, KEY_GROUP_NAME,KEY_GROUP_SIGN,
			KEY_GROUP_SIGN, KEY_GROUP_PICTURE, KEY_GROUP_CAPACITY,KEY_GROUP_TYPE};

	/**
	 * The columns have no declared types, which SQLite allows. Because group_id is the primary
	 * key, the table holds at most one row per group id. mark4 is written as a literal name rather
	 * than a constant.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists tb_c_group("
			+ TbCGroup.KEY_GROUP_ID
			+ " primary key not null, "
			+ TbCGroup.KEY_SESSION_ID
			+ ", "
			+ TbCGroup.KEY_GROUP_NAME
			+ ", "
			+ TbCGroup.KEY_GROUP_SIGN
			+ ", "
			+ TbCGroup.KEY_GROUP_PICTURE
			+ ", "
			+ TbCGroup.KEY_GROUP_CAPACITY
			+ ", "
			+ TbCGroup.KEY_GROUP_TYPE
			+ ", "
			+ TbCGroup.KEY_MARK1
			+ ", "
			+ TbCGroup.KEY_MARK2
			+ ", "
			+ TbCGroup.KEY_MARK3
			+ ", "
			+ "mark4);";

	public static final String SQL_DROP_TABLE = "drop table if exists tb_c_group";
	// 插入
	public static final String SQL_PERSIST_GROUP = "INSERT OR IGNORE INTO tb_c_group (group_id,group_name,group_sign ,group_type) VALUES(?,?,?,'0');UPDATE tb_c_group SET group_name=?,group_sign=? where group_id=?";
    //删除
	public static final String SQL_REMOVES_ALL_GROUP = "delete from  tb_c_group";
	// 删除
	public static final String SQL_REMOVES_GROUP = "delete from  tb_c_group where group_id not in(%s)";
	
	/**
	 * Each field matches the column of the same name. Capacity and type are kept as strings like
	 * the others, so callers must parse them if they need numbers.
	 */
	private String groupId;
	private String groupName;
	private String groupSign;
	private String groupPicture;
	private String groupCapacity;
	private String groupType;
	public String getGroupCapacity() {
		return groupCapacity;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public String getGroupPicture() {
		return groupPicture;
	}
	public String getGroupSign() {
		return groupSign;
	}
	public String getGroupType() {
		return groupType;
	}
	public void setGroupCapacity(String groupCapacity) {
		this.groupCapacity = groupCapacity;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setGroupPicture(String groupPicture) {
		this.groupPicture = groupPicture;
	}
	public void setGroupSign(String groupSign) {
		this.groupSign = groupSign;
	}
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
	/**
	 * Lists the six fields in declaration order, and fields that are unset print as null.
	 */
	@Override
	public String toString() {
		return "TbCGroup [groupId=" + groupId + ", groupName=" + groupName
				+ ", groupSign=" + groupSign + ", groupPicture=" + groupPicture
				+ ", groupCapacity=" + groupCapacity + ", groupType="
				+ groupType + "]";
	}
	
}
