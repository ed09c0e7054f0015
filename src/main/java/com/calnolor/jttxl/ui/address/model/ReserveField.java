/*
 * A plain bean for one reserve field. It holds an id, a name, a description, a pk_corp value and
 * an input name. It is not Serializable.
 */
package com.calnolor.jttxl.ui.address.model;

/**
 * 预留字段
 */
public class ReserveField {
	/**
	 * id and pk_corp are boxed Integers, so they can be null when unset, unlike an int.
	 */
	private Integer id;
	private String reserveName;
	private String reserveDescribe;
	private Integer pk_corp;
	private String inputName;


	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPk_corp() {
		return pk_corp;
	}

	public void setPk_corp(Integer pk_corp) {
		this.pk_corp = pk_corp;
	}

	public String getReserveName() {
		return reserveName;
	}

	public void setReserveName(String reserveName) {
		this.reserveName = reserveName;
	}

	public String getReserveDescribe() {
		return reserveDescribe;
	}

	public void setReserveDescribe(String reserveDescribe) {
		this.reserveDescribe = reserveDescribe;
	}
}
