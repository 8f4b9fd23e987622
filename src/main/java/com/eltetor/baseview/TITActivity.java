package com.eltetor.baseview;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.eltetor.TITApplication;
import com.eltetor.common.LoadingDialogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity that registers itself with the application task list, offers toast and
 * loading-dialog helpers, and can detect fast horizontal swipes.
 */
public abstract class TITActivity extends FragmentActivity {

  private volatile boolean isSlideStart = false; // Determine a slide close
                                                 // enough to horizontal to
                                                 // response dispatchevent
  private volatile boolean isSlideFinished = false; // Determine if a slide is
                                                    // finished
  private volatile boolean isSlideEnable = false; // Determine Horizontal-slide
                                                  // is enable or not
  private OnHorizontalSlideListener mOnHorizontalSlideListener;
  private volatile VelocityTracker mVelocityTracker = null;
  private volatile Point downPoint; // Slide start point
  private volatile long startSlideTime;

  private static final int MIN_SLIDE_SPEED = 800; // Slide speed, 800 pixels per
                                                  // second, minimal
  private static final int MIN_SLIDE_DISTANCE = 50; // Slide distance, minimal
                                                    // 50

  // dispatchTouchEvent doesn't create touch event when angle is greater than
  // MAX_SLIDE_DEGREE
  private static final int MAX_SLIDE_DEGREE = 30;
  private static final int MAX_SLIDE_TIME = 500;
  private static final Map<Class, List<Class>> rulesMap = new HashMap<Class, List<Class>>();

  /**
   * Called from onTouchEvent, at most once per gesture.
   */
  public interface OnHorizontalSlideListener {
    void slideLeftToRight();

    void slideRightToLeft();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TITApplication.getInstance().addActivityIntoTask(this);

  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.v("ElteTor", this.getLocalClassName() + " onResume");
    // Portrait is forced on every resume, but only below Android O.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    TITApplication.getInstance().removeActivityFromTask(this);
    Log.v("ElteTor", this.getLocalClassName() + " goodbye");
  }

  @Override
  public void finish() {
    // Removal happens in both finish and onDestroy, so the activity leaves the task list on either
    // path.
    TITApplication.getInstance().removeActivityFromTask(this);
    super.finish();
  }

  
  public Toast showToast(String msg) {
    // A null or empty message shows nothing and returns null.
    if (msg == null || msg.isEmpty()) {
      return null;
    }
    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    toast.show();
    return toast;
  }

  public void showLoadingView(LoadingDialogManager.OnCancelListener cancelListener) {
    LoadingDialogManager.getInstance().showLoadingDialog(this, cancelListener);
  }

  public void showLoadingView() {
    LoadingDialogManager.getInstance().showLoadingDialog(this);
  }

  public void hideLoadingView() {
    LoadingDialogManager.getInstance().dismissDialog();
  }

  

  public void setHorizontalSlideEnable(boolean enable) {
    this.isSlideEnable = enable;
    // Dropping the tracker and start point makes the next event begin a fresh slide.
    mVelocityTracker = null;
    downPoint = null;
  }

  public void setOnHorizontalSlideListener(
      OnHorizontalSlideListener mOnHorizontalSlideListener) {
    this.mOnHorizontalSlideListener = mOnHorizontalSlideListener;

  }

