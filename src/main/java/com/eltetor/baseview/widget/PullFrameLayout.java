/*
 * Adds up to four extra views to a FrameLayout, one per edge, and reveals them when the content is
 * dragged past that edge. A side can be revealed by touch, by programmatic show and hide calls, or
 * through nested scrolling with a scrolling child and with an outer nested parent. The shared
 * state is the visible size of each side (mVisibleHeadHeight and its three siblings) plus the
 * state field; every path changes a visible size and then calls the matching update method, which
 * moves the views and notifies the OnPullListener. Touch handling picks a direction in checkState,
 * applies per-event deltas through a DistanceEvaluate, and on release snaps, auto-settles or
 * flings; flings and animated show/hide share one OverScroller whose per-frame deltas are applied
 * in computeScroll. Extra views are recognised when added, kept after the content in child order,
 * and their real sizes are synced after each layout.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

/**
 * @desc 提供下拉、上提、左移、右移功能
 */
public class PullFrameLayout extends FrameLayout implements NestedScrollingParent2, NestedScrollingChild2 {

    // 外部View的方向定义
    public static final int EXTRA_VIEW_LEFT = 0;
    /**
     * The EXTRA_VIEW values are the viewType arguments of showExtraView, setPullStyle and
     * setDistanceEvaluate, and the whichOne value passed to OnPullListener.
     */
    public static final int EXTRA_VIEW_TOP = 1;
    public static final int EXTRA_VIEW_RIGHT = 2;
    public static final int EXTRA_VIEW_BOTTOM = 3;

    // 动画效果
    public static final int PULL_STYLE_SCROLL = 0;
    /**
     * With PULL_STYLE_SCROLL the whole layout is scrolled so content and extra view move together;
     * any other value, including COVER, leaves the content in place and slides the extra view over
     * it.
     */
    public static final int PULL_STYLE_COVER = 1;

    // 当前状态定义
    public static final int STATE_IDLE = 0;
    public static final int STATE_PULLING_HEAD_VIEW = 1;         //下拉
    public static final int STATE_PULLING_FOOT_VIEW = 2;         //上拉
    public static final int STATE_PULLING_RIGHT_VIEW = 3;        //左移
    public static final int STATE_PULLING_LEFT_VIEW = 4;         //右移
    /**
     * The two nested states mark a gesture that a scrolling child owns; checkState then leaves
     * pulls on that axis alone.
     */
    public static final int STATE_NEST_SCROLL_VERTICAL = 5;      //纵向嵌套滚动
    public static final int STATE_NEST_SCROLL_HORIZONTAL = 6;    //横向嵌套滚动
    /**
     * Set by computeScroll while the OverScroller runs and put back to idle when it finishes.
     */
    public static final int STATE_FLYWHEEL_SCROLL = 7;           //惯性滚动

    /**
     * Velocity in pixels per second given to OverScroller.fling by scrollExtraView; the fling
     * bounds keep the motion within the size difference being animated.
     */
    private static final int SMOOTH_SCROLL_SPEED = 5000;   //弹性滚动默认速度
    //是否为低于21的低版本
    protected boolean isBelowLollipop;
    //是否仅由自己滚动（不进行事件分发）
    private boolean onlySelf;
    //是否进行事件分发
    private boolean canDispatchFillingToChild = true;
    //滚动之后是否全自动回复位置，不进行惯性滚动
    private boolean isFullMovingAfterSlid;
    //上下文
    protected Context mContext;
    //滚动器
    protected OverScroller mScroller;
    //头部、尾部、左侧、右侧View控件
    protected View mHeadView, mFootView, mLeftView, mRightView;
    //头部、尾部、左侧、右侧View控件是否可用
    protected boolean mHeadViewEnable, mFootViewEnable, mLeftViewEnable, mRightViewEnable;
    // 最小移动像素，当实际移动大于这个像素时才进入下拉或者上拉效果
    protected int minTouchDistance;
    // 触摸落点的x、y初始瞬时值
    protected float downX, downY, prevX, prevY;
    //头部、尾部、左侧、右侧View控件高度（宽度）和可见区域的高度
    protected int mHeadHeight, mFootHeight, mLeftWidth, mRightWidth, mVisibleHeadHeight, mVisibleFootHeight, mVisibleLeftWidth, mVisibleRightWidth;
    //头部、尾部、左侧、右侧View控件的动画效果
    protected int mPullStyleHead, mPullStyleFoot, mPullStyleLeft, mPullStyleRight;
    //横向滚动嵌套滚动的View
    protected View mHorizontalNestScrollView;
    //纵向滚动嵌套滚动的View
    protected View mVerticalNestScrollView;
    //惯性滚动时的前一刻x/y
    protected int prevFillingX, prevFillingY;
    //惯性滚动的最大速度
    protected float MAX_FILLING_VELOCITY;
    //默认距离增量访问器（下面同理）
    protected DistanceEvaluate mDefaultPositiveDistanceEvaluate, mDefaultNegativeDistanceEvaluate, mHeadDistanceEvaluate, mFootDistanceEvaluate, mLeftDistanceEvaluate, mRightDistanceEvaluate;
    /**
     * Notified after each position update unless the update is silent, with released true once a
     * drag or a touch-type nested scroll ends.
     */
    private OnPullListener _onPullListener;
    /**
     * Asked in the posted layout check to map the old visible size to a new one when an extra
     * view's measured size changes.
     */
    protected ExtraViewSizeChangeListener _extraViewSizeChangeListener;
    //当前状态
    protected int state;
    //速率跟踪器
    private volatile VelocityTracker mVelocityTracker;
    //是否支持惯性滚动，发生滚动之后，抬起手指要不要继续滚动
    protected boolean bFlingEnable;
    //触摸开始系统瞬时时间值
    protected long downTime;
    //当嵌套滚动的时候，总滚动量
    private int __nestedTotalMoved;
    //开始拉动时的可见量
    private int originValue;
    //当前状态字符串，进行测试的变量，实际使用的时候可以不要
    private String __status = "";

    //正方向的距离增量计算器（头部、左侧默认使用）
    class DefaultPositiveDistanceEvaluate implements DistanceEvaluate {
        /**
         * Returns the new visible size for head or left views, where finger motion with a positive
         * distance (down or right) grows it. Below the limit the step is applied one to one and
         * floored at 0, so a single step may overshoot the limit. At or past the limit a further
         * opening pull is damped and a reverse pull shrinks the size one to one. totalDistance is
         * not read here.
         */
        @Override
        public int evaluate(float totalDistance, float distance, int distanceVisible, int limit) {

            int curVisible = 0;
            //当前未完全显示
            if (distanceVisible < limit) {
                // 正常滚（没达到限制范围）
                curVisible = distanceVisible + (int) distance;
                // A reverse drag larger than the visible size closes the view fully rather than
                // going negative.
                if (curVisible < 0) {
                    curVisible = 0;
                }
            } else {
                // Only a pull in the opening direction is damped; a distance of 0 falls to the
                // else branch and returns the size unchanged.
                if (distance > 0) {
                    // 超过限制范围后继续拉动
                    // 越距离限制范围越远，移动越慢
                    if (mOverScrollSize <= 0) {
                        // 直接禁止移动
                        curVisible = limit;
                    } else {
                        // The factor is 0.1 * (1 - overshoot / mOverScrollSize): with limit 200,
                        // mOverScrollSize 100 and visible 250 it is 0.1 - 50/1000 = 0.05, so a 20
                        // px pull adds 1 px; at visible 200 it is 0.1 and the same pull adds 2 px.
                        float extraOffset = -(distanceVisible - limit) / (mOverScrollSize / 0.1f);
                        extraOffset = 0.1f + extraOffset;
                        curVisible = (int) (distanceVisible + distance * extraOffset);
                        // Caps the overshoot at limit + mOverScrollSize, which is 300 in that
                        // example and is where the factor has fallen to 0.
                        if (curVisible > limit + mOverScrollSize) {
                            curVisible = (int) (limit + mOverScrollSize);
                        }
                    }
                } else {
                    // 反向滚动，减少可见量，最小为0
                    curVisible = (int) (distanceVisible + distance);
                    if (curVisible < 0) {
                        curVisible = 0;
                    }
                }
            }
            return curVisible;
        }
    }

    //负方向的距离增量计算器（尾部、右侧默认使用）
    class DefaultNegativeDistanceEvaluate implements DistanceEvaluate {
        /**
         * Mirror of the positive evaluator for foot and right views: a negative distance (finger
         * moving up or left) grows the visible size, so every step uses -distance, while the
         * limit, damping and flooring follow the same rules.
         */
        @Override
        public int evaluate(float totalDistance, float distance, int distanceVisible, int limit) {

            int curVisible = 0;
            //当前未完全显示
            if (distanceVisible < limit) {
                // 正常滚（没达到限制范围）
                curVisible = distanceVisible + (int) -distance;
                // Example: visible 40 and a 15 px upward move (distance -15) give 55; a 60 px
                // downward move gives -20, floored to 0.
                if (curVisible < 0) {
                    curVisible = 0;
                }
            } else {
                // Past the limit, only a further opening pull (distance below 0) is damped.
                if (distance < 0) {
                    if (mOverScrollSize <= 0) {
                        // 直接禁止移动
                        curVisible = limit;
                    } else {
                        // Same damping factor: with limit 150, mOverScrollSize 100 and visible 170
                        // it is 0.1 - 0.02 = 0.08, so a 50 px upward pull adds 4 px.
                        float extraOffset = -(distanceVisible - limit) / (mOverScrollSize / 0.1f);
                        extraOffset = 0.1f + extraOffset;
                        curVisible = (int) (distanceVisible + (-distance) * extraOffset);
                        if (curVisible > limit + mOverScrollSize) {
                            curVisible = (int) (limit + mOverScrollSize);
                        }
                    }
                } else {
                    // A downward pull shrinks the size one to one, floored at 0.
                    curVisible = (int) (distanceVisible - distance);
                    if (curVisible < 0) {
                        curVisible = 0;
                    }
                }
            }
            return curVisible;
        }

    }

    /**
     * Each constructor runs init, so the defaults set there hold however the view is created.
     */
    public PullFrameLayout(Context context) {
        super(context);
        init();
    }

    public PullFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets defaults: all four sides disabled and hidden with the scroll style, flings on, touch
     * slop as the drag threshold, the default evaluators on every side and an overscroll of 100
     * pixels. Extra view sizes stay 0 until the first posted layout check reads them.
     */
    private void init() {
        // Caps the velocity measured on release, in pixels per second, before handleFling or
        // fullMoving reads it.
        MAX_FILLING_VELOCITY = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        // 默认所有View，上下左右四个都使用滚动效果
        mPullStyleHead = mPullStyleFoot = mPullStyleLeft = mPullStyleRight = PULL_STYLE_SCROLL;
        // 零值，判定为初始状态，没有布局，也没有显示
        mHeadHeight = mFootHeight = mLeftWidth = mRightWidth = mVisibleHeadHeight = mVisibleFootHeight = mVisibleLeftWidth = mVisibleRightWidth = 0;
        // 默认是否响应拉动
        mHeadViewEnable = mFootViewEnable = mLeftViewEnable = mRightViewEnable = false;
        minTouchDistance = 0;
        // 触摸x、y初始值
        downX = downY = 0;
        // 默认状态，什么都没做
        state = STATE_IDLE;
        // 默认不初始化，直到在拉动的时候再初始化
        mVelocityTracker = null;
        // 默认可以惯性滑动
        bFlingEnable = true;
        //上下文赋值
        mContext = getContext();
        //最小滚动距离赋值
        minTouchDistance = ViewConfiguration.get(mContext).getScaledTouchSlop();
        //惯性滚动时使用减速插值器
        mScroller = new OverScroller(mContext, new DecelerateInterpolator());
        //初始化默认的距离增量访问器
        mDefaultPositiveDistanceEvaluate = new DefaultPositiveDistanceEvaluate();
        mDefaultNegativeDistanceEvaluate = new DefaultNegativeDistanceEvaluate();
        //初始化默认的（附给对应方向）
        mLeftDistanceEvaluate = mHeadDistanceEvaluate = mDefaultPositiveDistanceEvaluate;
        // Head and left share the positive instance and foot and right the negative one;
        // setDistanceEvaluate with null puts these back.
        mRightDistanceEvaluate = mFootDistanceEvaluate = mDefaultNegativeDistanceEvaluate;
        //判断是否低于21的低版本
        isBelowLollipop = Build.VERSION.SDK_INT < 21;
        //最大晃动量为100
        mOverScrollSize = 100;
    }

    //最大晃动量
    protected float mOverScrollSize;

    //设置最大晃动量
    public void setOverScrollSize(int overScrollSize) {
        // In pixels; 0 or below makes the default evaluators stop at the full size with no stretch
        // past it.
        mOverScrollSize = overScrollSize;
    }

