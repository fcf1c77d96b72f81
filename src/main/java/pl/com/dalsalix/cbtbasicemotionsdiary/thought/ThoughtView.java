/*
 * Shows one stored thought record and edits it in place. Long-clicking a field opens a dialog or
 * picker, and each confirmed change is written into helper and saved at once through saveEvent.
 * helper is the record on screen, and loadEvent copies its slots into the fields the views
 * display. Flings and the previous/next buttons open the neighbouring record from the database,
 * replacing this screen with the view that matches that record's type. The edit button starts
 * ThoughtEdit for a result and the record is then reloaded from the database; confirming a delete
 * finishes the screen.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.thought;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.common.DateTimeParts;
import app.common.NamedCount;

import dialogs.BeliefEditDialog;
import dialogs.DatePickerFragment;
import dialogs.DeleteDialog;
import dialogs.FieldEditDialog;
import dialogs.InputDialog;
import dialogs.ThoughtEditDialog;
import dialogs.TimePickerFragment;

import model.WeightMap;

import diary.ThoughtRecord;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper.Direction;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class ThoughtView extends EventDetailActivity implements
		DeleteDialog.Listener, FieldEditDialog.Listener, InputDialog.Listener,
		BeliefEditDialog.Listener, ThoughtEditDialog.Listener {


	// ----------------------------------------------------------------------
	// // OBS£UGA DOTYKU EKRANU
	// ----------------------------------------------------------------------

	protected static double touchSlop;
	/**
	 * Set on each fling to four times the scaled paging touch slop. The fields are static, so
	 * every instance shares them. Example: a slop of 16 px allows 64 px of vertical travel.
	 */
	protected static double flingThreshold;
	protected static double minFlingVelocity;

	/**
	 * Created in onResume; dispatchTouchEvent feeds every touch to it before the views see the
	 * touch.
	 */
	protected GestureDetector gestureDetector;

	protected android.view.GestureDetector.OnGestureListener gestureListener = new android.view.GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(android.view.MotionEvent e1,
				android.view.MotionEvent e2, float velocityX, float velocityY) {

			ThoughtRecord event;
			boolean consumed = super.onFling(e1, e2, velocityX, velocityY);

			// Flings are ignored while the drawer is open or when the superclass listener already
			// handled them. Otherwise the fling is reported as consumed, whether or not it counts
			// as a swipe.
			if (!drawerOpen
					&& !consumed

			) {
				ViewConfiguration vc = ViewConfiguration.get(context);

				// The thresholds are recomputed on every fling; the scaled values are already in
				// pixels for the current display density.
				touchSlop = vc.getScaledPagingTouchSlop();
				minFlingVelocity = vc.getScaledMinimumFlingVelocity();

				flingThreshold = touchSlop * 4;

				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();

				// A fling counts as a horizontal swipe when the vertical travel stays under the
				// threshold and, multiplied by 2.5, is still below the horizontal travel. Example
				// with a 64 px threshold: dx = -200, dy = 30 passes (30 < 64, 75 < 200), while dy
				// = 90 fails.
				if ((Math.abs(dy) < flingThreshold)
						&& ((Math.abs(dy) * 2.5) < Math.abs(dx))) {

					// A leftward swipe (negative dx) opens the next record and a rightward one
					// opens the previous record. At either end a toast says there is no further
					// record.
					if (dx < 0) {
						event = database.getNeighbourEvent(
								helper, Direction.NEXT);
						if (event != null) {
							openEvent(event, 1);
						} else {
							Toast.makeText(getBaseContext(),
									getString(R.string.viewevent_lastevent),
									Toast.LENGTH_LONG).show();
						}
					}

					else {
						event = database.getNeighbourEvent(
								helper, Direction.PREVIOUS);
						if (event != null) {
							openEvent(event, -1);
						} else {
							Toast.makeText(getBaseContext(),
									getString(R.string.viewevent_firstevent),
									Toast.LENGTH_LONG).show();
						}
					}

				}

				consumed = true;

			}

			return consumed;
		}
	};

	// ----------------------------------------------------------------------
	// // OBS£UGA EDYTOWANIA W MIEJSCU
	// ----------------------------------------------------------------------

	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// One listener serves every field; onFieldLongClick picks the dialog by view id.
			return onFieldLongClick(v);
		}
	};

	// ----------------------------------------------------------------------
	// // OBS£UGA DIALOGÓW
	// ----------------------------------------------------------------------

	@Override
	public boolean setFieldText(String txt, String tag) {
		boolean result = false;

		// The record slots are swapped relative to the labels (see loadEvent). Body sensation text
		// is therefore stored with setBehaviour, and behaviour text with setThought.
		switch (tag) {
		case "inputevent_body_sensation":
			bodySensationView.setText(txt);
			helper.setBehaviour(txt);
			result = true;
			break;
		case "inputevent_circumstancies":
			circumstanciesView.setText(txt);
			// The edited text already holds the remarks, so the record is rebuilt with empty
			// remarks (as ThoughtEdit saves it) to keep them from being joined in again on load.
			final int id = helper.getId();
			helper = new ThoughtRecord(helper.getTimestamp(), helper.getType(), helper.getEvent(),
					helper.getBehaviour(), txt, "", helper.getThought(), helper.getBodySensation(),
					helper.getIntensity(), helper);
			// The id is copied onto the rebuilt record so saveEvent overwrites the same row.
			helper.setId(id);
			result = true;
			break;
		case "inputevent_behaviour":
			behaviourView.setText(txt);
			helper.setThought(txt);
			result = true;
			break;
		}

		// Each recognised field change is saved at once. An unknown tag saves nothing and returns
		// false, and that includes the emotions tag from onFieldLongClick.
		if (result)
			saveEvent();

		return result;
	}

	@Override
	public void fillThoughtFields(NamedCount thoughtAndBelief, String tag) {

		// Thought and belief are edited together: the thought goes into the body-sensation slot
		// and the belief count into intensity. saveEvent runs even when the tag is neither of
		// these.
		if (tag.equals("inputevent_thought") || tag.equals("inputevent_belive")) {
			thoughtView.setText(thoughtAndBelief.getName());
			believeView.setText((thoughtAndBelief.getCount() == 0) ? ""
					: String.valueOf(thoughtAndBelief.getCount()));
			helper.setBodySensation(thoughtAndBelief.getName());
			helper.setIntensity(thoughtAndBelief.getCount());

		}
		saveEvent();
	}

	// ----------------------------------------------------------------------
	// // INICJALIZACJA
	// ----------------------------------------------------------------------

	@Override
	protected void initViews() {

		Intent i = getIntent();

		// The record arrives under the same PARCEL key that openEvent writes when moving to a
		// neighbour.
		helper = (ThoughtRecord) i
				.getParcelableExtra("pl.com.dalsalix.cbtbasicemotionsdiary.PARCEL");
		loadEvent(helper);

	}

	@Override
	protected void initHandlers() {

		setContentView(R.layout.thought_view);

	}

	// ----------------------------------------------------------------------
	// // WPISANIE WARTOSCI DO TEKSTBOXO
	// // ----------------------------------------------------------------------

	@Override
	public void onDateSet(int year, int month, int day, String tag) {
		// The superclass handler runs first, and only then is the time read through
		// getTimeInSeconds. If setting it throws, the error is printed and the record is still
		// saved, without the new timestamp.
		super.onDateSet(year, month, day, tag);
		try {
			helper.setTimestamp(getTimeInSeconds());
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveEvent();

	}

	// ----------------------------------------------------------------------
	// // USUWANIE ZDARZENIA
	// // ----------------------------------------------------------------------
	@Override
	public void onDeleteConfirmed(boolean confirmed) {
		if (confirmed) {
			Toast.makeText(getBaseContext(),
					getString(R.string.deleteevent_event_deleted),
					Toast.LENGTH_LONG).show();
			// After the delete the events table is counted. When no rows remain the main screen is
			// started; otherwise finishing returns to the previous screen.
			database.deleteEvent(helper.getId());

			boolean empty = (database.countRows(null, null,
					database.getEventsTableName()) > 0) ? false : true;

			if (empty)
				startActivity(new Intent(this, screens.getMain()));

			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		}

	}


	/**
	 * Copies a record into the fields the views are filled from. Intensity is formatted for the
	 * belief view, and circumstances and remarks are joined into one text.
	 */
	protected void loadEvent(ThoughtRecord event) {


		timeInSeconds = event.getTimestamp();
		// The input screens build records with body sensation in the behaviour slot, behaviour in
		// the thought slot and the thought in the body sensation slot (the columns follow them).
		behaviour = event.getThought();
		emotionEvent = new WeightMap(event.getWeights());
		thought = event.getBodySensation();
		bodySensation = event.getBehaviour();
		believe = NamedCount.formatCount(helper.getIntensity());
		circumstancies = helper.getCircumstances() + helper.getRemarks();

	}

	// ----------------------------------------------------------------------
	// // OBS£UGA EDYTOWANIA W MIEJSCU
	// ----------------------------------------------------------------------

	public boolean onFieldLongClick(View v) {


		FieldEditDialog dialog =  FieldEditDialog.newInstance();

		// Plain text fields open FieldEditDialog under tags that match the cases in setFieldText.
		// Thought and belief open BeliefEditDialog, which reports through fillThoughtFields. Date
		// and time open pickers handled by onDateSet and onTimeSet.
		switch (v.getId()) {

		case R.id.bodySensationTextView:


			dialog.setTitle(getString(R.string.inputevent_body_sensation));
			dialog.setInitialText(bodySensationView.getText().toString());
			// The dialogs are not cancelable, so they close only through their own buttons.
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(),
					"inputevent_body_sensation");
			return true;


		case R.id.circumstanciesTextView:

			dialog.setTitle(getString(R.string.inputevent_circumstancies_and_remarks));
			dialog.setInitialText(circumstanciesView.getText().toString());
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(),
					"inputevent_circumstancies");
			return true;

		case R.id.behaviourTextView:


			dialog.setTitle(getString(R.string.inputevent_behaviour));
			dialog.setInitialText(behaviourView.getText().toString());
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "inputevent_behaviour");
			return true;


		case R.id.thoughtTextView:

			BeliefEditDialog editDialog = BeliefEditDialog.newInstance();

			editDialog.setTitle(getString(R.string.inputevent_thought));

			editDialog.setInitialText(thoughtView.getText().toString());

			editDialog.setCount(believeView.getText().toString());

			editDialog.setCancelable(false);

			// The thought and belief views both open the same dialog under the inputevent_thought
			// tag, so either long click edits the pair.
			editDialog.show(getSupportFragmentManager(), "inputevent_thought");

			return true;

		case R.id.believeTextView:


			BeliefEditDialog editDialogCount = BeliefEditDialog.newInstance();

			editDialogCount.setTitle(getString(R.string.inputevent_thought));

			editDialogCount.setInitialText(thoughtView.getText().toString());

			editDialogCount.setCount(believeView.getText().toString());

			editDialogCount.setCancelable(false);

			editDialogCount.show(getSupportFragmentManager(), "inputevent_thought");

			return true;

		case R.id.viewevent_date_title:


		case R.id.viewevent_date_text:

			Bundle b = new Bundle();

			// The date picker receives the timestamp in seconds.
			b.putLong("pl.com.dalsalix.cbtbasicemotionsdiary.DATE_PICKER_FRAGMENT_DATA", timeInSeconds);

			DialogFragment newFragment = new DatePickerFragment();
			newFragment.setArguments(b);
			newFragment.show(getFragmentManager(), "datePickerFrom");


			return true;

		case R.id.viewevent_time_title:

		case R.id.viewevent_time_text:

			// The constructor is given milliseconds, so the seconds are multiplied by 1000L in
			// long arithmetic; for example, 3600 s becomes 3600000 ms.
			DateTimeParts parts = new DateTimeParts(timeInSeconds * 1000L);

			int hour = parts.getHour();
			int minute = parts.getMinute();

			Bundle b_time = new Bundle();
			b_time.putInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_HOUR", hour);
			b_time.putInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_MINUTE", minute);

			DialogFragment timePicker = new TimePickerFragment();
			timePicker.setArguments(b_time);
			timePicker.show(getFragmentManager(), "EDIT_TIME");


			return true;

		// Emotions reuse the plain text dialog under the inputevent_emotions tag.
		case R.id.emotionTextView:


			dialog.setTitle(getString(R.string.inputevent_emotions));
			dialog.setInitialText(emotionsView.getText().toString());
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "inputevent_emotions");
			return true;


		}

		// Other views are not handled, so the long click is not consumed.
		return false;
	}

	protected void openEvent(ThoughtRecord event, int direction) {

		Intent activity = null;
		int type = event.getType();

		// Type 0 opens the event view and type 1 the thought view, and both receive the record
		// under the PARCEL key. This screen then finishes, so the neighbour replaces it.
		switch (type) {
		case 0:
			activity = new Intent(context, screens.getEventView());
			break;
		case 1:
			activity = new Intent(context, screens.getThoughtView());
			break;
		}

		activity.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.PARCEL", event);
		startActivity(activity);

		finish();

		// Direction 1 (next) uses the push_left animations and -1 (previous) the push_right ones;
		// any other value keeps the default transition.
		switch (direction) {
		case 1:
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case -1:
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}

	}

	// ----------------------------------------------------------------------
	// // ZAPIS, NASTÊPNY POPRZEDNI
	// ----------------------------------------------------------------------

	protected void saveEvent() {
		// Writes the whole helper record over the row with its id. Every in-place edit on this
		// screen saves through here.
		database.updateEvent(helper.getId(), helper);
		Toast.makeText(getBaseContext(), getString(R.string.inputdata_dataWritten),
				Toast.LENGTH_SHORT).show();

	}

	
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {

		// When the gesture detector reports the touch as handled, false is returned and the views
		// never receive it. Otherwise normal dispatch goes ahead.
		return (gestureDetector.onTouchEvent(ev)) ? false : super
				.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent activity) {
		super.onActivityResult(requestCode, resultCode, activity);

		// Request code 3 comes from the ThoughtEdit button and 0 from the emotions entry in
		// openFieldEditor.
		switch (requestCode) {
		case 3: // thought edit screen
			if (resultCode == Activity.RESULT_OK) {
				// ThoughtEdit saved by id, so the stored copy is read back and shown again. A
				// cancelled edit leaves helper as it was.
				helper = database.getEvent(helper.getId());
				loadEvent(helper);
			}
			break;

		case 0: // emotion selection
			if (resultCode == Activity.RESULT_OK) {
				// The weights in emotionEvent, which was handed to the emotion screen, are copied
				// into the record and saved.
				helper.setWeights(emotionEvent.getWeights());
				saveEvent();

			}
			break;

		}

	}

	public void onButtonClick(View v) {

		Intent activity;

		switch (v.getId()) {
		case R.id.viewDeleteButton:
			DialogFragment newFragment = DeleteDialog.newInstance();
			// The record is deleted only after confirmation, in onDeleteConfirmed.
			newFragment.show(getFragmentManager(), "dialog");
			break;
		case R.id.viewThoughtEditButton:
			activity = new Intent(this, screens.getThoughtEdit());
			activity.putExtra("pl.com.dalsalix.cbtemotionsdiary_EDIT_EVENT", helper);
			// Started for a result with code 3 so onActivityResult can reload the record after a
			// save.
			startActivityForResult(activity, 3);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			break;
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The detector and the long-click listeners are set up here, so they are attached again
		// each time the screen resumes.
		gestureDetector = new GestureDetector(this, gestureListener);

		bodySensationView.setOnLongClickListener(longClickListener);
		emotionsView.setOnLongClickListener(longClickListener);
		behaviourView.setOnLongClickListener(longClickListener);
		thoughtView.setOnLongClickListener(longClickListener);
		believeView.setOnLongClickListener(longClickListener);
		circumstanciesView.setOnLongClickListener(longClickListener);
		dateView.setOnLongClickListener(longClickListener);
		timeView.setOnLongClickListener(longClickListener);
		findViewById(R.id.viewevent_time_title)
				.setOnLongClickListener(longClickListener);
		findViewById(R.id.viewevent_date_title)
				.setOnLongClickListener(longClickListener);
	}

	@Override
	public void openThoughtDialog(boolean short_description, String result) {

		// Opens the thought-and-belief dialog filled from the current views, under the tag
		// fillThoughtFields accepts.
		ThoughtEditDialog editDialog = ThoughtEditDialog.newInstance();

		editDialog.setTitle(getString(R.string.inputevent_thought));

		editDialog.setInitialText(thoughtView.getText().toString());

		editDialog.setCount(believeView.getText().toString());

		editDialog.setCancelable(false);

		editDialog.show(getSupportFragmentManager(), "inputevent_thought");

	}

	@Override
	public boolean openFieldEditor(boolean shortText, String tag) {

		boolean result = true;

		// Only short-text requests open anything. The emotions tag starts the emotion selection
		// screen for a result instead of a text dialog, and an unknown tag returns false.
		if (shortText) {


			InputDialog dialog = InputDialog.newInstance();

			switch (tag) {

			case "inputevent_emotions":


				Intent activity = new Intent(this,
						screens.getEmotionsInput2Event());
				activity.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT", emotionEvent);
				startActivityForResult(activity, 0);
				break;
			case "inputevent_body_sensation":
				dialog.setTitle(getString(R.string.inputevent_body_sensation));
				dialog.setInitialText(bodySensationView.getText().toString());
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(),
						"inputevent_body_sensation");
				break;
			case "inputevent_circumstancies":
				dialog.setTitle(getString(R.string.inputevent_circumstancies_and_remarks));
				dialog.setInitialText(circumstanciesView.getText().toString());
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(),
						"inputevent_circumstancies");
				break;
			case "inputevent_behaviour":
				dialog.setTitle(getString(R.string.inputevent_behaviour));
				dialog.setInitialText(behaviourView.getText().toString());
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), "inputevent_behaviour");
				break;

			default:
				result = false;
			}

		}

		return result;

	}

	@Override
	public void onTimeSet(int hourOfDay, int minute, String tag) {
		super.onTimeSet(hourOfDay, minute, tag);
		try {
			// Same order as onDateSet: read the new time after the superclass handler runs, then
			// save even if setting it failed.
			helper.setTimestamp(getTimeInSeconds());
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveEvent();

	}

	public void showOtherEvent(View v) {
		ThoughtRecord event;
		// The previous and next buttons do the same as a rightward and a leftward fling, including
		// the end-of-list toasts.
		switch (v.getId()) {

		case R.id.viewevent_previous:

			event = database.getNeighbourEvent(helper,
					Direction.PREVIOUS);
			if (event != null) {
				openEvent(event, -1);
			} else {
				Toast.makeText(getBaseContext(),
						getString(R.string.viewevent_firstevent), Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.viewevent_next:

			event = database.getNeighbourEvent(helper, Direction.NEXT);

			if (event != null) {
				openEvent(event, 1);
			} else {
				Toast.makeText(getBaseContext(),
						getString(R.string.viewevent_lastevent), Toast.LENGTH_LONG)
						.show();
			}

			break;

		}
	}

}
