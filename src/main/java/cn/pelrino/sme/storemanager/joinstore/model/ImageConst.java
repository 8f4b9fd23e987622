/*
 * Image type codes for uploadImage's type argument; a code of 0 makes uploadImage leave the type
 * parameter out entirely.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

public class ImageConst {
    public static final int APPLY_PIC = 0;           //申请图片
    public static final int BACKUP_LIST = 0;            //补录列表 图片
    public static final int LICENSE = 2;            //营业执照图片
    public static final int ID_CARD = 4;            //用户身份证正面
    public static final int ID_CARD_BACK = 5;            //用户身份证反面
}
