/*
 * Runs an SQL import in the background, one statement per line of a text stream, from a fragment
 * that the activity looks up by tag. onPreExecute opens the stream through the activity's
 * callbacks, counts its lines to set the progress maximum, and opens a writable database.
 * doInBackground executes each line and publishes the running count. onPostExecute or onCancelled
 * then reports back and closes the database. The running flag makes start do nothing while a task
 * runs.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.importing;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImportTaskFragment extends BaseTaskFragment {
    interface TaskCallbacks extends ProgressListener {
        void setTotal(int total);
        InputStream openStream();
        void onComplete();
    }

    private class ImportTask extends AsyncTask<Void, Integer, Void> {
        private int total;
        private int progress;
        private BufferedReader reader;
        private DatabaseHelper helper;
        private SQLiteDatabase database;

        /**
         * Returns 1 after executing a line, or -1 at end of stream, so the caller can add the
         * result straight onto the progress count.
         */
        private int readNextLine() throws IOException {
            String line = reader.readLine();
            if (line != null) {
                helper.execSql(line, database);
                return 1;
            }
            return -1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                int n;
                do {
                    n = readNextLine();
                    // Cancellation is checked only between lines, so the line already handed to
                    // execSql is finished before stopping.
                    if ((n == -1) || (isCancelled())) {
                        return null;
                    }
                    this.progress += n;
                    // Each published value is the number of lines run so far, e.g. 3 after the
                    // third line, on the same scale as the maximum from countLines.
                    publishProgress(this.progress);
                } while (true);
            } catch (IOException | SQLException e) {
                e.printStackTrace();
                // A file read only in part is not reported as imported: onCancelled runs instead.
                cancel(false);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callbacks.onComplete();
            running = false;
            database.close();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            callbacks.showProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            callbacks.showCancelled();
            running = false;
            // The database is still null when onPreExecute cancelled before opening it.
            if (database != null) {
                database.close();
            }
        }

        @Override
        protected void onPreExecute() {
            callbacks.markRunning();
            running = true;

            InputStream input = callbacks.openStream();
            if (input == null) {
                // The file can no longer be opened: nothing is imported and onCancelled runs.
                cancel(false);
                return;
            }
            // countLines reads the source through a second openStream call, so the URI must be
            // readable twice; the first stream is kept for the import itself.
            this.total = countLines();
            this.progress = 0;
            callbacks.setTotal(this.total);
            reader = new BufferedReader(new InputStreamReader(input));
            helper = callbacks.getDatabaseHelper();
            database = helper.getWritableDb();
        }

        private int countLines() {
            // A read error ends the count early and the partial count is returned, e.g. a failure
            // after 40 lines gives a maximum of 40.
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(callbacks.openStream()));

            int line_count = 0;
            try {
                while (fileReader.readLine() != null)
                    line_count++;
                fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return line_count;
        }
    }

    private TaskCallbacks callbacks;
    private ImportTask task;

    @Override
    protected void attach(Activity activity) {

        // Make sure that container activities implement the callbacks
        if (!(activity instanceof TaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        callbacks = (TaskCallbacks) activity;
    }

    @Override
    public void cancel() {
        if (running) {
            // Passing false lets the current line finish; onCancelled then reports to the
            // activity.
            task.cancel(false);
            task = null;
            running = false;
        }
    }

    public void start() {
        if ( ! running) {
            // A new task is made for each start, since an AsyncTask instance can execute only
            // once.
            task = new ImportTask();
            task.execute();
            running = true;
        }
    }
}
