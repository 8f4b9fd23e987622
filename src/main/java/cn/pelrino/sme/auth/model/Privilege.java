/*
 * Describes one function permission, as carried in UserInfoModel's privileges list. Each entry has
 * a pid, name, remark and url, plus an isSelect flag that is local state rather than request data.
 * The CONSTANTS values are the pid codes for the known functions.
 */
package cn.pelrino.sme.auth.model;

import com.eltetor.core.BaseModel;

public class Privilege extends BaseModel {
    public int pid;
    public String name;
    public String remark;
    public String url;

    public boolean isSelect; //选择状态

    // 功能id
    public static class CONSTANTS {
        public static final int CASHIER = 1; //收银
        public static final int CHECK_REPERTORY = 2;//门店盘点
        public static final int REMOTE_INQUIRY = 3; //远程问诊
        public static final int SCAN = 4; //扫一扫
        public static final int ACCOUNT_MANAGER = 5; //账号管理
        public static final int MODIFY_STOCK = 6;//修改库存
        public static final int VDIAN_MANAGER = 7; //V店管理
        public static final int PHOTO_MANAGER = 8; //晒照片管理
        public static final int FIRST_MANAGER = 9; //门店首页
    }

}