  /**
   * Use Euclidean metric to compute the included angle between slide line and
   * horizontal line 使用欧式距离度量计算滑动线与水平线的夹角
   * 
   * @param downPoint
   *          The point with pressed down action
   *          按下的点
   * @param upPoint
   *          The current point of the slide
   *          当前的点
   * @return Included angle, 0~90, error coded as 999999 夹角，度为单位,异常返回999999
   */
  protected int computeAngle(Point downPoint, Point upPoint) {
    if (downPoint == null || upPoint == null) {
      return 999999;
    }

    // The distance is truncated to whole pixels. For example, from (0,0) to (100,30) it is 104,
    // and asin(30/104) gives 16 degrees, which is within 30.
    int line = (int) Math.sqrt(Math.pow((downPoint.x - upPoint.x), 2)
        + Math.pow((downPoint.y - upPoint.y), 2));

    if (line < MIN_SLIDE_DISTANCE) // Sliding distance less than this value has
                                   // no meaning
                                   // 滑动距离小于这个值得滑动无意义
    {
      return 999999;
    } else {
      // The truncated distance is never below the whole-pixel |dy|, so the ratio stays at most 1
      // and the angle stays between 0 and 90.
      return (int) Math.toDegrees(Math.asin((double) Math.abs(upPoint.y - downPoint.y)
          / line));
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (isSlideEnable) // Is horizontal sliding event enable?
                       // 是否可接受左右滑动事件
    {
      /*
       * Disrupt the normal process of TOUCH EVENT DISPATCH, when slide
       * action is occur, create and deal with TOUCH EVENT again
       */
      if (event.getAction() == MotionEvent.ACTION_DOWN) // Trigger down-action
                                                        // to create a new event
                                                        // 触发DOWN事件
      {
        downPoint = new Point((int) event.getX(), (int) event.getY());
        isSlideFinished = false; // Reset finish status
                                 // 重置完成
        startSlideTime = System.currentTimeMillis();
        super.dispatchTouchEvent(event);
        // DOWN is always passed to the children first, but false is returned whatever they
        // answered.
        return false;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) // Trigger MOVE
                                                               // action to
                                                               // create a new
                                                               // event
                                                               // 触发MOVE事件
      {
        if (!isSlideFinished) {
          Point upPoint = new Point((int) event.getX(), (int) event.getY());
          int angle = computeAngle(downPoint, upPoint);
          // Any value above 360 is the 999999 from computeAngle (null point or a move under 50
          // pixels), so such moves fall through to normal dispatch until the slide is long enough
          // to judge.
          if (angle <= 360) // Skip when the angle could not be computed
                            // (error code)
          {
            // Within 30 degrees of horizontal, the MOVE goes only to this activity's onTouchEvent
            // and returns true, so child views never see it.
            if (angle <= MAX_SLIDE_DEGREE) // Determine whether the angle is
                                           // less than
              // 判断滑动角度是否大于最大允许度数，防止非预期的滑动（上下和斜向）触发滑动事件
            {
              isSlideStart = true;
              onTouchEvent(event);
              return true;
            } else {
              // A slide steeper than 30 degrees ends horizontal detection for this gesture, and
              // later moves are dispatched normally until the next DOWN.
              isSlideFinished = true;
            }
          }
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP) // Trigger UP
                                                             // action to
                                                             // reset all status
                                                             // and value
                                                             // 触发UP事件，重置所有状态和数据
      {
        // UP is intercepted only when a horizontal slide was started in this gesture, and the flag
        // is cleared here for the next one.
        if (isSlideStart) {
          isSlideStart = false;
          onTouchEvent(event);
          return true;
        }
      }
    }

    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // startSlideTime is set only on DOWN while sliding is enabled, so any event more than 500 ms
    // after that DOWN marks the gesture finished.
    if ((System.currentTimeMillis() - startSlideTime) > MAX_SLIDE_TIME) {
      isSlideFinished = true;
    }
    if (isSlideFinished) {
      return false;
    }

    if (isSlideEnable) {
      if (mVelocityTracker == null) {
        mVelocityTracker = VelocityTracker.obtain();
      }

      mVelocityTracker.addMovement(event);

      // After setHorizontalSlideEnable clears downPoint, the first event only becomes the start
      // point and no direction is judged.
      if (downPoint == null) {
        downPoint = new Point((int) event.getX(), (int) event.getY());
        return true;
      }

      if (event.getAction() == MotionEvent.ACTION_MOVE) // Move action to
                                                        // determine which
                                                        // action has triggered
                                                        // since event is
                                                        // consumed deliberately
                                                        // 通过送入EVENT事件判断哪个方向的划动，消费掉event,
                                                        // 如果消息没被消费会继续分发到下一个有OnTouchListener的控件上
      {
        if ((int) event.getX() > downPoint.x) // Left to right action
                                              // 从左到右操作
        {
          // The 1000 unit gives velocity in pixels per second, which is the unit of
          // MIN_SLIDE_SPEED.
          mVelocityTracker.computeCurrentVelocity(1000);
          int speed = (int) (mVelocityTracker.getXVelocity()); // Current
                                                               // speed(pixel
                                                               // per second,
                                                               // round down as
                                                               // integer)
                                                               // 当前速度
                                                               // （像素每秒，向下取整数）
          if (speed > MIN_SLIDE_SPEED) {
            if (mOnHorizontalSlideListener != null) {
              mOnHorizontalSlideListener.slideLeftToRight();
              // The callback fires at most once per gesture, but only when a listener is set;
              // without one, every later move is checked again.
              isSlideFinished = true;
            }
          }
        } else {
          // right to left
          mVelocityTracker.computeCurrentVelocity(1000);
          int speed = (int) (mVelocityTracker.getXVelocity()); // Current
                                                               // speed(pixel
                                                               // per second,
                                                               // round down as
                                                               // integer)
                                                               // 当前速度
                                                               // （像素每秒，向下取整数）
          speed = (int) Math.abs(speed);
          if (speed > MIN_SLIDE_SPEED) {
            if (mOnHorizontalSlideListener != null) {
              mOnHorizontalSlideListener.slideRightToLeft();
              isSlideFinished = true;
            }
          }
        }
      }

      return true;
    } else {
      return super.onTouchEvent(event);
    }
  }
}
