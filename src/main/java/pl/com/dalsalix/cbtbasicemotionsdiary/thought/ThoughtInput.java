/*
 * Collects a new thought record. Dialogs fill the text views, and buildEvent turns them into a
 * type-1 ThoughtRecord. insertData then validates the input, inserts the record and moves on to
 * the screen chosen by the pressed button. When the screen is started with a carried-over time,
 * the entry is stamped two minutes later and that timestamp is handed to the next input screen, so
 * a chain of entries keeps increasing times. ThoughtEdit subclasses it and overrides
 * initialisation, the error message and the save step.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.thought;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.common.DateUtils;
import app.common.NamedCount;
import app.common.StringUtils;

import dialogs.InputDialog;
import dialogs.ThoughtEditDialog;

import model.WeightMap;

import diary.EventInputClickHandler;
import diary.ThoughtRecord;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class ThoughtInput extends EventInputClickHandler implements
		InputDialog.Listener, ThoughtEditDialog.Listener {

	// ----------------------------------------------------------------------
	// // OBS£UGA DIALOGÓW
	// ----------------------------------------------------------------------

	@Override
	public boolean setFieldText(String txt, String tag) {
		boolean result = false;

		// Dialogs report back with the tag they were shown under. Only these three tags update a
		// view; any other tag returns false and changes nothing.
		switch (tag) {
		case "inputevent_body_sensation":
			bodySensationView.setText(txt);
			result = true;
			break;
		case "inputevent_circumstancies":
			circumstanciesView.setText(txt);
			result = true;
			break;
		case "inputevent_behaviour":
			behaviourView.setText(txt);
			result = true;
			break;
		}

		return result;
	}

	@Override
	public void fillThoughtFields(NamedCount thoughtAndBelief, String tag) {

		// Both tags fill the thought and its belief together. A count of 0 leaves the belief view
		// empty instead of showing 0.
		if (tag.equals("inputevent_thought") || tag.equals("inputevent_belive")) {
			thoughtView.setText(thoughtAndBelief.getName());
			believeView.setText((thoughtAndBelief.getCount() == 0) ? ""
					: String.valueOf(thoughtAndBelief.getCount()));

		}

	}

	// ----------------------------------------------------------------------
	// // INICJALIZACJA
	// ----------------------------------------------------------------------

	@Override
	protected void initViews() {

		emotionEvent = new WeightMap();

		Intent i = getIntent();

		if (i.hasExtra("pl.com.dalsalix.cbtbasicemotionsdiary_THOUHGHT_TIME_PAST")) {

			// two minutes after the passed time
			long time = i.getLongExtra("pl.com.dalsalix.cbtbasicemotionsdiary_THOUHGHT_TIME_PAST", 0) + 120;

			// Example: a passed time of 1000 s gives 1120 s here. If the time is left unchanged,
			// the next screen receives 1120 and starts at 1240.
			timeInSeconds = time;
			// changed marks the time as carried over. Only then does insertData pass the saved
			// timestamp on; otherwise the next screen starts from the current time.
			changed = true;

		}

		else

		{
			timeInSeconds = DateUtils.getUnixTimeNow();
		}

	}

	@Override
	protected void initHandlers() {
		setContentView(R.layout.thought_input);
	}

	// ----------------------------------------------------------------------
	// // WALIDACJA DANYCH
	// ----------------------------------------------------------------------

	protected void showAlert(String title, String message) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage(message);
		alertbox.setTitle(title);

		// The OK listener does nothing, so pressing the button just dismisses the alert.
		alertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertbox.create().show();

	}

	// ----------------------------------------------------------------------
	// // WALIDACJA DANYCH
	// ----------------------------------------------------------------------
	protected void showInputError() {
		showAlert(getString(R.string.inputevent_correctInput),
				getString(R.string.inputevent_please_fill_thought));
	}

	protected ThoughtRecord buildEvent() {

		String thought = thoughtView.getText().toString().trim();

		// The 1 is the record type that ThoughtView.openEvent routes to the thought view. The text
		// fields go into the slots ThoughtView.loadEvent reads back, and the event and remarks
		// slots stay empty. If building throws, insertData catches it and shows the input error.
		return new ThoughtRecord(
				getTimeInSeconds(), 1,
				"", bodySensationView.getText().toString().trim(),
				circumstanciesView.getText().toString().trim(), "",
				behaviourView.getText().toString().trim(), thought,
				NamedCount.parseCount(believeView.getText()
						.toString().trim()), emotionEvent);

	}

	protected boolean isInputValid() {
		// Only the thought, trimmed of surrounding whitespace, is checked; every other field may
		// stay empty.
		return StringUtils.isNotEmpty(thoughtView.getText().toString().trim());
	}

	// ----------------------------------------------------------------------
	// // ZAPIS I WSTECZ
	// ----------------------------------------------------------------------

	public void insertData(View v) {

		if (isInputValid()) {

			ThoughtRecord e = null;

			try {

				e = buildEvent();

			} catch (Exception e2) {

				e2.printStackTrace();
				// Nothing is saved or reported as written when the record cannot be built.
				showInputError();
				return;

			}

			// The record is inserted before the button id is examined. An unrecognised id
			// therefore returns with the record already stored and the screen still open.
			database.insertEvent(e);

			Intent activity;
			long time;
			switch (v.getId()) {
			case R.id.save_and_add_event:
				Toast.makeText(getBaseContext(), getString(R.string.inputdata_dataWritten),
						Toast.LENGTH_SHORT).show();
				activity = new Intent(this, screens.getEventInput());

				if (changed) {
					time = e.getTimestamp();
					activity.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary_THOUHGHT_TIME_PAST", time);
				}

				break;

			case R.id.save_and_add_thought:

				Toast.makeText(getBaseContext(), getString(R.string.inputdata_dataWritten),
						Toast.LENGTH_SHORT).show();
				activity = new Intent(this, screens.getThoughtInput());

				if (changed) {
					time = e.getTimestamp();
					activity.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary_THOUHGHT_TIME_PAST", time);
				}
				break;

			case R.id.save_and_finish:

				Toast.makeText(getBaseContext(), getString(R.string.inputdata_dataWritten),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// RESULT_OK goes to whichever activity started this screen, and the main screen is
				// started as well.
				setResult(Activity.RESULT_OK, intent);
				activity = new Intent(this, screens.getMain());

				break;

			default:
				return;
			}

			// The next screen is started, then this one finishes, and the fade transition applies
			// between them.
			startActivity(activity);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}

		else {
			showInputError();

		}

	}

}
