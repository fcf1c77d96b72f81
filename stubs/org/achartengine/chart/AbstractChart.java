// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.SeriesSelection;

/**
 * A chart that draws itself into a rectangle of a canvas and tells which of its elements lies
 * under a screen point.
 */
public abstract class AbstractChart {

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/** Returns null when no element of the last drawing lies under the point. */
	public abstract SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y);
}
