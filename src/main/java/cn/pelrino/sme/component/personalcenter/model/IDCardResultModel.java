/*
 * Plain string fields for an identity card holder's details; nothing here parses or validates
 * them.
 */
package cn.pelrino.sme.component.personalcenter.model;

import com.eltetor.core.BaseModel;

public class IDCardResultModel extends BaseModel {

    public String name;       //    姓名
    public String sex;       //    性别
    public String nationality;        //    民族
    public String birthday;        //    出生日期
    public String idNum;        //    身份证号
    public String address;        //    地址

}
