/*
 * Describes one callable number of an entry: the number, its type, a description, source, ranking
 * and tag, all plain strings behind getters and setters.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * @name 可用号码实体类
 * 
 */
public class PhonesEntity implements Serializable {

	private static final long serialVersionUID = 5785444309691428221L;

	private String phone;// 号码
	private String type;
	private String desc;// 号码的描述
	private String sourse;
	private String ranking;// 号码的级别
	private String tag;// 号码的标识

	public String getDesc() {
		return desc;
	}

	public String getPhone() {
		return phone;
	}

	public String getRanking() {
		return ranking;
	}

	public String getSourse() {
		return sourse;
	}

	public String getTag() {
		return tag;
	}

	public String getType() {
		return type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setSourse(String sourse) {
		this.sourse = sourse;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public final String toString() {
		// Only phone and desc appear in the text form; type, source, ranking and tag are left out,
		// so log output built from this shows just those two.
		return "PhonesEntity [phone=" + phone + ", desc=" + desc + "]";
	}
}
