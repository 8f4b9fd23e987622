/*
 * An ImageView subclass that clips its drawable to a chosen shape: rounded rectangle, circle,
 * rectangle fitted inside a ring, regular polygon or star. It can also paint a solid border band
 * around that shape. XML attributes are read once into fields by setCustomAttributes, and the
 * public setters change the same fields and post a redraw. In the "perfectly" measure mode,
 * onMeasure sizes the view so that its content area (view size minus padding and twice the border)
 * keeps the drawable's aspect ratio. onDraw dispatches on mShape to a draw method that reads the
 * padding fields cached during measuring. Most shaped draw methods fill an outer path with the
 * border colour through a clip, then clip to an inner path and draw the drawable into inset
 * bounds.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import eltetor.eltetor.R;

/**
 * ImageView形状控件 其中的属性值都跟xml声明的属性值对应，有例外的再标注请查看文档。
 * <p>
 * 形状 布局中使用shape属性声明形状，支持如下形状： NORMAL(普通的，即ImageView原有的)；ROUND_RECT
 * (圆角矩形，圆角大小可自己控制)；CIRCLE(正圆形)；RECT_IN_CIRCLE(矩形在圆中)；POLYGON(
 * 多边形，可自由控制边数)；STAR(星形，星形角数和角度都可自由控制)
 * <p>
 * 边框 边框的颜色和粗细都可自行设置；
 * <p>
 * 控件计算方法 可设置在系统测量时，是否完全按照显示宽高来进行，已达到测量宽高与显示宽高比例一致，不出现变形。
 * <p>
 * 前景图(填充色) 前景图显示即{@link #fillWithColor(int)}方法或引用drawable
 * /mipmap里的图片。
 */
public class LKImageView extends ImageView {

    /**
     * Shape codes stored in mShape, set by the shape XML attribute or by setDrawType. onDraw
     * treats any value not listed here like SHAPE_NORMAL and uses ImageView's own drawing.
     */
    public static final int SHAPE_NORMAL = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;
    public static final int SHAPE_RECT_IN_CIRCLE = 3;
    public static final int SHAPE_POLYGON = 4;
    public static final int SHAPE_STAR = 5;

    /**
     * Values for mMeasureType. Only MEASURE_TYPE_PERFECTLY changes onMeasure; any other value
     * hands measuring straight to ImageView.
     */
    public static final int MEASURE_TYPE_NORMAL = 0;
    public static final int MEASURE_TYPE_PERFECTLY = 1;

    /**
     * Kept so that attributes can be obtained and display density read in setBorderThickness.
     */
    private Context mContext;

    private int mMeasureType = MEASURE_TYPE_PERFECTLY;

    private int mShape = SHAPE_NORMAL;

    /**
     * Border width in pixels. It is taken out of the content area when measuring and drawing, and
     * a value of 0 skips the border fill in every shape.
     */
    private int mBorderThickness = 0;

    private int mBorderColor = Color.WHITE;

    /**
     * Radius for each rounded-rectangle corner whose own corner field is negative.
     */
    private float mCorners = 0F;

    /**
     * Per-corner radii start at -1, meaning unset, so drawRoundRect falls back to mCorners. A
     * value of 0 is honoured and gives a square corner.
     */
    private float mCornerLT = -1;

    private float mCornerRT = -1;

    private float mCornerRB = -1;

    private float mCornerLB = -1;

    /**
     * Side count for SHAPE_POLYGON; drawPolygon draws nothing when it is below 3.
     */
    private int mPolygonSideNumber = 3;

    /** 星角数 */
    private int mStarCornerNumber = 5;

    /**
     * Tip angle of each star point in degrees; drawStar converts it to radians and derives the
     * inner radius from it.
     */
    private float mStarCornerAngle = 45f;

    /**
     * Padding copies refreshed in setCustomAttributes and on every onMeasure. The draw methods
     * read these instead of calling getPadding*, so a padding change shows up only after the next
     * measure pass.
     */
    private int paddingLeft;

    private int paddingTop;

    private int paddingRight;

    private int paddingBottom;


    /**
     * Code-only construction reads no attributes, so every field keeps its declared default and
     * the padding copies stay 0 until the first onMeasure.
     */
    public LKImageView(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * The XML constructors let super apply standard ImageView attributes such as src first, so
     * setCustomAttributes can see whether a src drawable exists.
     */
    public LKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setCustomAttributes(attrs);
    }


