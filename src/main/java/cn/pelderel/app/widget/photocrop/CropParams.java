/*
 * Plain public fields with defaults, so a caller can change any of them after construction; only
 * the output Uri is computed, once, in the constructor.
 */
package cn.pelderel.app.widget.photocrop;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 一次裁剪的参数：宽高比、输出大小，裁剪结果写到外部存储的 crop_cache_file.jpg
 */
public class CropParams {

	public Uri uri;

	public int aspectX = 1;
	public int aspectY = 1;

	public int outputX = 300;
	public int outputY = 300;

	public CropParams() {
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_cache_file.jpg"));
	}
}
