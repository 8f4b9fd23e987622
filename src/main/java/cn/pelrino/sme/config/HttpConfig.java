/*
 * Holds the server addresses the app calls, most built by appending a service path to DOMAIN, the
 * base that DevModeManager.getCurrentDomain() returns. DOMAIN comes from a method call, so it is
 * not a compile-time constant: the URLs are not inlined into callers but are computed once when
 * this class initializes, and a value getCurrentDomain() returns later does not reach them. No
 * path starts with '/', so a joined URL is well formed only when the domain ends with one. Most
 * endpoints end in their own version segment, so moving one call to a newer version means editing
 * only that constant.
 */
package cn.pelrino.sme.config;

import com.eltetor.web.serverselector.DevModeManager;

/**
 * Most paths follow service/module/endpoint/version, as in store-ease/auth/login/v100. The first
 * segment selects the backend: store-ease for store, user, stock, account and pay calls;
 * we-shop-mgmt for online-shop orders, products, delivery costs and store settings; commons-api
 * for system config, areas, verification codes and version checks; and store-manager for barcode
 * lookup and other-platform order import. file-service, mybank-api, medical-inquiry and zdy each
 * serve a single constant.
 */
public class HttpConfig {

    //域名
    public final static String DOMAIN = DevModeManager.getCurrentDomain();

    public final static String URL_getDict = "";

    //公共字典数据
    public final static String URL_getSysDict = "";
    public final static String URL_getSysDicts = "";
    /**
     * Unlike its neighbours, this path has no trailing vNNN segment; its version sits in the
     * endpoint name itself.
     */
    public final static String URL_getSysconfs = DOMAIN + "commons-api/api/getSysConfV2";
    //系统配置编号
    public final static String URL_getSysconf = DOMAIN + "commons-api/api/getSysConf/v4070";
    /**
     * Two children-area lookups share one endpoint name: this one on commons-api at v4070 and the
     * next on mybank-api at v100. Choose between them by path, not by name.
     */
    public final static String URL_getAreaList4CPA = DOMAIN + "commons-api/api/getChildrenAreas/v4070";
    /**
     * mybank-api appears in no other constant here.
     */
    public final static String URL_getChildrenAreas = DOMAIN + "mybank-api/api/getChildrenAreas/v100";

    //基础接口
    public final static String URL_changeBindCard = DOMAIN + "zdy/web/home/changeBindCard.html";
    /**
     * commons-api and file-service use four-digit version segments such as v4010, while store-ease
     * uses three digits such as v100, so version numbers cannot be compared across services.
     */
    public final static String URL_uploadImage = DOMAIN + "file-service/api/uploadImage/v4010";
    /**
     * The verification-code sender sits under commons-api/api/security, apart from the store-ease
     * auth endpoints below.
     */
    public final static String URL_sendVerifyCode = DOMAIN + "commons-api/api/security/sendVerificationCode/v4090";

    //认证接口
    public final static String URL_login = DOMAIN + "store-ease/auth/login/v100";
    /**
     * Login, logout and token refresh all sit in store-ease/auth at v100, so a version change in
     * that module needs a separate edit for each.
     */
    public final static String URL_logout = DOMAIN + "store-ease/auth/logout/v100";
    public final static String URL_refreshToken = DOMAIN + "store-ease/auth/refreshToken/v100";
    /**
     * Although grouped with the auth calls, the update check goes to commons-api/version rather
     * than store-ease.
     */
    public final static String URL_getUpdateVersion = DOMAIN + "commons-api/version/checkVersionUpdate/v100";
    /**
     * User info comes from store-ease/auth, the same module as login.
     */
    public final static String URL_getUserInfo = DOMAIN + "store-ease/auth/getUserInfo/v100";
    /**
     * Today's receipt is served by store-ease/account, not auth, despite its place in this group.
     */
    public final static String URL_getTodayReceipt = DOMAIN + "store-ease/account/todayReceipt/v100";
    /**
     * The online-info status is read from the auth module too, at v100.
     */
    public final static String URL_drugStoreOnlineInfoStatus = DOMAIN + "store-ease/auth/drugStoreOnlineInfoStatus/v100";

