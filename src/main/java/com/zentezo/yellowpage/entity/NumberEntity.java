/*
 * Carries one directory entry: page id, catalog ids, name, telephone, source, logo, web and map
 * fields, plus lists of PhonesEntity and ServiceEntity objects. Setters store the given array and
 * lists by reference and getters hand back those same references, so a change made through either
 * side shows in the entity. catalogIdsString and toString turn the entry into a one-line summary
 * that shows only the first phone number.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name 特服号码详情实体类
 * 
 */
public class NumberEntity implements Serializable {
	private static final long serialVersionUID = 4316763226940319803L;
	private String pageId;
	private String[] catalogIds;
	private String name;
	private String telephone;
	private String dataFrom;
	private String path;
	private String logo;
	/**
	 * Numbers for this entry; toString reads only the first element.
	 */
	private ArrayList<PhonesEntity> phones;
	private ArrayList<ServiceEntity> services;
	private String type;
	private String website;
	private String banner;
	private String weibo;
	private String address;
	private String coupon;
	private String groupon;
	/**
	 * Coordinates and distance are kept as text and nothing in this class parses them.
	 */
	private String latitude;
	private String longitude;
	private String data;
	private String distance;

	/**
	 * Appends each id followed by a comma, so {"12","34"} gives "12,34," with a trailing comma and
	 * an empty array gives "". It reads its argument rather than the field, and the array must not
	 * be null, which is why toString checks the field before calling it.
	 */
	public String catalogIdsString(String[] catalogIds) {
		String ids = "";
		if (catalogIds.length > 0) {
			for (int i = 0; i < catalogIds.length; i++) {
				String idString = catalogIds[i] + ",";
				ids += idString;
			}
		}
		return ids;
	}

	public String getAddress() {
		return address;
	}

	public String getBanner() {
		return banner;
	}

	public String[] getCatalogIds() {
		return catalogIds;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getData() {
		return data;
	}

	public String getDataFrom() {
		return dataFrom;
	}

	public String getDistance() {
		return distance;
	}

	public String getGroupon() {
		return groupon;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLogo() {
		return logo;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPageId() {
		return pageId;
	}

	public String getPath() {
		return path;
	}

	/**
	 * 得到号码列表
	 * 
	 * @return 返回PhonesEntity的列表
	 */
	public ArrayList<PhonesEntity> getPhones() {
		return phones;
	}

	/**
	 * 得到服务列表
	 * 
	 * @return 返回ServiceEntity的列表
	 */
	public ArrayList<ServiceEntity> getServices() {
		return services;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getType() {
		return type;
	}

	public String getWebsite() {
		return website;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	/**
	 * 设置类别id
	 * 
	 * @param catalogIds
	 */
	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataFrom(String dataFrom) {
		this.dataFrom = dataFrom;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setGroupon(String groupon) {
		this.groupon = groupon;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置号码id
	 * 
	 * @param pageId
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPhones(ArrayList<PhonesEntity> phones) {
		this.phones = phones;
	}

	public void setServices(ArrayList<ServiceEntity> services) {
		this.services = services;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	@Override
	public final String toString() {
		// phone stays "" unless the list is non-null, non-empty and its first element is non-null,
		// so a null list or a null first entry leaves the number blank.
		String phone = "";
		if (phones != null && phones.size() > 0 && phones.get(0) != null) {
			phone = phones.get(0).getPhone();
		}
		// The number= part comes from the phones list, not the telephone field, and a null
		// catalogIds array prints the text null.
		return "NumberEntity [pageId=" + pageId + ", catalogids="
				+ (catalogIds == null ? "null" : catalogIdsString(catalogIds)) + ", name=" + name + ", number="
				+ phone + ", dataFrom=" + dataFrom + ", path=" + path
				+ ", logo=" + logo + ", type=" + type + ", website=" + website
				+ ", pageId=" + pageId + "]";
	}
}
