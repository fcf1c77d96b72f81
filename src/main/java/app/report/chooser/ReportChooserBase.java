/*
 * Base activity for picking a report period and sharing the generated report files. It persists
 * the chosen period preset index both in the saved instance state and in private preferences, and
 * applies a preset whenever the spinner selection changes. If the importer task fragment is
 * already running, it swaps the period controls for a progress layout. Reports are shared as file
 * provider URIs from the export directory through one send-multiple chooser, and the chooser's
 * result ends the activity. Storage permission state lives in a static flag on SettingsBase.
 */
package app.report.chooser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import app.common.DateUtils;
import app.common.EmotionCategory;
import app.common.FileUtils;
import app.report.source.ReportSource;
import app.settings.SettingsBase;

import java.io.File;
import java.util.ArrayList;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;
import pl.com.dalsalix.cbtbasicemotionsdiary.PeriodChooserActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.importing.BaseTaskFragment;

/**
 * Activity with report start and end dates with spinner period preset, which shows progress bar
 * when data are being imported.
 */
@SuppressWarnings({"WeakerAccess"})
public abstract class ReportChooserBase extends PeriodChooserActivity implements ReportSource {

    protected BaseTaskFragment importer;

    protected ProgressBar progressBar;

    // The bundle and preference keys and the preferences file name are not assigned in this class;
    // exportDir is built in onCreate.
    protected String keyPeriod, keyProgress, keyExtra, exportDir, prefsName;

    // Spinner position of the chosen period preset, saved in the bundle and, on stop, in
    // preferences.
    private int selectedPeriod;

    protected boolean canAccessStorage() {
        // Requires the static permission flag, which requestStoragePermissions or
        // onRequestPermissionsResult sets, plus external storage that is both readable and
        // writable.
        return SettingsBase.storagePermissionGranted && FileUtils.isExternalStorageReadable()
                && FileUtils.isExternalStorageWritable();
    }

    protected void prepareExportDir() {
        // Either branch leaves an empty export directory, so no files from an earlier export
        // remain.
        if (!FileUtils.directoryExists(exportDir)) {
            FileUtils.createDirectory(exportDir);
        } else {
            FileUtils.clearDirectory(new File(exportDir));
        }
    }

    @Override
    public boolean isDataValid() {
        return licenceManager.hasAccess(prefs);
    }

    protected abstract BaseTaskFragment createImporter();

    protected void showChooserLayout() {
        setContentView((R.layout.reportperiod_chooser));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancelled share chooser, closes the activity with a fade.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showChooserLayout();

        // Subclasses set up views and presenter only after the layout is in place, so their view
        // lookups can find it.
        initViews();
        initPresenter();

        exportDir = FileUtils.getExternalStoragePath().concat(licenceManager.appName);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (savedInstanceState != null) {
            progressBar.setProgress(savedInstanceState.getInt(keyProgress));
        }

        // If the importer reports a task still running, for example after a rotation mid-import,
        // the period controls are hidden at once.
        importer = createImporter();
        if (importer.isRunning()) showProgress();
    }

    protected abstract void initViews();

    protected abstract void initPresenter();

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        applyPeriodPreset(position);
        // Stored after the preset is applied, so onSaveInstanceState and onStop persist the latest
        // choice.
        selectedPeriod = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // ignore
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (requestCode) {
            case 1000:
                // Only the first result, which belongs to read storage, decides the flag; 1000 is
                // the code that requestStoragePermissions uses.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    SettingsBase.storagePermissionGranted = true;
                } else {
                    SettingsBase.storagePermissionGranted = false;
                }
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onResume runs after this and reloads selectedPeriod from preferences, so the preference
        // value wins; onStop keeps the two in step.
        selectedPeriod = savedInstanceState.getInt(keyPeriod);
        progressBar.setProgress(savedInstanceState.getInt(keyProgress));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // When nothing is stored, the default comes from licenceManager.periodIndex.
        selectedPeriod = prefs.getInt(keyPeriod, licenceManager.periodIndex);
        // a stored index of 6 falls back to the default period
        selectedPeriod = selectedPeriod == 6 ? licenceManager.periodIndex : selectedPeriod;

