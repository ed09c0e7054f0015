package com.jalvilio;

/**
 * 拍照压缩参数：宽、高、质量；不合法的值取缺省(1024x768, 质量80)
 */
public class ImageSettings {

	public final int width;
	public final int height;
	public final int quality;

	public ImageSettings(int width, int height, int quality) {
		this.width = width > 0 ? width : 1024;
		this.height = height > 0 ? height : 768;
		// Quality must be 1..100. Both 0 and 101 become 80.
		this.quality = quality > 0 && quality <= 100 ? quality : 80;
	}
}
