/*
 * One node of a privilege tree: an id and text for display, a selection flag, and nested child
 * privileges.
 */
package cn.pelrino.sme.storemanager.userprivilege.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeModel extends BaseModel {

	public int pid;
	public String name;
	public String remark;
	public String url;
    /**
     * Read as a flag; CheckInventoryLayout treats any nonzero value as checked.
     */
    public int isSelect;//是否选中，默认为0(未选中)
	/**
	 * Starts as an empty list, so leaf privileges have no children rather than null.
	 */
	public List<PrivilegeModel> subPrivileges = new ArrayList<>();//子权限
}
