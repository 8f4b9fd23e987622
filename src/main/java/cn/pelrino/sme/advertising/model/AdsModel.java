/*
 * Response model holding the list of ads that the ad request returns.
 */
package cn.pelrino.sme.advertising.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class AdsModel extends BaseModel {
    public List<AdvertisingModel> ads;
}
