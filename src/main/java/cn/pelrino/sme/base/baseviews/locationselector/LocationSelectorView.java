/*
 * A full-screen dialog that walks the user down an area hierarchy. Each level is fetched from the
 * server into one ListView, while the LocationSlideTab above it records one choice per level.
 * Picking a row writes its name into the last tab, which appends a new prompt tab while under the
 * limit, then loads that area's children. Once the tab at index tagCount-1 holds a choice, the
 * listener gets the joined tab texts, the chosen id and a CallbackLocationModel, and the dialog
 * slides out. Clicking a tab clears it and reloads the options for that level.
 */
package cn.pelrino.sme.base.baseviews.locationselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.TITWebHelper;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class LocationSelectorView extends DialogFragment {
    private ImageView ivClose;
    private LocationSlideTab locationTab;
    private ListView lvProvince;

    public static final String TAG_COUNT = "TAG_COUNT";
    public static final String TAG_DATA = "TAG_DATA";
    /**
     * Number of levels that must be chosen; it becomes the tab limit and the number of tab texts
     * joined into the result.
     */
    private int tagCount = 4;
    /**
     * Picks the endpoint in getAreaData: true uses URL_getChildrenAreas and false uses
     * URL_getAreaList4CPA.
     */
    private boolean type = false;

    private OnLocationSelectedListener listener;
    private View root;

    private LocationAdapter provinceAdapter;

    public interface OnLocationSelectedListener {
        void onFinishSelected(String fullLocation, int objectId, CallbackLocationModel model);
    }

    /**
     * Values travel in the arguments Bundle so they are still available if the fragment is
     * recreated; onCreate reads them back.
     */
    public static LocationSelectorView newInstance(int tagCount, boolean type) {
        LocationSelectorView fragment = new LocationSelectorView();
        Bundle args = new Bundle();
        args.putInt(TAG_COUNT, tagCount);
        args.putBoolean(TAG_DATA, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light_NoActionBar);
        // newInstance always sets both keys. Without arguments, the field defaults of 4 and false
        // stay.
        if (getArguments() != null) {
            tagCount = getArguments().getInt(TAG_COUNT);
            type = getArguments().getBoolean(TAG_DATA, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.location_selector_layout, container);
        lvProvince = (ListView) root.findViewById(R.id.location_selector_province_lv);
        locationTab = (LocationSlideTab) root.findViewById(R.id.location_selector_tab);
        ivClose = (ImageView) root.findViewById(R.id.location_selector_close);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        provinceAdapter = new LocationAdapter(getContext());
        lvProvince.setAdapter(provinceAdapter);
        // The limit must be set before any selection, because setSelectedText and isLastTabFilled
        // compare against it.
        locationTab.setMaxTabCount(tagCount);

        root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popupwindow_enter));
        // The window can be null, so the translucent backdrop is applied only when one exists.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.color._66000000);

        setListener(tagCount);

        // -1 requests the top level; a click on the first tab passes the same value.
        getAreaData(-1, type);
    }

    private void setListener(final int tagCount) {
        ivClose.setOnClickListener(v -> showExitAnimation());

        lvProvince.setOnItemClickListener((adapterView, view, i, l) -> {
            AreaModel item = provinceAdapter.getItem(i);
            // The last tab is the one still showing the prompt. Filling it may append the next tab
            // before isLastTabFilled is checked. With tagCount 3, picking province, then city,
            // then district fills tabs 0, 1 and 2; tab 2 gets no successor, so the check passes.
            locationTab.setSelectedText(locationTab.getTabViewCount() - 1, item.name, item);
            getAreaData(item.id, type);
            if (locationTab.isLastTabFilled()) {

                if (listener != null && (provinceAdapter.getItem(i) != null)) {
                    CallbackLocationModel model = locationTab.getCallbackLocationModel();
                    // id is overwritten with the chosen area's code, while objectId below carries
                    // its id.
                    model.id = provinceAdapter.getItem(i).code;
                    // getFullLocation joins the first tagCount tab texts with no separator, or
                    // returns null if fewer tabs exist.
                    listener.onFinishSelected(locationTab.getFullLocation(tagCount), provinceAdapter.getItem(i).id, model);
                }
                showExitAnimation();
            }
        });

        // A null tab means the first tab was clicked, so the top level is reloaded. Otherwise the
        // tab is the area chosen on the preceding tab, and its children are fetched again.
        locationTab.setonTabClickListener(tab -> {
            if (tab == null) {
                getAreaData(-1, type);
                return;
            }

            getAreaData(tab.id, type);
        });
    }

    public void setOnLocationSelectedListener(OnLocationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Dismissal waits for the exit animation to end and is posted to root, so it runs after the
     * animation callback has returned.
     */
    private void showExitAnimation() {

        android.view.animation.Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popupwindow_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                root.post(LocationSelectorView.this::dismiss);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

        root.startAnimation(animation);
    }

    /**
     * Builds a GET URL with the areaId query parameter. Only a success changes the list; errors
     * and failures leave the current rows in place.
     */
    private void getAreaData(int areaId, boolean type) {
        TITWebHelper ws = new BaseWebHelper().setMethod("GET");
        StringBuilder url = new StringBuilder();
        url.append(type ? HttpConfig.URL_getChildrenAreas : HttpConfig.URL_getAreaList4CPA)
                .append("?areaId=").append(areaId);

        ws.sendPostWithTranslate(AreaModel.class, url.toString(), new BaseReqParamNetMap(), new IModelResultListener<AreaModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onSuccess(String code, AreaModel data, List<AreaModel> dataList, String message, String hint) {
                provinceAdapter.setData(dataList);
                // Scrolls back to the first row so each new level starts at the top.
                lvProvince.smoothScrollToPosition(0);
            }

            @Override
            public void onFail(String code, String message, String hint) {
            }
        });
    }
}
