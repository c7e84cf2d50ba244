/*
 * A circular colour picker. onDraw paints a hue sweep around the centre and then a radial
 * white-to-transparent layer over it, so colours fade to white towards the middle. A marker ring
 * is drawn where the last touch landed. Each down or move event clamps the touch to the circle,
 * places the marker, and turns the touch's angle and distance from the centre into an HSV colour
 * with full value for the listener.
 */
package cn.pelderel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色盘：色相沿圆周变化，饱和度由圆心(白)向外增加。
 * 手指按下和移动时回调 onColorChange，抬起时回调 onColorStopChange。
 */
public class ColorPickView extends View {

	public interface OnColorChangedListener {
		/** 取到的颜色 (不透明) */
		void onColorChange(int color);

		/** 手指离开，取色结束 */
		void onColorStopChange();
	}

	/**
	 * The first and last colours are equal, so the sweep wraps around the circle without a seam.
	 */
	private static final int[] HUE_COLORS = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
			0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Negative coordinates mean nothing has been picked yet, so onDraw skips the marker. Touch
	 * handling always sets values of at least 0.
	 */
	private float mPointX = -1;
	private float mPointY = -1;
	private OnColorChangedListener mListener;

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPointPaint.setStyle(Paint.Style.STROKE);
		mPointPaint.setStrokeWidth(3);
		mPointPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The radius is inset 4 pixels from the shorter side's half. For example, a 200 by 300 view
	 * gives 100 - 4 = 96.
	 */
	private float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = getRadius();
		// Before layout, or in a very small view, the radius is zero or less, and nothing is
		// drawn.
		if (r <= 0) {
			return;
		}
		// The shaders are rebuilt on every draw, so they follow the current size and centre.
		mHuePaint.setShader(new SweepGradient(cx, cy, HUE_COLORS, null));
		canvas.drawCircle(cx, cy, r, mHuePaint);
		// The white layer is opaque at the centre and fully transparent at the radius. This
		// matches the saturation, which rises from 0 at the centre to 1 at the edge.
		mWhitePaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		canvas.drawCircle(cx, cy, r, mWhitePaint);
		if (mPointX >= 0) {
			canvas.drawCircle(mPointX, mPointY, 10, mPointPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Down and move are handled the same way, so a tap picks a colour as well as a drag.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float r = getRadius();
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// 圆外的点收回到圆周上
			if (distance > r) {
				// The offset is scaled back onto the circle. For r = 96 and a touch at dx = 200,
				// dy = 0, it becomes dx = 96, so the saturation is 1 and the hue is 0.
				dx = dx * r / distance;
				dy = dy * r / distance;
				distance = r;
			}
			mPointX = getWidth() / 2f + dx;
			mPointY = getHeight() / 2f + dy;
			invalidate();
			// 屏幕坐标 y 向下，角度顺时针增加，与 SweepGradient 的方向一致
			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			// atan2 gives angles from -180 to 180 degrees. Negative angles are moved into 0 to
			// 360, so a point straight above the centre, at -90, becomes 270.
			if (hue < 0) {
				hue += 360;
			}
			// Value is fixed at 1, so only hue and saturation change. The r > 0 check avoids
			// dividing by zero when the view has no size.
			int color = Color.HSVToColor(new float[] { hue, r > 0 ? distance / r : 0, 1f });
			if (mListener != null) {
				mListener.onColorChange(color);
			}
			// Consuming the down event is what makes the view receive the move and up events that
			// follow.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onColorStopChange();
			}
			// Lifting or cancelling only reports the end. The last colour was already sent during
			// the move events.
			return true;
		}
		// Any other action falls back to View's default handling.
		return super.onTouchEvent(event);
	}
}
