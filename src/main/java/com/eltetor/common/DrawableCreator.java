/*
 * Builds Android drawables in code through two fluent builders, each wrapping one drawable and
 * returning itself from every setter. Shape configures a GradientDrawable's geometry, fill,
 * gradient, stroke and corners. Selector adds entries to a StateListDrawable and loads resource
 * ids through the Context it was given. build returns the wrapped instance itself, so setters
 * called after build still change the drawable already handed out. For Selector the call order
 * matters, because the state list uses the first entry whose states match.
 */
package com.eltetor.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * 动态创建Drawable
 *     1.Selector: StateListDrawable设置多种状态属性
 *     2.Shape: GradientDrawable设置各项属性, 调用build获取创建的Drawable
 */
public class DrawableCreator {

    private DrawableCreator(){}

    /**
     * 动态创建shape
     */
    public static class Shape {
        /**
         * The single drawable that every setter mutates and build returns.
         */
        GradientDrawable drawable;
        public enum Shapes {
            RECTANGLE(0), // 矩形
            OVAL(1), // 椭圆形
            LINE(2), // 直线
            RING(3); // 圆环
            int value;

            Shapes(int value) {
                this.value = value;
            }

            int value() {
                return value;
            }
        }

        /**
         * 渐变方向
         */
        public enum Orientation {
            TOP_BOTTOM(GradientDrawable.Orientation.TOP_BOTTOM),
            BOTTOM_TOP(GradientDrawable.Orientation.BOTTOM_TOP),
            LEFT_RIGHT(GradientDrawable.Orientation.LEFT_RIGHT),
            RIGHT_LEFT(GradientDrawable.Orientation.RIGHT_LEFT),
            /**
             * These names put the horizontal side first, so LT_RB means left-top to right-bottom.
             * They map to the platform's vertical-first names, such as TL_BR.
             */
            LT_RB(GradientDrawable.Orientation.TL_BR),
            RB_LT(GradientDrawable.Orientation.BR_TL),
            RT_LB(GradientDrawable.Orientation.TR_BL),
            LB_RT(GradientDrawable.Orientation.BL_TR);

            GradientDrawable.Orientation orientation; // 渐变方向

            Orientation(GradientDrawable.Orientation orientation) {
                this.orientation = orientation;
            }

            GradientDrawable.Orientation value() {
                return orientation;
            }
        }

        public Shape() {
            drawable = new GradientDrawable();
            // Intrinsic size in pixels until size() replaces it.
            drawable.setSize(8, 8); // 默认尺寸
        }

        public GradientDrawable build() {
            return drawable;
        }

        public Shape size(int width, int height) {
            drawable.setSize(width, height);
            return this;
        }

        /**
         * 纯色填充
         * @param color 背景色
         * @return 当前Shape
         */
        public Shape solid(int color) {
            drawable.setColor(color);
            return this;
        }

        /**
         * 渐变色填充
         * @param orientation 渐变方向
         * @param colors 渐变颜色
         * @return 当前Shape
         */
        public Shape solid(Orientation orientation, int... colors) {
            // Below Jelly Bean this whole call does nothing, and any earlier solid color stays in
            // effect.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                drawable.setOrientation(orientation.value());
                drawable.setColors(colors);
            }
            return this;
        }

        public Shape stroke(int color) {
            // Solid stroke with a default width of 1 pixel.
            return stroke(color, 1);
        }

        public Shape stroke(int color, int width) {
            drawable.setStroke(width, color);
            return this;
        }

        /**
         * dashWidth is the length of each dash and dashGap the space between dashes.
         */
        public Shape stroke(int color, int width, int dashWidth, int dashGap) {
            drawable.setStroke(width, color, dashWidth, dashGap);
            return this;
        }

        /**
         * 所有圆形角弧度
         * @param cornerRadius 弧度
         * @return 当前Shape
         */
        public Shape corner(float cornerRadius) {
            drawable.setCornerRadius(cornerRadius);
            return this;
        }

