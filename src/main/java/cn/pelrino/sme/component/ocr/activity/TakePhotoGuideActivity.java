/*
 * Guides the user into photo-based order import and handles what each step returns. init binds the
 * views, starts the loading animation, creates the uploader and a background pipeline, and
 * registers for bus events; set then wires the buttons and starts the first requests. A camera
 * result is encoded to base64 on the pipeline thread, then on the UI thread identify uploads it
 * and asks for scan order info, which opens the commodity list. A return from that list, or an
 * ImportResultSuccessEvent, re-checks the draft history. The intro web view can also show a page
 * video fullscreen on top of the window.
 */
package cn.pelrino.sme.component.ocr.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebView;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.fileUploader.FileUploaderManager;
import cn.pelrino.sme.base.fileUploader.QiNiuUploadImgOutModel;
import cn.pelrino.sme.base.pipeline.AsyncEventPipeline;
import cn.pelrino.sme.base.utils.Base64HandleUtils;
import cn.pelrino.sme.component.ocr.OcrManager;
import cn.pelrino.sme.component.ocr.model.GetHistoryOrderInfoModel;
import cn.pelrino.sme.component.ocr.model.GetStoreScanInfoModel;
import cn.pelrino.sme.component.ocr.model.ScanOrderInfoModel;
import cn.pelrino.sme.component.ocr.net.OcrWebHelper;
import cn.pelrino.sme.eventbus.EventBusHelper;
import cn.pelrino.sme.eventbus.model.ImportResultSuccessEvent;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.DensityUtil;
import com.eltetor.common.DrawableCreator;
import com.eltetor.common.ViewBackgroundCreator;
import com.eltetor.core.BaseModel;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TakePhotoGuideActivity extends BaseActivity {
	/**
	 * Any result returned under this code re-runs getHistoryOrderInfo, whatever the resultCode is.
	 */
	public static final int EXTRA_REQUEST_CODE_COMMODITY_LIST_ACT = 0x1001;
	/**
	 * Only a RESULT_OK result that carries non-null data is processed for this code.
	 */
	public static final int EXTRA_REQUEST_CODE_CAMERA_ACT = 0x1002;

	private YSBNavigationBar mNarBar;
	private TextView mTvStoreName;
	private TextView mTvExpireDate;
	private TextView mTvSuccessOrder;
	private TextView mTvPastTag;
	private TextView mTvRenew;
	private SMEWebView mWebViewIntro;
	private Button mBtnStart;

	private View mViewOcrLoading;
	private ImageView mIvOcrLoading;

	/**
	 * Used only by identify, to upload the encoded photo.
	 */
	private FileUploaderManager mFileUploaderManager;
	/**
	 * Runs image encoding off the UI thread; created in init and quit in onDestroy.
	 */
	private AsyncEventPipeline asyncEventPipeline;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		set();
	}

	@Override
	protected void onDestroy() {
		// The null check and the reset keep onDestroy from quitting the pipeline a second time.
		if (null != asyncEventPipeline) {
			asyncEventPipeline.quit();
			asyncEventPipeline = null;
		}
		// Stops the loading animation that init started.
		mIvOcrLoading.clearAnimation();
		// Matches the register call in init, so refresh is not delivered to a destroyed activity.
		EventBusHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case EXTRA_REQUEST_CODE_COMMODITY_LIST_ACT:
				getHistoryOrderInfo();
				break;
			case EXTRA_REQUEST_CODE_CAMERA_ACT:
				if (resultCode == RESULT_OK && data != null) {
					final Uri uri = data.getData();
					// The overlay is shown and the nav bar's right button hidden until identify
					// reaches an outcome, and every outcome restores both.
					mViewOcrLoading.setVisibility(View.VISIBLE);
					mNarBar.setRightVisibility(View.INVISIBLE);
					asyncEventPipeline.queueEvent(new Runnable() {
						@Override
						public void run() {
							// getOcrPicMaxSide caches this value; zero or less selects the
							// original-size encoder, and a positive value is passed to the
							// resizing encoder.
							int maxSide = SharedPreferencesHelper.getUserDefault("SE_APP_OCRIMPORT_PIC_SIDE_MAX", int.class);
							final String base64Code;
							if (maxSide > 0) {
								base64Code = Base64HandleUtils.getYSBImageBase64Code(TakePhotoGuideActivity.this, uri, maxSide);
							} else {
								base64Code = Base64HandleUtils.getYSBImageBase64CodeWithOrigin(TakePhotoGuideActivity.this, uri);
							}
							// identify updates views and starts requests, so the encoded result is
							// handed back to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									identify(base64Code);
								}
							});
						}
					});
				}
				break;
			default:

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refresh(ImportResultSuccessEvent event) {
		// Each of the two requests calls hideLoadingView when it finishes, whether it succeeds or
		// fails.
		showLoadingView();
		getStoreScanInfo();
		getHistoryOrderInfo();
	}

	private void getOcrPicMaxSide() {
		GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_OCRIMPORT_PIC_SIDE_MAX"}, (isSuccess, value, configMap) -> {
			// Only a non-empty value is stored, so a blank config keeps whatever value was cached
			// before.
			if (CommonUtil.isStringNotEmpty(value)) {
				SharedPreferencesHelper.setUserDefault("SE_APP_OCRIMPORT_PIC_SIDE_MAX", Integer.valueOf(value));
			}
		});
	}

	private void getIntro() {
		// Whatever value the callback gets is wrapped and loaded with a null base URL; isSuccess
		// is not checked.
		GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_OCRIMPORT_INTRO"}, (isSuccess, introHtmlDetails, configMap) -> mWebViewIntro.loadDataWithBaseURL(
				null
				, getHtmlData(introHtmlDetails), "text/html", "utf-8", null));
	}

	private String getHtmlData(String bodyHTML) {
		// The style rule limits images to 100% of the page width, so a 1200px-wide image in a
		// 360px-wide view is scaled down to 360px, with its ratio kept by the auto height.
		String head = "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>";
		String end = "</body></html>";
		return head + bodyHTML + end;
	}

	private void set() {
		// The FAQ button ignores rapid repeat taps, then shows loading until the config URL
		// arrives and opens it in a web view activity.
		mNarBar.setRightListener(view -> {
			if (FastClickDetectUtil.isFastClick()) return;
			showLoadingView();
			GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_OCRIMPORT_FAQ_APP_TO_WEB"}, new GetSysConfHelper.OnGetSystemConfigListener() {
				@Override
				public void onGetConfig(boolean isSuccess, String data, Map<String, String> configMap) {
					WebViewManager.enterWebViewActivity(view.getContext(), data);
					hideLoadingView();
				}
			});
		});
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getStoreScanInfo disables this button when the store status is 0.
				OcrManager.enterCameraActivity(TakePhotoGuideActivity.this, EXTRA_REQUEST_CODE_CAMERA_ACT);
			}
		});
		// Fetches the pay URL, then opens the renew page; a successful payment comes back as an
		// ImportResultSuccessEvent.
		mTvRenew.setOnClickListener(v -> {
			showLoadingView();
			GetSysConfHelper.getSystemConfig(new String[]{"SE_OCRIMPORT_PAY_URL"}, new GetSysConfHelper.OnGetSystemConfigListener() {
				@Override
				public void onGetConfig(boolean isSuccess, String data, Map<String, String> configMap) {
					hideLoadingView();
					OcrManager.enterRenewActivity(TakePhotoGuideActivity.this, data);
				}
			});
		});
		// Only the history and store info requests hide this loading view; the intro and max-side
		// requests do not.
		showLoadingViewWithWhiteBg();
		getHistoryOrderInfo();
		getStoreScanInfo();
		getIntro();
		getOcrPicMaxSide();
	}

	/**
	 * Offers to resume an unfinished draft order. Ignore asks the server to discard the draft, and
	 * restore opens the commodity list with the draft.
	 */
	private void showRecoveryHint(final ScanOrderInfoModel scanOrderInfoModel) {
		UniversalDialog uDialog = new UniversalDialog(this);
		uDialog.setTitleBarVisibility(false);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.setContent("检测到上次有未完结的内容草稿，是否恢复？忽略将会清除上次内容");
		uDialog.addButton("忽略", 2, (dialog, which) -> {
			dialog.dismiss();
			showLoadingView();
			// The ignore outcome only shows a message and hides loading; the history is not
			// queried again.
			OcrWebHelper.ignoreHistoryOrderInfo(new IModelResultListener<BaseModel>() {
				@Override
				public boolean onGetResultModel(NetResultModel resultModel) {
					return true;
				}

				@Override
				public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {
					showToast(message);
					hideLoadingView();
				}

				@Override
				public void onFail(String code, String message, String hint) {
					showToast(message);
					hideLoadingView();
				}

				@Override
				public void onError(String errorMsg) {
					showToast(errorMsg);
					hideLoadingView();
				}
			});
		});
		uDialog.addButton("恢复", -1, R.color._1ea9d1, (dialog, which) -> {
			// The commodity list returns under EXTRA_REQUEST_CODE_COMMODITY_LIST_ACT, and
			// onActivityResult then checks the history again.
			OcrManager.enterCommodityListActivity(TakePhotoGuideActivity.this, scanOrderInfoModel, EXTRA_REQUEST_CODE_COMMODITY_LIST_ACT);
			dialog.dismiss();
		});
		uDialog.show();
		// Back in the dialog finishes the activity; returning false leaves the key to the dialog's
		// default handling as well.
		uDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
	}

	/**
	 * The recovery dialog is shown only when the response reports a draft; every outcome hides
	 * loading, and failures also show a toast.
	 */
	private void getHistoryOrderInfo() {
		OcrWebHelper.getHistoryOrderInfo(new IModelResultListener<GetHistoryOrderInfoModel>() {
			@Override
			public boolean onGetResultModel(NetResultModel resultModel) {
				return true;
			}

			@Override
			public void onSuccess(String code, GetHistoryOrderInfoModel data, List<GetHistoryOrderInfoModel> dataList, String message, String hint) {
				if (data.hasHistoryOrderInfoModel) {
					showRecoveryHint(data.scanOrderInfo);
				}
				hideLoadingView();
			}

			@Override
			public void onFail(String code, String message, String hint) {
				showToast(message);
				hideLoadingView();
			}

			@Override
			public void onError(String errorMsg) {
				showToast(errorMsg);
				hideLoadingView();
			}
		});
	}

	/**
	 * Status 0 shows the expired tag and the renew link and disables the start button; any other
	 * status hides them and enables the button. Failures only hide loading, with no toast.
	 */
	private void getStoreScanInfo() {
		OcrWebHelper.getStoreScanInfo(new IModelResultListener<GetStoreScanInfoModel>() {
			@Override
			public boolean onGetResultModel(NetResultModel resultModel) {
				return true;
			}

			@Override
			public void onSuccess(String code, GetStoreScanInfoModel data, List<GetStoreScanInfoModel> dataList, String message, String hint) {
				mTvExpireDate.setText("功能开通至: " + data.endDateTime);
				// For example, nums 12 is shown as "已成功入库: 12单".
				mTvSuccessOrder.setText("已成功入库: " + data.nums + "单");
				if (0 == data.status) {
					mTvPastTag.setVisibility(View.VISIBLE);
					mTvRenew.setVisibility(View.VISIBLE);
					mBtnStart.setEnabled(false);
				} else {
					mTvPastTag.setVisibility(View.GONE);
					mTvRenew.setVisibility(View.GONE);
					mBtnStart.setEnabled(true);
				}
				hideLoadingView();
			}

			@Override
			public void onFail(String code, String message, String hint) {
				hideLoadingView();
			}

			@Override
			public void onError(String errorMsg) {
				hideLoadingView();
			}
		});
	}

	/**
	 * Uploads the base64 image under the key "SE_SCAN_ORDER", then sends the returned database URL
	 * to scanOrderInfo.
	 */
	private void identify(String base64Img) {
		mFileUploaderManager.uploadFile(base64Img, "SE_SCAN_ORDER", new FileUploaderManager.OnUploadStateListener() {
			@Override
			public void onSuccess(String imgBase64, QiNiuUploadImgOutModel uploadInfo) {
				OcrWebHelper.scanOrderInfo(uploadInfo.getDbUrl(), new IModelResultListener<ScanOrderInfoModel>() {
					@Override
					public boolean onGetResultModel(NetResultModel resultModel) {
						return true;
					}

					@Override
					public void onSuccess(String code, ScanOrderInfoModel data, List<ScanOrderInfoModel> dataList, String message, String hint) {
						// On success, on failure and on error alike, the overlay is hidden and the
						// nav bar's right button is shown again, undoing what onActivityResult
						// set.
						OcrManager.enterCommodityListActivity(TakePhotoGuideActivity.this, data, EXTRA_REQUEST_CODE_COMMODITY_LIST_ACT);
						mViewOcrLoading.setVisibility(View.GONE);
						mNarBar.setRightVisibility(View.VISIBLE);
					}

					@Override
					public void onFail(String code, String message, String hint) {
						showToast(message);
						mViewOcrLoading.setVisibility(View.GONE);
						mNarBar.setRightVisibility(View.VISIBLE);
					}

					@Override
					public void onError(String errorMsg) {
						showToast(errorMsg);
						mViewOcrLoading.setVisibility(View.GONE);
						mNarBar.setRightVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onFail(String imgBase64, QiNiuUploadImgOutModel uploadInfo, String errMsg) {
				// Posting through the view runs the restore on the UI thread; no message is shown
				// when the upload fails.
				mViewOcrLoading.post(new Runnable() {
					@Override
					public void run() {
						mViewOcrLoading.setVisibility(View.GONE);
						mNarBar.setRightVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onProgress(String imgBase64, QiNiuUploadImgOutModel uploadInfo, double percent) {

			}
		});
	}

	/**
	 * Must run before set, which uses the views and fields assigned here.
	 */
	private void init() {
		setContentView(R.layout.component_ocr_activity_take_photo_guide);
		mNarBar = (YSBNavigationBar) findViewById(R.id.nav_component_ocr_activity_take_photo_guide);
		mTvStoreName = (TextView) findViewById(R.id.tv_component_ocr_activity_take_photo_guide_store_name);
		mTvExpireDate = (TextView) findViewById(R.id.tv_component_ocr_activity_take_photo_guide_expire_date);
		mTvSuccessOrder = (TextView) findViewById(R.id.tv_component_ocr_activity_take_photo_guide_success_order);
		mTvPastTag = (TextView) findViewById(R.id.tv_component_ocr_activity_take_photo_guide_past_tag);
		mTvRenew = (TextView) findViewById(R.id.tv_component_ocr_activity_take_photo_guide_renew);
		mBtnStart = (Button) findViewById(R.id.btn_component_ocr_activity_take_photo_guide_start);
		mWebViewIntro = (SMEWebView) findViewById(R.id.wv_component_ocr_activity_take_photo_guide_intro);
		mViewOcrLoading = findViewById(R.id.view_component_ocr_activity_take_photo_guide_ocr_loading);
		mIvOcrLoading = (ImageView) mViewOcrLoading.findViewById(R.id.iv_component_ocr_common_identify_loading_view);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_ocr_loading);
		operatingAnim.setInterpolator(new LinearInterpolator());
		mIvOcrLoading.startAnimation(operatingAnim);

		mFileUploaderManager = new FileUploaderManager();
		asyncEventPipeline = new AsyncEventPipeline("TakePhotoGuideActivity-AsyncEventPipeline");

		mTvRenew.setBackground(ViewBackgroundCreator.getCornerBackground(getResources().getColor(R.color._fc6a37), DensityUtil.dip2px(this, 6.0F)));
		mTvStoreName.setText(AuthManager.getUserInfo().storeName);
		// Gives the start button separate drawables for its enabled and disabled states, so its
		// look follows setEnabled in getStoreScanInfo.
		DrawableCreator.Selector selector = new DrawableCreator.Selector(this);
		selector.enable(true, R.drawable.bg_solid_0385e8_corner_30dp);
		selector.enable(false, R.drawable.bg_solid_bebebe_corner_30dp);
		mBtnStart.setBackground(selector.build());

		// From here until onDestroy, refresh receives ImportResultSuccessEvent posts.
		EventBusHelper.register(this);

		setCustomView();
	}

	/**
	 * A non-null customView means a page video is currently shown fullscreen; the three fields are
	 * set and cleared together.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout fullscreenContainer;
	private View customView;

	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	/**
	 * 处理Web页面的视频播放问题
	 */
	private void setCustomView() {
		// Sends the web page's fullscreen video requests to showCustomView and hideCustomView.
		mWebViewIntro.setWebChromeClient(new WebChromeClient() {
			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame is used as the progress view while a video loads.
				FrameLayout frameLayout = new FrameLayout(TakePhotoGuideActivity.this);
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
	}

	/**
	 * 视频播放全屏
	 **/
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Only one fullscreen view is kept; a second request is refused at once through its own
		// callback.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		getWindow().getDecorView();

		// The container is added to the decor view, so it covers all of the activity's content.
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(this);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;
	}

	/**
	 * 隐藏视频全屏
	 */
	private void hideCustomView() {
		// Reverses showCustomView: restores the status bar, removes the container, clears the
		// state, and then tells the page through the saved callback.
		if (customView == null) {
			return;
		}

		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		mWebViewIntro.setVisibility(View.VISIBLE);
	}

	/**
	 * 全屏容器界面
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			// The black background fills the screen around a video that does not cover it.
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// Consumes every touch that reaches the container, so taps do not pass through to the
			// content underneath.
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen video, then steps back in the intro's history, and only
		// then finishes; the key is always consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (customView != null) {
					hideCustomView();
				} else {
					if (mWebViewIntro.canGoBack()) {
						mWebViewIntro.goBack();
					} else {
						finish();
					}
				}
				return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 设置全屏
	 */
	private void setStatusBarVisibility(boolean show) {
		// setFlags applies the value only to the FLAG_FULLSCREEN bit, so passing 0 clears it and
		// passing the flag sets it.
		int flag = show ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
