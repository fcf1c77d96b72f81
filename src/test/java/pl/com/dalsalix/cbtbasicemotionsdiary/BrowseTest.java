/*
 * Robolectric tests for browsing saved records. Each test stores records through DatabaseHelper
 * and starts the list, view or edit screens with real intents. It drives their dialogs by finding
 * fragments by tag and clicking buttons, then checks screen text, started intents, preferences or
 * raw columns. The tests rely on record ids following insertion order from 1.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import diary.ThoughtRecord;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.event.EventEdit;
import pl.com.dalsalix.cbtbasicemotionsdiary.event.EventView;
import pl.com.dalsalix.cbtbasicemotionsdiary.thought.ThoughtView;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Intent extra key under which a ThoughtRecord travels between screens.
     */
    private static final String PARCEL = "pl.com.dalsalix.cbtbasicemotionsdiary.PARCEL";
    /**
     * Base time in seconds; tests add 60, 3600 or 86400 to order records.
     */
    private static final long T0 = 1700000000L;
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();

    private DatabaseHelper database() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves a record with the arguments in the order the input screens pass them. */
    private void save(long time, int type, String event, String body, String behaviour, String thought) {
        // Belief is fixed at 50, and the two empty strings are the fields that
        // editingCircumstancesKeepsRemarksOnce fills directly.
        database().insertEvent(new ThoughtRecord(time, type, event, body, "", "", behaviour, thought, 50, new WeightMap()));
    }

    private String column(String name, int id) {
        // Reads straight from the table, so a test can check what was stored, not only what a
        // screen shows.
        Cursor cursor = database().getReadableDatabase().rawQuery(
                "SELECT " + name + " FROM EventsSamples WHERE id = ?", new String[] {String.valueOf(id)});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    private void idle() {
        // Runs the tasks queued on the main looper, so dialog fragments shown by a click exist
        // before they are looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> screen, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(PARCEL, database().getEvent(id));
        // setup() takes the screen through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRecordsNewestFirstAndOpensTappedOne() {
        save(T0, 0, "Missed the bus", "Tight chest", "Walked home", "I am always late");
        // One hour later, so it is the newer record; type 1 with only a thought.
        save(T0 + 3600, 1, "", "", "", "Nobody likes me");
        ListEventsThoughts list = Robolectric.buildActivity(ListEventsThoughts.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listview);
        shadowOf(listView).populateItems();
        // findViewById returns the first row, the newest, where a type 1 record shows its thought.
        assertEquals("Nobody likes me", text(list, R.id.listevent_thought_event));

        // Position 1 is the older type 0 record, which opens EventView.
        shadowOf(listView).performItemClick(1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(EventView.class.getName(), opened.getComponent().getClassName());
        EventView view = Robolectric.buildActivity(EventView.class, opened).setup().get();
        assertEquals("Missed the bus", text(view, R.id.thoughtOrEventTextView));
        assertEquals("Tight chest", text(view, R.id.bodySensationTextView));
        assertEquals("Walked home", text(view, R.id.behaviourTextView));
        assertEquals("I am always late", text(view, R.id.thoughtTextView));
        // The 50 comes from save.
        assertEquals("50", text(view, R.id.believeTextView));
    }

    @Test
    public void ratePromptAfterTwoWeeksOfRecordsAsksAgainLater() throws Exception {
        File installed = File.createTempFile("installed", ".apk");
        installed.deleteOnExit();
        // The temporary file stands in for the installed package, and its age of 8 days becomes
        // the install age through sourceDir.
        installed.setLastModified(System.currentTimeMillis() - 8 * 86400000L);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.sourceDir = installed.getPath();
        // Fourteen records, one day apart.
        for (int day = 0; day < 14; day++) {
            save(T0 + day * 86400L, 0, "Day " + day, "", "", "");
        }
        ListEventsThoughts list = Robolectric.buildActivity(ListEventsThoughts.class).setup().get();
        idle();
        // The tag is spelled as the screen registers it.
        DialogFragment rate = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("RATE_DAILOG_FRAGMENT");
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        // The neutral button is "later" (choice 1), which the assertion expects to raise the
        // factor from its default of 1 to 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(list).getInt("ASK_FOR_RATE_FACTOR", 1));
    }

    @Test
    public void nextAndPreviousOpenTheNeighbours() {
        save(T0, 0, "First", "", "", "");
        save(T0 + 60, 1, "", "", "", "Second");
        save(T0 + 120, 0, "Third", "", "", "");
        // Id 2 is the middle record, so both neighbours exist.
        ThoughtView view = open(ThoughtView.class, 2);

        view.findViewById(R.id.viewevent_next).performClick();
        Intent next = shadowOf(view).getNextStartedActivity();
        // The next record is type 0, so EventView opens, not ThoughtView.
        assertEquals(EventView.class.getName(), next.getComponent().getClassName());
        assertEquals("Third", ((ThoughtRecord) next.getParcelableExtra(PARCEL)).getEvent());
        // The current view finishes after handing over to the neighbour.
        assertTrue(view.isFinishing());

        view.findViewById(R.id.viewevent_previous).performClick();
        // Previous still starts an activity on the finishing view.
        assertEquals("First", ((ThoughtRecord) shadowOf(view).getNextStartedActivity().getParcelableExtra(PARCEL)).getEvent());
    }

    @Test
    public void lastRecordShowsToastInsteadOfNext() {
        save(T0, 0, "Only", "", "", "");
        EventView view = open(EventView.class, 1);

        view.findViewById(R.id.viewevent_next).performClick();
        // With no later record, no activity starts and a toast is shown instead.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertEquals(view.getString(R.string.viewevent_lastevent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressEditIsStoredAtOnce() {
        save(T0, 1, "", "", "Stayed in", "Nobody likes me");
        ThoughtView view = open(ThoughtView.class, 1);

        // A long press shows the field dialog tagged with the field's key.
        view.findViewById(R.id.behaviourTextView).performLongClick();
        idle();
        Fragment field = view.getSupportFragmentManager().findFragmentByTag("inputevent_behaviour");
        field.getView().findViewById(R.id.fieldDialogPositiveButton).performClick();
        idle();
        // The edit button replaced the field dialog with an input dialog under the same tag, so
        // the lookup repeats.
        Fragment input = view.getSupportFragmentManager().findFragmentByTag("inputevent_behaviour");
        ((EditText) input.getView().findViewById(R.id.inputDialogText)).setText("Called a friend");
        input.getView().findViewById(R.id.inputDialogPositiveButton).performClick();

        assertEquals("Called a friend", text(view, R.id.behaviourTextView));
        // No save button was pressed, so the input dialog's OK writes the record itself.
        assertEquals("Called a friend", column("behaviour", 1));
        // Other columns stay as they were.
        assertEquals("Nobody likes me", column("thought", 1));
    }

    @Test
    public void editingCircumstancesKeepsRemarksOnce() {
        // Circumstances and remarks are stored apart, and the remarks carry a leading space.
        database().insertEvent(new ThoughtRecord(T0, 1, "", "", "At work", " after a meeting", "", "Nobody likes me", 0, new WeightMap()));
        ThoughtView view = open(ThoughtView.class, 1);

        view.findViewById(R.id.circumstanciesTextView).performLongClick();
        idle();
        Fragment field = view.getSupportFragmentManager().findFragmentByTag("inputevent_circumstancies");
        field.getView().findViewById(R.id.fieldDialogPositiveButton).performClick();
        idle();
        Fragment input = view.getSupportFragmentManager().findFragmentByTag("inputevent_circumstancies");
        ((EditText) input.getView().findViewById(R.id.inputDialogText)).setText("At work after a long meeting");
        input.getView().findViewById(R.id.inputDialogPositiveButton).performClick();

        // The reopened screen must show exactly the edited text, so the old remarks are not
        // appended again.
        assertEquals("At work after a long meeting", text(open(ThoughtView.class, 1), R.id.circumstanciesTextView));
    }

    @Test
    public void deletingTheLastRecordRemovesItAndGoesHome() {
        save(T0, 0, "Missed the bus", "", "", "");
        EventView view = open(EventView.class, 1);

        view.findViewById(R.id.viewDeleteButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // No rows are left in the table.
        assertEquals(0, database().countRows(null, null, "EventsSamples"));
        // Deleting the last record leads to Main.
        assertEquals(Main.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }

    @Test
    public void editScreenSavesTheRecordAndReturnsOk() {
        save(T0, 0, "Missed the bus", "", "", "");
        EventView view = open(EventView.class, 1);
        view.findViewById(R.id.viewEventEditButton).performClick();
        Intent start = shadowOf(view).getNextStartedActivity();
        EventEdit edit = Robolectric.buildActivity(EventEdit.class, start).setup().get();

        // In the edit screen a plain click opens the input dialog; no long press is needed.
        edit.findViewById(R.id.thoughtOrEventTextView).performClick();
        idle();
        Fragment input = edit.getSupportFragmentManager().findFragmentByTag("inputevent_event");
        ((EditText) input.getView().findViewById(R.id.inputDialogText)).setText("Missed the last bus");
        input.getView().findViewById(R.id.inputDialogPositiveButton).performClick();
        edit.findViewById(R.id.save_and_finish).performClick();

        // Saving reports RESULT_OK to the view screen and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        // The event text is stored in the thought_event column.
        assertEquals("Missed the last bus", column("thought_event", 1));
    }
}
