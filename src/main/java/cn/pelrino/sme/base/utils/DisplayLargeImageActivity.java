/*
 * Shows the image sources passed in the Intent as swipeable, zoomable pages, with an optional top
 * bar and save button. onCreate calls init, which reads and checks the extras, finds views and
 * builds the adapter, finishing with a toast on bad input; set then runs only if the activity is
 * not finishing and wires window flags, the bar and the pager. The index field is shared: the
 * pager's scroll callback updates it, setNavigationBar titles from it, and saveImage uses it to
 * pick the current page. Each page is tagged with its source string, which is how saveImage and
 * destroyItem find it.
 */
package cn.pelrino.sme.base.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.permissioncenter.PermissionChecker;

import com.eltetor.baseview.widget.NoScrollViewPager;
import com.eltetor.common.DateUtil;
import com.eltetor.common.ImageUtil;
import com.eltetor.common.ScreenUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayLargeImageActivity extends BaseActivity {

    protected YSBNavigationBar navigationBar;

    private RecyclerView mRecyclerView;
    private NoScrollViewPager mViewPager;

    /**
     * Built once in init over srcList and attached to the pager in set.
     */
    ImagePagerAdapter adapter;

    List<String> srcList;
    String title;
    List<String> titleList;    //标题列表

    /**
     * the index of first shown image
     */
    int index = 0;

    /**
     * Adds or clears the window's FLAG_FULLSCREEN in set.
     */
    boolean isFullScreen = false;
    boolean isShowThumb = false; //是否显示缩略图
    /**
     * Passed to each PhotoView's setZoomable; zooming is on unless the extra turns it off.
     */
    boolean isFlexEnable = true;
    /**
     * When false, the bar is hidden and only the status bar style is changed.
     */
    boolean isShowNavigationBar = false;

    /**
     * Adds a save text button to the bar; it has effect only when the bar is shown.
     */
    boolean bSave = false;

    /**
     * EXTRA_SRC must hold a string ArrayList; EXTRA_TITLE may hold one string or a list whose size
     * matches the sources; EXTRA_INDEX is the starting page.
     */
    public static final String EXTRA_SRC = "src";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_INDEX = "index";

    /**
     * Boolean extras read in init, with the field values above as defaults.
     */
    public static final String FLAG_FULL_SCREEN = "fullScreen";
    public static final String FLAG_SHOW_THUMB = "showThumb";
    public static final String FLAG_FLEX_ENABLE = "flexEnable";
    public static final String FLAG_SHOW_NAVIGATION_BAR = "showNavigationBar";
    public static final String FLAG_SAVE_BUTTON = "bSave";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_large_image_activity);
        // init calls finish on bad extras and returns early, so the isFinishing check skips set,
        // which would otherwise use views and the adapter that were never set up.
        init();
        if (!isFinishing()) set();
    }

    private void init() {
        Intent intent = getIntent();
        // Missing sources: toast and finish; the return stops init before any view lookup.
        if (!intent.hasExtra(EXTRA_SRC)) {
            showToast("no resource");
            finish();
            return;
        }
        try {
            srcList = intent.getStringArrayListExtra(EXTRA_SRC);
        } catch (ClassCastException e) {
            showToast("参数错误");
            finish();
            return;
        }
        // An empty list would leave the pager with nothing to show, so it is rejected too.
        if (srcList.size() == 0) {
            showToast("数据源为空");
            finish();
            return;
        }

        // A single string title is tried first; when getStringExtra gives null, the same key is
        // read as a list. A ClassCastException on the string read also leads to the list read,
        // whose failures are ignored, leaving both titles null.
        if (intent.hasExtra(EXTRA_TITLE)) {
            try {
                title = intent.getStringExtra(EXTRA_TITLE);
                if (title == null) {
                    titleList = intent.getStringArrayListExtra(EXTRA_TITLE);
                }
            } catch (ClassCastException e) {
                try {
                    titleList = intent.getStringArrayListExtra(EXTRA_TITLE);
                } catch (Exception ignored) {
                }
            }
        }

        // Only negative values are clamped to 0; no upper bound is applied here.
        index = intent.getIntExtra(EXTRA_INDEX, index);
        if (index < 0) {
            index = 0;
        }
        isFullScreen = intent.getBooleanExtra(FLAG_FULL_SCREEN, isFullScreen);
        isShowThumb = intent.getBooleanExtra(FLAG_SHOW_THUMB, isShowThumb);
        isFlexEnable = intent.getBooleanExtra(FLAG_FLEX_ENABLE, isFlexEnable);
        isShowNavigationBar = intent.getBooleanExtra(FLAG_SHOW_NAVIGATION_BAR, isShowNavigationBar);
        bSave = intent.getBooleanExtra(FLAG_SAVE_BUTTON, bSave);

        navigationBar = (YSBNavigationBar) findViewById(R.id.display_large_image_navigationbar);
        mViewPager = (NoScrollViewPager) findViewById(R.id.display_large_image_vp);
        mRecyclerView = (RecyclerView) findViewById(R.id.display_large_image_rv);

        adapter = new ImagePagerAdapter(this, srcList);

        navigationBar.changeStyle(2);
    }

    private void set() {
        // The flag is added or cleared explicitly so the window matches the extra whatever state
        // it was in.
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Runs before the pager is set up, so the first title uses the index taken from the
        // Intent.
        setNavigationBar();

        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                index = position;
                setNavigationBar();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(index);

        // The RecyclerView is hidden here.
        mRecyclerView.setVisibility(View.GONE);
    }

    private void setNavigationBar() {
        if (isShowNavigationBar) {
            navigationBar.setVisibility(View.VISIBLE);
            navigationBar.setDefaultColorBar();

            // Title choice, in order: per-page titles if their count equals the source count, else
            // the single title, else a counter. Example: index 2 with 5 sources and no titles
            // gives "3/5".
            if (titleList != null && titleList.size() == srcList.size()) {
                navigationBar.setTitle(titleList.get(index));
            } else if (title != null) {
                navigationBar.setTitle(title);
            } else {
                navigationBar.setTitle((index + 1) + "/" + srcList.size());
            }
            // Called on every refresh, so the save listener is set again each time.
            if (bSave)
                navigationBar.enableRightTextView("保存", v -> saveImage());
        } else {
            // With the bar hidden, only the status bar style is changed, to black.
            navigationBar.setVisibility(View.GONE);
            navigationBar.changeStatusBarStyle(R.color.black, true);
        }
    }

    // 保存图片
    private void saveImage() {
        // All work happens in the permission callback; denial just shows a toast.
        PermissionChecker.checkStoragePermissionAndRequest(this, null, isGranted -> {
            if (isGranted) {
                // Images go to a "sme" folder under the public Pictures directory, created on the
                // first save.
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sme");
                if (!f.exists()) {
                    boolean flag = f.mkdirs();
                    if (!flag) {
                        showToast("创建文件失败");
                        return;
                    }
                }

                // The tag matches the page FrameLayout, and the loop walks down first children
                // until it reaches the PhotoView, which instantiateItem adds first. If two pages
                // share a source string, the first view found with that tag is used; a page the
                // pager no longer holds gives null and a failure toast.
                View v = mViewPager.findViewWithTag(srcList.get(index));
                PhotoView photoView = null;
                while (v != null && !(v instanceof PhotoView)) {
                    if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                        v = ((ViewGroup) v).getChildAt(0);
                    } else {
                        v = null;
                    }
                }
                if (v != null) {
                    photoView = (PhotoView) v;
                }

                if (photoView == null) {
                    showToast("图片保存失败");
                    return;
                }

                // The file name is the part after the last slash, e.g. "dir/photo.jpg" gives
                // "photo.jpg". A null or empty source, or one with no slash after its first
                // character, falls back to a timestamp name of the form IMG_yyyyMMddHHmmss.png.
                String name = srcList.get(index);
                if (name == null || name.equals(""))
                    name = null;
                else {
                    int i = name.lastIndexOf("/");
                    if (i > 0)
                        name = name.substring(i + 1);
                    else
                        name = null;
                }

                String fileName = name != null ? name : "IMG_" + DateUtil.Date2String(new Date(), "yyyyMMddHHmmss") + ".png";
                String imgPath = f.getPath() + File.separator + fileName;
                // The saved pixels come from the PhotoView's current drawable, not from re-reading
                // the source.
                Bitmap bitmap = ImageUtil.getBitmap(photoView.getDrawable());

                boolean flag = ImageUtil.saveImageToPath(bitmap, imgPath);
                if (!flag) {
                    showToast("图片保存失败");
                    return;
                }
                // Inserting a MediaStore row makes the saved file visible to other apps; SIZE is
                // the Bitmap's in-memory byte count.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.DATA, imgPath);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.SIZE, bitmap.getByteCount());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                showToast("已保存");
            } else {
                showToast("没有权限");
            }
        });
    }

    /**
     * Each page is a FrameLayout holding a PhotoView and a centered ProgressBar, tagged with its
     * source string. instantiateItem returns the position as the page key, and isViewFromObject
     * matches a view by comparing its tag with the source at that position.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        Context mContext;
        List<String> dataList;

        ImagePagerAdapter(Context context, List<String> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.getTag().equals(dataList.get((Integer) o));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            PhotoView photoView = new PhotoView(mContext);
            ProgressBar progressBar = new ProgressBar(mContext);
            frameLayout.addView(photoView);
            frameLayout.addView(progressBar);
            photoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            // The tag set next is what destroyItem and saveImage use to look the page up.
            container.addView(frameLayout);
            frameLayout.setTag(dataList.get(position));

            if (!isFlexEnable) {
                photoView.setZoomable(false);
            } else {
                photoView.setZoomable(true);
            }
            // A single tap on the photo closes the activity; the cast works because the adapter is
            // built with the activity as its context.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    ((Activity) mContext).finish();
                }
            });

            // Together with the matrix listener below, this lets swipes reach the pager only when
            // the image sits at an edge.
            photoView.setAllowParentInterceptOnEdge(true);
            // Paging is allowed when the image's left edge is within 50 px of the screen's left or
            // its right edge within 50 px of the screen width; otherwise it is blocked so a zoomed
            // image can be panned. Example: rect.left = -300 with the right edge far past the
            // screen keeps paging locked.
            photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(RectF rect) {
                    // 图片边缘贴近屏幕边缘时才允许ViewPager滑动
                    if (Math.abs(0 - rect.left) < 50 || Math.abs(ScreenUtil.getScreenWidth() - rect.right) < 50) {
                        mViewPager.setNoScroll(false);
                    } else {
                        mViewPager.setNoScroll(true);
                    }
                }

            });
            ImageLoaderHelper.displayImage(dataList.get(position), photoView);
            // Hidden right after displayImage returns.
            progressBar.setVisibility(View.GONE);
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Found by tag rather than by the key object, then removed if present.
            View itemView = container.findViewWithTag(dataList.get(position));
            if (itemView != null) {
                container.removeView(itemView);
            }
        }
    }
}
