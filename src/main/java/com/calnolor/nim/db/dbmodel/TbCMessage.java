/*
 * Names the message table and its columns, builds its create and drop SQL, and keeps two paging
 * queries that read messages either for a group, through tb_c_group, or for a single-chat user,
 * through tb_c_sessions, both joined on session_id. Both queries return the same eleven columns in
 * the same order, message_id at index 0 through mark2 at index 10, so one row mapper can read
 * either. Their three placeholders take the group id or join user, then the row offset, then the
 * row count, so arguments (id, 20, 20) give the second page of twenty, newest first. message_id
 * breaks ties between messages with equal dates.
 */
package com.calnolor.nim.db.dbmodel;

/**
 * 消息表
 */
public class TbCMessage {

	/**
	 * SQL_DROP_TABLE uses this constant but SQL_CREATE_TABLE spells the name out, so a rename must
	 * change both.
	 */
	public static final String TABLE_NAME = "tb_c_message";
	
	// 消息编码
	public static final String KEY_MESSAGE_ID = "message_id";
	// 会话编码
	public static final String KEY_SESSION_ID = "session_id";
	// 发送日期
	public static final String KEY_MESSAGE_DATE = "message_date";
	// 消息内容
	public static final String KEY_MESSAGE_CONTENT = "message_content";
	// 发送人员
	public static final String KEY_MESSAGE_SEND_MAN = "message_send_man";
	// 接收人员
	public static final String KEY_MESSAGE_REC_MAN = "message_rec_man";
	// 消息类型
	public static final String KEY_MESSAGE_TYPE = "message_type";
	// 消息类别
	public static final String KEY_MESSAGE_SORT = "message_sort";
	// 消息地址
	public static final String KEY_MESSAGE_PIC_ADDR = "message_pic_addr";
	// 阅读标志
	public static final String KEY_MESSAGE_READ_FLAG = "message_read_flag";
	// 发送状态
	public static final String KEY_MESSAGE_SEND_STATUS = "message_send_status";
	// 扩展字段
	public static final String KEY_MARK1 = "mark1";
	public static final String KEY_MARK2 = "mark2";
	public static final String KEY_MARK3 = "mark3";
	public static final String KEY_MARK4 = "mark4";
	
	public static final String[] TABLE_COLUMNS = { };
	
	/**
	 * message_id is the primary key, so inserting an existing id fails; the other columns are
	 * untyped.
	 */
	public static final String SQL_CREATE_TABLE = "create table if not exists tb_c_message("
			+ TbCMessage.KEY_MESSAGE_ID
			+ " primary key not null, "
			+ TbCMessage.KEY_SESSION_ID
			+ ", "
			+ TbCMessage.KEY_MESSAGE_DATE
			+ ", "
			+ TbCMessage.KEY_MESSAGE_CONTENT
			+ ", "
			+ TbCMessage.KEY_MESSAGE_SEND_MAN
			+ ", "
			+ TbCMessage.KEY_MESSAGE_REC_MAN
			+ ", "
			+ TbCMessage.KEY_MESSAGE_TYPE
			+ ", "
			+ TbCMessage.KEY_MESSAGE_SORT
			+ ", "
			+ TbCMessage.KEY_MESSAGE_PIC_ADDR
			+ ", "
			+ TbCMessage.KEY_MESSAGE_READ_FLAG
			+ ", "
			+ TbCMessage.KEY_MESSAGE_SEND_STATUS
			+ ", "
			+ TbCMessage.KEY_MARK1
			+ ", "
			+ TbCMessage.KEY_MARK2
			+ ", "
			+ TbCMessage.KEY_MARK3
			+ ", "+ TbCMessage.KEY_MARK4 + ");";

	// 删除表sql
	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;
	
	//查询群组消息
	public static final String  SQL_SELECT_GROUP_MSG = "select t1.message_id, t1.message_date, t1.message_content, t1.message_send_man, t1.message_rec_man, t1.message_type, t1.message_sort, t1.message_pic_addr,  t1.message_send_status, t1.mark1, t1.mark2 from tb_c_group t0 join tb_c_message t1 on t1.session_id=t0.session_id where t0.group_id=? order by t1.message_date desc,t1.message_id desc limit ?,?";
	
	//查询单聊消息
	public static final String  SQL_SELECT_SINGLE_MSG = "select t1.message_id, t1.message_date, t1.message_content, t1.message_send_man,   t1.message_rec_man, t1.message_type, t1.message_sort, t1.message_pic_addr,   t1.message_send_status, t1.mark1, t1.mark2   from tb_c_sessions t0 join tb_c_message t1 on t1.session_id=t0.session_id  where t0.join_user=? order by t1.message_date desc,t1.message_id desc limit ? , ?";

}