    /**
     * 设置每个外部view的距离计算器
     *
     * @param extraViewType 要设置计算器的外部view的类型
     * @param evaluate      新的计算器
     */
    public void setDistanceEvaluate(int extraViewType, DistanceEvaluate evaluate) {
        // A null evaluator restores the default for that side; a viewType outside the four
        // EXTRA_VIEW values is ignored.
        switch (extraViewType) {
            case EXTRA_VIEW_BOTTOM:
                mFootDistanceEvaluate = evaluate == null ? mDefaultNegativeDistanceEvaluate : evaluate;
                break;
            case EXTRA_VIEW_LEFT:
                mLeftDistanceEvaluate = evaluate == null ? mDefaultPositiveDistanceEvaluate : evaluate;
                break;
            case EXTRA_VIEW_RIGHT:
                mRightDistanceEvaluate = evaluate == null ? mDefaultNegativeDistanceEvaluate : evaluate;
                break;
            case EXTRA_VIEW_TOP:
                mHeadDistanceEvaluate = evaluate == null ? mDefaultPositiveDistanceEvaluate : evaluate;
                break;
        }
    }


    /**
     * 设置外部View高度改变监听
     * @param l
     */
    public void setExtraViewSizeChangeListener(ExtraViewSizeChangeListener l) {
        _extraViewSizeChangeListener = l;
    }

    /**
     * 设置高度改变监听的接口，回调外部View，在实际布局的时候，外部View的高度发生改变，需要把实际高度同步到PullFrameLayout当中，来控制滚动量
     */
    public interface ExtraViewSizeChangeListener {
        /**
         * @param viewType    类型
         * @param visibleSize 当前可见的高度（宽度）
         * @param before      布局时候，实际高度（宽度）
         * @param after       真正的，已改变的高度（宽度）
         * @return 返回可见高度应该变为的大小
         */
        int onSizeChanged(int viewType, int visibleSize, int before, int after);
    }

    /**
     * 设置是否滚动之后完全自动回复位置，也就是说用户停止触屏之后，根据速度和已显示量自动展开或收起
     * 即不进行惯性滚动
     *
     * @param enable
     */
    public void setFullMovingAfterSlid(boolean enable) {
        // Read on release: when true, fullMoving settles the side open or closed instead of
        // handleFling starting a free fling.
        isFullMovingAfterSlid = enable;
    }

    /**
     * 设置是否支持fling滚动,发生滚动之后，抬起手指要不要继续滚动
     *
     * @param enable
     */
    public void setFilingEnable(boolean enable) {
        // When false, handleFling returns at once, so releasing a drag only snaps the side or
        // leaves it where it is.
        bFlingEnable = enable;
    }

    /**
     * 设置所有外部View的动画方式
     *
     * @param pullStyle
     */
    public void setPullStyle(int pullStyle) {
        // No check is made on the value; every value other than PULL_STYLE_SCROLL behaves as cover
        // in the update methods and in resizeChildSize.
        mPullStyleRight = mPullStyleLeft = mPullStyleFoot = mPullStyleHead = pullStyle;
    }

    /**
     * 设置单独外部View的动画方式
     *
     * @param pullStyle 动画方式
     * @param viewType  目标View
     */
    public void setPullStyle(int pullStyle, int viewType) {
        // A viewType outside the four EXTRA_VIEW values leaves every style unchanged.
        switch (viewType) {
            case EXTRA_VIEW_LEFT:
                mPullStyleLeft = pullStyle;
                break;
            case EXTRA_VIEW_TOP:
                mPullStyleHead = pullStyle;
                break;
            case EXTRA_VIEW_RIGHT:
                mPullStyleRight = pullStyle;
                break;
            case EXTRA_VIEW_BOTTOM:
                mPullStyleFoot = pullStyle;
                break;
        }
    }

    /**
     * 重新设置内容View的size
     *
     * @param onlyViewGroup 是否减去外部View的可见部分
     */
    public void resizeChildSize(boolean onlyViewGroup) {
        //获取子View的count
        int c = getChildCount();
        //循环各个子View依次进行子View的重新设置
        for (int i = 0; i < c; i++) {
            // Every child is passed along; the overload skips the four extra views itself.
            resizeChildSize(onlyViewGroup, getChildAt(i));
        }
    }

    /**
     * 重新设置对应子View的size
     *
     * @param onlyViewGroup true时减去外部View的可见部分
     * @param view          内容View
     */
    public void resizeChildSize(boolean onlyViewGroup, View view) {

        // 排除四个外部View，只设置内容View的LayoutParams
        if (view == mHeadView
                || view == mFootView
                || view == mLeftView
                || view == mRightView) {
            // Extra views keep their own layout params.
            return;
        }
        //获取PullFrameLayout的宽高
        int width = getWidth();
        int height = getHeight();

        // Only scroll-style sides take space from the content; a cover-style side draws over it,
        // so its visible size counts as 0 here.
        int headVisible = mPullStyleHead == PULL_STYLE_SCROLL ? mVisibleHeadHeight : 0;
        int footVisible = mPullStyleFoot == PULL_STYLE_SCROLL ? mVisibleFootHeight : 0;
        int leftVisible = mPullStyleLeft == PULL_STYLE_SCROLL ? mVisibleLeftWidth : 0;
        int rightVisible = mPullStyleRight == PULL_STYLE_SCROLL ? mVisibleRightWidth : 0;

        // Casts to FrameLayout params; a child holding another params type would fail here.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        int topMargin = p.topMargin;
        int bottomMargin = p.bottomMargin;
        int leftMargin = p.leftMargin;
        int rightMargin = p.rightMargin;
        // Example: a 1080 x 1920 layout with a 200 px left view fully shown in scroll style and no
        // margins gives the content 880 x 1920 when onlyViewGroup is true, and 1080 x 1920 when it
        // is false.
        if (onlyViewGroup) {
            width = width - leftVisible - rightVisible - leftMargin - rightMargin;
            height = height - headVisible - footVisible - topMargin - bottomMargin;
        } else {
            width = width - leftMargin - rightMargin;
            height = height - topMargin - bottomMargin;
        }
        //进行size的更新
        p.width = width;
        p.height = height;
        // Setting the params makes the content view lay out again with the new size.
        view.setLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Extra view sizes are read in a posted task rather than here, so the check runs after
        // this layout pass has finished; each side whose size changed gets a listener remap and a
        // silent reposition.
        super.onLayout(changed, left, top, right, bottom);

        //开启一个任务
        post(new Runnable() {
            @Override
            public void run() {
                //重新计算各个外部View的size
                int newHeadHeight, newFootHeight, newLeftWidth, newRightWidth;
                // A side with no view keeps its stored size; setting a new view zeroes the stored
                // size, so the next check always counts the new view as changed.
                if (mHeadView != null) {
                    newHeadHeight = mHeadView.getHeight();
                    if (mHeadHeight != newHeadHeight) {
                        if (_extraViewSizeChangeListener != null) {
                            // Without a listener the visible size is kept as it is, even if it is
                            // now larger than the new size.
                            mVisibleHeadHeight = _extraViewSizeChangeListener.onSizeChanged(EXTRA_VIEW_TOP, mVisibleHeadHeight, mHeadHeight, newHeadHeight);
                        }
                        mHeadHeight = newHeadHeight;
                        // false: this is a layout correction, not a pull, so the OnPullListener is
                        // not told.
                        updateHeadViewPosition(false);
                    }
                }
                if (mFootView != null) {
                    newFootHeight = mFootView.getHeight();
                    if (mFootHeight != newFootHeight) {
                        if (_extraViewSizeChangeListener != null) {
                            mVisibleFootHeight = _extraViewSizeChangeListener.onSizeChanged(EXTRA_VIEW_BOTTOM, mVisibleFootHeight, mFootHeight, newFootHeight);
                        }
                        mFootHeight = newFootHeight;
                        updateFootViewPosition(false);
                    }
                }
                if (mLeftView != null) {
                    newLeftWidth = mLeftView.getWidth();
                    if (mLeftWidth != newLeftWidth) {
                        if (_extraViewSizeChangeListener != null) {
                            mVisibleLeftWidth = _extraViewSizeChangeListener.onSizeChanged(EXTRA_VIEW_LEFT, mVisibleLeftWidth, mLeftWidth, newLeftWidth);
                        }
                        mLeftWidth = newLeftWidth;
                        updateLeftViewPosition(false);
                    }
                }
                if (mRightView != null) {
                    newRightWidth = mRightView.getWidth();
                    if (mRightWidth != newRightWidth) {
                        if (_extraViewSizeChangeListener != null) {
                            mVisibleRightWidth = _extraViewSizeChangeListener.onSizeChanged(EXTRA_VIEW_RIGHT, mVisibleRightWidth, mRightWidth, newRightWidth);
                        }
                        mRightWidth = newRightWidth;
                        updateRightViewPosition(false);
                    }
                }
            }
        });
    }

    public int getHeadHeight() {
        return mHeadHeight;
    }

    /**
     * 0 when hidden and equal to getHeadHeight when fully open; while dragging past the limit it
     * can be larger, up to the height plus the overscroll size.
     */
    public int getVisibleHeadHeight() {
        return mVisibleHeadHeight;
    }

    public int getFootHeight() {
        return mFootHeight;
    }

    public int getVisibleFootHeight() {
        return mVisibleFootHeight;
    }

    public int getLeftWidth() {
        return mLeftWidth;
    }

    public int getVisibleLeftWidth() {
        return mVisibleLeftWidth;
    }

    public int getRightWidth() {
        return mRightWidth;
    }

    public int getVisibleRightWidth() {
        return mVisibleRightWidth;
    }

    /**
     * 设置headview
     *
     * @param viewId
     */
    public void setHeadView(int viewId) {
        // Inflates against this layout without attaching, so the root layout params from the
        // resource are kept for the addView done by the overload.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(viewId, this, false);
        setHeadView(view);
    }

    /**
     * 设置headview
     *
     * @param view
     */
    public void setHeadView(View view) {
        // The replaced view is removed and its stored height zeroed, so the next posted layout
        // check sees the new view's height as a change.
        if (mHeadView != null) {
            removeView(mHeadView);
            mHeadHeight = 0;
        }
        // Passing null removes the current head view and adds nothing.
        if (view == null) {
            return;
        }
        // Assigned before addView, so the overridden addView sees this child as an extra view,
        // skips the id lookup and appends it after the content.
        mHeadView = view;
        addView(mHeadView);
    }

    /**
     * 设置footview
     *
     * @param viewId
     */
    public void setFootView(int viewId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(viewId, this, false);
        setFootView(view);
    }

    /**
     * 设置footview
     *
     * @param view
     */
    public void setFootView(View view) {
        // Same replacement rules as setHeadView, for the bottom side.
        if (mFootView != null) {
            removeView(mFootView);
            mFootHeight = 0;
        }
        if (view == null) {
            return;
        }
        mFootView = view;
        addView(mFootView);
    }

    /**
     * 设置leftview
     *
     * @param viewId
     */
    public void setLeftView(int viewId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(viewId, this, false);
        setLeftView(view);
    }

    /**
     * 设置leftview
     *
     * @param view
     */
    public void setLeftView(View view) {
        if (mLeftView != null) {
            removeView(mLeftView);
            mLeftWidth = 0;
        }
        if (view == null) {
            return;
        }
        mLeftView = view;
        addView(mLeftView);
    }

    /**
     * 设置rightview
     *
     * @param viewId
     */
    public void setRightView(int viewId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(viewId, this, false);
        setRightView(view);
    }

    /**
     * 设置rightview
     *
     * @param view
     */
    public void setRightView(View view) {
        if (mRightView != null) {
            removeView(mRightView);
            mRightWidth = 0;
        }
        if (view == null) {
            return;
        }
        mRightView = view;
        addView(mRightView );
    }

    /**
     * 支持纵向嵌套滚动的View
     *
     * @param scrollChild
     */
    public void setVerticalNestScrollView(View scrollChild) {
        // Setting the same view again does nothing; otherwise nested scrolling is switched on for
        // the new view if it is off.
        if (mVerticalNestScrollView == scrollChild) {
            return;
        }
        mVerticalNestScrollView = scrollChild;
        // 兼容
        if (mVerticalNestScrollView != null && !ViewCompat.isNestedScrollingEnabled(mVerticalNestScrollView)) {
            // Before API 21 ViewCompat can only enable nested scrolling on views implementing
            // NestedScrollingChild; other views are left as they are and checkState handles them
            // with direct canScroll checks.
            if (isBelowLollipop) {
                if (mVerticalNestScrollView instanceof NestedScrollingChild) {
                    ViewCompat.setNestedScrollingEnabled(mVerticalNestScrollView, true);
                }
            } else {
                ViewCompat.setNestedScrollingEnabled(mVerticalNestScrollView, true);
            }
        }
    }

