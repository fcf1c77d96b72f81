/*
 * Base for the pie chart screens. It keeps the reporting period, the AChartEngine series and
 * renderer, and the chart view that subclasses fill and build. readStartDay and readEndDay take
 * the period from intent extras and fall back to today-based values when an extra is missing or
 * zero. The series, renderer and date format are saved whole in the instance state, so a recreated
 * screen gets back the chart model it had.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.charts;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import app.common.DateTimeParts;
import app.common.DateUtils;
import app.common.NextViewIdActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public abstract class ChartActivity extends NextViewIdActivity {

	/**
	 * Period bounds, in the unit returned by DateUtils.getUnixTimeNow; subclasses set them from
	 * readStartDay and readEndDay.
	 */
	protected long startDay = 0;
	protected long endDay = 0;
	
	protected String dateFormat;
	
	/**
	 * Starts empty; subclasses add one category per slice and a matching series renderer.
	 */
	protected CategorySeries series = new CategorySeries("");
	protected DefaultRenderer renderer = new DefaultRenderer();
	protected GraphicalView chartView;
	
	/**
	 * Converts a size in scaled pixels to pixels for this display, so 12 sp at a scaled density of
	 * 2 gives 24.
	 */
	protected float toSp(float value) {
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
	}
	
	
	/**
	 * A missing or zero END_DAY means the period ends now.
	 */
	protected long readEndDay(Intent startingIntent) {
		long extractedEndDay = startingIntent.getLongExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", 0);
		if (extractedEndDay == 0) {
			extractedEndDay = DateUtils.getUnixTimeNow();
		} 
		return extractedEndDay;
	}
	
	protected long readStartDay(Intent startingIntent) {
		// A missing or zero START_DAY falls back to 00:00:00 on a day built from today's year and
		// month, with the day lowered by licenceManager.periodDays.
		long extractedStartDay = startingIntent.getLongExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", 0);
		if (extractedStartDay == 0) {
			DateTimeParts today = new DateTimeParts(DateUtils.getUnixTimeNow() * 1000);
			DateTimeParts periodStart = new DateTimeParts(today.getYear(), 
														today.getMonth(),
														today.getDay()-licenceManager.periodDays, 
														0, 0, 0);
			extractedStartDay = periodStart.toSeconds();
		}
		return extractedStartDay;
	}
	
	// Long clicks are consumed only when they hit a chart element
	View.OnLongClickListener chartLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			return chartView.getCurrentSeriesAndPoint() != null;
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);

	    // onRestoreInstanceState runs after onCreate, so these saved objects replace the ones
	    // filled during onCreate, before a subclass builds its chart in onResume.
	    series = (CategorySeries)savedInstanceState.getSerializable("current_series");
	    renderer = (DefaultRenderer)savedInstanceState.getSerializable("current_renderer");
	    dateFormat = savedInstanceState.getString("date_format");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    outState.putSerializable("current_series", series);
	    outState.putSerializable("current_renderer", renderer);
	    outState.putString("date_format", dateFormat);
	}  	

}
