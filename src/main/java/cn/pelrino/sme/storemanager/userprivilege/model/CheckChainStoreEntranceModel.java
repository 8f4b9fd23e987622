/*
 * Server answer to whether this store may open the chain-store entrance; defaults to false.
 */
package cn.pelrino.sme.storemanager.userprivilege.model;

import com.eltetor.core.BaseModel;

public class CheckChainStoreEntranceModel extends BaseModel {

    /*
     * success 是否有权限
     */
    public boolean success;
}
