package com.calnolor.nim.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员详情: one record of a person in one company (tb_c_employee joined with tb_c_company), as
 * the profile screen shows it. A person who works in several departments of a company has one
 * record per department.
 */
public class Emp {
	private String id;
	private String name;
	private String mobile;
	private String mobileShort;
	private String tel;
	private String fax;
	private String company;
	private String parentDept;
	private String headship;
	private String mood;
	private String imgUrl;

	public Emp(String id, String name, String mobile, String mobileShort, String tel, String fax,
			String company, String parentDept, String headship, String imgUrl) {
		this.id = id;
		this.name = name;
		this.mobile = mobile;
		this.mobileShort = mobileShort;
		this.tel = tel;
		this.fax = fax;
		this.company = company;
		this.parentDept = parentDept;
		this.headship = headship;
		this.imgUrl = imgUrl;
	}

	/**
	 * Lines of one profile page: 1 contact numbers, 2 company, department and headship, 3 fax.
	 * Empty values are left out.
	 */
	public static List<DetailVo> parseVo(int page, Emp emp) {
		List<DetailVo> list = new ArrayList<DetailVo>();
		// The result is never null; a null emp gives an empty list.
		if (emp == null) {
			return list;
		}
		// Pages count from 1. Any other page number gives an empty list.
		if (page == 1) {
			// All three numbers are TYPE_PHONE, so each gets the call and message actions.
			add(list, "手机", emp.mobile, DetailVo.TYPE_PHONE);
			add(list, "短号", emp.mobileShort, DetailVo.TYPE_PHONE);
			add(list, "座机", emp.tel, DetailVo.TYPE_PHONE);
		} else if (page == 2) {
			add(list, "公司", emp.company, DetailVo.TYPE_TEXT);
			add(list, "部门", emp.parentDept, DetailVo.TYPE_TEXT);
			add(list, "职位", emp.headship, DetailVo.TYPE_TEXT);
		} else if (page == 3) {
			add(list, "传真", emp.fax, DetailVo.TYPE_TEXT);
		}
		return list;
	}

	/**
	 * Page 2 for a person with several records: department and headship of each record.
	 */
	public static List<DetailVo> parseVoForDW(List<Emp> emps) {
		List<DetailVo> list = new ArrayList<DetailVo>();
		if (emps == null) {
			return list;
		}
		// Only the first record's company is shown, so the records are expected to share one
		// company.
		if (emps.size() > 0) {
			add(list, "公司", emps.get(0).company, DetailVo.TYPE_TEXT);
		}
		// With two complete records the lines are 公司, 部门, 职位, 部门, 职位.
		for (Emp emp : emps) {
			add(list, "部门", emp.parentDept, DetailVo.TYPE_TEXT);
			add(list, "职位", emp.headship, DetailVo.TYPE_TEXT);
		}
		return list;
	}

	private static void add(List<DetailVo> list, String label, String value, int type) {
		// Null and "" are both left out; a value of only spaces is kept.
		if (!TextUtils.isEmpty(value)) {
			list.add(new DetailVo(label, value, type));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCompany() {
		return company;
	}

	public String getParentDept() {
		return parentDept;
	}

	public String getHeadship() {
		return headship;
	}

	/** 签名 (not kept in the address book tables; null unless set) */
	public String getMood() {
		return mood;
	}

	/** 头像文件名 */
	public String getImgUrl() {
		return imgUrl;
	}
}
