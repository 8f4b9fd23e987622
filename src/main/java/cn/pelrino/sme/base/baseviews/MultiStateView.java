/*
 * FrameLayout that adds three state views in its constructor and switches by visibility.
 * setViewState shows exactly one state view, or, for content, every child that is not a state
 * view. getView exposes a state view, for example to find the error tap target.
 */
package cn.pelrino.sme.base.baseviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.pelrino.sme.R;

/**
 * Shows either its content (the children given in XML) or one of its own state views:
 * 0 content, 1 error (its tap target is R.id.universal_error_cl), 2 empty, 3 loading.
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /**
     * Index 0 stays null: content is not one view but every child that is not a state view.
     */
    private final View[] mStateViews = new View[4];
    private int mViewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated unattached and added in the constructor, so these come before any XML children
        // in child order.
        mStateViews[VIEW_STATE_ERROR] = inflater.inflate(R.layout.multi_state_view_error, this, false);
        mStateViews[VIEW_STATE_EMPTY] = inflater.inflate(R.layout.multi_state_view_empty, this, false);
        mStateViews[VIEW_STATE_LOADING] = inflater.inflate(R.layout.multi_state_view_loading, this, false);
        for (int i = VIEW_STATE_ERROR; i <= VIEW_STATE_LOADING; i++) {
            mStateViews[i].setVisibility(GONE);
            addView(mStateViews[i]);
        }
    }

    public int getViewState() {
        return mViewState;
    }

    /**
     * The new state is stored without a range check. Example: state 2 shows only the empty view.
     * An unknown state such as 5 has no state view, so every child, content included, is hidden.
     */
    public void setViewState(int state) {
        mViewState = state;
        View stateView = getView(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean show = isStateView(child) ? child == stateView : state == VIEW_STATE_CONTENT;
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * The view of a state (1-3), or null for content and unknown states.
     */
    public View getView(int state) {
        // Index 0 is excluded, so getView(0) returns null rather than the empty slot.
        return state > 0 && state < mStateViews.length ? mStateViews[state] : null;
    }

    private boolean isStateView(View child) {
        for (View v : mStateViews) {
            // Compares by identity; the null at index 0 never matches a real child.
            if (v == child) {
                return true;
            }
        }
        return false;
    }
}
