/*
 * A small replacement for achartengine's GraphicalView (the library is not served by a registry).
 * It draws an XY line chart: margins, background, axes, labels, optional grid, each series as a
 * line with its points. It neither pans nor zooms and draws no legend or axis titles.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The dataset and renderer are taken directly here, whereas the real library's public
	 * constructor takes a chart object.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] m = r.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top) {
			return;
		}
		canvas.drawColor(r.getMarginsColor());
		if (r.isApplyBackgroundColor()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, mPaint);
		}
		// 坐标范围：没有设定时取数据的范围
		double minX = r.getXAxisMin(), maxX = r.getXAxisMax();
		double minY = r.getYAxisMin(), maxY = r.getYAxisMax();
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				if (Double.isNaN(r.getXAxisMin())) minX = Double.isNaN(minX) ? s.getX(k) : Math.min(minX, s.getX(k));
				if (Double.isNaN(r.getXAxisMax())) maxX = Double.isNaN(maxX) ? s.getX(k) : Math.max(maxX, s.getX(k));
				if (Double.isNaN(r.getYAxisMin())) minY = Double.isNaN(minY) ? s.getY(k) : Math.min(minY, s.getY(k));
				if (Double.isNaN(r.getYAxisMax())) maxY = Double.isNaN(maxY) ? s.getY(k) : Math.max(maxY, s.getY(k));
			}
		}
		if (!(maxX > minX) || !(maxY > minY)) {
			return;
		}
		float xScale = (float) ((right - left) / (maxX - minX));
		float yScale = (float) ((bottom - top) / (maxY - minY));

		// 刻度、网格
		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(r.getLabelsTextSize());
		// Labels are spaced evenly from minX to maxX, so their values need not be round; the real
		// library picks rounded label steps, for the Y labels below as well.
		for (int i = 0; i <= r.getXLabels(); i++) {
			double value = minX + i * (maxX - minX) / r.getXLabels();
			float x = left + (float) ((value - minX) * xScale);
			if (r.isShowGrid()) {
				mPaint.setColor(r.getAxesColor());
				canvas.drawLine(x, top, x, bottom, mPaint);
			}
			mPaint.setColor(r.getXLabelsColor());
			mPaint.setTextAlign(r.getXLabelsAlign());
			canvas.drawText(label(value), x, bottom + r.getLabelsTextSize() * 4 / 3, mPaint);
		}
		for (int i = 0; i <= r.getYLabels(); i++) {
			double value = minY + i * (maxY - minY) / r.getYLabels();
			float y = bottom - (float) ((value - minY) * yScale);
			if (r.isShowGrid()) {
				mPaint.setColor(r.getAxesColor());
				canvas.drawLine(left, y, right, y, mPaint);
			}
			// Only the first Y scale's colour is used, since every series shares one Y range here,
			// unlike the real renderer's separate scales.
			mPaint.setColor(r.getYLabelsColor(0));
			mPaint.setTextAlign(r.getYLabelsAlign());
			canvas.drawText(label(value), left - 4, y + r.getLabelsTextSize() / 3, mPaint);
		}
		// 坐标轴
		mPaint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);

		// 各条折线和数据点
		canvas.save();
		canvas.clipRect(left - r.getPointSize(), top - r.getPointSize(),
				right + r.getPointSize(), bottom + r.getPointSize());
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			Path path = new Path();
			for (int k = 0; k < s.getItemCount(); k++) {
				float x = left + (float) ((s.getX(k) - minX) * xScale);
				float y = bottom - (float) ((s.getY(k) - minY) * yScale);
				if (k == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			mPaint.setColor(sr.getColor());
			mPaint.setStrokeWidth(sr.getLineWidth());
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, mPaint);
			if (sr.getPointStyle() == PointStyle.CIRCLE) {
				mPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int k = 0; k < s.getItemCount(); k++) {
					canvas.drawCircle(left + (float) ((s.getX(k) - minX) * xScale),
							bottom - (float) ((s.getY(k) - minY) * yScale), r.getPointSize(), mPaint);
				}
			}
			mPaint.setStyle(Paint.Style.FILL);
		}
		canvas.restore();
	}

	private static String label(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value)
				: String.format("%.1f", value);
	}
}
