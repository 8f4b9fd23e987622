/*
 * Base activity that wraps its content in a Gloading holder during onCreate and switches it
 * between loading, success, failed and empty states. One Bundle is created there with the
 * navigation-bar top margin and is then reused for the loading background colour. Retry on the
 * failed state calls the listener stored by showFailedLoading. getResources forces the font scale
 * back to the default, so a system font-size setting never enlarges this activity's text.
 */
package cn.pelrino.sme.base.baseviews;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.globalloading.GlobalLoadingConst;

import com.billy.android.loading.Gloading;
import com.eltetor.baseview.TITActivity;
import com.eltetor.common.LoadingDialogManager;

public abstract class BaseActivity extends TITActivity {

    public Gloading.Holder mGlobalLoadingHolder;
    public Bundle mGlobalLoadingHolderBundle;
    public View.OnClickListener onRefreshClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.BaseAppTheme);
        //进度条布局
        mGlobalLoadingHolder= Gloading.getDefault().wrap(this).withRetry(new Runnable() {
            @Override
            public void run() {
                if(onRefreshClickListener!=null){
                    onRefreshClickListener.onClick(mGlobalLoadingHolder.getWrapper().findViewById(R.id.ll_fail_content));
                }
            }
        });
        mGlobalLoadingHolderBundle = new Bundle();
        // The navigation-bar height, converted to pixels, goes into the bundle under
        // KEY_TOP_MARGIN and reaches the holder through withData.
        int topMargin = this.getResources().getDimensionPixelOffset(R.dimen.navigationBar_height);
        mGlobalLoadingHolderBundle.putInt(GlobalLoadingConst.KEY_TOP_MARGIN, topMargin);
        mGlobalLoadingHolder.withData(mGlobalLoadingHolderBundle);

    }

    @Override
    public void showLoadingView(){
        // The background colour is written into the shared bundle and passed again with withData
        // before loading is shown.
        mGlobalLoadingHolderBundle.putInt(GlobalLoadingConst.KEY_STYLE_LOADING_BG_COLOR, this.getResources().getColor(R.color._00ffffff));
        mGlobalLoadingHolder.withData(mGlobalLoadingHolderBundle);
        mGlobalLoadingHolder.showLoading();
    }

    public void showLoadingViewWithWhiteBg(){
        // This writes the white colour under the same key that showLoadingView overwrites.
        mGlobalLoadingHolderBundle.putInt(GlobalLoadingConst.KEY_STYLE_LOADING_BG_COLOR, this.getResources().getColor(R.color.white));
        mGlobalLoadingHolder.showLoading();
    }
    
    @Override
    public void hideLoadingView(){
        // Hiding the loading view means switching the holder to its success state.
        mGlobalLoadingHolder.showLoadSuccess();
    }

    public void showFailedLoading(View.OnClickListener onClickListener){

        mGlobalLoadingHolder.showLoadFailed();
        // The listener is only stored here; it runs later, when the retry runnable built in
        // onCreate fires.
        onRefreshClickListener=onClickListener;
    }
    public void showEmpty(){
        mGlobalLoadingHolder.showEmpty();
    }
    @Override
    protected void onResume(){
        super.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Any dialog held by LoadingDialogManager is dismissed when the activity pauses.
        LoadingDialogManager.getInstance().dismissDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default font scale is reset through getResources before the superclass handles the
        // change.
        if (newConfig.fontScale != 1) // 非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();


        // For example, a system scale of 1.15 is replaced by setToDefaults, which resets the whole
        // configuration, not only fontScale.
        if (res.getConfiguration().fontScale != 1) { // 非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults(); // 设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());

        }
        return res;
    }
}
