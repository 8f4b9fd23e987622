/*
 * Lays out every item of a BaseAdapter as direct children of this LinearLayout, with no scrolling
 * or view recycling. A DataSetObserver rebuilds all children when the item count changes. When the
 * count is unchanged, it offers each stored view back to the adapter as convertView, and a
 * RecycleBin keeps one view per position for that purpose. The observer is registered in
 * setAdapter and on attach, and removed on detach. Detach also resets the saved count, so the next
 * attach rebuilds from scratch.
 */
package com.brivovik.payment.more.ysb_bn.base.baseview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class BNListView extends LinearLayout {

	private BaseAdapter mAdapter;
	private RecycleBin mRecycler;
	private DataSetObserver mDataSetObserver;
	private boolean mObserverRegistered;
	private int sepHeight = 0;
	private int oldItemCount;
	private String sepColor;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public BNListView(Context context) {
		super(context);
		init();
	}

	public BNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mRecycler = new RecycleBin();
		mDataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (mAdapter == null)
					return;

				// 如果itemCount不一样，需要refresh所有view，itemCount相同，refresh对应view
				if (oldItemCount != mAdapter.getCount()) {
					removeAllViews();
					mRecycler.clear();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						View v = mAdapter.getView(i, null, BNListView.this);

						final int itemPosition = i;
						// The listener gets a null parent; the row's position and the adapter's
						// item id are captured for this row.
						v.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mOnItemClickListener != null)
									mOnItemClickListener.onItemClick(null, v, itemPosition, mAdapter.getItemId(itemPosition));
							}
						});
						// Separators go between items only, so 3 items give item0, sep, item1,
						// sep, item2. A bad color string makes parseColor throw; the exception is
						// caught and only that separator is skipped.
						if (sepHeight != 0 && i != 0) {
							try {
								View sep = new View(getContext());
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sepHeight);
								sep.setLayoutParams(params);
								sep.setBackgroundColor(Color.parseColor(sepColor));
								addView(sep);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						addView(v);
						// Positions are stored as keys 0..n-1 in order, so each key equals its
						// SparseArray index, which updateTransientStateView relies on.
						mRecycler.addTransientStateView(i, v);
					}
					// Saved only after the rebuild. This also ends the recursion below, since -1
					// never equals a real count.
					oldItemCount = mAdapter.getCount();
				} else {
					for (int i = 0; i < mAdapter.getCount(); i++) {
						View oldView = mRecycler.getTransientStateView(i);
						// With the same count, the stored view is passed as convertView. If the
						// adapter returns a different view object, that view is not in the layout,
						// so the count is forced to -1 and onChanged runs again to rebuild
						// everything.
						View newView = mAdapter.getView(i, oldView, BNListView.this);
						mRecycler.updateTransientStateView(i, newView);
						if (newView != oldView) {
							oldItemCount = -1;
							onChanged();
							return;
						}
					}
				}
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		};
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mObserverRegistered) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mObserverRegistered = false;
		}
		mAdapter = adapter;
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mObserverRegistered = true;
			// Runs onChanged at once so the children are built immediately. oldItemCount is not
			// reset, so a new adapter with the same count is given the old views as convertView.
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setSep(int height, String color) {
		sepHeight = dip2px(getContext(), height);
		sepColor = (color == null || color.equals("")) ? "#00ffffff" : color;
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers after a detach and calls onChanged directly. Detach reset oldItemCount to
		// 0, so a nonempty adapter is rebuilt.
		if (mAdapter != null && !mObserverRegistered) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mObserverRegistered = true;
			mDataSetObserver.onChanged();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Unregistered here and registered again when the view is reattached.
		if (mObserverRegistered) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mObserverRegistered = false;
		}

		clear();
	}

	/**
	 * Rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 = 2.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private class RecycleBin {
		private SparseArray<View> mTransientStateViews;

		/**
		 * The array is created lazily here and dropped by clear, so get and update assume that a
		 * rebuild has already filled it.
		 */
		void addTransientStateView(int position, View v) {
			if (mTransientStateViews == null)
				mTransientStateViews = new SparseArray<View>();

			mTransientStateViews.put(position, v);
		}

		View getTransientStateView(int position) {
			return mTransientStateViews.get(position);
		}

		void updateTransientStateView(int position, View v) {
			mTransientStateViews.setValueAt(position, v);
		}

		void clear() {
			if (mTransientStateViews != null) {
				mTransientStateViews.clear();
				mTransientStateViews = null;
			}
		}
	}

	public void clear() {
		// Makes the next onChanged with a nonempty adapter take the full-rebuild path.
		oldItemCount = 0;
	}
}
