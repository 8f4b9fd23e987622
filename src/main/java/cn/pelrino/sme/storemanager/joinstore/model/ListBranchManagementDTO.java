/*
 * Response of listBranchManagement. It pairs a list of note strings configured in the head-office
 * admin with one entry per branch store, and each entry carries that branch's certification status
 * and application id.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * 直营 - 所有分店信息
 */
public class ListBranchManagementDTO extends BaseModel {

    public List<String> seChainstoreAdminNoteTextList;     // 总店Admin后台配置text.xml.SeChainstoreAdminNote.*
    public List<ListBranchManagement> listBranchManagementDTO;

    public static class ListBranchManagement extends BaseModel {

        public String fullName;
        public int certStatus;
        public String certStatusDescription;
        public int applyId;
        public int drugStoreBranchId;
    }
}
