/*
 * Static geometry helpers: the straight-line distance between two points and a vector's angle in
 * degrees.
 */
package com.calnolor.jttxl.ui.im.mypwd.util;

public class MathUtil
{   
    /**  
     * @Description:  求两点的距离  
     */  
    public static double distance(double x1,double y1,double x2,double y2)  
    {   
        double abs = Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2);  
        return Math.sqrt(abs);  
    }  
    
    /**
     * @Description:  角度
     */
    public static double angleDegrees(double y,double x)
    {
    	
    	// Takes y before x, as Math.atan2 does; y=1, x=1 gives 45.
    	return Math.toDegrees(Math.atan2(y, x));  
    }
}
