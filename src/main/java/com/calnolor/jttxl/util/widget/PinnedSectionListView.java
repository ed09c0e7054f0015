package com.calnolor.jttxl.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的ListView：列表顶部始终画出当前分组的标题行，下一个标题上来时把它顶上去。
 * 哪类行是标题由适配器的isItemViewTypePinned决定。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * 适配器声明哪种行类型是悬停的分组标题
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The cached header belongs to the old adapter; drop it so the next draw rebuilds it.
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		// Data changed, so the cached header and its position may be stale; force a rebuild.
		pinnedView = null;
		pinnedPosition = -1;
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	/**
	 * 第一个可见行所在分组的标题位置，没有时为-1
	 */
	private int findSectionPosition(ListAdapter adapter, int first) {
		// Scans back from the first visible row, clamped to the last item, to the nearest header
		// row.
		for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
			if (isPinned(adapter, i)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the pinned header lies on top of them.
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int section = findSectionPosition(adapter, first);
		// 标题行本身正好在顶部时不必另画
		if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
			return;
		}
		// The header view is built and measured only when the section changes or after a reset;
		// otherwise the cached view is drawn as it is.
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = adapter.getView(section, section == pinnedPosition ? pinnedView : null, this);
			// Width fills the list between its paddings; height is unconstrained, so the header
			// takes its natural height.
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(widthSpec, heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// 下一个标题行接近时，把悬停的标题往上推
		int offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			if (position > section && isPinned(adapter, position)) {
				int top = getChildAt(i).getTop();
				// E.g. header 40 px tall, next header top at 25: offset is -15, pushing the pinned
				// header up by 15 px.
				if (top < pinnedView.getHeight()) {
					offset = top - pinnedView.getHeight();
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
