/*
 * Pie chart variant that gives a slice only to the emotions listed in the CHOOSEN_EMOTIONS extra
 * and sums every other score into one Others slice. It reuses the parent's onCreate, styling and
 * chart view, and replaces only the menu, the data loading, the title and the line chart menu
 * item.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.charts;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.common.DateUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.achartengine.renderer.SimpleSeriesRenderer;

import model.ChoiceList;
import model.WeightedItem;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class PieChartChosen extends PieChart {
	
	@Override
	protected void inflateMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.piechartchosen, menu);
	}
	
	@Override
	protected void loadChartData() {
		final Intent startingIntent = getIntent();
			
		endDay = readEndDay(startingIntent);
		startDay = readStartDay(startingIntent);
		
		String [] choosenEmotions  = startingIntent.getStringArrayExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSEN_EMOTIONS");
		// A set turns the per-item name check below into a lookup.
		Set<String> chosenEmotionsSet = new HashSet<String>(Arrays.asList(choosenEmotions));
	
		List<WeightedItem> weightedItems = DiaryExporter.getEmotionScores(database, 
				DateUtils.formatIsoDate(startDay),	
				DateUtils.formatIsoDate(endDay));
	
		// Items stay in the order getEmotionScores returns them; nothing is sorted here.
		if (weightedItems.size() > 0) {
			ChoiceList emotionsDictionary = database.getEmotionsDictionary();		
			float scoresCounter = 0;			
			int i;
			for (i = 0; i < weightedItems.size(); i++) {
				if (chosenEmotionsSet.contains(weightedItems.get(i).getName())) {
					series.add(emotionsDictionary.keyOf(weightedItems.get(i).getName()),
							   weightedItems.get(i).getWeight());
					SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
					// The colour index is the item's position in the full list, not among the
					// chosen ones. With items A 5, B 3, C 2 and A and C chosen, A gets colour 0, C
					// colour 2, and Others (B's 3) colour 3, each taken modulo the palette size.
					renderer.setColor(licenceManager.chartColors[i % licenceManager.chartColors.length]);
					this.renderer.addSeriesRenderer(renderer);
					
				} else {
					scoresCounter += weightedItems.get(i).getWeight(); 
				}
			}

			// Others is added whenever there are scores, even when its sum is zero because every
			// item was chosen.
			series.add(getString(R.string.piechart_others), 
					   scoresCounter);
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(licenceManager.chartColors[i % licenceManager.chartColors.length]);
			this.renderer.addSeriesRenderer(renderer);
		}

		((TextView)this.findViewById(R.id.piechart_title)).setText(
		   new StringBuilder(getString(R.string.piechart_chosen))
		     .append("\n").append(DateUtils.formatDate(startDay))
		     .append(" - ").append(DateUtils.formatDate(endDay)));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This item comes from the piechartchosen menu; any other item goes to PieChart's handler.
		if (item.getItemId() == R.id.topmenu_item10) {
			Intent resultIntent = new Intent(this, DrawerActivity.screens.getLineChart());
			resultIntent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
			resultIntent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
			startActivity(resultIntent);
			this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

}
