/*
 * Builds view background drawables from optional colors, an optional stroke and corner radii
 * through DrawableCreator. Every public overload ends in generalBackground, filling in defaults
 * along the way: a stroke width of 2 when a stroke color comes without a width, one radius copied
 * to all four corners, and a null pressed color meaning no pressed state. A non-null pressed color
 * yields a selector whose pressed and default shapes come from recursive calls with the pressed
 * color set to null.
 */
package com.eltetor.common;

import android.graphics.drawable.Drawable;

public class ViewBackgroundCreator {

    public static Drawable getBackground(Integer backgroundColor) {
        // No stroke and zero corners, so only the solid fill is set.
        return getBackground(backgroundColor, null, 0, 0);
    }

    public static Drawable getCornerBackground(Integer backgroundColor, Integer cornerRadius) {
        return getBackground(backgroundColor, null, 0, cornerRadius);
    }

    public static Drawable getStrokeBackground(Integer backgroundColor, Integer strokeColor) {
        // The stroke width defaults to 2, in whatever unit Shape.stroke takes.
        return getStrokeBackground(backgroundColor, strokeColor, 2);
    }

    public static Drawable getStrokeBackground(Integer backgroundColor, Integer strokeColor, Integer strokeWidth) {
        return getBackground(backgroundColor, strokeColor, strokeWidth, 0);
    }

    public static Drawable getBackground(Integer backgroundColor, Integer strokeColor, Integer cornerRadius) {
        return getBackground(backgroundColor, strokeColor, 2, cornerRadius);
    }

    public static Drawable getBackground(Integer backgroundColor, Integer strokeColor, Integer strokeWidth, Integer cornerRadius) {
        return generalBackground(backgroundColor, null, strokeColor, null, strokeWidth, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public static Drawable getSelectorBackground(Integer normal, Integer pressed) {
        // The stroke colors are null and the stroke width is 0, so neither state gets a stroke.
        return getSelectorBackground(normal, pressed, null, null, 0, 0);
    }

    public static Drawable getStrokeSelectorBackground(Integer normal, Integer pressed, Integer normalStroke, Integer pressedStroke) {
        return getSelectorBackground(normal, pressed, normalStroke, pressedStroke, 2, 0);
    }

    public static Drawable getStrokeSelectorBackground(Integer normal, Integer pressed, Integer normalStroke, Integer pressedStroke, Integer strokeWidth) {
        return getSelectorBackground(normal, pressed, normalStroke, pressedStroke, strokeWidth, 0);
    }

    public static Drawable getCornerSelectorBackground(Integer normal, Integer pressed, Integer cornerRadius) {
        return getSelectorBackground(normal, pressed, null, null, 0, cornerRadius);
    }

    public static Drawable getSelectorBackground(Integer normal, Integer pressed, Integer normalStroke, Integer pressedStroke, Integer cornerRadius) {
        return getSelectorBackground(normal, pressed, normalStroke, pressedStroke, 2, cornerRadius);
    }

    public static Drawable getSelectorBackground(Integer normal, Integer pressed, Integer normalStroke, Integer pressedStroke, Integer strokeWidth, Integer cornerRadius) {
        return generalBackground(normal, pressed, normalStroke, pressedStroke, strokeWidth, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    /**
     * The four radii are passed to Shape.corner in their given order. A stroke is added only when
     * its color is non-null and the width is above zero, so a width of 0 turns off the stroke even
     * when a color is given.
     */
    public static Drawable generalBackground(
            Integer backgroundNormal,
            Integer backgroundPressed,
            Integer strokeNormal,
            Integer strokePressed,
            Integer strokeWidth,
            Integer cornerRadius0,
            Integer cornerRadius1,
            Integer cornerRadius2,
            Integer cornerRadius3) {
        // A null pressed color selects a single shape: for example getBackground(red) gives a
        // solid red fill with no stroke and corners of 0.
        if (backgroundPressed == null) {
            DrawableCreator.Shape s = new DrawableCreator.Shape();
            if (backgroundNormal != null) {
                s.solid(backgroundNormal);
            }
            if (strokeNormal != null && strokeWidth > 0) {
                s.stroke(strokeNormal, strokeWidth);
            }
            s.corner(cornerRadius0, cornerRadius1, cornerRadius2, cornerRadius3);
            return s.build();
        } else {
            DrawableCreator.Selector s = new DrawableCreator.Selector(null);
            // Each state calls back with the pressed color null, so the recursion ends after one
            // level. The pressed shape uses strokePressed and the default shape uses strokeNormal,
            // while both share the stroke width and radii.
            s.pressed(
                    generalBackground(
                            backgroundPressed,
                            null,
                            strokePressed,
                            null,
                            strokeWidth,
                            cornerRadius0,
                            cornerRadius1,
                            cornerRadius2,
                            cornerRadius3
                    )
            );
            s.defaultRes(
                    generalBackground(
                            backgroundNormal,
                            null,
                            strokeNormal,
                            null,
                            strokeWidth,
                            cornerRadius0,
                            cornerRadius1,
                            cornerRadius2,
                            cornerRadius3
                    )
            );
            return s.build();
        }
    }

}
