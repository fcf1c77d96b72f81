/*
 * Screen that imports diary data from a file another app opens with a VIEW intent. onCreate checks
 * that the URI can be opened and shows an info dialog otherwise, restores the progress display,
 * and finds or adds the ImportTaskFragment under the tag "task". The yes button starts the
 * fragment only when no background task runs and the database holds no days. The fragment then
 * calls back here to open the stream, set the total, show progress and report completion or
 * cancellation. Completion, the no button and the dialog's secondary action each finish this
 * screen and start the main screen.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.importing;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.InfoDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class Importing extends ImportBaseActivity
        implements ImportTaskFragment.TaskCallbacks, InfoDialog.ActionListener
{
    private TextView    percentText;
    private TextView    countText;
    private Uri         dataUri = null;

    private ImportTaskFragment  taskFragment;

    /**
     * The dialog is not cancelable, so back presses and outside touches do not close it; the user
     * must pick one of its actions.
     */
    protected void showInfoDialog(String title, String note) {
        InfoDialog dialogFragment = InfoDialog.newInstance();

        dialogFragment.setTitle(title);
        dialogFragment.setNote(note);
        dialogFragment.setType(1);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "INFO_ON_CANCEL");
    }

    @Override
    public void onPrimaryAction() {}

    /**
     * Leaving the dialog returns to the main screen with a fade, the same exit used after
     * completion.
     */
    @Override
    public void onSecondaryAction() {
        finish();
        startActivity(new Intent(this, screens.getMain()));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void showProgress(int p) {
        super.showProgress(p);
        // Multiplying before dividing keeps integer precision: with p = 1 and a maximum of 3, 100
        // / 3 gives 33% instead of 0%, and p = 50 of 200 gives 25%.
        percentText.setText((p * 100 / progressBar.getMax()) + "%");
        countText.setText(p + "/" + progressBar.getMax());
    }

    @Override
    public void showCancelled() {
        super.showCancelled();
        percentText.setText(getString(R.string.zero_percent));
        // The texts are reset to match the bar, which the base class has just set back to 0.
        countText.setText("0/" + progressBar.getMax());
        Toast.makeText(this, R.string.task_cancelled_message, Toast.LENGTH_LONG).show();
    }

    // ====== TaskCallbacks =========
    @Override
    public void setTotal(int total) { progressBar.setMax(total); }

    @Override
    public InputStream openStream() {
        InputStream input = null;

        try {
            // The task calls this twice per import, once to count lines and once to read them, and
            // gets a fresh stream each time; a missing file yields null, which makes the task
            // cancel itself.
            input = getContentResolver().openInputStream(dataUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return input;
    }

    @Override
    public void onComplete() {
        // Cleared here because the base class clears the flag only on the cancel path.
        database.backgroundTaskRunning = false;
        percentText.setText(getString(R.string.one_hundred_percent));
        countText.setText(progressBar.getMax() + "/" + progressBar.getMax());
        Toast.makeText(this, R.string.task_complete_msg, Toast.LENGTH_LONG).show();
        finish();
        startActivity(new Intent(this, screens.getMain()));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yesButton:
                // When another import already runs, this screen only shows a message and leaves,
                // so no second task is started.
                if ( ! database.backgroundTaskRunning) {
                    // Data is imported only into an empty diary: any saved day leads to the info
                    // dialog instead of the import.
                    if (database.countDays(null, null) > 0) {
                        showInfoDialog(getString(R.string.task_cancelled_title),
                                getString(R.string.importdata_database_is_not_empty));
                    } else {
                        // Hiding both buttons means the task cannot be started a second time from
                        // this screen.
                        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.yesButton).setVisibility(View.GONE);
                        findViewById(R.id.noButton).setVisibility(View.GONE);
                        taskFragment.start();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.task_started_message),
                            Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(this, screens.getMain()));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
                break;
            case R.id.noButton:
                finish();
                startActivity(new Intent(this, screens.getMain()));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_import);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a VIEW intent with a MIME type is treated as carrying a file; anything else gets
        // the wrong-format dialog.
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            dataUri = getIntent().getData();
            try {
                // The stream is opened and closed at once only to test that it can be read; the
                // task opens its own streams later.
                InputStream input = getContentResolver().openInputStream(dataUri);
                if (input == null) {
                    showInfoDialog(getString(R.string.importdata_dialog_title),
                            getString(R.string.importCanNotReadAttachment));
                } else {
                    input.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showInfoDialog(getString(R.string.importdata_dialog_title),
                        getString(R.string.importFromDownloads));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            InfoDialog dialogFragment = InfoDialog.newInstance();
            dialogFragment.setCancelable(false);
            dialogFragment.setType(1);
            dialogFragment.setTitle(getString(R.string.task_cancelled_title));
            dialogFragment.setNote(getString(R.string.importdata_wrong_format));
            dialogFragment.show(getFragmentManager(), "INFO_ON_CANCEL");
        }

        progressBar = findViewById(R.id.progressBar);
        countText = findViewById(R.id.alreadyDone);
        percentText = findViewById(R.id.alreadyDonePrc);

        if (savedInstanceState != null) {
            // The maximum goes first, as setProgress clamps to the current maximum.
            progressBar.setMax(savedInstanceState.getInt("max_progress"));
            progressBar.setProgress(savedInstanceState.getInt("current_progress"));
            percentText.setText(savedInstanceState.getString("percent_progress"));
            countText.setText(savedInstanceState.getString("number_progress"));
        }

        FragmentManager fm = getFragmentManager();
        taskFragment = (ImportTaskFragment) fm.findFragmentByTag("task");

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (taskFragment == null) {
            taskFragment = new ImportTaskFragment();
            fm.beginTransaction().add(taskFragment, "task").commit();
        }

        // After recreation during an import, the progress area is shown again and both buttons are
        // hidden, matching the state the yes button leaves.
        if (taskFragment.isRunning()) {
            findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
            actionButton = findViewById(R.id.yesButton);
            actionButton.setVisibility(View.GONE);
            actionButton = findViewById(R.id.noButton);
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("percent_progress", percentText.getText().toString());
        savedInstanceState.putString("number_progress", countText.getText().toString());
        // The maximum is saved beside the base class's position so onCreate can restore both.
        savedInstanceState.putInt("max_progress", progressBar.getMax());
    }
}
