/*
 * Robolectric tests for report export. setUp stores one emotion sample and one thought record,
 * both dated a day back. confirmSend opens the Report screen, clicks a period button, confirms the
 * info dialog, and idles the main looper after each step. sendReport then pulls the file URIs out
 * of the share chooser, and file, read and sheet load those files from external storage. The tests
 * check the CSV and XLS contents, check that repeated XLS exports to one file keep only the last
 * sheet name, and check that sending while a background task is flagged leaves an existing events
 * file in place.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.DateUtils;
import diary.ThoughtRecord;
import model.Snapshot;
import model.WeightMap;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshDatabase;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshFileProvider;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();
    @Rule public FreshFileProvider freshFileProvider = new FreshFileProvider();

    @Before
    public void setUp() {
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Subtracts 86400 (one day in seconds) so both rows are dated before now and fall inside
        // the report period the tests pick.
        long yesterday = DateUtils.getUnixTimeNow() - 86400;
        HashMap<String, Float> scores = new HashMap<>();
        // The CSV check below ends in ";7;0;4;0;0;0;0;0;0;", so emotion1 lands in the first
        // emotion column, emotion3 in the third, and every other column gets 0.
        scores.put("emotion1", 7f);
        scores.put("emotion3", 4f);
        database.insertSample(new Snapshot(yesterday, new WeightMap(scores)));
        // arguments in the order the input screens pass them: event, body sensation, ..., behaviour, thought
        database.insertEvent(new ThoughtRecord(yesterday + 60, 0, "Missed the bus", "Tight chest", "", "",
                "Walked home", "I am always late", 50, new WeightMap(scores)));
    }

    /** Opens the report screen and sends; without a licence the app informs first, and goes on once confirmed. */
    private Report confirmSend() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the click.
        Report report = Robolectric.buildActivity(Report.class).setup().get();
        // Runs the work posted to the main looper, such as fragment transactions and dialogs, so
        // the next lookup finds it.
        idle();
        report.findViewById(R.id.reportperiodchooser_button9).performClick();
        idle();
        // The dialog is found by its tag. If the app did not show it, info is null and the next
        // line fails the test with a NullPointerException.
        DialogFragment info = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("INFO_ON_CANCEL");
        ((AlertDialog) info.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return report;
    }

    /** Runs a report in the given format from the report screen and returns the shared files. */
    private List<Uri> sendReport(String format) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("suffixPreferanceKey", format).commit();
        Report report = confirmSend();

        // Takes the next intent the activity started off the shadow's queue. The report is
        // expected to start the share chooser first.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, and EXTRA_STREAM on that intent lists every
        // attached file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three files are shared. The tests read index 0 as events and index 2 as samples, and
        // never read index 1.
        assertEquals(3, files.size());
        return files;
    }

    /** The shared file behind a FileProvider uri: its "external" root is the app's storage folder. */
    private static File file(Uri uri) {
        // The first path segment is the provider root name, and the test maps that root onto the
        // app folder in external storage.
        assertEquals("external", uri.getPathSegments().get(0));
        return new File(Environment.getExternalStorageDirectory(), "CBTBasicEmotionsDiary/" + uri.getLastPathSegment());
    }

    private String read(Uri uri) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file(uri))));
        StringBuilder text = new StringBuilder();
        // readLine drops line endings, so each line gets '\n' back and split("\n") in the tests
        // counts rows. For example, a header plus one row gives two entries.
        for (String line; (line = reader.readLine()) != null; ) text.append(line).append('\n');
        reader.close();
        return text.toString();
    }

    private HSSFSheet sheet(Uri uri) throws IOException {
        // Only the first sheet is read. The tests check its name and its cells.
        return new HSSFWorkbook(new FileInputStream(file(uri))).getSheetAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void csvReportHoldsSavedEventAndEmotions() throws IOException {
        List<Uri> files = sendReport("csv");

        String[] events = read(files.get(0)).split("\n");
        // Two lines are expected: the header and the single event stored in setUp.
        assertEquals(2, events.length);
        // The event row starts with its id 1, followed by a quoted field.
        assertTrue(events[1], events[1].startsWith("1;\""));
        assertTrue(events[1], events[1].contains("\"Missed the bus\""));
        assertTrue(events[1], events[1].contains("\"Tight chest\""));
        String[] samples = read(files.get(2)).split("\n");
        assertTrue(samples[1], samples[1].startsWith("1;\""));
        // Nine emotion values follow the quoted date, each ended by ';'. The 7 and the 4 come from
        // the scores in setUp.
        assertTrue(samples[1], samples[1].endsWith("\";7;0;4;0;0;0;0;0;0;"));
    }

    @Test
    public void xlsReportHoldsSavedEventAndEmotions() throws IOException {
        List<Uri> files = sendReport("xls");

        HSSFSheet events = sheet(files.get(0));
        // the sheet is named after the user name, the period start that the file name also holds
        assertEquals(file(files.get(0)).getName().split("_")[1], events.getSheetName());
        // Cells 3 and 4 hold the event text and the body sensation, which are also checked in the
        // CSV test.
        assertEquals("Missed the bus", events.getRow(1).getCell(3).getStringCellValue());
        assertEquals("Tight chest", events.getRow(1).getCell(4).getStringCellValue());
        HSSFSheet samples = sheet(files.get(2));
        // Column 0 is the id, and the emotion values start at column 2: emotion1 gives 7 in cell
        // 2, emotion3 gives 4 in cell 4.
        assertEquals(1, (int) samples.getRow(1).getCell(0).getNumericCellValue());
        assertEquals(7, (int) samples.getRow(1).getCell(2).getNumericCellValue());
        assertEquals(4, (int) samples.getRow(1).getCell(4).getNumericCellValue());
    }

    @Test
    public void xlsExportReplacesExistingFile() throws IOException {
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Writes straight through DiaryExporter to a cache file, so no report screen or share
        // intent is involved.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.xls");
        ArrayList<String> header = new ArrayList<>(Arrays.asList("id", "date"));
        for (String sheet : new String[]{"first", "second"}) {
            // The same file is written twice with different sheet names. If the second call added
            // a sheet instead of replacing the file, sheet 0 would still be named "first".
            DiaryExporter.exportEmotionsXls(database, null, null, database.getSamplesTableName(), file,
                    header, sheet, RuntimeEnvironment.getApplication(), false);
        }
        assertEquals("second", new HSSFWorkbook(new FileInputStream(file)).getSheetName(0));
        for (String sheet : new String[]{"third", "fourth"}) {
            // The events export overwrites the file the emotions export left behind, and must
            // replace it in the same way.
            DiaryExporter.exportEventsXls(database, null, null, database.getEventsTableName(),
                    RuntimeEnvironment.getApplication(), file, header, sheet, false);
        }
        assertEquals("fourth", new HSSFWorkbook(new FileInputStream(file)).getSheetName(0));
    }

    @Test
    public void sendingAgainKeepsFilesOfRunningReport() throws IOException {
        // Marks a background task as running before the send, which is the case this test covers.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).backgroundTaskRunning = true;
        File written = new File(Environment.getExternalStorageDirectory(), "CBTBasicEmotionsDiary/events.csv");
        written.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist yet, so this proves it was
        // created here and not by an earlier run.
        assertTrue(written.createNewFile());

        confirmSend();

        // The send must not have deleted the file while the flag said a report was still running.
        assertTrue(written.exists());
    }
}
