package com.rennodor.officesms.model;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能：监听软键盘的弹出和收起（根布局可见高度变化超过一定值即视为键盘弹出）
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private boolean isSoftKeyboardOpened;

	/**
	 * It registers itself in the constructor, so layout changes are tracked from then on.
	 */
	public SoftKeyboardStateHelper(View activityRootView) {
		this.activityRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// Hidden height is the root height minus the visible frame: 1920 - 1100 gives 820 px,
		// reported as the keyboard height.
		int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		//高度差超过100dp视为键盘弹出
		int threshold = (int) (100 * activityRootView.getResources().getDisplayMetrics().density);
		// The flag makes open and close fire once each, not on every layout pass; a difference
		// exactly equal to the threshold changes nothing.
		if (!isSoftKeyboardOpened && heightDiff > threshold) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < threshold) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}
}
