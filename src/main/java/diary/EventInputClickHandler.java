/*
 * Turns taps on an event's detail fields into the matching editor: date and time pickers, an
 * emotion-input activity, a thought-and-belief dialog, or a plain text dialog for body sensation,
 * behaviour and circumstances. onClick reads state inherited from EventDetailActivity
 * (timeInSeconds, emotionEvent, the text views and screens), seeds each editor with the current
 * value, and shows it. Results are not handled here; each editor's result goes back through the
 * fragment or activity-result machinery. Every handled tap also applies a fade transition.
 */
package diary;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.common.DateTimeParts;
import dialogs.DatePickerFragment;
import dialogs.EntryEditDialog;
import dialogs.InputDialog;
import dialogs.ThoughtEditDialog;
import dialogs.TimePickerFragment;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.EventDetailActivity;

public abstract class EventInputClickHandler extends EventDetailActivity {

    /**
     * Dispatches on the tapped view's id; a title and its text view share a case, so either one
     * opens the same editor.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewevent_date_title:
            case R.id.viewevent_date_text:
                // The date picker receives the raw seconds value rather than split parts, so
                // DatePickerFragment must read the same long key.
                Bundle bundle = new Bundle();
                bundle.putLong("pl.com.dalsalix.cbtbasicemotionsdiary.DATE_PICKER_FRAGMENT_DATA", timeInSeconds);

                DialogFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(bundle);
                // This editor and the time picker use the framework fragment manager, while the
                // text dialogs below use the support fragment manager.
                newFragment.show(getFragmentManager(), "datePickerFrom");
                break;
            case R.id.viewevent_time_title:
            case R.id.viewevent_time_text:
                // The time is held in seconds; DateTimeParts takes milliseconds.
                DateTimeParts dtp = new DateTimeParts(timeInSeconds * 1000L);
                // Hour and minute go in as separate ints, so the picker starts at the stored time
                // of day without needing the date.
                Bundle b = new Bundle();
                b.putInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_HOUR", dtp.getHour());
                b.putInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_MINUTE", dtp.getMinute());
                DialogFragment dialog = new TimePickerFragment();
                dialog.setArguments(b);
                dialog.show(getFragmentManager(), "EDIT_TIME");
                break;
            case R.id.emotionTextView:
                Intent emotionInputIntent = new Intent();
                // The target activity class comes from screens rather than a fixed class, and the
                // current emotionEvent is passed so it can be edited in place.
                emotionInputIntent.setClass(this, screens.getEmotionsInput2Event());
                emotionInputIntent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT", emotionEvent);
                // Request code 0 identifies this result when it returns to the activity.
                startActivityForResult(emotionInputIntent, 0);
                break;
            case R.id.thoughtTextView:
            case R.id.believeTextView:
                ThoughtEditDialog ed = ThoughtEditDialog.newInstance();
                ed.setTitle(getString(R.string.inputevent_thought));
                // The dialog opens with what the views currently show, so edits start from the
                // displayed text, not from a stored record.
                ed.setText(thoughtView.getText().toString());
                ed.setBelief(believeView.getText().toString());
                // Not cancelable, so the dialog closes only through its own buttons, not by back
                // or an outside tap.
                ed.setCancelable(false);
                ed.show(getSupportFragmentManager(), "inputevent_thought");
                break;
            case R.id.bodySensationTextView:
                // All three single-text entries reuse InputDialog and differ only in title,
                // starting text and tag.
                EntryEditDialog bodySensationDialog = InputDialog.newInstance();
                bodySensationDialog.setTitle(getString(R.string.inputevent_body_sensation));
                bodySensationDialog.setText(bodySensationView.getText().toString());
                bodySensationDialog.setCancelable(false);
                bodySensationDialog.show(getSupportFragmentManager(), "inputevent_body_sensation");
                break;
            case R.id.behaviourTextView:
                EntryEditDialog behaviourDialog = InputDialog.newInstance();
                behaviourDialog.setTitle(getString(R.string.inputevent_behaviour));
                behaviourDialog.setText(behaviourView.getText().toString());
                behaviourDialog.setCancelable(false);
                behaviourDialog.show(getSupportFragmentManager(), "inputevent_behaviour");
                break;
            case R.id.circumstanciesTextView:
                EntryEditDialog circumstanciesDialog = InputDialog.newInstance();
                circumstanciesDialog.setTitle(getString(R.string.inputevent_circumstancies_and_remarks));
                circumstanciesDialog.setText(circumstanciesView.getText().toString());
                circumstanciesDialog.setCancelable(false);
                circumstanciesDialog.show(getSupportFragmentManager(), "inputevent_circumstancies");
                break;
            default:
                // other views get no transition
                return;
        }
        // Reached only after a handled case breaks out of the switch.
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
