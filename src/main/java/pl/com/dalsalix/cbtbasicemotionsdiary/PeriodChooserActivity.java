/*
 * Abstract screen for choosing a date range, holding its start and end in fromDate and toDate and
 * mirroring both into two text views. A spinner preset fills both through applyPeriodPreset, while
 * setPeriod opens a date picker seeded with the current bound. onDateSet then stores the picked
 * day and moves the spinner to position 6, the manual choice.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.DateTimeParts;
import app.common.DateUtils;
import app.common.NextViewIdActivity;

import dialogs.DatePickerFragment;

/**
 * Base screen for choosing period of time, either by preset position in spinner
 * or by picking start and end dates.
 *
 */
public abstract class PeriodChooserActivity extends NextViewIdActivity implements DatePickerFragment.OnDateSetListener, AdapterView.OnItemSelectedListener {
	protected ArrayAdapter<CharSequence> periodAdapter;
	protected Spinner periodSpinner;
	/**
	 * Both stay 0 until a preset or the picker sets them; picked and preset start days come from
	 * DateTimeParts.toSeconds at 00:00:00.
	 */
	protected long fromDate = 0;
	protected long toDate = 0;
	protected void applyPeriodPreset(int position) {
		DateTimeParts today;
		switch (position) {
			// Today: both bounds take the same current time.
			case 0:
				toDate = DateUtils.getUnixTimeNow();
				fromDate = toDate;
				((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
				((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
				break;
			case 1:
				// Presets 1 to 4 set fromDate to midnight 7, 14, 30 or 90 days before today and
				// toDate to now. Example: preset 2 starts at 00:00:00 fourteen days back.
				today = new DateTimeParts(DateUtils.getUnixTimeNow() * 1000);
				fromDate = new DateTimeParts(today.getYear(), today.getMonth(), today.getDay() - 7, 0, 0, 0).toSeconds();
				((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
				toDate = DateUtils.getUnixTimeNow();
				((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
				break;
			case 2:
				today = new DateTimeParts(DateUtils.getUnixTimeNow() * 1000);
				fromDate = new DateTimeParts(today.getYear(), today.getMonth(), today.getDay() - 14, 0, 0, 0).toSeconds();
				((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
				toDate = DateUtils.getUnixTimeNow();
				((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
				break;
			case 3:
				today = new DateTimeParts(DateUtils.getUnixTimeNow() * 1000);
				fromDate = new DateTimeParts(today.getYear(), today.getMonth(), today.getDay() - 30, 0, 0, 0).toSeconds();
				((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
				toDate = DateUtils.getUnixTimeNow();
				((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
				break;
			case 4:
				today = new DateTimeParts(DateUtils.getUnixTimeNow() * 1000);
				fromDate = new DateTimeParts(today.getYear(), today.getMonth(), today.getDay() - 90, 0, 0, 0).toSeconds();
				((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
				toDate = DateUtils.getUnixTimeNow();
				((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
				break;
			case 5:
				// Since the first stored date: fromDate comes from the database's earliest date.
				// If parsing throws, the previous fromDate is kept, and with no stored date the
				// range collapses to now.
				toDate = DateUtils.getUnixTimeNow();
				((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
				String firstDateStr = database.getDateBound(DatabaseHelper.RangeBound.BEGIN);
				try {
					fromDate = DateUtils.parseDate(firstDateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (firstDateStr == null) {
					fromDate = toDate;
				}
				((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
				break;
		}
	}
	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth,
			String tag) {
		// The tag tells which bound the picker set and matches those given in setPeriod; any other
		// tag changes neither bound but still moves the spinner.
		if (tag.equals("datePickerFrom")) {
			fromDate = new DateTimeParts(year, monthOfYear, dayOfMonth, 0, 0, 0).toSeconds();
			((TextView)findViewById(R.id.periodchooser_button6)).setText(DateUtils.formatDate(fromDate));
		}
		if (tag.equals("datePickerTo")) {
			toDate = new DateTimeParts(year, monthOfYear, dayOfMonth, 0, 0, 0).toSeconds();
			((TextView)findViewById(R.id.periodchooser_button8)).setText(DateUtils.formatDate(toDate));
		}
		// spinner position of manually chosen period
		periodSpinner.setSelection(6);
	}
    /**
     * Open date picker for start or end date, depending on button which was clicked.
     * 
     * @param origin Button which was clicked
     */
	public void setPeriod(View origin) {
        // Create the fragment
        FragmentManager fm = getFragmentManager();
        DialogFragment datePickerFrag;
        String tag = "";
        Bundle args;
        // Each bound has two buttons that open the same picker, passing the bound's current value
        // so the dialog starts there; any other view id throws.
        switch (origin.getId()) {
        	case R.id.periodchooser_button7:
        	case R.id.periodchooser_button8:
        		// Set the data as an argument to the fragment
        		args = new Bundle();
        		args.putLong("pl.com.dalsalix.cbtbasicemotionsdiary.DATE_PICKER_FRAGMENT_DATA", toDate);
        		datePickerFrag = new DatePickerFragment();
        		datePickerFrag.setArguments(args);
        		tag = "datePickerTo";
        		break;
        	case R.id.periodchooser_button5:
        	case R.id.periodchooser_button6:
        		// Set the data as an argument to the fragment
        		args = new Bundle();
        		args.putLong("pl.com.dalsalix.cbtbasicemotionsdiary.DATE_PICKER_FRAGMENT_DATA", fromDate);
        		datePickerFrag = new DatePickerFragment();
        		datePickerFrag.setArguments(args);
        		tag = "datePickerFrom";
        		break;
        	default:
        		throw new RuntimeException("Unknow button ID");
        }

	    // Show the fragment
	    datePickerFrag.show(fm, tag);
	}
}
