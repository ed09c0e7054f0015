/*
 * Offers two ways to get an image for the hosting activity: a camera capture or a gallery pick.
 * Each is launched with startActivityForResult on the activity given to the constructor. The
 * camera path stores its target file in imagePath, so the caller reads getImagePath when handling
 * a request-code-0 result. The gallery path uses request code 1, and the chosen image comes back
 * in the result intent.
 */
package com.calnolor.nim.activity.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.nim.utily.StorageUtils;
import com.calnolor.video.VenusApplication;

import java.io.File;

public class PicSelectDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
    private TextView albumView;
    /**
     * Set only by the camera choice: it is null until then, and a later gallery pick leaves the
     * last camera path in place.
     */
    private String imagePath;
    private TextView cameraView;
    private TextView shareView;

	public PicSelectDialog(Activity activity)
	{
		super(activity, 2131623945);
		this.activity = activity;
	}
	
	public final String getImagePath()
    {
        return this.imagePath;
    }
	
	public void onClick(View view) {
	    // Dismissing before the switch means a click on any view routed here closes the dialog,
	    // even one with no matching case.
	    dismiss();
	    Intent intent;
	    switch (view.getId()) {
	        case R.id.head_dialog_from_camara:
	        	intent = new Intent("android.media.action.IMAGE_CAPTURE");
	            File dir = StorageUtils.getStorageDirectory(VenusApplication.getInstance());
	            // The name is the current time in milliseconds, so 12345 gives 12345.jpg in the
	            // storage directory, and the camera app writes the photo there through the output
	            // extra.
	            File file = new File(dir.getPath(), new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString());
	            this.imagePath = file.getPath();
	            intent.putExtra("output", Uri.fromFile(file));
	            this.activity.startActivityForResult(intent, 0);
	            break;
	        case R.id.head_dialog_from_album:
	        	intent = new Intent();
	            intent.setAction("android.intent.action.GET_CONTENT");
	            intent.addCategory("android.intent.category.OPENABLE");
	            intent.setType("image/*");
	            this.activity.startActivityForResult(intent, 1);
	            break;
	    }
	}


	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(2130903072);

		shareView = (TextView)findViewById(R.id.head_share_pic);
		cameraView = (TextView)findViewById(R.id.head_dialog_from_camara);
		albumView = (TextView)findViewById(R.id.head_dialog_from_album);
		// The share row only gets its label; no listener is attached, so tapping it does nothing.
		shareView.setText("分享");
		cameraView.setOnClickListener(this);
		albumView.setOnClickListener(this);
	}
	
}
