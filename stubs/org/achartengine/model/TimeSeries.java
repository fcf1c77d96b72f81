// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One line of a time chart: x is the date in epoch milliseconds, y the value.
 */
public class TimeSeries implements Serializable {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public synchronized void add(Date x, double y) {
		xs.add((double) x.getTime());
		ys.add(y);
	}

	public synchronized double getX(int index) {
		return xs.get(index);
	}

	public synchronized double getY(int index) {
		return ys.get(index);
	}

	public synchronized int getItemCount() {
		return xs.size();
	}
}
