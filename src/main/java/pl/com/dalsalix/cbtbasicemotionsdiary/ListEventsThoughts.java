/*
 * Shows recorded events and thoughts in a list, backed by a database cursor that is reopened on
 * every resume and closed on destroy. Tapping a row loads the full record by its row id and opens
 * the event or thought detail screen, depending on the record type. The first visible position is
 * saved with the instance state and applied again after the list is rebuilt. On creation it may
 * also ask the user to rate the app, with the delay and the opt-out kept in a shared preference.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.AdBannerActivity;
import app.common.DateUtils;
import app.common.EventCursorAdapter;

import dialogs.RateDialog;

import diary.ThoughtRecord;

import java.io.File;

/**
 * ListEventsThoughts allows viewing list of recorded events.
 * User can pick one of the records and view details of it.
 */
public class ListEventsThoughts extends AdBannerActivity
        implements RateDialog.Listener
{
    private ListView listView;
    /**
     * First visible list position; it is written in onSaveInstanceState and read back in
     * onRestoreInstanceState, which runs before onResume applies it.
     */
    private int chosenPosition = 0;
    private Cursor eventsCursor;
    private ThoughtRecord selectedEvent;
    /**
     * Number of weeks of use required before the rate prompt; a value of 0 or below turns the
     * prompt off.
     */
    private int rateFactor;

    private void showRateDialog() {
        // After recreation the restored dialog is already showing, so no second one is added.
        if (getSupportFragmentManager().findFragmentByTag("RATE_DAILOG_FRAGMENT") != null) {
            return;
        }
        DialogFragment dialog = RateDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "RATE_DAILOG_FRAGMENT");
    }

    private void checkRatePrompt()
    {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), 0);
            String appFile = info.sourceDir;
            // The installed package file's modification time stands in as the install time,
            // divided by 1000 to turn milliseconds into seconds for the comparison below.
            long installTime = (new File(appFile).lastModified() / 1000L);
            long currentTime = DateUtils.getUnixTimeNow();

            // A missing preference yields 1, so a fresh install is first asked after one week.
            rateFactor = prefs.getInt("ASK_FOR_RATE_FACTOR", 1);
            
            // Only positive factors prompt; onRateChoice writes 0 or -1 to stop asking. Example: a
            // factor of 2 needs 2 × 604800 = 1209600 seconds (14 days) since install, and the
            // database must also hold at least 14 days of entries.
            if(rateFactor > 0){
                // rateFactor weeks since installation
                if (currentTime - installTime >= rateFactor * 604800L) {
                    //Number of days (in db) >= N
                    int N = 14;
                    if (database.countDays(null, null) >= N) {
                        showRateDialog();
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see dialogs.RateDialog.Listener#onRateChoice(int)
     */
    @Override
    public void onRateChoice(int choice) {
        
        // Choice 2 stores -1 and choice 0 stores 0, both of which end the prompt. Choice 1
        // postpones it by one more week, e.g. from 1 to 2. Choice 0 also opens the rating flow.
        // Any other value writes nothing.
        switch(choice){
        
            case 2: 
                prefsEditor.putInt("ASK_FOR_RATE_FACTOR", -1);
                break;
            case 1:
                prefsEditor.putInt("ASK_FOR_RATE_FACTOR", ++rateFactor);
                break;
            case 0:
                prefsEditor.putInt("ASK_FOR_RATE_FACTOR", 0);
                createShareHelper().rate();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
        
        }
        
        // Persists whichever value the switch wrote.
        prefsEditor.apply();
    }   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list);
        listView = (ListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id is the row id supplied by the cursor adapter and is used to load the
                // complete record.
                selectedEvent = database.getEvent((int)id);

                Intent intent = null;
                // Type 0 opens the event detail screen and type 1 opens the thought detail screen.
                switch (selectedEvent.getType()) {
                    case 0:
                        intent = new Intent(context, screens.getEventView());
                        break;
                    case 1:
                        intent = new Intent(context, screens.getThoughtView());
                        break;
                    default:
                        break;
                }

                // The whole record is attached to the intent under this key for the detail screen
                // to read.
                intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary.PARCEL", selectedEvent);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        checkRatePrompt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor opened by the most recent onResume.
        eventsCursor.close();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        chosenPosition = savedInstanceState.getInt("chosenPosition", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The previous cursor is closed before it is replaced, so each resume leaves only one
        // cursor open.
        if(eventsCursor!=null) {eventsCursor.close();}
        
        // Queries the events table in descending order and hands the fresh cursor to a new
        // adapter.
        eventsCursor = database.getEventsCursor(null, null, database.getEventsTableName(), "DESC");
        listView.setAdapter(new EventCursorAdapter(this, eventsCursor, 0));
        // Restores the saved scroll position; it is 0 on a fresh start.
        listView.setSelection(chosenPosition);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the first visible row rather than the tapped one, so the list returns to the
        // same scroll place.
        chosenPosition = listView.getFirstVisiblePosition();
        outState.putInt("chosenPosition", chosenPosition);
    }

}
