/*
 * Decodes an image file and turns it upright using the rotation recorded in its EXIF orientation
 * tag.
 */
package com.calnolor.nim.utily;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

public class SamSungUtil {
	public static final String[] rotationModels = {"GT-I9308","SCH-N719"};
	
	/**
	 * A null or empty path gives null. Only 90, 180 and 270 degree rotations are applied, and the
	 * rotated copy replaces the decoded bitmap.
	 */
	public static Bitmap decodeRotated(String str) {
		
		Bitmap img = null;
		if (!TextUtils.isEmpty(str)) {
			img = BitmapFactory.decodeFile(str);

			int degree = readExifRotation(str);
			if(degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				img =  Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
			}
		}
		return img;
	}
	
	/**
	 * Any other orientation value gives 0, including the normal default used when the tag is
	 * absent. An unreadable file also gives 0.
	 */
	private static int readExifRotation(String filePath) {
		int rotate = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			System.out.println("orientation="+orientation);
			switch (orientation){
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

}
