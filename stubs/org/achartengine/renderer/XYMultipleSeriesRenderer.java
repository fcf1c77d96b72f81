// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Settings of a time chart: axes, grid, labels, the visible range and the line renderers.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private float legendTextSize = 12;
	private int marginsColor = Color.BLACK;
	private float pointSize = 3;
	private boolean showGrid = false;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private boolean showAxes = true;
	private int axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private float xLabelsAngle = 0;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	/**
	 * Nothing here reads the pan, zoom and inScroll flags or initialRange, whereas achartengine
	 * uses them for panning, zooming, charts inside a scroll view and zoom reset.
	 */
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean inScroll = false;
	private double xAxisMin = Double.MAX_VALUE;
	private double xAxisMax = -Double.MAX_VALUE;
	private double yAxisMin = Double.MAX_VALUE;
	private double yAxisMax = -Double.MAX_VALUE;
	private double[] initialRange;

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float textSize) {
		legendTextSize = textSize;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/**
	 * Both Y label colour methods ignore the scale, so one colour serves all scales in this stub,
	 * whereas achartengine keeps a colour per scale.
	 */
	public int getYLabelsColor(int scale) {
		return yLabelsColor;
	}

	/** Only scale 0 is drawn. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public float getXLabelsAngle() {
		return xLabelsAngle;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomXEnabled = enabledX;
		zoomYEnabled = enabledY;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	/** The range {xMin, xMax, yMin, yMax} a zoom reset returns to. */
	public void setInitialRange(double[] range) {
		initialRange = range;
	}

	/** Sets the visible range {xMin, xMax, yMin, yMax}. */
	public void setRange(double[] range) {
		xAxisMin = range[0];
		xAxisMax = range[1];
		yAxisMin = range[2];
		yAxisMax = range[3];
	}
}
