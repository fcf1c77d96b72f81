// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as a line with point markers over the renderer's x range (epoch
 * milliseconds) and y range, with a grid, dates on the x axis and a legend of the series titles.
 */
public class TimeChart extends AbstractChart {
	/**
	 * The x label count is fixed at five here. The library's charts take it from the renderer's
	 * x-label setting.
	 */
	private static final int X_LABELS = 5;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;
	/** Screen positions of the points last drawn, per series, for touch lookup. */
	private final List<List<PointF>> drawnPoints = new ArrayList<List<PointF>>();

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);

		float text = renderer.getLabelsTextSize();
		int legendRows = renderer.isShowLegend() ? (dataset.getSeriesCount() + 1) / 2 : 0;
		float left = x + text * 3;
		float top = y + text;
		float right = x + width - text * 4;
		float bottom = y + height - text * 5 - legendRows * renderer.getLegendTextSize() * 1.5f;
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		double minX = renderer.getXAxisMin();
		double maxX = renderer.getXAxisMax();
		double minY = renderer.getYAxisMin();
		double maxY = renderer.getYAxisMax();
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		double xScale = (right - left) / (maxX - minX);
		double yScale = (bottom - top) / (maxY - minY);

		// y labels and grid at whole steps, x labels and grid at even steps of the range
		paint.setTextSize(text);
		paint.setStrokeWidth(1);
		double yStep = Math.max(1, Math.ceil((maxY - minY) / 10));
		for (double value = Math.ceil(minY); value <= maxY; value += yStep) {
			float screenY = (float) (bottom - (value - minY) * yScale);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, screenY, right, screenY, paint);
			}
			paint.setColor(renderer.getYLabelsColor(0));
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(String.valueOf((int) value), left - text / 2, screenY + text / 3, paint);
		}
		// The pattern is used as given here, so a null format throws. The library's TimeChart
		// picks a date format from the span of the x range when none is set.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		for (int i = 0; i <= X_LABELS; i++) {
			double value = minX + (maxX - minX) * i / X_LABELS;
			float screenX = (float) (left + (value - minX) * xScale);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(screenX, top, screenX, bottom, paint);
			}
			paint.setColor(renderer.getXLabelsColor());
			paint.setTextAlign(renderer.getXLabelsAlign());
			String label = dateFormat.format(new Date((long) value));
			// A label slanted up from its anchor is moved down so that it stays below the axis.
			float rise = (float) (Math.sin(Math.toRadians(renderer.getXLabelsAngle())) * paint.measureText(label));
			rise = renderer.getXLabelsAlign() == Paint.Align.LEFT ? -rise
					: renderer.getXLabelsAlign() == Paint.Align.RIGHT ? rise : 0;
			float labelY = bottom + text * 1.5f + Math.max(0, rise);
			canvas.save();
			canvas.rotate(renderer.getXLabelsAngle(), screenX, labelY);
			canvas.drawText(label, screenX, labelY, paint);
			canvas.restore();
		}
		if (renderer.isShowAxes()) {
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		drawnPoints.clear();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
			List<PointF> points = new ArrayList<PointF>();
			for (int i = 0; i < series.getItemCount(); i++) {
				points.add(new PointF((float) (left + (series.getX(i) - minX) * xScale),
						(float) (bottom - (series.getY(i) - minY) * yScale)));
			}
			drawnPoints.add(points);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y, paint);
			}
			paint.setStrokeWidth(1);
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (PointF point : points) {
				drawPoint(canvas, point, seriesRenderer.getPointStyle(), renderer.getPointSize(), paint);
			}
			paint.setStyle(Paint.Style.FILL);
		}
		canvas.restore();

		if (renderer.isShowLegend()) {
			float legendText = renderer.getLegendTextSize();
			paint.setTextSize(legendText);
			paint.setTextAlign(Paint.Align.LEFT);
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				float legendX = x + text + (s % 2) * width / 2f;
				float legendY = y + height - (legendRows - s / 2) * legendText * 1.5f + legendText;
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				canvas.drawRect(legendX, legendY - legendText * 0.8f, legendX + legendText, legendY, paint);
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(dataset.getSeriesAt(s).getTitle(), legendX + legendText * 1.5f, legendY, paint);
			}
		}
	}

	private void drawPoint(Canvas canvas, PointF p, PointStyle style, float size, Paint paint) {
		Path path = new Path();
		switch (style) {
			case CIRCLE:
				canvas.drawCircle(p.x, p.y, size, paint);
				return;
			case SQUARE:
				canvas.drawRect(p.x - size, p.y - size, p.x + size, p.y + size, paint);
				return;
			case TRIANGLE:
				path.moveTo(p.x, p.y - size);
				path.lineTo(p.x + size, p.y + size);
				path.lineTo(p.x - size, p.y + size);
				break;
			case DIAMOND:
				path.moveTo(p.x, p.y - size);
				path.lineTo(p.x + size, p.y);
				path.lineTo(p.x, p.y + size);
				path.lineTo(p.x - size, p.y);
				break;
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		// A point counts as touched within three point sizes of its centre.
		float reach = renderer.getPointSize() * 3;
		for (int s = 0; s < drawnPoints.size(); s++) {
			List<PointF> points = drawnPoints.get(s);
			for (int i = 0; i < points.size(); i++) {
				if (Math.abs(points.get(i).x - x) <= reach && Math.abs(points.get(i).y - y) <= reach) {
					return new SeriesSelection(i, dataset.getSeriesAt(s).getY(i));
				}
			}
		}
		return null;
	}
}
