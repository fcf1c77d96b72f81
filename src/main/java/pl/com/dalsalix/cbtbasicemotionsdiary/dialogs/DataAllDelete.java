/*
 * Settings dialog that wipes all diary data after the user confirms. If the database helper
 * reports a background task running, only a message is shown. Otherwise the main screen is
 * started, and the samples, emotion and event tables are dropped and rebuilt, with the emotion
 * dictionary refilled.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.dialogs;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Toast;

import app.common.ActivityRegistry;

import android.preference.DialogPreference;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class DataAllDelete extends DialogPreference {
	
	public DataAllDelete(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	} 
	/**
	 * defStyle is not passed on; this behaves like the two-argument constructor.
	 */
	public DataAllDelete(Context context, AttributeSet attrs, int defStyle)
	{
	    this(context, attrs);
	}
	
	/**
	 * Filled by initActivityRegistry when a deletion is confirmed.
	 */
	public ActivityRegistry activityRegistry;

	private DatabaseHelper getDiaryDatabase() {
		return DatabaseHelper
				.getInstance(getContext());
	}
	
	private void initActivityRegistry() {
		
		activityRegistry = ActivityRegistry
				.getInstance();
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// Cancelling the dialog leaves all data untouched.
		if (positiveResult) {
			// While a background task holds the database, deletion is refused with a message.
			if (!getDiaryDatabase().backgroundTaskRunning) {
				Toast.makeText(
						getContext(),
						getContext().getString(R.string.main_dataRemoved),
						Toast.LENGTH_LONG).show();
				
				initActivityRegistry();
				
				getContext().startActivity(
						new Intent(getContext(), activityRegistry.getMain()));
				
				final DatabaseHelper diaryDatabase = getDiaryDatabase();
				
				// Samples, emotions dictionary and events are dropped first. The tables are then
				// created anew, ids starting over, and only after that is the dictionary refilled
				// with the default emotions.
				diaryDatabase.dropTable(diaryDatabase.getSamplesTableName());
				diaryDatabase.dropTable(diaryDatabase.getEmotionsTableName());
				diaryDatabase.dropTable(diaryDatabase.getEventsTableName());
				
				diaryDatabase.createSamplesTable();
				diaryDatabase.createEventsTable();
				diaryDatabase.createEmotionDictionaryTable();
				diaryDatabase.fillEmotionDictionary();
			} else {
				Toast.makeText(
						getContext(),
						getContext().getString(R.string.task_started_message),
						Toast.LENGTH_LONG).show();				
			}
		}
	}
	 

}
