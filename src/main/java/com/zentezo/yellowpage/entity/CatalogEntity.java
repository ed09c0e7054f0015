package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 目录实体
 * 
 */
public class CatalogEntity implements Serializable {

	/**
	 * Uses the same serial version value as CityEntity and ProvinceEntity. Each class checks its
	 * own value, so sharing it has no effect.
	 */
	private static final long serialVersionUID = 7807129540063084902L;
	private String catalogId;// 主键id
	private String name;//目录名称
	private String pId;//父节点ID
	private String logo;//图标LOGO
	private String remark;//简要说明
	/**
	 * Sort key, 0 unless set.
	 */
	private int sort;// 排序

	/**
	 * 获取目录ID
	 * 
	 * @return
	 */
	public String getCatalogId() {
		return catalogId;
	}

	/**
	 * 获取目录图标地址
	 * 
	 * @return
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * 获取目录名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取父节点ID
	 * 
	 * @return
	 */
	public String getPId() {
		return pId;
	}

	/**
	 * 获取备注
	 * 
	 * @return
	 */
	public String getRemark() {
		return remark;
	}
	
	/**
	 * 获取排序
	 * 
	 * @return
	 */
	public int getSort() {
		return sort;
	}

	/**
	 * 设置目录ID
	 * 
	 * @param catalogId
	 */
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	/**
	 * 设置图标地址
	 * 
	 * @param logo
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * 设置目录名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置父节点ID
	 * 
	 * @param pId
	 */
	public void setPId(String pId) {
		this.pId = pId;
	}

	/**
	 * 设置备注
	 * 
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * 设置排序
	 * 
	 * @param sort
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public final String toString() {
		// Shows nulls as "null" and prints sort first.
		return "CatologEntity [sort=" + sort + ",name=" + name + ", catalogId=" + catalogId
				+ ", pId=" + (pId) + ", logo=" + (logo) + ", remark=" + (remark)
				+ "]";
	}
}