    //门店用户
    public final static String URL_getUserList = DOMAIN + "store-ease/user/getUserList/v100";
    /**
     * The privilege list, batch add and modify calls are at v200, while the check and remove calls
     * in this user group stay at v100; each constant is versioned on its own.
     */
    public final static String URL_getPrivilegeList = DOMAIN + "store-ease/user/getPrivilegeList/v200";
    //增加门店用户
    public final static String URL_batchAddUser = DOMAIN + "store-ease/user/batchAddUser/v200";
    /**
     * Constant names do not always repeat the path: this one calls checkAddStoreUser and
     * URL_modifyStoreUser calls modifyUser, so search by path when matching a constant to a server
     * route.
     */
    public final static String URL_checkStoreUser = DOMAIN + "store-ease/user/checkAddStoreUser/v100";
    /**
     * Editing a user goes to modifyUser at v200, a newer version than removal on the next line.
     */
    public final static String URL_modifyStoreUser = DOMAIN + "store-ease/user/modifyUser/v200";
    public final static String URL_removeStoreUser = DOMAIN + "store-ease/user/removeUser/v100";


    //库存盘点
    public final static String URL_checkChainStoreEntrance = DOMAIN + "store-ease/store/checkChainStoreEntrance/v130";
    //权限申请安装
    public final static String URL_applyInstall = DOMAIN + "store-ease/checkStock/applyInstall/v100";
    //新增库存盘点记录
    public final static String URL_addCheckRecord = DOMAIN + "store-ease/checkStock/addCheckRecord/v100";
    //进入库存盘点
    public final static String URL_enterCheckStock = DOMAIN + "store-ease/checkStock/enterCheckStock/v100";
    //库存盘点记录详情获取
    public final static String URL_getCheckRecordDetail = DOMAIN + "store-ease/checkStock/getCheckRecordDetail/v100";
    //库存盘点记录列表获取
    public final static String URL_getCheckRecordList = DOMAIN + "store-ease/checkStock/getCheckRecordList/v100";
    //库存盘点根据关键词获取品种本地列表
    public final static String URL_getDurgInfo = DOMAIN + "store-ease/checkStock/getDrugInfo/v100";
    //获取品种本地库存信息
    public final static String URL_getStock = DOMAIN + "store-ease/checkStock/getStock/v100";
    // 查询可能品种
    public final static String URL_searchDrugs = DOMAIN + "store-ease/checkStock/getPossibleDrugs/v130";
    //根据品种编号查询品种信息
    public final static String URL_getDrugInfoByDrugCode = DOMAIN + "store-ease/checkStock/getDrugInfoDetail/v130";
    //手动更改标记
    public final static String URL_getUpdateStockFlag = DOMAIN + "store-ease/checkStock/getUpdateStockFlag/v130";
    //保存库存信息
    public final static String URL_updateStoreStock = DOMAIN + "store-ease/checkStock/updateStoreStock/v130";
    // 发送盘点记录的生成Excel
    public final static String URL_emailStockRecordExcel = DOMAIN + "store-ease/checkStock/emailStockRecordExcel/v140";

    //我的药店
    public final static String URL_searchDrugStore = DOMAIN + "store-ease/store/searchDrugStore/v100";
    /**
     * store-ease/store hosts the search, join and list calls. Joining has several variants at
     * different versions: joinOrChangeDrugstore at v100 here, and joinOrChangeStore and
     * scanQrCodeJoinStore at v350 further down.
     */
    public final static String URL_joinOrChangeDrugstore = DOMAIN + "store-ease/store/joinOrChangeDrugstore/v100";
    /**
     * This shares store-ease/store and v100 with the search and join calls above.
     */
    public final static String URL_getMyDrugstoreList = DOMAIN + "store-ease/store/getMyDrugstoreList/v100";
    /**
     * Identity-authentication load and submit are separate paths, both at v100.
     */
    public final static String URL_loadIdentifyAuthenticationInfo = DOMAIN + "store-ease/store/loadIdentifyAuthenticationInfo/v100";
    /**
     * The first submission uses v100, while resubmission has its own endpoint on the next line at
     * v140.
     */
    public final static String URL_submitIdentifyAuthenticationInfo = DOMAIN + "store-ease/store/submitIdentifyAuthenticationInfo/v100";
    public final static String URL_submitIdentifyAuthenticationInfoAgain = DOMAIN + "store-ease/store/submitIdentifyAuthenticationInfoAgain/v140";
    public final static String URL_getStoreTypeList = DOMAIN + "store-ease/store/getStoreTypeList/v100";

