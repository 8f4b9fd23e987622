package cn.pelrino.sme.component.vdian.polling;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.model.QueryOrderResultModel;
import cn.pelrino.sme.component.vdian.net.VdianOrderWebHelper;

import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * Each start command runs one new-order query on a fresh thread and, when it reports new orders,
 * shows a prompt dialog.
 */
@Deprecated
public class PollingService extends Service {
    public static final String ACTION ="cn.pelrino.sme.component.vdian.polling.PollingService";


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread is started for every start command, so overlapping starts run overlapping
        // queries.
        new PollingThread().start();
        return super.onStartCommand(intent, flags, startId);
    }

    class PollingThread extends Thread{
        @Override
        public void run() {
            Log.d("polling_service","query_order");
            // The query is keyed to the current store id and the current time in milliseconds.
            VdianOrderWebHelper.queryNewOrder(AuthManager.getUserInfo().storeId, System.currentTimeMillis(), new IModelResultListener<QueryOrderResultModel>() {
                @Override
                public void onSuccess(String code, QueryOrderResultModel data, List<QueryOrderResultModel> dataList, String message, String hint) {
                    // As on the order tab, queryType 0 means new orders; the prompt tells only of them.
                    if (data.queryType == 0) {
                        showDialog();
                    }
                }

                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }

                @Override
                public void onFail(String code, String message, String hint) {

                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }

    /**
     * The dialog uses this service as its context, so it is an overlay window and needs the user's
     * leave to draw over other apps. Its single button closes it and opens the order manager screen.
     */
    private void showDialog(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        UniversalDialogV2 universalDialogV2=new UniversalDialogV2(this);
        universalDialogV2.setTitleVisible(false);
        universalDialogV2.setContentText("您有新的订单了，请尽快接单~");
        universalDialogV2.addButton("知道了", 1, view -> {
            universalDialogV2.dismiss();
            VdianManager.enterVdianOrderManagerActivity(this);
        });
        universalDialogV2.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
