/*
 * Draws one dot per ViewPager page, filled for the current page and outlined for the others.
 * setViewPager registers the indicator as the pager's page-change listener and reads the current
 * page. onPageSelected updates that page and redraws.
 */
package cn.pelderel.app.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	/**
	 * This is the index of the filled dot. It is updated only by setViewPager and by
	 * onPageSelected.
	 */
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// setOnPageChangeListener replaces any listener already set on the pager, so only this
		// indicator receives page changes from it.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// The dot size follows the view height: the radius is a third of it, and dots are four
		// radii apart, centre to centre.
		float radius = getHeight() / 3f;
		float gap = radius * 4;
		// The row of dots is centred. With a width of 300, a height of 30 and 3 pages, the radius
		// is 10, the gap is 40, and the centres fall at 110, 150 and 190.
		float left = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			// The paint style is set on every pass because one Paint is shared by the filled dot
			// and the outlined dots.
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a finished page selection moves the filled dot. Scroll progress is ignored.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