    // 药店快速加入
    // 根据当前经纬度获取可加入的门店信息
    public final static String URL_getQuickJoinStoreList = DOMAIN + "store-ease/store/getQuickJoinStoreList/v120";
    // 加入/更改所属药店
    public final static String URL_joinOrChangeStore = DOMAIN + "store-ease/store/joinOrChangeStore/v350";
    // 扫码加入/更改所属药店
    public final static String URL_scanQrCodeJoinStore = DOMAIN + "store-ease/store/scanQrCodeJoinStore/v350";
    // 获取当前登录用户是否已认证
    public final static String URL_getUserAuthenticationInfo = DOMAIN + "store-ease/store/getUserAuthenticationInfo/v120";
    // 连锁店查询
    // 根据当前经纬度和搜索条件，获取可加入的连锁门店信息
    public final static String URL_getQuickJoinChainStoreList = DOMAIN + "store-ease/store/getQuickJoinChainStoreList/v130";
    /**
     * The chain-store lookup and the join on the next line are separate endpoints, both at v130.
     */
    public final static String URL_loadStoreInfoBeforeJoinChainStore = DOMAIN + "store-ease/store/loadStoreInfoBeforeJoinChainStore/v130";
    /**
     * The join submission shares v130 with the lookup above and with loadJoinChainStoreApplyInfo
     * and reapplyJoinChainStore below.
     */
    public final static String URL_joinChainStore = DOMAIN + "store-ease/store/joinChainStore/v130";
    //获取连锁分店本地列表
    public final static String URL_listBranchManagement = DOMAIN + "store-ease/BranchManagement/listBranchManagement";
    // 加载加入/更改连锁药店信息
    public final static String URL_loadJoinChainStoreApplyInfo = DOMAIN + "store-ease/store/loadJoinChainStoreApplyInfo/v130";
    // 重新申请加入连锁药店
    public final static String URL_reapplyJoinChainStore = DOMAIN + "store-ease/store/reapplyJoinChainStore/v130";

    // 连锁药店审核通过时，判断是否已加入另一家药店
    public final static String URL_checkChainStoreAlreadyJoin = DOMAIN + "store-ease/store/checkChainStoreAlreadyJoin/v130";
    //获取扫码到的药店上级连锁药店及其所有分店
    public final static String URL_getScanQrCodeJoinStoreName = DOMAIN + "store-ease/store/getScanQrCodeJoinStoreName/v362";

    //我的
    public final static String URL_getMyIdentityInfo = DOMAIN + "store-ease/personalCenter/myIdentityInfo/v100";
    /**
     * Feedback upload shares store-ease/personalCenter with the identity read above. Further down,
     * the we-shop-mgmt product list, detail, count and type reads go through product/local/, while
     * shelf, update and image calls use product/ directly. Delivery cost is read by two endpoints:
     * dian-order/getMerchantDeliveryCost at v100 and product/getDeliveryFee at v230, so pick
     * between them by path.
     */
    public final static String URL_uploadFeedback = DOMAIN + "store-ease/personalCenter/uploadFeedback/v100";

    //账单
    // 提交退款申请
    public final static String URL_refund_apply = DOMAIN + "store-ease/account/seRefundApply/v100";
    // 获取提现申请所需信息（银行卡列表 余额）
    public final static String URL_infoForWithdraw = DOMAIN + "store-ease/account/infoForWithdraw/v100";
    // 获取余额、营销卡详情、提现卡详情
    public final static String URL_seBalance = DOMAIN + "store-ease/account/seBalance/v100";
    // 提交提现申请
    public final static String URL_seWithdraw = DOMAIN + "store-ease/account/seWithdraw/v100";
    // 通过流水获取提现明细
    public final static String URL_seWithdrawConfirm = DOMAIN + "store-ease/account/seWithdrawConfirm/v100";
    // 获取提现历史账单
    public final static String URL_seWithdrawHistory = DOMAIN + "store-ease/account/seWithdrawHistory/v100";
    // 获取账单流水
    public final static String URL_seCashFlowHistory = DOMAIN + "store-ease/account/seCashFlowHistory/v100";
    // 获取流水详情
    public final static String URL_seCashFlowDetail = DOMAIN + "store-ease/account/seCashFlowDetail/v100";

