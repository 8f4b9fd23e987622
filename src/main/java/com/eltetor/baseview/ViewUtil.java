/*
 * Static view helpers: one checks whether an AbsListView is scrolled to its very top, the other
 * measures a view without parent constraints and returns its size.
 */
package com.eltetor.baseview;

import android.view.View;
import android.widget.AbsListView;

public class ViewUtil {

	public static boolean isListViewInTop(AbsListView listView) {
		if (listView == null) {
			return true;
		}
		View c = listView.getChildAt(0);
		if (c == null) {
			return true;
		}
		int firstVisiblePos = listView.getFirstVisiblePosition();
		// Null list or no children count as top; otherwise the first item must be first and flush
		// with the top edge.
		if (firstVisiblePos == 0 && c.getTop() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int[] calculateViewSize(View view) {
		if (view == null) {
			return new int[] { 0, 0 };
		}

		// UNSPECIFIED specs let the view report its natural size; the result is {width, height}.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();

		return new int[] { width, height };
	}
}
