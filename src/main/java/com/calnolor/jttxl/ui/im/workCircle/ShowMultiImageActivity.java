/*
 * Lets the user pick images from a grid of the paths passed in the data extra. The selection limit
 * comes from imageCount (10 when absent) and is handed to ChildAdapter, which keeps the choices in
 * selectedPaths. The send button returns that list under dataList with RESULT_OK. The back button
 * finishes without setting a result.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.ui.im.adapter.ChildAdapter;

import java.util.List;

public class ShowMultiImageActivity extends Activity {

	private List<String> imagePaths = null;
	private GridView imageGrid;
	private ChildAdapter adapter;
	Button backButton, cancelButton;
	/**
	 * The field is static, so it can be reached without a reference to this activity. Each
	 * onCreate replaces it with the newest activity's view.
	 */
	public static TextView sendButton;
	private int maxImageCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar titleBar = new TitleBar();
		titleBar.applyTo(this);
		setContentView(R.layout.show_image_activity);
		imageGrid = (GridView) findViewById(R.id.child_grid);
		imagePaths = getIntent().getStringArrayListExtra("data");
		maxImageCount = getIntent().getIntExtra("imageCount", 10);
		adapter = new ChildAdapter(this, imagePaths, imageGrid, maxImageCount);
		imageGrid.setAdapter(adapter);
		backButton = (Button) findViewById(R.id.btn_back);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		// The cancel button is hidden, and its listener does nothing.
		cancelButton.setVisibility(View.GONE);
		sendButton = (TextView) findViewById(R.id.btn_send);
		setListeners();
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMultiImageActivity.this.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection leaves the screen open and returns nothing.
				if (adapter.selectedPaths.size() == 0) {
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", adapter.selectedPaths);
				intent.putExtras(bundle);
				ShowMultiImageActivity.this.setResult(RESULT_OK, intent);
				ShowMultiImageActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