    //收入 支出信息
    public final static String URL_getChartData = DOMAIN + "store-ease/account/getChartData/v100";
    //获取账单明细
    public final static String URL_getBillDetail = DOMAIN + "store-ease/account/getBillDetails/v100";
    // 今日申请到账的账单
    public final static String URL_getTodayApplyBills = DOMAIN + "store-ease/account/getTodayApplyBills/v100";
    //设置信息
    public final static String URL_settingInfo = DOMAIN + "store-ease/account/settingInfo/v100";
    //设置是否开启信息提醒
    public final static String URL_setNotification = DOMAIN + "store-ease/account/setNotification/v100";
    //从后台获取文案配置
    public final static String URL_getBackgroundConfigurationText = DOMAIN + "store-ease/getBackgroundConfiguration/getBackgroundConfigurationText/v200";
    //查询可提现余额
    public final static String URL_getAvailableWithdraw = DOMAIN + "store-ease/account/getAvailableWithdraw/v120";
    //获取扫码奖励
    // 可提现余额
    public final static String URL_getScanCodeBonus = DOMAIN + "store-ease/store/getSaomaBalance/v100";
    // 扫码活动列表
    public final static String URL_getScanCodeActivityList = DOMAIN + "store-ease/store/getSaomaActivityList/v100";
    // 扫码转账
    public final static String URL_scanBonusTransfer = DOMAIN + "store-ease/account/singleSubsidy/v140";
    // 扫码
    public final static String URL_scanCodeForMoney = DOMAIN + "store-ease/store/drugCodeSubmit/v100";
    //获取扫码记录
    public final static String URL_getScanRecord = DOMAIN + "store-ease/store/getSaomaRecords/v100";

    //药店后台登录
    public final static String URL_getUserEntryInfo = DOMAIN + "medical-inquiry/api/getUserEntryInfo/v100";

    //收款
    // 获取paymentId
    public final static String URL_getPaymentId = DOMAIN + "store-ease/pay/getPaymentId/v110";
    // 通过paymentId获取收款记录
    public final static String URL_getPaymentInfo = DOMAIN + "store-ease/pay/getPaymentInfo/v110";
    // 查询收款结果
    public final static String URL_getPaymentState = DOMAIN + "store-ease/pay/getPaymentState/v110";
    // 余额(第三方)支付
    public final static String URL_balancePay = DOMAIN + "store-ease/pay/balancePay/v110";
    // 连连授权支付
    public final static String URL_llAuthPay = DOMAIN + "store-ease/pay/llAuthPay/v110";
    // 首页广告
    public final static String URL_getAds = DOMAIN + "store-ease/ad/getAds/v120";

    //订单
    //微商城 入口判断
    public final static String URL_weiShopEntranceJudgment = DOMAIN + "store-ease/getBackgroundConfiguration/entranceJudgment/v200";
    //微商城订单反馈
    public final static String URL_orderCompleteConfirm = DOMAIN + "we-shop-mgmt/dian-order/userOrderCompleteConfirmation/v100";
    //订单修改状态
    public final static String URL_updateOrderStatus = DOMAIN + "we-shop-mgmt/dian-order/updateDianOrderStatus/v100";
    //微商城订单列表
    public final static String URL_weiShopOrdersList = DOMAIN + "we-shop-mgmt/dian-order/getWeiShopOrdersWithRx/v240";
    //微商城订单详情
    public final static String URL_weiShopOrderDetail = DOMAIN + "we-shop-mgmt/dian-order/getWeiShopOrdersDetail/v220";
    //查询新订单
    public final static String URL_queryNewOrder = DOMAIN + "we-shop-mgmt/dian-order/queryNewOrder/v200";
    //商品
    //获取商品列表
    public final static String URL_weiShopGetProductList = DOMAIN + "we-shop-mgmt/product/local/getProductList/v200";
    // 获取整合商品列表
    public final static String URL_weiShopGetIntegrationProductList = DOMAIN + "we-shop-mgmt/product/local/getIntegrationProductList/v200";
    //获取商品详情
    public final static String URL_weiShopGetProductDetail = DOMAIN + "we-shop-mgmt/product/local/getProductDetail/v200";
    //获取商品品规数量统计
    public final static String URL_weiShopGetProductCountSummary = DOMAIN + "we-shop-mgmt/product/local/getProductCountSummary/v200";
    //上下架
    public final static String URL_OpShelfProduct = DOMAIN + "we-shop-mgmt/product/opShelfProductForSE/v230";
    //获取商品分类列表
    public final static String URL_getProductTypeList = DOMAIN + "we-shop-mgmt/product/local/getProductTypeListForApp/v220";
    //更新商品
    public final static String URL_updateProduct = DOMAIN + "we-shop-mgmt/product/updateProduct/v230";
    //获取商品图片
    public final static String URL_getProductImageRecordByPID = DOMAIN + "we-shop-mgmt/product/getProductImgRecordByPId/v230";
    //修改商品图片
    public final static String URL_modifyProductImage = DOMAIN + "we-shop-mgmt/product/modifyProductImg/v130";

