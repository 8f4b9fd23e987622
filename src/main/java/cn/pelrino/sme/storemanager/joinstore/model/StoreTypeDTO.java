/*
 * Response of getStoreTypeList; each type code and label carries an isSelected flag that starts
 * false.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * 门店类型实体类
 */
public class StoreTypeDTO extends BaseModel {

    public List<StoreType> storeTypeDTOList;

    public class StoreType extends BaseModel {

        public int type;
        public String typeMsg;
        public boolean isSelected = false;
    }
}
