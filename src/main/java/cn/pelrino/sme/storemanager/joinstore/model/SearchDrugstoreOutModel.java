/*
 * Response of searchDrugStore, which posts a search key and a street id. Each hit carries a store
 * id, name, address and manager name.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class SearchDrugstoreOutModel extends BaseModel {
    public List<SearchDrugstoreDTO> searchDrugstoreDTOList;

    public class SearchDrugstoreDTO extends BaseModel {
        /**
         * 门店id
         */
        public int storeId;
        /**
         * 门店名称
         */
        public String storeName;
        /**
         * 门店地址
         */
        public String storeAddr;
        /**
         * 门店管理员姓名
         */
        public String managerName;
    }
}
