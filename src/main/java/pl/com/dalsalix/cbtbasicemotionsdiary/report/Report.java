/*
 * Activity side of the export. It implements ExportTaskCallbacks, writing CSV or XLS files into
 * exportDir through FileUtils and DiaryExporter, and CancelInfoDialog.Callbacks, to continue after
 * the user confirms. sendReport checks storage and that the period has rows. It then either shows
 * a confirmation dialog or calls onConfirmed directly, and onConfirmed prepares the folder and
 * starts the ExportTaskFragment. database.backgroundTaskRunning is shared across these steps: it
 * is set in markRunning, cleared in setReport and showCancelled, and read by sendReport and
 * onConfirmed.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.report;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DateUtils;
import app.common.EmotionCategory;
import app.common.FileUtils;
import app.common.InfoDialog;
import app.common.TextItem;
import app.report.chooser.ReportChooserBase;
import model.ChoiceList;

import dialogs.CancelInfoDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class Report extends ReportChooserBase implements ExportTaskFragment.ExportTaskCallbacks,
                                                         CancelInfoDialog.Callbacks {

    /**
     * Runs in the task's onPreExecute on the UI thread. Setting backgroundTaskRunning here marks an
     * export as started, and onConfirmed reads that flag to avoid starting a second task.
     */
    @Override
    public void markRunning() {
        database.backgroundTaskRunning = true;
        // Clear the cache once it grows beyond 1 MiB
        if (FileUtils.folderSize(Report.this.getCacheDir()) > 1048576L) {
            FileUtils.clearDirectory(Report.this.getCacheDir());
        }
    }

    @Override
    public void showProgress(int val) {
        // Called from the task's onProgressUpdate on the UI thread.
        progressBar.setProgress(val);
    }

    // Quotes every value and terminates each with a semicolon
    private String toCsvLine(ArrayList<String> values){
        // For values Id and Date the result is "Id";"Date"; followed by a newline.
        StringBuilder line = new StringBuilder();
        for (String value: values) {
            line.append(("\"")).append( value).append(("\"")).append((";"));
        }
        line.append("\n");
        return line.toString();
    }

    private String emotionsCsv() {
        return toCsvLine(emotionsColumns());
    }

    /**
     * Id and date come first, then the dictionary key of each selected emotion name in the order
     * selectedNamesByIndex returns. The CSV header line and the XLS export both use this list, so
     * the two formats share one column order.
     */
    private ArrayList<String> emotionsColumns() {
        ArrayList<String> columns = new ArrayList<>();
        columns.add(getString(R.string.id));
        columns.add(getString(R.string.date));
        ChoiceList dictionary = database.getEmotionsDictionary();
        String[] names = dictionary.selectedNamesByIndex();
        for (String name: names) {
            columns.add(dictionary.keyOf(name));
        }
        return columns;
    }

    private String eventsCsv() {
        return toCsvLine(eventsColumns());
    }

    private ArrayList<String> eventsColumns() {
        // Nine fixed column titles, used for the events CSV header line and passed to the events
        // XLS export.
        ArrayList<String> columns = new ArrayList<>();
        columns.add(getString(R.string.id));
        columns.add(getString(R.string.date));
        columns.add(getString(R.string.report_type));
        columns.add(getString(R.string.inputevent_thought_event));
        columns.add(getString(R.string.inputevent_body_sensation));
        columns.add(getString(R.string.inputevent_emotions));
        columns.add(getString(R.string.inputevent_behaviour));
        columns.add(getString(R.string.report_thought_and_belief));
        columns.add(getString(R.string.inputevent_circumstancies_and_remarks));
        return columns;
    }

    @Override
    protected void initPresenter() {
        // Keys the base class uses for its stored period and progress. keyExtra is also the tag
        // under which createImporter finds or adds the export fragment.
        prefsName = "CHOOSEN_PERIOD_SETTINGS";
        keyPeriod = "CHOOSEN_PERIOD";
        keyProgress = "current_progress";
        keyExtra = "report_task";
    }


    @Override
    protected void initViews() {
        TextView pageInfo = findViewById(R.id.reportchooser_pageInfo);
        pageInfo.setText(new StringBuilder(getString(R.string.reportchooser_pageInfo)));

        TextView reportButton  = findViewById(R.id.reportperiodchooser_button9);
        reportButton.setText(new StringBuilder(getString( R.string.reportperiodchooser_button9)));
    }

    @Override
    public void setReport(EmotionCategory email) {
        int REQUEST_CODE = 1;
        shareReports (email, "text/*", REQUEST_CODE);
        // Clearing the flag after the share is handed off lets the next sendReport or onConfirmed
        // start a new export.
        database.backgroundTaskRunning = false;
    }

    @Override
    protected  ExportTaskFragment createImporter(){
        FragmentManager fm = getFragmentManager();
        // Reusing the fragment found under keyExtra keeps one ExportTaskFragment per activity
        // instead of adding a new one on each call.
        ExportTaskFragment importer = (ExportTaskFragment) fm.findFragmentByTag(keyExtra);
        if (importer == null) {
            importer = new ExportTaskFragment();
            fm.beginTransaction().add(importer, keyExtra).commit();
        }
        return importer;
    }

    public void showProInfo() {
        String title;
        String message;

        // A user without trial access gets the title5/message11 texts, and one with trial access
        // gets the title/message1 texts.
        if (!licenceManager.hasTrialAccess(prefs)) {
            title = getString(R.string.infopro_title5);
            message = getString(R.string.infopro_message11);
        } else {
            title = getString(R.string.infopro_title);
            message = getString(R.string.infopro_message1);
        }
        openBuyScreen(title, message);
    }

    @Override
    public TextItem createXlsAttachment(String fileName, String table, String sheetName, boolean header) throws IOException {
        // Each create method builds the path exportDir/fileName and deletes any file already
        // there, so a repeated export replaces it. The period bounds come from fromDate and toDate
        // formatted as ISO dates.
        File file = FileUtils.fileAt(exportDir + File.separator + fileName);
        FileUtils.deleteFile(file);
        String startDay = DateUtils.formatIsoDate(fromDate);
        String endDay = DateUtils.formatIsoDate(toDate);
        DiaryExporter.exportEmotionsXls(this.database, startDay, endDay, table, file,
                emotionsColumns(), sheetName, getApplicationContext(), header);
        return new TextItem(fileName);
    }

    @Override
    public TextItem createEventsCsvAttachment(String fileName, String table, boolean header) throws IOException {
        File file = FileUtils.fileAt(exportDir + File.separator + fileName);
        FileUtils.deleteFile(file);
        String startDay = DateUtils.formatIsoDate(fromDate);
        String endDay = DateUtils.formatIsoDate(toDate);
        // The column-title line is written to the file before the exporter is called with that
        // same file.
        FileUtils.writeText(eventsCsv(), file);
        DiaryExporter.exportEventsCsv(this.database, startDay, endDay, table, this, file, header);
        return new TextItem(fileName);
    }

    @Override
    public TextItem createEmotionsCsvAttachment(String fileName, String table, boolean header) throws IOException {
        File file = FileUtils.fileAt(exportDir + File.separator + fileName);
        FileUtils.deleteFile(file);
        FileUtils.writeText(emotionsCsv(), file);
        String startDay = DateUtils.formatIsoDate(fromDate);
        String endDay = DateUtils.formatIsoDate(toDate);
        DiaryExporter.exportEmotionsCsv(this.database, startDay, endDay, table, file, header, this.context);
        // Statistics for the same table and period are built separately and appended after a
        // blank-line gap made by the two newlines.
        String stats = DiaryExporter.buildStatsCsv(
                this.database, startDay, endDay, table, this);
        FileUtils.appendText("\n\n".concat(stats), file);
        return new TextItem(fileName);
    }

    @Override
    public TextItem createEventsXlsAttachment(String fileName, String table, String sheetName, boolean header) throws IOException {
        File file = FileUtils.fileAt(exportDir + File.separator + fileName);
        FileUtils.deleteFile(file);
        String startDay = DateUtils.formatIsoDate(fromDate);
        String endDay = DateUtils.formatIsoDate(toDate);
        DiaryExporter.exportEventsXls(this.database, startDay, endDay, table, this, file,
                eventsColumns(), sheetName, header);
        return new TextItem(fileName);
    }


    @Override
    public void sendReport(View v) {
        // Permissions are requested first, and canAccessStorage then decides between the export
        // path and the not-writable toast.
        super.requestStoragePermissions();
        Toast toast;
        if (super.canAccessStorage()) {
            // A running export keeps its folder; onConfirmed sends the user on then.
            if (!database.backgroundTaskRunning) super.prepareExportDir();
            String startDay = DateUtils.formatIsoDate(fromDate);
            String endDay = DateUtils.formatIsoDate(toDate);
            // The export goes ahead when either the events or the samples table has rows in the
            // period. Otherwise the no-data toast is shown.
            if ((database.countRows(startDay, endDay, database.getEventsTableName()) > 0 ||
                    database.countRows(startDay, endDay, database.getSamplesTableName()) > 0)) {
                if (!isDataValid()) {
                   CancelInfoDialog dialog = CancelInfoDialog.create();
                    dialog.setCancelable(false);
                    dialog.setTitle(getString(R.string.report_inform_title));
                    dialog.setMessage(getString(R.string.report_inform_message));
                    dialog.show(getSupportFragmentManager(), "INFO_ON_CANCEL");
                }
                else {
                    onConfirmed();
                }
                // Returning here skips toast.show(). Both other branches assign toast, so it is
                // set whenever that call is reached.
                return;
            } else {
                toast = Toast.makeText(getBaseContext(), getString(R.string.chartchooser_noDataForPeriod), Toast.LENGTH_LONG);
            }
        }
        else {
            toast = Toast.makeText(this, getString(R.string.reportchooser_sdcard_no_writable), Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    public void onConfirmed() {
        // Storage is checked again because onConfirmed is also reached from the dialog, after the
        // user has answered.
        if (!FileUtils.isExternalStorageWritable()) {
            Toast.makeText(this, getString(R.string.reportchooser_sdcard_no_writable), Toast.LENGTH_LONG).show();
            return;
        }
        // The export folder is created or emptied, so each run starts from an empty folder. A
        // running export keeps its files.
        if (!FileUtils.directoryExists(exportDir)) {
            FileUtils.createDirectory(exportDir);
        }else if (!database.backgroundTaskRunning) {
            FileUtils.clearDirectory(new File(exportDir));
        }
        // backgroundTaskRunning is true while an export is under way (set in markRunning, cleared
        // in setReport and showCancelled). In that case the user is sent on instead of a second
        // task being started.
        if (!database.backgroundTaskRunning) {
            // When countDays with null bounds gives zero or less, an info dialog is shown instead
            // of starting a task.
            if (database.countDays(null, null) <= 0) {

                InfoDialog dialog = InfoDialog.newInstance();

                dialog.setCancelable(false);
                dialog.setType(1);
                dialog.setTitle(getString(R.string.task_cancelled_title));
                dialog.setNote(getString(R.string.exportdata_empty_database));
                dialog.show(getFragmentManager(), "INFO_ON_CANCEL");

            } else {
                // The progress view is shown before the task starts, and the task's onPreExecute
                // then calls markRunning.
                this.showProgress();
                ((ExportTaskFragment) importer).start();
            }
        }
        else {
            // An export is already under way, so the user is told so and sent to the main screen
            // with a fade transition, and this activity is closed.
            Toast.makeText(this, getString(R.string.report_started_message), Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(this, screens.getMain()));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Resetting progress and backgroundTaskRunning lets the user start the export again.
     */
    @Override
    public void showCancelled() {
        progressBar.setProgress(0);
        database.backgroundTaskRunning = false;
        Toast.makeText(this, R.string.report_cancelled_message, Toast.LENGTH_LONG).show();
    }

}
