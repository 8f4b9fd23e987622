/*
 * Checks the server for a newer app version and shows a single update dialog on the top activity.
 * showUpdateDialogAfterChecked lazily creates a static instance, stores the toast text and starts
 * a check. An AtomicBoolean drops overlapping requests, and the call then flags that a dialog is
 * wanted. The network callback shows the dialog for forced updates, and for other updates unless
 * that version was rejected earlier. Otherwise it discards the instance. Accepting opens the
 * download URL in a viewer; rejecting saves the version to shared preferences so later checks can
 * skip it.
 */
package cn.pelrino.sme.autoupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.autoupdate.model.UpdateModel;
import cn.pelrino.sme.autoupdate.net.UpdateWebHelper;
import cn.pelrino.sme.autoupdate.widget.UpdateDialog;
import cn.pelrino.sme.config.AppConfig;

import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseObject;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自动更新
 */
public class UpdateHelper extends BaseObject {

    private static final String SP_LAST_REJECT_VERSION_NAME = "last_reject_version_name";

    private static UpdateHelper mHelper;

    /**
     * Static so it outlives the instance being cleared. It blocks a second dialog until the accept
     * or reject handler resets it.
     */
    private static boolean bShowingUpdateDialog = false;

    /**
     * Set when a request starts and cleared in onGetResultModel or onError.
     */
    private AtomicBoolean bChecking = new AtomicBoolean(false);

    private boolean bDownloading = false;
    private boolean bNeedShowDialog = false;
    private boolean bShowRejectVersion;
    private String lastRejectVersion;

    private UpdateModel mUpdateModel;
    private String toastText;//检查更新后提示文本

    private UpdateHelper() {
        // 如果用户选择忽略该版本，则把该包取出进行比较
        lastRejectVersion = SharedPreferencesHelper.getUserDefault(SP_LAST_REJECT_VERSION_NAME, String.class);
    }

    /**
     * 检查更新,如果有更新包则显示更新
     *
     */
    public static void showUpdateDialogAfterChecked() {
        showUpdateDialogAfterChecked(null);
    }

    /**
     * 检查更新,如果有更新包则显示更新
     *
     * @param toastText 检查完成后提示的文本
     */
    public static void showUpdateDialogAfterChecked(String toastText) {
        showUpdateDialogAfterChecked(toastText, true);
    }

    /**
     * @param toastText         检查完成后提示的文本
     * @param bShowRejectVersion 是否提示被拒绝的版本
     */
    public static void showUpdateDialogAfterChecked(String toastText, boolean bShowRejectVersion) {
        // Reuses an instance that is still pending, so repeated calls share one check and one set
        // of flags.
        if (mHelper == null) {
            mHelper = new UpdateHelper();
        }

        mHelper.toastText = toastText;
        mHelper.instanceCheckUpdate();
        // These flags are read later by the callback, not when the request is built.
        mHelper.bNeedShowDialog = true;
        mHelper.bShowRejectVersion = bShowRejectVersion;
    }

    public static boolean isUpdateDialogShowing() {
        return bShowingUpdateDialog;
    }

    private void instanceCheckUpdate() {
        // getAndSet checks and marks in one atomic step. If a check is already running, this call
        // only updates the flags above.
        if (bChecking.getAndSet(true)) {
            return;
        }
        UpdateWebHelper.checkUpdate(new IModelResultListener<UpdateModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                bChecking.set(false);
                return true;
            }

            @Override
            public void onSuccess(String code, final UpdateModel data, List<UpdateModel> dataList, String message, String hint) {
                mUpdateModel = data;
                LogUtil.LogMsg(this.getClass(), "获取自动更新成功！\n更新信息提示是：" + message);

                // A forced update ignores both bNeedShowDialog and the rejected version.
                if (data.forceUpdate) {
                    showUpdateDialog();
                } else if (bNeedShowDialog) {
                    // 如果存在被拒绝的版本名称，并且该名称和服务器上版更新的本名相同且bShowRejectVersion为false的情况下,不提示用户更新
                    if (!bShowRejectVersion && lastRejectVersion != null && lastRejectVersion.equals(data.appVersion)) {
                        return;
                    }
                    showUpdateDialog();
                    return;
                }
                // Reached when no dialog was wanted, and also after a forced update's
                // showUpdateDialog. In the second case the instance is cleared while the dialog
                // stays up.
                mHelper = null;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LogUtil.LogMsg(this.getClass(), "获取自动更新失败了！\nresultMsg --> " + message);
                // Dropping the instance lets the next call start with a fresh one, including a new
                // bChecking.
                mHelper = null;
            }

            @Override
            public void onError(String errorMsg) {
                bChecking.set(false);
                LogUtil.LogMsg(this.getClass(), "获取自动更新异常！\nerror --> " + errorMsg);
                mHelper = null;
            }
        });
    }

    private void showUpdateDialog() {
        showUpdateDialog(mUpdateModel);
    }

    private void showUpdateDialog(final UpdateModel model) {
        if (model == null) {
            return;
        }

        // Only one update dialog at a time across all instances.
        if (bShowingUpdateDialog) {
            return;
        }

        final Activity theTopActivity = SMEApplication.getInstance().getTheTopActivity();

        // The dialog appears only when the server version name differs from the installed one and
        // the server does not mark it as latest. Otherwise the toast text, if any, is shown.
        if (!TextUtils.equals(model.appVersion, AppConfig.getVersionName()) && !model.isLatestVersion) {
            final UpdateDialog dialog = new UpdateDialog(theTopActivity, model);
            dialog.show();

            dialog.setOnAcceptListener(v -> {
                // For a forced update the dialog stays open after the viewer is launched.
                if (!model.forceUpdate) {
                    dialog.dismiss();
                }
                try {
                    // Opens model.url, not packageUrl. Failures such as no app to handle the link
                    // are caught and reported with a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.url));
                    theTopActivity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.LogErr(this.getClass(), e);
                    Toast.makeText(theTopActivity, "跳转网页异常", Toast.LENGTH_SHORT).show();
                }

                // Clearing both lets a later call create a new instance and show a dialog again.
                mHelper = null;
                bShowingUpdateDialog = false;
            });

            dialog.setOnRejectListener(v -> {
                dialog.dismiss();
                // 当选择忽略当前版本的时候，记录最后一次被忽略的版本。用以下次提示用户更新时进行使用
                SharedPreferencesHelper.setUserDefault(SP_LAST_REJECT_VERSION_NAME, model.appVersion);
                mHelper = null;
                bShowingUpdateDialog = false;
            });

            bShowingUpdateDialog = true;
        } else if (toastText != null) {
            Toast.makeText(theTopActivity, toastText, Toast.LENGTH_SHORT).show();
            // Cleared so this instance shows the toast at most once.
            toastText = null;
        }
    }
}
