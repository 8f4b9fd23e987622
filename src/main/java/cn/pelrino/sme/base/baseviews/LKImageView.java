/*
 * Draws the image clipped to a round rectangle, circle, regular polygon or star, with an optional
 * solid border, and can size itself to the drawable's aspect ratio. The constructors read shape,
 * border, corner radii, polygon and star settings from XML attributes. They also copy the padding
 * into pl/pt/pr/pb, and onMeasure and the shape painters use that copy rather than the live
 * padding. onDraw picks a painter by mShape. When the border is positive, the painter first fills
 * an outer clipped path with the border color, then clips to an inset path and draws the drawable
 * into bounds inside the padding. Setters change fields and post an invalidate so the next draw
 * uses them.
 */
package cn.pelrino.sme.base.baseviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.pelrino.sme.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicBoolean;

public class LKImageView extends AppCompatImageView {

    /**
     * Values for mShape, chosen between in onDraw; any other value draws as plain ImageView.
     */
    public static final int SHAPE_NORMAL = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;
    public static final int SHAPE_POLYGON = 3;
    public static final int SHAPE_STAR = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface DRAW_TYPE {
    }

    /**
     * NORMAL leaves measuring to ImageView; PERFECTLY fits the drawable's intrinsic aspect ratio
     * to the measure specs.
     */
    public static final int MEASURE_TYPE_NORMAL = 0;
    public static final int MEASURE_TYPE_PERFECTLY = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface MEASURE_TYPE {
    }

    private Context mContext;

    // For measuring
    private int mMeasureType = MEASURE_TYPE_PERFECTLY;

    private int mShape = SHAPE_NORMAL;
    /**
     * Border width in pixels. When positive, it is added twice to each intrinsic dimension in
     * onMeasure and insets the clip path in every painter.
     */
    private int mBorderThickness = 0;
    private int mBorderColor = Color.WHITE;
    /**
     * Corner radii in pixels, passed unchanged to Path.addRoundRect for both the border path and
     * the inset path.
     */
    private float cornerX = 30;
    private float cornerY = 30;

    /**
     * drawPolygon draws nothing when this is below 3.
     */
    private int mPolygonSideNumber = 3;

    /**
     * drawStar draws nothing below 4 points; the angle is the tip angle in degrees.
     */
    private int mStarCornerNumber = 5;
    private float mStarCornerAngle = 45;

    private int scaleType;

    private boolean isNeedMulti;

    private Bitmap originBitmap;

    private Bitmap drawingBitmap;

    /**
     * Padding copy taken only in setCustomAttributes, so the one-argument constructor leaves all
     * four at 0 and later setPadding calls do not reach measuring or shape drawing.
     */
    private int pl;
    private int pt;
    private int pr;
    private int pb;

    /**
     * Set on ACTION_DOWN and cleared on up or cancel in onTouchEvent; each change posts an
     * invalidate.
     */
    private AtomicBoolean isTouch = new AtomicBoolean(false);


    public LKImageView(Context context) {
        super(context);
        mContext = context;
    }

