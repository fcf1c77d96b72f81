/*
 * Base for import screens. It receives progress callbacks from the background task, mirrors them
 * onto the progress bar, and keeps the database helper's backgroundTaskRunning flag in step,
 * setting it in markRunning and clearing it in showCancelled, so other code can tell an import is
 * under way.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.importing;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import app.common.AdBannerActivity;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;

public abstract class ImportBaseActivity extends AdBannerActivity
        implements BaseTaskFragment.ProgressListener
{
    protected ProgressBar progressBar;
    protected Button actionButton;

    @Override
    public void showProgress(int p) {
        progressBar.setProgress(p);
    }

    @Override
    public void showCancelled() {
        database.backgroundTaskRunning = false;
        progressBar.setProgress(0);
    }

    @Override
    public void markRunning() { database.backgroundTaskRunning = true; }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the bar position is saved here; Importing adds the maximum and the texts in its own
        // override.
        savedInstanceState.putInt("current_progress", progressBar.getProgress());
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        return database;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
