/*
 * Decodes the image file named by the "path" intent extra into a full-size bitmap and shows it.
 * The first touch-down that reaches the activity closes it.
 */
package com.calnolor.jttxl.ui.im.selectImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;

public class ShowBigPic extends BaseActivity {

	//显示大图的view
	ImageView bigPicView;
	//大图片的存储路径
	String picPath;
	
	
	@Override
	public void onCreate(Bundle savedInstanceStrate){
		super.onCreate(savedInstanceStrate);
		
		setContentView(R.layout.show_big_pic); 
		 
		bigPicView =  (ImageView)findViewById(R.id.iv_show_big_pic);
		picPath = getIntent().getStringExtra("path");
		
		// decodeFile returns null if the file cannot be decoded, which leaves the view empty.
		Bitmap bitmap =BitmapFactory.decodeFile(picPath);
		bigPicView.setImageBitmap(bitmap);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				finish();
				break;
			default:
				break;
		
		}
		return super.onTouchEvent(event);
	}
}
