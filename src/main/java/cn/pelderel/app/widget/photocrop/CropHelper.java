/*
 * Builds intents for capturing a photo, picking an image from the gallery to crop, and cropping a
 * given uri. handleResult routes the results. A cancelled result calls onCropCancel. A successful
 * REQUEST_CROP passes the params uri to onPhotoCropped. A successful REQUEST_CAMERA starts a crop
 * of that same uri, which comes back as REQUEST_CROP. decodeUriAsBitmap reads the final image
 * through the content resolver.
 */
package cn.pelderel.app.widget.photocrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 构造相册裁剪、拍照、系统裁剪的Intent，并把结果交给 CropHandler
 */
public class CropHelper {

	public static final String TAG = "CropHelper";

	/** 从相册选图并裁剪 */
	public static final int REQUEST_CROP = 127;
	/** 拍照，之后再交给系统裁剪 */
	public static final int REQUEST_CAMERA = 128;

	/**
	 * Result codes other than OK and CANCELED, and request codes other than the two constants, are
	 * ignored.
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		// A cancel calls onCropCancel whatever the request was, including a cancelled camera
		// capture.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
		} else if (resultCode == Activity.RESULT_OK) {
			CropParams params = handler.getCropParams();
			switch (requestCode) {
			case REQUEST_CROP:
				Log.d(TAG, "Photo cropped!");
				// The cropped image is found through params.uri, because the crop intents ask for
				// output to that uri and not for data in the result.
				handler.onPhotoCropped(params.uri);
				break;
			case REQUEST_CAMERA:
				// 拍好的照片再交给系统裁剪，裁剪结果写回同一个uri
				handler.getContext().startActivityForResult(buildCropFromUriIntent(params), REQUEST_CROP);
				break;
			}
		}
	}

	/**
	 * The capture must be started with REQUEST_CAMERA and with the same uri as
	 * getCropParams().uri, because the follow-up crop reads from that uri.
	 */
	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	/**
	 * The gallery picker is asked to crop before returning, so its result is handled as
	 * REQUEST_CROP.
	 */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		return buildCropIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), params);
	}

	/**
	 * The crop both reads from and writes to params.uri, so the cropped image replaces the
	 * captured photo.
	 */
	public static Intent buildCropFromUriIntent(CropParams params) {
		return buildCropIntent(new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*"), params);
	}

	/**
	 * Adds the shared crop extras to both kinds of intent: aspect ratio, output size, JPEG output
	 * to params.uri, and return-data set to false, so no bitmap is carried in the result intent.
	 */
	private static Intent buildCropIntent(Intent intent, CropParams params) {
		return intent.putExtra("crop", "true")
				.putExtra("scale", true)
				.putExtra("aspectX", params.aspectX)
				.putExtra("aspectY", params.aspectY)
				.putExtra("outputX", params.outputX)
				.putExtra("outputY", params.outputY)
				.putExtra("return-data", false)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
				.putExtra("noFaceDetection", true)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * Returns null when the stream cannot be opened or read, and also when BitmapFactory cannot
	 * decode it.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
