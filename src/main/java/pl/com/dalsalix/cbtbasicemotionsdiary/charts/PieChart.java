/*
 * Pie chart screen of emotion scores for a period. onCreate loads the scores, fills the inherited
 * series and renderer, then styles the renderer. onResume builds the chart view once and adds it
 * to the layout. Up to rangeToShow emotions with a positive score get their own slice in sorted
 * order, and the rest are summed into one Others slice. Tapping a slice shows its label and value
 * in a toast, and the menu item opens the line chart for the same period.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.charts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DateUtils;

import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.SimpleSeriesRenderer;

import model.ChoiceList;
import model.WeightDescComparator;
import model.WeightedItem;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class PieChart extends ChartActivity {
	
	/**
	 * Subclasses swap the menu resource here while keeping onCreateOptionsMenu.
	 */
	protected void inflateMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.piechart, menu);
	}
	
	protected void loadChartData() {
		final Intent startingIntent = getIntent();
			
		endDay = readEndDay(startingIntent);
		startDay = readStartDay(startingIntent);
		
		List<WeightedItem> weightedItems = DiaryExporter.getEmotionScores(database, 
				DateUtils.formatIsoDate(startDay),	
				DateUtils.formatIsoDate(endDay));
			
		// When the extra is absent the limit is licenceManager.rangeTop, which also selects the
		// top title below.
		int rangeToShow = startingIntent.getIntExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_RANGE_TO_SHOW", licenceManager.rangeTop);
		if (weightedItems.size() > 0) {
			Collections.sort(weightedItems, new WeightDescComparator());
			ChoiceList emotionsDictionary = database.getEmotionsDictionary();		
			float scoresCounter = 0;
			
			int emotionsLimit = 0;
			// Items are taken from the front of the sorted list until rangeToShow slices exist,
			// the list ends, or a weight is not positive. With rangeToShow 3 and weights 5, 4, 2,
			// 1, 0 the slices are 5, 4 and 2, and emotionsLimit ends at 3.
			for (emotionsLimit = 0; 
					emotionsLimit < rangeToShow 
					&& emotionsLimit < weightedItems.size() 
					&& weightedItems.get(emotionsLimit).getWeight() > 0; 
					emotionsLimit++)
			{
				// The slice label is the dictionary key for the emotion name.
				series.add(emotionsDictionary.keyOf(weightedItems.get(emotionsLimit).getName()),
							weightedItems.get(emotionsLimit).getWeight());
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				// Colours cycle through chartColors; with four colours the fifth slice reuses the
				// first.
				renderer.setColor(licenceManager.chartColors[emotionsLimit % licenceManager.chartColors.length]);
				this.renderer.addSeriesRenderer(renderer);
			}
			
			// Everything left after the loop, zero weights included, is summed into one Others
			// slice; in the example above that is 1 + 0 = 1. When every item got a slice, no
			// Others slice is added.
			if (emotionsLimit < weightedItems.size()) {
				for (int i = emotionsLimit; i < weightedItems.size();i++) {
					scoresCounter += weightedItems.get(i).getWeight(); 
				}
				series.add(getString(R.string.piechart_others), 
						   scoresCounter);
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				// Others takes the next colour in the cycle after the last emotion slice.
				renderer.setColor(licenceManager.chartColors[emotionsLimit % licenceManager.chartColors.length]);
				this.renderer.addSeriesRenderer(renderer);
			}
		}
		
		String description = getString(rangeToShow == licenceManager.rangeTop
				? R.string.piechart_top : R.string.piechart_all);
		((TextView)this.findViewById(R.id.piechart_title)).setText(
		   new StringBuilder(description)
		     .append("\n").append(DateUtils.formatDate(startDay))
		     .append(" - ").append(DateUtils.formatDate(endDay)));
	}

	protected void configureChart() {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(getColorCompat(R.color.EmotionDiaryBackground));
		renderer.setLabelsTextSize(toSp(12));
		renderer.setZoomButtonsVisible(true);
		renderer.setStartAngle(0);
	    
	    renderer.setFitLegend(false);
	    renderer.setLabelsColor(Color.BLACK);  	    
	    // With the legend off, the slice labels alone name the emotions.
	    renderer.setShowLegend(false);
   
	    renderer.setPanEnabled(true);
	    renderer.setClickEnabled(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.piechart);
		// The layout must be set first, because loadChartData writes the title into
		// R.id.piechart_title.
		loadChartData();
		configureChart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		inflateMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.topmenu_item11) {
			Intent resultIntent = new Intent(this, DrawerActivity.screens.getLineChart());
			// The line chart receives the same bounds, so it shows the same period.
			resultIntent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
			resultIntent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
			startActivity(resultIntent);
			this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
 
	@Override
	protected void onResume() {
		super.onResume();
		
		// The view is created only on the first resume. Later resumes just repaint it, so no
		// second chart view is added to the layout.
		if (chartView == null) {
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.piechart_chart);
			chartView = ChartFactory.getPieChartView(this, series, renderer);
			chartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null when the tap hit no slice.
					SeriesSelection segmentSeries = chartView.getCurrentSeriesAndPoint();
					Toast toast;
					if (segmentSeries == null) {
						toast = Toast.makeText(context,
									 getString(R.string.piechart_no_chart_element_was_clicked),
									 Toast.LENGTH_SHORT);
					} else {
						toast = Toast.makeText(context,
								new StringBuilder(series.getCategory(segmentSeries.getPointIndex()))
									.append(" ").append(getString(R.string.piechart_has_average_value))
									.append(" ").append(String.format("%.2f", segmentSeries.getValue())).toString(),
								Toast.LENGTH_SHORT);	
					}
					toast.show();
				}
			});
			this.chartView.setOnLongClickListener(this.chartLongClickListener);
			layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			chartView.repaint();
		}		
		
	}
}
