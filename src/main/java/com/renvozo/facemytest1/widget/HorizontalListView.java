/*
 * Builds a view for every header and adapter row up front and keeps them all in rows, but attaches
 * only those that cross the visible width. A GestureDetector turns dragging into scrollOffset,
 * which places the rows again, and taps on item rows become performItemClick calls. Measuring
 * sizes every row, so contentWidth and layout both read measured widths, and setSelection waits
 * for layout for that reason.
 */
package com.renvozo.facemytest1.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list laid out from left to right, scrolled by dragging: header views first, then the adapter's
 * rows. Only the rows on screen are its children, so list position p is getChildAt(p -
 * getFirstVisiblePosition()), as in ListView.
 */
public class HorizontalListView extends HorizontalAdapterView {

	public interface OnScrollListener {
		void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private final ArrayList<View> headers = new ArrayList<View>();
	/**
	 * Headers come first, then one view per adapter position; the index in this list is the list
	 * position.
	 */
	private final ArrayList<View> rows = new ArrayList<View>();
	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	/**
	 * Pixels scrolled from the left edge, kept between 0 and the content width minus the view
	 * width.
	 */
	private int scrollOffset = 0;
	/**
	 * -1 means no pending selection; a list position waits here until onLayout, when row widths
	 * are known.
	 */
	private int pendingSelection = -1;
	private boolean dragging = false;
	private final GestureDetector gestures;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildRows();
		}

		@Override
		public void onInvalidated() {
			rebuildRows();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch starts undragged, so children keep taps until the gesture moves.
				dragging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dragging = true;
				// distanceX is positive when the finger moves left, which raises the offset and
				// shows rows further right.
				scrollTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX());
				return true;
			}
		});
		// Taps only: a row is fed the down event twice when it does not take touches itself.
		gestures.setOnDoubleTapListener(null);
	}

	public void addHeaderView(View view) {
		headers.add(view);
		rebuildRows();
	}

	public int getHeaderViewsCount() {
		return headers.size();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuildRows();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * Scrolls so that list position is the first one shown, as far as the content allows.
	 */
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	private void rebuildRows() {
		removeAllViewsInLayout();
		rows.clear();
		rows.addAll(headers);
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// getView is given no convertView, so every change builds every row anew.
				rows.add(adapter.getView(i, null, this));
			}
		}
		requestLayout();
		invalidate();
	}

	private void onTap(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = firstPosition + i;
			// Header views handle their own clicks.
			if (x >= child.getLeft() && x < child.getRight() && position >= headers.size()) {
				// The item id uses the adapter position, which is the list position minus the
				// header count.
				performItemClick(child, position, adapter.getItemId(position - headers.size()));
				return;
			}
		}
	}

	private void scrollTo(int offset) {
		// For example, content 1000 wide in a view 400 wide allows offsets from 0 to 600, so 700
		// becomes 600 and -20 becomes 0.
		int max = Math.max(0, contentWidth() - getWidth());
		offset = Math.max(0, Math.min(offset, max));
		if (offset != scrollOffset) {
			scrollOffset = offset;
			layoutRows();
			invalidate();
			if (scrollListener != null) {
				scrollListener.onScroll(this, firstPosition, getChildCount(), rows.size());
			}
		}
	}

	private int contentWidth() {
		int width = 0;
		for (View row : rows) {
			width += row.getMeasuredWidth();
		}
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (View row : rows) {
			LayoutParams lp = row.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
				row.setLayoutParams(lp);
			}
			// A fixed width is used exactly; any other width lets the row take its natural width.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			row.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
					lp.height));
			// Rows that are off screen are measured too, because scrolling needs every width.
			height = Math.max(height, row.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (pendingSelection >= 0) {
			int left = 0;
			// For example, widths of 100, 150 and 200 with selection 2 give left 250; with a view
			// 300 wide the maximum is 150, so the offset becomes 150.
			for (int i = 0; i < pendingSelection && i < rows.size(); i++) {
				left += rows.get(i).getMeasuredWidth();
			}
			pendingSelection = -1;
			// When the content is narrower than the view the inner bound is negative, and the
			// outer max keeps the offset at 0.
			scrollOffset = Math.max(0, Math.min(left, contentWidth() - getWidth()));
		}
		layoutRows();
	}

	/**
	 * Attaches the rows that are on screen, in order, and places every one of them.
	 */
	private void layoutRows() {
		int first = -1;
		int last = -1;
		int x = -scrollOffset;
		for (int i = 0; i < rows.size(); i++) {
			int w = rows.get(i).getMeasuredWidth();
			// A row is visible when its span overlaps 0 to the width; with offset 120, three rows
			// 100 wide and a view 150 wide, rows 1 and 2 are visible.
			if (x + w > 0 && x < getWidth()) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
			x += w;
		}
		if (first < 0) {
			removeAllViewsInLayout();
			firstPosition = 0;
			return;
		}
		// Children are replaced only when the visible range has changed; otherwise they are only
		// moved.
		if (first != firstPosition || getChildCount() != last - first + 1 || getChildAt(0) != rows.get(first)) {
			removeAllViewsInLayout();
			for (int i = first; i <= last; i++) {
				addViewInLayout(rows.get(i), -1, rows.get(i).getLayoutParams(), true);
			}
			firstPosition = first;
		}
		x = -scrollOffset;
		for (int i = 0; i < first; i++) {
			x += rows.get(i).getMeasuredWidth();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			row.layout(x, getPaddingTop(), x + row.getMeasuredWidth(), getPaddingTop() + row.getMeasuredHeight());
			x += row.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		// Before a drag starts the children keep the events; once dragging, this view takes over
		// the gesture.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		// Always true, so this view keeps receiving the rest of the gesture.
		return true;
	}
}