    /**
     * 支持横向嵌套滚动的View
     *
     * @param scrollChild
     */
    public void setHorizontalNestScrollView(View scrollChild) {
        // Same rules as setVerticalNestScrollView, for the child that scrolls sideways.
        if (mHorizontalNestScrollView == scrollChild) {
            return;
        }
        mHorizontalNestScrollView = scrollChild;
        if (mHorizontalNestScrollView != null && !ViewCompat.isNestedScrollingEnabled(mHorizontalNestScrollView)) {
            if (isBelowLollipop) {
                if (mHorizontalNestScrollView instanceof NestedScrollingChild) {
                    ViewCompat.setNestedScrollingEnabled(mHorizontalNestScrollView, true);
                }
            } else {
                ViewCompat.setNestedScrollingEnabled(mHorizontalNestScrollView, true);
            }
        }
    }

    public void setOnPullListener(OnPullListener listener) {
        _onPullListener = listener;
    }

    /**
     * 设置是否开启下拉功能
     */
    public void setPullDownEnable(boolean enable) {
        // Alias for setHeadViewEnable; onInterceptTouchEvent only tracks gestures when at least
        // one enabled side also has a view set.
        setHeadViewEnable(enable);
    }

    public void setHeadViewEnable(boolean enable) {
        mHeadViewEnable = enable;
    }

    public boolean isHeadViewEnable() {
        return mHeadViewEnable;
    }


    /**
     * 设置是否开启上拉功能
     */
    public void setPullUpEnable(boolean enable) {
        setFootViewEnable(enable);
    }

    public void setFootViewEnable(boolean enable) {
        mFootViewEnable = enable;
    }

    public boolean isFootViewEnable() {
        return mFootViewEnable;
    }

    /**
     * 设置是否开启右移功能
     */
    public void setPullRightEnable(boolean enable) {
        // Enables the left view, which a rightward drag reveals.
        setLeftViewEnable(enable);
    }

    public void setLeftViewEnable(boolean enable) {
        mLeftViewEnable = enable;
    }

    public boolean isLeftViewEnable() {
        return mLeftViewEnable;
    }

    /**
     * 设置是否开启左移功能
     */
    public void setPullLeftEnable(boolean enable) {
        // Enables the right view, which a leftward drag reveals.
        setRightViewEnable(enable);
    }

    public void setRightViewEnable(boolean enable) {
        mRightViewEnable = enable;
    }

    public boolean isRightViewEnable() {
        return mRightViewEnable;
    }

    /**
     * 更新左边View位置
     */
    protected void updateLeftViewPosition() {
        updateLeftViewPosition(true);
    }

    /**
     * 更新左边View位置
     *
     * @param notifyListener 是否执行回调监听
     */
    protected void updateLeftViewPosition(boolean notifyListener) {
        // Does nothing when no left view is set; the no-argument update calls this with
        // notifyListener true.
        if (mLeftView == null) {
            return;
        }
        //其他外部View显示时不处理
        if (mVisibleHeadHeight > 0 || mVisibleRightWidth > 0 || mVisibleFootHeight > 0) {
            // Only one side moves at a time: while another side is still visible, its position
            // wins and this update is dropped.
            return;
        }
        //不同的动画效果的位移的实现
        if (mPullStyleLeft == PULL_STYLE_SCROLL) {
            // Scroll style: the view stays parked just left of the content and scrollTo(-visible,
            // 0) shifts content and view right together; scrollTo also resets the vertical scroll
            // to 0.
            mLeftView.setX(-mLeftWidth);
            scrollTo(-mVisibleLeftWidth, 0);
        } else {
            // Cover style: only the view moves; with width 300 and visible 120 it sits at x =
            // -180, so 120 px show over the content.
            mLeftView.setX(mVisibleLeftWidth - mLeftWidth);
        }
        //执行动画回调
        if (notifyListener && _onPullListener != null) {
            // Called on every update, including each drag step, with released false.
            _onPullListener.onPulling(mLeftView, EXTRA_VIEW_LEFT, mVisibleLeftWidth, mLeftWidth, false);
        }
    }

    /**
     * 更新右边View位置
     */
    protected void updateRightViewPosition() {
        updateRightViewPosition(true);
    }

    /**
     * 更新右边View位置
     *
     * @param notifyListener 是否执行回调监听
     */
    protected void updateRightViewPosition(boolean notifyListener) {
        if (mRightView == null) {
            return;
        }
        //其他外部View显示时不处理
        if (mVisibleHeadHeight > 0 || mVisibleLeftWidth > 0 || mVisibleFootHeight > 0) {
            return;
        }
        //不同的动画效果的位移的实现
        if (mPullStyleRight == PULL_STYLE_SCROLL) {
            // Scroll style parks the view just past the right edge and scrolls the layout right by
            // the visible width, so it slides in from the right.
            mRightView.setX(getWidth());
            scrollTo(mVisibleRightWidth, 0);
        } else {
            // Cover style: with a layout width of 1080 and visible 200 the view's x is 880.
            mRightView.setX(getWidth() - mVisibleRightWidth);
        }
        if (notifyListener && _onPullListener != null) {
            _onPullListener.onPulling(mRightView, EXTRA_VIEW_RIGHT, mVisibleRightWidth, mRightWidth, false);
        }
    }

    /**
     * 更新上部View位置
     */
    protected void updateHeadViewPosition() {
        updateHeadViewPosition(true);
    }

    /**
     * 更新上部View位置
     *
     * @param notifyListener 是否执行回调监听
     */
    protected void updateHeadViewPosition(boolean notifyListener) {
        if (mHeadView == null) {
            return;
        }
        //其他外部View显示时不处理
        if (mVisibleRightWidth > 0 || mVisibleLeftWidth > 0 || mVisibleFootHeight > 0) {
            return;
        }
        //不同的动画效果的位移的实现
        if (mPullStyleHead == PULL_STYLE_SCROLL) {
            // Scroll style parks the view above the top edge and scrolls the layout by -visible,
            // so a visible height of 150 moves content and view down 150 px.
            mHeadView.setY(-mHeadHeight);
            scrollTo(0, -mVisibleHeadHeight);
        } else {
            // Cover style: height 200 and visible 50 put the view at y = -150.
            mHeadView.setY(mVisibleHeadHeight - mHeadHeight);
        }
        if (notifyListener && _onPullListener != null) {
            _onPullListener.onPulling(mHeadView, EXTRA_VIEW_TOP, mVisibleHeadHeight, mHeadHeight, false);
        }
    }

    /**
     * 更新底部View位置
     */
    protected void updateFootViewPosition() {
        updateFootViewPosition(true);
    }

    /**
     * 更新底部View位置
     *
     * @param notifyListener 是否执行回调监听
     */
    protected void updateFootViewPosition(boolean notifyListener) {
        if (mFootView == null) {
            return;
        }
        //其他外部View显示时不处理
        if (mVisibleHeadHeight > 0 || mVisibleLeftWidth > 0 || mVisibleRightWidth > 0) {
            return;
        }
        //不同的动画效果的位移的实现
        if (mPullStyleFoot == PULL_STYLE_SCROLL) {
            // Scroll style parks the foot view just below the bottom edge and scrolls the layout
            // up by the visible height.
            mFootView.setY(getHeight());
            scrollTo(0, mVisibleFootHeight);
        } else {
            mFootView.setY(getHeight() - mVisibleFootHeight);
        }
        if (notifyListener && _onPullListener != null) {
            _onPullListener.onPulling(mFootView, EXTRA_VIEW_BOTTOM, mVisibleFootHeight, mFootHeight, false);
        }
    }

    /**
     * 显示外部View
     *
     * @param viewType 类型
     */
    public void showExtraView(int viewType) {
        // Shows the side at its full size without animation.
        showExtraView(viewType, false);
    }

    /**
     * 显示外部View
     *
     * @param viewType 类型
     * @param movable  是否采用动画显示
     */
    public void showExtraView(int viewType, boolean movable) {
        // -1 asks for the full size of the side.
        showExtraView(viewType, -1, movable);
    }

    /**
     * 显示外部View
     *
     * @param viewType 类型
     * @param target   目标显示大小
     * @param movable  是否采用动画显示
     */
    public void showExtraView(int viewType, int target, boolean movable) {
        // Any drag, nested or fling state is dropped first, whatever happens next.
        state = STATE_IDLE;
        if (viewType == EXTRA_VIEW_TOP) {
            if (mVisibleLeftWidth > 0 || mVisibleRightWidth > 0 || mVisibleFootHeight > 0) {
                // Other sides are closed at once, so the update guards, which refuse to move while
                // another side is visible, let this side through.
                hideExtraView();
            }
            // A negative target or one above the full size means the full size; e.g. target 500 on
            // a 200 px head becomes 200.
            if (target < 0 || target > mHeadHeight) {
                target = mHeadHeight;
            }
            // Nothing to do when already at the target, and no listener call is made.
            if (target == mVisibleHeadHeight) {
                return;
            }
            // A target of 0 arises when 0 was asked for or the side's size is 0, and it becomes a
            // hide.
            if (target == 0) {
                hideExtraView(movable);
            } else {
                // Without animation the size is set and the listener notified in one step;
                // otherwise scrollExtraView animates from the current size.
                if (!movable) {
                    mVisibleHeadHeight = target;
                    updateHeadViewPosition();
                } else {
                    scrollExtraView(viewType, target);
                }
            }
        } else if (viewType == EXTRA_VIEW_BOTTOM) {
            // Bottom, right and left repeat the top branch against their own size and update
            // method.
            if (mVisibleHeadHeight > 0 || mVisibleRightWidth > 0 || mVisibleLeftWidth > 0) {
                hideExtraView();
            }
            if (target < 0 || target > mFootHeight) {
                target = mFootHeight;
            }
            if (target == mVisibleFootHeight) {
                return;
            }
            if (target == 0) {
                hideExtraView(movable);
            } else {
                if (!movable) {
                    mVisibleFootHeight = target;
                    updateFootViewPosition();
                } else {
                    scrollExtraView(viewType, target);
                }
            }
        } else if (viewType == EXTRA_VIEW_RIGHT) {
            if (mVisibleHeadHeight > 0 || mVisibleLeftWidth > 0 || mVisibleFootHeight > 0) {
                hideExtraView();
            }
            if (target < 0 || target > mRightWidth) {
                target = mRightWidth;
            }
            if (target == mVisibleRightWidth) {
                return;
            }
            if (target == 0) {
                hideExtraView(movable);
            } else {
                if (!movable) {
                    mVisibleRightWidth = target;
                    updateRightViewPosition();
                } else {
                    scrollExtraView(viewType, target);
                }
            }
        } else if (viewType == EXTRA_VIEW_LEFT) {
            if (mVisibleHeadHeight > 0 || mVisibleRightWidth > 0 || mVisibleFootHeight > 0) {
                hideExtraView();
            }
            if (target < 0 || target > mLeftWidth) {
                target = mLeftWidth;
            }
            if (target == mVisibleLeftWidth) {
                return;
            }
            if (target == 0) {
                hideExtraView(movable);
            } else {
                if (!movable) {
                    mVisibleLeftWidth = target;
                    updateLeftViewPosition();
                } else {
                    scrollExtraView(viewType, target);
                }
            }
        }
    }

    /**
     * 隐藏外部View
     */
    public void hideExtraView() {
        // Closes whichever side is visible without animation.
        hideExtraView(false);
    }

    /**
     * 隐藏外部View
     *
     * @param movable 是否采用动画隐藏
     */
    public void hideExtraView(boolean movable) {
        // Clears the state like showExtraView; only the first visible side in the order head,
        // foot, left, right is closed.
        state = STATE_IDLE;
        if (!movable) {
            if (mVisibleHeadHeight > 0) {
                mVisibleHeadHeight = 0;
                updateHeadViewPosition();
            } else if (mVisibleFootHeight > 0) {
                mVisibleFootHeight = 0;
                updateFootViewPosition();
            } else if (mVisibleLeftWidth > 0) {
                mVisibleLeftWidth = 0;
                updateLeftViewPosition();
            } else if (mVisibleRightWidth > 0) {
                mVisibleRightWidth = 0;
                updateRightViewPosition();
            }
        } else {
            // An animated close goes through scrollExtraView with a target of 0.
            if (mVisibleHeadHeight > 0) {
                scrollExtraView(EXTRA_VIEW_TOP, 0);
            } else if (mVisibleFootHeight > 0) {
                scrollExtraView(EXTRA_VIEW_BOTTOM, 0);
            } else if (mVisibleLeftWidth > 0) {
                scrollExtraView(EXTRA_VIEW_LEFT, 0);
            } else if (mVisibleRightWidth > 0) {
                scrollExtraView(EXTRA_VIEW_RIGHT, 0);
            }
        }
    }

