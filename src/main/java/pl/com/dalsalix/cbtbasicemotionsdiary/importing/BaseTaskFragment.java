package pl.com.dalsalix.cbtbasicemotionsdiary.importing;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;

/**
 * Headless fragment kept across configuration changes, so its background task outlives the
 * activity that started it. Each attach hands the task the current host as its callbacks.
 */
public abstract class BaseTaskFragment extends Fragment {

    /**
     * What a host shows of a running task: its start, progress and cancellation, and the
     * database the task works on.
     */
    public interface ProgressListener {
        void showProgress(int p);

        void showCancelled();

        void markRunning();

        DatabaseHelper getDatabaseHelper();
    }

    // true from start until the task ends or is cancelled
    protected boolean running = false;

    protected abstract void attach(Activity activity);

    public abstract void cancel();

    public boolean isRunning() {
        return running;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so a recreated activity finds the same fragment and its task by tag.
        setRetainInstance(true);
    }
}
