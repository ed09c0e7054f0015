/*
 * Pairs an int type and its display name with a ServiceEntity and a NumberEntity, each held by
 * reference.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 查询类别实体类
 * 
 */
public class SvcsEntity implements Serializable {

	private static final long serialVersionUID = -4104075674704467409L;
	private int type;
	private String typeName;
	private ServiceEntity serviceEntity;
	private NumberEntity numberEntity;

	/**
	 * The type name is read back through geTypetName; there is no other getter for it.
	 */
	public String geTypetName() {
		return typeName;
	}

	public NumberEntity getNumberEntity() {
		return numberEntity;
	}

	public ServiceEntity getServiceEntity() {
		return serviceEntity;
	}

	public int getType() {
		return type;
	}

	public void setNumberEntity(NumberEntity numberEntity) {
		this.numberEntity = numberEntity;
	}

	public void setServiceEntity(ServiceEntity serviceEntity) {
		this.serviceEntity = serviceEntity;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public final String toString() {
		// Embeds the nested entities' own toString output and prints null for whichever one is
		// unset.
		return "SvcsEntity [type=" + type + ",typeName=" + typeName
				+ ", serviceEntity=" + serviceEntity + ", numberEntity="
				+ numberEntity + "]";
	}
}
