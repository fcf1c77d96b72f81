// Stand-in for the achartengine charting library: only the members the chart screens call.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

/**
 * The view that shows a chart. It keeps where it was last touched, so click listeners can ask
 * which chart element was hit.
 */
public class GraphicalView extends View {
	private final AbstractChart chart;
	private final Paint paint = new Paint();
	private float touchX = -1;
	private float touchY = -1;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The series point or slice under the last touch, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return chart.getSeriesAndPointForScreenCoordinate(touchX, touchY);
	}

	public void repaint() {
		postInvalidate();
	}

	/** This stand-in neither zooms nor pans, so the listeners are never called and not kept. */
	public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
	}

	public void addPanListener(PanListener listener) {
	}
}
