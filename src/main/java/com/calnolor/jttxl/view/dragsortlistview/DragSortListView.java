package com.calnolor.jttxl.view.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序的列表：长按一项后拖到别处松手，由 DropListener 得到原位置与新位置；
 * 拖出列表左右边界松手时由 RemoveListener 移除该项。
 */
public class DragSortListView extends ListView {

	/**
	 * 拖放完成
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * 拖出列表（移除）
	 */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;
	private int dragFrom = INVALID_POSITION;
	private View dragView;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!dragEnabled || (dropListener == null && removeListener == null)) {
					return false;
				}
				// The stored index excludes header views, which is the index the listeners
				// receive.
				dragFrom = position - getHeaderViewsCount();
				dragView = view;
				view.setAlpha(0.5f);
				// Consuming the long click starts the drag. Touch events then take the drag branch
				// of onTouchEvent until up or cancel.
				return true;
			}
		});
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress the list scrolls and clicks as usual.
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Saved before endDrag resets dragFrom.
			int from = dragFrom;
			endDrag();
			if (action == MotionEvent.ACTION_UP) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				// Removal needs both a release past the left or right edge and a remove listener;
				// otherwise the release is handled as a drop.
				if ((x < 0 || x > getWidth()) && removeListener != null) {
					removeListener.remove(from);
				} else if (dropListener != null) {
					int to = pointToPosition(x, y);
					if (to == INVALID_POSITION) {
						// A release above the list maps to the first visible row. A release below
						// it, or on a gap, maps to the last visible row.
						to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
					}
					to -= getHeaderViewsCount();
					int count = getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
					// Clamped to 0..count-1: dropping on a footer with 5 items gives 4, and with
					// no items the result is 0.
					to = Math.max(0, Math.min(to, count - 1));
					dropListener.drop(from, to);
				}
			}
			return true;
		}
		// 拖动中：不滚动、不点击
		return true;
	}

	private void endDrag() {
		if (dragView != null) {
			dragView.setAlpha(1f);
		}
		dragView = null;
		dragFrom = INVALID_POSITION;
	}
}