    //获取配送费
    public final static String URL_getMerchantDeliveryCost = DOMAIN + "we-shop-mgmt/dian-order/getMerchantDeliveryCost/v100";
    //获取配送费
    public final static String URL_getDeliveryFee = DOMAIN + "we-shop-mgmt/product/getDeliveryFee/v230";
    //写入配送费
    public final static String URL_updateMerchantDeliveryCost = DOMAIN + "we-shop-mgmt/dian-order/updateMerchantDeliveryCost/v100";

    //商家版我的
    //voice warning
    // 获取语音警告状态
    public final static String URL_getVoiceWarning = DOMAIN + "we-shop-mgmt/store/setting/getVoiceWarning/v140";
    // 设置语音警告状态
    public final static String URL_updateVoiceWarning = DOMAIN + "we-shop-mgmt/store/setting/updateVoiceWarning/v140";
    // 接单电话设置
    //更新电话号码
    public final static String URL_updatePhones = DOMAIN + "we-shop-mgmt/store/setting/updatePhones/v140";
    // 获取所有电话号码
    public final static String URL_getPhones = DOMAIN + "we-shop-mgmt/store/setting/getStorePhones/v140";
    //获取所有的导购员
    public final static String URL_getGuider = DOMAIN + "we-shop-mgmt/store/setting/getStoreGuider/v140";
    //设置默认导购
    public final static String URL_setDefaultGuider = DOMAIN + "we-shop-mgmt/store/setting/setDefaultStoreGuider/v140";
    //添加导购员
    public final static String URL_addStoreGuider = DOMAIN + "we-shop-mgmt/store/setting/addStoreGuider/v140";
    // 获取邀请导购页面链接
    public final static String URL_getInviteGuideForwardUrlOut = DOMAIN + "we-shop-mgmt/store/setting/getInviteGuideForwardUrlOut/v246";

    //通过条码获取药品信息
    public final static String URL_getDrugInfoByBarCode = DOMAIN + "store-manager/druginfo/getDrugInfoByBarCode/v350";
    //解析OCR身份证信息
    public final static String URL_getOCRIDcardInfo = DOMAIN + "we-shop-mgmt/store/setting/resolveID/v140";
    //获取七牛 token
    public final static String URL_getQiNiuUploadImgInfo = DOMAIN + "store-ease/store/getQiNiuUploadImgInfo/v350";
    //上传扫微信/扫支付宝付款码 并获取msg
    public final static String URL_scanOrderInfo = DOMAIN + "store-ease/store/scanOrderInfo/v350";
    //获取扫码记录
    public final static String URL_getStoreScanInfo = DOMAIN + "store-ease/store/getStoreScanInfo/v350";


    //获取待入账订单
    public final static String URL_getHistoryOrderInfo = DOMAIN + "store-ease/store/getHistoryOrderInfo/v350";
    //忽略订单
    public final static String URL_ignoreHistoryOrderInfo = DOMAIN + "store-ease/store/ignoreHistoryOrderInfo/v350";
    //待入账--其他平台
    //上传其他平台第三方订单和凭证
    public final static String URL_updateOtherOrderInfo = DOMAIN + "store-manager/import/updateOtherOrderInfo/v350";
    //获取其他平台 第三方订单详情
    public final static String URL_updateOtherOrderInfoDetail = DOMAIN + "store-manager/import/updateOtherOrderInfoDetail/v350";
}
