/*
 * Response of getQuickJoinChainStoreList: the stores offered for a quick headquarters join, each
 * with its id, full name and address.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class QuickJoinChainStoreModel extends BaseModel {

    public List<QuickJoinChainStore> unJoinZbStoreDTOS;

    public static class QuickJoinChainStore extends BaseModel {

        /** 门店ID */
        public int storeId;
        /** 门店全称*/
        public String storeFullName;
        public String storeAddr;
    }
}
