/*
 * Free-hand drawing view on a white background: each touch gesture becomes a Path in mPaths with
 * its own copy of the paint taken when the stroke starts, and both onDraw and generalBitmap render
 * mPaths in order. undo and redo move the last path between mPaths and mUndoPaths, while every
 * touch event empties mUndoPaths. setPaintColor and setPaintSize change only mPaint, so they
 * restyle strokes started afterwards. A gesture that stays within the stroke width of its start
 * point gets a short diagonal segment appended, so a tap still shows up.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Desc: 随手画 ClassName: HandWriteView
 */
public class HandWriteView extends View {

  private Context mContext;

  private ArrayList<Path> mPaths;// 用来存放多个pathMaps用来实现撤销和恢复的集合
  private ArrayList<Path> mUndoPaths;// 用来存储被撤销的path
  /**
   * Keys are the Path objects themselves; an entry lasts while its path is still referenced,
   * including from mUndoPaths.
   */
  private WeakHashMap<Path, Paint> mPathPaints = new WeakHashMap<Path, Paint>();
  private Paint mPaint;
  private Path mCurrentPath;
  private int mPaintColor = Color.BLACK;// 设置默认画笔颜色
  private int mPaintStrokeWidth = 10;// 设置默认画笔大小为10
  /**
   * Start point of the current gesture, used to measure whether it is still a tap.
   */
  private float downX, downY;
  /**
   * True while the current gesture has not moved a stroke width away from its start point.
   */
  private boolean bIsPoint;

  public HandWriteView(Context context) {
    super(context);
    init();
  }

  public HandWriteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    mContext = getContext();

    setBackgroundColor(Color.WHITE);

    mPaint = new Paint();
    mPaint.setColor(mPaintColor);// 默认画笔颜色
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(mPaintStrokeWidth);
    mPaint.setAntiAlias(true);

    mPaths = new ArrayList<Path>();
    mUndoPaths = new ArrayList<Path>();
  }

  public void setPaintColor(int aColor) {
    mPaintColor = aColor;
    mPaint.setColor(mPaintColor);
    postInvalidate();
  }

  public void setPaintSize(int aSize) {
    mPaintStrokeWidth = aSize;
    mPaint.setStrokeWidth(mPaintStrokeWidth);
    postInvalidate();
  }

  /**
   * 清空画布
   */
  public void clear() {
    // Only the visible list is replaced; mUndoPaths is kept, so redo can still bring back paths
    // undone before the clear.
    mPaths = new ArrayList<Path>();
    postInvalidate();
  }

  /**
   * 撤销上一次的操作，将mPath最后一个移除，并将其添加到mUndoPaths中
   */
  public void undo() {
    // Paths are popped from the end, so undo removes the most recent stroke first and redo
    // restores it in reverse order.
    if (mPaths.size() > 0) {
      Path removePath = mPaths.remove(mPaths.size() - 1);
      mUndoPaths.add(removePath);
      postInvalidate();
    }
  }

  /**
   * 恢复上一次的操作
   */
  public void redo() {
    if (mUndoPaths.size() > 0) {
      Path removePath = mUndoPaths.remove(mUndoPaths.size() - 1);
      mPaths.add(removePath);
      postInvalidate();
    }
  }

  public Bitmap generalBitmap() {
    return generalBitmap(0);
  }

  /**
   * 生成手绘内容的bitmap，可指定旋转角度
   */
  public Bitmap generalBitmap(float rotate) {
    // RGB_565 has no alpha channel, so the background is painted first and strokes are drawn over
    // it.
    Bitmap saveBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
        Bitmap.Config.RGB_565);
    Canvas mCanvas = new Canvas(saveBitmap);
    getBackground().draw(mCanvas);
    for (int i = 0; i < mPaths.size(); i++) {
      Path path = mPaths.get(i);
      // Every path is drawn with the paint it was started with.
      mCanvas.drawPath(path, paintFor(path));
    }

    if (rotate != 0) {
      Matrix m = new Matrix();
      m.setRotate(rotate);
      // The rotation matrix maps the full view area; for angles other than multiples of 180 the
      // output dimensions differ from the view's.
      Bitmap rotateBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, getWidth(),
          getHeight(), m, false);
      // The unrotated source is released because only the rotated copy is returned.
      saveBitmap.recycle();
      return rotateBitmap;
    } else {
      return saveBitmap;
    }
  }

  private Paint paintFor(Path path) {
    Paint paint = mPathPaints.get(path);
    // Paths without a stored paint fall back to the current shared paint.
    return paint != null ? paint : mPaint;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mPaths != null && mPaths.size() != 0) {
      for (int i = 0; i < mPaths.size(); i++) {
        Path path = mPaths.get(i);
        canvas.drawPath(path, paintFor(path));
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (mCurrentPath == null) {
        mCurrentPath = new Path();
      }
      float eventX = event.getX();
      float eventY = event.getY();
      downX = eventX;
      downY = eventY;
      mCurrentPath.moveTo(eventX, eventY);// 记录落点
      mPaths.add(mCurrentPath);
      // A copy is stored so later changes to mPaint leave this stroke's color and width intact.
      mPathPaints.put(mCurrentPath, new Paint(mPaint));
      bIsPoint = true;

      break;
    case MotionEvent.ACTION_MOVE:
      eventX = event.getX();
      eventY = event.getY();
      // A MOVE with no open path starts a new stroke here, just as DOWN would.
      if (mCurrentPath == null) {
        mCurrentPath = new Path();
        downX = eventX;
        downY = eventY;
        mCurrentPath.moveTo(eventX, eventY);// 记录落点
        mPaths.add(mCurrentPath);
        mPathPaints.put(mCurrentPath, new Paint(mPaint));
        bIsPoint = true;
      } else {
        mCurrentPath.lineTo(eventX, eventY);
        if (bIsPoint) {
          int delta = (int) Math
              .sqrt((eventX - downX) * (eventX - downX) + (eventY - downY)
                  * (eventY - downY));
          // With width 10, moving 6 pixels keeps the gesture a tap, while moving 12 clears the
          // flag for the rest of the stroke.
          bIsPoint = delta < mPaintStrokeWidth;
        }
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      if (mCurrentPath != null) {
        eventX = event.getX();
        eventY = event.getY();
        mCurrentPath.lineTo(eventX, eventY);
        if (bIsPoint) {
          int delta = (int) Math
              .sqrt((eventX - downX) * (eventX - downX) + (eventY - downY)
                  * (eventY - downY));
          // For width 10 the offset is sqrt(100) = 10, giving a segment to (downX + 10, downY +
          // 10).
          if (delta < mPaintStrokeWidth) {
            mCurrentPath.lineTo(
                downX + (float) Math.sqrt(mPaintStrokeWidth * 10),
                downY + (float) Math.sqrt(mPaintStrokeWidth * 10));
          }
        }
        // Dropping the reference ends the stroke, so the next DOWN begins a fresh Path.
        mCurrentPath = null;
      }
      break;
    default:
      break;
    }
    // Runs on every event, so redo only works while no touch occurs after an undo.
    mUndoPaths.clear();
    postInvalidate();
    return true;
  }

}
