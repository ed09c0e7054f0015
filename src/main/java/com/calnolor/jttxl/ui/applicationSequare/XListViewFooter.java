/*
 * Inflates the footer layout into this view and keeps handles to its content area, progress
 * indicator and hint text. setState picks which of the progress indicator and the hint is visible,
 * and which hint text is shown. The remaining methods resize the content area through its
 * LinearLayout params: its bottom margin, or its height for hiding and showing.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class XListViewFooter extends LinearLayout {
	private Context context;

	public LinearLayout footerLayout;
	View contentView;
	private View progressBar;
	private TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	// state: 1 ready, 2 loading, anything else normal
	public void setState(int state) {
		// Both indicators are hidden first, so only the branch taken below decides what becomes
		// visible.
		hintView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintView.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * A negative value is ignored and the previous margin stays. The cast requires the content
	 * view's parent to be a LinearLayout, because LayoutParams here resolves to
	 * LinearLayout.LayoutParams.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * A height of 0 collapses the content while it stays attached; show() restores it by going
	 * back to WRAP_CONTENT.
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated with a null root, so the layout gets no params from its parent; they are set
		// explicitly right after addView.
		footerLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(footerLayout);
		footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = footerLayout.findViewById(R.id.xlistview_footer_content);
		progressBar = footerLayout.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) footerLayout.findViewById(R.id.xlistview_footer_hint_textview);
	}

}
