/*
 * Lets the user tick emotions from the selected dictionary entries and pick an aggregation period
 * before opening the chosen line chart. setupEmotionViews builds one label and one LabeledButton
 * per entry. It fills checkedByLabel, a map from button label to checked state, from either the
 * intent's list or the "CHOSEN_EMOTIONS" preferences, and restoreChecked pushes that map onto the
 * buttons. Saved instance state overrides map entries between onCreate and onResume. onStop writes
 * every button's state back to the preferences, and onRestart rebuilds the views from them.
 * sendMessage forwards the checked labels, the day range from the starting intent and the period.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.emotions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.common.LabeledButton;
import app.common.NextViewIdActivity;

import model.ChoiceList;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class EmotionChooser extends NextViewIdActivity implements
		AdapterView.OnItemSelectedListener {

	protected Spinner periodSpinner;
	protected int chosenPeriod;
	protected LabeledButton[] buttons;
	protected TextView[] labels;
	protected ArrayAdapter<CharSequence> periodAdapter;
	protected HashMap<String, Boolean> checkedByLabel = new HashMap<String, Boolean>();

	/**
	 * These fields are static, so every instance shares the day range. It is set from the intent
	 * in setupEmotionViews and forwarded by sendMessage.
	 */
	private static long startDay;
	private static long endDay;

	protected CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Buttons are matched by view id, so ids from nextViewId must be distinct for the
			// right label to be updated.
			for (LabeledButton button : buttons) {
				if (button.getId() == buttonView.getId()) {
					checkedByLabel.put(button.getLabel(), button.isChecked());
				}
			}
		}
	};

	private void restoreChecked() {
		for (LabeledButton button : buttons) {
			String label = button.getLabel();
			// Labels missing from the map default to unchecked.
			boolean checked = checkedByLabel.keySet().contains(label) ? checkedByLabel.get(label) : false;
			button.setChecked(checked);
		}

	}

	protected void setupEmotionViews() {

		Intent intent = getIntent();

		startDay = intent.getLongExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", 0);
		endDay = intent.getLongExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", 0);

		ChoiceList emotionsChoiceList = database.getEmotionsDictionary();
		String[] emotionsNames = emotionsChoiceList.selectedNamesByIndex();

		buttons = new LabeledButton[emotionsNames.length];
		labels = new TextView[emotionsNames.length];
		RelativeLayout checkBoxRelativeLayout = (RelativeLayout) findViewById(R.id.checkbox_layout);

		// The sizes below are in dp, scaled by density to pixels. At density 2.0 a label is 520 by
		// 80 px and a button 76 by 76 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams layoutParamLabels;
		RelativeLayout.LayoutParams layoutParamButtons;
		for (int i = 0; i < emotionsNames.length; i++) {

			layoutParamLabels = new RelativeLayout.LayoutParams(Math.round(260 * scale), Math.round(40 * scale));
			layoutParamLabels.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			layoutParamButtons = new RelativeLayout.LayoutParams(Math.round(38 * scale), Math.round(38 * scale));
			layoutParamButtons.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamButtons.setMargins(Math.round(1 * scale), Math.round(1 * scale),
					Math.round(1 * scale), Math.round(1 * scale));

			labels[i] = new TextView(context);
			labels[i].setId(nextViewId());
			labels[i].setPadding(Math.round(10 * scale), 0, 0, Math.round(7 * scale));
			// Odd rows get the dark backgrounds, so rows alternate, starting with light at index
			// 0.
			labels[i].setBackgroundResource(i % 2 == 1 ? R.drawable.inputdata_textview_dark : R.drawable.inputdata_textview_light);
			labels[i].setGravity(Gravity.BOTTOM);
			// The label shows the dictionary key for the name. The button keeps the name itself as
			// its label, which is the key used in checkedByLabel and the preferences.
			labels[i].setText(emotionsChoiceList.keyOf(emotionsNames[i]));
			if (i == 0) {
				layoutParamLabels.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				layoutParamLabels.addRule(RelativeLayout.BELOW, labels[i - 1].getId());
			}
			checkBoxRelativeLayout.addView(labels[i], layoutParamLabels);

			buttons[i] = new LabeledButton(context, emotionsNames[i]);
			buttons[i].setId(nextViewId());
			buttons[i].setBackgroundResource(i % 2 == 1 ? R.drawable.checkbox_frame_dark
					: R.drawable.checkbox_frame_light);

			// Each button sits at the bottom of its own label and below the previous button, which
			// keeps it in the same row as its label.
			layoutParamButtons.addRule(RelativeLayout.ALIGN_BOTTOM, labels[i].getId());
			if (i != 0) {
				layoutParamButtons.addRule(RelativeLayout.BELOW, buttons[i - 1].getId());
			}

			// The listener is attached after creation, so later setChecked calls from
			// restoreChecked also pass through it and write the same value back into the map.
			buttons[i].setOnCheckedChangeListener(checkedListener);

			checkBoxRelativeLayout.addView(buttons[i], layoutParamButtons);

		}

		// checked state comes from the intent's list or from the saved preferences
		if (intent.getBooleanExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_LIST_FLAG", false)) {
			// Intent names are added as checked without clearing the map, so entries already
			// present stay. The other branch replaces the map outright.
			ArrayList<String> checkedList = intent.getStringArrayListExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTIONS_LIST");
			for (String name : checkedList) {
				checkedByLabel.put(name, true);
			}
		} else {
			checkedByLabel = new HashMap<String, Boolean>();
			SharedPreferences emotionPreferences = getSharedPreferences("CHOSEN_EMOTIONS",
					Context.MODE_PRIVATE);
			for (String name : database.getEmotionsDictionary().selectedNames()) {
				checkedByLabel.put(name, emotionPreferences.getBoolean(name, false));
			}
		}
	}

	protected void inflateLayout() {
		setContentView(R.layout.emotion_chooser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateLayout();
		setupEmotionViews();
		// Only the period is read here. The checked states in the bundle are applied by
		// onRestoreInstanceState, which runs after onCreate and before onResume.
		if (savedInstanceState != null) {
			chosenPeriod = savedInstanceState.getInt("CHOOSEN_PERIOD");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		int parentId = parent.getId();
		if (parentId == R.id.emotinchooser_periodspinner) {
			chosenPeriod = pos;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The content view and all rows are rebuilt. Because onStop saved the states to
		// preferences, the non-intent branch reloads them before restoreChecked applies them.
		inflateLayout();
		setupEmotionViews();
		restoreChecked();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys must match those written by onSaveInstanceState, including the
		// "checkBoxArray_lenght" spelling. A missing count gives 0 and restores nothing.
		int length = savedInstanceState.getInt("checkBoxArray_lenght", 0);
		for (int i = 0; i < length; i++) {
			checkedByLabel.put(savedInstanceState.getString("checkBoxLabel" + i),
					savedInstanceState.getBoolean("checkBoxValue" + i));
		}
		chosenPeriod = savedInstanceState.getInt("CHOOSEN_PERIOD");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is set on every resume. The selection is reapplied from chosenPeriod so
		// that a restored period shows.
		restoreChecked();
		periodSpinner = (Spinner) findViewById(R.id.emotinchooser_periodspinner);
		periodSpinner.setOnItemSelectedListener(this);
		periodAdapter = ArrayAdapter.createFromResource(this, R.array.aggregation_periods,
				android.R.layout.simple_spinner_item);
		periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodSpinner.setAdapter(periodAdapter);
		periodSpinner.setSelection(chosenPeriod);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("checkBoxArray_lenght", buttons.length);
		for (int i = 0; i < buttons.length; i++) {
			outState.putString("checkBoxLabel" + i, buttons[i].getLabel());
			outState.putBoolean("checkBoxValue" + i, buttons[i].isChecked());
		}
		outState.putInt("CHOOSEN_PERIOD", chosenPeriod);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences emotionStates = getSharedPreferences("CHOSEN_EMOTIONS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = emotionStates.edit();
		for (LabeledButton button : buttons) {
			editor.putBoolean(button.getLabel(), button.isChecked());
		}
		editor.apply();
	}

	public void sendMessage(View view) {

		// Checked labels are packed at the front. With five buttons where the second and fourth
		// are checked, checkedLabels holds those two at indexes 0 and 1 and checkedCount is 2, so
		// the copy below yields a two-element array.
		String[] checkedLabels = new String[buttons.length];
		int checkedCount = 0;
		for (LabeledButton button : buttons) {
			if (button.isChecked()) {
				checkedLabels[checkedCount++] = button.getLabel();
			}
		}

		if (checkedCount == 0) {
			Toast.makeText(this.getBaseContext(), getString(R.string.emotionchooser_please_choose),
					Toast.LENGTH_LONG).show();
		} else {
			String[] chosenEmotions = new String[checkedCount];
			System.arraycopy(checkedLabels, 0, chosenEmotions, 0, checkedCount);
			Intent intent = new Intent(this, DrawerActivity.screens.getLineChartChosen());
			intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSEN_EMOTIONS", chosenEmotions);
			intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.CHOOSECHART_OR_EMOTIONS", 3);
			intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.START_DAY", startDay);
			intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.END_DAY", endDay);
			intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.AGGREGATION_PERIOD", chosenPeriod);

			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}

}
