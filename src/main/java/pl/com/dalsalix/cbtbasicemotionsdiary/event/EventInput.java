/*
 * Screen for entering the event text of a new record, on top of the thought input screen it
 * extends. eventText holds the text between lifecycle steps and eventTextView holds it while
 * shown. onResume and onRestart refill the view, and onStop and onSaveInstanceState read it back
 * under the key "thoughtOrEvent". A tap on the event field opens an InputDialog tagged
 * "inputevent_event", and setFieldText puts that dialog's result into the field when the base
 * class does not claim it.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.common.NamedCount;
import app.common.StringUtils;

import dialogs.InputDialog;

import diary.ThoughtRecord;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtInput;

public class EventInput extends ThoughtInput {

    /**
     * Looked up again in onResume and onRestart, and null until one of them runs.
     */
    protected TextView eventTextView;
    protected String eventText = "";

    @Override
    protected void initHandlers() {

        // event_input must provide thoughtOrEventTextView, which the lifecycle methods find by id.
        setContentView(R.layout.event_input);
    }

    @Override
    protected void showInputError() {

       // The alert names the event field, the only field isInputValid checks.
       showAlert(getString(R.string.inputevent_correctInput),
               getString(R.string.inputevent_please_fill_event));
    }

    @Override
    protected ThoughtRecord buildEvent() {
        // The fifth text argument is always empty. The believe text is turned into a count by
        // NamedCount.parseCount.
        return new ThoughtRecord(getTimeInSeconds(), 0,
                eventTextView.getText().toString().trim(),
                bodySensationView.getText().toString().trim(),
                circumstanciesView.getText().toString().trim(),
                "",
                behaviourView.getText().toString().trim(),
                thoughtView.getText().toString().trim(),
                NamedCount.parseCount(believeView.getText().toString().trim()),
                emotionEvent);
    }

    @Override
    protected boolean isInputValid() {
        // A value of only whitespace trims to empty and counts as missing.
        return StringUtils.isNotEmpty(
                eventTextView.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {

        // The event field is handled here and returns early. Other views go on to the base
        // handler.
        if (v.getId() == R.id.thoughtOrEventTextView) {

            InputDialog f = InputDialog.newInstance();
            f.setTitle(getString(R.string.inputevent_event));
            f.setText(eventTextView.getText().toString());
            f.setCancelable(false);

            f.show(getSupportFragmentManager(),
                    "inputevent_event");

            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        eventTextView = findViewById(R.id.thoughtOrEventTextView);
        eventTextView.setText(eventText);
    }
    @Override
    protected void onRestoreInstanceState(Bundle state) {

        super.onRestoreInstanceState(state);
        // Overrides whatever eventText held, and onResume then shows the restored value.
        eventText = state.getString("thoughtOrEvent");
    }

    @Override
    protected void onResume() {

        super.onResume();

        eventTextView = findViewById(R.id.thoughtOrEventTextView);
        eventTextView.setText(eventText);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        eventText = eventTextView.getText().toString();
        outState.putString("thoughtOrEvent", eventText);
    }

    @Override
    protected void onStop() {
        super.onStop();

        eventText = eventTextView.getText().toString();
    }


    @Override
    public boolean setFieldText(String text, String tag) {

        boolean result = super.setFieldText(text, tag);
        if (!result) {
            // Checked only after super.setFieldText returns false, so the base class's own tags
            // take precedence.
            if (tag.equals("inputevent_event")) {
                eventTextView.setText(text);
                result = true;
            }
        }
        return result;
    }

}
