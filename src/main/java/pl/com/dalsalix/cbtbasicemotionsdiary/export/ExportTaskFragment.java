/*
 * Worker fragment that writes the export dump on a background thread and reports back to its
 * activity. attach requires the activity to implement ExportCallbacks, and startExport launches an
 * ExportTask only when running is false. The task copies the period, settings, exporter and
 * database from the callbacks in onPreExecute on the UI thread, then writes the SQL sections into
 * one file in doInBackground. It passes an EmotionCategory describing that file to setReport in
 * onPostExecute. cancel, or a FileNotFoundException while writing, ends in onCancelled instead,
 * which calls showCancelled.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.export;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.common.EmotionCategory;
import app.common.FileUtils;
import app.common.TextItem;

import app.report.source.ReportSource;

import app.settings.SettingsBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.importing.BaseTaskFragment;

public class ExportTaskFragment extends
        BaseTaskFragment {

    /**
     * Set in attach. The task reads it at every use, so a later attach redirects the task's
     * remaining callbacks.
     */
    protected ExportCallbacks callbacks;
    protected ExportTask exportTask;

    // Callback interface through which the fragment will report the
    // task's progress and results back to the Activity.
    interface ExportCallbacks extends ReportSource {
        String getExportDir();
        DiaryExporter getExporter();
        Context getContext();
    }

    @Override
    protected void attach(Activity activity) {
        // Fails at attach with a clear message rather than with a ClassCastException at the first
        // callback.
        if (!(activity instanceof ExportCallbacks)) {
            throw new IllegalStateException("Activity must implement the " +
                    "TaskCallbacks interface.");
        }
        callbacks = (ExportCallbacks) activity;
    }

    @Override
    public void cancel() {

        if (running) {
            // cancel(false) does not interrupt doInBackground. It makes isCancelled return true so
            // the remaining steps are skipped, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            exportTask.cancel(false);
            exportTask = null;
            running = false;
        }
    }


    public void startExport() {

        // A call while running is true is ignored.
        if (!running) {
            // Create and execute the background task
            exportTask = new ExportTask();
            exportTask.execute();
            running = true;
        }
    }


    private class ExportTask
            extends AsyncTask<Void, Integer, Void> {

        private String periodStart;
        private String periodEnd;
        private DatabaseHelper database;
        private DiaryExporter exporter;
        private SettingsBase fileFormat;
        private EmotionCategory report;

        /**
         * The suffix is appended with no separator. For example, resource text "d", period start
         * "A" and end "B", and suffix "x" give "d_A_Bx".
         */
        private String buildFileName(int resId) {

            return getString(resId)
                    .concat("_")
                    .concat(periodStart)
                    .concat("_")
                    .concat(periodEnd)
                    .concat(fileFormat.dumpFileSuffix);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String dumpFileName;

            List<TextItem> filesList = new ArrayList<>();

            String eventsTableName = database.getEventsTableName();
            String samplesTableName = database.getSamplesTableName();

            File f;

            String exportDir = callbacks.getExportDir();

            // Create main data dump file
            dumpFileName =
                    buildFileName(R.string.exportdata_dumpFileName);
            // For example, export directory "/e" and file name "d_A_Bx" give "/e/d_A_Bx" when the
            // separator is "/".
            String dumpFilePath = exportDir.concat(File.separator).concat(dumpFileName);

            if (!isCancelled()) {
                f = FileUtils.fileAt(dumpFilePath);
                // Any older file of the same name is deleted so the dump starts empty. An
                // IOException from createNewFile is only printed, and the writes still go ahead.
                if (f.exists())
                    f.delete();
                try {
                    f.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // f is null only when the task is already cancelled. isCancelled stays true from
                // then on, so no write below receives it.
                f = null;
            }

            try {
                // Writing commands
                if (!isCancelled()) {
                    // The four sections are written in a fixed order into the same file: emotions
                    // insert-or-update, then alter-table, then inserts from the samples table,
                    // then inserts from the events table. Cancellation is checked before each one,
                    // so a cancel leaves only the sections already written.
                    exporter.writeInsertOrUpdateSql(
                            database,
                            periodStart,
                            periodEnd,
                            database.getEmotionsTableName(),
                            f);
                }

                if (!isCancelled()) {
                    exporter.writeAlterTableSql(
                            database,
                            periodStart,
                            periodEnd,
                            f);
                }

                if (!isCancelled()) {
                    exporter.writeEmotionInsertSql(
                            database,
                            periodStart,
                            periodEnd,
                            samplesTableName,
                            f);
                }
                if (!isCancelled()) {
                    exporter.writeEventInsertSql(
                            database,
                            periodStart,
                            periodEnd,
                            eventsTableName,
                            callbacks.getContext(),
                            f);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A dump that could not be written is not shared: onCancelled runs instead.
                cancel(false);
            }

            if (!isCancelled()) {
                // Only the single dump file is listed, so messageText ends up as its name plus a
                // newline, for example "d_A_Bx\n".
                filesList.add(new TextItem(dumpFileName));


                // Create message text for list of files
                String messageText = "";
                for (int i = 0; i < filesList.size(); i++) {
                    messageText = messageText.concat(filesList.get(i).getText())
                            .concat("\n");
                }


                // Create report data
                report = new EmotionCategory(
                        getString(R.string.exportdata_subject)
                                .concat(" ")
                                .concat(periodStart)
                                .concat(" ")
                                .concat(periodEnd),
                        messageText,
                        filesList);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first value is passed on, as the percent for the progress bar.
            callbacks.showProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            callbacks.showCancelled();
            // running is cleared here as well, so startExport accepts a new run after a cancelled
            // one.
            running = false;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so every value the worker needs is
            // copied from the callbacks here. markRunning is what sets
            // database.backgroundTaskRunning and may empty the cache.
            database = callbacks.getDatabaseHelper();

            callbacks.markRunning();
            running = true;

            periodStart = callbacks.getPeriodStart();
            periodEnd = callbacks.getPeriodEnd();
            fileFormat = callbacks.getSettings();
            exporter = callbacks.getExporter();

        }

        @Override
        protected void onPostExecute(Void result) {

            // AsyncTask calls this only for a run that was not cancelled, and only such a run
            // builds report, so setReport receives the finished report.
            callbacks.setReport(report);

            running = false;
        }

    }

}
