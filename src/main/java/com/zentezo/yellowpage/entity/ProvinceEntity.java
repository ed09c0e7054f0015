package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 省实体类
 * 
 */
public class ProvinceEntity implements Serializable {

	/**
	 * Same fixed serial version value as the catalog and city entities.
	 */
	private static final long serialVersionUID = 7807129540063084902L;
	private String name;// 省名称
	private int provinceId;// 主键id
	/**
	 * Stored as an int flag rather than a boolean. The accessors drop the "is" prefix.
	 */
	private int isMunicipality;// 是否为直辖市

	/**
	 * 获取是否为直辖市标志
	 * 
	 * @return
	 */
	public int getMunicipality() {
		return isMunicipality;
	}

	/**
	 * 获取省名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取省id
	 * 
	 * @return
	 */
	public int getProvinceId() {
		return provinceId;
	}

	/**
	 * 设置省是否为直辖市
	 * 
	 * @param isdiv
	 */
	public void setMunicipality(int isdiv) {
		this.isMunicipality = isdiv;
	}

	/**
	 * 设置省名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置省id
	 * 
	 * @param id
	 */
	public void setProvinceId(int id) {
		this.provinceId = id;
	}

	@Override
	public final String toString() {
		return "ProvinceEntity [name=" + name + ", isMunicipality="
				+ isMunicipality + ", id=" + provinceId + "]";
	}
}
