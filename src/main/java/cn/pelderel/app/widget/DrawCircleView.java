/*
 * Draws a filled circle with a grey outline, filling the shorter side of the view.
 * changeCircleColor sets the fill and redraws it.
 */
package cn.pelderel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示一个实心圆，用来预览彩灯的颜色
 */
public class DrawCircleView extends View {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFillPaint.setColor(Color.WHITE);
		// 灰色描边，白色的圆在白底上也看得见
		mEdgePaint.setStyle(Paint.Style.STROKE);
		mEdgePaint.setStrokeWidth(2);
		mEdgePaint.setColor(Color.GRAY);
	}

	/** 改变圆的颜色 (ARGB) */
	public void changeCircleColor(int color) {
		// The alpha channel is kept, so a translucent colour shows the view's background through
		// the circle.
		mFillPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 2-pixel inset keeps the 2-pixel outline inside the view bounds. A view with no size
		// draws nothing.
		float r = Math.min(getWidth(), getHeight()) / 2f - 2;
		if (r <= 0) {
			return;
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mFillPaint);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mEdgePaint);
	}
}
