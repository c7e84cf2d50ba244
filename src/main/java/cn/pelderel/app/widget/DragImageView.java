/*
 * An ImageView subclass with no behaviour of its own. The two constructors allow creation from
 * code or from XML.
 */
package cn.pelderel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图显示控件，图片由BitmapManager.loadDragImageBitmap设置
 */
public class DragImageView extends ImageView {

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
