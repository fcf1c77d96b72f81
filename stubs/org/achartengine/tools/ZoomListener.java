// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.tools;

public interface ZoomListener {
	void zoomApplied(ZoomEvent event);

	void zoomReset();
}
