package com.calnolor.video.caller;

/**
 * One employee of the company address book, as the caller card, the SMS card and the chat code
 * read it from tb_c_employee.
 */
public class Employee {
	private String empid;
	private String name;
	private String mobile;
	private String email;
	private String addr;
	private String picture;
	private String fax;
	private String firstWord;
	private String companyId;
	private String headship;
	private String department;

	/**
	 * Only the seven contact fields are set here. firstWord and companyId stay null until their
	 * setters run, so readers of getFirstWord must allow for null.
	 */
	public Employee(String empid, String name, String mobile, String email, String addr,
			String picture, String fax) {
		this.empid = empid;
		this.name = name;
		this.mobile = mobile;
		this.email = email;
		this.addr = addr;
		this.picture = picture;
		this.fax = fax;
	}

	public String getEmpid() {
		return empid;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	/** 头像文件名 */
	public String getPicutre() {
		return picture;
	}

	/** 姓名拼音首字母 */
	public String getFirstWord() {
		return firstWord;
	}

	public void setFirstWord(String firstWord) {
		this.firstWord = firstWord;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/** 职位 */
	public String getHeadship() {
		return headship;
	}

	/** 部门 */
	public String getDepartment() {
		return department;
	}
}
