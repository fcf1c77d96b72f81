// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.model;

/**
 * The chart element under the last touch: its point index in the series and its value.
 */
public class SeriesSelection {
	private final int pointIndex;
	private final double value;

	public SeriesSelection(int pointIndex, double value) {
		this.pointIndex = pointIndex;
		this.value = value;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public double getValue() {
		return value;
	}
}
