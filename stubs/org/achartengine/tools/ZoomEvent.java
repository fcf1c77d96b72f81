// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine.tools;

/**
 * Passed to a zoom listener; this stand-in draws without zooming, so none is sent.
 */
public class ZoomEvent {
}
