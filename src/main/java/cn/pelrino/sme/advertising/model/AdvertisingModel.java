/*
 * One ad's data as a model; it gives its banner URL to the polling view as the image URI to load,
 * and its redirect fields decide what a click opens.
 */
package cn.pelrino.sme.advertising.model;

import android.net.Uri;

import cn.pelrino.sme.advertising.widget.AdPollingView;

import com.eltetor.core.BaseModel;

/*
 广告model
 */
public class AdvertisingModel extends BaseModel implements AdPollingView.AdImageRes {
    public int adId;
    public String bannerUrl;
    //0：不跳转  1：跳转
    public int redirectType;
    public String redirectUrl;
    public String title;
    public String content;
    public String beginTime;
    public String endTime;
    public String provinceAndCity;

    @Override
    public Uri getImageUri() {
        return Uri.parse(bannerUrl);
    }
}
