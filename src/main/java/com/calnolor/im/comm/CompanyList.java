package com.calnolor.im.comm;

import java.io.Serializable;

/**
 * 公司: one row of tb_c_company. Passed between screens as a Serializable extra.
 */
public class CompanyList implements Serializable {
	/**
	 * Kept fixed so an extra written before a field change can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	/** company_id */
	public String id;
	/** company_name */
	public String name;
	/** org_flag: "0" a flat company (employees only), "1" a company with a department tree */
	public String orgFlag;
	/** chosen in a picker */
	public boolean selected;
}