    /**
     * 控制外部View滚动至目标值
     *
     * @param viewType 类型
     * @param target   目标大小
     */
    private void scrollExtraView(int viewType, int target) {
        // Runs an OverScroller fling from 0 towards the difference between the current and target
        // size, and sets onlySelf so computeScroll applies the deltas to the extra views only,
        // with no nested dispatch or child scrolling.
        if (target < 0) {
            return;
        }
        // computeScroll measures each frame's delta from these values, matching the fling's start
        // at 0.
        prevFillingX = 0;
        prevFillingY = 0;
        onlySelf = true;
        int velocityX = 0;
        int velocityY = 0;
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        // 头部、左侧的可见量随负方向的滚动增加，尾部、右侧随正方向的滚动增加
        if (viewType == EXTRA_VIEW_TOP) {
            // The head grows with a negative scroll: closing from 200 to 0 sets maxY 200 with a
            // positive velocity, so the scroller runs from 0 to 200 and computeScroll subtracts
            // each positive step from the visible height.
            if (mVisibleHeadHeight > target) {
                maxY = mVisibleHeadHeight - target;
                velocityY = SMOOTH_SCROLL_SPEED;
            } else {
                // Opening is capped at the full height: from 0 to 200 gives minY -200 and a
                // negative velocity, and each negative step adds to the visible height.
                minY = mVisibleHeadHeight - (target > mHeadHeight ? mHeadHeight : target);
                velocityY = -SMOOTH_SCROLL_SPEED;
            }
        } else if (viewType == EXTRA_VIEW_BOTTOM) {
            if (mVisibleFootHeight > target) {
                // The foot grows with a positive scroll, the reverse of the head: closing from 150
                // sets minY -150, and opening to 150 sets maxY 150.
                minY = target - mVisibleFootHeight;
                velocityY = -SMOOTH_SCROLL_SPEED;
            } else {
                maxY = (target > mFootHeight ? mFootHeight : target) - mVisibleFootHeight;
                velocityY = SMOOTH_SCROLL_SPEED;
            }
        } else if (viewType == EXTRA_VIEW_LEFT) {
            if (mVisibleLeftWidth > target) {
                // Left and right mirror head and foot on the x axis.
                maxX = mVisibleLeftWidth - target;
                velocityX = SMOOTH_SCROLL_SPEED;
            } else {
                minX = mVisibleLeftWidth - (target > mLeftWidth ? mLeftWidth : target);
                velocityX = -SMOOTH_SCROLL_SPEED;
            }
        } else if (viewType == EXTRA_VIEW_RIGHT) {
            if (mVisibleRightWidth > target) {
                minX = target - mVisibleRightWidth;
                velocityX = -SMOOTH_SCROLL_SPEED;
            } else {
                maxX = (target > mRightWidth ? mRightWidth : target) - mVisibleRightWidth;
                velocityX = SMOOTH_SCROLL_SPEED;
            }
        }
        // The min and max bounds keep the fling from passing the size difference, so the animation
        // cannot overshoot the target; the fixed velocity drives it toward that bound.
        mScroller.fling(0, 0, velocityX, velocityY, minX, maxX, minY, maxY);
        // Requests a redraw so computeScroll starts draining the scroller.
        postInvalidate();
    }

