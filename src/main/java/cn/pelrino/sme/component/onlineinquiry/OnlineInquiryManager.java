/*
 * Opens the online inquiry web page in OnlineInquiryActivity, passing the URL as the "url" extra,
 * but only when the URL's first five characters are "http:" or "https".
 */
package cn.pelrino.sme.component.onlineinquiry;

import android.content.Context;
import android.content.Intent;

import cn.pelrino.sme.component.onlineinquiry.activity.OnlineInquiryActivity;

public class OnlineInquiryManager {

    /**
     * @param url 格式需要出现http来前缀.
     */
    public static void enterOnlineInquiry(Context context, String url) {
        if (url != null && !"".equals(url) && url.length() >= 5) {
            String preFour = url.substring(0,5);
            if (preFour.equals("http:") || preFour.equals("https")) {
                Intent intent = new Intent(context, OnlineInquiryActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }

    }
}
