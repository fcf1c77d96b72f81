/*
 * Edits an existing thought record. It reuses ThoughtInput's screen logic but loads its fields
 * from the record ThoughtView passes in. On save it overwrites that record by id instead of
 * inserting a new one. The result code tells ThoughtView whether to reload the record from the
 * database.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.thought;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.common.NamedCount;

import model.WeightMap;

import diary.ThoughtRecord;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class ThoughtEdit extends ThoughtInput {

	@Override
	protected void initViews() {
		Intent i = getIntent();

		// This is the key ThoughtView.onButtonClick puts the record under, not the time key
		// ThoughtInput reads. helper keeps the original record so insertData can update it by id.
		helper = (ThoughtRecord) i
				.getParcelableExtra("pl.com.dalsalix.cbtemotionsdiary_EDIT_EVENT");

		timeInSeconds = helper.getTimestamp();
		// Slots as ThoughtView.loadEvent reads them, the order buildEvent writes them in.
		behaviour = helper.getThought();
		emotionEvent = new WeightMap(helper.getWeights());
		thought = helper.getBodySensation();
		bodySensation = helper.getBehaviour();
		believe = NamedCount.formatCount(helper.getIntensity());
		// Circumstances and remarks are shown as one text. buildEvent saves that joined text as
		// circumstances with empty remarks, so "at work" and " late" reload as "at work late".
		circumstancies = helper.getCircumstances() + helper.getRemarks();

	}

	@Override
	protected void initHandlers() {
		setContentView(R.layout.thought_edit);
	}

	// ----------------------------------------------------------------------
	// // WALIDACJA DANYCH
	// ----------------------------------------------------------------------
	@Override
	protected void showInputError() {
		showAlert(getString(R.string.inputevent_correctInput),
				getString(R.string.inputevent_please_fill_thought_event));
	}

	@Override
	protected ThoughtRecord buildEvent() {

		String thought = thoughtView.getText().toString().trim();

		return new ThoughtRecord(
				getTimeInSeconds(), 1,
				"", bodySensationView.getText().toString().trim(),
				circumstanciesView.getText().toString().trim(), "",
				behaviourView.getText().toString().trim(), thought,
				NamedCount.parseCount(believeView.getText()
						.toString().trim()), emotionEvent);

	}

	// ----------------------------------------------------------------------
	// // ZAPIS, ANULOWANIE I WSTECZ
	// ----------------------------------------------------------------------

	public void cancelChanges(View v) {

		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

	}

	@Override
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

			// The rebuilt record replaces the stored one under the original id. RESULT_OK makes
			// ThoughtView read it back, while cancelChanges returns RESULT_CANCELED and the stored
			// record stays as it was.
			database.updateEvent(helper.getId(), e);

			Toast.makeText(getBaseContext(), getString(R.string.inputdata_dataWritten),
					Toast.LENGTH_SHORT).show();
			Intent activity = new Intent();
			setResult(Activity.RESULT_OK, activity);

			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}

		else {
			showInputError();

		}

	}

}
