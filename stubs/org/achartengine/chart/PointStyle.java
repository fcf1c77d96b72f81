// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.chart;

/**
 * Marker drawn at each point of a line.
 */
public enum PointStyle {
	DIAMOND, CIRCLE, SQUARE, TRIANGLE
}
