package com.zentezo.yellowpage.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * @name 业务(服务)实体
 * 
 */
public class ServiceEntity implements Serializable {

	/**
	 * The fixed serialVersionUID keeps stored serialized copies readable when fields change.
	 * Changing it makes those copies fail to deserialize.
	 */
	private static final long serialVersionUID = 3519245740982736521L;
	private String id;// 服务id
	private String name;// 服务名称
	private String subName;// 副标题
	private String logo;// 图标LOGO
	private String desc;// 简要说明
	private String type;// 服务类型
	private String path;// 服务地址
	private String data;// 附加数据
	private String showType;// 展示方式
	/**
	 * When the JSON has no catalogIds, DataParser.toService stores a single empty string here, so
	 * parsed services always have at least one element.
	 */
	private String[] catalogIds;// 所属目录
	private int sort;// 排序

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String[] getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public final String toString() {
		return "ServiceEntity [id=" + id + ", name=" + name + ", type=" + type
				+ ", path=" + path + ", showType=" + showType + ", catalogIds="
				+ Arrays.toString(catalogIds) + "]";
	}
}
