/*
 * Period-chooser screen that exports the diary data for the chosen dates as one dump file and then
 * shares it. sendReport checks that the period has rows, that the licence allows access and that
 * storage is writable. It then starts the export through an ExportTaskFragment that createImporter
 * finds or creates. The fragment calls back through this class's ExportCallbacks methods:
 * markRunning when work begins, showProgress, showCancelled, and setReport with the finished
 * report. database.backgroundTaskRunning is the flag these steps share to keep a second export
 * from starting.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.export;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DateUtils;
import app.common.EmotionCategory;
import app.common.FileUtils;
import app.common.InfoDialog;

import app.report.chooser.ReportChooserBase;

import pl.com.dalsalix.cbtbasicemotionsdiary.DiaryExporter;
import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class Export extends ReportChooserBase
        implements ExportTaskFragment.ExportCallbacks {

    @Override
    protected void initPresenter() {
        // These keys are handed to the base chooser. keyExtra doubles as the fragment tag in
        // createImporter, so a fragment already added is found again under "export_task".
        prefsName = "CHOOSEN_PERIOD_SETTINGS_EXPORT_DATA";
        keyPeriod = "CHOOSEN_PERIOD_EXPORT_DATA";
        keyProgress = "current_progress";
        keyExtra = "export_task";
    }

    @Override
    protected void initViews() {

        TextView pageInfo =
                findViewById(R.id.reportchooser_pageInfo);
        pageInfo.setText(new StringBuilder(
                getString(R.string.preferences_export_data_dialogTitle)));

        TextView button9Text =
                findViewById(R.id.reportperiodchooser_button9);
        button9Text.setText(new StringBuilder(
                getString(R.string.preferences_export_data_management_pref_title)));

    }

    @Override
    public void setReport(EmotionCategory report) {

        // The MIME type is "application/" plus the licence manager's suffix. For example, a suffix
        // "x" gives "application/x".
        String fileType = "application/".concat(licenceManager.dumpFileSuffix);
        shareReports(report, fileType,
                2);
        // database.backgroundTaskRunning marks the export as in progress. markRunning sets it, and
        // the end of the export or a cancel clears it. sendReport checks it before starting.
        database.backgroundTaskRunning = false;
    }

    protected DiaryExporter getDiaryExporter() {
        return DiaryExporter.getInstance();
    }

    @Override
    protected ExportTaskFragment createImporter() {

        // Uses the framework FragmentManager, so only fragments added through getFragmentManager
        // are found here.
        FragmentManager fm = getFragmentManager();
        ExportTaskFragment importer = (ExportTaskFragment)
                fm.findFragmentByTag(keyExtra);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (importer == null) {
            importer = new ExportTaskFragment();
            fm.beginTransaction().add(importer, keyExtra).commit();
        }
        return importer;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void markRunning() {

        database.backgroundTaskRunning = true;

        // 1048576 bytes is 1 MiB. A cache larger than that is emptied before each export starts.
        if (FileUtils.folderSize(getCacheDir()) > 1048576L) {
            FileUtils.clearDirectory(getCacheDir());
        }
    }

    @Override
    public void showProgress(int percent) {
        progressBar.setProgress(percent);
    }

    @Override
    public void showCancelled() {

        // Clearing the flag lets the next sendReport start a new export instead of reporting one
        // as already running.
        progressBar.setProgress(0);
        database.backgroundTaskRunning = false;
        Toast.makeText(this,
                R.string.export_cancelled_message,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public String getExportDir() {
        return exportDir;
    }

    @Override
    public DiaryExporter getExporter() {
        return getDiaryExporter();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so this screen has no options menu entries.
        return true;
    }


    /**
     * Export data handler
     *
     * @param view clicked button view
     */
    @Override
    public void sendReport(View view) {


        // Both bounds become ISO date strings for countRows. Rows in either the events table or
        // the samples table are enough to continue.
        String startDay =
                DateUtils.formatIsoDate(fromDate);
        Log.i("Export startDay: ", startDay);
        String endDay =
                DateUtils.formatIsoDate(toDate);
        Log.i("Export endDay: ", endDay);

        if ((database.countRows(startDay, endDay,
                database.getEventsTableName()) > 0) ||
                (database.countRows(startDay, endDay,
                        database.getSamplesTableName()) > 0)) {

            // Without trial access the export stops and the buy screen opens. The network check
            // only chooses which title and message that screen shows.
            if (!licenceManager.hasTrialAccess(prefs)) {

                String title;
                int messageId;

                if (isNetworkAvailable()) {
                    title = getString(R.string.infopro_title);
                    messageId = R.string.infopro_message1;
                } else {
                    title = getString(R.string.infopro_title5);
                    messageId = R.string.infopro_message11;
                }

                openBuyScreen(title,
                        getString(messageId));
                return;
            }

            // Request storage permissions
            requestStoragePermissions();

            // We have permissions granted?
            if (canAccessStorage()) {
                // Ok, we have permission, go ahead

                if (!database.backgroundTaskRunning) {
                    // The folder is emptied only here, so a running export keeps its files.
                    prepareExportDir();
                    // With null bounds this count is checked in addition to the period count
                    // above. When it is zero, an info dialog reports an empty database and no
                    // export starts.
                    if (database.countDays(null, null) > 0) {

                        // Show progress dialog
                        showProgress();

                        // Now, we are ready to start our task
                        ((ExportTaskFragment) importer).startExport();

                    } else {

                        InfoDialog f = InfoDialog.newInstance();

                        f.setCancelable(false);
                        f.setType(1);
                        f.setTitle(getString(R.string.task_cancelled_title));
                        f.setNote(getString(R.string.exportdata_empty_database));

                        f.show(getFragmentManager(),
                                "INFO_ON_CANCEL");
                    }

                } else {

                    // A running export is not restarted. The user is told, this screen finishes
                    // and the main screen opens, while the running task keeps its flag.
                    Toast.makeText(this,
                            getString(R.string.report_started_message),
                            Toast.LENGTH_LONG).show();

                    finish();
                    startActivity(new Intent(this, screens.getMain()));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            } else {
                // Reached when canAccessStorage is still false after the permission request.
                Toast.makeText(this,
                        getString(R.string.reportchooser_sdcard_no_writable),
                        Toast.LENGTH_LONG).show();
            }

        } else {
            // Neither table has rows between startDay and endDay, so no further checks run.
            Toast.makeText(getBaseContext(),
                    getString(R.string.chartchooser_noDataForPeriod),
                    Toast.LENGTH_LONG).show();
        }
    }


}
