/*
 * A small replacement for achartengine's ChartFactory (the library is not served by a registry).
 * Only the members that this app calls are here; the line chart is drawn by GraphicalView.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	/** A view that draws each series of the dataset as a line with the renderer at its index. */
	public static GraphicalView getLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null
				|| dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException(
					"The dataset and the renderer must be given and hold as many series as renderers");
		}
		return new GraphicalView(context, dataset, renderer);
	}
}
