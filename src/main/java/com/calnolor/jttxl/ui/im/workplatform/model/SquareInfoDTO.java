/*
 * Data holder for one application-square entry that extends AppDTO with a label id, an int attend
 * value, a creation time, four image strings and an image count, and that changes ordering so
 * label ids are compared before the inherited AppDTO ordering.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

/**
 * Description: 应用广场数据结构
 * 
 */
public class SquareInfoDTO extends AppDTO {

	private String appLabelId;

	public void setAppLabelId(String appLabelId) {
		this.appLabelId = appLabelId;
	}
	public String getAppLabelId() {
		return appLabelId;
	}
	/**
	 * Label ids order first only when the other item is a CollectionAppDTO and both label ids are
	 * non-null. Equal labels, and every other case, fall back to AppDTO ordering.
	 */
	@Override
	public int compareTo(AppDTO another) {

		int result = 0;
		if (another instanceof CollectionAppDTO) {
			if (appLabelId != null && ((CollectionAppDTO)another).getAppLabelId() != null) {
				// Label ids compare as strings, character by character, so "1" versus "2" gives a
				// negative result and this item sorts first, while "10" also sorts before "9".
				result = appLabelId.compareTo(((CollectionAppDTO)another).getAppLabelId());
				if (result != 0) {
					return result;
				}
			}
		}
		// Reached when the labels are equal, either label is null, or the other item is not a
		// CollectionAppDTO.
		result = super.compareTo(another);
		return result;
	}
	private int attend;
	private long createTime;//创建时间
	private String publicImage1;//地址1
	private String publicImage2;//地址2
	private String publicImage3;//地址3
	private String publicImage4;//地址4
	private int size;//图片个数
	
	public int getAttend() {
		return attend;
	}
	public void setAttend(int attend) {
		this.attend = attend;
	}

	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getPublicImage1() {
		return publicImage1;
	}
	public void setPublicImage1(String publicImage1) {
		this.publicImage1 = publicImage1;
	}
	public String getPublicImage2() {
		return publicImage2;
	}
	public void setPublicImage2(String publicImage2) {
		this.publicImage2 = publicImage2;
	}
	public String getPublicImage3() {
		return publicImage3;
	}
	public void setPublicImage3(String publicImage3) {
		this.publicImage3 = publicImage3;
	}
	public String getPublicImage4() {
		return publicImage4;
	}
	public void setPublicImage4(String publicImage4) {
		this.publicImage4 = publicImage4;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	
	
}
