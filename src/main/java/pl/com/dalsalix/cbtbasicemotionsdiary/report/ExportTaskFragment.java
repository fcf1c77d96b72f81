/*
 * Runs the report export on a background AsyncTask owned by a fragment and reports back to the
 * hosting activity through ExportTaskCallbacks. attach() requires the activity to implement that
 * interface. start() launches a task only while the inherited running flag is false, and cancel()
 * asks the task to stop. onPreExecute copies the database, period bounds and settings from the
 * callbacks on the UI thread. doInBackground then builds a CSV or XLS message from three
 * attachments, and onPostExecute or onCancelled hands the result or the cancellation back and
 * clears running.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.report;

import android.app.Activity;
import android.os.AsyncTask;

import app.common.EmotionCategory;
import app.common.TextItem;
import app.report.source.ReportSource;
import app.settings.SettingsBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.importing.BaseTaskFragment;

public class ExportTaskFragment extends BaseTaskFragment {

    protected ExportTask task;
    protected ExportTaskCallbacks callbacks;

    /**
     * Contract the hosting activity fulfils on top of ReportSource. Each create method writes one
     * file for the given table and returns a TextItem, and the task joins the items' getText()
     * values into the message body.
     */
    protected interface ExportTaskCallbacks extends ReportSource {

        TextItem createEventsCsvAttachment(String fileName, String tableName,
                                           boolean header) throws IOException;

        TextItem createEmotionsCsvAttachment(String fileName, String tableName,
                                             boolean header) throws IOException;

        TextItem createXlsAttachment(String fileName, String tableName,
                                     String sheetName, boolean header) throws IOException;

        TextItem createEventsXlsAttachment(String fileName, String tableName, String sheetName,
                                           boolean header) throws IOException;

    }

    @Override
    protected void attach(Activity activity) {
        // Checking before the cast makes a host without the interface fail with this message
        // rather than a ClassCastException.
        if (!(activity instanceof  ExportTaskCallbacks)) {
            throw new IllegalStateException
                    ("Activity must implement the TaskCallbacks interface.");
        }
        callbacks = (ExportTaskCallbacks) activity;
    }

    @Override
    public void cancel(){
        if (running){
            // With false, a step already under way in doInBackground is not interrupted. The
            // isCancelled checks in the build methods skip the remaining attachments, and
            // AsyncTask then calls onCancelled instead of onPostExecute. Clearing task and running
            // here lets start() create a new task at once.
            task.cancel(false);
            task =  null;
            running = false;
        }
    }

    public void start() {
        // An AsyncTask can execute only once, so each start creates a fresh instance, and the flag
        // stops two exports from running in parallel.
        if (!running){
            task = new ExportTask();
            task.execute();
            running = true;
        }
    }

    /**
     * Fields are filled in onPreExecute on the UI thread and then read by doInBackground, so the
     * background work uses one snapshot of period and settings.
     */
    private class ExportTask extends AsyncTask<Void, Integer, Void> {

        private EmotionCategory email;
        private DatabaseHelper database;
        private String periodStart;
        private String periodEnd;
        private SettingsBase exportFormat;

        /**
         * Builds text_start_end.suffix from the period start (getPeriodStart) and end (getPeriodEnd).
         * For a resource text R, start N, end S and suffix csv, the result is R_N_S.csv.
         */
        private String fileName(int res) {
            String n = getString(res);
            n = n.concat("_").concat(periodStart).concat("_").concat(periodEnd);
            return n.concat(".").concat(exportFormat.exportSuffix);
        }

        /**
         * For a suffix other than csv or xls, email stays null and onPostExecute passes null to
         * setReport. After an IOException the task is cancelled, so onCancelled runs instead.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The suffix decides the format: "csv" builds three CSV files, "xls" three XLS
                // files, and any other suffix builds nothing.
                if ((exportFormat.exportSuffix.equals("csv"))) email = buildCsvMessage();
                else {
                    if ((exportFormat.exportSuffix.equals("xls"))) email = buildXlsMessage();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // A file that could not be written is not shared: onCancelled runs instead.
                cancel(false);
            }
            // The message is returned through the email field, not the AsyncTask result, which
            // stays Void.
            return null;
        }

        @Override
        protected void onCancelled() {
            callbacks.showCancelled();
            running = false;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread only when the task finished without being cancelled.
            callbacks.setReport(email);
            running = false;
        }

        @Override
        protected void onPreExecute() {
            database = callbacks.getDatabaseHelper();
            // markRunning runs before the period and settings are read, so its cache cleanup
            // happens ahead of any file writing.
            callbacks.markRunning();
            running = true;
            periodStart = callbacks.getPeriodStart();
            periodEnd = callbacks.getPeriodEnd();
            exportFormat = callbacks.getSettings();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread and shows only the first published value.
            callbacks.showProgress(values[0]);
        }

        /**
         * Writes the events, events-emotions and emotions files in that order, checking
         * isCancelled before each step. A cancel at any point returns null with the files written
         * so far left in place. The body is each attachment's text followed by a newline. With
         * subject text S, start A and end B, the subject is "S A B".
         */
        public EmotionCategory buildCsvMessage() throws IOException {

            List<TextItem> attachments = new ArrayList<>();
            if (!isCancelled()) {
                String fileName = fileName(R.string.reportchooser_eventsFileName);
                attachments.add(callbacks.createEventsCsvAttachment(fileName,
                        database.getEventsTableName(), !callbacks.isDataValid()));
                if (!isCancelled()) {
                    fileName = fileName(R.string.reportchooser_eventsEmotionsFileName);
                    attachments.add(callbacks.createEmotionsCsvAttachment(fileName, database.getEventsTableName(),
                            !callbacks.isDataValid()));
                    if (!isCancelled()) {
                        fileName = fileName(R.string.reportchooser_emotionsFileName);
                        attachments.add(callbacks.createEmotionsCsvAttachment(fileName, database.getSamplesTableName(),
                                !callbacks.isDataValid()));
                        if (!isCancelled()) {
                            String text = "";
                            for (int i = 0; i < attachments.size(); i++) {
                                text = text.concat(attachments.get(i).getText()).concat("\n");
                            }
                            String subject = getString(R.string.reportchooser_subject).concat(" ")
                                    .concat(periodStart).concat(" ").concat(periodEnd);
                            return new EmotionCategory(subject, text, attachments);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Same three steps and cancel checks as buildCsvMessage, but each file name is assembled
         * inline in the same text_start_end.suffix form that fileName produces. periodStart is
         * passed as the sheet name argument.
         */
        public EmotionCategory buildXlsMessage() throws IOException {
            List<TextItem> attachments = new ArrayList<>();
            if (!isCancelled()) {
                StringBuilder fileName = new StringBuilder(getString(R.string.reportchooser_eventsFileName));
                fileName.append("_").append(periodStart).append("_")
                        .append(periodEnd).append(".").append(exportFormat.exportSuffix);
                attachments.add(callbacks.createEventsXlsAttachment(fileName.toString(), database.getEventsTableName(),
                        periodStart, !callbacks.isDataValid()));
                if (!isCancelled()) {
                    fileName = new StringBuilder(getString(R.string.reportchooser_eventsEmotionsFileName));
                    fileName.append("_").append(periodStart).append("_")
                            .append(periodEnd).append(".").append(exportFormat.exportSuffix);
                    attachments.add(callbacks.createXlsAttachment(fileName.toString(), database.getEventsTableName(),
                            periodStart, !callbacks.isDataValid()));
                    if (!isCancelled()) {
                        fileName = new StringBuilder(getString(R.string.reportchooser_emotionsFileName));
                        fileName.append("_").append(periodStart).append("_")
                                .append(periodEnd).append(".").append(exportFormat.exportSuffix);
                        attachments.add(callbacks.createXlsAttachment(fileName.toString(),
                                database.getSamplesTableName(), periodStart, !callbacks.isDataValid()));
                        if (!isCancelled()) {
                            String text = "";
                            for (int i = 0; i < attachments.size(); i++) {
                                text = text.concat(attachments.get(i).getText()).concat("\n");
                            }
                            String subject = getString(R.string.reportchooser_subject).concat(" ")
                                    .concat(periodStart).concat(" ").concat(periodEnd);
                            return new EmotionCategory(subject, text, attachments);
                        }
                    }
                }
            }
            return null;
        }
    }
}
