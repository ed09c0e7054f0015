/*
 * Holds one mail account's settings: the owning company and mailbox, incoming and SMTP server
 * addresses, ports and SSL flags, and audit fields for creation, update and deletion. It has no
 * logic of its own; every field is read and written through a plain getter and setter.
 */
package com.calnolor.jttxl.mail.bean;

import java.util.Date;

/**
 * 账号的配置文件
 */

public class MailConfig {
	private String mailid;// 邮箱ID
	private String corpid;// 所属企业
	/**
	 * Account type is a plain int, and this class defines no values for it.
	 */
	private int mailtype;// 邮箱类型
	private String mailname;// 邮箱名称
	private String maildomain;// 邮箱地址
	private String mailimg;// 邮箱图片名称或网络地址
	private String receiveprotocol;// 接收协议
	private String receiveadderss;// 接收地址
	/**
	 * Ports are stored as text rather than numbers, and nothing here checks that they are numeric.
	 */
	private String receiveport;// 接收端口
	/**
	 * SSL is an int flag rather than a boolean, and this class gives no meaning to its values;
	 * smtpssl is the same.
	 */
	private int receivessl;// 接收端口是否SSL加密
	private String smtpaddress;// SMTP地址
	private String smtpport;// 发送端口
	private int smtpssl;// 发送端口是否SSL加密
	/**
	 * 邮箱的描述
	 */
	private String remark;
	/**
	 * 创建ID
	 */
	private String createid;
	/**
	 * 创建时间
	 */
	private Date createtime;
	/**
	 * 最后更新ID
	 */
	private String updateid;
	/**
	 * 最后更新时间
	 */
	private Date updatetime;
	/**
	 * 删除标志
	 */
	private String delflag;

	public String getMailid() {
		return mailid;
	}

	public void setMailid(String mailid) {
		this.mailid = mailid;
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public int getMailtype() {
		return mailtype;
	}

	public void setMailtype(int mailtype) {
		this.mailtype = mailtype;
	}

	public String getMailname() {
		return mailname;
	}

	public void setMailname(String mailname) {
		this.mailname = mailname;
	}

	public String getMaildomain() {
		return maildomain;
	}

	public void setMaildomain(String maildomain) {
		this.maildomain = maildomain;
	}

	public String getMailimg() {
		return mailimg;
	}

	public void setMailimg(String mailimg) {
		this.mailimg = mailimg;
	}

	public String getReceiveprotocol() {
		return receiveprotocol;
	}

	public void setReceiveprotocol(String receiveprotocol) {
		this.receiveprotocol = receiveprotocol;
	}

	public String getReceiveadderss() {
		return receiveadderss;
	}

	public void setReceiveadderss(String receiveadderss) {
		this.receiveadderss = receiveadderss;
	}

	public String getReceiveport() {
		return receiveport;
	}

	public void setReceiveport(String receiveport) {
		this.receiveport = receiveport;
	}

	public int getReceivessl() {
		return receivessl;
	}

	public void setReceivessl(int receivessl) {
		this.receivessl = receivessl;
	}

	public String getSmtpaddress() {
		return smtpaddress;
	}

	public void setSmtpaddress(String smtpaddress) {
		this.smtpaddress = smtpaddress;
	}

	public String getSmtpport() {
		return smtpport;
	}

	public void setSmtpport(String smtpport) {
		this.smtpport = smtpport;
	}

	public int getSmtpssl() {
		return smtpssl;
	}

	public void setSmtpssl(int smtpssl) {
		this.smtpssl = smtpssl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateid() {
		return createid;
	}

	public void setCreateid(String createid) {
		this.createid = createid;
	}

	public Date getCreatetime() {
		return createtime;
	}

	/**
	 * Keeps the caller's Date object itself, and getCreatetime returns that same object, so
	 * changing it afterwards changes this config.
	 */
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public String getUpdateid() {
		return updateid;
	}

	public void setUpdateid(String updateid) {
		this.updateid = updateid;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	/**
	 * Like setCreatetime, this stores the passed Date by reference.
	 */
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public String getDelflag() {
		return delflag;
	}

	/**
	 * The deletion flag is free text, and no value is checked here.
	 */
	public void setDelflag(String delflag) {
		this.delflag = delflag;
	}

}
