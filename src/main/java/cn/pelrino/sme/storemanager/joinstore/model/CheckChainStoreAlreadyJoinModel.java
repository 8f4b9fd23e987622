/*
 * Response parsed by both checkChainStoreAlreadyJoin and getScanQrCodeJoinStoreName in
 * JoinStoreWebHelper.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

public class CheckChainStoreAlreadyJoinModel extends BaseModel {

    public boolean alreadyJoin;
    public String tips;
}
