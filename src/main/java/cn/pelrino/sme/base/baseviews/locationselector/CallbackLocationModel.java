/*
 * Selection result: the first three tab texts, with id set to the final area's code.
 */
package cn.pelrino.sme.base.baseviews.locationselector;

import com.eltetor.core.BaseModel;

public class CallbackLocationModel extends BaseModel {
    public long id;
    public String province;
    public String city;
    public String district;
}
