/*
 * Builds a HorizontalListView with a 100 px header and ten 100 px rows, lays it out at 350 by 80,
 * and checks which rows become children, which position a tap reports, and where setSelection
 * scrolls, with the header counted as position 0.
 */
package com.renvozo.facemytest1.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalListViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The last position the item listener got, -1 until a tap.
	 */
	private int clicked = -1;

	private HorizontalListView list(View header) {
		HorizontalListView list = new HorizontalListView(activity, null);
		list.addHeaderView(header);
		String[] items = new String[10];
		for (int i = 0; i < items.length; i++) {
			items[i] = "t" + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// A fixed 100 px width makes every row's place on screen predictable.
				row.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				return row;
			}
		});
		list.setOnItemClickListener(new HorizontalItemClickListener() {
			@Override
			public void onItemClick(HorizontalAdapterView parent, View view, int position, long id) {
				clicked = position;
			}
		});
		return list;
	}

	/**
	 * Called again after each setSelection, which takes effect at the next layout.
	 */
	private void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 350, 80);
	}

	private void tap(View list, float x) {
		long now = SystemClock.uptimeMillis();
		// y 40 is mid-height; DOWN then UP at one x makes a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 40, 0));
	}

	@Test
	public void childrenAreTheRowsOnScreenCountingTheHeader() {
		TextView header = new TextView(activity);
		header.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
		HorizontalListView list = list(header);
		layout(list);
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(0, list.getFirstVisiblePosition());
		// 350 px hold the header at 0-100, t0 and t1, and part of t2 at 300-350: positions 0 to 3.
		assertEquals(3, list.getLastVisiblePosition());
		assertSame(header, list.getChildAt(0));
		assertEquals("t0", ((TextView) list.getChildAt(1)).getText().toString());

		tap(list, 250);
		// x 250 falls in 200-300, the third child, t1, reported as position 2 since the header
		// counts.
		assertEquals(2, clicked);

		list.setSelection(6);
		layout(list);
		// Position 6 is t5, placed flush at the left edge.
		assertEquals(6, list.getFirstVisiblePosition());
		assertEquals("t5", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(0, list.getChildAt(0).getLeft());

		// The end of the content stops the scroll: 11 rows of 100 in 350 show 7.65 to 11.
		list.setSelection(10);
		layout(list);
		// Eleven rows are 1100 px, so the scroll stops 750 px in: position 7 is cut off on the
		// left, 10 is last, and the fourth child ends at 350.
		assertEquals(7, list.getFirstVisiblePosition());
		assertEquals(10, list.getLastVisiblePosition());
		assertEquals(350, list.getChildAt(3).getRight());
	}
}