    public LKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setCustomAttributes(attrs);
    }

    public LKImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setCustomAttributes(attrs);
    }

    /**
     * Reads styled attributes by their styleable index, using the current field values as
     * defaults, except shape and scaleType, which default to 0. The TypedArray is recycled once
     * all reads are done.
     */
    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.LKImageView);
        mMeasureType = a.getInt(10, mMeasureType);
        mBorderThickness = a.getDimensionPixelSize(1, mBorderThickness);
        mBorderColor = a.getColor(0, mBorderColor);
        mShape = a.getInt(13, 0);
        cornerX = a.getFloat(6, cornerX);
        cornerY = a.getFloat(7, cornerY);
        mPolygonSideNumber = a.getInt(11, mPolygonSideNumber);
        mStarCornerNumber = a.getInt(15, mStarCornerNumber);
        mStarCornerAngle = a.getFloat(14, mStarCornerAngle);
        scaleType = a.getInt(12, 0);
        a.recycle();

        isNeedMulti = false;

        // Runs after the super constructor has applied the padding attributes, so these hold the
        // XML padding.
        pl = getPaddingLeft();
        pt = getPaddingTop();
        pr = getPaddingRight();
        pb = getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (mMeasureType) {
            case MEASURE_TYPE_PERFECTLY:
                // With no drawable there is no aspect ratio to keep, so ImageView measures.
                Drawable d = getDrawable();
                if (d == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                int dWidth = d.getIntrinsicWidth();
                int dHeight = d.getIntrinsicHeight();

                // The border sits on both sides. A 100x50 drawable with a 5px border measures as
                // 110x60.
                if (mBorderThickness > 0) {
                    dWidth += 2 * mBorderThickness;
                    dHeight += 2 * mBorderThickness;
                }

                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                // When both sides are exact the size is already fixed, and when neither is bounded
                // there is nothing to fit, so ImageView handles both cases.
                if ((widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)
                        || (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                // Exact width drives the height. Width 300 with 10px side padding leaves 280. A
                // 110x60 measure size gives 280*60/110 = 152 after integer division, so 172 with
                // 10px top and bottom. If the height spec is bounded below that, for example
                // AT_MOST 150, it is capped at 150.
                if (widthMode == MeasureSpec.EXACTLY) {
                    int desireWidth = widthSize - pl - pr;
                    if (desireWidth < 0) {
                        desireWidth = 0;
                    }
                    int desireHeight = desireWidth * dHeight / dWidth;
                    if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < desireHeight + pt + pb) {
                        desireHeight = heightSize;

                    } else {
                        desireHeight = desireHeight + pt + pb;

                    }
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desireHeight, MeasureSpec.EXACTLY));


                } else if (heightMode == MeasureSpec.EXACTLY) {
                    // Mirror of the exact-width case: the exact content height sets the width
                    // through the aspect ratio, capped by a bounded width spec.
                    int desireHeight = heightSize - pt - pb;
                    if (desireHeight < 0) {
                        desireHeight = 0;
                    }
                    int desireWidth = desireHeight * dWidth / dHeight;
                    if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < desireWidth + pl + pr) {
                        desireWidth = widthSize;

                    } else {
                        desireWidth = desireWidth + pl + pr;

                    }
                    super.onMeasure(MeasureSpec.makeMeasureSpec(desireWidth, MeasureSpec.EXACTLY), heightMeasureSpec);


                } else {
                    // At least one side is AT_MOST here; an unspecified side is treated as
                    // unlimited so it never limits the fit.
                    if (widthMode == MeasureSpec.UNSPECIFIED) {
                        widthSize = Integer.MAX_VALUE;
                    }
                    if (heightMode == MeasureSpec.UNSPECIFIED) {
                        heightSize = Integer.MAX_VALUE;
                    }
                    // If the natural size plus padding fits both limits, it is used exactly.
                    if (widthSize >= dWidth + pl + pr && heightSize >= dHeight + pt + pb) {
                        super.onMeasure(MeasureSpec.makeMeasureSpec(dWidth + pl + pr, MeasureSpec.EXACTLY)
                                , MeasureSpec.makeMeasureSpec(dHeight + pt + pb, MeasureSpec.EXACTLY));

                    } else {
                        // Otherwise the available content width and height are compared with the
                        // drawable's ratio. A 200x100 drawable in 150x150 of content has a ratio
                        // of 2 against 1, so width limits. The full widthSize is kept and the
                        // height becomes 150*100/200 = 75 plus vertical padding.
                        int originalSize = widthSize - pl - pr;
                        int desireSize = heightSize - pt - pb;
                        int desireWidth;
                        int desireHeight;
                        if ((float) dWidth / (float) dHeight > (float) originalSize / (float) desireSize) {
                            desireWidth = widthSize;
                            desireHeight = originalSize * dHeight / dWidth;
                            super.onMeasure(MeasureSpec.makeMeasureSpec(desireWidth, MeasureSpec.EXACTLY)
                                    , MeasureSpec.makeMeasureSpec(desireHeight + pt + pb, MeasureSpec.EXACTLY));

                        } else {
                            // Height limits: the full heightSize is kept and the width is derived
                            // from the content height.
                            desireWidth = desireSize * dWidth / dHeight;
                            desireHeight = heightSize;
                            super.onMeasure(MeasureSpec.makeMeasureSpec(desireWidth + pl + pr, MeasureSpec.EXACTLY)
                                    , MeasureSpec.makeMeasureSpec(desireHeight, MeasureSpec.EXACTLY));
                        }
                    }
                }
                break;


            case MEASURE_TYPE_NORMAL:
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }

    /**
     * Every shape except SHAPE_NORMAL skips ImageView.onDraw, so ImageView's scale type and image
     * matrix do not apply. With no drawable set, ImageView.onDraw is used instead.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }

        switch (mShape) {
            case SHAPE_NORMAL:
                super.onDraw(canvas);
                break;

            case SHAPE_ROUND_RECT:
                drawRoundRect(canvas);
                break;

            case SHAPE_CIRCLE:
                drawCircle(canvas);
                break;

            case SHAPE_POLYGON:
                drawPolygon(canvas);
                break;

            case SHAPE_STAR:
                drawStar(canvas);
                break;

            default:
                super.onDraw(canvas);
                break;
        }
    }

    /**
     * Sets drawable bounds inside the padded area from ImageView's getScaleType(), not from the
     * int scaleType field. CENTER_CROP grows the bounds past the padded edges on the long axis.
     * CENTER and FIT_CENTER fit the drawable inside.
     */
    private void setDrawableBoundByScaleType(Drawable drawable) {
        int width = this.getWidth();
        int height = this.getHeight();
        float viewWidth = (float) (width - pl - pr);
        float viewHeight = (float) (height - pt - pb);
        float drawableWidth = (float) drawable.getIntrinsicWidth();
        float drawableHeight = (float) drawable.getIntrinsicHeight();
        float viewScale = viewWidth / viewHeight;
        float drawableScale = drawableWidth / drawableHeight;
        ImageView.ScaleType scaleType = this.getScaleType();
        switch (scaleType) {
            case CENTER_CROP:
                if (viewScale > drawableScale) {
                    drawable.setBounds(pl, pt - (int) ((float) ((int) (viewWidth / drawableScale)) / 2.0F), width - pr, height - pb + (int) ((float) ((int) (viewWidth / drawableScale)) / 2.0F));
                } else {
                    drawable.setBounds(pl - (int) ((float) ((int) (viewHeight * drawableScale)) / 2.0F), pt, width - pr + (int) ((float) ((int) (viewHeight * drawableScale)) / 2.0F), height - pb);
                }
                break;
            case CENTER:
            case FIT_CENTER:
                // Circles keep whatever bounds the drawable already has for these two scale types.
                if (mShape == SHAPE_CIRCLE) {
                    break;
                } else {
                    // View wider than drawable: the bounds span the full padded height, with width
                    // viewHeight*drawableScale centred horizontally. Content 200x100 with a square
                    // drawable gives width 100 and left 50+pl.
                    if (viewScale > drawableScale) {
                        drawable.setBounds(
                                (int) (viewWidth / 2.0F - (float) ((int) (viewHeight * drawableScale) / 2) + (float) pl)
                                , pt, (int) (viewWidth / 2.0F + (float) ((int) (viewHeight * drawableScale) / 2) + (float) pl), height - pb);
                    } else {
                        drawable.setBounds(pl, (int) ((float) pt + viewHeight / 2.0F - (float) ((int) (viewWidth / drawableScale) / 2))
                                , width - pr, (int) ((float) pt + viewHeight / 2.0F + (float) ((int) (viewWidth / drawableScale) / 2)));
                    }
                }
                break;
            default:
                // Other scale types stretch the drawable over the whole padded area.
                drawable.setBounds(this.pl, this.pt, width - pr, height - pb);
                break;
        }
    }

    /**
     * Clips the canvas to a centred circle of radius half the shorter content side minus twice the
     * border. There is no save or restore here, so the clip stays on the canvas.
     */
    private void testDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Path path = new Path();
        float radius = (w > h ? ((h - pt - pb) / 2 - mBorderThickness * 2) : ((w - pl - pr) / 2 - mBorderThickness * 2));
        path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
        canvas.clipPath(path);
    }

    /**
     * Builds two star outlines: an outer one at half the shorter content side and an inner one
     * inset by the border. Each alternates tip and valley vertices, starting at angle 0, to the
     * right of the centre, and stepping by pi/n. The outer star is filled with the border color,
     * then the drawable is drawn clipped to the inner star.
     */
    private void drawStar(Canvas canvas) {
        final int starCorner = mStarCornerNumber;
        final float starCornerRadian = (float) (mStarCornerAngle / 180f * Math.PI);
        // Returns before drawing, and onDraw has skipped ImageView drawing, so too few points
        // leaves the view blank.
        if (starCorner < 4) return;
        final int w = getWidth();
        final int h = getHeight();
        final int wv = w - pl - pr;
        final int hv = h - pt - pb;
        // hv / 2 is integer division before the float conversion; a height of 101 gives 50.
        float outRadius = wv > hv ? (hv / 2) : (wv / 2);
        // Law of sines on the triangle centre-tip-valley: the angle at the centre is pi/n and the
        // angle at the tip is half the tip angle. That gives inner = outer*sin(a/2)/sin(pi - a/2 -
        // pi/n). For 5 points at the default 45 degrees, 0.383/0.853, so about 0.449 of the outer
        // radius.
        float innerRadius = (float) (outRadius * Math.sin(starCornerRadian / 2) / Math.sin(Math.PI - starCornerRadian / 2 - Math.PI / starCorner));
        float aRadius;
        // The inset radius subtracts one border thickness, so the border band is one thickness
        // wide at the tips.
        if (wv > hv) {
            aRadius = hv / 2 - mBorderThickness;
        } else {
            aRadius = wv / 2 - mBorderThickness;
        }
        float ainnerRadius = (float) (aRadius * Math.sin(starCornerRadian / 2) / Math.sin(Math.PI - starCornerRadian / 2 - Math.PI / starCorner));
        float[][] points = new float[2 * starCorner][2];
        float[][] apoints = new float[2 * starCorner][2];
        // Even slots take tips at 2*pi*i/n and odd slots take valleys halfway between them. Border
        // points are only filled when the border is positive, which is also the only case that
        // reads them.
        for (int i = 0; i < starCorner; i++) {
            if (mBorderThickness > 0) {
                float[] apoint = new float[2];
                apoint[0] = (float) Math.cos(Math.PI * 2 * i / starCorner) * outRadius + wv / 2 + pl;
                apoint[1] = (float) Math.sin(Math.PI * 2 * i / starCorner) * outRadius + hv / 2 + pt;
                points[2 * i] = apoint;
                apoint = new float[2];
                apoint[0] = (float) Math.cos((2 * i + 1) * Math.PI / starCorner) * innerRadius + wv / 2 + pl;
                apoint[1] = (float) Math.sin((2 * i + 1) * Math.PI / starCorner) * innerRadius + hv / 2 + pt;
                points[2 * i + 1] = apoint;
            }
            float[] apoint = new float[2];
            apoint[0] = aRadius * (float) Math.cos(Math.PI * 2 * i / starCorner) + wv / 2 + pl;
            apoint[1] = (float) Math.sin(Math.PI * 2 * i / starCorner) * aRadius + hv / 2 + pt;
            apoints[2 * i] = apoint;
            apoint = new float[2];
            apoint[0] = (float) Math.cos((2 * i + 1) * Math.PI / starCorner) * ainnerRadius + wv / 2 + pl;
            apoint[1] = (float) Math.sin((2 * i + 1) * Math.PI / starCorner) * ainnerRadius + hv / 2 + pt;
            apoints[2 * i + 1] = apoint;
        }
        Path path = new Path();
        // Clipping to the outer star limits drawColor to the star; restore removes that clip
        // before the inner clip, and reset lets the same Path be reused.
        if (mBorderThickness > 0) {
            path.moveTo(points[0][0], points[0][1]);
            path.lineTo(points[1][0], points[1][1]);
            for (int i = 1; i < starCorner; i++) {
                path.lineTo(points[2 * i][0], points[2 * i][1]);
                path.lineTo(points[2 * i + 1][0], points[2 * i + 1][1]);
            }
            path.close();
            canvas.save();
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }
        path.moveTo(apoints[0][0], apoints[0][1]);
        path.lineTo(apoints[1][0], apoints[1][1]);
        for (int i = 1; i < starCorner; i++) {
            path.lineTo(apoints[2 * i][0], apoints[2 * i][1]);
            path.lineTo(apoints[2 * i + 1][0], apoints[2 * i + 1][1]);
        }
        path.close();
        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        // The drawable is stretched to the padded area minus the border on each side, with no
        // scale type applied; the star clip then trims it.
        drawable.setBounds(pl + mBorderThickness, pt + mBorderThickness, w - pr - mBorderThickness, h - pb - mBorderThickness);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Same two-pass scheme as drawStar with n vertices on a circle starting at angle 0. With y
     * pointing down, 4 sides gives a diamond with corners right, bottom, left, top.
     */
    private void drawPolygon(Canvas canvas) {
        final int polygonSideNumber = mPolygonSideNumber;
        if (polygonSideNumber < 3) return;
        final int w = getWidth();
        final int h = getHeight();
        final int wv = w - pl - pr;
        final int hv = h - pt - pb;
        // Half the shorter content side, truncated by integer division, so the polygon fits inside
        // the padding.
        float outRadius = wv > hv ? (hv / 2) : (wv / 2);
        float aRadius;
        if (wv > hv) {
            aRadius = hv / 2 - mBorderThickness;
        } else {
            aRadius = wv / 2 - mBorderThickness;
        }
        float[][] points = new float[polygonSideNumber][2];
        float[][] apoints = new float[polygonSideNumber][2];
        for (int i = 0; i < polygonSideNumber; i++) {
            if (mBorderThickness > 0) {
                float[] apoint = new float[2];
                apoint[0] = (float) Math.cos(Math.PI * 2 * i / polygonSideNumber) * outRadius + wv / 2 + pl;
                apoint[1] = (float) Math.sin(Math.PI * 2 * i / polygonSideNumber) * outRadius + hv / 2 + pt;
                points[i] = apoint;
            }
            float[] apoint = new float[2];
            apoint[0] = (float) Math.cos(Math.PI * 2 * i / polygonSideNumber) * aRadius + wv / 2 + pl;
            apoint[1] = (float) Math.sin(Math.PI * 2 * i / polygonSideNumber) * aRadius + hv / 2 + pt;
            apoints[i] = apoint;
        }
        Path path = new Path();
        if (mBorderThickness > 0) {
            path.moveTo(points[0][0], points[0][1]);
            for (int i = 1; i < polygonSideNumber; i++) {
                path.lineTo(points[i][0], points[i][1]);
            }
            path.close();
            canvas.save();
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }
        path.moveTo(apoints[0][0], apoints[0][1]);
        for (int i = 1; i < polygonSideNumber; i++) {
            path.lineTo(apoints[i][0], apoints[i][1]);
        }
        path.close();
        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        drawable.setBounds(pl + mBorderThickness, pt + mBorderThickness, w - pr - mBorderThickness, h - pb - mBorderThickness);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * The circle is centred on the whole view, not the padded content. Its radius comes from the
     * side whose full width or height is smaller, less that side's padding. The inset circle
     * subtracts twice the border, so 200x200 with no padding and a 5px border gives radii 100 and
     * 90.
     */
    private void drawCircle(Canvas canvas) {
        float radius = 0;
        final int w = getWidth();
        final int h = getHeight();
        Path path = new Path();
        if (mBorderThickness > 0) {
            canvas.save();
            if (w > h) {
                radius = (h - pt - pb) / 2;
            } else {
                radius = (w - pl - pr) / 2;
            }
            path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }

        // Recomputed without the border branch so the inner radius is right even when no border is
        // drawn.
        if (w > h) {
            radius = (h - pt - pb) / 2 - mBorderThickness * 2;
        } else {
            radius = (w - pl - pr) / 2 - mBorderThickness * 2;
        }
        path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        drawable.setBounds(pl + mBorderThickness, pt + mBorderThickness, w - pr - mBorderThickness, h - pb - mBorderThickness);
        drawable.draw(canvas);
        canvas.restore();

    }

    /**
     * The border fill covers the padded rectangle, and the image is clipped to that rectangle
     * inset by the border with the same corner radii.
     */
    private void drawRoundRect(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        Path path = new Path();
        if (mBorderThickness > 0) {
            canvas.save();
            RectF rect = new RectF(pl, pt, w - pr, h - pb);
            path.addRoundRect(rect, cornerX, cornerY, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }

        RectF rect = new RectF(pl + mBorderThickness, pt + mBorderThickness, w - pr - mBorderThickness, h - pb - mBorderThickness);
        path.addRoundRect(rect, cornerX, cornerY, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        // Bounds are the full padded area, not inset, so the clip trims a border-width strip off
        // each edge of the image.
        drawable.setBounds(pl, pt, w - pr, h - pb);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Renders the drawable at its intrinsic size, using RGB_565 when the drawable reports itself
     * opaque and ARGB_8888 otherwise. setBounds changes the drawable's own bounds as a side
     * effect. Bitmap.createBitmap throws for a width or height of 0 or less.
     */
    private Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A 16x16 fill is enough because the painters and ImageView stretch the drawable to the view.
     */
    private Bitmap createPureColorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Tracks press state for redraws; returning super's result keeps ImageView click and
        // long-click handling.
        int action = event.getAction();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch.set(true);
            postInvalidate();
        }

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_POINTER_UP) {
            isTouch.set(false);
            postInvalidate();
        }
        return super.onTouchEvent(event);

    }

    private void multi(Canvas canvas) {
        // Does nothing unless enabled through isNeedMulti(boolean). MULTIPLY never raises a
        // channel, so this can only darken.
        if (!isNeedMulti) return;
        // 整体叠加 ARGB 0xEEEEEECC 混色
        canvas.drawColor(0xEEEEEECC, PorterDuff.Mode.MULTIPLY);
    }

    public int getDrawType() {
        return mShape;
    }

    /**
     * Any int is stored; values outside the SHAPE constants draw through ImageView via onDraw's
     * default branch.
     */
    public void setDrawType(@DRAW_TYPE int type) {
        drawingBitmap = null;
        mShape = type;
        this.postInvalidate();
    }

    /**
     * An int overload, separate from ImageView.setScaleType(ScaleType). It stores the field and
     * redraws but does not change the ScaleType returned by getScaleType().
     */
    public void setScaleType(int scaleType) {
        drawingBitmap = null;
        this.scaleType = scaleType;
        this.postInvalidate();
    }

    public void setPureColorSrc(int color) {
        this.setImageBitmap(createPureColorBitmap(color));
        this.postInvalidate();
    }

    /**
     * dp values are converted with density and rounded by adding 0.5 before truncation; 3dp at
     * density 2.75 gives 8. No layout is requested, so onMeasure uses the new width only at the
     * next layout.
     */
    public void setBorderThickness(int borderThickness, boolean isDp) {
        if (!isDp) {
            mBorderThickness = borderThickness;
        } else {
            mBorderThickness = (int) (borderThickness * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }
        this.postInvalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        this.postInvalidate();
    }

    /**
     * Posts no invalidate, so the change shows at the next draw.
     */
    public void isNeedMulti(boolean isNeedMulti) {
        this.isNeedMulti = isNeedMulti;
    }

    /**
     * Recycles the view's own cached bitmaps before handing the new image to ImageView; the bitmap
     * passed in is not recycled here. setImageDrawable and setImageResource below do the same.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (originBitmap != null) { // 删除原先的
            originBitmap.recycle();
            originBitmap = null;
        }
        if (drawingBitmap != null) {
            drawingBitmap.recycle();
            drawingBitmap = null;
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (originBitmap != null) { // 删除原先的
            originBitmap.recycle();
            originBitmap = null;
        }
        if (drawingBitmap != null) {
            drawingBitmap.recycle();
            drawingBitmap = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        if (originBitmap != null) { // 删除原先的
            originBitmap.recycle();
            originBitmap = null;
        }
        if (drawingBitmap != null) {
            drawingBitmap.recycle();
            drawingBitmap = null;
        }
        super.setImageResource(resId);
    }

}
