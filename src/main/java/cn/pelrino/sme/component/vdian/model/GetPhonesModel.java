package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * 商家后台->V店->详细资料
 * 1、当前联系方式
 *
 */
public class GetPhonesModel extends BaseModel {
    /**
     * updatePhones always puts all three numbers in one request.
     */
    public String phone;//	商家电话1
    public String phone2;//	商家电话2
    public String phone3;//	商家电话3
}
