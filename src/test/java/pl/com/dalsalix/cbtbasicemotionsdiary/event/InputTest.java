/*
 * Robolectric tests that fill the event and thought entry screens through their dialogs and the
 * emotion picker, save, and read back what reached the events table. Each dialog is opened by
 * clicking its field, looked up in the fragment manager by tag, filled and confirmed. The main
 * looper is idled after each step so that fragment commits and click handlers finish before the
 * next step. Records are read back in ascending order, and the assertions follow the slot mapping
 * described on the class.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.DateTimeParts;
import diary.ThoughtRecord;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshDatabase;
import pl.com.dalsalix.cbtbasicemotionsdiary.Main;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.emotions.EmotionsInput2Event;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtInput;

/**
 * ThoughtRecord's slots follow the events table's columns: getBehaviour() holds body_sensation,
 * getThought() holds behaviour and getBodySensation() holds thought.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Gives every test an empty database.
     */
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Runs the main-thread work still queued, such as fragment commits and posted click handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the rows saved in "EventsSamples" in ascending order.
     */
    private static List<ThoughtRecord> savedRecords() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getEvents(null, null, "EventsSamples", "ASC", false);
    }

    /** Clicks a field, then types into the dialog it opens and confirms. */
    private static void enter(ThoughtInput input, int fieldId, String tag, String text) {
        input.findViewById(fieldId).performClick();
        // Showing a DialogFragment commits asynchronously, so without this idle findFragmentByTag
        // would return null.
        idle();
        View dialog = ((DialogFragment) input.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        ((EditText) dialog.findViewById(R.id.inputDialogText)).setText(text);
        // The positive button hands the typed text back to the screen's field.
        dialog.findViewById(R.id.inputDialogPositiveButton).performClick();
        idle();
    }

    /**
     * The thought dialog has two fields; the belief text comes back as the record's intensity, so
     * "80" becomes 80.
     */
    private static void enterThought(ThoughtInput input, String thought, String belief) {
        input.findViewById(R.id.thoughtTextView).performClick();
        idle();
        View dialog = ((DialogFragment) input.getSupportFragmentManager().findFragmentByTag("inputevent_thought")).getView();
        ((EditText) dialog.findViewById(R.id.thoughtDialogText)).setText(thought);
        ((EditText) dialog.findViewById(R.id.thoughtDialogBelief)).setText(belief);
        dialog.findViewById(R.id.thoughtDialogPositiveButton).performClick();
        idle();
    }

    /**
     * The date and time pickers are platform DialogFragments, so they are found through
     * getFragmentManager, not the support manager, and their Dialog is returned for casting.
     */
    private static android.app.Dialog platformDialog(Activity activity, int viewId, String tag) {
        activity.findViewById(viewId).performClick();
        idle();
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void eventEnteredThroughDialogsIsSaved() {
        EventInput input = Robolectric.buildActivity(EventInput.class).setup().get();

        // the emotion picker returns its weights with request code 0
        input.findViewById(R.id.emotionTextView).performClick();
        // The click starts EmotionsInput2Event for a result; the test answers it with
        // receiveResult instead of running that screen.
        Intent picker = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(EmotionsInput2Event.class.getName(), picker.getComponent().getClassName());
        HashMap<String, Float> weights = new HashMap<String, Float>();
        weights.put("emotion1", 6f);
        // The reply carries the weights under the same extra key the emotion picker uses, with
        // request code 0 as noted above.
        shadowOf(input).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT", new WeightMap(weights)));

        DatePickerDialog date = (DatePickerDialog) platformDialog(input, R.id.viewevent_date_text, "datePickerFrom");
        // updateDate takes a zero-based month, as Calendar does; the same three numbers go into
        // DateTimeParts below, and the test expects the two timestamps to match.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) platformDialog(input, R.id.viewevent_time_text, "EDIT_TIME");
        // Hour and minute are given on the 24-hour clock.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        enter(input, R.id.thoughtOrEventTextView, "inputevent_event", "Missed the bus");
        enterThought(input, "I am always late", "80");
        enter(input, R.id.bodySensationTextView, "inputevent_body_sensation", "tight chest");
        enter(input, R.id.behaviourTextView, "inputevent_behaviour", "walked");
        enter(input, R.id.circumstanciesTextView, "inputevent_circumstancies", "rain");
        input.findViewById(R.id.save_and_finish).performClick();

        assertTrue(input.isFinishing());
        // Save-and-finish closes this screen and opens Main.
        assertEquals(Main.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        List<ThoughtRecord> saved = savedRecords();
        assertEquals(1, saved.size());
        ThoughtRecord event = saved.get(0);
        // EventInput saves type 0; ThoughtInput saves type 1, as the next test checks.
        assertEquals(0, event.getType());
        assertEquals(new DateTimeParts(2024, 2, 5, 14, 30, 0).toSeconds(), event.getTimestamp());
        assertEquals("Missed the bus", event.getEvent());
        // The thought text comes back through getBodySensation, following the slot mapping.
        assertEquals("I am always late", event.getBodySensation());
        assertEquals(80, event.getIntensity());
        assertEquals("tight chest", event.getBehaviour());
        assertEquals("walked", event.getThought());
        assertEquals("rain", event.getCircumstances());
        assertEquals(6f, event.getWeight("emotion1"), 0f);
    }

    @Test
    public void thoughtEnteredThroughDialogIsSaved() {
        ThoughtInput input = Robolectric.buildActivity(ThoughtInput.class).setup().get();
        enterThought(input, "Nobody likes me", "60");
        enter(input, R.id.behaviourTextView, "inputevent_behaviour", "stayed home");
        // Save-and-add-thought opens a new ThoughtInput for the next thought.
        input.findViewById(R.id.save_and_add_thought).performClick();

        assertEquals(ThoughtInput.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        List<ThoughtRecord> saved = savedRecords();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getType());
        assertEquals("Nobody likes me", saved.get(0).getBodySensation());
        assertEquals(60, saved.get(0).getIntensity());
        assertEquals("stayed home", saved.get(0).getThought());
    }

    @Test
    public void emptyEventShowsAlertAndSavesNothing() {
        EventInput input = Robolectric.buildActivity(EventInput.class).setup().get();
        // Only a thought is given, with no event text and an empty belief.
        enterThought(input, "a thought alone", "");
        input.findViewById(R.id.save_and_finish).performClick();
        // Lets the refusal alert appear before the assertions read it.
        idle();

        assertFalse(input.isFinishing());
        // The save is refused with the fill-in-the-event message, the screen stays open and the
        // table stays empty.
        assertEquals(input.getString(R.string.inputevent_please_fill_event),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(savedRecords().isEmpty());
    }
}
