// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
