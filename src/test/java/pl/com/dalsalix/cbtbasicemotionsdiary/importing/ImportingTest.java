/*
 * Robolectric tests for the round trip from the export screen to the import screen. Data is
 * written through DatabaseHelper and exported to a file shared through a chooser intent. The diary
 * is then emptied as the settings do, and the file is opened in Importing with an ACTION_VIEW
 * intent and confirmed. A round trip passes when the text that describe builds from all events and
 * samples is the same before export and after import. Other tests cover an unreadable file, a dark
 * theme during export, and an export folder that cannot be made.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.DateUtils;
import app.settings.AppSettings;
import diary.ThoughtRecord;
import model.Choice;
import model.ChoiceList;
import model.Snapshot;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshDatabase;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshFileProvider;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.export.Export;

@RunWith(RobolectricTestRunner.class)
public class ImportingTest {
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();
    @Rule public FreshFileProvider freshFileProvider = new FreshFileProvider();

    /**
     * Set in setUp, which JUnit runs inside the rules, so it sees the database the rule has just
     * reset.
     */
    private DatabaseHelper database;

    @Before
    public void setUp() {
        database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Importing openImport(Uri data) {
        // Opens Importing as a file viewer would, with the file's uri and a generic binary type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "application/octet-stream");
        Importing importing = Robolectric.buildActivity(Importing.class, view).setup().get();
        // Lets the work Importing posts while starting finish before the test looks at its views.
        idle();
        return importing;
    }

    private String describe(List<ThoughtRecord> events, List<Snapshot> samples) {
        StringBuilder text = new StringBuilder();
        for (ThoughtRecord e : events) {
            // Ids are part of the line, so an import that renumbered rows would fail the
            // comparison.
            text.append(String.join("|", String.valueOf(e.getId()), e.getDateString(), String.valueOf(e.getType()),
                    e.getEvent(), e.getBehaviour(), e.getCircumstances(), e.getRemarks(), e.getThought(),
                    e.getBodySensation(), String.valueOf(e.getIntensity()))).append(new TreeMap<>(e.getWeights())).append('\n');
        }
        for (Snapshot s : samples) {
            text.append(s.getId()).append('|').append(s.getDateString()).append(new TreeMap<>(s.getWeights())).append('\n');
        }
        return text.toString();
    }

    /**
     * Both whole tables, events in ascending order.
     */
    private String stored() {
        return describe(database.getEvents(null, null, database.getEventsTableName(), "ASC", false),
                database.getSamples(null, null, database.getSamplesTableName()));
    }

    /** Taps export on the export screen and returns the shared files, or null when nothing was shared. */
    private ArrayList<Uri> export() {
        Export export = Robolectric.buildActivity(Export.class).setup().get();
        idle();
        export.findViewById(R.id.reportperiodchooser_button9).performClick();
        idle();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        // No started activity, or one that is not a chooser, counts as nothing shared, so a failed
        // export yields null.
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) return null;
        // The chooser wraps the send intent under EXTRA_INTENT; that intent's EXTRA_STREAM list
        // holds the file uris.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void exportedDataImportIntoEmptiedDiary() {
        // Times are Unix seconds, so 86400 puts the data one day back.
        long yesterday = DateUtils.getUnixTimeNow() - 86400;
        HashMap<String, Float> scores = new HashMap<>();
        scores.put("emotion2", 6f);
        scores.put("emotion9", 3f);
        database.insertSample(new Snapshot(yesterday, new WeightMap(scores)));
        // Event and thought are 60 and 120 seconds after the sample, which fixes their ascending
        // order.
        database.insertEvent(new ThoughtRecord(yesterday + 60, 0, "Missed the bus", "Tight chest", "Rain", "Late",
                "Walked home", "I am always late", 80, new WeightMap(scores)));
        // A thought record of type 1 with empty texts and no weights.
        database.insertEvent(new ThoughtRecord(yesterday + 120, 1, "", "", "", "",
                "", "Nobody likes me", 40, new WeightMap(new HashMap<String, Float>())));
        String before = stored();

        Export export = Robolectric.buildActivity(Export.class).setup().get();
        idle();
        export.findViewById(R.id.reportperiodchooser_button9).performClick();
        idle();
        // The same steps as export(), kept inline here so the single-file count can be asserted.
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());

        emptyDiary();
        // No days left confirms the diary is empty before importing.
        assertEquals(0, database.countDays(null, null));

        // the file behind the shared uri: the FileProvider's "external" root is the app's storage folder
        assertEquals("external", files.get(0).getPathSegments().get(0));
        // The uri's last segment is the file name inside the "CBTBasicEmotionsDiary" folder on
        // external storage.
        Importing importing = openImport(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "CBTBasicEmotionsDiary/" + files.get(0).getLastPathSegment())));
        // The yes button confirms the import.
        importing.findViewById(R.id.yesButton).performClick();
        idle();

        // Identical text means ids, dates, texts and weights all came back unchanged.
        assertEquals(before, stored());
        assertEquals("100%", ((TextView) importing.findViewById(R.id.alreadyDonePrc)).getText().toString());
    }

    @Test
    public void unreadableFileIsReported() {
        // A path that cannot be read makes the screen show the INFO_ON_CANCEL dialog with the
        // import-from-downloads text instead of importing.
        Importing importing = openImport(Uri.fromFile(new File("/nonexistent/diary_data.cdbdmp")));

        DialogFragment info = (DialogFragment) importing.getFragmentManager().findFragmentByTag("INFO_ON_CANCEL");
        TextView note = (TextView) info.getDialog().findViewById(R.id.dialogedittext);
        assertEquals(importing.getString(R.string.importFromDownloads), note.getText().toString());
    }

    @Test
    public void quotesInTextSurviveExportAndImport() {
        // an emotion the user added, and diary text typed with quotes
        ChoiceList emotions = database.getEmotionsDictionary();
        // nextId(lastName()) gives the new emotion a name following the last one; the last
        // argument 9 matches the position get(9) reads after the import.
        emotions.add(new Choice(10, emotions.nextId(emotions.lastName()), "Calm \"ish\"", true, 9));
        database.saveEmotionsDictionary(emotions);
        database.insertEvent(new ThoughtRecord(DateUtils.getUnixTimeNow() - 86400, 0, "He said \"no\"", "", "", "",
                "", "It's over", 30, new WeightMap(new HashMap<String, Float>())));
        String before = stored();

        ArrayList<Uri> files = export();
        emptyDiary();
        openImport(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "CBTBasicEmotionsDiary/" + files.get(0).getLastPathSegment()))).findViewById(R.id.yesButton).performClick();
        idle();

        assertEquals(before, stored());
        ChoiceList imported = database.getEmotionsDictionary();
        // The quotes inside the emotion's key survive the trip.
        assertEquals("Calm \"ish\"", imported.get(9).getKey());
    }

    @Test
    public void exportRunsWithDarkThemeAndKeepsIt() {
        database.insertSample(new Snapshot(DateUtils.getUnixTimeNow() - 86400, new WeightMap(new HashMap<String, Float>())));
        // AppSettings is one shared instance, so the finally block turns the theme back off for
        // the tests that follow.
        AppSettings.getInstance().darkTheme = true;
        try {
            assertNotNull(export());
            // Exporting must leave the user's dark theme setting as it was.
            assertTrue(AppSettings.getInstance().darkTheme);
        } finally {
            AppSettings.getInstance().darkTheme = false;
        }
    }

    @Test
    public void exportThatCannotWriteIsNotShared() throws IOException {
        database.insertSample(new Snapshot(DateUtils.getUnixTimeNow() - 86400, new WeightMap(new HashMap<String, Float>())));
        // a plain file where the export folder should be
        File folder = new File(Environment.getExternalStorageDirectory(), "CBTBasicEmotionsDiary");
        folder.getParentFile().mkdirs();
        // createNewFile returns false if the path already exists, so this also confirms no folder
        // was left there.
        assertTrue(folder.createNewFile());

        assertNull(export());
        // A failed write ends with the cancelled toast and no chooser.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.export_cancelled_message),
                ShadowToast.getTextOfLatestToast());
        // The background task flag is false again once the failed export ends.
        assertFalse(database.backgroundTaskRunning);
    }

    /** Deletes all data as the settings do. */
    private void emptyDiary() {
        // All three tables are dropped before any is created, and the emotion dictionary is
        // refilled with its defaults after its table exists.
        database.dropTable(database.getSamplesTableName());
        database.dropTable(database.getEmotionsTableName());
        database.dropTable(database.getEventsTableName());
        database.createSamplesTable();
        database.createEventsTable();
        database.createEmotionDictionaryTable();
        database.fillEmotionDictionary();
    }
}
