/*
 * Activity that draws a time chart of the top-ranked emotions between a start and an end day, one
 * line per emotion, with AChartEngine. onCreate calls buildRenderers, which reads period dates and
 * average snapshots from the database, ranks the series and fills TimeSeries through fillSeries.
 * fillSeries also raises maxValue. onCreate then rounds maxValue, and configureRenderer and the
 * range calls set up multiRenderer. The chart view is created in onResume once per activity
 * instance, and zoom and pan listeners keep visibleStart and visibleEnd in step with the visible
 * axis. LineChartChosen overrides inflateMenu, buildRenderers and updateTitle, and reuses
 * createRenderers and fillSeries.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.charts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DataSeries;
import app.common.DateUtils;
import app.common.SeriesAverageComparator;

import model.ChoiceList;
import model.Snapshot;
import model.WeightedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class LineChart extends ChartActivity {

	/**
	 * Series index cycles through these styles; for example, the fifth series (idx 4) gets DIAMOND
	 * again.
	 */
	protected static PointStyle[] POINT_STYLES = new PointStyle[]{
		PointStyle.DIAMOND,
		PointStyle.CIRCLE,
		PointStyle.SQUARE,
		PointStyle.TRIANGLE
	};

	protected XYMultipleSeriesDataset dataset;
	protected XYMultipleSeriesRenderer multiRenderer;
	protected Date visibleStart;
	protected Date visibleEnd;
	/**
	 * Labels of the plotted emotions, collected in buildRenderers and handed to the emotion
	 * chooser by showEmotionsChooser.
	 */
	protected ArrayList<String>selectedEmotions = new ArrayList<String>();

	protected void inflateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.linechart, menu);
	}	

	protected XYSeriesRenderer[] buildRenderers() {

		Intent i = getIntent();
		endDay = readEndDay(i);
		startDay = readStartDay(i);

		// The licence manager gives the default number of lines; the intent extra may override it.
		int rangeTop = licenceManager.rangeTop;
		rangeTop = i.getIntExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_RANGE_TO_SHOW", rangeTop);

		List<Date> daysList = new ArrayList<Date>();
		DatabaseHelper.Granularity granularity = DatabaseHelper.Granularity.DAY;
		// Labels for the periods between startDay and endDay are fetched. Each label becomes the
		// x date at the same index as the value in fillSeries.
		List<String> aggregatedSeries = database.getDates(DateUtils.formatIsoDate(startDay),
				DateUtils.formatIsoDate(endDay), granularity);

		GregorianCalendar gc;
		// Each ISO date label becomes a Date at local midnight. The month is reduced by one
		// because GregorianCalendar months start at 0.
		for (int idx=0; idx< aggregatedSeries.size();idx++) {
			gc = new GregorianCalendar(
					DateUtils.getYear(aggregatedSeries.get(idx)), 
					DateUtils.getMonth(aggregatedSeries.get(idx))-1,
					DateUtils.getDayOfMonth(aggregatedSeries.get(idx)));
			daysList.add(gc.getTime());
		}

		List<WeightedItem> emotionScores = DiaryExporter.getEmotionScores(database, 
				DateUtils.formatIsoDate(startDay), 
				DateUtils.formatIsoDate(endDay));
		
		List<Snapshot> samples = database.getAverageSnapshots(DateUtils.formatIsoDate(startDay),
				DateUtils.formatIsoDate(endDay), granularity);
		List<DataSeries> allSeries = DiaryExporter.toSeriesWithScores(samples, emotionScores);
		List<TimeSeries> resultSeries = new ArrayList<TimeSeries>();

		if (allSeries.size()>0) {
			// The loop below takes series from the front of this sorted list, so the comparator's
			// order decides which emotions appear.
			Collections.sort(allSeries, new SeriesAverageComparator());

			ChoiceList emotions = database.getEmotionsDictionary();
			// Stops at whichever comes first: rangeTop, the number of selected emotion names, or
			// the first series without a positive average. For example, rangeTop 5 with 3 selected
			// names gives at most 3 lines.
			for (int idx=0; idx<rangeTop; idx++) {
				if (idx>=emotions.selectedNames().length) {
					break;
				}
				// The negated comparison also stops on a NaN average.
				if (!(allSeries.get(idx).getAverage()>0.0f)) {
					break;
				}

				String label = allSeries.get(idx).getLabel();
				TimeSeries series = new TimeSeries(emotions.keyOf(label));
				selectedEmotions.add(label);
				
				fillSeries(daysList, allSeries, idx, series);

				resultSeries.add(series);
			}
		}
		
		// preparing the colours for line graphs
		return createRenderers(resultSeries);
	}

	/**
	 * Recreates dataset, so series and renderers share indexes: the series at idx is drawn by
	 * renderers[idx].
	 */
	protected XYSeriesRenderer[] createRenderers(List<TimeSeries> resultSeries) {
		dataset = new XYMultipleSeriesDataset();
		XYSeriesRenderer[] renderers = 
				new XYSeriesRenderer[resultSeries.size()];

		for (int idx=0;idx<resultSeries.size();idx++) {
			dataset.addSeries(resultSeries.get(idx)); // adding series data
			renderers[idx] = new XYSeriesRenderer(); // this part is used to modify graph styles
			// Colours cycle modulo the palette length, so series beyond it reuse earlier colours.
			renderers[idx].setColor(licenceManager.chartColors[idx % licenceManager.chartColors.length]);
			renderers[idx].setPointStyle(POINT_STYLES[idx % POINT_STYLES.length]);
			renderers[idx].setFillPoints(true);
			renderers[idx].setLineWidth(toSp(3f)); 
		}
		return renderers;
	}

	 protected void configureRenderer() {
		// this part is used to modify the rendering of the whole mChart
		multiRenderer = new XYMultipleSeriesRenderer();
		multiRenderer.setZoomButtonsVisible(true);

		multiRenderer.setApplyBackgroundColor(true);
		multiRenderer.setBackgroundColor(getColorCompat(R.color.EmotionDiaryBackground));
		multiRenderer.setLegendTextSize(toSp(12f));
		multiRenderer.setLabelsTextSize(toSp(12f));
		
		multiRenderer.setMarginsColor(getColorCompat(R.color.EmotionDiaryBackground));
		multiRenderer.setPointSize(toSp(5f));
		multiRenderer.setShowGrid(true);
		multiRenderer.setGridColor(Color.LTGRAY);
		multiRenderer.setAxesColor(Color.BLACK);
		multiRenderer.setXLabelsColor(Color.BLACK);
		multiRenderer.setYLabelsColor(0, Color.BLACK);
		multiRenderer.setLabelsColor(Color.BLACK);
		multiRenderer.setShowAxes(true);
		
		// enabling horizontal panning and zooming only
		multiRenderer.setPanEnabled(true, false);
		multiRenderer.setZoomEnabled(true,false);
		
		multiRenderer.setYAxisMin(0.0);
		// maxValue must already be final here; onCreate runs buildRenderers and the rounding
		// before calling this method.
		multiRenderer.setYAxisMax(maxValue);
		
		multiRenderer.setInScroll(true);
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer.setXLabelsAngle(-45);
		multiRenderer.setXLabelsAlign(Paint.Align.LEFT);
	}
	/**
	 * Largest value seen by fillSeries across all plotted series. onCreate resets it before
	 * building and rounds it afterwards.
	 */
	protected double maxValue = 0.0;

	/**
	 * Pairs each value with the date at the same index in daysList. A series with more values than
	 * daysList has dates throws IndexOutOfBoundsException.
	 */
	protected void fillSeries(List<Date> daysList, List<DataSeries> allSeries,
			int idx, TimeSeries series) {
		float[] vals = allSeries.get(idx).getValues();

		for (int day=0; day<vals.length;day++) { 
			maxValue = Math.max(maxValue,vals[day]);
			series.add(daysList.get(day), vals[day]);
		}
	}

	protected void updateTitle() {
		TextView titleView = (TextView) findViewById(R.id.linechart_title);
		titleView.setText(new StringBuilder(
            	getString(R.string.linechart_top)).append("\n") //$NON-NLS-1$
        		.append(DateUtils.formatDate(startDay))
        		.append(" - ").append(DateUtils.formatDate(endDay))); //$NON-NLS-1$
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linechart);

		// Must start at zero because fillSeries only ever raises it.
		maxValue = 0.0;
		XYSeriesRenderer[] renderers = buildRenderers();

		// Leaves headroom above the top point, capped at 9. For example, 6.2 gives ceil 7, then 8;
		// 8.5 gives 9 + 1 = 10, capped to 9.
		maxValue = Math.ceil(maxValue)+1.0;
		maxValue = Math.min(maxValue, 9.0);

		configureRenderer();
		// startDay and endDay are treated as seconds and scaled to milliseconds for the time axis.
		Long rangeStartMillis = startDay * 1000l;
		Long rangeEndMillis = endDay * 1000l;

		// A single-day period is widened by one day on each side, so the axis does not have zero
		// width.
		if (DateUtils.formatIsoDate(startDay).equals(DateUtils.formatIsoDate(endDay))) {
			rangeStartMillis = rangeStartMillis- 1000l*60l*60l*24l;
			rangeEndMillis = rangeEndMillis+ 1000l*60l*60l*24l;
		}
		
		// The range is ordered x min, x max, y min, y max; the initial range is what a zoom reset
		// returns to.
		multiRenderer.setInitialRange(new double[]{rangeStartMillis,rangeEndMillis,0,maxValue});
		multiRenderer.setRange(new double[]{rangeStartMillis,rangeEndMillis,0,maxValue});

		for (XYSeriesRenderer renderer : renderers) {
			multiRenderer.addSeriesRenderer(renderer);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		inflateMenu(menu);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.topmenu_item10: { // chart line
        	
			// Opens nothing when the period has no recorded days, and only shows a toast.
			if (database.countDays(DateUtils.formatIsoDate(startDay),
					DateUtils.formatIsoDate(endDay))<=0) {
				Toast.makeText(getBaseContext(), getString(R.string.chartchooser_noDataForPeriod), Toast.LENGTH_LONG).show();
				return true;
			}

        	// Reopens this chart for the same period without the range extra, so the line count
        	// falls back to the licence default.
        	Intent intent = new Intent(this, DrawerActivity.screens.getLineChart());
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
        	startActivity(intent);
        	overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore state members from saved instance
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the chart view is built with the saved
        // renderer and its zoomed ranges instead of the freshly configured one.
        multiRenderer = (XYMultipleSeriesRenderer) savedInstanceState.getSerializable("current_multiRenderer"); //$NON-NLS-1$
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is built only once per instance; later resumes just repaint it.
        if (chartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linechart_chart);
            String localizedPattern = ((SimpleDateFormat) DateFormat
                    .getDateFormat(getApplicationContext())).toLocalizedPattern();
            chartView = ChartFactory.getTimeChartView(this, dataset, multiRenderer,
            		localizedPattern);
            updateTitle();
            chartView.setOnLongClickListener(chartLongClickListener);

            chartView.addZoomListener(new ZoomListener() {
            	
				@Override
				public void zoomApplied(ZoomEvent e) {
					// Axis limits are milliseconds, converted back to Dates.
					visibleStart = new Date((long) multiRenderer.getXAxisMin());
					visibleEnd = new Date((long) multiRenderer.getXAxisMax());
				}
				
				@Override
				public void zoomReset() {
					visibleStart = new Date((long) multiRenderer.getXAxisMin());
					visibleEnd = new Date((long) multiRenderer.getXAxisMax());
				}
			}, true,true);
            
            chartView.addPanListener(new PanListener() {
				
				@Override
				public void panApplied() {
					visibleStart = new Date((long) multiRenderer.getXAxisMin());
					visibleEnd = new Date((long) multiRenderer.getXAxisMax());
					
				}
			});
            
            layout.addView(chartView);
        } else {
            chartView.repaint();
        }
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current series renderer that is currently displayed
        outState.putSerializable("current_multiRenderer", multiRenderer); //$NON-NLS-1$
    }

    /**
     * Passes the plotted labels so the chooser can mark them, together with the current period.
     */
    public void showEmotionsChooser(View v) {
    	Intent intent = new Intent(this, DrawerActivity.screens.getEmotionChooser());
    	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_LIST_FLAG", true);
    	intent.putStringArrayListExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_LIST", selectedEmotions);
    	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
    	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
    	startActivity(intent);
    	overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
}
