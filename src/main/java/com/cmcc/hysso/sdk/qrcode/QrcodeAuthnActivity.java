/*
 * Shows a portrait screen, built entirely in code, that asks the user to confirm a web login, and
 * on confirmation posts the token, uuid and source id from the launching intent to the target URL.
 * The result goes to the static QrcodeCallback registered through setCallback, which onDestroy
 * clears again. Each onCreate starts a Timer that, after four minutes, sends message 1 to
 * TimeoutHandler, which swaps the login button for the expiry notice. Login runs the HTTP request
 * on a new thread and finishes the activity at once, so the callback is invoked from that worker
 * thread, usually after the screen is gone.
 */
package com.cmcc.hysso.sdk.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.hysso.auth.ResultMessages;
import com.cmcc.hysso.common.NetworkUtils;
import com.cmcc.hysso.common.UiUtils;
import com.cmcc.hysso.sdk.auth.AuthnConstants;
import com.cmcc.hysso.sdk.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeAuthnActivity extends Activity {

	/**
	 * Static so the static TimeoutHandler can log with it without holding the activity.
	 */
	private static String logTag = QrcodeAuthnActivity.class.getSimpleName();

	private LinearLayout rootLayout;
	private TextView closeView;
	private ImageView qrImageView;
	private TextView titleView;
	private Button loginButton;
	private TextView expiredView;
	private TextView cancelView;

	private String token;
	private String url;
	private String uuid;
	private String sourceId;

	private Timer timer;
	private TimeoutHandler timeoutHandler = new TimeoutHandler(this);

	/**
	 * Sizes in dp, converted to pixels through UiUtils when the layout is built, so the screen
	 * scales with display density.
	 */
	private static float imageWidthDp = 163.0f;
	private static float imageHeightDp = 98.0f;
	private static int textSize = 16;
	private static float paddingDp = 8.0f;
	private static float buttonTopMarginDp = 100.0f;
	private static float imageTopMarginDp = 65.0f;
	private static float titleTopMarginDp = 25.0f;
	private static float cancelTopMarginDp = 32.0f;
	private static float spareDp = 50.0f;

	/**
	 * ARGB colours; primaryColor is used for the close text and for the login button's unpressed
	 * background.
	 */
	private static int primaryColor = 0xff0B80EA;
	private static int secondaryColor = 0xff858585;

	private static String closeText = "关闭";
	private static String titleText = "网页登录确认";
	private static String expiredText = "登录确认已失效，请重新扫码登录";
	private static String loginText = "登录";
	private static String cancelText = "取消登录";
	/**
	 * Asset file name passed to UiUtils.getAssetDrawable for the image above the title.
	 */
	private static String backgroundImageName = "web_ahthn_bg.png";

	/**
	 * Shared by every instance and replaced by each setCallback call; startAuthn reads it, and
	 * onDestroy sets it back to null.
	 */
	static QrcodeCallback callback = null;

	/**
	 * TIMEOUT shows the expiry text and hides the login button; NORMAL does the reverse.
	 */
	enum QrcodeState {
		NORMAL,
		TIMEOUT,
	}

	/**
	 * Holds the activity only weakly, so a pending timeout message does not keep a destroyed
	 * activity alive. It is created in a field initializer, so it binds to the looper of the
	 * thread that constructs the activity, the main thread, and handleMessage may touch views even
	 * though the message comes from the Timer thread.
	 */
	static class TimeoutHandler extends Handler {
		private final WeakReference<QrcodeAuthnActivity> activityRef;

		public TimeoutHandler(QrcodeAuthnActivity activity) {
			activityRef = new WeakReference<QrcodeAuthnActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LogUtil.debug("handleMessage");

			QrcodeAuthnActivity context;
			// Skips the update when the activity has been collected or is finishing, since its
			// views are no longer shown.
			if ((context = activityRef.get()) != null && !context.isFinishing()) {
				switch (msg.what) {
					// Message 1 is the one the timer in readIntentExtras sends.
					case 1:
						updateViewState(context, QrcodeState.TIMEOUT);
						break;
					default:
						break;
				}
			} else {
				Log.d(logTag, "is null or finished, return ");
			}
		}
	}

	/**
	 * Builds the login button background: a rounded rectangle with a 5dp radius on all eight
	 * corner values, in primaryColor normally and in a darker blue when pressed or focused.
	 */
	private StateListDrawable createButtonBackground(Context context) {
		StateListDrawable background = new StateListDrawable();
		int i = UiUtils.dpToPx(context, 5.0f);

		float[] radius = new float[]{i,i,i,i,i,i,i,i};
		RoundRectShape rr = new RoundRectShape(radius, new RectF(), null);

		ShapeDrawable normalShape = new ShapeDrawable(rr);
		normalShape.getPaint().setColor(primaryColor);

		ShapeDrawable pressedShape = new ShapeDrawable(rr);
		pressedShape.getPaint().setColor(0xff1578EA);

		// StateListDrawable uses the first state set that matches, in the order added, so the
		// empty set that matches everything must stay last as the fallback.
		background.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, pressedShape);
		background.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedShape);
		background.addState(new int[]{android.R.attr.state_focused}, pressedShape);
		background.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
		background.addState(new int[0], normalShape);
		return background;
	}

	/**
	 * Maps header.resultcode from the server reply to SDK codes: "104000" gives 102000, "104199"
	 * gives 102422, "104205" gives 102423, and anything else gives 102424. A missing resultcode
	 * reads as "" through optString and falls to 102424; a body that is not JSON or has no header
	 * object throws and also yields 102424.
	 */
	private JSONObject parseResponse(String resp){
		JSONObject json = new JSONObject();

		try {
			JSONObject root = new JSONObject(resp);
			JSONObject header = root.getJSONObject("header");
			String resultCode = header.optString("resultcode");

			Log.d(logTag, "" + resultCode);
			if ("104000".equals(resultCode)) {
				json.put("resultCode", 102000);
				json.put("resultString", "成功");
			} else if ("104199".equals(resultCode)) {
				json.put("resultCode", 102422);
				json.put("resultString", "请求参数错误");
			} else if ("104205".equals(resultCode)) {
				json.put("resultCode", 102423);
				json.put("resultString", "二维码过期");
			} else {
				json.put("resultCode", 102424);
				json.put("resultString", "unknown error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				json.put("resultCode", 102424);
				json.put("resultString", "unknown error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return json;
	}

	/**
	 * Copies the four request values back from saved state; a null bundle leaves the fields as
	 * they are.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			token = savedInstanceState.getString(AuthnConstants.tokenKey);
			url = savedInstanceState.getString(AuthnConstants.targetUrlKey);
			uuid = savedInstanceState.getString(AuthnConstants.uuidKey);
			sourceId = savedInstanceState.getString(AuthnConstants.sourceIdKey);
		}
	}

	/**
	 * Registers the receiver of the login result; it is read when the login button is tapped, not
	 * when the activity starts.
	 */
	public static void setCallback(QrcodeCallback qrcodeCallback){
		QrcodeAuthnActivity.callback = qrcodeCallback;
	}

	/**
	 * Adds the views top to bottom in this order: close, image, title, expiry notice, login
	 * button, cancel.
	 */
	private View buildLayout() {
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);

		closeView = new TextView(this);
		closeView.setText(closeText);
		closeView.setTextColor(primaryColor);
		closeView.setTextSize(textSize);
		int padding = UiUtils.toPx(this, paddingDp);
		closeView.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		qrImageView = new ImageView(this);
		qrImageView.setImageDrawable(UiUtils.getAssetDrawable(this, backgroundImageName));
		qrImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				UiUtils.dpToPx(this, imageWidthDp), UiUtils.dpToPx(this, imageHeightDp));
		imageParams.topMargin = UiUtils.dpToPx(this, imageTopMarginDp);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;

		titleView = new TextView(this);
		titleView.setText(titleText);
		titleView.setTextSize(textSize);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = UiUtils.dpToPx(this, titleTopMarginDp);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;

		expiredView = new TextView(this);
		expiredView.setText(expiredText);
		expiredView.setTextSize(textSize);
		expiredView.setTextColor(Color.RED);
		LinearLayout.LayoutParams expiredParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		expiredParams.gravity = Gravity.CENTER_HORIZONTAL;
		// INVISIBLE rather than GONE keeps the notice's space reserved, so the views below do not
		// move when updateViewState toggles it.
		expiredView.setVisibility(View.INVISIBLE);

		loginButton = new Button(this);
		loginButton.setText(loginText);
		loginButton.setTextColor(Color.WHITE);
		loginButton.setTextSize(textSize);
		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(
				UiUtils.dpToPx(this, 190.0f),
				UiUtils.dpToPx(this, 45.0f));
		loginParams.gravity = Gravity.CENTER_HORIZONTAL;
		loginParams.topMargin = UiUtils.dpToPx(this, buttonTopMarginDp);

		loginButton.setBackgroundDrawable(createButtonBackground(this));

		cancelView = new TextView(this);
		cancelView.setText(cancelText);
		cancelView.setTextColor(secondaryColor);
		cancelView.setTextSize(textSize);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				UiUtils.dpToPx(this, 45.0f));
		cancelParams.gravity = Gravity.CENTER_HORIZONTAL;
		cancelParams.topMargin = UiUtils.dpToPx(this, cancelTopMarginDp);

		rootLayout.addView(closeView, closeParams);
		rootLayout.addView(qrImageView, imageParams);
		rootLayout.addView(titleView, titleParams);
		rootLayout.addView(expiredView, expiredParams);
		rootLayout.addView(loginButton, loginParams);
		rootLayout.addView(cancelView, cancelParams);

		return rootLayout;
	}

	/**
	 * Static so TimeoutHandler can call it with the activity taken from its weak reference.
	 */
	private static void updateViewState(QrcodeAuthnActivity context, QrcodeState state) {
		if (state.equals(QrcodeState.TIMEOUT)) {
			context.expiredView.setVisibility(View.VISIBLE);
			context.loginButton.setVisibility(View.INVISIBLE);
		} else {
			context.expiredView.setVisibility(View.INVISIBLE);
			context.loginButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Close and cancel simply finish the activity and send no result to the callback.
	 */
	private void bindListeners(){
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QrcodeAuthnActivity.this.finish();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QrcodeAuthnActivity.this.finish();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAuthn();
			}
		});
	}

	/**
	 * The Timer runs on its own thread, so it only posts a message and leaves the view change to
	 * the main-thread handler.
	 */
	private void readIntentExtras() {
		token = getIntent().getStringExtra(AuthnConstants.tokenKey);
		url = getIntent().getStringExtra(AuthnConstants.targetUrlKey);
		sourceId = getIntent().getStringExtra(AuthnConstants.sourceIdKey);
		uuid = getIntent().getStringExtra(AuthnConstants.uuidKey);

		// Switch the view to the expired state after four minutes
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeoutHandler.sendMessage(Message.obtain(timeoutHandler, 1));
			}
		}, 240 * 1000);
	}

	/**
	 * With no network and a callback set, it reports 102101 on the calling thread and keeps the
	 * screen open. Otherwise it posts on a worker thread: an empty or null reply gives 102102, any
	 * other reply is mapped by parseResponse.
	 */
	private void startAuthn() {
		if (!NetworkUtils.isNetworkAvailable(this) && callback != null) {

			JSONObject json = new JSONObject();
			try {
				json.put("resultCode", 102101);
				json.put("resultString", ResultMessages.getMessage(102101));

				callback.onResult(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// Copied into a local before finish because onDestroy nulls the static field, which
			// would otherwise drop the result of the request still in flight.
			final QrcodeCallback resultCallback = callback;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = new JSONObject();
						String response = QrcodeHttpClient.post(
								url,
								QrcodeHttpClient.buildBody(sourceId, token, uuid).toString());

						if (TextUtils.isEmpty(response)) {
							result.put("resultCode", 102102);
							result.put("resultString", ResultMessages.getMessage(102102));
						} else {
							result = parseResponse(response);
						}

						if(resultCallback != null) {
							resultCallback.onResult(result);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
			// Closes the screen without waiting for the request; the result arrives only through
			// the callback.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View layout = buildLayout();
		setContentView(layout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		bindListeners();
		// Runs before restoreState, so saved values override the intent's on recreation; each
		// creation also starts a fresh four-minute timer.
		readIntentExtras();

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// The next launch needs a new setCallback call.
		QrcodeAuthnActivity.setCallback(null);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the four request values so restoreState can recover them after the activity is
		// recreated.
		if (outState != null) {
			outState.putString(AuthnConstants.tokenKey, token);
			outState.putString(AuthnConstants.targetUrlKey, url);
			outState.putString(AuthnConstants.uuidKey, uuid);
			outState.putString(AuthnConstants.sourceIdKey, sourceId);
		}
		super.onSaveInstanceState(outState);
	}

}
