// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The series of one time chart; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset implements Serializable {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public synchronized void addSeries(TimeSeries timeSeries) {
		series.add(timeSeries);
	}

	public synchronized TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}
}