    public LKImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setCustomAttributes(attrs);
    }


    /**
     * Each attribute is read with the field's current value as its default, so an absent attribute
     * leaves the declared default in place.
     */
    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.LKImageView);

        mMeasureType = typedArray.getInt(R.styleable.LKImageView_measure_type, mMeasureType);

        // getDimensionPixelSize converts dp or sp values to whole pixels.
        mBorderThickness = typedArray
                .getDimensionPixelSize(R.styleable.LKImageView_border_thickness,
                        mBorderThickness);

        mBorderColor = typedArray.getColor(R.styleable.LKImageView_border_color, mBorderColor);

        int shape = typedArray.getInt(R.styleable.LKImageView_shape, SHAPE_NORMAL);
        mShape = shape;

        // Corner radii use getDimension, which keeps fractional pixels. Absent per-corner
        // attributes stay at -1 and defer to mCorners.
        mCorners = typedArray.getDimension(R.styleable.LKImageView_corners, mCorners);

        mCornerLT = typedArray.getDimension(R.styleable.LKImageView_corner_left_top, mCornerLT);
        mCornerLB = typedArray.getDimension(R.styleable.LKImageView_corner_left_bottom, mCornerLB);
        mCornerRT = typedArray.getDimension(R.styleable.LKImageView_corner_right_top, mCornerRT);
        mCornerRB =
                typedArray.getDimension(R.styleable.LKImageView_corner_right_bottom, mCornerRB);

        mPolygonSideNumber = typedArray
                .getInt(R.styleable.LKImageView_polygon_side_number, mPolygonSideNumber);

        mStarCornerNumber =
                typedArray.getInt(R.styleable.LKImageView_star_corner_number, mStarCornerNumber);

        mStarCornerAngle =
                typedArray.getFloat(R.styleable.LKImageView_star_corner_angle, mStarCornerAngle);

        // The -1 default never takes effect, because the colour is applied only inside the
        // hasValue branch below.
        int fillColor = typedArray.getColor(R.styleable.LKImageView_fill_color, -1);

        // A fill colour is applied only when no android:src was given. With a src present, the XML
        // drawable is kept and fill_color has no effect.
        if (typedArray.hasValue(R.styleable.LKImageView_fill_color)) {
            // A one-element attribute array, so index 0 of this TypedArray refers to
            // android.R.attr.src; it is recycled inside the branch.
            TypedArray cta = mContext
                    .obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
            Drawable src = cta.getDrawable(0);
            if (src == null)
                fillWithColor(fillColor);
            cta.recycle();
        }

        typedArray.recycle();

        // Initial padding snapshot, so the draw methods have values even before the first measure.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }


    /**
     * Unless the mode is perfectly, ImageView measures normally. In perfectly mode, one free
     * dimension is derived from the other through the drawable's intrinsic aspect ratio, and the
     * result is passed to ImageView as EXACTLY specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        if (mMeasureType == MEASURE_TYPE_PERFECTLY) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // When both specs are EXACTLY, or both are UNSPECIFIED, the spec sizes are taken as
            // they are with no aspect correction and ImageView.onMeasure is not called.
            if (widthSpecMode == MeasureSpec.EXACTLY
                    && heightSpecMode == MeasureSpec.EXACTLY
                    || widthSpecMode == MeasureSpec.UNSPECIFIED
                    && heightSpecMode == MeasureSpec.UNSPECIFIED) {
                setMeasuredDimension(widthSpecSize, heightSpecSize);
            } else {
                // Without a drawable there is no ratio to keep, so ImageView measures as usual.
                Drawable drawable = getDrawable();
                if (drawable == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                int dw = drawable.getIntrinsicWidth();
                int dh = drawable.getIntrinsicHeight();
                // Width fixed, height free: the height follows from the width. Example: width 220,
                // 10 px padding on every side and border 5 give content width 190. A 400x200
                // drawable then gives content height 190*200/400 = 95 and a total height of
                // 95+20+10 = 125.
                if (widthSpecMode == MeasureSpec.EXACTLY
                        && (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST)) {
                    int widthWithoutPadding = widthSpecSize - paddingLeft - paddingRight - mBorderThickness * 2;
                    // Clamped so that padding plus border wider than the view gives zero content
                    // height rather than a negative one.
                    widthWithoutPadding = widthWithoutPadding < 0 ? 0 : widthWithoutPadding;
                    // Integer arithmetic with the multiplication done first, so the result is
                    // truncated only once, at the division.
                    int heightWithoutPadding = widthWithoutPadding * dh / dw;
                    int newHeight = heightWithoutPadding + paddingTop + paddingBottom + mBorderThickness * 2;
                    // Under AT_MOST the derived height is capped at the parent's limit, even if
                    // that breaks the ratio.
                    if (heightSpecMode == MeasureSpec.AT_MOST && newHeight > heightSpecSize)
                        newHeight = heightSpecSize;
                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                } else if (heightSpecMode == MeasureSpec.EXACTLY
                        && (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST)) {
                    // Mirror case, height fixed and width free. Example: height 100 with no
                    // padding or border and a 400x200 drawable gives width 100*400/200 = 200.
                    int heightWithoutPadding = heightSpecSize - paddingTop - paddingBottom - mBorderThickness * 2;
                    heightWithoutPadding = heightWithoutPadding < 0 ? 0 : heightWithoutPadding;
                    int widthWithoutPadding = heightWithoutPadding * dw / dh;
                    int newWidth = widthWithoutPadding + paddingLeft + paddingRight + mBorderThickness * 2;
                    if (widthSpecMode == MeasureSpec.AT_MOST && newWidth > widthSpecSize)
                        newWidth = widthSpecSize;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                } else {
                    // Neither side is fixed. The starting size is the drawable's intrinsic size
                    // plus padding and twice the border on each axis.
                    if ((widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST) &&
                            (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST)) {
                        int initWidth = dw + paddingLeft + paddingRight + mBorderThickness * 2;
                        int initHeight = dh + paddingTop + paddingBottom + mBorderThickness * 2;
                        // If that natural size exceeds either AT_MOST limit, it is scaled down to
                        // keep the ratio instead.
                        if ((widthSpecMode == MeasureSpec.AT_MOST && widthSpecSize < initWidth)
                                || (heightSpecMode == MeasureSpec.AT_MOST && heightSpecSize < initHeight)) {
                            float rateOfBitmap = (float) dw / dh;
                            int widthWithoutPadding = widthSpecSize - paddingLeft - paddingRight - mBorderThickness * 2;
                            int heightWithoutPadding = heightSpecSize - paddingTop - paddingBottom - mBorderThickness * 2;
                            float rateOfSpec = (float) widthWithoutPadding / heightWithoutPadding;
                            // Chooses which side binds. If height is unlimited, or width is
                            // limited and the drawable is relatively wider than the available box,
                            // height is recomputed from the limited width; otherwise width is
                            // recomputed from the limited height. Example: 300x300 limits with no
                            // padding and a 400x200 drawable give ratios 2 > 1, so the view
                            // becomes 300 wide and 300*200/400 = 150 high.
                            if (heightSpecMode == MeasureSpec.UNSPECIFIED
                                    || widthSpecMode != MeasureSpec.UNSPECIFIED && rateOfBitmap > rateOfSpec) {
                                heightSpecSize = widthWithoutPadding * dh / dw + paddingTop + paddingBottom + mBorderThickness * 2;
                            } else {
                                widthSpecSize = heightWithoutPadding * dw / dh + paddingLeft + paddingRight + mBorderThickness * 2;
                            }
                        } else {
                            // The natural size fits, so it is used as it is.
                            widthSpecSize = initWidth;
                            heightSpecSize = initHeight;
                        }
                        // Both results are forced as EXACTLY so that ImageView keeps them
                        // unchanged.
                        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
                    } else {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The shaped modes never call ImageView.onDraw, so scaleType and the image matrix do not
        // apply to them. Each one sets the drawable bounds itself.
        switch (mShape) {
            case SHAPE_ROUND_RECT:
                drawRoundRect(canvas);
                break;
            case SHAPE_CIRCLE:
                drawCircle(canvas);
                break;
            case SHAPE_RECT_IN_CIRCLE:
                drawInCircle(canvas);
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
     * Draws a star whose vertices alternate between tips on an outer circle (half the shorter
     * content side) and inner vertices on a smaller circle. When a border is set, the full star is
     * filled with the border colour, and the drawable is then clipped to a star shrunk by the
     * border width.
     */
    private void drawStar(Canvas canvas) {
        // Fewer than 4 points draws nothing, not even the border.
        if (mStarCornerNumber < 4) {
            return;
        }
        int w = getWidth();
        int h = getHeight();

        int widthWithoutPadding = w - paddingLeft - paddingRight;
        int heightWithoutPadding = h - paddingTop - paddingBottom;

        float rad = (float) (mStarCornerAngle / (float) 180 * Math.PI);

        float bigR =
                widthWithoutPadding > heightWithoutPadding ? (float) heightWithoutPadding / 2
                        : (float) widthWithoutPadding / 2;
        // Inner radius by the law of sines in the triangle formed by the centre, a tip and the
        // neighbouring inner vertex. The angles at the tip and the centre are rad/2 and π/n, so
        // the third angle is π − rad/2 − π/n. Example: 5 points at 45° gives sin 22.5°/sin 121.5°
        // ≈ 0.449, so an outer radius of 100 yields an inner radius of about 44.9.
        float smallR =
                (float) (bigR * Math.sin(rad / 2) / Math
                        .sin(Math.PI - rad / 2 - Math.PI / (float) mStarCornerNumber));
        // The inner star uses the outer radius minus the border and the same tip angle, so the
        // band between the two stars keeps the border colour.
        float bigRWithoutBorder;
        if (widthWithoutPadding > heightWithoutPadding) {
            bigRWithoutBorder = (float) heightWithoutPadding / 2 - mBorderThickness;
        } else {
            bigRWithoutBorder = (float) widthWithoutPadding / 2 - mBorderThickness;
        }
        float smallRWithoutBorder =
                (float) (bigRWithoutBorder * Math.sin(rad / 2) / Math
                        .sin(Math.PI - rad / 2 - Math.PI / (float) mStarCornerNumber));
        // Each array holds 2n vertices around the content centre. Even slots are tips at angle
        // 2πi/n, starting at the right-hand side; odd slots are inner vertices halfway between, at
        // π(2i+1)/n. bigPoints is filled only when a border exists.
        float[][] bigPoints = new float[mStarCornerNumber * 2][2];
        float[][] smallPoints = new float[mStarCornerNumber * 2][2];

        for (int i = 0; i < mStarCornerNumber; i++) {
            if (mBorderThickness > 0) {
                bigPoints[2 * i] =
                        new float[]{
                                bigR * (float) Math.cos(2 * Math.PI * i
                                        / mStarCornerNumber)
                                        + widthWithoutPadding / 2f + paddingLeft,
                                bigR * (float) Math.sin(2 * Math.PI * i
                                        / mStarCornerNumber)
                                        + heightWithoutPadding / 2f + paddingTop};
                bigPoints[2 * i + 1] =
                        new float[]{
                                smallR * (float) Math.cos(Math.PI * (2 * i + 1)
                                        / mStarCornerNumber)
                                        + widthWithoutPadding / 2f + paddingLeft,
                                smallR * (float) Math.sin(Math.PI * (2 * i + 1)
                                        / mStarCornerNumber)
                                        + heightWithoutPadding / 2f + paddingTop};
            }
            smallPoints[2 * i] =
                    new float[]{
                            bigRWithoutBorder
                                    * (float) Math.cos(2 * Math.PI * i
                                    / mStarCornerNumber)
                                    + widthWithoutPadding / 2f + paddingLeft,
                            bigRWithoutBorder
                                    * (float) Math.sin(2 * Math.PI * i
                                    / mStarCornerNumber)
                                    + heightWithoutPadding / 2f + paddingTop};
            smallPoints[2 * i + 1] =
                    new float[]{
                            smallRWithoutBorder
                                    * (float) Math.cos(Math.PI * (2 * i + 1)
                                    / mStarCornerNumber)
                                    + widthWithoutPadding / 2f + paddingLeft,
                            smallRWithoutBorder
                                    * (float) Math.sin(Math.PI * (2 * i + 1)
                                    / mStarCornerNumber)
                                    + heightWithoutPadding / 2f + paddingTop};
        }

        // The outer outline visits the vertices in order and closes. Clipping to it and calling
        // drawColor paints the border colour across the whole star, and the content is drawn over
        // it afterwards.
        Path path = new Path();
        if (mBorderThickness > 0) {
            path.moveTo(bigPoints[0][0], bigPoints[0][1]);
            path.lineTo(bigPoints[1][0], bigPoints[1][1]);
            for (int i = 1; i < mStarCornerNumber; i++) {
                path.lineTo(bigPoints[2 * i][0], bigPoints[2 * i][1]);
                path.lineTo(bigPoints[2 * i + 1][0], bigPoints[2 * i + 1][1]);
            }
            path.close();
            canvas.save();
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            // Reset so that the same Path object can hold the inner star.
            path.reset();
        }
        path.moveTo(smallPoints[0][0], smallPoints[0][1]);
        path.lineTo(smallPoints[1][0], smallPoints[1][1]);
        for (int i = 1; i < mStarCornerNumber; i++) {
            path.lineTo(smallPoints[2 * i][0], smallPoints[2 * i][1]);
            path.lineTo(smallPoints[2 * i + 1][0], smallPoints[2 * i + 1][1]);
        }
        path.close();

        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable is stretched to the content rectangle inset by the border, ignoring its
            // own ratio; the star clip trims whatever lies outside.
            drawable.setBounds(paddingLeft + mBorderThickness, paddingTop + mBorderThickness, w
                    - paddingRight - mBorderThickness, h - paddingBottom - mBorderThickness);
            drawable.draw(canvas);
        }

        canvas.restore();
    }


    /**
     * Same scheme as drawStar, but with n vertices on a single circle: the outer polygon is filled
     * with the border colour, then the drawable is clipped to an inset polygon.
     */
    private void drawPolygon(Canvas canvas) {

        if (mPolygonSideNumber < 3) {
            return;
        }
        int w = getWidth();
        int h = getHeight();

        int widthWithoutPadding = w - paddingLeft - paddingRight;
        int heightWithoutPadding = h - paddingTop - paddingBottom;

        // bigR and smallR come out identical. The halving here is integer division, so a content
        // side of 101 gives a radius of 50.
        float bigR =
                widthWithoutPadding > heightWithoutPadding ? heightWithoutPadding / 2
                        : widthWithoutPadding / 2;
        float smallR =
                widthWithoutPadding > heightWithoutPadding ? heightWithoutPadding / 2
                        : widthWithoutPadding / 2;
        // The inner polygon's circumradius is the outer one minus the border width.
        float bigRWithoutBorder = smallR - mBorderThickness;
        float[][] bigPoints = new float[mPolygonSideNumber][2];
        float[][] smallPoints = new float[mPolygonSideNumber][2];

        // Vertex i sits at angle 2πi/n with y pointing down. For example, n = 4 places vertices at
        // the right, bottom, left and top, forming a diamond.
        for (int i = 0; i < mPolygonSideNumber; i++) {
            if (mBorderThickness > 0) {
                bigPoints[i] =
                        new float[]{
                                bigR * (float) Math.cos(2 * Math.PI * i
                                        / mPolygonSideNumber) + widthWithoutPadding / 2
                                        + paddingLeft,
                                bigR * (float) Math.sin(2 * Math.PI * i
                                        / mPolygonSideNumber)
                                        + heightWithoutPadding / 2 + paddingTop};
            }
            smallPoints[i] =
                    new float[]{
                            bigRWithoutBorder
                                    * (float) Math.cos(2 * Math.PI * i
                                    / mPolygonSideNumber) + widthWithoutPadding / 2
                                    + paddingLeft,
                            bigRWithoutBorder
                                    * (float) Math.sin(2 * Math.PI * i
                                    / mPolygonSideNumber)
                                    + heightWithoutPadding / 2 + paddingTop};
        }

        Path path = new Path();
        if (mBorderThickness > 0) {
            path.moveTo(bigPoints[0][0], bigPoints[0][1]);
            for (int i = 1; i < mPolygonSideNumber; i++) {
                path.lineTo(bigPoints[i][0], bigPoints[i][1]);
            }
            path.close();
            canvas.save();
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }
        path.moveTo(smallPoints[0][0], smallPoints[0][1]);
        for (int i = 1; i < mPolygonSideNumber; i++) {
            path.lineTo(smallPoints[i][0], smallPoints[i][1]);
        }
        path.close();

        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setBounds(paddingLeft + mBorderThickness, paddingTop + mBorderThickness, w
                    - paddingRight - mBorderThickness, h - paddingBottom - mBorderThickness);
            drawable.draw(canvas);
        }

        canvas.restore();

    }


    /**
     * Circle centred in the content area with a radius of half the shorter content side. The
     * border colour fills that circle, and the drawable is clipped to a smaller concentric circle.
     */
    private void drawCircle(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        PointF centerPoint = new PointF();
        int widthWithoutPadding = width - paddingLeft - paddingRight;
        int heightWithoutPadding = height - paddingTop - paddingBottom;
        float radius = (widthWithoutPadding > heightWithoutPadding ? (float) heightWithoutPadding
                : (float) widthWithoutPadding) / 2;
        centerPoint.x = paddingLeft + (width - paddingLeft - paddingRight) / 2f;
        centerPoint.y = paddingTop + (height - paddingTop - paddingBottom) / 2f;
        if (mBorderThickness > 0) {
            canvas.save();
            path.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }
        // The inner radius shrinks by twice the border width. Example: content 200 wide with
        // border 5 gives an outer radius of 100 and an inner radius of 90.
        radius = radius - mBorderThickness * 2;
        path.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable is stretched to the inner circle's bounding square, and the clip then
            // rounds it.
            drawable.setBounds((int) (centerPoint.x - radius), (int) (centerPoint.y - radius),
                    (int) (centerPoint.x + radius), (int) (centerPoint.y + radius));
            drawable.draw(canvas);
        }
        canvas.restore();
    }


    /**
     * Strokes a ring in the border colour, then draws the drawable unclipped as a rectangle with
     * its own aspect ratio, whose corners touch the circle inside the ring.
     */
    private void drawInCircle(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        Paint paint = new Paint();
        PointF centerPoint = new PointF();
        int widthWithoutPadding = width - paddingLeft - paddingRight;
        int heightWithoutPadding = height - paddingTop - paddingBottom;
        float radius = (widthWithoutPadding > heightWithoutPadding ? (float) heightWithoutPadding
                : (float) widthWithoutPadding) / 2;
        centerPoint.x = paddingLeft + (width - paddingLeft - paddingRight) / 2f;
        centerPoint.y = paddingTop + (height - paddingTop - paddingBottom) / 2f;
        if (mBorderThickness > 0) {
            // A stroke straddles its path, so pulling the radius in by half the thickness keeps
            // the whole ring inside the outer radius.
            path.addCircle(centerPoint.x, centerPoint.y, radius - (float) mBorderThickness / 2,
                    Path.Direction.CW);
            paint.setColor(mBorderColor);
            paint.setStrokeWidth(mBorderThickness);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        Drawable drawable = getDrawable();
        // Without a drawable only the ring is drawn.
        if (drawable == null) {
            return;
        }
        float rectHalfLen;
        // rectHalfLen is half the shorter side minus the border, i.e. the radius of the circle
        // inside the ring. The side is chosen by comparing the full view width and height.
        if (width > height) {
            rectHalfLen =
                    (float) (height - paddingTop - paddingBottom - mBorderThickness * 2) / 2;
        } else {
            rectHalfLen =
                    (float) (width - paddingLeft - paddingRight - mBorderThickness * 2) / 2;
        }
        double intrinsicWidth = drawable.getIntrinsicWidth();
        double intrinsicHeight = drawable.getIntrinsicHeight();
        // 图片对角线与水平方向的夹角，用于把图片矩形内接到圆中
        double diagonalAngle = Math.atan(intrinsicHeight / intrinsicWidth);
        // Half-width and half-height are that radius times the cosine and sine of the diagonal
        // angle, which places the rectangle's corners on the circle. Example: radius 100 and a
        // 400x300 drawable give cos 0.8 and sin 0.6, so the rectangle is 160x120.
        int wInCircle = (int) (rectHalfLen * Math.cos(diagonalAngle));
        int hInCircle = (int) (rectHalfLen * Math.sin(diagonalAngle));
        Rect rect = new Rect((int) (centerPoint.x - wInCircle), (int) (centerPoint.y - hInCircle),
                (int) (centerPoint.x + wInCircle), (int) (centerPoint.y + hInCircle));
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }


    private void drawRoundRect(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The radii array built next lists x and y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left, as Path.addRoundRect expects. Each corner uses its own field
        // when that field is non-negative, otherwise mCorners.
        Path path = new Path();
        // 四个角度的圆角大小
        float[] rids = new float[]{mCornerLT >= 0 ? mCornerLT : mCorners,
                mCornerLT >= 0 ? mCornerLT : mCorners,
                mCornerRT >= 0 ? mCornerRT : mCorners,
                mCornerRT >= 0 ? mCornerRT : mCorners,
                mCornerRB >= 0 ? mCornerRB : mCorners,
                mCornerRB >= 0 ? mCornerRB : mCorners,
                mCornerLB >= 0 ? mCornerLB : mCorners,
                mCornerLB >= 0 ? mCornerLB : mCorners,};
        // The border fill covers the padded rectangle with the given radii; the inner rectangle
        // drawn afterwards leaves only the band visible.
        if (mBorderThickness > 0) {
            canvas.save();
            path.addRoundRect(new RectF(paddingLeft, paddingTop, width - paddingRight, height
                    - paddingBottom), rids, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawColor(mBorderColor);
            canvas.restore();
            path.reset();
        }

        // The inner rectangle is inset by the border on every side and reuses the same radii
        // array.
        path.addRoundRect(new RectF(paddingLeft + mBorderThickness, paddingTop + mBorderThickness,
                width - paddingRight - mBorderThickness, height - paddingBottom - mBorderThickness),
                rids, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable is stretched to the inner rectangle, not scaled by scaleType.
            Rect rect = new Rect(paddingLeft + mBorderThickness, paddingTop + mBorderThickness,
                    width - paddingRight - mBorderThickness, height - paddingBottom
                    - mBorderThickness);
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
        canvas.restore();
    }


    private Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
        Bitmap bitmap =
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                                : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Builds a 16x16 ARGB bitmap filled with one colour. Drawing stretches it to the shape's
     * bounds, so its small size does not show.
     */
    private Bitmap createPureColorBitmap(int color) {
        Bitmap localBitmap = Bitmap.createBitmap(16, 16, Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawColor(color);
        return localBitmap;
    }


    /**
     * postInvalidate only redraws and does not request layout, so a new measure type takes effect
     * at the next layout pass.
     */
    public void setMeasureType(int type) {
        mMeasureType = type;
        postInvalidate();
    }


    public int getMeasureType() {
        return mMeasureType;
    }


    /**
     * Returns the shape code used by onDraw.
     */
    public int getDrawType() {
        return mShape;
    }


    /**
     * 设置填充色，用时务必把src移除
     *
     * @param color AARRGGBB模式
     */
    public void fillWithColor(int color) {
        // Replaces whatever image is currently set with the solid bitmap.
        setImageBitmap(createPureColorBitmap(color));
        postInvalidate();
    }


    /**
     * Takes one of the SHAPE_ codes; an unknown code draws like SHAPE_NORMAL.
     */
    public void setDrawType(int type) {
        mShape = type;
        postInvalidate();
    }


    /**
     * 设置边框粗细
     *
     * @param thickness 粗细值
     * @param needDP    是否将thickness视为dp值并转换为像素，如果true自动转换;否则为像素值
     */
    public void setBorderThickness(int thickness, boolean needDP) {
        // The dp path rounds to the nearest pixel: thickness 3 at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        if (!needDP) {
            mBorderThickness = thickness;
        } else {
            final float scale = mContext.getResources().getDisplayMetrics().density;
            mBorderThickness = (int) (thickness * scale + 0.5f);
        }
        postInvalidate();
    }


    public void setBorderColor(int color) {
        mBorderColor = color;
        postInvalidate();
    }


    /**
     * Changes only the corners whose own radius field is negative.
     */
    public void setCorners(float cornersRadius) {
        mCorners = cornersRadius;
        postInvalidate();
    }


    /**
     * Passing -1 for a corner makes that corner follow mCorners again.
     */
    public void setCorners(float cornersRadiusLT, float cornersRadiusRT,
                           float cornersRadiusRB, float cornersRadiusLB) {
        mCornerLT = cornersRadiusLT;
        mCornerRT = cornersRadiusRT;
        mCornerRB = cornersRadiusRB;
        mCornerLB = cornersRadiusLB;
        postInvalidate();
    }
}
