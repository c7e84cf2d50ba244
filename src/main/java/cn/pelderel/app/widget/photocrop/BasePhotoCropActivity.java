/*
 * Sends every activity result to CropHelper.handleResult and supplies itself as the Activity that
 * CropHelper starts follow-up intents from. Subclasses provide the crop parameters and the crop
 * and cancel callbacks.
 */
package cn.pelderel.app.widget.photocrop;

import android.app.Activity;
import android.content.Intent;

/**
 * 需要裁剪图片的界面继承它：相册、拍照、裁剪的结果交给 CropHelper 处理
 */
public abstract class BasePhotoCropActivity extends Activity implements CropHandler {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public Activity getContext() {
		return this;
	}
}
