/*
 * Robolectric tests that place a PullFrameLayout under a recording nested-scroll parent and drive
 * it with synthetic touches or direct nested-scroll calls. They check how far the head, foot, left
 * and right views open, what distance goes up to the parent, and what is reported consumed. setUp
 * rebuilds both views before each test and fixes the foot, right and left limits at 100, so each
 * test's numbers are measured against that cap.
 */
package com.eltetor.baseview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PullFrameLayout inside a nested scrolling parent: what a touch pull passes on to the parent,
 * and what a nested child's step is reported as consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PullFrameLayoutTest {

    /** Accepts every nested scroll, takes preConsumedY of each pre-scroll, sums the unconsumed. */
    static class Parent extends FrameLayout implements NestedScrollingParent2 {
        /**
         * The two unconsumed fields are running totals over the whole test, so an assertion reads
         * the sum of every onNestedScroll call. preConsumedY stays 0 unless a test sets it.
         */
        int preConsumedY, dxUnconsumed, dyUnconsumed;

        Parent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            return true;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            this.dxUnconsumed += dxUnconsumed;
            this.dyUnconsumed += dyUnconsumed;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Only the y slot is written; the x slot keeps whatever the caller put there.
            consumed[1] = preConsumedY;
        }
    }

    private Parent parent;
    private PullFrameLayout pull;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        parent = new Parent(context);
        pull = new PullFrameLayout(context);
        parent.addView(pull);
        // Enables nested scrolling on the layout so it can hand distance to Parent.
        pull.setNestedScrollingEnabled(true);
        pull.setFootView(new View(context));
        pull.setRightView(new View(context));
        // Each of the foot, right and left views can open at most 100 pixels in these tests. The
        // head limit is not set here; the last test sets it.
        pull.mFootHeight = pull.mRightWidth = pull.mLeftWidth = 100;
    }

    private void touch(int action, float x, float y) {
        // Both times are 0 and the meta state is 0. The event comes from MotionEvent's pool, so it
        // is recycled once delivered.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        pull.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchPullOfFootPassesOnlyUpwardOvershootToParent() {
        pull.setFootViewEnable(true);
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // Moving up 20, from y 500 to 480, opens the foot by 20. That is within the 100 cap, so
        // nothing reaches the parent.
        touch(MotionEvent.ACTION_MOVE, 500, 480);
        assertEquals(20, pull.getVisibleFootHeight());
        assertEquals(0, parent.dyUnconsumed);
        // 20 + 90 reaches 110: the foot stops at 100 and the 10 over goes on upward (dy > 0).
        touch(MotionEvent.ACTION_MOVE, 500, 390);
        assertEquals(100, pull.getVisibleFootHeight());
        assertEquals(10, parent.dyUnconsumed);
    }

    @Test
    public void touchPullOfRightPassesOnlyLeftwardOvershootToParent() {
        pull.setRightViewEnable(true);
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 480, 500);
        assertEquals(20, pull.getVisibleRightWidth());
        assertEquals(0, parent.dxUnconsumed);
        // Moving left by a further 90 would give 110. The right view stops at 100 and the 10 over
        // reaches the parent as dx.
        touch(MotionEvent.ACTION_MOVE, 390, 500);
        assertEquals(100, pull.getVisibleRightWidth());
        assertEquals(10, parent.dxUnconsumed);
    }

    @Test
    public void anOpenLeftViewAloneCanBeScrolledShut() {
        // guards the horizontal checks: the left view's own flag was read as the right view's
        pull.setLeftView(new View(parent.getContext()));
        pull.setLeftViewEnable(true);
        // With 30 of the left view showing, positive horizontal scrolling is possible because it
        // would close that view. A 50 step then overshoots 30, yet the width stops at 0 rather
        // than going negative.
        pull.mVisibleLeftWidth = 30;
        assertTrue(pull.canScrollHorizontally(1));
        pull.scrollBy(50, 0);
        assertEquals(0, pull.mVisibleLeftWidth);
    }

    @Test
    public void aCancelledTapIsNoClick() {
        boolean[] clicked = {false};
        pull.setOnClickListener(v -> clicked[0] = true);
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // A down followed by a cancel must not click, while a down then an up at the same point
        // does.
        touch(MotionEvent.ACTION_CANCEL, 500, 500);
        assertFalse(clicked[0]);
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        assertTrue(clicked[0]);
    }

    @Test
    public void nestedStepHidingHeadOrFootConsumesAtMostWhatWasVisible() {
        View child = new View(RuntimeEnvironment.getApplication());
        pull.setVerticalNestScrollView(child);
        pull.setHeadView(new View(child.getContext()));
        pull.setHeadViewEnable(true);
        pull.setFootViewEnable(true);
        pull.mHeadHeight = 100;
        int[] consumed = new int[2];

        pull.mVisibleHeadHeight = 30;
        // A 50 step with 30 of the head visible is capped at 30. The next call, with 15 visible,
        // takes only its own 10.
        pull.onNestedPreScroll(child, 0, 50, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(30, consumed[1]);
        consumed[1] = 0;
        pull.mVisibleHeadHeight = 15;
        pull.onNestedPreScroll(child, 0, 10, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(10, consumed[1]);

        pull.mVisibleHeadHeight = 0;
        consumed[1] = 0;
        pull.mVisibleFootHeight = 30;
        // Negative steps close the foot under the same caps, with the sign kept.
        pull.onNestedPreScroll(child, 0, -50, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(-30, consumed[1]);
        consumed[1] = 0;
        pull.mVisibleFootHeight = 15;
        pull.onNestedPreScroll(child, 0, -10, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(-10, consumed[1]);

        // The layout's own parent takes -20 of -50 first; the foot takes the other -30.
        parent.preConsumedY = -20;
        consumed[1] = 0;
        // Starts a vertical nested scroll so that Parent is asked first during the pre-scroll.
        pull.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        pull.mVisibleFootHeight = 60;
        pull.onNestedPreScroll(child, 0, -50, consumed, ViewCompat.TYPE_TOUCH);
        // The foot has 60 visible and could take more, but only -30 of the step is left after the
        // parent's -20.
        assertEquals(-50, consumed[1]);
    }
}
