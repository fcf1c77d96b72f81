/*
 * Text field that saves the time of each key press in the default shared preferences under a
 * last-usage key. The listener returns false, so normal key handling still runs.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import app.common.DateUtils;
import app.settings.AppSettings;

public class EventEditText extends AppCompatEditText {

    protected AppSettings

            appSettings = AppSettings.getInstance();

    /**
     * One editor, made in the constructor and reused for every key press.
     */
    private SharedPreferences.Editor
            prefsEditor;

    View.OnKeyListener
            keyListener = new View.OnKeyListener() {

        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down events are counted, so each press writes once, not once per down and
            // once per up.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                prefsEditor.putLong(
                        "pl.com.dalsalix.cbtemotionsdiary_LAST_USAGE_TIME",
                        DateUtils.getUnixTimeNow());
                // commit writes synchronously on every press.
                prefsEditor.commit();
            }
            return false;
        }
    };

    @SuppressLint("CommitPrefEdits")
    public EventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        this.setOnKeyListener(keyListener);
    }
}
