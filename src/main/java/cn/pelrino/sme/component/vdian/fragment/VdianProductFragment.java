/*
 * Shows a two-pane product screen: categories on the left and a paged product list on the right,
 * filtered by the selected category and a shelf-status option. After the view is created, init
 * builds the adapters and loading overlays, then setListener wires clicks, then getLeftListData
 * fetches categories. Once categories arrive, getRightListData loads products for the first entry.
 * It records mCurrentProductTypeId, refreshes the filter counts and asks ListRefresh to reload;
 * ListRefresh then calls back getData. getData and refreshSummaryData read the shared fields
 * mCurrentProductTypeId and curOpShelfSelect rather than parameters. ModelResultListener drops
 * product responses for a category that is no longer current.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseFragment;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;
import cn.pelrino.sme.base.globalloading.GlobalLoadingConst;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.pageload.IListView;
import cn.pelrino.sme.base.pageload.ListRefresh;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.activity.VdianProductSearchActivity;
import cn.pelrino.sme.component.vdian.adapter.ProductClassifyAdapter;
import cn.pelrino.sme.component.vdian.adapter.ProductItemAdapter;
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;
import cn.pelrino.sme.component.vdian.model.ProductCountSummary;
import cn.pelrino.sme.component.vdian.model.ProductDetailModel;
import cn.pelrino.sme.component.vdian.model.ProductListModel;
import cn.pelrino.sme.component.vdian.net.VdianProductWebHelper;
import cn.pelrino.sme.component.vdian.widget.VdianProductFilterLayout;

import com.billy.android.loading.Gloading;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.ScreenUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.List;

public class VdianProductFragment extends BaseFragment implements IListView<ProductClassifyModel> {

    private YSBNavigationBar mNavBarLayout;
    private VdianProductFilterLayout mFilterLayout;

    private RecyclerView mLeftRecyclerView;
    private RecyclerView mRightRecyclerView;

    private View mSearchLayout;

    private View mMaskView;

    private Gloading.Holder mGlobalLoadingHolder;
    private Gloading.Holder mRightGlobalLoadingHolder;
    private ListRefresh<ProductClassifyModel> mListRefresh;

    /**
     * Status arrays sent as the status filter of getProductList; switchSelectToStatus picks one
     * from curOpShelfSelect. ALL_OPSHELF holds both values used by the other two arrays.
     */
    private final int[] ALL_OPSHELF = new int[]{0, 1};
    private final int[] UP_OPSHELF = new int[]{0};
    private final int[] DOWN_OPSHELF = new int[]{1};
    private final int[] NOT_PICTURE = new int[]{9};

    /**
     * Index of the option chosen in the filter layout, 0 by default; it is updated only when the
     * filter reports a different position.
     */
    private int curOpShelfSelect = 0;
    /**
     * Category whose products are shown; -1 is the id given to the local "全部商品" entry. It is
     * written only by getRightListData and read by getData, refreshSummaryData and the
     * stale-response check in ModelResultListener.
     */
    private int mCurrentProductTypeId = -1;

    ProductItemAdapter mProductsAdapter;
    private ProductClassifyAdapter mClassifyListAdapter;

    public static VdianProductFragment newInstance() {
        return new VdianProductFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout params from the XML are not
        // applied against a container.
        View view = inflater.inflate(R.layout.component_vdian_product_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setListener attaches listeners to adapters and views created in init, and
        // getLeftListData uses the loading holders and the ListRefresh built there.
        init(view);
        setListener();
        getLeftListData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_FOR_SCAN results are ignored. A successful detail result reloads products for
        // the current category and keeps the current filter. A successful search result rebuilds
        // the category list, which resets the selection to the first entry.
        switch (requestCode) {
            case VdianManager.REQUEST_FOR_SCAN:
                break;
            case VdianManager.REQUEST_FOR_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    getRightListData(mCurrentProductTypeId);
                }
                break;
            case VdianManager.REQUEST_FOR_SEARCH:
                if (resultCode == Activity.RESULT_OK) {
                    getLeftListData();
                }
                break;
            default:
                break;
        }
    }

    private void init(View view) {
        mMaskView = view.findViewById(R.id.v_vdian_product_black_background);
        mNavBarLayout = view.findViewById(R.id.vdian_product_navigation_bar);
        mFilterLayout = view.findViewById(R.id.vdian_product_filter);

        mLeftRecyclerView = view.findViewById(R.id.vdian_product_classify_recycler_view);
        mRightRecyclerView = view.findViewById(R.id.vdian_product_recycler_view);

        mSearchLayout = view.findViewById(R.id.rl_vdian_search);

        // Resets the filter choice each time the view is created, so a recreated view starts from
        // the default status array.
        curOpShelfSelect = 0;

        mProductsAdapter = new ProductItemAdapter(new ArrayList<>());
        mClassifyListAdapter = new ProductClassifyAdapter(new ArrayList<>());
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRightRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLeftRecyclerView.setAdapter(mClassifyListAdapter);
        mRightRecyclerView.setAdapter(mProductsAdapter);
        // Adds a 5dp gap below every product row, the last one included; the pixel value is
        // computed once, when the decoration is created.
        mRightRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int distance = ScreenUtil.dp2px(getContext(), 5.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = distance;
            }
        });

        // Two overlays: this one covers the whole container and retries by reloading categories,
        // while the next one covers only the product list and retries products for the current
        // category.
        mGlobalLoadingHolder = Gloading.getDefault()
                .wrap(view.findViewById(R.id.vdian_product_container_cl))
                .withRetry(new Runnable() {
                    @Override
                    public void run() {
                        getLeftListData();
                    }
                });

        mRightGlobalLoadingHolder = Gloading.getDefault()
                .wrap(mRightRecyclerView)
                .withRetry(new Runnable() {
                    @Override
                    public void run() {
                        getRightListData(mCurrentProductTypeId);
                    }
                });

        // One bundle is shared by both holders, so both empty views show the same "暂无商品" text.
        Bundle bundle = new Bundle();
        bundle.putString(GlobalLoadingConst.KEY_EMPTY_TEXT, "暂无商品");
        mGlobalLoadingHolder.withData(bundle);
        mRightGlobalLoadingHolder.withData(bundle);

        // ListRefresh drives product paging through this fragment as its IListView, calling
        // getData, startLoad, successLoad and errorLoad, and using getAdapter and getRecyclerView.
        mListRefresh = new ListRefresh<ProductClassifyModel>(this, true, false);
    }

    private void setListener() {
        mFilterLayout.setOnFilterSelectListener(new VdianProductFilterLayout.OnFilterSelectListener() {
            @Override
            public void onFilterWindowShow() {
                mMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFilterSelect(String str, int selectPosition) {
                // Choosing the option that is already selected does nothing. A new option is
                // stored first, because the reload reaches getData, which reads curOpShelfSelect.
                if (curOpShelfSelect != selectPosition) {
                    curOpShelfSelect = selectPosition;
                    getRightListData(mCurrentProductTypeId);
                }
            }

            @Override
            public void onFilterWindowDismiss() {
                mMaskView.setVisibility(View.GONE);
            }
        });


        mProductsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductDetailModel productDetailModel = mProductsAdapter.getItem(position);
                // A null item is skipped, so a click with no backing item opens nothing.
                if (productDetailModel != null) {
                    VdianManager.enterProductDetailActivity(VdianProductFragment.this, productDetailModel.id);
                }
            }
        });

        mClassifyListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectPosition(position);
            }
        });

        mProductsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (adapter.getItem(position) == null) {
                    return;
                }
                ProductDetailModel proModel = (ProductDetailModel) adapter.getItem(position);
                int itemId = view.getId();
                // Only the shelf button inside a row is handled. Status 0 asks for confirmation
                // and then calls opShelfProduct with 1; status 1 calls opShelfProduct with 0 at
                // once, with no dialog. Any other status does nothing.
                if (itemId == R.id.tv_vdian_product_item_opShelf) {
                    if (proModel.status == 0) {
                        // 下架
                        final UniversalDialogV2 v = new UniversalDialogV2(getContext());
                        v.setTitleVisible(false);
                        v.setContentText("是否确定下架该商品？");

                        v.addButton("取消", 0, click -> v.dismiss());
                        // The request runs only from the confirm button; the cancel button just
                        // closes the dialog.
                        v.addButton("确认", 1, click -> {
                            VdianProductWebHelper.opShelfProduct(1, proModel.id, new IModelResultListener() {
                                @Override
                                public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                                    ToastUtils.showShort("下架成功");
                                    if (mProductsAdapter != null) {
                                        // On success the status is flipped on the item object and
                                        // only its row is redrawn, without refetching the list.
                                        // indexOf finds the row only if that same item is still in
                                        // the adapter; otherwise the index is -1 and nothing is
                                        // redrawn. The item stays visible even if the current
                                        // filter would now exclude it.
                                        proModel.status = 1;
                                        int index = mProductsAdapter.getData().indexOf(proModel);
                                        if (index >= 0) {
                                            mProductsAdapter.notifyItemChanged(index);
                                        }
                                    }
                                    // Refreshes the counts shown in the filter layout, since one
                                    // product moved between statuses.
                                    refreshSummaryData();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    ToastUtils.showShort(errorMsg);
                                }

                                @Override
                                public void onFail(String code, String message, String hint) {
                                    ToastUtils.showShort(message);
                                }

                                @Override
                                public boolean onGetResultModel(NetResultModel resultModel) {
                                    return true;
                                }
                            });
                            // The dialog closes as soon as the request is started, not when it
                            // completes; the toast reports the outcome.
                            v.dismiss();
                        });
                        v.show();
                    } else if (proModel.status == 1) {
                        // 上架
                        VdianProductWebHelper.opShelfProduct(0, proModel.id, new IModelResultListener() {
                            @Override
                            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                                ToastUtils.showShort("上架成功");
                                if (mProductsAdapter != null) {
                                    // Mirrors the branch above: status is set to 0 locally, the
                                    // row is redrawn if still present, and the counts are
                                    // refreshed.
                                    proModel.status = 0;
                                    int index = mProductsAdapter.getData().indexOf(proModel);
                                    if (index >= 0) {
                                        mProductsAdapter.notifyItemChanged(index);
                                    }
                                }
                                refreshSummaryData();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                ToastUtils.showShort(errorMsg);
                            }

                            @Override
                            public void onFail(String code, String message, String hint) {
                                ToastUtils.showShort(message);
                            }

                            @Override
                            public boolean onGetResultModel(NetResultModel resultModel) {
                                return true;
                            }
                        });
                    }
                }
            }
        });

        // The activity is created from getContext() cast to Activity, so the fragment must be
        // attached to an Activity context. The fragment is passed along so that a search result
        // can come back through onActivityResult.
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdianProductSearchActivity.newInstance((Activity) getContext(), VdianProductFragment.this);
            }
        });
    }

    /**
     * 刷新上方的下拉那行数据
     */
    final void refreshSummaryData() {
        // Requests counts for the current category with an empty keyword and pushes the four
        // counts into the filter layout. Failures and errors are silently ignored, so the old
        // counts stay on screen.
        VdianProductWebHelper.getProductCountSummary("", mCurrentProductTypeId, new IModelResultListener<ProductCountSummary>() {
            @Override
            public void onSuccess(String code, ProductCountSummary data, List<ProductCountSummary> dataList, String message, String hint) {
                mFilterLayout.refreshFilterNums(data.allCount, data.onShelfCount, data.offShelfCount, data.noLogoCount);
            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * 获取分类列表数据
     */
    private void getLeftListData() {
        // Shows the loading view over the whole container until the category request succeeds or
        // fails.
        if (mGlobalLoadingHolder != null) {
            mGlobalLoadingHolder.showLoading();
        }
        // 商品类型列表
        VdianProductWebHelper.getProductTypeList(false, new IModelResultListener<ProductClassifyModel>() {
            @Override
            public void onSuccess(String code, ProductClassifyModel data, List<ProductClassifyModel> dataList, String message, String hint) {
                if (mGlobalLoadingHolder != null) {
                    mGlobalLoadingHolder.showLoadSuccess();
                }

                // The list is rebuilt from scratch: selection goes back to index 0, a local "全部商品"
                // entry with id -1 is put first, and server categories follow. Because that entry
                // is always added, index 0 is always it, and products are first loaded with id -1.
                mClassifyListAdapter.setSelectPosition(0);
                // "全部商品"
                ProductClassifyModel defaultModel = new ProductClassifyModel();
                defaultModel.productTypeName = "全部商品";
                defaultModel.productTypeId = -1;
                mClassifyListAdapter.getData().clear();
                mClassifyListAdapter.getData().add(defaultModel);

                // A null or empty server list leaves only the local entry, so the products view
                // still loads.
                if (dataList != null && !dataList.isEmpty()) {
                    mClassifyListAdapter.getData().addAll(dataList);
                }
                mClassifyListAdapter.notifyDataSetChanged();

                if (!mClassifyListAdapter.getData().isEmpty()) {
                    getRightListData(mClassifyListAdapter.getData().get(0).productTypeId);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                ToastUtils.showShort(message);
                // Failure shows the retry view of the outer holder, and its retry runs
                // getLeftListData again.
                if (mGlobalLoadingHolder != null) {
                    mGlobalLoadingHolder.showLoadFailed();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShort(errorMsg);
                if (mGlobalLoadingHolder != null) {
                    mGlobalLoadingHolder.showLoadFailed();
                }
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    private void getRightListData(int typeId) {
        // The field is set before both calls because refreshSummaryData and the getData callback
        // triggered by refreshData read it rather than a parameter.
        mCurrentProductTypeId = typeId;

        refreshSummaryData();
        mListRefresh.refreshData(false);
    }

    private void selectPosition(int position) {
        // A null item (no model at that position) leaves the selection and the products unchanged.
        ProductClassifyModel classifyModel = mClassifyListAdapter.getItem(position);
        if (classifyModel != null) {
            mClassifyListAdapter.setSelectPosition(position);
            getRightListData(classifyModel.productTypeId);
        }
    }


    @Override
    public void startLoad(int loadType) {
        // Only load type 1 covers the product list with the loading view; other types leave the
        // overlay as it is.
        if (loadType == 1) {
            mRightGlobalLoadingHolder.showLoading();
        }
    }

    @Override
    public void successLoad(int loadType) {
        if (loadType == 10 || loadType == 11) {
            // Empty versus loaded is decided by what the adapter holds after ListRefresh applied
            // the page. For example, a successful first page with no products shows the empty
            // view.
            if (mProductsAdapter.getData().isEmpty()) {
                mRightGlobalLoadingHolder.showEmpty();
            } else {
                mRightGlobalLoadingHolder.showLoadSuccess();
            }
        }
    }

    @Override
    public void errorLoad(int loadType) {
        // Load types 20 and 21 show the retry view of the product overlay, whose retry reloads the
        // current category.
        if (loadType == 20 || loadType == 21) {
            mRightGlobalLoadingHolder.showLoadFailed();
        }
    }

    @Override
    public void getData(int page, int countPerPage, ListRefresh.OnLoadHandleListener listener) {
        // Requests one page with an empty keyword, the current category and the status array of
        // the current filter. The category is captured in ModelResultListener at request time, for
        // the stale-response check.
        VdianProductWebHelper.getProductList(page, countPerPage, mCurrentProductTypeId, "", switchSelectToStatus(curOpShelfSelect), new ModelResultListener(mCurrentProductTypeId, listener));
    }

    @Override
    public BaseListAdapter getAdapter() {
        return mProductsAdapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRightRecyclerView;
    }

    /**
     * Maps the filter index to a status array: 1 gives {0}, 2 gives {1}, 3 gives {9}, and 0 or any
     * other value gives {0, 1}. For example, curOpShelfSelect 2 sends {1}.
     */
    private int[] switchSelectToStatus(int selectPosition) {
        switch (selectPosition) {
            case 1:
                return UP_OPSHELF;
            case 2:
                return DOWN_OPSHELF;
            case 3:
                return NOT_PICTURE;
            default:
                return ALL_OPSHELF;
        }
    }

    @Override
    public PullToRefreshFrameLayoutV2 getPullRefreshLayout() {
        // No pull-to-refresh layout is given to ListRefresh.
        return null;
    }

    /**
     * Guards against out-of-order replies. Results reach ListRefresh only if mCurrentProductTypeId
     * still equals the category the request was made for. For example, a user taps category 5,
     * then 7; if 5's reply arrives afterwards, the field is 7 and that reply is dropped. Two
     * requests for the same category are not told apart.
     */
    private class ModelResultListener implements IModelResultListener<ProductListModel> {

        private int productTypeId = -1;
        private ListRefresh.OnLoadHandleListener listener;

        public ModelResultListener(int productTypeId, ListRefresh.OnLoadHandleListener listener) {
            this.productTypeId = productTypeId;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String code, ProductListModel data, List<ProductListModel> dataList, String message, String hint) {
            if (mCurrentProductTypeId == this.productTypeId) {
                if (data != null) {
                    // A null body is passed on as a null result list, leaving ListRefresh to
                    // handle it.
                    listener.onSuccess(data.results);
                } else {
                    listener.onSuccess(null);
                }
            }
        }

        @Override
        public void onFail(String code, String message, String hint) {
            // Failure and error replies for a category that is no longer current are dropped the
            // same way, so they never show the retry view over another category's list.
            if (mCurrentProductTypeId == this.productTypeId) {
                listener.onError(message);
            }
        }

        @Override
        public void onError(String errorMsg) {
            if (mCurrentProductTypeId == this.productTypeId) {
                listener.onError(errorMsg);
            }
        }

        @Override
        public boolean onGetResultModel(NetResultModel resultModel) {
            return true;
        }
    }
}
