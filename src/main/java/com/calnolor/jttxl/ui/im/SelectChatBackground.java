/*
 * Lets the user pick one of six built-in chat backgrounds for a single chat and returns the choice
 * to the caller. populateBackgrounds reads the current choice for this taskId from the
 * "chatBackground" preferences, lays the images out three per row, and marks the current one. A
 * tap saves the picked resource as type 1 for this member and chat, then after a short pause
 * returns it as the result and closes.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;

import java.io.File;

/**
 * 选择聊天背景图
 */
public class SelectChatBackground extends BaseActivity {

	private RelativeLayout selectedLayout;

	private String taskId;

	/**
	 * Set by the first tap and never reset, so further taps are ignored while the activity is
	 * closing.
	 */
	private boolean clickLocked = false;

	private int[] backgroundIds = new int[] { R.drawable.im_backbg, R.drawable.im_backbg1, R.drawable.im_backbg2, R.drawable.im_backbg3, R.drawable.im_backbg4, R.drawable.im_backbg5 };

    private ACache cache;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_chat_background);

		taskId = getIntent().getStringExtra("taskId");
        cache = ACache.getInstance(this);

		populateBackgrounds();

	}

	private void populateBackgrounds() {

		// 获得LinearLayout
		LinearLayout containerLinearLayout = (LinearLayout) findViewById(R.id.containerLinearLayout);
		containerLinearLayout.removeAllViews();

		// 创建动态参数
		LinearLayout childLinearLayout = new LinearLayout(SelectChatBackground.this);
        SharedPreferences sharedPreferences = getSharedPreferences("chatBackground", MODE_PRIVATE);
		// Type 0 means the default, 1 a stored built-in resource id, 2 a custom image path.
		int type = sharedPreferences.getInt("chatBackgroundType" + taskId, 0);
        int chooseId = -1;
        if (type == 0) {
            chooseId = R.drawable.im_backbg;
        } else if(type == 1){
            chooseId = sharedPreferences.getInt(LoginUtil.getCurrentMemberId(ctx) + taskId, R.drawable.im_backbg);
        }else if(type == 2){
            String tempPath = sharedPreferences.getString(LoginUtil.getCurrentMemberId(this) + taskId, "");
            // A custom image that no longer exists falls back to the default; an existing one
            // leaves chooseId at -1 so no built-in tile is marked.
            if(tempPath != null && !(new File(tempPath).exists())){
                chooseId = R.drawable.im_backbg;
            }
        }

		for (int i = 0; i < backgroundIds.length; i++) {
			// Each index divisible by 3 starts a new row; with six images, i=4 lands in row 4/3=1,
			// column 4%3=1.
			if (i % 3 == 0) {
				childLinearLayout = new LinearLayout(SelectChatBackground.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 30, 10, 0);
				childLinearLayout.setLayoutParams(layoutParams);
				childLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				childLinearLayout.setWeightSum(3);
				containerLinearLayout.addView(childLinearLayout, i / 3);
			}

			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(SelectChatBackground.this).inflate(R.layout.select_chat_bg_item, null);
			rl.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			childLinearLayout.addView(rl, i % 3);

			// The item layout's first child is the image and the second is the selection overlay.
			ImageView imageView = (ImageView) rl.getChildAt(0);

			imageView.setImageBitmap(ImageUtils.getBitmap(getResources(), backgroundIds[i], Constant.ImageValue.createRgb565Options()));

			if (backgroundIds[i] == chooseId) {
				selectedLayout = (RelativeLayout) rl.getChildAt(1);
			}

			// The tag carries the resource id that a tap saves and returns.
			rl.setTag(backgroundIds[i]);

			rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (clickLocked)
						return;
					clickLocked = true;

					RelativeLayout relativeLayout = (RelativeLayout) v;

					RelativeLayout selectLayout = (RelativeLayout) relativeLayout.getChildAt(1);
					selectLayout.setVisibility(View.VISIBLE);
					if (selectedLayout != null) {
						selectedLayout.setVisibility(View.INVISIBLE);
					}
					selectedLayout = selectLayout;

					final Integer res = (Integer) v.getTag();
					SharedPreferences preferences = getSharedPreferences("chatBackground", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(LoginUtil.getCurrentMemberId(ctx) + taskId, res);
                    editor.putInt("chatBackgroundType" + taskId, 1);
					// commit writes synchronously, so the choice is stored before the result is
					// sent.
					editor.commit();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The pause leaves the new selection mark visible briefly before
								// the screen closes.
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							Intent intent = new Intent();
							intent.putExtra("background", res.intValue());
                            intent.putExtra("type", 1);
							setResult(RESULT_OK, intent);

							SelectChatBackground.this.finish();
						}
					}).start();

				}
			});

		}

		// The saved choice is shown only after all tiles are built, since its tile is found during
		// the loop.
		if (selectedLayout != null) {
			selectedLayout.setVisibility(View.VISIBLE);
		}
	}

}
