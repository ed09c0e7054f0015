package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

/**
 * 通知接收人
 */
public class noticeBean
{
	/**
	 * Filled from a name#tel#memberId#avatar#email string in VoiceNoticeActivity.setMembers.
	 * Fields missing from that string stay null.
	 */
	private String name; // 名称
	private String tel; // 号码
	private String memberId; // 成员Id
	private String avatar; // 头像
	private String email; // 邮箱

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTel()
	{
		return tel;
	}

	public void setTel(String tel)
	{
		this.tel = tel;
	}

	public String getMemberId()
	{
		return memberId;
	}

	public void setMemberId(String memberId)
	{
		this.memberId = memberId;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
}
