/*
 * Integer codes for scale types and a cross-fade transition, with -1 as INVALID.
 */
package cn.pelrino.sme.base.utils.imageloader;

public class ImageLoaderConstant {
    public static final int FIT_CENTER = 0;
    public static final int CENTER_CROP = 1;
    public static final int CROSS_FADE = 11;

    public static final int INVALID = -1;
}
