/*
 * Runs a two-pass gesture password setup: the user draws a pattern, presses next, draws it again
 * and confirms, and the pattern is saved only when the second drawing equals the first. The lock
 * view's completion listener and the button listeners share state through pattern, firstPattern,
 * step and the nextButton tag (0 nothing drawn, 1 first drawing ready, 2 awaiting confirmation).
 * When started with isFirst, the user may skip through the submit area or the back key, and a
 * successful setup opens the home screen; otherwise the activity finishes, first sending a
 * broadcast when isOpen is set.
 */
package com.calnolor.jttxl.ui.im.mypwd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.ui.theother.GesturesSetActivity;

/**
 * 设置手势密码页面
 */
public class SetPwdActivity extends BaseActivity {

	private LocusPassCustom lockView;
	private TextView descriptionView;
	private LinearLayout cancelLayout;
	private LinearLayout submitLayout;
	private Button resetButton;
	// tag: 0 尚未绘制, 1 下一步, 2 确认
	private Button nextButton;

	// 当前绘制的手势密码
	private String pattern;

	/**
	 * Handles only message 0, sent by the submit area and by the back key: a non-cancelable dialog
	 * asks whether to skip, and confirming stores "false" under the current user name plus
	 * "_Gestures" before opening home.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertDialog.Builder builder = new MyAlertDialog.Builder(
						SetPwdActivity.this);
				builder.setMessage("您将要跳过此步骤，是否确定？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										cache.put(
												LoginUtil.getCurrentUserName()
												+ "_Gestures", "false");
										openHome();
									}
								}).setNegativeButton("取消", null);
				builder.create().show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	ACache cache;
	boolean isFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_first);
		cache = ACache.get(this);
		// isFirst decides whether skipping is offered and whether a finished setup goes home or
		// just finishes.
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		initViews();
		bindListeners();
	}

	void initViews() {
		lockView = (LocusPassCustom) findViewById(R.id.mLocusPassWordView);
		lockView.setFirstStep(true);
		descriptionView = (TextView) findViewById(R.id.tv_des);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		cancelLayout.setVisibility(View.INVISIBLE);
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		if (isFirst) {
			submitLayout.setVisibility(View.VISIBLE);
		} else {
			submitLayout.setVisibility(View.INVISIBLE);
		}
		
		resetButton = (Button) findViewById(R.id.btn_function1);
		// Tag 1 makes the reset button clear the drawing rather than finish the activity.
		resetButton.setTag(1);
		nextButton = (Button) findViewById(R.id.btn_function2);
		nextButton.setTag(0);
		resetButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
	}

	void bindListeners() {
		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(resetButton.getTag() + "") == 0) {
					finish();
				} else {
					// Tag 1 means a first drawing is recorded but not yet submitted, so reset
					// restarts the whole flow: step returns to 0 and firstPattern is emptied, so
					// the next completion counts as a first drawing again.
					if (Integer.parseInt(nextButton.getTag() + "") == 1) {
						nextButton.setText("下一步");
						nextButton.setTag(0);
						firstPattern = "";
						step = 0;
					}
					pattern = "";
					lockView.clearPassword();
					if(isFirst){
						submitLayout.setVisibility(View.VISIBLE);
					}
					// The description text tells the stages apart: "样式已录制" means the first pass,
					// so the view returns to first-step mode; any other text means the
					// confirmation pass, which keeps submit hidden.
					if(descriptionView.getText().equals("样式已录制")){
						descriptionView
						.setText(getResources().getString(R.string.des_default));
						if(isFirst){
							submitLayout.setVisibility(View.VISIBLE);
						}
						lockView.setFirstStep(true);
					}else{
						submitLayout.setVisibility(View.GONE);
						lockView.setFirstStep(false);
					}
					if(descriptionView.getText().equals("图案绘制成功!")){
						descriptionView.setText("请再次绘制手势图案");
					}
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 1 moves the current drawing into firstPattern and asks for a repeat; tag 2
				// compares the two drawings.
				int onClickType = Integer.parseInt(nextButton.getTag() + "");
				if (onClickType == 0) {
					showToast("请绘制手势密码");
				} else if (onClickType == 1) {
					submitLayout.setVisibility(View.GONE);
					firstPattern = pattern;
					pattern = "";
					lockView.clearPassword();
					descriptionView.setText("请再次绘制手势图案");
					nextButton.setText("确 认");
					nextButton.setTag(2);
				} else {
					submitLayout.setVisibility(View.GONE);
					// Example: first "1235", second "1235" saves the pattern; a second "1236"
					// shows the red retry text, clears the view after 500 ms and disables next
					// until onComplete sees a matching drawing.
					if (firstPattern.equals(pattern)) {
						showToast("手势密码已创建,请记住密码");
						lockView.savePassword(LoginUtil.getUserName(ctx),pattern);
						lockView.clearPassword();
						if (isFirst) {
							cache.put(LoginUtil.getCurrentUserName()
									+ "_Gestures", "true");
							openHome();
						} else {
							// The broadcast action is the GesturesSetActivity class name, with
							// type 2.
							if (getIntent().getBooleanExtra("isOpen", false)) {
								Intent intent = new Intent(
										GesturesSetActivity.class.getName());
								intent.putExtra("type", 2);
								sendBroadcast(intent);
								finish();
							} else {
								finish();
							}
						}
					} else {
						descriptionView.setText(Html
								.fromHtml("<font color='red'>抱歉,请重试!</font>"));
						lockView.clearPasswordDelayed(500L);
						nextButton.setBackgroundResource(R.drawable.btn_general_pre);
						nextButton.setEnabled(false);
					}
				}
			}
		});

		lockView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				// Each completion overwrites pattern; at step 0 the drawing becomes the candidate
				// first pattern and step moves to 1, so later completions only re-enable next when
				// they equal firstPattern, and a non-matching one changes nothing here.
				pattern = password;
				if (pattern != null && !"".equals(pattern)) {
					resetButton.setText("重置");
					resetButton.setTag(1);
				}
				if (step == 0) {
					nextButton.setText("下一步");
					nextButton.setTag(1);
					descriptionView.setText("样式已录制");
					lockView.setFirstStep(false);

					step++;
				} else if (firstPattern.equals(password)) {
					descriptionView.setText("图案绘制成功!");
					nextButton.setBackgroundResource(R.drawable.btn_general_xml);
					nextButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean super_event = false;
		// A first back press is consumed: during first setup it posts the skip dialog, otherwise
		// it finishes; repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFirst) {
				handler.sendEmptyMessage(0);
			} else {
				finish();
			}
			super_event = true;
		} else
			super_event = super.onKeyDown(keyCode, event);
		return super_event;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * step 0 means no first drawing accepted yet; firstPattern starts empty so the equals checks
	 * never run on null.
	 */
	int step = 0;
	String firstPattern = "";

	/**
	 * On a new thread, marks the user's "_ISUSEGESTURES" entry "true", forwards the incoming
	 * extras to the home screen with isLogin false, starts it and finishes this activity.
	 */
	void openHome() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				cache.put(LoginUtil.getUserName(ctx)+"_ISUSEGESTURES", "true");
				Intent intent = new Intent();
				intent.putExtras(getIntent());
				intent.setClass(SetPwdActivity.this, HomeTabHostAcitivity.class);
				intent.putExtra("isLogin", false);
				startActivity(intent);
				finish();
			}
		}).start();
	}
}
