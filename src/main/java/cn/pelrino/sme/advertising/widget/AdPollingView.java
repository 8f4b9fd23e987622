/*
 * Shows ad images in a looping ViewPager with an indicator row and timed paging. setData builds
 * one ImageView per pager page, installs the inner adapter and rebuilds the indicators; the
 * page-change listener maps pager positions back to data indexes and updates the indicators, while
 * a self-reposting Runnable advances the pager every interval. Looping pads the pages with a copy
 * of the last item in front and of the first item behind, then jumps off those copies without
 * animation once scrolling stops.
 */
package cn.pelrino.sme.advertising.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelrino.sme.base.utils.ImageLoaderHelper;

import com.eltetor.common.ViewBackgroundCreator;

import java.util.ArrayList;
import java.util.List;

public class AdPollingView<T extends AdPollingView.AdImageRes> extends LinearLayout {

  public static final int IMAGE_MODE_INSIDE = 0;
  public static final int IMAGE_MODE_CUT = 1;
  public static final int IMAGE_MODE_WRAP = 2;

  /**
   * The inside position overlays the indicator row on the bottom of the pager; the outside one
   * adds it to this vertical layout below the pager.
   */
  public static final int CURSOR_POSITION_INSIDE_BOTTOM_CENTER = 0;
  //游标放在图片外部下方，不遮挡图片底部
  public static final int CURSOR_POSITION_OUTSIDE_BOTTOM_CENTER = 1;

  public static final int CURSOR_STYLE_CIRCLE = 0;
  public static final int CURSOR_STYLE_ROUND_RECT = 1;


  private OnAdClickListener<T> _onAdClickListener;

  private ViewPager vp_ad;
  private LinearLayout ll_cursor;
  private FrameLayout fl_content;

  private int mAdImageMode = IMAGE_MODE_INSIDE;
  private int mCursorPosition = CURSOR_POSITION_INSIDE_BOTTOM_CENTER;
  private int mCursorStyle = CURSOR_STYLE_ROUND_RECT;


  private int mCurrentCursorColor = 0xFF06BFEA;
  private int mDefaultCursorColor = 0xFFCCCCCC;
  /**
   * mCurrentIndex indexes dataArray and mCurrentRealIndex is a pager position one ahead of it
   * because of the leading copy page, so position 1 shows item 0.
   */
  private int mCurrentIndex = 0;
  private int mCurrentRealIndex = 1;

  private Context mContext;

  private boolean bAutoPolling = true;
  private int autoPollingTimeGapMillions = 5000;
  private Runnable autoPollingRunnable;

  private T[] dataArray;
  private List<ImageView> imageViewArray;
  /**
   * Set when a drag starts, so that only an idle state that follows a drag re-queues the
   * auto-polling runnable.
   */
  private boolean bDragged = false;

  public AdPollingView(Context context) {
    super(context);
    init();
  }

  public AdPollingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AdPollingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public AdPollingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    mContext = getContext();
    fl_content = new FrameLayout(mContext);
    vp_ad = new ViewPager(mContext);
    ll_cursor = new LinearLayout(mContext);
    imageViewArray = new ArrayList<>();
    // Height 0 with weight 1 lets the pager area take the height left over, so an indicator row
    // placed outside still fits below it.
    LayoutParams flp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
    addView(fl_content);
    fl_content.setLayoutParams(flp1);
    FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    fl_content.addView(vp_ad);
    vp_ad.setLayoutParams(flp2);

    // The runnable must exist before anything posts or removes it; the indicator row has no parent
    // yet, so setCursorPosition always attaches it here.
    initAutoPollingRunnable();
    setCursorPosition(mCursorPosition);

