/*
 * Shows a bottom popup with camera, gallery and cancel choices, then starts the chosen capture,
 * pick or crop activity for a result, through the fragment when one was given and otherwise
 * through the activity. The host must forward its onActivityResult to runWhenOnActivityResult,
 * which matches the three request codes. It may decode a downscaled bitmap, reports to
 * OnTakePhotoResultListener, and starts a crop when a crop size is set; the crop result returns
 * through the same method. Shared state ties the steps together: launchCamera sets
 * savePictureFile, startPhotoZoom sets cropPictureFile, and show stores the tag that every
 * callback receives.
 */
package cn.pelrino.sme.base.baseviews;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.config.AppConfig;
import cn.pelrino.sme.permissioncenter.PermissionChecker;

import com.eltetor.common.ImageUtil;
import com.eltetor.core.BaseObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoPopupWindow extends BaseObject {

	private Activity context;
	private PopupWindow mPopupWindow;
	/**
	 * Passed back as the first argument of each listener callback; show also uses it to choose the
	 * popup anchor when it is a View.
	 */
	private Object tag;

	OnTakePhotoResultListener listener;

	/**
	 * Request codes routed back through runWhenOnActivityResult; any other code falls to its
	 * default branch and is ignored.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	private final static int PHOTO_REQUEST_GALLERY = 2;
	private final static int PHOTO_REQUEST_CUT = 3;

	/**
	 * A decoded bitmap is produced only when both request sizes are positive; otherwise listeners
	 * get a null bitmap and only the path.
	 */
	private int requestPhotoWidth = 0;
	private int requestPhotoHeight = 0;
	/**
	 * Both must be positive for a crop to start; they serve as both the aspect ratio and the
	 * output size of the crop.
	 */
	private int cropWidth = 0;
	private int cropHeight = 0;
	/**
	 * Set by launchCamera and read when the capture result arrives, so that result must reach this
	 * same instance.
	 */
	public File savePictureFile;
	/**
	 * Null when no crop file could be made, in which case the crop result is read from the
	 * returned intent's "data" extra.
	 */
	private File cropPictureFile;
	private Fragment fragment;
	private ProcessChooseLisenter processChooseLisenter;

	public static String getRealFilePath( final Context context, final Uri uri ) {
		if ( null == uri ) {
			return null;
		}
		final String scheme = uri.getScheme( );
		String data = null;
		if ( scheme == null )
			data = uri.getPath( );
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath( );
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = context.getContentResolver( ).query( uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst( ) ) {
					int index = cursor.getColumnIndexOrThrow( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close( );
			}
		}
		return data;
	}

	/**
	 * The tag defaults to this window, so show() passes the window itself to the callbacks.
	 */
	public TakePhotoPopupWindow( Activity context ) {
		this.context = context;
		tag = this;
	}

	/**
	 * The activity is read at construction, so the fragment should already be attached; tag stays
	 * null until show(Object) sets it.
	 */
	public TakePhotoPopupWindow( Fragment fragment ) {
		this.context = fragment.getActivity( );
		this.fragment = fragment;
	}

	public void setResultSize( int width, int height ) {
		this.requestPhotoWidth = width;
		this.requestPhotoHeight = height;
	}

	public void setCropSize( int width, int height ) {
		this.cropWidth = width;
		this.cropHeight = height;
	}

	public void setOnTakePhotoResultListener( OnTakePhotoResultListener listener ) {
		this.listener = listener;
	}

	/**
	 * Reuses the current tag, which is null for a fragment-built window unless show(Object) was
	 * called earlier.
	 */
	public void show( ) {
		show( tag );
	}

	/**
	 * 显示PopupWindow
	 *
	 * @param tag
	 *         TakePhotoPopupWindow.OnTakePhotoResultListener接口中回调函数第一个参数
	 */
	public void show( Object tag ) {
		// Since context is declared as Activity, this check fails only when it is null, such as
		// for a detached fragment.
		if ( ! ( context instanceof Activity ) )
			return;
		try {
			this.tag = tag;

			View popupView = initPopupView( );

			// Focusable, so the popup takes key events and an outside touch dismisses it.
			mPopupWindow = new PopupWindow( popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );

			mPopupWindow.setAnimationStyle( R.style.popupwindow_animation_style );
			mPopupWindow.setTouchable( true );
			mPopupWindow.setOutsideTouchable( true );
			// A bitmap drawable with no bitmap draws nothing, giving the popup a transparent
			// background.
			mPopupWindow.setBackgroundDrawable( new BitmapDrawable( context.getResources( ), (Bitmap) null ) );
			// Dims the whole host window; the dismiss listener or dismiss() restores full opacity.
			setBackgroundAlpha( 0.5f );
			// A View tag anchors the popup to that view's root; any other tag uses the activity's
			// decor view.
			if ( tag instanceof View )
				mPopupWindow.showAtLocation( ( (View) tag ).getRootView( ), Gravity.BOTTOM, 0, 0 );
			else
				mPopupWindow.showAtLocation( context.getWindow( ).getDecorView( ), Gravity.BOTTOM, 0, 0 );
			mPopupWindow.setOnDismissListener( ( ) -> setBackgroundAlpha( 1f ) );
		} catch ( Exception e ) {
			e.printStackTrace( );
		}
	}

	/**
	 * Requires an earlier show, since mPopupWindow is only created there.
	 */
	public void dismiss() {
		mPopupWindow.dismiss( );
		setBackgroundAlpha( 1f );
	}

	protected void setBackgroundAlpha( float alpha ) {
		WindowManager.LayoutParams lp = context.getWindow( ).getAttributes( );
		lp.alpha = alpha;
		context.getWindow( ).setAttributes( lp );
	}


	/**
	 * 处理Activity的onActivityResult方法
	 * <pre>
	 *  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
	 *      super.onActivityResult( requestCode, resultCode, data );
	 *      if ( photoPopupWindow != null )
	 *          photoPopupWindow.runWhenOnActivityResult( requestCode, resultCode, data );
	 *  }
	 * </pre>
	 */
	public void runWhenOnActivityResult( int requestCode, int resultCode, Intent data ) {
		// Any exception in handling is printed and swallowed, so the caller never sees a failure.
		try {
			// The result code is checked only for the crop. A cancelled capture is detected only by
			// the output file not existing, and a gallery cancel by a null intent.
			switch ( requestCode ) {
				case PHOTO_REQUEST_TAKEPHOTO: // 拍摄照片
					if ( savePictureFile.exists( ) ) {
						Bitmap bitmap = null;
						// Decoding happens before the listener call, so onGetPhoto gets the bitmap
						// already loaded into memory.
						if ( requestPhotoWidth > 0 && requestPhotoHeight > 0 ) {
							bitmap = handlePhoto( ( savePictureFile.getPath( ) ), requestPhotoWidth, requestPhotoHeight );
						}
						if ( listener != null ) {
							listener.onGetPhoto( tag, savePictureFile.getPath( ), bitmap );
						}
						// The crop starts only after onGetPhoto, so listeners always get the
						// uncropped result first.
						if ( cropWidth > 0 && cropHeight > 0 ) {
							Uri imageUri = Uri.fromFile( savePictureFile );
							// This authority must match the one launchCamera uses for the same
							// file.
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )//如果在Android7.0以上的系统使用的私有文件的操作方式
								imageUri = FileProvider.getUriForFile( context, "cn.pelrino.sme.fileprovider", savePictureFile );
							else
								imageUri = Uri.fromFile( savePictureFile );

							startPhotoZoom( imageUri );
						}
					} else if ( processChooseLisenter != null ) {
						processChooseLisenter.onCancle( );
					}
					break;
				case PHOTO_REQUEST_GALLERY:// 从相册中选取
					if ( data != null ) {
						// 得到图片的全路径
						Uri uri = data.getData( );
						String filePath = null;
						// The first row's DATA column becomes the path; getRealFilePath is the
						// fallback only when the resolver returns no cursor.
						Cursor cursor = context.getContentResolver( ).query( uri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null );
						if ( cursor != null ) {
							int columnIndex = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
							cursor.moveToFirst( );
							filePath = cursor.getString( columnIndex );
						} else
							filePath = getRealFilePath( context, uri );
						if ( cursor != null ) {
							cursor.close( );
						}

						Bitmap bitmap = null;
						if ( requestPhotoWidth > 0 && requestPhotoHeight > 0 ) {
							bitmap = handlePhoto( filePath, requestPhotoWidth, requestPhotoHeight );
						}
						if ( listener != null ) {
							listener.onGetPhoto( tag, filePath, bitmap );
						}
						if ( cropWidth > 0 && cropHeight > 0 ) {
							// The crop gets the original picked URI, not the resolved file path.
							startPhotoZoom( uri );
						}
					} else if ( processChooseLisenter != null ) {
						processChooseLisenter.onCancle( );
					}
					break;
				case PHOTO_REQUEST_CUT:// 裁剪图片
					// Without a listener or on any non-OK result, a crop is dropped silently.
					if ( listener != null && resultCode == Activity.RESULT_OK ) {
						// A non-null crop file means the crop activity wrote its output there, so
						// the bitmap is reloaded from that file.
						if ( cropPictureFile != null ) {
							Bitmap bitmap = ImageUtil.getBitmap( cropPictureFile );
							listener.onCropPhoto( tag, cropPictureFile.getPath( ), bitmap );
						} else if ( data != null ) {
							Bundle extras = data.getExtras( );
							if ( extras != null ) {
								// The cropped bitmap returned inline in the "data" extra when no
								// output file was set.
								Bitmap photo = extras.getParcelable( "data" );
								listener.onCropPhoto( tag, null, photo );
							} else
								listener.onCropPhoto( tag, null, null );
						} else
							listener.onCropPhoto( tag, null, null );
					}
					break;
				default:
					break;
			}
		} catch ( Exception e ) {
			e.printStackTrace( );
		}
	}

	/**
	 * 初始化POPUP
	 **/
	private View initPopupView( ) {
		View v = LayoutInflater.from( context ).inflate( R.layout.popupwindow_chosoe_picture, null );
		final TextView btn_takePhoto = v.findViewById( R.id.popupwindow_choose_picture_btn_takephoto );
		final TextView btn_choose = v.findViewById( R.id.popupwindow_choose_picture_btn_choose );
		final TextView btn_cancel = v.findViewById( R.id.popupwindow_choose_picture_btn_cancel );
		View.OnClickListener listener = new View.OnClickListener( ) {
			@Override
			public void onClick( View v ) {
				// For both launch buttons the popup is dismissed first, then the optional process
				// listener is told, then the activity is started.
				if ( v.equals( btn_takePhoto ) ) {
					dismiss( );
					if ( processChooseLisenter != null )
						processChooseLisenter.onCamera( );
					launchCamera( );
				} else if ( v.equals( btn_choose ) ) {
					dismiss( );
					if ( processChooseLisenter != null )
						processChooseLisenter.onGallery( );
					launchGallery( );
				} else if ( v.equals( btn_cancel ) ) {
					dismiss( );
				}
			}
		};

		btn_takePhoto.setOnClickListener( listener );
		btn_choose.setOnClickListener( listener );
		btn_cancel.setOnClickListener( listener );

		return v;
	}

	/**
	 * Stops early with a toast when AppConfig reports no SD card, and on Android M and later
	 * returns without launching unless both camera and storage checks pass.
	 */
	public void launchCamera( ) {
		if ( ! AppConfig.isExitsSdCard( ) ) {
			Toast.makeText( context, "\u6ca1\u6709\u68c0\u6d4b\u5230SD\u5361", Toast.LENGTH_SHORT ).show( );
			return;
		}

		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
			boolean cameraPermission = PermissionChecker.checkCameraPermissionAndRequest( context, null );
			boolean storagePermission = PermissionChecker.checkStoragePermissionAndRequest( context, null );
			if ( ! cameraPermission || ! storagePermission ) return;
		}

		// A new timestamped target file each call; null when the pictures directory cannot be
		// created.
		savePictureFile = getOutputMediaFile( );
		if ( savePictureFile == null )
			return;
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		// 指定存储路径，这样就可以保存原图了
		Uri imageUri = Uri.fromFile( savePictureFile );
		// On Android N and later the camera gets a FileProvider content URI with read and write
		// grants instead of a file URI.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )//如果在Android7.0以上的系统使用的私有文件的操作方式
		{
			imageUri = FileProvider.getUriForFile( context, "cn.pelrino.sme.fileprovider", savePictureFile );
			intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
			intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
		}
		intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );

		// Starting through the fragment sends the result to the fragment's onActivityResult, which
		// must forward it here.
		if ( fragment != null )
			fragment.startActivityForResult( intent, PHOTO_REQUEST_TAKEPHOTO );
		else
			context.startActivityForResult( intent, PHOTO_REQUEST_TAKEPHOTO );
	}

	public void launchGallery( ) {

		// The gallery needs only the storage check, with no platform-version condition.
		if ( ! PermissionChecker.checkStoragePermissionAndRequest( context, null ) ) return;

		Intent intent = new Intent( Intent.ACTION_PICK, null );
		intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" );
		if ( fragment != null )
			fragment.startActivityForResult( intent, PHOTO_REQUEST_GALLERY );
		else
			context.startActivityForResult( intent, PHOTO_REQUEST_GALLERY );
	}

	/**
	 * A null URI is ignored. Otherwise the crop activity gets read and write grants on the source
	 * URI.
	 */
	public void startPhotoZoom( Uri uri ) {
		if ( uri == null ) {
			return;
		}
		Intent intent = new Intent( "com.android.camera.action.CROP" );
		intent.setDataAndType( uri, "image/*" );
		intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
		intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
		// 设置裁剪
		intent.putExtra( "crop", "true" );
		// aspectX aspectY 是宽高的比例
		intent.putExtra( "aspectX", cropWidth );
		intent.putExtra( "aspectY", cropHeight );
		// outputX outputY 是裁剪图片宽高
		intent.putExtra( "outputX", cropWidth );
		intent.putExtra( "outputY", cropHeight );
		// The result is written to EXTRA_OUTPUT when a crop file exists. If no crop file could
		// be made, it is returned in the "data" extra, which the result handler then delivers.
		intent.putExtra( "return-data", false );
		// Derived from the source image's path, so it is null whenever that path cannot be
		// resolved.
		cropPictureFile = getCropOutputFile( uri );
		if ( cropPictureFile != null )
			intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( cropPictureFile ) );
		else
			intent.putExtra( "return-data", true );
		if ( fragment != null )
			fragment.startActivityForResult( intent, PHOTO_REQUEST_CUT );
		else
			context.startActivityForResult( intent, PHOTO_REQUEST_CUT );
	}

	/**
	 * Builds Pictures/<app name>/IMG_<yyyyMMdd_HHmmss>.jpg in public external storage, so two
	 * calls within the same second give the same file.
	 */
	private static File getOutputMediaFile( ) {
		File mediaStorageDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), SMEApplication.getInstance( ).getString( R.string.app_name ) );
		if ( ! mediaStorageDir.exists( ) ) {
			if ( ! mediaStorageDir.mkdirs( ) ) {
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date( ) );
		File mediaFile = new File( mediaStorageDir.getPath( ) + File.separator + "IMG_" + timeStamp + ".jpg" );

		return mediaFile;
	}


	/**
	 * Places the output in a crop folder beside the source with the same name; for example
	 * /p/App/IMG_1.jpg maps to /p/App/crop/IMG_1.jpg. Any exception, such as from an unresolved
	 * null path, is logged and yields null.
	 */
	private File getCropOutputFile( Uri uri ) {
		try {
			// Falls back to the fragment's context when the stored activity is null.
			Context context1 = context != null ? context : fragment.getContext( );
			String path = getRealFilePath( context1, uri );
			File file = new File( path );

			String dir = file.getParentFile( ).getPath( ) + File.separator + "crop";
			File cropDir = new File( dir );
			if ( ! cropDir.exists( ) ) { // 创建
				if ( ! cropDir.mkdirs( ) ) {
					return null;
				}
			}

			String name = file.getName( );
			String cropPath = dir + File.separator + name;
			File cropFile = new File( cropPath );
			// An existing file of that name is reused and overwritten by the crop; otherwise an
			// empty one is created, and null is returned if that fails.
			if ( ! cropFile.exists( ) ) {
				if ( ! cropFile.createNewFile( ) )
					return null;
			}
			return cropFile;
		} catch ( Exception e ) {
			logErr( e );
		}
		return null;
	}

	/**
	 * 通过指定图片路径和图片要压缩的宽高,返回压缩后的图片,此时图片已经loadmemory
	 */
	private Bitmap handlePhoto( String fileName, final int dstWidth, final int dstHeight ) {
		Bitmap bmp = null;
		try {
			File file = new File( fileName );
			if ( ! file.exists( ) )
				return null;
			BitmapFactory.Options rawOptions = new BitmapFactory.Options( );
			rawOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( fileName, rawOptions );
			final int rawWidth = rawOptions.outWidth;
			final int rawHeight = rawOptions.outHeight;
			// The sample size is the smaller of the two rounded ratios; for example a 4000 by 3000
			// image with both targets at 1000 gives ratios 3 and 4, so inSampleSize is 3.
			if ( rawHeight > dstHeight || rawWidth > dstWidth ) {
				final int widthRatio = Math.round( (float) rawHeight / (float) dstHeight );
				final int heightRatio = Math.round( (float) rawWidth / (float) dstWidth );
				rawOptions.inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
			}
			rawOptions.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile( fileName, rawOptions );
		} catch ( Exception e ) {
			logErr( e );
		} catch ( OutOfMemoryError oom ) {
			logErr( new Exception( oom.getMessage( ) ) );
		}
		return bmp;
	}

	/**
	 * onGetPhoto is called after a capture or pick, and onCropPhoto after a crop finishes with
	 * RESULT_OK.
	 */
	public interface OnTakePhotoResultListener {
		// 获取到了图片
		public void onGetPhoto( Object tag, String fileName, Bitmap bm );

		// 裁剪
		public void onCropPhoto( Object tag, String fileName, Bitmap bm );
	}

	public void setProcessChooseLisenter( ProcessChooseLisenter processChooseLisenter ) {
		this.processChooseLisenter = processChooseLisenter;
	}

	/**
	 * onCamera and onGallery fire just before the matching launch; onCancle fires when no capture
	 * file exists or the gallery returns no intent.
	 */
	public interface ProcessChooseLisenter {
		void onCamera( );

		void onGallery( );

		void onCancle( );
	}
}
