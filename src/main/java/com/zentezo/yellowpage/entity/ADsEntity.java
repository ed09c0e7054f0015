package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 广告实体类
 *
 */
public class ADsEntity implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, including times, priority and ID lists, so parsing is left to
	 * callers.
	 */
	private String act_id;
	private String act_name;
	private String act_logoId;
	private String act_bannerId;
	private String act_URL;
	private String act_start_time;
	private String act_end_time;
	private String act_attributions;
	/**
	 * Holds several page IDs in one string. The separator is not set by this class.
	 */
	private String act_pageIds;
	/**
	 * Priority is kept as text, so comparing it as text orders "10" before "9".
	 */
	private String act_priority;
	private String act_note;
	private String act_create_time;
	private String act_operator;
	private String act_last_modify_time;
	private String act_user_id;
	/**
	 * Holds several catalog IDs in one string, like act_pageIds.
	 */
	private String act_catalogIds;
	private String act_positions;

	
	
	/**
	 * 活动编码
	 * @return
	 */
	public String getAct_id() {
		return act_id;
	}

	/**
	 * 活动编码
	 * @param act_id
	 */
	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	/**
	 * 活动名称
	 * @return
	 */
	public String getAct_name() {
		return act_name;
	}

	/**
	 * 活动名称
	 * @param act_name
	 */
	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	/**
	 * logo 图标路径
	 * @return
	 */
	public String getAct_logoId() {
		return act_logoId;
	}

	/**
	 * logo 图标路径
	 * @param act_logoId
	 */
	public void setAct_logoId(String act_logoId) {
		this.act_logoId = act_logoId;
	}

	/**
	 * Banner 数据ID或者URL地址
	 * @return
	 */
	public String getAct_bannerId() {
		return act_bannerId;
	}

	/**
	 * Banner 数据ID或者URL地址
	 * @param act_bannerId
	 */
	public void setAct_bannerId(String act_bannerId) {
		this.act_bannerId = act_bannerId;
	}

	/**
	 * logo图标和条幅点击后跳转地址
	 * @return
	 */
	public String getAct_URL() {
		return act_URL;
	}

	/**
	 * logo图标和条幅点击后跳转地址
	 * @param act_URL
	 */
	public void setAct_URL(String act_URL) {
		this.act_URL = act_URL;
	}

	/**
	 * 活动开始日期
	 * @return
	 */
	public String getAct_start_time() {
		return act_start_time;
	}

	/**
	 * 活动开始日期
	 * @param act_start_time
	 */
	public void setAct_start_time(String act_start_time) {
		this.act_start_time = act_start_time;
	}

	/**
	 * 活动结束日期
	 * @return
	 */
	public String getAct_end_time() {
		return act_end_time;
	}

	/**
	 * 活动结束日期
	 * @param act_end_time
	 */
	public void setAct_end_time(String act_end_time) {
		this.act_end_time = act_end_time;
	}

	/**
	 * 归属地区
	 * @return
	 */
	public String getAct_attributions() {
		return act_attributions;
	}

	/**
	 * 归属地区
	 * @param act_attributions
	 */
	public void setAct_attributions(String act_attributions) {
		this.act_attributions = act_attributions;
	}

	/**
	 * 投放页面集合
	 * @return
	 */
	public String getAct_pageIds() {
		return act_pageIds;
	}

	/**
	 * 投放页面集合
	 * @param act_pageIds
	 */
	public void setAct_pageIds(String act_pageIds) {
		this.act_pageIds = act_pageIds;
	}

	/**
	 * 优先级
	 * @return
	 */
	public String getAct_priority() {
		return act_priority;
	}

	/**
	 * 优先级
	 * @param act_priority
	 */
	public void setAct_priority(String act_priority) {
		this.act_priority = act_priority;
	}

	/**
	 * 备注
	 * @return
	 */
	public String getAct_note() {
		return act_note;
	}

	/**
	 * 备注
	 * @param act_note
	 */
	public void setAct_note(String act_note) {
		this.act_note = act_note;
	}

	/**
	 * 创建时间
	 * @return
	 */
	public String getAct_create_time() {
		return act_create_time;
	}

	/**
	 * 创建时间
	 * @param act_create_time
	 */
	public void setAct_create_time(String act_create_time) {
		this.act_create_time = act_create_time;
	}

	/**
	 * 运营人员名称
	 * @return
	 */
	public String getAct_operator() {
		return act_operator;
	}

	/**
	 * 运营人员名称
	 * @param act_operator
	 */
	public void setAct_operator(String act_operator) {
		this.act_operator = act_operator;
	}

	/**
	 * 最后修改时间
	 * @return
	 */
	public String getAct_last_modify_time() {
		return act_last_modify_time;
	}

	/**
	 * 最后修改时间
	 * @param act_last_modify_time
	 */
	public void setAct_last_modify_time(String act_last_modify_time) {
		this.act_last_modify_time = act_last_modify_time;
	}

	/**
	 * 修改人员
	 * @return
	 */
	public String getAct_user_id() {
		return act_user_id;
	}

	/**
	 * 修改人员
	 * @param act_user_id
	 */
	public void setAct_user_id(String act_user_id) {
		this.act_user_id = act_user_id;
	}
	/**
	 * 目录ID集合
	 * @return
	 */
	public String getAct_catalogIds() {
		return act_catalogIds;
	}
	/**
	 * 目录ID集合
	 */
	public void setAct_catalogIds(String act_catalogIds) {
		this.act_catalogIds = act_catalogIds;
	}
	/**
	 * 投放位置
	 * @return
	 */
	public String getAct_positions() {
		return act_positions;
	}
	/**
	 * 投放位置
	 */
	public void setAct_positions(String act_positions) {
		this.act_positions = act_positions;
	}
	
	
}
