/*
 * Renders every item of a BaseAdapter as a direct child of this LinearLayout, keeping one view per
 * position. setAdapter registers a DataSetObserver and fires it. The observer's onChanged either
 * rebuilds all children, with optional separator views between items, or, when the item count is
 * unchanged, asks the adapter to rebind each stored view in place. RecycleBin keeps the view last
 * returned for each position, and oldItemCount records the count the children were built for.
 * Detaching unregisters the observer and zeroes oldItemCount, so reattaching re-registers and
 * usually forces a rebuild.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class TITAdapterLinearLayout extends LinearLayout {
    /**
     * Position-to-view map consulted when the count is unchanged, so getView receives the existing
     * view as convertView.
     */
    private RecycleBin mRecycler;
    private BaseAdapter mAdapter;
    /**
     * Item count the current children were built from; it is 0 after detach or clear(), and -1 is
     * set internally to force a full rebuild, since no real count takes that value.
     */
    private int oldItemCount;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private DataSetObserver mDataSetObserver;
    /**
     * Tracks registration so setAdapter and attach/detach never register the observer twice or
     * unregister it when it is not registered.
     */
    private boolean mObserverRegistered;
    /**
     * Separator height in pixels; 0 means no separators are added, and sepColor is read only when
     * this is nonzero.
     */
    private int sepHeight = 0;
    private String sepColor;

    public TITAdapterLinearLayout(Context context) {
        super(context);
        init();
    }

    public TITAdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        mRecycler = new RecycleBin();
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAdapter == null) return;
                // A changed count rebuilds everything: children and stored views are discarded,
                // and each item is built fresh with a null convertView.
                if (oldItemCount != mAdapter.getCount()) {
                    removeAllViews();
                    mRecycler.clear();
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        final View view = mAdapter.getView(i, null, TITAdapterLinearLayout.this);
                        final int finalI = i;
                        // finalI captures the position at build time; the listener passes a null
                        // AdapterView and the adapter's current id for that position.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onItemClick(null, v, finalI, mAdapter.getItemId(finalI));
                                }
                            }
                        });
                        if (sepHeight != 0) {
                            // Separators go before every item except the first, so n items get n-1
                            // separators.
                            if (i != 0) {
                                try {
                                    View sepView = new View(getContext());
                                    sepView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, sepHeight));
                                    // parseColor throws for a malformed string; the catch skips
                                    // that separator, while the item itself is still added.
                                    sepView.setBackgroundColor(Color.parseColor(sepColor));
                                    addView(sepView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        addView(view);
                        // Position i is stored under key i, so the keys are 0..n-1 in order.
                        mRecycler.addTransientStateView(i, view);
                    }
                    oldItemCount = mAdapter.getCount();
                } else {
                    // With the same count, the adapter gets its earlier view as convertView and
                    // should update it in place. If it returns a different view, all children are
                    // rebuilt.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        View convertView = mRecycler.getTransientStateView(i);
                        View view = mAdapter.getView(i, convertView, TITAdapterLinearLayout.this);
                        mRecycler.updateTransientStateView(i, view);
                        if (view != convertView) {
                            // Setting -1 makes the recursive call take the rebuild branch, since
                            // no adapter count equals it.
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
        this.mAdapter = adapter;
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mObserverRegistered = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * @param sepHeightDp 分割线高度(dp)
     * @param color 分割线颜色，为空时使用透明色
     */
    public void setSep(int sepHeightDp, String color) {
        // The height is converted to pixels once here, at the density of the current context.
        this.sepHeight = dip2px(getContext(), sepHeightDp);
        // A null or empty color becomes fully transparent white; new separator settings only
        // affect children built by a later rebuild.
        this.sepColor = color == null || color.equals("") ? "#00ffffff" : color;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter != null && mDataSetObserver != null && !mObserverRegistered) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mObserverRegistered = true;
            // Runs the observer directly instead of calling notifyDataSetChanged, so only this
            // layout refreshes.
            mDataSetObserver.onChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The observer is unregistered here and registered again when the view is reattached.
        if (mObserverRegistered) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mObserverRegistered = false;
        }
        // With oldItemCount at 0, the onChanged call on reattach rebuilds whenever the adapter has
        // items; for example, an adapter with 5 items rebuilds all 5 children.
        clear();
    }

    /**
     * Holds the single view per position that the adapter last returned; it is emptied on each
     * rebuild and filled again in position order.
     */
    private class RecycleBin {
        private SparseArray<View> mTransientStateViews;

        void addTransientStateView(int position, View view) {
            if (mTransientStateViews == null) {
                mTransientStateViews = new SparseArray<View>();
            }
            mTransientStateViews.put(position, view);
        }

        View getTransientStateView(int position) {
            return mTransientStateViews.get(position);
        }

        void updateTransientStateView(int position, View view) {
            // setValueAt takes an index, not a key; because keys are stored as 0..n-1 with no
            // gaps, index and position coincide here.
            mTransientStateViews.setValueAt(position, view);
        }

        void clear() {
            if (mTransientStateViews != null) {
                mTransientStateViews.clear();
                mTransientStateViews = null;
            }
        }
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5 pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Only oldItemCount changes, so the children stay until the next onChanged call, which then
     * rebuilds if the adapter has items.
     */
    public void clear() {
        oldItemCount = 0;
    }
}
