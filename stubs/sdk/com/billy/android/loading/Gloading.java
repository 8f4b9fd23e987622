// Stand-in for Gloading 1.x (com.billy.android.loading), written from the app's callers: wraps an
// activity's content or a single view and shows the status views that the app's Adapter makes
// (1 loading, 2 success, 3 failed, 4 empty) on top of it.
package com.billy.android.loading;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Gloading {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    private static Gloading sDefault;

    private Adapter mAdapter;

    /** Makes (or hands back) the status view for a status; convertView is the one it made for that status before. */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    public static Gloading getDefault() {
        if (sDefault == null) {
            sDefault = new Gloading();
        }
        return sDefault;
    }

    public static void initDefault(Adapter adapter) {
        getDefault().mAdapter = adapter;
    }

    /** The activity's content frame itself holds the status views. */
    public Holder wrap(Activity activity) {
        ViewGroup wrapper = activity.findViewById(android.R.id.content);
        return new Holder(mAdapter, activity, wrapper);
    }

    /** The view is put into a new FrameLayout that takes its place (and layout params) in its parent. */
    public Holder wrap(View view) {
        FrameLayout wrapper = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            wrapper.setLayoutParams(lp);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(wrapper, index);
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(mAdapter, view.getContext(), wrapper);
    }

    public static class Holder {
        private final Adapter mAdapter;
        private final Context mContext;
        private final ViewGroup mWrapper;
        private final SparseArray<View> mStatusViews = new SparseArray<>();
        private Runnable mRetryTask;
        private Object mData;

        private Holder(Adapter adapter, Context context, ViewGroup wrapper) {
            mAdapter = adapter;
            mContext = context;
            mWrapper = wrapper;
        }

        public Holder withRetry(Runnable task) {
            mRetryTask = task;
            return this;
        }

        public Holder withData(Object data) {
            mData = data;
            return this;
        }

        public void showLoading() {
            showLoadingStatus(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            showLoadingStatus(STATUS_LOAD_SUCCESS);
        }

        public void showLoadFailed() {
            showLoadingStatus(STATUS_LOAD_FAILED);
        }

        public void showEmpty() {
            showLoadingStatus(STATUS_EMPTY_DATA);
        }

        /** The adapter's view goes on top of the wrapper; the views of the other statuses are hidden. */
        private void showLoadingStatus(int status) {
            if (mAdapter == null || mWrapper == null) {
                return;
            }
            View convertView = mStatusViews.get(status);
            View view = mAdapter.getView(this, convertView, status);
            if (view == null) {
                return;
            }
            // setContentView empties the content frame, so a cached view may have to go back in
            if (view != convertView || mWrapper.indexOfChild(view) < 0) {
                if (convertView != null) {
                    mWrapper.removeView(convertView);
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mWrapper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mStatusViews.put(status, view);
            } else if (mWrapper.indexOfChild(view) != mWrapper.getChildCount() - 1) {
                view.bringToFront();
            }
            for (int i = 0; i < mStatusViews.size(); i++) {
                View other = mStatusViews.valueAt(i);
                if (other != view) {
                    other.setVisibility(View.GONE);
                }
            }
        }

        public Context getContext() {
            return mContext;
        }

        public Runnable getRetryTask() {
            return mRetryTask;
        }

        public Object getData() {
            return mData;
        }

        public ViewGroup getWrapper() {
            return mWrapper;
        }
    }
}
