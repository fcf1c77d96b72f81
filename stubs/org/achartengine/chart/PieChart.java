// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws each value of the series as a slice sized by its share of the total, in the colour of
 * the renderer at the same index, with the category written beside it.
 */
public class PieChart extends AbstractChart {
	private final CategorySeries dataset;
	private final DefaultRenderer renderer;
	private float centerX;
	private float centerY;
	private float radius;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * The library's PieChart also draws a legend of the categories when the renderer asks for one.
	 * This stub never draws a legend.
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		if (renderer.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		centerX = x + width / 2f;
		centerY = y + height / 2f;
		// Room is left around the pie for the labels.
		radius = Math.min(width, height) * 0.3f;
		double total = total();
		if (total <= 0) {
			return;
		}
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		paint.setTextSize(renderer.getLabelsTextSize());
		float angle = renderer.getStartAngle();
		for (int i = 0; i < dataset.getItemCount(); i++) {
			float sweep = (float) (dataset.getValue(i) / total * 360);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);

			double middle = Math.toRadians(angle + sweep / 2);
			float cos = (float) Math.cos(middle);
			float sin = (float) Math.sin(middle);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawLine(centerX + radius * cos, centerY + radius * sin,
					centerX + radius * 1.1f * cos, centerY + radius * 1.1f * sin, paint);
			paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(dataset.getCategory(i), centerX + radius * 1.15f * cos,
					centerY + radius * 1.15f * sin + paint.getTextSize() / 3, paint);
			angle += sweep;
		}
	}

	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		double total = total();
		float dx = x - centerX;
		float dy = y - centerY;
		if (total <= 0 || dx * dx + dy * dy > radius * radius) {
			return null;
		}
		double touched = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
		touched = ((touched % 360) + 360) % 360;
		double angle = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			angle += dataset.getValue(i) / total * 360;
			if (touched < angle) {
				return new SeriesSelection(i, dataset.getValue(i));
			}
		}
		return null;
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			total += dataset.getValue(i);
		}
		return total;
	}
}
