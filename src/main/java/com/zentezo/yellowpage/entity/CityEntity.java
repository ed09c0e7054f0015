package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 城市实体类
 * 
 */
public class CityEntity implements Serializable {

	/**
	 * Same fixed serial version as CatalogEntity; change it only when the serialized form must
	 * break.
	 */
	private static final long serialVersionUID = 7807129540063084902L;
	private String name;// 城市名称
	private int cityId;// 主键id
	/**
	 * Kept as an int, so any leading zero in the code is not kept.
	 */
	private int regionCode;// 区域编码
	private int privinceId;// 省id

	/**
	 * 获取城市id
	 * 
	 * @return
	 */
	public int getCityId() {
		return cityId;
	}

	/**
	 * 获取城市名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取城市所在省id
	 * 
	 * @return
	 */
	public int getProvinceId() {
		return privinceId;
	}

	/**
	 * 获取城市区号
	 * 
	 * @return
	 */
	public int getRegionCode() {
		return regionCode;
	}

	/**
	 * 设置城市id
	 * 
	 * @param cityId
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * 设置城市名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置省id
	 * 
	 * @param privinceId
	 */
	public void setProvinceId(int privinceId) {
		this.privinceId = privinceId;
	}

	/**
	 * 设置区号
	 * 
	 * @param regionCode
	 */
	public void setRegionCode(int regionCode) {
		this.regionCode = regionCode;
	}

	@Override
	public final String toString() {
		return "CityEntity [name=" + name + ", regionCode=" + regionCode
				+ ", cityId=" + cityId + ", privinceId=" + privinceId + "]";
	}
}
