/*
 * Lets the user choose a chart type and a period from two spinners, then opens that chart for the
 * period's dates. onResume loads the saved choices from a private preferences file and onStop
 * writes them back; instance state also carries them across recreation. sendMessage sends users
 * without trial access to the buy screen. Otherwise it counts the diary days in the range and
 * starts the chosen screen with the date range only when there is data.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import app.common.DateUtils;

public class ChartPeriodChooser extends PeriodChooserActivity{
	
	/**
	 * Static, so the chart choice is shared by every instance and outlives the activity.
	 */
	private static int chosenChart;
	private int chosenPeriod;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chartperiod_chooser);
    }
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Both spinners share this listener, and the spinner id decides which choice is updated.
		int parentId = parent.getId();
		if(parentId == R.id.chartchooser_spinner)
		{
			chosenChart = position;
		}
		else if (parentId == R.id.periodchooser_spinner)
		{
			// A period change goes through applyPeriodPreset before its index is kept for saving.
			applyPeriodPreset(position);
			chosenPeriod = position;
		}
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    
    /**
     * The layout is set again on restart, and onResume then binds both spinners to the new views.
     */
    @Override
	protected void onRestart() {
    	super.onRestart();
		setContentView(R.layout.chartperiod_chooser);
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs between onStart and onResume; onResume then reads both values from the preferences
		// that onStop saved.
		chosenChart = savedInstanceState.getInt("CHOOSEN_CHART");
		chosenPeriod = savedInstanceState.getInt("CHOOSEN_PERIOD");
	}
	
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	SharedPreferences settings = getSharedPreferences("CHOOSEN_PERIOD_CHART", Context.MODE_PRIVATE);
    	// When nothing has been saved, the defaults come from licenceManager.
    	chosenChart = settings.getInt("CHOOSEN_CHART", licenceManager.chartType);
    	
    	Spinner spinner = (Spinner) findViewById(R.id.chartchooser_spinner);
        spinner.setOnItemSelectedListener(this);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.charts, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(chosenChart);
        
        chosenPeriod = settings.getInt("CHOOSEN_PERIOD", licenceManager.periodIndex);
        // A stored index of 6 is never restored and falls back to licenceManager.periodIndex.
        chosenPeriod = (chosenPeriod == 6) ? licenceManager.periodIndex : chosenPeriod;
        
        periodSpinner = (Spinner) findViewById(R.id.periodchooser_spinner);
        periodSpinner.setOnItemSelectedListener(this);
        // Create an ArrayAdapter using the string array and a default spinner layout
        periodAdapter = ArrayAdapter.createFromResource(this,
                R.array.periods, android.R.layout.simple_spinner_item);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setSelection(chosenPeriod);
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("CHOOSEN_CHART", chosenChart);
		outState.putInt("CHOOSEN_PERIOD", chosenPeriod);
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		
		SharedPreferences settings = getSharedPreferences("CHOOSEN_PERIOD_CHART", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("CHOOSEN_CHART", chosenChart);
		editor.putInt("CHOOSEN_PERIOD", chosenPeriod);
	    // apply writes in the background, but later reads through the same preferences see the new
	    // values at once.
	    editor.apply();
	}
	
	public void sendMessage(View view) {
	    Intent intent = new Intent();
	    // Without trial access the buy screen opens, with the online or offline title and message
	    // chosen by network availability.
	    if (!licenceManager.hasTrialAccess(prefs))
	    {
	        String title = "";
	        String message = "";
	        if (isNetworkAvailable())
            {
                title = getString(R.string.infopro_title);
                message = getString(R.string.infopro_message1);
            }
            else
            {
                title = getString(R.string.infopro_title5);
                message = getString(R.string.infopro_message11);
            }
            openBuyScreen(title, message);
        }
	    else
        {
            // Both dates are turned into ISO strings for the day count query.
            String startDate = DateUtils.formatIsoDate(fromDate);
            String endDate = DateUtils.formatIsoDate(toDate);

            Log.i("ChartPerChr startDay: ", startDate);
            Log.i("ChartPerChr endDay: ", endDate);

            int countEntries = database.countDays(startDate, endDate);
            // When the range has no entries, a toast is shown and nothing opens.
            if(countEntries > 0)
            {
                // Cases 0 and 1 show licenceManager.rangeTop emotions. Case 2 shows every emotion in the
                // catalog.
                switch (chosenChart) {

                    case 0: {
                        intent = new Intent(this, screens.getPieChart());
                        intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_RANGE_TO_SHOW", licenceManager.rangeTop);
                        break;
                    }

                    case 1: {
                        intent = new Intent(this, screens.getLineChart());
                        intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_RANGE_TO_SHOW", licenceManager.rangeTop);
                        break;
                    }

                    case 2: {
                        intent = new Intent(this, screens.getPieChart());
                        intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_RANGE_TO_SHOW", database.getEmotionsDictionary().size());
                        break;
                    }

                    // Case 3 opens the emotion chooser in mode 3 instead of a chart.
                    case 3: {
                        intent = new Intent(this, screens.getEmotionChooser());
                        intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSECHART_OR_EMOTIONS", 3);
                        break;
                    }

                    default:
                        break;
                }

                // Every started screen gets both dates as extras.
                intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", fromDate);
                intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", toDate);
                startActivity(intent);
                this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
            else
            {
                Toast.makeText(getBaseContext(),
                               getString(R.string.chartchooser_noDataForPeriod),
                               Toast.LENGTH_LONG).show();
            }
        }
	}
}
