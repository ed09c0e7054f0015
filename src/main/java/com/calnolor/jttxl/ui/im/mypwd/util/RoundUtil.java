package com.calnolor.jttxl.ui.im.mypwd.util;

/** 
 * @Description: the util about circle
 */
public class RoundUtil
{
	/** 
	* @Description:  point is in circle
	* @param x  point.x
	* @param y  point.y
	* @param r  radius round
	* @param x1 center x
	* @param y1 center y
	*/
	public static boolean isInsideCircle(float x, float y, float r, float x1,
			float y1)
	{
		// Strict comparison, so a point exactly on the edge counts as outside. For r=5 and an
		// offset of (3,4), the result is false.
		return (Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1)) < r);
	}
}
