/*
 * Screen for editing the daily reminder times. onCreate loads the list from the scheduler's saved
 * preferences, or from the instance state after recreation, and onResume draws one row per
 * reminder. The time picker adds times through onTimeSet, and the row buttons remove them.
 * writeReminders cancels all alarms, schedules the current list, saves it to preferences and
 * closes the screen. Until then, edits live only in the reminders list and the saved instance
 * state.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.LabeledTextView;
import app.common.NextViewIdActivity;
import dialogs.TimePickerFragment;
import app.reminder.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class ReminderManager extends NextViewIdActivity
        implements TimePickerFragment.OnTimeSetListener
{
    protected AlarmScheduler        store;
    protected TextView[]            timeLabels;
    protected LabeledTextView[]     removeButtons;
    protected ArrayList<Reminder>   reminders;

    protected AlarmScheduler createStore() {
        return AlarmScheduler.getInstance(context);
    }

    View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows are matched by the formatted time label stored on the button, which is unique
            // because onTimeSet rejects a time whose label already exists.
            LabeledTextView button = (LabeledTextView) v;
            String label = button.getLabel();
            for (int i = 0; i < reminders.size(); ++i) {
                if (reminders.get(i).getLabel().equals(label)) {
                    reminders.remove(i);
                    // The layout is reset before rebuilding so the removed row's views are
                    // dropped; rebuildList only adds views.
                    setContentView(R.layout.remainder_manager);
                    rebuildList();
                    break;
                }
            }
        }

    };

    protected void rebuildList() {
        int listSize = reminders.size();

        timeLabels = new TextView[listSize];
        removeButtons = new LabeledTextView[listSize];

        RelativeLayout buttonLayout = findViewById(R.id.button_layout);
        RelativeLayout.LayoutParams lParams;
        LabeledTextView button;
        TextView tView;
        float scale = context.getResources().getDisplayMetrics().density;

        findViewById(R.id.info_layout).setVisibility(listSize == 0 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < listSize; ++i) {
            // Sizes are in dp converted to pixels: at a density of 2.0 the 260 by 40 row becomes
            // 520 by 80 pixels.
            lParams = new RelativeLayout.LayoutParams(Math.round(260 * scale), Math.round(40 * scale));
            if (i == 0) {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                // Each row sits below the previous label, which relies on the id given to that
                // label in the previous pass.
                lParams.addRule(RelativeLayout.BELOW, timeLabels[i - 1].getId());
            }

            tView = new TextView(context);
            timeLabels[i] = tView;
            timeLabels[i].setId(nextViewId());
            timeLabels[i].setPadding(Math.round(30 * scale), 0, 0, Math.round( 7 * scale));
            // Odd rows get the dark background and even rows the light one, giving alternating
            // stripes.
            if (i % 2 == 1)
                timeLabels[i].setBackgroundResource(R.drawable.inputdata_textview_dark);
            else
                timeLabels[i].setBackgroundResource(R.drawable.inputdata_textview_light);
            timeLabels[i].setGravity(Gravity.BOTTOM);
            timeLabels[i].setText(reminders.get(i).getLabel());
            buttonLayout.addView(timeLabels[i], lParams);

            lParams = new RelativeLayout.LayoutParams(Math.round(38 * scale), Math.round(38 * scale));
            lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lParams.addRule(RelativeLayout.ALIGN_BOTTOM, timeLabels[i].getId());
            lParams.setMargins(Math.round(1 * scale), Math.round(1 * scale), Math.round(1 * scale), Math.round(1 * scale));
            lParams.addRule(RelativeLayout.ALIGN_BOTTOM, timeLabels[i].getId());

            button = new LabeledTextView(context);
            removeButtons[i] = button;
            removeButtons[i].setId(nextViewId());
            if (i % 2 == 1)
                removeButtons[i].setBackgroundResource(R.drawable.inputdata_textview_dark);
            else
                removeButtons[i].setBackgroundResource(R.drawable.inputdata_textview_light);
            removeButtons[i].setImageResource(R.drawable.remove);
            // The label copies the reminder's text so the remove listener can find the matching
            // entry.
            removeButtons[i].setLabel(reminders.get(i).getLabel());
            removeButtons[i].setOnClickListener(removeListener);
            buttonLayout.addView(removeButtons[i], lParams);
        }
    }

    protected void saveReminders(ArrayList<Reminder> reminders) {
        SharedPreferences.Editor prefsEditor = prefs.edit();

        int reminderCount = reminders.size();

        // Keys are indexed from 0 behind a count, e.g. two reminders write reminder_hour0 and
        // reminder_hour1 with the matching minute keys.
        prefsEditor.putInt("number_of_reminders", reminderCount);
        for (int i = 0; i < reminderCount; ++i) {
            prefsEditor.putInt("reminder_hour" + String.valueOf(i), reminders.get(i).getHour());
            prefsEditor.putInt("reminder_minute" + String.valueOf(i), reminders.get(i).getMinute());
        }
        prefsEditor.apply();
    }

    public void addReminder(View v) {
        Calendar calendar = Calendar.getInstance();
        FragmentManager fm = getFragmentManager();
        Bundle args = new Bundle();
        // The picker opens at the current time of day.
        args.putInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_HOUR", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("pl.com.dalsalix.cbtbasicemotionsdiary.TIME_PICKER_FRAGMENT_MINUTE", calendar.get(Calendar.MINUTE));
        final DialogFragment timePicker = new TimePickerFragment();
        timePicker.setArguments(args);
        timePicker.show(fm, "newReminder");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remainder_manager);

        store = createStore();

        if (savedInstanceState == null) {
            // After recreation the list comes from the instance state, so edits not yet written
            // are kept across rotation.
            reminders = store.loadReminders(prefs);
        } else {
            reminders = new ArrayList<>();
            int listSize = savedInstanceState.getInt("REMINDERS_LIST_SIZE");
            for (int i = 0; i < listSize; ++i) {
                reminders.add(
                        new Reminder(savedInstanceState.getInt("HOUR" + String.valueOf(i)),
                                savedInstanceState.getInt("MINUTE" + String.valueOf(i)))
                );
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume also draws the list for the first time after onCreate.
        rebuildList();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved as a size plus HOUR and MINUTE pairs indexed from 0, which onCreate reads back in
        // the same order.
        savedInstanceState.putInt("REMINDERS_LIST_SIZE", reminders.size());

        for (int i = 0; i < reminders.size(); ++i) {
            savedInstanceState.putInt("HOUR" + String.valueOf(i), reminders.get(i).getHour());
            savedInstanceState.putInt("MINUTE" + String.valueOf(i), reminders.get(i).getMinute());
        }
    }

    @Override
    public void onTimeSet(int hour, int minute, String dummyLabel) {
        Reminder newReminder = new Reminder(hour, minute);

        boolean exists = false;

        for (Reminder reminder : reminders) {
            // Duplicates are detected by label, so two times that format to the same text count as
            // one.
            if (reminder.getLabel().equals(newReminder.getLabel())) {
                exists = true;
            }
        }
        if ( ! exists) {
            reminders.add(newReminder);
            // Sorting keeps the list in clock order before it is drawn.
            Collections.sort(reminders);
            rebuildList();
        }
    }

    public void writeReminders(View v) {
        // All existing alarms are cancelled first so removed times stop firing; then the whole
        // current list is scheduled and saved.
        store.cancelAllReminders();
        store.scheduleReminders(reminders, "pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS");
        saveReminders(reminders);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
