/*
 * Response of getMyDrugstoreList: the stores the user manages, each with its audit status, store
 * ids, and flags for the store switcher and the go-to-auth button.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class DrugstoreListDTO extends BaseModel {

    public List<DrugstoreModel> myDrugstoreListDTOList;

    /**
     * Inner (non-static) class, so by Java rules each DrugstoreModel instance is tied to an
     * enclosing DrugstoreListDTO instance.
     */
    public class DrugstoreModel extends BaseModel {

        public int status;                      // 审核状态: 0:审核中; 1:未认证; 2:未通过; 3:认证通过
        public String statusMsg;
        public String storeName;
        public boolean canChangeStore;          // 是否可下拉配置门店
        public int applyId;                     // 计算认证状态时使用，当applyId=-1时，为用户从未认证
        public boolean canGoToAuth;             // 是否显示【去认证】按钮
        public int storeId;                     // 药房ID
        public int currentStoreId;              // 当前操作的门店的ID
        public String tips;                     // 状态提示
    }
}
