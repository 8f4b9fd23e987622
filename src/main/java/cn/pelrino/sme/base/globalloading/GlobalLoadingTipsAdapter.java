/*
 * Gloading adapter that reuses convertView when it is already a GlobalLoadingStatusView and
 * otherwise builds one from the holder's context and retry task. A Bundle in the holder data is
 * handed over before setStatus, so the status handlers can read it.
 */
package cn.pelrino.sme.base.globalloading;

import android.os.Bundle;
import android.view.View;

import com.billy.android.loading.Gloading;

public class GlobalLoadingTipsAdapter implements Gloading.Adapter {

    @Override
    public View getView(Gloading.Holder holder, View convertView, int status) {
        GlobalLoadingStatusView loadingStatusView = convertView instanceof GlobalLoadingStatusView ? (GlobalLoadingStatusView) convertView : null;
        if (loadingStatusView == null) {
            loadingStatusView = new GlobalLoadingStatusView(holder.getContext(), holder.getRetryTask());
        }
        Object data = holder.getData();
        if (data instanceof Bundle) {
            loadingStatusView.setData((Bundle) data);
        }
        loadingStatusView.setStatus(status);
        return loadingStatusView;
    }
}
