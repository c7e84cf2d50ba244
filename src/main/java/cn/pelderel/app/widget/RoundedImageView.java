/*
 * An ImageView that clips its drawing to a centred circle whose diameter is the shorter side of
 * the view, so images are shown as circles.
 */
package cn.pelderel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的图片（头像）
 */
public class RoundedImageView extends ImageView {

	/**
	 * The path is reused across draws and rebuilt each time, so it follows size changes without
	 * allocating a new one.
	 */
	private final Path clip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is rebuilt from the current width and height. For a 100 by 80 view, it is
		// centred at (50, 40) with radius 40.
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving and restoring around the clip keeps it to this image's drawing only.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