        /**
         * 单独设置圆角弧度
         * @param cornerTopLeft 左上角
         * @param cornerTopRight 右上角
         * @param cornerBottomRight 右下角
         * @param cornerBottomLeft 左下角
         * @return 当前Shape
         */
        public Shape corner(float cornerTopLeft, float cornerTopRight, float cornerBottomRight, float cornerBottomLeft) {
            // setCornerRadii takes eight values, an x/y radius pair per corner in the order
            // top-left, top-right, bottom-right, bottom-left. Each pair repeats one value, so
            // every corner is a circular arc. For example, corner(10, 10, 0, 0) rounds only the
            // top two corners.
            drawable.setCornerRadii(new float[] {
                    cornerTopLeft, cornerTopLeft,
                    cornerTopRight, cornerTopRight,
                    cornerBottomRight, cornerBottomRight,
                    cornerBottomLeft, cornerBottomLeft});
            return this;
        }

        public Shape shape(Shapes shape) {
            drawable.setShape(shape.value());
           return this;
        }
    }

    /**
     * 动态创建Selector
     */
    public static class Selector {
        /**
         * Used only to turn drawable resource ids into Drawables.
         */
        Context mContext;
        StateListDrawable drawable;
        /**
         * Android state attribute ids. A negated id in a state set means that state must be off,
         * which is how the flag=false variants work.
         */
        private static final int pressed = android.R.attr.state_pressed;
        private static final int focused = android.R.attr.state_focused;
        private static final int selected = android.R.attr.state_selected;
        private static final int enable = android.R.attr.state_enabled;
        private static final int check = android.R.attr.state_checked;
        private static final int window_focused = android.R.attr.state_window_focused;

        public Selector(Context context) {
            mContext = context;
            drawable = new StateListDrawable();
        }

        public Drawable build() {
            return drawable;
        }

        public Selector pressed(int drawableRes) {
            return pressed(true, drawableRes);
        }

        public Selector pressed(Drawable drawable) {
            return pressed(true, drawable);
        }

        public Selector pressed(boolean flag, int drawableRes) {
            return pressed(flag, mContext.getResources().getDrawable(drawableRes));
        }

        public Selector pressed(boolean flag, Drawable drawable) {
            // pressed(false, d) registers d for the not-pressed state, which also matches idle
            // views, so add it after more specific entries.
            return addState(flag ? pressed : -pressed, drawable);
        }

        public Selector checked(boolean flag, Drawable drawable) {
            return addState(flag ? check : -check, drawable);
        }

        public Selector focus(int drawableRes) {
            return focus(true, drawableRes);
        }

        public Selector focus(Drawable drawable) {
            return focus(true, drawable);
        }

        public Selector focus(boolean flag, int drawableRes) {
            return focus(flag, mContext.getResources().getDrawable(drawableRes));
        }

        public Selector focus(boolean flag, Drawable drawable) {
            return addState(flag ? focused : -focused, drawable);
        }

        public Selector selected(int drawableRes) {
            return selected(true, drawableRes);
        }

        public Selector selected(Drawable drawable) {
            return selected(true, drawable);
        }

        public Selector selected(boolean flag, int drawableRes) {
            return selected(flag, mContext.getResources().getDrawable(drawableRes));
        }

        public Selector selected(boolean flag, Drawable drawable) {
            return addState(flag ? selected : -selected, drawable);
        }

        /**
         * Registers the drawable for the not-enabled state through the negated state_enabled id.
         */
        public Selector disable(int drawableRes) {
            return enable(false, drawableRes);
        }

        public Selector disable(Drawable drawable) {
            return enable(false, drawable);
        }

        public Selector enable(boolean flag, int drawableRes) {
            return enable(flag, mContext.getResources().getDrawable(drawableRes));
        }

        public Selector enable(boolean flag, Drawable drawable) {
            return addState(flag ? enable : -enable, drawable);
        }

        public Selector defaultRes(int drawableRes) {
            return defaultRes(mContext.getResources().getDrawable(drawableRes));
        }

        public Selector defaultRes(Drawable drawable) {
            // An empty state set matches every state, so entries added after this one are never
            // chosen. Call defaultRes last.
            this.drawable.addState(new int[0], drawable);
            return this;
        }

        /**
         * Each entry holds exactly one state, so this builder cannot require two states together,
         * such as pressed and selected. Entries are matched in the order they were added.
         */
        private Selector addState(int stateEnum, Drawable drawable) {
            this.drawable.addState(new int[]{stateEnum}, drawable);
            return this;
        }
    }
}
