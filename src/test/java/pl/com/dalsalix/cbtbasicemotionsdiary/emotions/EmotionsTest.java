/*
 * Robolectric tests that work the emotion screens as a user would: they type intensities, press
 * buttons found by their visible text, and move, hide and add rows, then check what reached the
 * database or the activity result. Each test starts from the fresh database the FreshDatabase rule
 * provides. The tests reach that data through the DatabaseHelper singleton, so writes made by a
 * screen are visible to the same test's assertions. A few tests call the model classes directly to
 * check name lookups and the read-back of a newly added emotion column.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.emotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import model.Choice;
import model.ChoiceList;
import model.Snapshot;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshDatabase;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

@RunWith(RobolectricTestRunner.class)
public class EmotionsTest {
    /**
     * The weights map travels under this key both in the intent that starts EmotionsInput2Event
     * and in its result; a different string would make getParcelableExtra return null.
     */
    private static final String EXTRA = "pl.com.dalsalix.cbtbasicemotionsdiary.EMOTOINS_2_EVENT";
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Looked up on every call instead of held in a field, always with the running test's
     * application.
     */
    private DatabaseHelper database() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Clicks the button showing the given text, as the user would. */
    private void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // an earlier view containing the same words would be the one clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // With no match, get(0) throws IndexOutOfBoundsException and the test fails there.
        found.get(0).performClick();
        // Runs the work the click posted to the main thread, such as dialogs or fragment commits,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedIntensitiesAreReadBackAsSnapshot() {
        EmotionsInput input = Robolectric.buildActivity(EmotionsInput.class).setup().get();
        // Pins field 0 to emotion1, so the field indexes used below map to emotion1 and emotion3.
        assertEquals("emotion1", input.inputFields[0].getLabel());
        input.inputFields[0].setText("7");
        input.inputFields[2].setText("3");
        click(input, R.string.inputdata_save);

        // A successful save closes the screen.
        assertTrue(input.isFinishing());
        List<Snapshot> samples = database().getSamples(null, null, "EmotionSamples");
        assertEquals(1, samples.size());
        assertEquals(7f, samples.get(0).getWeight("emotion1"), 0f);
        assertEquals(3f, samples.get(0).getWeight("emotion3"), 0f);
        // emotion2's field was left blank and reads back as weight 0.
        assertEquals(0f, samples.get(0).getWeight("emotion2"), 0f);
    }

    @Test
    public void outOfRangeIntensityIsRefusedAndNothingSaved() {
        EmotionsInput input = Robolectric.buildActivity(EmotionsInput.class).setup().get();
        // 12 is refused; the alert and the empty table together show that nothing is partly saved.
        input.inputFields[0].setText("12");
        click(input, R.string.inputdata_save);

        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.inputdata_correctInputRed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(database().getSamples(null, null, "EmotionSamples").isEmpty());
    }

    @Test
    public void intensitiesForEventComeBackInResult() {
        HashMap<String, Float> given = new HashMap<String, Float>();
        given.put("emotion2", 4f);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EmotionsInput2Event.class)
                .putExtra(EXTRA, new WeightMap(given));
        EmotionsInput2Event input = Robolectric.buildActivity(EmotionsInput2Event.class, start).setup().get();
        // The map given in the starting intent pre-fills emotion2's field, printed as "4" with no
        // decimal part.
        assertEquals("4", input.inputFields[1].getText().toString());
        // Only emotion1 is typed, yet both weights come back, so pre-filled values are returned as
        // well.
        input.inputFields[0].setText("6");
        click(input, R.string.inputdata_save);

        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        WeightMap result = shadowOf(input).getResultIntent().getParcelableExtra(EXTRA);
        assertEquals(6f, result.getWeight("emotion1"), 0f);
        assertEquals(4f, result.getWeight("emotion2"), 0f);
    }

    @Test
    public void addedEmotionIsStoredWithColumnsInBothSampleTables() {
        EmotionsManagement management = Robolectric.buildActivity(EmotionsManagement.class).setup().get();
        click(management, R.string.EmotionAdding_AddEmotion);
        Fragment dialog = management.getSupportFragmentManager().findFragmentByTag("add_emotion");
        ((EditText) dialog.getView().findViewById(R.id.inputNoteText)).setText(" Hope ");
        // Confirming the dialog only adds the row; the screen's save button, pressed next, writes
        // the dictionary.
        dialog.getView().findViewById(R.id.inputNotePositiveButton).performClick();
        click(management, R.string.EmotionAdding_Save);

        Choice added = null;
        for (Choice choice : database().getEmotionsDictionary()) {
            if (choice.getKey().equals("Hope")) added = choice;
        }
        // The stored column name is generated as emotion90 and is not built from the key.
        assertEquals("emotion90", added.getName());
        assertTrue(added.isSelected());
        for (String table : new String[] {database().getSamplesTableName(), database().getEventsTableName()}) {
            Cursor cursor = database().getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
            List<String> columns = new ArrayList<String>();
            while (cursor.moveToNext()) columns.add(cursor.getString(cursor.getColumnIndex("name")));
            cursor.close();
            // Passing the table name as the message shows which table lacked the column.
            assertTrue(table, columns.contains("emotion90"));
        }
    }

    @Test
    public void hiddenEmotionLeavesSelectedNames() {
        EmotionsManagement management = Robolectric.buildActivity(EmotionsManagement.class).setup().get();
        assertEquals("emotion1", management.checkBoxes[0].getLabel());
        // Clicking the checkbox hides emotion1.
        management.checkBoxes[0].performClick();
        click(management, R.string.EmotionAdding_Save);

        assertTrue(management.isFinishing());
        List<String> selected = Arrays.asList(database().getEmotionsDictionary().selectedNames());
        // Eight names stay selected once emotion1 is hidden.
        assertEquals(8, selected.size());
        assertFalse(selected.contains("emotion1"));
    }

    @Test
    public void failedSaveKeepsScreenOpen() {
        EmotionsInput input = Robolectric.buildActivity(EmotionsInput.class).setup().get();
        input.inputFields[0].setText("7");
        // The helper is closed first so the next save has to reopen the file named
        // "EmotionSaplesDB", which is now a directory.
        database().close();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("EmotionSaplesDB");
        assertTrue(file.delete() && file.mkdir());     // the database can no longer be opened
        click(input, R.string.inputdata_save);

        assertFalse(input.isFinishing());
        // The failed write is reported with the not-writable toast, and the screen stays open for
        // another try.
        assertEquals(input.getString(R.string.reportchooser_sdcard_no_writable), ShadowToast.getTextOfLatestToast());
        // Deletes the directory once the assertions are done.
        file.delete();
    }

    @Test
    public void keyOfFindsChoiceWhoseIdIsNotItsPosition() {
        ChoiceList choices = new ChoiceList();
        // Ids 1 and 2 sit at positions 0 and 1, so a lookup that read the id as a position would
        // answer "Fear" for emotion1 and fail here.
        choices.add(new Choice(1, "emotion1", "Joy", true, 0));
        choices.add(new Choice(2, "emotion2", "Fear", true, 1));
        assertEquals("Joy", choices.keyOf("emotion1"));
        assertEquals("Fear", choices.keyOf("emotion2"));
    }

    @Test
    public void savedNewEmotionIsReadBackFromSamples() {
        ChoiceList emotions = database().getEmotionsDictionary();
        emotions.add(new Choice(9, "hope", "Hope", true, 9));
        database().saveEmotionsDictionary(emotions);
        // The weight goes under the name the saved dictionary reports last, not under the "hope"
        // passed in.
        String name = database().getEmotionsDictionary().lastName();
        HashMap<String, Float> weights = new HashMap<String, Float>();
        weights.put(name, 5f);
        database().insertSample(new Snapshot(1L, new WeightMap(weights)));

        assertEquals(5f, database().getSamples(null, null, "EmotionSamples").get(0).getWeight(name), 0f);
    }

    @Test
    public void movingAnEmotionRedrawsRowsOnce() {
        EmotionsManagement management = Robolectric.buildActivity(EmotionsManagement.class).setup().get();
        // Moving row 0 down swaps emotion1 and emotion2.
        management.downButtons[0].performClick();
        RelativeLayout rows = (RelativeLayout) management.findViewById(R.id.checkbox_layout);
        // Each emotion owns four child views; a redraw that added the rows a second time would
        // raise this count.
        assertEquals(4 * management.checkBoxes.length, rows.getChildCount());
        assertEquals("emotion2", management.checkBoxes[0].getLabel());
    }

    @Test
    public void unsavedReorderAndSelectionSurviveRotation() {
        ActivityController<EmotionsManagement> controller = Robolectric.buildActivity(EmotionsManagement.class).setup();
        controller.get().downButtons[0].performClick();      // emotion2 now on top
        controller.get().checkBoxes[0].performClick();       // and hidden
        // recreate destroys and rebuilds the activity as a rotation does, so the unsaved order and
        // hidden state must be carried across the rebuild.
        controller.recreate();
        EmotionsManagement management = controller.get();
        assertEquals(management.getString(R.string.emotion2), management.nameViews[0].getText().toString());
        assertFalse(management.checkBoxes[0].isChecked());
        click(management, R.string.EmotionAdding_Save);

        // After saving, emotion2 must be stored at index 0 and unselected.
        for (Choice choice : database().getEmotionsDictionary()) {
            if (choice.getName().equals("emotion2")) {
                assertEquals(0, choice.getIndex());
                assertFalse(choice.isSelected());
            }
        }
    }
}