        periodSpinner = (Spinner) findViewById(R.id.periodchooser_spinner);

        periodSpinner.setOnItemSelectedListener(this);

        periodAdapter = ArrayAdapter.createFromResource(this, R.array.periods,
                android.R.layout.simple_spinner_item);

        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        periodSpinner.setAdapter(periodAdapter);
        // Setting the position makes the spinner report it to onItemSelected, which applies that
        // preset.
        periodSpinner.setSelection(selectedPeriod);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(keyPeriod, selectedPeriod);
        savedInstanceState.putInt(keyProgress, progressBar.getProgress());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(keyPeriod, selectedPeriod);
        // apply writes asynchronously, so stopping is not held up by disk I/O.
        ed.apply();
    }

    // Each item's text names a file in the export directory, and all of them go out in one
    // ACTION_SEND_MULTIPLE intent with the report name as subject and its description as body. The
    // method always returns true; the chooser's outcome arrives in onActivityResult, which
    // finishes the activity.
    protected boolean shareReports(@NonNull EmotionCategory dayReport, String mimeType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);

        intent.putExtra(Intent.EXTRA_SUBJECT, dayReport.getName());
        intent.putExtra(Intent.EXTRA_TEXT, (CharSequence) new StringBuilder(dayReport.getDescription()));

        File csvFile;
        Uri uri;
        ArrayList<Uri> uris = new ArrayList<>();
        // This authority must match a FileProvider declared for this package, otherwise
        // getUriForFile throws.
        String authority = context.getApplicationContext().getPackageName() + ".send.mail.provider";
        for (int i = 0; i < dayReport.getItems().size(); ++i) {
            csvFile = FileUtils.fileAt(joinPath(exportDir, dayReport.getItems().get(i).getText()));
            uri = FileProvider.getUriForFile(context, authority, csvFile);
            uris.add(uri);

            grantUriPermission(authority, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission(authority, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                grantUriPermission(authority, uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temporary permission for receiving app to read CSV file

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION); // reuse permission after device restart
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.reportperiodchooser_shareVia)), requestCode);
        // wait for share result
        return true;
    }

    private String joinPath(String path, String fileName) {
        return path.concat(File.separator).concat(fileName);
    }

    private boolean hasReadStoragePermission() {
        return (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWriteStoragePermission() {
        return (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    protected void requestStoragePermissions() {
        // Below Lollipop the flag is set without asking. Otherwise both read and write must
        // already be held; if not, the user is asked with request code 1000 and the flag stays
        // false until the answer arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (hasReadStoragePermission() && hasWriteStoragePermission()) {
                SettingsBase.storagePermissionGranted = true;
            } else {
                SettingsBase.storagePermissionGranted = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1000);
            }
        } else {
            SettingsBase.storagePermissionGranted = true;
        }
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        return openDatabase(context);
    }

    protected void showProgress() {
        // Hides the date fields, the period chooser and the button, leaving only the progress
        // layout visible.
        findViewById(R.id.reportchooser_period_start).setVisibility(View.GONE);
        findViewById(R.id.reportchooser_period_end).setVisibility(View.GONE);
        findViewById(R.id.reportchooser_period_chooser).setVisibility(View.GONE);
        findViewById(R.id.reportperiodchooser_button9).setVisibility(View.GONE);
        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
    }

    public abstract void sendReport(View v);

    @Override
    public String getPeriodStart() {
        // Returns the period start as an ISO date string.
        return DateUtils.formatIsoDate(fromDate);
    }

    @Override
    public String getPeriodEnd() {
        return DateUtils.formatIsoDate(toDate);
    }
}
