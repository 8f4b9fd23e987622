/*
 * Pairs a prescription category name with its count text. Both are strings.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class RxInfoModel extends BaseModel {

    public String name; //处方分类名",
    public String info; //处方数量信息",

}
