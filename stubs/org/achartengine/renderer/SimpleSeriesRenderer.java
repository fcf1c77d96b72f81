// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Settings of one series or pie slice.
 */
public class SimpleSeriesRenderer implements Serializable {
	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
