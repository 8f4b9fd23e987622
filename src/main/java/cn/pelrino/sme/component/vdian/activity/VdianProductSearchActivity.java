/*
 * Searches a shop's products by typed keyword or scanned code, shows the matches in a paged list
 * and lets the user put each product on or off the shelf. onCreate builds the views, then the
 * adapter and ListRefresh, then the listeners. ListRefresh drives loading through this activity's
 * IListView methods: it calls getData for each page and reports progress to startLoad, successLoad
 * and errorLoad. getData sends the key that search() stored in mCurrentSearchKey, and each
 * response is tagged with the key it was sent for. Shelf changes and edits returned from the
 * detail screen set mIsContentChange, which finish() turns into RESULT_OK for the launcher.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;
import cn.pelrino.sme.base.globalloading.GlobalLoadingConst;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.pageload.IListView;
import cn.pelrino.sme.base.pageload.ListRefresh;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.adapter.ProductItemAdapter;
import cn.pelrino.sme.component.vdian.model.ProductDetailModel;
import cn.pelrino.sme.component.vdian.model.ProductListModel;
import cn.pelrino.sme.component.vdian.net.VdianProductWebHelper;

import com.billy.android.loading.Gloading;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.ScreenUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.List;

public class VdianProductSearchActivity extends BaseActivity
        implements IListView<ProductDetailModel> {
    /**
     * The result comes back to the fragment when one is given, otherwise to the activity, always
     * under REQUEST_FOR_SEARCH. Whichever one starts the search must handle that request code in
     * its onActivityResult.
     */
    public static void newInstance(Activity context, Fragment fragment) {
        Intent intent = new Intent(context, VdianProductSearchActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(intent, VdianManager.REQUEST_FOR_SEARCH);
        } else {
            context.startActivityForResult(intent, VdianManager.REQUEST_FOR_SEARCH);
        }
    }

    private EditText mEditText;
    private View mSearchView;
    private View mScanView;
    private TextView mProductNumTextView;
    private RecyclerView mRecyclerView;
    private View mDeleteView;

    /**
     * Status filter sent with every list request. It holds both values the shelf toggle handles,
     * so on-shelf and off-shelf products are listed together.
     */
    private final int[] ALL_OPSHELF = new int[]{0, 1};

    ProductItemAdapter mProductAdapter;

    private ListRefresh<ProductDetailModel> mListRefresh;
    private Gloading.Holder mGlobalLoadingHolder;

    /**
     * Empty until the first search. getData sends this value, and ModelResultListener compares it
     * with the key each response was requested for.
     */
    private String mCurrentSearchKey = "";

    /**
     * initData must run before setListener, because setListener attaches click listeners to
     * mProductAdapter, which initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        setContentView(R.layout.component_vdian_product_search_activity);

        mEditText = findViewById(R.id.vdian_product_search_et_input);
        mSearchView = findViewById(R.id.vdian_product_search_tv_product_search);
        mScanView = findViewById(R.id.vdian_product_search_iv_vdian_product_scan);
        mProductNumTextView = findViewById(R.id.vdian_product_search_tv_product_num);
        mRecyclerView = findViewById(R.id.vdian_product_search_recycler_view);
        mDeleteView = findViewById(R.id.vdian_product_search_iv_input_delete);

        //item间距处理
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once per decoration: 10 dp converted to pixels, then used as the gap below
            // every item.
            private int distance = ScreenUtil.dp2px(VdianProductSearchActivity.this, 10);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = distance;
            }
        });

        // Wraps the content container so that the loading, empty and failed states replace it.
        // Retry reloads from the first page with whatever key is current at that moment.
        mGlobalLoadingHolder = Gloading.getDefault()
                .wrap(findViewById(R.id.vdian_product_search_ll_content))
                .withRetry(new Runnable() {
                    @Override
                    public void run() {
                        mListRefresh.refreshData(false);
                    }
                });
        Bundle bundle = new Bundle();
        // Placeholder text that showEmpty displays when a search returns nothing.
        bundle.putString(GlobalLoadingConst.KEY_EMPTY_TEXT, "暂无商品");
        mGlobalLoadingHolder.withData(bundle);

        // The input gets focus on open. The delete icon starts hidden because the text starts
        // empty, and afterTextChanged toggles it from then on.
        mEditText.requestFocus();
        mDeleteView.setVisibility(View.GONE);
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mProductAdapter = new ProductItemAdapter(new ArrayList<ProductDetailModel>());
        mRecyclerView.setAdapter(mProductAdapter);
        // ListRefresh is given this activity as its IListView, so getAdapter and getRecyclerView
        // below must return the adapter and list configured just above.
        mListRefresh = new ListRefresh<>(this, true, false);
    }

    /**
     * Set by a successful shelf change or by a detail screen returning RESULT_OK, and never
     * cleared. finish() reads it.
     */
    boolean mIsContentChange = false;

    private void setListener() {
        mProductAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem may return null for a position with no item, so the detail screen opens
                // only for a real product.
                ProductDetailModel productDetailModel = mProductAdapter.getItem(position);
                if (productDetailModel != null) {
                    VdianManager.enterProductDetailActivity(VdianProductSearchActivity.this, productDetailModel.id);
                }
            }
        });
        mProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Checked before the cast so a stale position cannot lead to a null model being
                // dereferenced.
                if (adapter.getItem(position) == null) {
                    return;
                }
                ProductDetailModel model = (ProductDetailModel) adapter.getItem(position);
                // Status 0 asks for confirmation before taking the product off the shelf. Status 1
                // puts it back on the shelf at once, with no dialog. Any other status does
                // nothing.
                if (view.getId() == R.id.tv_vdian_product_item_opShelf) {
                    if (model.status == 0) {
                        UniversalDialogV2 opShelfDialog = new UniversalDialogV2(VdianProductSearchActivity.this);
                        opShelfDialog.setTitleVisible(false);
                        opShelfDialog.setContentText("是否确定下架该商品？");
                        opShelfDialog.addButton("取消", 0, v -> {
                            opShelfDialog.dismiss();
                        });
                        opShelfDialog.addButton("确认", 1, v -> {
                            // The first argument is the target status, and it matches the value
                            // written into the item on success (1 here, 0 in the branch below).
                            VdianProductWebHelper.opShelfProduct(1, model.id,
                                    new IModelResultListener() {
                                        @Override
                                        public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                                            mIsContentChange = true;
                                            ToastUtils.showShort("下架成功");
                                            if (mProductAdapter != null) {
                                                // Uses the position captured at click time and
                                                // updates only that row locally, so the list is not
                                                // reloaded after a shelf change.
                                                ProductDetailModel itemModel = mProductAdapter.getItem(position);
                                                itemModel.status = 1;
                                                mProductAdapter.notifyItemChanged(position);
                                            }
                                        }

                                        @Override
                                        public void onFail(String code, String message, String hint) {
                                            ToastUtils.showShort(message);
                                        }

                                        @Override
                                        public void onError(String errorMsg) {
                                            ToastUtils.showShort(errorMsg);
                                        }

                                        @Override
                                        public boolean onGetResultModel(NetResultModel resultModel) {
                                            return true;
                                        }
                                    });
                            // The dialog closes as soon as the request is sent; the outcome is
                            // reported later by toast only.
                            opShelfDialog.dismiss();
                        });
                        opShelfDialog.show();
                    } else if (model.status == 1) {
                        // Opposite direction to the branch above: the request targets status 0,
                        // and on success the row is redrawn as on shelf.
                        VdianProductWebHelper.opShelfProduct(0, model.id,
                                new IModelResultListener() {
                                    @Override
                                    public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                                        mIsContentChange = true;
                                        ToastUtils.showShort("上架成功");
                                        if (mProductAdapter != null) {
                                            ProductDetailModel itemModel = mProductAdapter.getItem(position);
                                            itemModel.status = 0;
                                            mProductAdapter.notifyItemChanged(position);
                                        }
                                    }

                                    @Override
                                    public void onFail(String code, String message, String hint) {
                                        ToastUtils.showShort(message);
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        ToastUtils.showShort(errorMsg);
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
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the input and the count label. clear(false) then drops the loaded items
                // and shows the bare content area rather than the empty placeholder.
                // mCurrentSearchKey is left unchanged.
                mEditText.setText("");
                mProductNumTextView.setText("");
                clear(false);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so the delete icon shows only when there
                // is text after trimming.
                if (isSearchTextEmpty()) {
                    mDeleteView.setVisibility(View.GONE);
                } else {
                    mDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This check runs before actionId is tested, so any editor action on empty input
                // is consumed with a toast. Non-search actions on real text return false and get
                // default handling.
                if (isSearchTextEmpty()) {
                    ToastUtils.showShort("请输入关键字");
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //失去焦点、关掉键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService((INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                    search();
                    return true;
                }
                return false;
            }
        });
        // Same path as the keyboard's search action: reject empty input, hide the keyboard, then
        // search.
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchTextEmpty()) {
                    ToastUtils.showShort("请输入关键字");
                    return;
                }
                //失去焦点、关掉键盘
                InputMethodManager imm = (InputMethodManager) getSystemService((INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                search();
            }
        });
        mScanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdianManager.enterProductScanActivity(VdianProductSearchActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result fills the input and searches immediately. search() still trims the text
        // and stops if nothing is left.
        if (requestCode == VdianManager.REQUEST_FOR_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    mEditText.setText(data.getStringExtra("SCAN_RESULT"));
                    search();
                }
            }
        } else if (requestCode == VdianManager.REQUEST_FOR_DETAIL) {
            // The detail screen reported a change, so the current search is reloaded from the
            // start and the change is passed on to this screen's own caller.
            if (resultCode == RESULT_OK) {
                mIsContentChange = true;
                mListRefresh.refreshData(false);
            }
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when something changed. Otherwise the default result is left for
        // the caller.
        if (mIsContentChange) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    private void search() {
        // Trims again, because the scan path reaches here without the empty-text check the other
        // callers make.
        String searchKey = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        mEditText.clearFocus();
        // Must be stored before refreshData, since getData reads mCurrentSearchKey when the page
        // request is built.
        mCurrentSearchKey = searchKey;
        mListRefresh.refreshData(false);
    }

    /**
     * Clears the adapter's own list in place. With showEmpty false, the content area is shown with
     * no items instead of the placeholder.
     */
    private void clear(boolean showEmpty) {
        mProductAdapter.getData().clear();
        mProductAdapter.notifyDataSetChanged();
        if (showEmpty) {
            mGlobalLoadingHolder.showEmpty();
        } else {
            mGlobalLoadingHolder.showLoadSuccess();
        }
    }

    private boolean isSearchTextEmpty() {
        return mEditText.getText().toString().trim().isEmpty();
    }

    @Override
    public void startLoad(int loadType) {
        // Only type 1 replaces the content with the full loading view. Other load types leave the
        // current list visible while they load.
        if (loadType == 1) {
            //刷新也显示加载中
            mGlobalLoadingHolder.showLoading();
        }
    }

    @Override
    public void successLoad(int loadType) {
        // Only types 10 and 11 change the overlay. An empty adapter after loading shows the
        // placeholder text set in initView.
        if (loadType == 10 || loadType == 11) {
            if (mProductAdapter.getData().isEmpty()) {
                mGlobalLoadingHolder.showEmpty();
            } else {
                mGlobalLoadingHolder.showLoadSuccess();
            }
        }
    }

    @Override
    public void errorLoad(int loadType) {
        // Only types 20 and 21 show the failed view, whose retry reloads the current key.
        if (loadType == 20 || loadType == 21) {
            mGlobalLoadingHolder.showLoadFailed();
        }
    }

    @Override
    public void getData(int pageIndex, int pageSize, ListRefresh.OnLoadHandleListener listener) {
        // The key is copied now and handed to the listener, so the response can later be matched
        // to the search that requested it.
        final String searchKey = mCurrentSearchKey;
        VdianProductWebHelper.getProductList(pageIndex, pageSize, searchKey, ALL_OPSHELF,
                new ModelResultListener(searchKey, listener));
    }

    @Override
    public BaseListAdapter getAdapter() {
        return mProductAdapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public PullToRefreshFrameLayoutV2 getPullRefreshLayout() {
        // No pull-to-refresh container is used on this screen, so null is returned.
        return null;
    }

    /**
     * Callback for one page request, bound to the search key it was made with. Results, failures
     * and errors are passed to ListRefresh only while that key is still the current one.
     */
    private class ModelResultListener implements IModelResultListener<ProductListModel> {
        private String searchKey;
        private ListRefresh.OnLoadHandleListener listener;

        public ModelResultListener(String searchKey, ListRefresh.OnLoadHandleListener listener) {
            this.searchKey = searchKey;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String code, ProductListModel data,
                              List<ProductListModel> dataList, String message, String hint) {
            // Example: the user searches "a" and then "ab" before the first reply arrives.
            // mCurrentSearchKey is now "ab", so the reply for "a" is ignored and never reaches the
            // list.
            if (TextUtils.equals(mCurrentSearchKey, searchKey)) {
                if (data != null) {
                    // The count label shows the server's totalRecord, not just the number of items
                    // on this page.
                    mProductNumTextView.setText(getString(R.string.vdian_product_search_num, data.totalRecord));
                    listener.onSuccess(data.results);
                } else {
                    // A null body is treated as a successful empty result: the count shows 0 and
                    // null is passed as the page.
                    mProductNumTextView.setText(getString(R.string.vdian_product_search_num, 0));
                    listener.onSuccess(null);
                }

            }
        }

        @Override
        public void onFail(String code, String message, String hint) {
            // A server-side failure is reported to ListRefresh with the server's message, again
            // only for the current key.
            if (TextUtils.equals(mCurrentSearchKey, searchKey)) {
                listener.onError(message);
            }
        }

        @Override
        public void onError(String errorMsg) {
            if (TextUtils.equals(mCurrentSearchKey, searchKey)) {
                listener.onError(errorMsg);
            }
        }

        @Override
        public boolean onGetResultModel(NetResultModel resultModel) {
            return true;
        }
    }
}
