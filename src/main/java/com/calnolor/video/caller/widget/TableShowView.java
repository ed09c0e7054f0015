/*
 * Builds overlay windows for a call through the window manager. fun shows a draggable card with
 * the first employee's name, an optional headship, a photo and a list of up to three employees,
 * placed where the last drag left it. funMissed shows a full-width window at the bottom of the
 * screen. Both inflate a layout into win and add it, so getView returns whichever window was built
 * last. The View subclass holds the shared window, parameters, drag state and preferences.
 */
package com.calnolor.video.caller.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.video.caller.CardListViewAdapter;
import com.calnolor.video.caller.Employee;
import com.calnolor.video.caller.NonScrollableListView;

import java.util.ArrayList;
import java.util.List;

public class TableShowView extends View {
	WindowManager mWM;
	WindowManager.LayoutParams mWMParams;
	Context context;
	/**
	 * Both entry methods read element 0, so this list must not be empty.
	 */
	private List<Employee> listItems;

	private ImageLoader imgLoader;

	public TableShowView(Context context, List<Employee> listItems) {
		super(context);
		this.context = context;
		this.listItems = listItems;
		ImgCacheManager imgCacheManager = SystemManager.getInstance().imgCacheManager;
		imgLoader = imgCacheManager.getImageLoader();

		// Keeps the last dragged card position under phone_pop_x and phone_pop_y.
		prefs = context.getSharedPreferences("TableShowView", Context.MODE_PRIVATE);
	}

	View win;

	/**
	 * Builds the download URL by appending picName as a query value. The image is shown through
	 * the shared loader with the cache's display options, and the listener also sets the bitmap
	 * when loading completes.
	 */
	private void loadPic(final ImageView imgView, String picName) {
		String url = "http://203.0.113.10:8089/fileser/manager/dwn/11111?file=" + picName;
		imgLoader.displayImage(url, imgView, ImgCacheManager.getDisplayOptions(), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				((ImageView) view).setImageBitmap(loadedImage);
			}
		});
	}

	/**
	 * Each call inflates and adds a new window and replaces the win and mWMParams references. An
	 * empty list throws at get(0).
	 */
	public void fun() {
		mWM = (WindowManager) context.getSystemService("window");
		win = LayoutInflater.from(context).inflate(R.layout.funwin, null);
		TextView name = (TextView) win.findViewById(R.id.name);
		TextView headship = (TextView) win.findViewById(R.id.headship);
		ImageView logoiv = (ImageView) win.findViewById(R.id.headshot);

		name.setText(listItems.get(0).getName());
		// The headship is shown only when exactly one employee matches.
		if (listItems.size() == 1) {
			headship.setVisibility(View.VISIBLE);
			headship.setText(listItems.get(0).getHeadship());
		} else {
			headship.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(listItems.get(0).getPicutre())) {
			loadPic(logoiv, listItems.get(0).getPicutre());
		}

		// Caps the card list at three, so five employees give entries 0 to 2.
		int n = listItems.size();
		if (n > 3) {
			n = 3;
		}
		List<Employee> cardItems = new ArrayList<Employee>();
		for (int i = 0; i < n; i++) {
			cardItems.add(listItems.get(i));
		}

		if (cardItems.size() > 0) {
			NonScrollableListView dataLv = (NonScrollableListView) win.findViewById(R.id.listview);
			dataLv.setAdapter(new CardListViewAdapter(context, cardItems));
		}

		win.setBackgroundColor(Color.TRANSPARENT);
		// 拖动悬浮窗，抬起时保存位置
		win.setOnTouchListener(new OnTouchListener() {
			float lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				float x = event.getRawX();
				float y = event.getRawY();
				switch (action) {
				// Records the finger and window positions at touch-down, so each move is measured
				// from there.
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					paramX = mWMParams.x;
					paramY = mWMParams.y;
					break;
				case MotionEvent.ACTION_MOVE: {
					// The offset is the total movement since down, not since the last move, and
					// adding it to the saved start avoids drift; starting at x 40 and moving 25
					// gives x 65.
					oldOffsetX = (int) (x - lastX);
					oldOffsetY = (int) (y - lastY);
					mWMParams.x = paramX + oldOffsetX;
					mWMParams.y = paramY + oldOffsetY;
					// mWMParams is assigned later in fun, before addView, and touches can only
					// arrive once the view is added.
					mWM.updateViewLayout(win, mWMParams);

				}
					break;
				case MotionEvent.ACTION_UP:
					// The position is saved only when the finger lifts, so the next fun call
					// restores where the card was dropped.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("phone_pop_x", mWMParams.x);
					editor.putInt("phone_pop_y", mWMParams.y);
					editor.commit();
					break;
				}
				// Returning true consumes every touch event.
				return true;
			}
		});
		mWMParams = new WindowManager.LayoutParams();
		mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// Not focusable and not touch-modal, so key input and touches outside the card reach
		// whatever lies beneath.
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.format = PixelFormat.TRANSLUCENT;
		// Falls back to 0,0 when no drag has been saved.
		int x = prefs.getInt("phone_pop_x", 0);
		int y = prefs.getInt("phone_pop_y", 0);
		mWMParams.x = x;
		mWMParams.y = y;
		mWM.addView(win, mWMParams);
	}

	public View getView() {
		return win;
	}

	protected boolean positionMovedFlag;
	protected int paramY;
	protected int paramX;
	SharedPreferences prefs;
	int oldOffsetY;
	int oldOffsetX;

	public void funMissed() {
		mWM = (WindowManager) context.getSystemService("window");
		win = LayoutInflater.from(context).inflate(R.layout.missedwin, null);
		mWMParams = new WindowManager.LayoutParams();
		mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWMParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.format = PixelFormat.RGBA_8888;
		mWMParams.gravity = Gravity.BOTTOM;
		mWM.addView(win, mWMParams);
		// The tag is set on this holder View, not on the added window, and needs a non-empty list.
		setTag(listItems.get(0).getMobile());
	}

}
