/*
 * Wraps the product endpoints: shelf actions, detail, paged search, counts, the category list,
 * edits and the image flow. Every static call builds a new parameter map and a new BaseWebHelper.
 * It then passes a model class (or null for writes), an HttpConfig URL, the map and the listener
 * to sendPostWithTranslate. getProductCountSummary reads productTypeId with the same meanings as
 * the first getProductList: -1 for no category filter, 0 for uncategorized. Images take two steps,
 * as the parameter docs describe: uploadImage returns ImageUrls, and modifyProductImage then sends
 * the returned url as dbUrl.
 */
package cn.pelrino.sme.component.vdian.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.vdian.model.IntegrationProductListModel;
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;
import cn.pelrino.sme.component.vdian.model.ProductCountSummary;
import cn.pelrino.sme.component.vdian.model.ProductDetailModel;
import cn.pelrino.sme.component.vdian.model.ProductImageModel;
import cn.pelrino.sme.component.vdian.model.ProductListModel;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.storemanager.joinstore.model.ImageUrls;

import com.eltetor.web.IModelResultListener;

import java.util.Map;

/**
 * V店-商品部分
 */

public class VdianProductWebHelper extends BaseWebHelper {

    /**
     * 商家后台->V店->商品
     * 商品操作类型（:productId	query	商品id）
     */
    public static void opShelfProduct(int type, int productId, IModelResultListener listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Both keys are always sent, and null is passed as the model class, so the reply is not
        // decoded into a model.
        map.put("type", type);
        map.put("productId", productId);
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_OpShelfProduct, map, listener);
    }

    /**
     * 获取：V店综合管理->商品
     * id: 商品id
     */
    public static void getProductDetail(int id, IModelResultListener<ProductDetailModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The key here is id, not productId as in the other product calls. The reply decodes into
        // ProductDetailModel.
        map.put("id", id);
        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(ProductDetailModel.class, HttpConfig.URL_weiShopGetProductDetail, map, listener);

    }

    /**
     * 获取：V店综合管理->商品
     * 描述：商品搜索
     *
     * @param pageNo        页码（从1开始 )
     * @param pageSize      每页大小（默认10，最大20)
     * @param productTypeId 需要搜索的分类id（默认0 表示未分类，若为-1则不按分类过滤)
     * @param searchText    搜索条件
     * @param status        0 可售 1 下架 2 停售 3 在途 4 全部 在线商品状态过滤的PoiCore用的(
     */
    public static void getProductList(int pageNo, int pageSize, int productTypeId, String searchText, int[] status, IModelResultListener<ProductListModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Every key goes in, even when null. status is an int array put into the map as one value;
        // for example, {0, 1} asks for on-sale and off-shelf products.
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("productTypeId", productTypeId);
        map.put("searchText", searchText);
        map.put("status", status);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(ProductListModel.class, HttpConfig.URL_weiShopGetProductList, map, listener);
    }

    /**
     * 获取：V店综合管理->商品
     * 描述：商品搜索，单一界面
     *
     * @param pageNo     页码（从1开始 )
     * @param pageSize   每页大小（默认10，最大20)
     * @param searchText 搜索条件
     * @param status     0 可售 1 下架 2 停售 3 在途 4 全部 在线商品状态过滤的PoiCore用的(
     */
    public static void getProductList(int pageNo, int pageSize, String searchText, int[] status, IModelResultListener<ProductListModel> listener) {
        // Same request as the overload above but without productTypeId. The key is absent from the
        // map rather than sent as -1 or 0, and the same URL and ProductListModel are used.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("searchText", searchText);
        map.put("status", status);
        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(ProductListModel.class, HttpConfig.URL_weiShopGetProductList, map, listener);
    }

    /**
     * 获取：V店综合管理->商品
     * 描述：接口功能描述，全品类商品搜索，单一界面
     *
     * @param pageNo     页码（从1开始 )
     * @param pageSize   每页大小（默认10，最大20)
     * @param searchText 搜索条件
     */
    public static void getIntegrationProductList(int pageNo, int pageSize, String searchText, int[] status, IModelResultListener<IntegrationProductListModel> listener) {
        // Same keys as the single-screen getProductList, but a different URL. The reply wraps the
        // page as pageResult beside canSale.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("searchText", searchText);
        map.put("status", status);
        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(IntegrationProductListModel.class, HttpConfig.URL_weiShopGetIntegrationProductList, map, listener);
    }

    /**
     * 获取：V店综合管理->商品
     * 描述：商品管理首页的统计数据，如果登录失效或用户非微店用户，则返回全0数据
     *
     * @param searchText    搜索条件
     * @param productTypeId 需要搜索的分类id（默认-1表示全部分类，0表示未分类)
     */
    public static void getProductCountSummary(String searchText, int productTypeId, IModelResultListener<ProductCountSummary> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // No paging and no status: only searchText and productTypeId narrow the counts. For
        // example, productTypeId -1 counts across all categories.
        map.put("searchText", searchText);
        map.put("productTypeId", productTypeId);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(ProductCountSummary.class, HttpConfig.URL_weiShopGetProductCountSummary, map, listener);
    }

    /**
     * 描述：获取商品分类
     */
    public static void getProductTypeList(boolean filter, IModelResultListener<ProductClassifyModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // filter is sent as a boolean, and the reply is typed as a single ProductClassifyModel.
        map.put("filter", filter);
        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(ProductClassifyModel.class, HttpConfig.URL_getProductTypeList, map, listener);
    }

    /**
     * 描述：商品信息修改
     * 执行修改操作，包括分类，价格，描述，状态
     */
    public static void updateProduct(Map params, IModelResultListener listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        // putAll copies every entry of the caller's raw Map into the new map, so the caller
        // chooses all keys and values. None of them is checked here.
        map.putAll(params);
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_updateProduct, map, listener);
    }

    /**
     * 描述：图片上传
     *
     * @param type     图片类型，0表示不传
     * @param imgBase64 Base64编码的图片
     */
    public static void uploadImage(int type, String imgBase64, IModelResultListener<ImageUrls> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        map.put("img", imgBase64);
        // A type of 0 leaves the key out, so uploadImage(0, data, l) sends only img and category.
        // Any other value, negatives included, is sent.
        if (type != 0) {
            map.put("type", type);
        }
        // category is the same constant on every call, whatever type is given.
        map.put("category", "WD_PRODUCT_PIC");
        new BaseWebHelper().sendPostWithTranslate(ImageUrls.class, HttpConfig.URL_uploadImage, map, listener);
    }

    /**
     * 描述：获取用户上图状态
     */
    public static void getProductRecordImgByPid(int productId, IModelResultListener<ProductImageModel> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        // Reads the image record for one productId. The reply's newImgStatus and auditNote follow
        // the codes listed in ProductImageModel.
        map.put("productId", productId);
        new BaseWebHelper().sendPostWithTranslate(ProductImageModel.class, HttpConfig.URL_getProductImageRecordByPID, map, listener);
    }

    /**
     * 描述：修改商品图片（上图）
     * productId	query	商品id
     * dbUrl	query	上传返回的url
     * imgUrl	query
     */
    public static void modifyProductImage(int productId, String dbUrl, String imgUrl, IModelResultListener listener) {
        Map<String, Object> map = new BaseReqParamNetMap();
        // All three keys are always put, null or not. The reply is untyped, because null is passed
        // as the model class.
        map.put("productId", productId);
        map.put("dbUrl", dbUrl);
        map.put("imgUrl", imgUrl);
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_modifyProductImage, map, listener);
    }


}
