/*
 * Previews a photo whose file path arrives in the cameraPicPath intent extra and offers to publish
 * it. The image is decoded through SamSungUtil.decodeRotated before it is shown. The close view
 * finishes the screen, and the publish layout opens FriendPublishNewsActivity with a file URI for
 * the same path.
 */
package com.calnolor.nim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.nim.utily.SamSungUtil;

import java.io.File;

public class CameraShareActivity extends BaseActivity implements View.OnClickListener{
	private ImageView imageView;
	private TextView closeView;
	private LinearLayout publishButton;
	private String picPath;
	

	@Override
	public void onClick(View view){
		Intent intent;
		switch (view.getId()){
		case R.id.tv_shield_news_close:
			finish();
			break;
		case R.id.camera_view_publishLayout:
			// With no path, for example when the extra was missing, a click on publish does
			// nothing, just as onCreate skips the preview.
			if (!TextUtils.isEmpty(picPath)){
				intent = new Intent(this, FriendPublishNewsActivity.class);
				intent.setData(Uri.fromFile(new File(picPath)));
				startActivity(intent);
			}
			break;

		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsw);
		this.imageView = ((ImageView) findViewById(R.id.camera_view_imageview));
		this.closeView = ((TextView) findViewById(R.id.tv_shield_news_close));
		this.publishButton = ((LinearLayout) findViewById(R.id.camera_view_publishLayout));
		this.closeView.setOnClickListener(this);
		this.publishButton.setOnClickListener(this);
		picPath = this.getIntent().getStringExtra("cameraPicPath");
		if (!TextUtils.isEmpty(picPath)){
			Bitmap bitmap = SamSungUtil.decodeRotated(picPath);
			this.imageView.setImageBitmap(bitmap);
		}
	}
}