    set();
  }


  private void set() {
    setOrientation(VERTICAL);

    vp_ad.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }
      @Override
      public void onPageSelected(int i) {
        // With three ads, position 0 (copy of the last) maps to index 2, position 4 (copy of the
        // first) to 0, and position 2 to 1.
        mCurrentRealIndex = i;
        if (mCurrentRealIndex == 0) {
          mCurrentIndex = dataArray.length - 1;
        } else if (mCurrentRealIndex == dataArray.length + 1) {
          mCurrentIndex = 0;
        } else {
          mCurrentIndex = i - 1;
        }
        refreshCursorIndex();
      }
      @Override
      public void onPageScrollStateChanged(int state) {
        // State 1 is dragging, so pending auto steps are cancelled; getHandler is null while the
        // view is detached, hence the check.
        if (state == 1) {
          bDragged = true;
          Handler handler = getHandler();
          if (handler != null) {
            handler.removeCallbacks(autoPollingRunnable);
          }
        } else if (state == 0) {
          // 首尾各多加了一张图，滚动停在这两张上时无动画地跳到对应的真实页，实现无缝循环
          if (mCurrentRealIndex == 0) {
            vp_ad.setCurrentItem(dataArray.length, false);
          } else if (mCurrentRealIndex == dataArray.length + 1) {
            vp_ad.setCurrentItem(1, false);
          }
          // Auto paging resumes only after a drag and only when enabled; with polling off,
          // bDragged stays true for later idle states.
          if (bDragged) {
            if (bAutoPolling) {
              bDragged = false;
              postDelayed(autoPollingRunnable, autoPollingTimeGapMillions);
            }
          }
        }
      }
    });

  }

  private void initAutoPollingRunnable() {
    autoPollingRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          // Steps only with more than one item but always reposts itself, so a single posted
          // runnable keeps one loop alive until its callbacks are removed.
          if (dataArray != null && dataArray.length > 1) {
            mCurrentRealIndex++;
            // If the index has run past the trailing copy page, e.g. to 5 with three ads, the
            // pager goes to page 3, the last real item.
            if (mCurrentRealIndex > dataArray.length + 1) {
              vp_ad.setCurrentItem(dataArray.length);
            } else {
              vp_ad.setCurrentItem(mCurrentRealIndex);
            }
          }
          // An exception above skips this repost, stopping the loop until setAutoPolling or the
          // end of a drag posts it again.
          postDelayed(this, autoPollingTimeGapMillions);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  private void initImageViews() {
      // Builds n+2 views in pager order, index 0 holding the last item and index n+1 the first,
      // because the adapter looks views up by pager position.
      imageViewArray.clear();
      for(int i =0;i < dataArray.length + 2;i++){
        ImageView image = new ImageView(mContext);
        T o = null;
        if (i == 0) {
          o = dataArray[dataArray.length - 1];
        } else if (i == dataArray.length + 1) {
          o = dataArray[0];
        } else {
          o = dataArray[i - 1];
        }

        // The tag carries the item, so a click reports the ad shown on that view, copy pages
        // included.
        image.setTag(o);
        imageViewArray.add(image);
        image.setOnClickListener(view -> {
          if (_onAdClickListener != null) {
            _onAdClickListener.onAdClick((T) image.getTag());
          }
        });
      }
  }

  private void refreshCursorIndex() {
    if (dataArray == null) {
      return;
    }
    if (dataArray.length == 0) {
      return;
    }
    int cursors = ll_cursor.getChildCount();
    // Skips the refresh when the indicator count differs from the data length, as when setData
    // moves the pager before resetCursors rebuilds the row.
    if (cursors != dataArray.length) {
      return;
    }
    for(int i = 0;i < cursors;i++){
      View v = ll_cursor.getChildAt(i);
      boolean b = i == mCurrentIndex;

      //圆角长方形游标比较特殊，宽度会调整
      if (mCursorStyle == CURSOR_STYLE_ROUND_RECT) {
        LinearLayout.LayoutParams oldlp = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (b) {
          // 48 and 28 pixels match the widths resetCursors gives selected and unselected
          // round-rect indicators.
          oldlp.width = 48;
        } else {
          oldlp.width = 28;
        }
        v.setLayoutParams(oldlp);
      }
      v.setBackground(ViewBackgroundCreator.getCornerBackground(b?mCurrentCursorColor:mDefaultCursorColor,50));
    }
  }

  private void resetCursors() {
    ll_cursor.removeAllViews();
    if (dataArray == null) {
      return;
    }
    if (dataArray.length == 0) {
      return;
    }

    for(int i =0;i < dataArray.length;i++){
      View view = new View(mContext);
      ll_cursor.addView(view);
      boolean b = i == mCurrentIndex;
      Drawable db = ViewBackgroundCreator.getCornerBackground(b?mCurrentCursorColor:mDefaultCursorColor,50);
      LinearLayout.LayoutParams lp = null;
      if (mCursorStyle == CURSOR_STYLE_CIRCLE) {
        lp = new LinearLayout.LayoutParams(24,24);
      } else {
        lp = new LinearLayout.LayoutParams(b?48:28,12);
      }
      lp.setMargins(24,24,24,24);
      view.setLayoutParams(lp);
      view.setBackground(db);
    }

  }

  public void setCursorPosition(@CursorPosition int position) {
    // An attached row asked for the stored position is left alone; otherwise it is detached from
    // its parent before being re-added.
    if (ll_cursor.getParent() != null) {
      if (position == mCursorPosition) {
        return;
      }
      ((ViewGroup)ll_cursor.getParent()).removeView(ll_cursor);
    }
    if (position != CURSOR_POSITION_OUTSIDE_BOTTOM_CENTER) {
      fl_content.addView(ll_cursor);
      FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
      flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      ll_cursor.setLayoutParams(flp);
    } else {
      addView(ll_cursor);
      LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
      llp.gravity = Gravity.CENTER_HORIZONTAL;
      ll_cursor.setLayoutParams(llp);
    }
  }

  public void setAutoPolling(boolean bAutoPolling) {

    this.bAutoPolling = bAutoPolling;
    // Clears a pending run first (also one queued before attach), so a second call does not
    // queue a second loop.
    removeCallbacks(autoPollingRunnable);
    if (bAutoPolling) {
      postDelayed(autoPollingRunnable,autoPollingTimeGapMillions);
    }
  }

  public void setOnAdClickListener(OnAdClickListener<T> onAdClickListener) {
    this._onAdClickListener = onAdClickListener;
  }

  public void setCursorStyle(@CursorStyle int cursorStyle) {
    this.mCursorStyle = cursorStyle;
    // Indicators are rebuilt at once, so the new style shows without another setData call.
    resetCursors();
  }

  /*
   重新设置图片集合的时候，会把指示器重建，一般情况下刷新，一般都是为了更新图片
   */
  public void setData(T[] mDataArray) {
    this.dataArray = mDataArray;
    // Null or empty data clears the indicators and the adapter, but a polling loop already running
    // keeps reposting without stepping.
    if (dataArray == null || dataArray.length == 0) {
      resetCursors();
      vp_ad.setAdapter(null);
      return;
    }
    // Views must exist before the adapter is set, since instantiateItem reads them by position;
    // the pager then returns to the stored real index and polling is re-armed, replacing any
    // pending run.
    initImageViews();
    AdPagerAdapter pagerAdapter = new AdPagerAdapter();
    vp_ad.setAdapter(pagerAdapter);
    vp_ad.setCurrentItem(mCurrentRealIndex);
    setAutoPolling(bAutoPolling);
    resetCursors();
  }

  /*
   如果不想显示指示器，那么就可以隐藏
   */
  public void setCursorVisible(boolean bVisible) {
    ll_cursor.setVisibility(bVisible ? VISIBLE : GONE);
  }

  public void setAdImageMode(@AdImageMode int imageMode) {
    //暂时不做
  }

  @IntDef(value = {IMAGE_MODE_INSIDE,IMAGE_MODE_CUT,IMAGE_MODE_WRAP})
  public @interface AdImageMode {}

  @IntDef(value = {CURSOR_POSITION_INSIDE_BOTTOM_CENTER,CURSOR_POSITION_OUTSIDE_BOTTOM_CENTER})
  public @interface CursorPosition {}

  @IntDef(value = {CURSOR_STYLE_CIRCLE,CURSOR_STYLE_ROUND_RECT})
  public @interface CursorStyle {}


  /**
   * Each item supplies the URI that the adapter loads into its page view.
   */
  public interface AdImageRes {
    Uri getImageUri();
  }

  /**
   * Serves the prebuilt views: each instantiated position adds its own ImageView and loads the
   * matching item's image again.
   */
  class AdPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      // Two extra pages hold the leading and trailing copies, so three ads give five pages.
      return dataArray == null ? 0 : dataArray.length + 2;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      container.addView(imageViewArray.get(position));
      T u = null;
      if (position == 0) {
        u = dataArray[dataArray.length - 1];
      } else if (position == dataArray.length + 1) {
        u = dataArray[0];
      } else {
        u = dataArray[position - 1];
      }
      ImageLoaderHelper.displayImage(u.getImageUri(), imageViewArray.get(position));
      return imageViewArray.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView(imageViewArray.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
      // The prebuilt view itself is the page key returned by instantiateItem, so an identity check
      // is enough.
      return v == o;
    }
  }


  public interface OnAdClickListener<E extends AdImageRes> {
    void onAdClick(E ad);
  }
}
