/*
 * Response of getQuickJoinStoreList: the stores the user has not joined, each noting whether it
 * already has a manager, with a matching tip and license image paths.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class QuickJoinStoreModel extends BaseModel {

    public List<UserUnJoinInStoreEaseDTO> userUnJoinInStoreEaseDTOList;

    /**
     * Inner (non-static) class, so each instance is bound to an enclosing QuickJoinStoreModel.
     */
    public class UserUnJoinInStoreEaseDTO extends BaseModel {

        /** 门店ID */
        public int storeId;

        /** 门店全称*/
        public String storeFullName;

        /** 是否已经存在姓名 */
        public boolean alreadyHadManager;

        /** 门店管理人 */
        public String managerName;

        /** 门店管理人证件照片路径 */
        public String license;

        /** 门店管理人证件照片全路径 */
        public String licenseDomain;

        /** 提示字段  */
        public String hadManagerTips;
    }
}
