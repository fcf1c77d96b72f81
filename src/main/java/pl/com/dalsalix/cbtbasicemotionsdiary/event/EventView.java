/*
 * Read-only screen for one stored event record that also lets single fields be edited in place.
 * loadEvent copies the record's event into eventText, and onResume shows it and attaches the base
 * class's long-click listener. A long click on the event field opens a FieldEditDialog tagged
 * "inputevent_event", and openFieldEditor opens an InputDialog under the same tag. setFieldText,
 * given that tag, writes the text to the view, to helper and to the database by helper's id. The
 * edit button instead hands helper to the full edit screen.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dialogs.FieldEditDialog;
import dialogs.InputDialog;

import diary.ThoughtRecord;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtView;

public class EventView extends ThoughtView {

    protected TextView eventTextView;
    protected String eventText = "";


    @Override
    protected void initHandlers() {
        setContentView(R.layout.event_view);
    }

    @Override
    protected void loadEvent(ThoughtRecord r) {
        super.loadEvent(r);

        // Load Event
        eventText = r.getEvent();
    }


    @Override
    public boolean onFieldLongClick(View v) {

        FieldEditDialog editField = FieldEditDialog.newInstance();
        int id = v.getId();
        // super runs first even for the event field, and the dialog opens only if it returned
        // false. The dialog object is built on every call, whether shown or not.
        boolean result = super.onFieldLongClick(v);

        if (id == R.id.thoughtOrEventTextView) {

            if (!result) {

                editField.setTitle(
                        getString(R.string.inputevent_thought_event));
                editField.setText(eventTextView.getText().toString());

                editField.setCancelable(false);
                editField.show(getSupportFragmentManager(),
                        "inputevent_event");
                result = true;
            }
        }

        return result;
    }

    /**
     * Button click handler
     *
     * @param v clicked button view
     */
    @Override
    public void onButtonClick(View v) {

        super.onButtonClick(v);

        // Launch Edit Event screen
        if (v.getId() == R.id.viewEventEditButton) {

            Intent intent = new Intent(this, screens.getEventEdit());
            // The whole record goes under this extra key, and the edit screen is started with
            // request code 3.
            intent.putExtra("pl.com.dalsalix.cbtemotionsdiary_EDIT_EVENT", helper);
            startActivityForResult(intent, 3);

            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {

        super.onRestoreInstanceState(state);
        eventText = state.getString("thoughtOrEvent");
    }

    @Override
    protected void onResume() {

        super.onResume();

        eventTextView = findViewById(R.id.thoughtOrEventTextView);
        eventTextView.setText(eventText);
        // Gives the event field the same long-click listener the base class uses, and sets it
        // again on each resume with the freshly found view.
        eventTextView.setOnLongClickListener(longClickListener);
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
    public boolean openFieldEditor(boolean success, String tag) {

        // When success is false, nothing opens and true is returned. With success, a tag the base
        // class takes, or any tag other than "inputevent_event", returns false. Only that tag
        // opens the input dialog and returns true.
        if (success) {

            if (super.openFieldEditor(success, tag)) {
                return false;
            }

            InputDialog f = InputDialog.newInstance();

            if (!tag.equals("inputevent_event")) {
                return false;
            }
            f.setTitle(getString(R.string.inputevent_event));
            f.setText(eventTextView.getText().toString());
            f.setCancelable(false);

            f.show(getSupportFragmentManager(),
                    "inputevent_event");
        }
        return true;
    }

    @Override
    public boolean setFieldText(String text, String tag) {

        boolean result = super.setFieldText(text, tag);
        if (!result) {
            if (tag.equals("inputevent_event")) {
                eventTextView.setText(text);
                // The change is saved at once: helper is updated and written back under
                // helper.getId(), then a short toast confirms the write.
                helper.setEvent(text);
                database.updateEvent(helper.getId(), helper);

                Toast.makeText(getBaseContext(),
                        getString(R.string.inputdata_dataWritten),
                        Toast.LENGTH_SHORT).show();

                result = true;
            }
        }
        return result;
    }


}
