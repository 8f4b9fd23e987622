/*
 * One fetched area: name is listed, id requests children, code is reported.
 */
package cn.pelrino.sme.base.baseviews.locationselector;

import com.eltetor.core.BaseModel;

public class AreaModel extends BaseModel {

	public int id;
	public String name;
	public int code;
}
