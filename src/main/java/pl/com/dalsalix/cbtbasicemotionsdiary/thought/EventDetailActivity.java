/*
 * Abstract base screen for one diary event. It keeps the event's moment in seconds, its free-text
 * answers and an emotion-to-weight map in fields, and mirrors them into TextViews. onCreate runs
 * the subclass's initViews and initHandlers, and onResume looks the views up and fills them from
 * the fields. onStop and onSaveInstanceState copy the views' text back into the fields. The picker
 * callbacks, the emotion result for request code 0 and onRestoreInstanceState update the fields
 * before the next onResume shows them.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.thought;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.common.DateTimeParts;
import app.common.DateUtils;
import app.common.NextViewIdActivity;

import dialogs.DatePickerFragment;
import dialogs.TimePickerFragment;

import model.ChoiceList;
import model.WeightMap;

import diary.ThoughtRecord;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public abstract class EventDetailActivity extends NextViewIdActivity 
implements TimePickerFragment.OnTimeSetListener, DatePickerFragment.OnDateSetListener {

	protected abstract void initViews();
	protected abstract void initHandlers();	
	
	/**
	 * Emotion name to weight. onActivityResult and onRestoreInstanceState replace it with a new
	 * map, and onResume dereferences it, so it must be non-null by then.
	 */
	protected WeightMap emotionEvent;

	protected TextView dateView;
	protected TextView timeView;

	
	protected TextView bodySensationView;
	protected TextView emotionsView;
	protected TextView behaviourView;
	protected TextView thoughtView;
	protected TextView believeView;
	protected TextView circumstanciesView;

	protected ThoughtRecord helper;

	protected long timeInSeconds = 0;

	protected String bodySensation = "";
	protected String emotionsText = "";
	protected String behaviour = "";
	protected String thought = "";
	protected String believe = "";
	protected String circumstancies = "";

	/**
	 * Both picker callbacks set this to true; nothing in this class reads or resets it.
	 */
	protected boolean changed = false;
	
	protected long getTimeInSeconds(){ return this.timeInSeconds; }
	
	@Override
	public void onDateSet(final int year, final int month, final int day,
			final String tag) {
		// DateTimeParts takes milliseconds, so 1700 s becomes 1700000 ms here, and toSeconds
		// converts back after the date parts are replaced.
		final DateTimeParts date = new DateTimeParts(this.timeInSeconds * 1000);
		date.setDate(year, month, day);
		timeInSeconds = date.toSeconds();
        
		this.dateView.setText(DateUtils.formatDate(this.timeInSeconds));
        this.changed = true;
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled. Any result code other than RESULT_OK leaves emotionEvent
		// unchanged. Android delivers this before onResume, so new weights appear in the text
		// built there.
		switch(requestCode){
			// emotions chosen for the event
			case 0:
				switch (resultCode){
				case RESULT_OK:
					final WeightMap result = data.getParcelableExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT");
					this.emotionEvent = new WeightMap(result);
					break;
				}
				break;
		}
	}

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclass set-up runs before restored state or onResume touch the fields.
		initViews();
		initHandlers();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// The key says timeInMillis but holds the seconds value written by onSaveInstanceState.
		// Bundle.getString returns null for a missing key, so these text fields can become null
		// rather than "".
		this.timeInSeconds = state.getLong("timeInMillis", 0);
		this.bodySensation = state.getString("bodySensation");
		this.behaviour = state.getString("behaviour");
		this.thought = state.getString("thought");
		// "belive" has to match the key written in onSaveInstanceState.
		this.believe = state.getString("belive");
		this.circumstancies = state.getString("circumstancies");

		// Rebuilds the map from indexed pairs: a stored length of 2 reads
		// emotionName0/emotionValue0 and emotionName1/emotionValue1. A missing length yields an
		// empty map.
		this.emotionEvent = new WeightMap();	
		final int len = state.getInt("emotion2values_length", 0);
		for (int idx = 0; idx < len; ++idx){
			this.emotionEvent.getWeights().put(
					state.getString("emotionName" + String.valueOf(idx)), 
					state.getFloat("emotionValue" + String.valueOf(idx)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Views are found again on every resume and filled from the fields, so text kept by onStop
	    // or restored from the bundle reappears.
	    this.dateView = (TextView) findViewById(R.id.viewevent_date_text);
	    this.timeView = (TextView) findViewById(R.id.viewevent_time_text);
	    this.dateView.setText(DateUtils.formatDate(timeInSeconds));
        this.timeView.setText(DateUtils.formatShortTime(timeInSeconds));

	    this.bodySensationView = (TextView) findViewById(R.id.bodySensationTextView);
	    this.bodySensationView.setText(this.bodySensation);

	    this.emotionsView = (TextView) findViewById(R.id.emotionTextView);	    
        StringBuilder emotions = new StringBuilder();
        final ChoiceList emotionsDictionary = database.getEmotionsDictionary();
        // The text follows the dictionary's selectedNamesByIndex order, not the map's. Names
        // missing from the map or weighted 0 or less are skipped. Each entry is keyOf(name), ": ",
        // the weight with no decimals (2.6 gives "3") and ", ".
        for (final String emoName : emotionsDictionary.selectedNamesByIndex()){
            if (this.emotionEvent.getWeights().containsKey(emoName)){
                final float value = this.emotionEvent.getWeights().get(emoName);
                if (value > 0.0f){
                	emotions.append(emotionsDictionary.keyOf(emoName));
                	emotions.append(": ");
                	emotions.append(String.format("%.0f", value));
                	emotions.append(", ");
                }
            }
        }        
        // Drops the trailing ", ", so "a: 3, b: 5, " becomes "a: 3, b: 5". When nothing qualifies,
        // emotionsText is emptied.
        if (emotions.length() > 0) {
        	emotionsText = emotions.substring(0, emotions.length()-2); 
        } else {
        	emotionsText = "";
        }
        this.emotionsView.setText(emotionsText);
		
	    this.behaviourView = (TextView) findViewById(R.id.behaviourTextView);
	    this.behaviourView.setText(this.behaviour);

	    this.thoughtView = (TextView) findViewById(R.id.thoughtTextView);
	    this.thoughtView.setText(this.thought);

	    this.believeView = (TextView) findViewById(R.id.believeTextView);
	    this.believeView.setText(this.believe);
	    
	    this.circumstanciesView = (TextView) findViewById(R.id.circumstanciesTextView);
	    this.circumstanciesView.setText(this.circumstancies);		
	}

	@Override
	protected void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
		state.putLong("timeInMillis", this.timeInSeconds);
		
		// The views may hold edits, so their current text replaces each field before it is stored.
		this.bodySensation = this.bodySensationView.getText().toString();
		state.putString("bodySensation", this.bodySensation);
		
		this.behaviour = this.behaviourView.getText().toString();
		state.putString("behaviour", this.behaviour);
		
		this.thought = this.thoughtView.getText().toString();
		state.putString("thought", this.thought);
		
		this.believe = this.believeView.getText().toString();
		state.putString("belive", this.believe);

		this.circumstancies = this.circumstanciesView.getText().toString();
		state.putString("circumstancies", this.circumstancies);

		
		// Flattens the map into a count plus one name key and one value key per index, the same
		// names onRestoreInstanceState reads back.
		final String[] emotions = this.emotionEvent.getWeights().keySet().toArray(new String[0]);
		state.putInt("emotion2values_length", emotions.length);
		
		for(int idx = 0; idx < emotions.length; ++idx ){
			state.putString("emotionName" + String.valueOf(idx), emotions[idx]);
			state.putFloat("emotionValue" + String.valueOf(idx), emotionEvent.getWeights().get(emotions[idx]));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Keeps the views' text in the fields so the setText calls in the next onResume show the
		// same text.
		this.bodySensation = this.bodySensationView.getText().toString();
		this.emotionsText = this.emotionsView.getText().toString();
		this.behaviour = this.behaviourView.getText().toString();
		this.thought = this.thoughtView.getText().toString();
		this.believe = this.believeView.getText().toString();
		this.circumstancies = this.circumstanciesView.getText().toString();

	}

    @Override
	public void onTimeSet(final int hour, final int min, final String tag) {
		// Same millisecond round trip as onDateSet, with hour and minute set and 0 as the third
		// argument.
		final DateTimeParts date = new DateTimeParts(this.timeInSeconds * 1000);
		date.setTime(hour, min, 0);
		this.timeInSeconds = date.toSeconds();
        this.timeView.setText(DateUtils.formatShortTime(timeInSeconds));
        this.changed = true;
	}


}
