/*
 * Draws a drawable resource inline in text as a square 24 dp across.
 */
package com.calnolor.nim.utily;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmojiconSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int    resId;
    private final int    size;
    private Drawable     drawable;

    public EmojiconSpan(Context context, int resId, int size) {
        this.context = context;
        this.resId = resId;
        this.size = size;
    }
    
    public Drawable getDrawable() {
    		// The drawable is loaded and sized once and then reused. If loading throws, null is
    		// returned and the next call tries again. At density 2.0 the square is 48 px.
    		if(drawable == null){
    			try{
    				Drawable d = this.context.getResources().getDrawable(resId);
    				int paddingDimen = (int)(24 * ResolutionUtily.getDensity(this.context));
    				d.setBounds(0, 0, paddingDimen, paddingDimen);
    				drawable = d;
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    		return drawable;
    }
}
