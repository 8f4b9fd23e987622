/*
 * Builds a GradientDrawable from settings gathered in a fluent builder. Each ShapeDrawableBuilder
 * setter stores one value and returns the builder so calls can be chained. build() then hands the
 * builder to the private constructor, which copies the values and applies them through
 * GradientDrawable's own setters.
 */
package com.eltetor.baseview.widget.drawable;

import android.graphics.drawable.GradientDrawable;

public class ShapeDrawable extends GradientDrawable {

    private int shape;// 形状，取 GradientDrawable 的形状常量
    private int strokeWidth = 1; // 边框宽度
    private int strokeColor;//边框颜色
    private int fillColor;//填充颜色
    private int roundRadius = 5; //圆角半径

    /**
     * Reachable only through build(). The copied values overwrite the field defaults before
     * anything is applied.
     */
    private ShapeDrawable(ShapeDrawableBuilder builder) {
        shape = builder.shape;
        strokeWidth = builder.strokeWidth;
        strokeColor = builder.strokeColor;
        fillColor = builder.fillColor;
        roundRadius = builder.roundRadius;
        // mutate() runs before the setters so that shape, colours and radius change this
        // drawable's own state rather than a state shared with other drawables.
        mutate();
        // GradientDrawable setShape
        if (shape != -1) {
            // Any shape other than the builder's -1 is passed on as given; -1 falls back to
            // RECTANGLE.
            setShape(shape);
        } else {
            setShape(RECTANGLE);
        }
        // GradientDrawable setColor
        setColor(fillColor);
        // GradientDrawable setStroke
        setStroke(strokeWidth, strokeColor);
        setCornerRadius(roundRadius);
        setUseLevel(false);
    }

    public static class ShapeDrawableBuilder {
        int shape = -1;// 形状，-1 表示默认矩形
        int strokeWidth = 1; // 边框宽度
        /**
         * Stroke and fill colours default to 0, which as an ARGB int is fully transparent, so a
         * colour left unset draws nothing.
         */
        int strokeColor;//边框颜色
        int fillColor;//填充颜色
        int roundRadius = 5; //圆角半径

        public ShapeDrawableBuilder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public ShapeDrawableBuilder setColor(int color) {
            this.fillColor = color;
            return this;
        }

        public ShapeDrawableBuilder setCornerRadius(int cornerRadius) {
            this.roundRadius = cornerRadius;
            return this;
        }

        public ShapeDrawableBuilder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public ShapeDrawableBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        /**
         * Every build() returns a new drawable, so one builder can produce several independent
         * instances.
         */
        public ShapeDrawable build() {
            return new ShapeDrawable(this);
        }

    }

}
