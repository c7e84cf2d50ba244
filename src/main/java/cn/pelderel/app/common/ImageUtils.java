/*
 * Reads and writes bitmaps in the app's private files directory and resizes them. saveImage picks
 * PNG or JPEG from the file name, the getters decode a stored file, and scaleImageSize and
 * zoomBitmap compute and apply a target size.
 */
package cn.pelderel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包（文件保存在应用的files目录下）
 */
public class ImageUtils {

	/**
	 * 保存图片（PNG，质量100）
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		// Quality is 100, but the format still follows the file name, so a name not ending in .png
		// is saved as JPEG.
		saveImage(context, fileName, bitmap, 100);
	}

	public static void saveImage(Context context, String fileName, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null || fileName == null || context == null) {
			return;
		}
		// MODE_PRIVATE replaces any existing file with the same name, and the finally block closes
		// the stream even if compress throws.
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 读取files目录下的图片，没有时返回null
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			// Returns null when the file is missing (the exception is caught) and also when the
			// stream cannot be decoded.
			return BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取files目录下的图片，按一半的大小解码
	 */
	public static Bitmap getCompressBitmap(Context context, String fileName) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 halves both width and height, so a 1000x800 image decodes as 500x400.
		opts.inSampleSize = 2;
		return BitmapFactory.decodeFile(context.getFileStreamPath(fileName).getAbsolutePath(), opts);
	}

	/**
	 * 计算缩放后的尺寸：长边不超过avg，保持比例
	 */
	public static int[] scaleImageSize(int[] img_size, int square_size) {
		if (img_size[0] <= square_size && img_size[1] <= square_size) {
			return img_size;
		}
		// Scales the longer side down to square_size: 800x600 with a limit of 400 gives a ratio of
		// 0.5 and a result of 400x300. Fractions are truncated.
		double ratio = square_size / (double) Math.max(img_size[0], img_size[1]);
		return new int[] { (int) (img_size[0] * ratio), (int) (img_size[1] * ratio) };
	}

	/**
	 * 放大缩小图片
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio can change: 200x100 resized to
		// 100x100 scales by 0.5 and 1.0.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