    /**
     * 当有外部以及子View（横）发生嵌套滚动的时候重写该方法使得子View自己可以转换
     *
     * @param direction 滚动方向
     * @return 是否可以横向滚动
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A nested child that can scroll makes this layout report itself scrollable too. Otherwise
        // direction < 0 is true while the left view can open further or the right view can close.
        if (mHorizontalNestScrollView != null && ViewCompat.isNestedScrollingEnabled(mHorizontalNestScrollView) && mHorizontalNestScrollView.canScrollHorizontally(direction)) {
            return true;
        }
        if (direction < 0) {
            return (mLeftViewEnable && mLeftWidth > mVisibleLeftWidth) || (mRightViewEnable && mVisibleRightWidth > 0);
        } else {
            return (mLeftViewEnable && mVisibleLeftWidth > 0) || (mRightViewEnable && mRightWidth > mVisibleRightWidth);
        }
    }

    /**
     * 当有外部以及子View（竖）发生嵌套滚动的时候重写该方法使得子View自己可以转换
     *
     * @param direction 滚动方向
     * @return 是否可以纵向滚动
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // A registered, nested-enabled vertical child that can scroll in that direction is enough
        // for a yes.
        if (mVerticalNestScrollView != null && ViewCompat.isNestedScrollingEnabled(mVerticalNestScrollView) && mVerticalNestScrollView.canScrollVertically(direction)) {
            return true;
        }
        // direction < 0 is true while the head can open further or the foot is visible and can
        // close; direction > 0 is true while the head can close or the foot can open further.
        if (direction < 0) {
            return (mHeadViewEnable && mHeadHeight > mVisibleHeadHeight) || (mFootViewEnable && mVisibleFootHeight > 0);
        } else {
            return (mHeadViewEnable && mVisibleHeadHeight > 0) || (mFootViewEnable && mFootHeight > mVisibleFootHeight);
        }
    }

    /**
     * 检测对应状态
     *
     * @param e           事件
     * @param intercepted 是否截胡过
     */
    private void checkState(MotionEvent e, boolean intercepted) {
        // Only moves are classified; raw screen coordinates are compared with the down point
        // recorded by the touch handlers.
        if (e.getAction() != MotionEvent.ACTION_MOVE) {
            return;
        }
        //获取实际x、y方向移动值
        float curX = e.getRawX();
        float curY = e.getRawY();
        float disX = Math.abs(curX - downX);
        float disY = Math.abs(curY - downY);
        //是否横向移动为主
        boolean horizontalFirst;
        // Before API 21 a child without NestedScrollingChild has no nested scrolling, so if it can
        // still scroll in the finger's direction the gesture is handed to it by setting a nested
        // state and returning.
        if (isBelowLollipop) {
            //低版本优先判定为嵌套滚动
            //判定为纵向嵌套滚动的View不为空且不支持嵌套滚动则进行判断
            if (mVerticalNestScrollView != null && !(mVerticalNestScrollView instanceof NestedScrollingChild)) {
                state = STATE_IDLE;
                // A finger moving down (curY > downY) while the child can still scroll up belongs
                // to the child rather than the head; this only applies once a head size is known.
                if (mHeadHeight > 0 && mVerticalNestScrollView.canScrollVertically(-1) && curY > downY) {
                    state = STATE_NEST_SCROLL_VERTICAL;
                    return;
                }
                // A finger moving up while the child can still scroll down belongs to the child.
                if (mFootHeight > 0 && mVerticalNestScrollView.canScrollVertically(1) && curY < downY) {
                    state = STATE_NEST_SCROLL_VERTICAL;
                    return;
                }
            }
            //判定为横向嵌套滚动的View不为空且不支持嵌套滚动则进行判断
            if (mHorizontalNestScrollView != null && !(mHorizontalNestScrollView instanceof NestedScrollingChild)) {
                // Same hand-over for a horizontal child: rightward finger motion while it can
                // scroll left, leftward while it can scroll right.
                state = STATE_IDLE;
                if (mLeftWidth > 0 && mHorizontalNestScrollView.canScrollHorizontally(-1) && curX > downX) {
                    state = STATE_NEST_SCROLL_HORIZONTAL;
                    return;
                }
                if (mRightWidth > 0 && mHorizontalNestScrollView.canScrollHorizontally(1) && curX < downX) {
                    state = STATE_NEST_SCROLL_HORIZONTAL;
                    return;
                }
            }
        }
        //移动距离大于切换状态的临界值则进行判定
        if (disX >= minTouchDistance || disY >= minTouchDistance) {
            // The direction is decided once either axis passes touch slop, and a tie counts as
            // vertical: a move of 12 px across and 12 px down gives horizontalFirst false.
            horizontalFirst = disX > disY;
        } else {
            //否则不做处理
            return;
        }
        //判定上下左右，对将要激活的某一项进行激活
        if (state != STATE_NEST_SCROLL_HORIZONTAL) {
            // A side that is already open takes the gesture first, whatever the finger's
            // direction, so the drag can push it closed; an open side that is disabled blocks any
            // new pull.
            if (mVisibleLeftWidth > 0) {
                if (!mLeftViewEnable) {
                    return;
                }
                // While intercepting, a perpendicular gesture is left to the children even though
                // a side is open.
                if (intercepted && !horizontalFirst) {
                    return;
                }
                state = STATE_PULLING_LEFT_VIEW;
                originValue = mVisibleLeftWidth;
                return;
            }
            if (mVisibleRightWidth > 0) {
                if (!mRightViewEnable) {
                    return;
                }
                if (intercepted && !horizontalFirst) {
                    return;
                }
                state = STATE_PULLING_RIGHT_VIEW;
                originValue = mVisibleRightWidth;
                return;
            }
        }
        // An open head or foot gets the same priority, unless the gesture was already given to a
        // vertical child.
        if (state != STATE_NEST_SCROLL_VERTICAL) {
            if (mVisibleHeadHeight > 0) {
                if (!mHeadViewEnable) {
                    return;
                }
                if (intercepted && horizontalFirst) {
                    return;
                }
                state = STATE_PULLING_HEAD_VIEW;
                originValue = mVisibleHeadHeight;
                return;
            }
            if (mVisibleFootHeight > 0) {
                if (!mFootViewEnable) {
                    return;
                }
                if (intercepted && horizontalFirst) {
                    return;
                }
                state = STATE_PULLING_FOOT_VIEW;
                originValue = mVisibleFootHeight;
                return;
            }
        }

        // With nothing open, a new pull follows the finger: right opens left, left opens right,
        // down opens the head, up opens the foot; a disabled side leaves the state unchanged.
        if (horizontalFirst) {
            if (state != STATE_NEST_SCROLL_HORIZONTAL) {
                if (mLeftViewEnable && curX > downX) {
                    state = STATE_PULLING_LEFT_VIEW;
                    originValue = mVisibleLeftWidth;
                    return;
                }
                if (mRightViewEnable && curX < downX) {
                    state = STATE_PULLING_RIGHT_VIEW;
                    originValue = mVisibleRightWidth;
                    return;
                }
            }
        } else {
            if (state != STATE_NEST_SCROLL_VERTICAL) {
                if (mHeadViewEnable && curY > downY) {

                    state = STATE_PULLING_HEAD_VIEW;
                    originValue = mVisibleHeadHeight;
                    return;
                }
                if (mFootViewEnable && curY < downY) {

                    state = STATE_PULLING_FOOT_VIEW;
                    originValue = mVisibleFootHeight;
                    return;
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //如果开始触碰停止惯性滚动
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //中止自己
            if (!mScroller.isFinished()) {
                // A new touch stops any running fling or show/hide animation, then the non-touch
                // nested scroll of this view and of the registered children, so the finger takes
                // over from a moving state.
                mScroller.forceFinished(true);
            }
            //中止本身的滚动
            stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
            //中止滚动子View的惯性滚动
            if (mVerticalNestScrollView != null) {
                ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
            }
            if (mHorizontalNestScrollView != null) {
                ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
            }
        }
        //是否支持滚动
        if ((mHeadViewEnable && mHeadView != null) || (mFootViewEnable && mFootView != null) || (mRightViewEnable && mRightView != null) || (mLeftViewEnable && mLeftView != null)) {
            // Gestures are only tracked when at least one side is both enabled and has a view;
            // otherwise every event falls through to the FrameLayout default.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Saved here as well, because once this view intercepts, onTouchEvent never
                    // sees the down event and relies on these values.
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    prevX = ev.getRawX();
                    prevY = ev.getRawY();
                    //记录触碰发生时间
                    downTime = System.currentTimeMillis();
                    //初始化滚动速度计数
                    if (mVelocityTracker == null) {
                        // The tracker is obtained once and reused; the release path clears it
                        // rather than recycling it.
                        mVelocityTracker = VelocityTracker.obtain();
                        Log.d("speed", this + " obtain velocityTracker");
                    }
                    // The down event is fed to the tracker here for the same reason as the
                    // coordinates.
                    mVelocityTracker.addMovement(ev);
                    Log.d("speed", this + " add event " + ev);

                    //是否支持水平方向上的默认嵌套滚动
                    boolean needDo = canScrollHorizontally(-1) || canScrollHorizontally(1);
                    // Advertises only the axes this layout could scroll now; e.g. with only the
                    // head enabled, its height known and no horizontal child, the axes are
                    // vertical only.
                    int axes = needDo ? ViewCompat.SCROLL_AXIS_HORIZONTAL : ViewCompat.SCROLL_AXIS_NONE;
                    //是否支持垂直方向上的默认嵌套滚动
                    needDo = canScrollVertically(-1) || canScrollVertically(1);
                    axes = needDo ? axes | ViewCompat.SCROLL_AXIS_VERTICAL : axes;
                    //当前嵌套滚动的方向是那些
                    startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    //检测状态
                    checkState(ev, true);
                    //判定状态，如果判定为时符合条件的状态，则进行截胡
                    if (state == STATE_PULLING_HEAD_VIEW || state == STATE_PULLING_FOOT_VIEW || state == STATE_PULLING_RIGHT_VIEW || state == STATE_PULLING_LEFT_VIEW) {
                        // Taking the gesture once a pull state is chosen sends the rest of it to
                        // onTouchEvent; nested states and idle leave it with the children.
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    //本身的嵌套滚动结束
                    stopNestedScroll(ViewCompat.TYPE_TOUCH);
                    break;
                }

                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理真正的滚动
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // UP and CANCEL add their own event before computing velocity, so the shared add at the
        // end is skipped for them.
        boolean needVelocity = true;
        switch (event.getAction()) {
            // Reached when no child took the down event; the setup matches onInterceptTouchEvent,
            // and the event is fed to the tracker at the end.
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                prevX = event.getRawX();
                prevY = event.getRawY();
                //记录触碰发生时间
                downTime = System.currentTimeMillis();
                //初始化滚动速度计数
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                    Log.d("speed", this + " obtain velocityTracker");
                }

                //是否支持水平方向上的嵌套滚动（随后会通过触摸滑动做出更详细的嵌套滚动分发）
                boolean needDo = canScrollHorizontally(-1) || canScrollHorizontally(1);
                int axes = needDo ? ViewCompat.SCROLL_AXIS_HORIZONTAL : ViewCompat.SCROLL_AXIS_NONE;
                //是否支持垂直方向上的嵌套滚动（随后会通过触摸滑动做出更详细的嵌套滚动分发）
                needDo = canScrollVertically(-1) || canScrollVertically(1);
                axes = needDo ? axes | ViewCompat.SCROLL_AXIS_VERTICAL : axes;
                //开始准备进行嵌套滚动
                startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
                break;
            // A move has two deltas: dis* from the down point, passed as totalDistance, and
            // curMoved* since the previous event, which drives the visible size.
            case MotionEvent.ACTION_MOVE:
                //获取目标的触摸移动偏移量（目标值-开始值）
                float disY = event.getRawY() - downY;
                //获取预判的当前时间移动量
                float curMovedY = event.getRawY() - prevY;
                //获取目标的触摸移动偏移量
                float disX = event.getRawX() - downX;
                //获取预判的当前时间移动量
                float curMovedX = event.getRawX() - prevX;
                //获取预判的当前时间移动量
                int curMovedYInt = (int) curMovedY, curMovedXInt = (int) curMovedX;
                int dispatchFillingValues[] = new int[]{0, 0};
                boolean dispatch = false;
                // Timestamp used only for the log line below.
                long curMilliseconds = System.currentTimeMillis();
                //做嵌套滚动的分发
                if (dispatchNestedPreScroll(0, -curMovedYInt, dispatchFillingValues, null, ViewCompat.TYPE_TOUCH)) {
                    // The parent sees the finger motion as scroll, so a 30 px downward move is dy
                    // -30; what it consumes is added back, so if it takes -10 the layout keeps 20
                    // px of its own motion.
                    dispatch = true;
                    curMovedXInt += dispatchFillingValues[0];
                    curMovedYInt += dispatchFillingValues[1];
                }
                Log.d("speed", " dispatch use time " + (System.currentTimeMillis() - curMilliseconds));
                //当前为空闲状态的时候，触发状态判定，因为可能是纵向滚动可能是横向滚动，所以此时暂时无法判定，所以需要检测
                if (state == STATE_IDLE) {
                    // The direction is chosen once per gesture; after a pull state is set, later
                    // moves skip the check.
                    checkState(event, false);
                }
                //只滚动判定状态之内的View
                if (state == STATE_PULLING_HEAD_VIEW || state == STATE_PULLING_FOOT_VIEW || state == STATE_PULLING_RIGHT_VIEW || state == STATE_PULLING_LEFT_VIEW) {
                    //横向滚动的情况
                    if (state == STATE_PULLING_LEFT_VIEW || state == STATE_PULLING_RIGHT_VIEW) {
                        // A horizontal move that truncates to 0 px does nothing.
                        if (curMovedXInt != 0) {
                            if (state == STATE_PULLING_LEFT_VIEW) {
                                //这里通过对应的距离增量訪问器来对原始距离进行增量运算获得下一个可见距离（不一定马上生效，因为可能达到限定范围值就需要变为最大值）
                                mVisibleLeftWidth = mLeftDistanceEvaluate.evaluate(disX, curMovedXInt, mVisibleLeftWidth, mLeftWidth);
                                // With a nested parent, the part of the pull beyond the full width
                                // is handed on instead of stretched: width 300 and an evaluated
                                // 310 keep 300 and pass 10 px on; without a parent the overshoot
                                // stays and nothing is passed.
                                if (dispatch || hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                                    //存在嵌套滚动父View时，超出范围的部分交给父View处理
                                    if (mVisibleLeftWidth >= mLeftWidth) {
                                        curMovedXInt = mVisibleLeftWidth - mLeftWidth;
                                        mVisibleLeftWidth = mLeftWidth;
                                    } else {
                                        curMovedXInt = 0;
                                    }
                                } else {
                                    curMovedXInt = 0;
                                }
                                //移动至当前更新位置
                                updateLeftViewPosition();
                            } else {
                                // The right side opens on a negative finger delta through the
                                // negative evaluator.
                                mVisibleRightWidth = mRightDistanceEvaluate.evaluate(disX, curMovedXInt, mVisibleRightWidth, mRightWidth);
                                if (dispatch || hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                                    //存在嵌套滚动父View时，超出范围的部分交给父View处理
                                    if (mVisibleRightWidth >= mRightWidth) {
                                        // The overflow here is full width minus visible, so an
                                        // evaluated 310 on 300 gives -10 and the dispatch below
                                        // reports +10.
                                        curMovedXInt = mRightWidth - mVisibleRightWidth;
                                        mVisibleRightWidth = mRightWidth;
                                    } else {
                                        curMovedXInt = 0;
                                    }
                                }
                                updateRightViewPosition();
                            }
                            // Reports the leftover as unconsumed scroll with the finger sign
                            // flipped, as in the pre-scroll above.
                            dispatchNestedScroll(0, 0, -curMovedXInt, 0, null, ViewCompat.TYPE_TOUCH);
                        }
                    } else {
                        //纵向滚动
                        if (curMovedYInt != 0) {
                            //根据判定状态进行不同纵向滚动View的量的计算
                            if (state == STATE_PULLING_HEAD_VIEW) {
                                //这里通过对应的距离增量訪问器来对原始距离进行增量运算获得下一个可见距离（不一定马上生效，因为可能达到限定范围值就需要变为最大值）
                                mVisibleHeadHeight = mHeadDistanceEvaluate.evaluate(disY, curMovedYInt, mVisibleHeadHeight, mHeadHeight);
                                // Same overflow hand-off as the left side: height 200 and an
                                // evaluated 215 keep 200 and pass 15 px on.
                                if (dispatch || hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                                    //存在嵌套滚动父View时，超出范围的部分交给父View处理
                                    if (mVisibleHeadHeight >= mHeadHeight) {
                                        curMovedYInt = mVisibleHeadHeight - mHeadHeight;
                                        mVisibleHeadHeight = mHeadHeight;
                                    } else {
                                        curMovedYInt = 0;
                                    }
                                } else {
                                    curMovedYInt = 0;
                                }
                                updateHeadViewPosition();
                            } else {
                                mVisibleFootHeight = mFootDistanceEvaluate.evaluate(disY, curMovedYInt, mVisibleFootHeight, mFootHeight);
                                if (dispatch || hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
                                    //存在嵌套滚动父View时，超出范围的部分交给父View处理
                                    if (mVisibleFootHeight >= mFootHeight) {
                                        curMovedYInt = mFootHeight - mVisibleFootHeight;
                                        mVisibleFootHeight = mFootHeight;
                                    } else {
                                        curMovedYInt = 0;
                                    }
                                }
                                updateFootViewPosition();
                            }
                            dispatchNestedScroll(0, 0, 0, -curMovedYInt, null, ViewCompat.TYPE_TOUCH);
                        }
                    }
                }
                //更新上一刻滚动位置
                prevX = event.getRawX();
                // prev moves on every move, pulling or not, so the next delta starts from here.
                prevY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                needVelocity = false;
                //本身的嵌套滚动结束
                stopNestedScroll(ViewCompat.TYPE_TOUCH);
                //添加当前的滚动事件，等计算速率
                mVelocityTracker.addMovement(event);
                Log.d("speed", this + " add event " + event);
                //根据不同状态，相应进行不同的处理，不同于上面的实时滚动〝移动〞，滑动结束会检测滑动量进行开启或者关闭，惯性运动等
                if (state == STATE_PULLING_HEAD_VIEW) {
                    // Release snaps first: a side at or past its full size is set exactly to full,
                    // dropping any stretch, and one at 0 or below is hidden. Both calls reset the
                    // state to idle, which makes fullMoving a no-op for these two cases.
                    if (mVisibleHeadHeight >= mHeadHeight) {
                        showExtraView(EXTRA_VIEW_TOP);
                    } else if (mVisibleHeadHeight <= 0) {
                        hideExtraView();
                    }
                    //开始计算速率
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_FILLING_VELOCITY);
                    //是否采用全自动回复位置
                    if (isFullMovingAfterSlid) {
                        fullMoving();
                    } else {
                        // Velocity is in pixels per second, capped at the maximum fling speed; it
                        // is negated because a downward finger is a negative scroll, the sign
                        // computeScroll expects.
                        handleFling(0, -mVelocityTracker.getYVelocity());
                    }
                    //拖动回调
                    if (_onPullListener != null) {
                        // The release callback reports the size after snapping but before any
                        // fling frame.
                        _onPullListener.onPulling(mHeadView, EXTRA_VIEW_TOP, mVisibleHeadHeight, mHeadHeight, true);
                    }
                } else if (state == STATE_PULLING_FOOT_VIEW) {
                    if (mVisibleFootHeight >= mFootHeight) {
                        showExtraView(EXTRA_VIEW_BOTTOM);
                    } else if (mVisibleFootHeight <= 0) {
                        hideExtraView();
                    }
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_FILLING_VELOCITY);
                    if (isFullMovingAfterSlid) {
                        fullMoving();
                    } else {
                        handleFling(0, -mVelocityTracker.getYVelocity());
                    }
                    if (_onPullListener != null) {
                        _onPullListener.onPulling(mFootView, EXTRA_VIEW_BOTTOM, mVisibleFootHeight, mFootHeight, true);
                    }
                } else if (state == STATE_PULLING_LEFT_VIEW) {
                    if (mVisibleLeftWidth >= mLeftWidth) {
                        showExtraView(EXTRA_VIEW_LEFT);
                    } else if (mVisibleLeftWidth <= 0) {
                        hideExtraView();
                    }
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_FILLING_VELOCITY);
                    if (isFullMovingAfterSlid) {
                        fullMoving();
                    } else {
                        handleFling(-mVelocityTracker.getXVelocity(), 0);
                    }
                    if (_onPullListener != null) {
                        _onPullListener.onPulling(mLeftView, EXTRA_VIEW_LEFT, mVisibleLeftWidth, mLeftWidth, true);
                    }
                } else if (state == STATE_PULLING_RIGHT_VIEW) {
                    if (mVisibleRightWidth >= mRightWidth) {
                        showExtraView(EXTRA_VIEW_RIGHT);
                    } else if (mVisibleRightWidth <= 0) {
                        hideExtraView();
                    }
                    mVelocityTracker.computeCurrentVelocity(1000, MAX_FILLING_VELOCITY);
                    if (isFullMovingAfterSlid) {
                        fullMoving();
                    } else {
                        handleFling(-mVelocityTracker.getXVelocity(), 0);
                    }
                    if (_onPullListener != null) {
                        _onPullListener.onPulling(mRightView, EXTRA_VIEW_RIGHT, mVisibleRightWidth, mRightWidth, true);
                    }
                }
                //触摸结束后，整个状态恢复默认空闲状态
                state = STATE_IDLE;
                //清除触摸速率计算器
                mVelocityTracker.clear();
                Log.d("speed", this + " clear velocityTracker");
                // 抬起（不是取消）时，触摸在500毫秒以内，并且移动不超过50像素，认定为点击事件
                if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime <= 500) {
                    // A release within 500 ms of the down counts as a click when it ends less than
                    // 50 px from where it started.
                    float curX = event.getRawX();
                    float curY = event.getRawY();
                    // Straight-line distance on raw coordinates: 30 px across and 40 px down give
                    // 50, which is not a click.
                    int distance = (int) Math.sqrt((curX - downX) * (curX - downX) + (curY - downY) * (curY - downY));
                    if (distance < 50) {
                        performClick();
                    }
                }
                break;
            default:
                break;
        }
        // DOWN and MOVE events are fed to the tracker after they are handled.
        if (needVelocity) {
            //添加当前的滚动事件，等计算速率
            mVelocityTracker.addMovement(event);
            Log.d("speed", this + " add event " + event);
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 根据速度判定全自动转换
     */
    private void fullMoving() {
        // Decides open or close from the release velocity and the visible share; it acts only
        // while a pull state is still set.
        if (!isFullMovingAfterSlid) {
            return;
        }
        if (state == STATE_PULLING_HEAD_VIEW) {
            float speedY = mVelocityTracker.getYVelocity();
            // The head opens if the finger was flung down faster than 1000 px/s, or if more than
            // half shows and it was not flung up faster than 1000 px/s: height 200, visible 120
            // and velocity 0 open it, while the same with -1500 closes it.
            if (speedY > 1000 || (mVisibleHeadHeight > mHeadHeight / 2 && speedY > -1000)) {
                showExtraView(EXTRA_VIEW_TOP, true);
            } else {
                hideExtraView(true);
            }
        } else if (state == STATE_PULLING_FOOT_VIEW) {
            float speedY = mVelocityTracker.getYVelocity();
            // The foot mirrors the head: an upward fling faster than 1000 px/s, or more than half
            // visible without a fast downward fling, opens it.
            if (speedY < -1000 || (mVisibleFootHeight > mFootHeight / 2 && speedY < 1000)) {
                showExtraView(EXTRA_VIEW_BOTTOM, true);
            } else {
                hideExtraView(true);
            }
        } else if (state == STATE_PULLING_LEFT_VIEW) {
            float speedX = mVelocityTracker.getXVelocity();
            // The left view uses rightward velocity the way the head uses downward velocity.
            if (speedX > 1000 || (mVisibleLeftWidth > mLeftWidth / 2 && speedX > -1000)) {
                showExtraView(EXTRA_VIEW_LEFT, true);
            } else {
                hideExtraView(true);
            }
        } else if (state == STATE_PULLING_RIGHT_VIEW) {
            float speedX = mVelocityTracker.getXVelocity();
            if (speedX < -1000 || (mVisibleRightWidth > mRightWidth / 2 && speedX < 1000)) {
                showExtraView(EXTRA_VIEW_RIGHT, true);
            } else {
                hideExtraView(true);
            }
        }
    }

    /**
     * 绕过lint检查
     *
     * @return boolean
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 内容布局可以发生滚动
     *
     * @param dx x方向上滚动了多少
     * @param dy y方向上滚动了多少
     */
    @Override
    public void scrollBy(int dx, int dy) {

        // Turns external scroll requests into extra view sizes instead of moving the content
        // directly. A positive dx first closes an open left view, with any remainder going to the
        // horizontal child; otherwise the child is tried before the right view opens.
        if (dx != 0) {
            if (dx > 0) {
                if (mLeftViewEnable && mVisibleLeftWidth > 0) {
                    // The running fling and the children's non-touch nested scrolls are stopped so
                    // they do not fight this direct scroll.
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    // Example: left visible 50 and dx 80 leave -30, so 30 px go to the child and
                    // the width becomes 0.
                    mVisibleLeftWidth -= dx;
                    if (mVisibleLeftWidth < 0) {
                        disPatchFillingToChild(-mVisibleLeftWidth, 0);
                        mVisibleLeftWidth = 0;
                    }
                    // 回调到子类复写的函数，子类需要从新摆放顺序和大小
                    updateLeftViewPosition();
                } else if (!disPatchFillingToChild(dx, 0) && mRightViewEnable) {
                    // mVisibleRightWidth increase
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    // Opening is capped at the right width.
                    mVisibleRightWidth += dx;
                    if (mVisibleRightWidth > mRightWidth) {
                        mVisibleRightWidth = mRightWidth;
                    }
                    updateRightViewPosition();
                }
            } else {
                // A negative dx is the mirror: close an open right view first, otherwise let the
                // child scroll or open the left view.
                if (mRightViewEnable && mVisibleRightWidth > 0) {
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    mVisibleRightWidth += dx;
                    // The leftover is already negative here, matching the leftward direction given
                    // to the child.
                    if (mVisibleRightWidth <= 0) {
                        disPatchFillingToChild(mVisibleRightWidth, 0);
                        mVisibleRightWidth = 0;
                    }
                    updateRightViewPosition();
                } else if (!disPatchFillingToChild(dx, 0) && mLeftViewEnable) {
                    // mVisibleLeftWidth increase
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    mVisibleLeftWidth -= dx;
                    if (mVisibleLeftWidth > mLeftWidth) {
                        mVisibleLeftWidth = mLeftWidth;
                    }
                    updateLeftViewPosition();
                }
            }
        }

        // Vertical requests follow the same order, with head in place of left and foot in place of
        // right.
        if (dy != 0) {
            if (dy > 0) {
                if (mHeadViewEnable && mVisibleHeadHeight > 0) {
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    mVisibleHeadHeight -= dy;
                    if (mVisibleHeadHeight < 0) {
                        disPatchFillingToChild(0, -mVisibleHeadHeight);
                        mVisibleHeadHeight = 0;
                    }
                    updateHeadViewPosition();
                } else if (!disPatchFillingToChild(0, dy) && mFootViewEnable) {
                    // mVisibleFootHeight increase
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    mVisibleFootHeight += dy;
                    if (mVisibleFootHeight > mFootHeight) {
                        mVisibleFootHeight = mFootHeight;
                    }
                    updateFootViewPosition();
                }
            } else {
                if (mFootViewEnable && mVisibleFootHeight > 0) {
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    mVisibleFootHeight += dy;
                    if (mVisibleFootHeight <= 0) {
                        disPatchFillingToChild(0, mVisibleFootHeight);
                        mVisibleFootHeight = 0;
                    }
                    updateFootViewPosition();
                } else if (!disPatchFillingToChild(0, dy) && mHeadViewEnable) {
                    // mVisibleHeadHeight increase
                    mScroller.forceFinished(true);
                    if (mVerticalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mVerticalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    if (mHorizontalNestScrollView != null) {
                        ViewCompat.stopNestedScroll(mHorizontalNestScrollView, ViewCompat.TYPE_NON_TOUCH);
                    }
                    mVisibleHeadHeight -= dy;
                    if (mVisibleHeadHeight > mHeadHeight) {
                        mVisibleHeadHeight = mHeadHeight;
                    }
                    updateHeadViewPosition();
                }
            }
        }
        // Requests a redraw; the update methods move the content with scrollTo rather than this
        // method, so it is not re-entered.
        postInvalidate();
    }

    /**
     * 设置是否把滚动分发给嵌套滚动的子View
     *
     * @param b 是否、可分发
     */
    public void setDispatchFillingToChildEnable(boolean b) {
        // When false, scrollBy and flings never pass leftover scroll to the registered children,
        // and the opposite side opens instead when it is enabled.
        canDispatchFillingToChild = b;
    }

    /**
     * 滚动分发
     *
     * @param dx x轴上移动量
     * @param dy y轴上移动量
     * @return 是否有处理该滚动分发
     */
    private boolean disPatchFillingToChild(int dx, int dy) {
        // Returns true only when a registered, nested-enabled child can scroll in that direction
        // and was handed the amount; vertical is tried first, and when it takes dy, any dx is not
        // passed on.
        if (!canDispatchFillingToChild) {
            return false;
        }
        if (dy != 0) {
            // canScrollVertically takes the sign of dy, so a positive dy asks whether the child
            // can scroll further down.
            if (mVerticalNestScrollView != null && mVerticalNestScrollView.canScrollVertically(dy) && ViewCompat.isNestedScrollingEnabled(mVerticalNestScrollView)) {
                // An AbsListView is moved with smoothScrollBy and a 0 ms duration; other views get
                // scrollBy.
                if (mVerticalNestScrollView instanceof AbsListView) {
                    ((AbsListView) mVerticalNestScrollView).smoothScrollBy(dy, 0);
                } else {
                    mVerticalNestScrollView.scrollBy(0, dy);
                }
                return true;
            }
        }
        if (dx != 0) {
            if (mHorizontalNestScrollView != null && mHorizontalNestScrollView.canScrollHorizontally(dx) && ViewCompat.isNestedScrollingEnabled(mHorizontalNestScrollView)) {
                if (mHorizontalNestScrollView instanceof AbsListView) {
                    ((AbsListView) mHorizontalNestScrollView).smoothScrollBy(dx, 0);
                } else {
                    mHorizontalNestScrollView.scrollBy(dx, 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 对于处理惯性滚动做的改动
     */
    @Override
    public void computeScroll() {
        //判定惯性滚动是否到终点
        if (mScroller.computeScrollOffset()) {
            // Runs each frame while the scroller is active, whether a release fling or
            // scrollExtraView started it.
            state = STATE_FLYWHEEL_SCROLL;
            //然后进行当前时刻的偏移量与前一时刻的偏移量之间的差值计算
            int curX = mScroller.getCurrX();
            int curY = mScroller.getCurrY();
            //获取两次之间的差值
            int disY = curY - prevFillingY;
            // The scroller starts at 0, so the per-frame delta is its movement since the previous
            // frame; positions 0, 40 and 70 give deltas 40 and 30.
            int disX = curX - prevFillingX;
            //进行滚动（没有执行滚动事件的分发）
            if (onlySelf) {
                // Show/hide animation: deltas go only to the extra views, checking sizes rather
                // than enable flags, and nothing is sent to a parent or child.
                if (disY != 0) {
                    if (disY > 0) {
                        // A positive delta first closes an open head and otherwise opens the foot,
                        // each kept between 0 and its full size.
                        if (mVisibleHeadHeight > 0) {
                            mVisibleHeadHeight -= disY;
                            if (mVisibleHeadHeight < 0) {
                                mVisibleHeadHeight = 0;
                            }
                            updateHeadViewPosition();
                        } else if (mFootHeight > 0) {
                            mVisibleFootHeight += disY;
                            if (mVisibleFootHeight > mFootHeight) {
                                mVisibleFootHeight = mFootHeight;
                            }
                            updateFootViewPosition();
                        }
                    } else {
                        // A negative delta closes an open foot and otherwise opens the head.
                        if (mVisibleFootHeight > 0) {
                            mVisibleFootHeight += disY;
                            if (mVisibleFootHeight <= 0) {
                                mVisibleFootHeight = 0;
                            }
                            updateFootViewPosition();
                        } else if (mHeadHeight > 0) {
                            mVisibleHeadHeight -= disY;
                            if (mVisibleHeadHeight > mHeadHeight) {
                                mVisibleHeadHeight = mHeadHeight;
                            }
                            updateHeadViewPosition();
                        }
                    }
                }
                // The x delta follows the same rule, with left in place of head and right in place
                // of foot.
                if (disX != 0) {
                    if (disX > 0) {
                        if (mVisibleLeftWidth > 0) {
                            mVisibleLeftWidth -= disX;
                            if (mVisibleLeftWidth < 0) {
                                mVisibleLeftWidth = 0;
                            }
                            updateLeftViewPosition();
                        } else if (mRightWidth > 0) {
                            mVisibleRightWidth += disX;
                            if (mVisibleRightWidth > mRightWidth) {
                                mVisibleRightWidth = mRightWidth;
                            }
                            updateRightViewPosition();
                        }
                    } else {
                        if (mVisibleRightWidth > 0) {
                            mVisibleRightWidth += disX;
                            if (mVisibleRightWidth <= 0) {
                                mVisibleRightWidth = 0;
                            }
                            updateRightViewPosition();
                        } else if (mLeftWidth > 0) {
                            mVisibleLeftWidth -= disX;
                            if (mVisibleLeftWidth > mLeftWidth) {
                                mVisibleLeftWidth = mLeftWidth;
                            }
                            updateLeftViewPosition();
                        }
                    }
                }
            }
            //进行滚动分发
            else {
                //先交给嵌套滚动的父View处理
                int[] consumed = new int[]{0, 0};
                // Release fling: each frame is first offered to the nested parent as non-touch
                // scroll, and only the unconsumed rest is applied here.
                if (dispatchNestedPreScroll(disX, disY, consumed, null, ViewCompat.TYPE_NON_TOUCH)) {
                    disX -= consumed[0];
                    disY -= consumed[1];
                }
                // The vertical rest is handled like scrollBy: close the open side, pass the
                // leftover to the child, or open the other side when the child cannot take it.
                if (disY != 0) {
                    if (disY > 0) {
                        //下拉隐藏到负值则上拉隐藏充数，否则停在零位
                        if (mHeadViewEnable && mVisibleHeadHeight > 0) {
                            //与原始值之间存在了偏移量的情况，进行增量的计算，然后通过判定控制移动到目标值
                            mVisibleHeadHeight -= disY;
                            if (mVisibleHeadHeight < 0) {
                                // Example: head visible 20 and a delta of 50 leave -30, so the
                                // child scrolls 30 and the head closes.
                                disPatchFillingToChild(0, -mVisibleHeadHeight);
                                mVisibleHeadHeight = 0;
                            }
                            updateHeadViewPosition();
                        } else if (!disPatchFillingToChild(0, disY) && mFootViewEnable) {
                            //上拉隐藏到负值下拉充数，否则停在零位
                            mVisibleFootHeight += disY;
                            if (mVisibleFootHeight > mFootHeight) {
                                mVisibleFootHeight = mFootHeight;
                            }
                            updateFootViewPosition();
                        }
                    } else {
                        if (mFootViewEnable && mVisibleFootHeight > 0) {
                            mVisibleFootHeight += disY;
                            if (mVisibleFootHeight <= 0) {
                                disPatchFillingToChild(0, mVisibleFootHeight);
                                mVisibleFootHeight = 0;
                            }
                            updateFootViewPosition();
                        } else if (!disPatchFillingToChild(0, disY) && mHeadViewEnable) {
                            mVisibleHeadHeight -= disY;
                            if (mVisibleHeadHeight > mHeadHeight) {
                                mVisibleHeadHeight = mHeadHeight;
                            }
                            updateHeadViewPosition();
                        }
                    }

                }
                // The horizontal rest follows the same order with left and right.
                if (disX != 0) {
                    if (disX > 0) {
                        //左移隐藏到负值则右移隐藏充数，否则停在零位
                        if (mLeftViewEnable && mVisibleLeftWidth > 0) {
                            //与原始值之间存在了偏移量的情况，进行增量的计算，然后通过判定控制移动到目标值
                            mVisibleLeftWidth -= disX;
                            if (mVisibleLeftWidth < 0) {
                                disPatchFillingToChild(-mVisibleLeftWidth, 0);
                                mVisibleLeftWidth = 0;
                            }
                            updateLeftViewPosition();
                        } else if (!disPatchFillingToChild(disX, 0) && mRightViewEnable) {
                            //右移隐藏到负值左移充数，否则停在零位
                            mVisibleRightWidth += disX;
                            if (mVisibleRightWidth > mRightWidth) {
                                mVisibleRightWidth = mRightWidth;
                            }
                            updateRightViewPosition();
                        }
                    } else {
                        if (mRightViewEnable && mVisibleRightWidth > 0) {
                            mVisibleRightWidth += disX;
                            if (mVisibleRightWidth <= 0) {
                                disPatchFillingToChild(mVisibleRightWidth, 0);
                                mVisibleRightWidth = 0;
                            }
                            updateRightViewPosition();
                        } else if (!disPatchFillingToChild(disX, 0) && mLeftViewEnable) {
                            mVisibleLeftWidth -= disX;
                            if (mVisibleLeftWidth > mLeftWidth) {
                                mVisibleLeftWidth = mLeftWidth;
                            }
                            updateLeftViewPosition();
                        }
                    }
                }
            }
            // Keeps frames coming until the scroller stops.
            postInvalidate();
            //惯性滚动已经完毕
            if (mScroller.isFinished()) {
                // Checked after this frame is applied so its last delta is not lost; onlySelf is
                // cleared so the next fling dispatches again.
                state = STATE_IDLE;
                onlySelf = false;
            }
            //保存当前滚动之后的偏移量
            prevFillingX = curX;
            prevFillingY = curY;
        } else {
            //偏移量已经达到终点，惯性是结束，改变当前状态
            if (state == STATE_FLYWHEEL_SCROLL) {
                // The scroller had already stopped; only a fling state is reset, so a pull or
                // nested state set meanwhile is kept.
                state = STATE_IDLE;
            }
            onlySelf = false;
        }
    }

    /**
     * 处理惯性滚动
     *
     * @param velocityX x轴上具有的速率
     * @param velocityY y轴上具有的速率
     */
    protected void handleFling(float velocityX, float velocityY) {
        Log.d("speed", "speedX->" + velocityX + "   speedY->" + velocityY);
        // With flings disabled this returns before any nested scroll is started.
        if (!bFlingEnable) {
            return;
        }
        // Only axes with a non-zero velocity start a non-touch nested scroll with the parent.
        int axis = ViewCompat.SCROLL_AXIS_NONE;
        axis |= (velocityX != 0 ? ViewCompat.SCROLL_AXIS_HORIZONTAL : 0);
        axis |= (velocityY != 0 ? ViewCompat.SCROLL_AXIS_VERTICAL : 0);
        //开启fling手势的嵌套滚动
        startNestedScroll(axis, ViewCompat.TYPE_NON_TOUCH);
        //启动惯性滚动
        mScroller.fling(0, 0, (int) velocityX, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        // The fling is unbounded and starts at 0; computeScroll turns its positions into deltas
        // from these saved values.
        prevFillingX = 0;
        prevFillingY = 0;
        //动画准备
        postInvalidate();
    }

    /**
     * 计算增加的子view加入指定位置
     *
     * @param child 加入的子View
     * @param index 本来的加入位置
     * @return 正确的加入位置
     */
    private int calculateViewIndex(View child, int index) {
        // Keeps extra views after the content in child order so they draw on top: an extra view
        // goes where asked or is appended, while a content view is moved in front of the trailing
        // extra views.
        int count = getChildCount();
        // -1 means append.
        if (index == -1) {
            index = count;
        }
        int extra = 0;
        // extra counts the extra views already set, and is only counted for content views.
        if (!(child == mHeadView || child == mFootView || child == mLeftView || child == mRightView)) {
            extra = mHeadView == null ? 0 : 1;
            extra += mFootView == null ? 0 : 1;
            extra += mLeftView == null ? 0 : 1;
            extra += mRightView == null ? 0 : 1;
        }
        int maxIndex = count - extra;
        // Example: three children with head and foot set give maxIndex 1; appending a content view
        // asks for 3, which becomes 3 - 2 = 1, just before head and foot.
        if (index > maxIndex) {
            index -= extra;
            if (index > maxIndex) {
                // An index still past the limit after the shift is capped at maxIndex, and one
                // pushed below 0 becomes 0.
                index = maxIndex;
            } else if (index < 0) {
                index = 0;
            }
        }
        return index;
    }

    @Override
    public void addView(View child) {
        // Routed through the index overload so the content-before-extras order also applies to
        // plain appends.
        addView(child, calculateViewIndex(child, -1));
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, calculateViewIndex(child, index));
    }

    @Override
    public void addView(View child, int width, int height) {
        // Builds default params with the requested size and goes through the three-argument
        // overload so extra view recognition still runs.
        ViewGroup.LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child not yet known as an extra view is matched by the id names head_view, foot_view,
        // left_view and right_view, or by the same text as its content description, so layouts can
        // declare the extra views inline.
        if (!(child == mHeadView || child == mFootView || child == mLeftView || child == mRightView)) {
            //按id或contentDescription识别外部View
            if ((child.getId() == mContext.getResources().getIdentifier("head_view", "id", mContext.getPackageName())) || (child.getContentDescription() != null && "head_view".contentEquals(child.getContentDescription()))) {
                // Params are set on the child first because setHeadView adds it with the
                // one-argument addView, which uses the child's own params.
                child.setLayoutParams(params);
                setHeadView(child);
                return;
            } else if ((child.getId() == mContext.getResources().getIdentifier("foot_view", "id", mContext.getPackageName())) || (child.getContentDescription() != null && "foot_view".contentEquals(child.getContentDescription()))) {
                child.setLayoutParams(params);
                setFootView(child);
                return;
            } else if ((child.getId() == mContext.getResources().getIdentifier("left_view", "id", mContext.getPackageName())) || (child.getContentDescription() != null && "left_view".contentEquals(child.getContentDescription()))) {
                child.setLayoutParams(params);
                setLeftView(child);
                return;
            } else if ((child.getId() == mContext.getResources().getIdentifier("right_view", "id", mContext.getPackageName())) || (child.getContentDescription() != null && "right_view".contentEquals(child.getContentDescription()))) {
                child.setLayoutParams(params);
                setRightView(child);
                return;
            }
        }
        super.addView(child, calculateViewIndex(child, index), params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        // Layout-time inserts follow the same ordering rule.
        return super.addViewInLayout(child, calculateViewIndex(child, index), params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, calculateViewIndex(child, index), params, preventRequestLayout);
    }

    /**
     * 子View希望到父类启动嵌套滚动
     *
     * @param child 自身
     * @param target 想要开启滚动的子View
     * @param axes 哪个轴向
     * @return 是否支持开启嵌套滚动
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // __status only lets the log line through when the callback name differs from the last
        // one, so repeated calls log once.
        if (!__status.equals("onStartNestedScroll")) {
            __status = "onStartNestedScroll";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        // The older callback is treated as a touch-type start.
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    /**
     * 子View希望到父类启动嵌套滚动
     *
     * @param child 自身
     * @param target 想要开启滚动的子View
     * @param axes 哪个轴向
     * @param type 当前的触摸发生类型
     * @return 是否支持开启嵌套滚动
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Accepts every nested scroll and starts its own nested scroll with the same axes and
        // type, so its own parent also joins the chain.
        if (!__status.equals("onStartNestedScroll2")) {
            __status = "onStartNestedScroll2";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        //继承该过程的传递
        //开始嵌套滚动
        startNestedScroll(axes, type);
        //处于纵向
        if ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
            // Any vertical target that can scroll marks the gesture as nested vertical, which
            // stops checkState from starting a head or foot pull.
            if (target.canScrollVertically(1) || target.canScrollVertically(-1)) {
                state = STATE_NEST_SCROLL_VERTICAL;
            }
        } else if ((axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0) {
            // The horizontal nested state is set only for the registered horizontal child, and
            // vertical axes take precedence when both are given.
            if (target == mHorizontalNestScrollView) {
                if (target.canScrollHorizontally(1) || target.canScrollHorizontally(-1)) {
                    state = STATE_NEST_SCROLL_HORIZONTAL;
                }
            }
        }
        // Returns true even when no state is set, so every scrolling descendant reaches
        // onNestedPreScroll.
        return true;
    }

    /**
     * 子View请求开启嵌套滚动被接受
     *
     * @param child   自身
     * @param target  发起滚动的目标子View
     * @param axes    哪个轴向滚动
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (!__status.equals("onNestedScrollAccepted")) {
            __status = "onNestedScrollAccepted";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
    }

    /**
     * 子View请求开启嵌套滚动被接受
     *
     * @param child   自身
     * @param target  发起滚动的目标子View
     * @param axes    哪个轴向滚动
     * @param type    触发类型
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        if (!__status.equals("onNestedScrollAccepted2")) {
            __status = "onNestedScrollAccepted2";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
    }

    /**
     * 子View请求停止嵌套滚动
     *
     * @param child   自身
     */
    @Override
    public void onStopNestedScroll(View child) {
        if (!__status.equals("onStopNestedScroll")) {
            __status = "onStopNestedScroll";
            Log.d("nestedScroll", __status + "  this->" + this + "    child->" + child.getClass().getSimpleName());
        }
        // Treated as the touch type.
        onStopNestedScroll(child, ViewCompat.TYPE_TOUCH);
    }

    /**
     * 子View请求停止嵌套滚动
     *
     * @param child   自身
     * @param type    触发类型
     */
    @Override
    public void onStopNestedScroll(View child, int type) {
        if (!__status.equals("onStopNestedScroll2")) {
            __status = "onStopNestedScroll2";
            Log.d("nestedScroll", __status + "  this->" + this + "    child->" + child.getClass().getSimpleName());
        }
        //停止自身的嵌套滚动
        stopNestedScroll(type);
        // Ends the nested gesture: the state and running total are reset, and a side stretched
        // past its full size is clamped back silently.
        state = STATE_IDLE;
        __nestedTotalMoved = 0;
        if (mVisibleHeadHeight > 0) {
            if (mVisibleHeadHeight > mHeadHeight) {
                mVisibleHeadHeight = mHeadHeight;
                updateHeadViewPosition(false);
            }
            if (_onPullListener != null) {
                // The listener gets released true for the touch phase and false for a non-touch
                // fling; only the first visible side in head, foot, left, right order is reported.
                _onPullListener.onPulling(mHeadView, EXTRA_VIEW_TOP, mVisibleHeadHeight, mHeadHeight, type == ViewCompat.TYPE_TOUCH);
            }
        } else if (mVisibleFootHeight > 0) {
            if (mVisibleFootHeight > mFootHeight) {
                mVisibleFootHeight = mFootHeight;
                updateFootViewPosition(false);
            }
            if (_onPullListener != null) {
                _onPullListener.onPulling(mFootView, EXTRA_VIEW_BOTTOM, mVisibleFootHeight, mFootHeight, type == ViewCompat.TYPE_TOUCH);
            }
        } else if (mVisibleLeftWidth > 0) {
            if (mVisibleLeftWidth > mLeftWidth) {
                mVisibleLeftWidth = mLeftWidth;
                updateLeftViewPosition(false);
            }
            if (_onPullListener != null) {
                _onPullListener.onPulling(mLeftView, EXTRA_VIEW_LEFT, mVisibleLeftWidth, mLeftWidth, type == ViewCompat.TYPE_TOUCH);
            }
        } else if (mVisibleRightWidth > 0) {
            if (mVisibleRightWidth > mRightWidth) {
                mVisibleRightWidth = mRightWidth;
                updateRightViewPosition(false);
            }
            if (_onPullListener != null) {
                _onPullListener.onPulling(mRightView, EXTRA_VIEW_RIGHT, mVisibleRightWidth, mRightWidth, type == ViewCompat.TYPE_TOUCH);
            }
        }
    }

    /**
     * 分发嵌套滚动：子滚动需要
     *
     * @param target   子View
     * @param dx       x轴上滚动了多少
     * @param dy       y轴上滚动了多少
     * @param consumed 消耗掉的y值(consumed[1])和x值(consumed[0])
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!__status.equals("onNestedPreScroll")) {
            __status = "onNestedPreScroll";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (!__status.equals("onNestedPreScroll2")) {
            __status = "onNestedPreScroll2";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        // The outer parent gets first call on the scroll; consumed collects what it took and is
        // also where this layout adds its own share.
        boolean consume = dispatchNestedPreScroll(dx, dy, consumed, null, type);
        if (consume) {
            //父View处理了滚动时，将超出范围的可见量限制到最大值
            if (mVisibleHeadHeight >= mHeadHeight) {
                // When the parent took part, any stretch past full size is clamped so overscroll
                // does not stack on the parent's scroll.
                mVisibleHeadHeight = mHeadHeight;
                updateHeadViewPosition();
            }
            if (mVisibleFootHeight >= mFootHeight) {
                mVisibleFootHeight = mFootHeight;
                updateFootViewPosition();
            }
            if (mVisibleRightWidth >= mRightWidth) {
                mVisibleRightWidth = mRightWidth;
                updateRightViewPosition();
            }
            if (mVisibleLeftWidth >= mLeftWidth) {
                mVisibleLeftWidth = mLeftWidth;
                updateLeftViewPosition();
            }
            //父类嵌套滚动之后，会带着嵌套滚动之后返回的滚动参数，判断自己还要处理怎样的滚动
            int consumedX = consumed[0];
            int consumedY = consumed[1];
            // dx and dy become what is left after the parent; e.g. dy 40 with 15 consumed leaves
            // 25.
            if (dx != 0) {
                dx = dx - consumedX;
            }
            if (dy != 0) {
                dy = dy - consumedY;
            }
            //父View已消耗全部滚动量
            if (dx == 0 && dy == 0) {
                // Nothing is left for this layout or the child.
                return;
            }
        }
        //判定纵向嵌套滚动的View
        if ((mVerticalNestScrollView != null && target == mVerticalNestScrollView)) {

            // Running total of finger travel (scroll sign flipped) since the nested gesture began;
            // passed to the evaluator as totalDistance and reset in onStopNestedScroll.
            __nestedTotalMoved = __nestedTotalMoved - dy;
            // The head takes the step if it is already open, or if nothing shows at the bottom,
            // the child is at its top and the scroll pulls down (dy < 0).
            if (mHeadViewEnable && mHeadView != null && (mVisibleHeadHeight > 0 || (mVisibleFootHeight == 0 && !target.canScrollVertically(-1) && dy < 0))) { // 从顶部向下拉
                // A child that can still scroll up keeps a downward pull, even while the head is
                // open.
                if (target.canScrollVertically(-1) && dy < 0) {
                    return;
                }
                // Visible size before this step: a hiding step consumes at most this much.
                int visibleHeadHeight = mVisibleHeadHeight;
                //取出当前距离增量计算器进行当前移动量值的计算并与当前可见量进行比较
                mVisibleHeadHeight = mHeadDistanceEvaluate.evaluate(__nestedTotalMoved, -dy, mVisibleHeadHeight, mHeadHeight);
                // During a fling, or when a parent is involved, the head stops at full size and
                // the step is not added to consumed.
                if (type == ViewCompat.TYPE_NON_TOUCH || consume || hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
                    //已经完全显示时限制到最大值
                    if (mVisibleHeadHeight >= mHeadHeight) {
                        mVisibleHeadHeight = mHeadHeight;
                        updateHeadViewPosition();
                        return;
                    }
                }
                // A closing step larger than the open height consumes only that height so the rest
                // scrolls the child: visible 20 and dy 50 consume 20, leaving 30.
                if (dy > 0 && visibleHeadHeight < dy) {
                    consumed[1] += visibleHeadHeight;
                } else {
                    // Otherwise the whole step is consumed, including the damped part of a pull
                    // past full size.
                    consumed[1] += dy;
                }
                updateHeadViewPosition();
                return;

            } else if (mFootViewEnable && mFootView != null && (mVisibleFootHeight > 0 || (mVisibleHeadHeight == 0 && !target.canScrollVertically(1) && dy > 0))) { // 从底部向上拉
                // The foot mirrors the head: a child that can still scroll down keeps an
                // upward-content scroll.
                if (target.canScrollVertically(1) && dy > 0) {
                    return;
                }
                int visibleFootHeight = mVisibleFootHeight;
                mVisibleFootHeight = mFootDistanceEvaluate.evaluate(__nestedTotalMoved, -dy, mVisibleFootHeight, mFootHeight);
                if (type == ViewCompat.TYPE_NON_TOUCH || consume || hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
                    if (mVisibleFootHeight >= mFootHeight) {
                        mVisibleFootHeight = mFootHeight;
                        updateFootViewPosition();
                        return;
                    }
                }
                // Closing the foot by more than its height consumes only that height: visible 20
                // and dy -50 consume -20.
                if (dy < 0 && visibleFootHeight < (-dy)) {
                    consumed[1] -= visibleFootHeight;
                } else {
                    consumed[1] += dy;
                }
                updateFootViewPosition();
                return;
            }
        }
        //判定横向嵌套滚动的View
        if (mHorizontalNestScrollView != null && mHorizontalNestScrollView == target) {

            // Horizontal steps feed the same running total, with the sign flipped from dx.
            __nestedTotalMoved = __nestedTotalMoved - dx;
            // The left view opens on a leftward scroll (dx < 0) once the child is at its left
            // edge; the right view on a rightward scroll once it is at its right edge.
            if (mLeftViewEnable && mLeftView != null && (mVisibleLeftWidth > 0 || (mVisibleRightWidth == 0 && !target.canScrollHorizontally(-1) && dx < 0))) {
                if (target.canScrollHorizontally(-1) && dx < 0) {
                    return;
                }
                //取出当前距离增量计算器进行当前移动量值的计算并与当前可见量进行比较
                mVisibleLeftWidth = mLeftDistanceEvaluate.evaluate(__nestedTotalMoved, -dx, mVisibleLeftWidth, mLeftWidth);
                // Horizontal consumption overwrites consumed[0] and, when closing, is capped by
                // the width left after this step.
                if (dx > 0 && mVisibleLeftWidth < dx) {
                    consumed[0] = mVisibleLeftWidth;
                } else {
                    consumed[0] = dx;
                }
                updateLeftViewPosition();

            } else if (mRightViewEnable && mRightView != null && (mVisibleRightWidth > 0 || (mVisibleLeftWidth == 0 && !target.canScrollHorizontally(1) && dx > 0))) {
                if (target.canScrollHorizontally(1) && dx > 0) {
                    return;
                }
                mVisibleRightWidth = mRightDistanceEvaluate.evaluate(__nestedTotalMoved, -dx, mVisibleRightWidth, mRightWidth);
                if (dx < 0 && mVisibleRightWidth < (-dx)) {
                    consumed[0] = mVisibleRightWidth;
                } else {
                    consumed[0] = dx;
                }
                updateRightViewPosition();
            }
        }
    }

    /**
     * 分发嵌套滚动结束的时候：子滚动需要
     *
     * @param target       子View
     * @param dxConsumed   上下左右可能发生的滚动量
     * @param dyConsumed   上下左右可能发生的滚动量
     * @param dxUnconsumed 剩余滚动量（左右可能的滚动消耗之后）
     * @param dyUnconsumed 剩余滚动量（上下可能的滚动消耗之后）
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (!__status.equals("onNestedScroll")) {
            __status = "onNestedScroll";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        // The last argument 0 is ViewCompat.TYPE_TOUCH.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    /**
     * 分发嵌套滚动结束的时候：子滚动需要
     *
     * @param target       子View
     * @param dxConsumed   上下左右可能发生的滚动量
     * @param dyConsumed   上下左右可能发生的滚动量
     * @param dxUnconsumed 剩余滚动量（左右可能的滚动消耗之后）
     * @param dyUnconsumed 剩余滚动量（上下可能的滚动消耗之后）
     * @param type         触发类型
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Scroll the child left unconsumed is only logged here; overflow is handled in
        // onNestedPreScroll instead.
        if (!__status.equals("onNestedScroll2")) {
            __status = "onNestedScroll2";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
    }

    /**
     * 分发嵌套惯性滚动前：子滚动需要
     *
     * @param target     子View
     * @param velocityX  x轴上的速度
     * @param velocityY  y轴上的速度
     * @return 是否消耗该惯性滚动
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (!__status.equals("onNestedPreFling")) {
            __status = "onNestedPreFling";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        // Never claims a fling ahead of the child, so the child always flings first.
        if (target instanceof NestedScrollingChild2) {
            return false;
        }
        return false;
    }

    /**
     * 分发嵌套惯性滚动：子滚动需要
     *
     * @param target     子View
     * @param velocityX  x轴上的速度
     * @param velocityY  y轴上的速度
     * @param consumed   子View是否已消耗
     * @return 本身是否进行了惯性滚动
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (!__status.equals("onNestedFling")) {
            __status = "onNestedFling";
            Log.d("nestedScroll", __status + "  this->" + this + "    target->" + target.getClass().getSimpleName());
        }
        // NestedScrollingChild2 children send their fling as non-touch nested scroll steps, which
        // reach onNestedPreScroll; only other children get a fling run here.
        if (target instanceof NestedScrollingChild2) {
            return false;
        }
        // Runs this layout's own fling with the child's velocity and reports it as consumed.
        handleFling(velocityX, velocityY);
        return true;
    }

    /**
     * 设置本控件是否启动嵌套滚动功能
     *
     * @param enabled 是否启动
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Child-side nested scrolling is delegated to a NestedScrollingChildHelper; it starts
        // disabled, so starts and dispatches find no parent until nested scrolling is enabled on
        // this view.
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return getScrollingChildHelper().startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public void stopNestedScroll(int type) {
        getScrollingChildHelper().stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return getScrollingChildHelper().hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Created on first use by getScrollingChildHelper.
     */
    private NestedScrollingChildHelper mScrollingChildHelper;

    /**
     * 获取NestedScrollingChild的event代理
     *
     * @return NestedScrollingChild
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        // Created on the first call and reused afterwards.
        if (mScrollingChildHelper == null) {
            mScrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return mScrollingChildHelper;
    }


    /**
     * 通过View获取宽和高
     *
     * @param view view
     * @return [0] width, [1] height
     */
    protected int[] calculateViewWidthHeight(View view) {
        // A null view gives 0 x 0.
        if (view == null) {
            return new int[]{0, 0};
        }

        int[] widthHeight = new int[2];
        // Measures with UNSPECIFIED on both axes, giving the view's unconstrained size; this
        // overwrites the view's measured size.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        widthHeight[0] = width;
        widthHeight[1] = height;
        return widthHeight;
    }

    // 测试方法
    private void testState(String desc) {
        // Logs the name of the current state; an unknown value is logged as STATE_IDLE because
        // default shares that case.
        String stateDesc;
        switch (state) {
            default:
            case STATE_IDLE:
                stateDesc = "STATE_IDLE";
                break;
            case STATE_FLYWHEEL_SCROLL:
                stateDesc = "STATE_FLYWHEEL_SCROLL";
                break;
            case STATE_NEST_SCROLL_HORIZONTAL:
                stateDesc = "STATE_NEST_SCROLL_HORIZONTAL";
                break;
            case STATE_NEST_SCROLL_VERTICAL:
                stateDesc = "STATE_NEST_SCROLL_VERTICAL";
                break;
            case STATE_PULLING_HEAD_VIEW:
                stateDesc = "STATE_PULLING_HEAD_VIEW";
                break;
            case STATE_PULLING_FOOT_VIEW:
                stateDesc = "STATE_PULLING_FOOT_VIEW";
                break;
            case STATE_PULLING_LEFT_VIEW:
                stateDesc = "STATE_PULLING_LEFT_VIEW";
                break;
            case STATE_PULLING_RIGHT_VIEW:
                stateDesc = "STATE_PULLING_RIGHT_VIEW";
                break;
        }
        Log.i("stateTrace", String.format("%s: state is %s", desc, stateDesc));
    }

    /**
     * whichOne is an EXTRA_VIEW value, visibleSize the shown part and totalSize the full size;
     * released is true after the finger lifts or a touch-type nested scroll ends.
     */
    public interface OnPullListener {
        void onPulling(View target, int whichOne, int visibleSize, int totalSize, boolean released);
    }

    /**
     * Maps one step to the next visible size: totalDistance is the travel since the gesture began,
     * distance this step's finger movement (positive down or right), distanceVisible the current
     * visible size and limit the full size. The result may exceed limit for a stretch effect; the
     * touch and nested paths clamp it when a nested parent is involved.
     */
    public interface DistanceEvaluate {
        int evaluate(float totalDistance, float distance, int distanceVisible, int limit);
    }
}
