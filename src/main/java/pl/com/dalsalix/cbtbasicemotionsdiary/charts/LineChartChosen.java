/*
 * Variant of LineChart that plots only the emotions named in the CHOOSEN_EMOTIONS extra, at day,
 * week or month granularity taken from AGGREGATION_PERIOD. buildRenderers filters the series by
 * that name set instead of ranking and limiting them. The array is kept in chosenEmotions so that
 * the menu and the emotion chooser can pass it on. onCreate, fillSeries, createRenderers and the
 * chart view setup are inherited unchanged.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.charts;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DataSeries;
import app.common.DateUtils;

import model.ChoiceList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYSeriesRenderer;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class LineChartChosen extends LineChart {
	protected String[] chosenEmotions = null;

	@Override
	protected void inflateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.linechartchosen, menu);
	}

	@Override
	protected XYSeriesRenderer[] buildRenderers() {
		DatabaseHelper.Granularity granularity = DatabaseHelper.Granularity.DAY;

		Intent i = getIntent();

    	// 0 or any unlisted value keeps DAY; 1 selects WEEK and 2 selects MONTH.
    	int periodChoice = i.getIntExtra("pl.com.dalsalix.cbtbasicemotionsdiary.AGGREGATION_PERIOD", 0);
	    switch(periodChoice) {
	    case 0:
	 		break;
	    case 1: //week
	    	granularity = DatabaseHelper.Granularity.WEEK;
	    	break;
	    case 2: //month
	    	granularity = DatabaseHelper.Granularity.MONTH;
	    	break;
	    }
	    endDay = readEndDay(i);
		startDay = readStartDay(i);
		
		// Each returned label is one period at the chosen granularity, and its index matches the
		// value index used by fillSeries.
		List<String> aggregatedSeries = database.getDates(DateUtils.formatIsoDate(startDay),
				DateUtils.formatIsoDate(endDay), granularity);

		List<Date> daysList = new ArrayList<Date>();
		GregorianCalendar gc;
		for (int idx=0; idx< aggregatedSeries.size();idx++) {
			gc = new GregorianCalendar(
					DateUtils.getYear(aggregatedSeries.get(idx)), 
					DateUtils.getMonth(aggregatedSeries.get(idx))-1,
					DateUtils.getDayOfMonth(aggregatedSeries.get(idx)));
			daysList.add(gc.getTime());
		}

		// Series come without scores and unsorted, so lines, colours and point styles follow the
		// order the database returns.
		List<DataSeries> allSeries = DiaryExporter.toSeries(database.getAverageSnapshots(DateUtils.formatIsoDate(startDay),
				DateUtils.formatIsoDate(endDay), granularity));
		List<TimeSeries> resultSeries = new ArrayList<TimeSeries>();

		if (allSeries.size()>0) {
			// chosenEmotions is assigned only when some series exist; otherwise it stays null, is
			// passed on as null by the menu, and the chooser opens with nothing preselected.
			chosenEmotions = i.getStringArrayExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSEN_EMOTIONS");
			// A set gives constant-time label lookups, and duplicate names in the extra collapse.
			HashSet<String> selected = new HashSet<String>(Arrays.asList(chosenEmotions));

			ChoiceList emotions = database.getEmotionsDictionary();
			
			// Every series with a selected label is plotted, with no rangeTop limit and no
			// positive-average check, so all-zero series still appear.
			for (int idx=0; idx< allSeries.size();idx++) {
				String label = allSeries.get(idx).getLabel();
				
				if (selected.contains(label)) {
					TimeSeries series = new TimeSeries(emotions.keyOf(label));

					// Unlike the parent, labels are not added to selectedEmotions here;
					// showEmotionsChooser rebuilds that list from chosenEmotions instead.
					fillSeries(daysList, allSeries, idx, series);

					resultSeries.add(series);
				}
			}
		}
		
		// preparing the colour codes for line graphs
		return createRenderers(resultSeries);
	}

	@Override
	protected void updateTitle() {
		TextView titleView = (TextView) findViewById(R.id.linechart_title);
		titleView.setText(new StringBuilder(
            	getString(R.string.linechart_chosen)).append("\n") //$NON-NLS-1$
        		.append(DateUtils.formatDate(startDay))
        		.append(" - ").append(DateUtils.formatDate(endDay))); //$NON-NLS-1$
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
        switch (item.getItemId()) {
        // Switches to the top-ranked chart for the same period, and the chosen list is not passed
        // along.
        case R.id.topmenu_item11: { // chart line for all
			if (database.countDays(DateUtils.formatIsoDate(startDay),
					DateUtils.formatIsoDate(endDay))<=0) {
				Toast.makeText(getBaseContext(), getString(R.string.chartchooser_noDataForPeriod), Toast.LENGTH_LONG).show();
				return true;
			}

        	Intent intent = new Intent(this, DrawerActivity.screens.getLineChart());
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
        	startActivity(intent);
        	overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            return true;
        }
        // Reopens this chart with the same emotions. No aggregation extra is sent, so the new
        // screen falls back to DAY.
        case R.id.topmenu_item12: { // chart line for chosen
			if (database.countDays(DateUtils.formatIsoDate(startDay),
					DateUtils.formatIsoDate(endDay))<=0) {
				Toast.makeText(getBaseContext(), getString(R.string.chartchooser_noDataForPeriod), Toast.LENGTH_LONG).show();
				return true;
			}

        	Intent intent = new Intent(this, DrawerActivity.screens.getLineChartChosen());
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
        	intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSEN_EMOTIONS", chosenEmotions);
        	startActivity(intent);
        	overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * selectedEmotions is rebuilt from chosenEmotions, because buildRenderers here never fills it.
	 * A null array gives an empty list.
	 */
	@Override
	public void showEmotionsChooser(View v) {
		selectedEmotions = new ArrayList<String>();
		if (chosenEmotions != null) {
			Collections.addAll(selectedEmotions, chosenEmotions);
		}
		super.showEmotionsChooser(v);
	}
}
