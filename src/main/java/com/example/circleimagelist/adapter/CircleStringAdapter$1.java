package com.example.circleimagelist.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

class CircleStringAdapter$1 extends LruCache<String, ArrayList<Bitmap>> {
	@Override
	protected int sizeOf(String key, ArrayList<Bitmap> value) {
		return getBitmapsSize(key, value);
	}
	
	/**
	 * This sums getByteCount over the list. For example, two 100x100 ARGB_8888 bitmaps give 40000
	 * + 40000 = 80000. Every element must be non-null.
	 */
	protected int getBitmapsSize(String key, ArrayList<Bitmap> bitmaps){
		int count = 0;
		for (Bitmap bitmap : bitmaps) {
			count = bitmap.getByteCount() + count;
		}
		return count;
	}

	protected CircleStringAdapter$1() {
		super(0);
	}
}
