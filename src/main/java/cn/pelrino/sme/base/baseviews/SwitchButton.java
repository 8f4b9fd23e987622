/*
 * Custom-drawn toggle that keeps its logical state (isOpened) apart from the drawn thumb position
 * (mFraction). The state changes at once, while mFraction is set or animated to match. onClick
 * routes a tap either to toggleSwitch or to the listener. onDraw reads mFraction for both the
 * track colour and the thumb position.
 */
package cn.pelrino.sme.base.baseviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. With a listener set, a tap does not change the state by itself: it asks the
 * listener (toggleToOn when off, toggleToOff when on), and the listener moves the switch with
 * toggleSwitch once the change is confirmed. Without a listener a tap toggles at once.
 */
public class SwitchButton extends View implements View.OnClickListener {
    /**
     * Track colour at fraction 1; COLOR_OFF is used at fraction 0, and the track blends between
     * the two.
     */
    private static final int COLOR_ON = 0xFF1EA9D1;
    private static final int COLOR_OFF = 0xFFE5E5E5;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    /**
     * ArgbEvaluator keeps no state, so one shared instance serves every switch.
     */
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Set before any animation starts, so isOpened already reports the target state during a
     * transition.
     */
    private boolean isOpened;
    /**
     * Thumb position, 0 off to 1 on.
     */
    private float mFraction;
    private ValueAnimator mAnimator;
    private OnStateChangedListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchButton view);

        void toggleToOff(SwitchButton view);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Sets the state at once, without animation or callback.
     */
    public void setOpened(boolean opened) {
        if (mAnimator != null) {
            // Cancelled first, so a running animation cannot overwrite the fraction set below.
            mAnimator.cancel();
        }
        isOpened = opened;
        mFraction = opened ? 1 : 0;
        invalidate();
    }

    /**
     * Moves the switch to the state with an animation, without callback.
     */
    public void toggleSwitch(boolean opened) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        isOpened = opened;
        // Starts from the current fraction, so a reversal midway animates from where the thumb is.
        // Example: at 0.4, toggling to on runs 0.4 to 1 over the full 200 ms.
        mAnimator = ValueAnimator.ofFloat(mFraction, opened ? 1 : 0);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            toggleSwitch(!isOpened);
        } else if (isOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 50x30 dp, for example 150x90 px at density 3; resolveSize applies the
        // parent's EXACTLY or AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A radius of half the height makes both track ends semicircles.
        float radius = h / 2;
        // 轨道：关时灰色，开时主题色，随位置渐变
        mPaint.setColor((int) ARGB.evaluate(mFraction, COLOR_OFF, COLOR_ON));
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // 滑块
        float inset = h / 15;
        // The thumb centre travels w - h between the two end circles. Example: w 150, h 90,
        // fraction 0.5 gives cx = left + 45 + 30 = left + 75.
        float cx = left + radius + (w - h) * mFraction;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
