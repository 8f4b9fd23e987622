package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Order returned by both the order list and the order detail endpoints.
 */
public class OrderItemModel extends BaseModel {
    public String sn; //订单号",
    public int status; //订单状态",
    public double totalCost; //商品总价",
    public double totalPrice; //订单总金额",
    public String acceptTime; //接单时间",
    public String statusTime; //接单时间",
    public String addTime; //下单时间",
    public int totalAmount; //商品总数",
    public int id; //订单id",
    public String recvName; //收货人",
    public String recvPhone; //联系电话",
    public String recvAddress; //收货地址",
    public String deliverInfo; //配送信息",
    public int deliverType; //配送方式",
    public String deliverTypeName; //配送方式名",
    public String deliverFee; //配送费用",
    public String drugUserInfo; //用户信息",
    public String message; //留言",
    public InquiryInfoModel inquiryInfo; //线上发药用户问诊记录",
    /**
     * The lists start empty rather than null, so callers can iterate before any data is assigned.
     */
    public List<ProductInfoModel> details = new ArrayList<>();
    public String statusName; //订单状态名",
    public double unitPrice; //商品总价",
    public double oldPrice; //原始价格",
    /**
     * Uses the same codes as ProcessModel.processStatus.
     */
    public int processStatus; //处理状态:1-拒绝接单待客服补偿，2-接单标记未处理,3-接单标记已处理待结单",
    public List<ProcessModel> processes = new ArrayList<>(); //处理信息",
    public double promotionTotalPrice; //丸药惠-订单优惠金额",
    public double promotionSub; //丸药惠-订单中单个主品的优惠金额",
    public double serviceCost; //V店服务费",
    public List<PromotionModel> promotionData = new ArrayList<>(); //多多自买-附加优惠券描述数据",
    public int isRxOrder; //是否处方单",
    public String topStatusName; //订单状态",
    /**
     * Defaults to an empty string, not null, when there is no prescription image.
     */
    public String rxUrl = ""; //处方图链接",
    public String deliName; // 配送员姓名",
    public String deliPhone; // 配送员电话",
    public String deliverUrl; // 配送地址",
    public String processTime; // 处理时间",
    /**
     * Several reasons can arrive in one string, separated by "\n" line breaks.
     */
    public String cancelReason; // 取消原因换行:\n",
    public int cancelCode; // 取消原因code",
    public String finishedTime; // 结单时间",

    /**
     * Patient inquiry record attached to orders where drugs are dispensed online.
     */
    public static class InquiryInfoModel extends BaseModel {
        public String sex; // 性别",
        public String drugUserInfo; // 患者信息",
        public String identityCard; // 身份证",
        public int kidneyType; // 肾功能：0-正常，1-异常",
        public int liverType; // 肝功能：0-正常，1-异常",
        public int age; // 年龄",
        public String allergyHistory; // 过敏史",
        public String illnessHistory; // 既往病史",
        public String familyIllnessHistory; // 家族病史",
    }

    public static class ProcessModel extends BaseModel {
        public int orderId; // 订单id",
        public String processNote; // 处理信息",
        public String processTime; // 处理时间",
        public int processStatus; // 处理状态：1-拒绝接单待客服补偿，2-接单标记未处理,3-接单标记已处理待结单",
        public String processStatusName; // 处理状态名",
    }

    /**
     * promotionPrice is text, not a number, so convert it before doing any arithmetic.
     */
    public static class PromotionModel extends BaseModel {
        public String promotionDesc; // 丸药惠-商品 取最大的优惠券desc",
        public String promotionPrice; // 丸药惠-商品 最优优惠券的优惠金额",
    }

}
