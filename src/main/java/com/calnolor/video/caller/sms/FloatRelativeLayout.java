/*
 * Shows one short message in an overlay card: the employee's name, headship and department, a time
 * stamp and a read-only message body. The constructor inflates the layout and fills every field at
 * once. setFloatRelativeLayout swaps in another message by updating the header fields right away,
 * then plays an out animation on the body; that animation's end listener sets the new text and
 * plays the matching in animation. handoverTosendMessageLayout reveals the send layout with the
 * flip from ViewAnimation.
 */
package com.calnolor.video.caller.sms;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

public class FloatRelativeLayout extends RelativeLayout {
	private static final String TAG = "FloatRelativeLayout";
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private Context mContext;
	private ViewAnimation layoutAnimation;
	/**
	 * Static, so one value is shared by all instances, and each constructor resets it to false.
	 */
	private static boolean bIsCustomLayout = false;
	private TextView emp_name, emp_level, emp_dep, sms_time;
	private RelativeLayout smsSendlayout;
	EditText sms_detail;
	/**
	 * The in animation is reloaded on every setFloatRelativeLayout call together with out, so the
	 * end listener always plays the in animation that pairs with the latest out.
	 */
	Animation in;
	private Animation out;
	/**
	 * The end listener reads this field when the out animation finishes, so it must be assigned
	 * before out starts.
	 */
	ShortMessage message;

	public FloatRelativeLayout(Context context, WindowManager.LayoutParams wmp,
			ShortMessage message) {
		super(context);
		this.message = message;
		mContext = context;
		wm = (WindowManager) getContext().getApplicationContext()
				.getSystemService(mContext.WINDOW_SERVICE);
		wmParams = null;
		wmParams = wmp;
		bIsCustomLayout = false;
		View view = inflate(context, R.layout.sms_layout, this);

		out = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
				R.anim.push_up_out);
		in = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
				R.anim.push_up_in);
		layoutAnimation = new ViewAnimation();
		emp_name = (TextView) view.findViewById(R.id.sms_emp_name);
		emp_level = (TextView) view.findViewById(R.id.sms_emp_level);
		emp_dep = (TextView) view.findViewById(R.id.sms_emp_dep);
		sms_time = (TextView) view.findViewById(R.id.sms_time);
		sms_detail = (EditText) view.findViewById(R.id.sms_detail);
		// A null key listener stops typing into the body, so the EditText works only as a display.
		sms_detail.setKeyListener(null);
		smsSendlayout = (RelativeLayout) view
				.findViewById(R.id.send_sms_layout);
		emp_name.setText(this.message.getEmployee().getName());
		emp_level.setText(this.message.getEmployee().getHeadship());
		emp_dep.setText(this.message.getEmployee().getDepartment());
		// Joins the index-2 date and the index-1 time; for example, 7 March at 9:05 gives "03-07
		// 09:05".
		sms_time.setText(new StringBuilder()
				.append(LongToDate(this.message.getTime(), 2)).append(" ")
				.append(LongToDate(this.message.getTime(), 1)).toString());
		sms_detail.setText(message.getMessage());
	}

	/**
	 * Formats a millisecond time with the java.util.Date getters in the device's default time
	 * zone. Index 0 gives month and day with unit suffixes, 1 gives HH:mm and 2 gives MM-dd. Each
	 * field below 10 is zero-padded, any other index returns an empty string, and a null Long
	 * throws on unboxing.
	 */
	private String LongToDate(Long currenttime, int index) {
		Date dateOld = new Date(currenttime);
		String date = "";
		if (index == 0) {
			// getMonth counts from zero, so January gives 0 + 1 and is shown as 01.
			int month = dateOld.getMonth() + 1;
			int day = dateOld.getDate();
			if (month < 10)
				date += "0";
			date += month + "月";
			if (day < 10)
				date += "0";
			date += day + "日";
		} else if (index == 1) {
			int hour = dateOld.getHours();
			int min = dateOld.getMinutes();
			if (hour < 10)
				date += "0";
			date += hour + ":";
			if (min < 10)
				date += "0";
			date += min;
		} else if (index == 2) {
			int month = dateOld.getMonth() + 1;
			int day = dateOld.getDate();
			if (month < 10)
				date += "0";
			date += month + "-";
			if (day < 10)
				date += "0";
			date += day;
		}
		return date;
	}

	public void handoverTosendMessageLayout() {
		smsSendlayout.setVisibility(View.VISIBLE);
		smsSendlayout.startAnimation(layoutAnimation);
	}

	public void setFloatRelativeLayout(ShortMessage message, int animationtype) {
		// Type 1 selects the push-up pair, and any other value selects push-down.
		if (animationtype == 1) {
			out = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
					R.anim.push_up_out);
			in = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
					R.anim.push_up_in);
		} else {
			out = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
					R.anim.push_down_out);
			in = AnimationUtils.loadAnimation(mContext.getApplicationContext(),
					R.anim.push_down_in);

		}
		this.message = message;
		emp_name.setText(this.message.getEmployee().getName());
		emp_level.setText(this.message.getEmployee().getHeadship());
		emp_dep.setText(this.message.getEmployee().getDepartment());
		sms_time.setText(new StringBuilder()
				.append(LongToDate(this.message.getTime(), 2)).append(" ")
				.append(LongToDate(this.message.getTime(), 1)).toString());
		// The body text is not set here. The listener sets it after out ends, so the old text
		// animates away first.
		out.setAnimationListener(amimListener);
		sms_detail.startAnimation(out);

	}

	private AnimationListener amimListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Reads message at the moment the animation ends, so if a newer call has already
			// replaced it, the newest text is shown.
			sms_detail.setText(message.getMessage());
			sms_detail.startAnimation(in);

		}
	};

}
