/*
 * Status overlay for Gloading that inflates one layout holding empty, error and loading
 * sub-layouts and shows at most one of them for each status code. setData stores a Bundle of
 * options, keyed by GlobalLoadingConst, that the extra* helpers read each time setStatus switches
 * state, so setData has to come before setStatus for the options to apply. Clicking the error
 * content runs the retry task passed in at construction.
 */
package cn.pelrino.sme.base.globalloading;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;

public class GlobalLoadingStatusView extends FrameLayout implements View.OnClickListener {

    /**
     * Retry callback, which may be null; in that case clicks on the error content do nothing.
     */
    private final Runnable mRetryTask;
    private View mEmptyLayout;
    private View mErrorLayout;
    private View mLoadingLayout;
    /**
     * Optional style options that stay in effect across later setStatus calls until setData
     * replaces them.
     */
    private Bundle mBundle;

    public GlobalLoadingStatusView(Context context, Runnable retryTask) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_layout_status, this, true);
        mEmptyLayout = findViewById(R.id.loading_status_layout_empty);
        mErrorLayout = findViewById(R.id.loading_status_layout_error);
        mLoadingLayout = findViewById(R.id.loading_status_layout_loading);
        // Only the ll_fail_content area inside the error layout triggers a retry, not the whole
        // overlay.
        mErrorLayout.findViewById(R.id.ll_fail_content).setOnClickListener(this);
        mRetryTask = retryTask;
    }

    /**
     * Codes 1 to 4 each show a single sub-layout, except 2, which hides the whole view; any other
     * value leaves visibility unchanged.
     */
    public void setStatus(int status) {
        switch (status) {
            // 空数据
            case 4:
                setVisibility(VISIBLE);
                mEmptyLayout.setVisibility(VISIBLE);
                mErrorLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(GONE);
                // 如果有额外参数，替换空页面
                extraEmpty();
                break;
            // 加载失败
            case 3:
                setVisibility(VISIBLE);
                mErrorLayout.setVisibility(VISIBLE);
                mEmptyLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(GONE);
                extraError();
                break;
            // 加载中
            case 1:
                setVisibility(VISIBLE);
                mEmptyLayout.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
                mLoadingLayout.setVisibility(VISIBLE);
                extraLoading();
                break;
            // 加载成功
            case 2:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * 处理空页面参数
     */
    private void extraEmpty() {
        if (mBundle == null) {
            return;
        }
        // 设置距离顶部距离
        if (mBundle.get(GlobalLoadingConst.KEY_TOP_MARGIN) != null) {
            ViewGroup llEmptyContainer = mEmptyLayout.findViewById(R.id.ll_empty_content);
            if (llEmptyContainer != null) {
                // A margin can only be set when the parent supplied MarginLayoutParams; with any
                // other params the key is ignored.
                if (llEmptyContainer.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) llEmptyContainer.getLayoutParams();
                    layoutParams.topMargin = mBundle.getInt(GlobalLoadingConst.KEY_TOP_MARGIN);
                    // Setting the params again requests a new layout pass, so the changed margin
                    // takes effect.
                    llEmptyContainer.setLayoutParams(layoutParams);
                }
            }
        }

        // 空页面文本
        if (mBundle.get(GlobalLoadingConst.KEY_EMPTY_TEXT) != null) {
            TextView tvEmpty = mEmptyLayout.findViewById(R.id.universal_empty_tv_empty);
            if (tvEmpty != null) {
                tvEmpty.setText(mBundle.getString(GlobalLoadingConst.KEY_EMPTY_TEXT));
            }
        }
    }

    private void extraError() {
        if (mBundle == null) {
            return;
        }
        // 设置距离顶部距离
        if (mBundle.get(GlobalLoadingConst.KEY_TOP_MARGIN) != null) {
            ViewGroup llFailContainer = mErrorLayout.findViewById(R.id.ll_fail_content);
            if (llFailContainer != null) {
                if (llFailContainer.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) llFailContainer.getLayoutParams();
                    layoutParams.topMargin = mBundle.getInt(GlobalLoadingConst.KEY_TOP_MARGIN);
                    llFailContainer.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private void extraLoading() {
        if (mBundle == null) {
            return;
        }
        // 设置距离顶部距离
        if (mBundle.get(GlobalLoadingConst.KEY_TOP_MARGIN) != null) {
            // Unlike the empty and error cases, the margin goes on the whole loading layout rather
            // than on an inner container.
            if (mLoadingLayout != null) {
                if (mLoadingLayout.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) mLoadingLayout.getLayoutParams();
                    layoutParams.topMargin = mBundle.getInt(GlobalLoadingConst.KEY_TOP_MARGIN);
                    mLoadingLayout.setLayoutParams(layoutParams);
                }
            }
        }

        // 设置背景色
        if (mBundle.get(GlobalLoadingConst.KEY_STYLE_LOADING_BG_COLOR) != null) {
            // The stored value is used as a packed ARGB color int, not as a color resource id.
            mLoadingLayout.setBackgroundColor(mBundle.getInt(GlobalLoadingConst.KEY_STYLE_LOADING_BG_COLOR));
        }
    }

    public void setData(Bundle data) {
        mBundle = data;
    }


    @Override
    public void onClick(View v) {
        if (mRetryTask != null) {
            mRetryTask.run();
        }
    }
}
