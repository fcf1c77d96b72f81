/*
 * Shows the help screen. A long press on the licence title opens a dialog of licence details:
 * version code, first usage time, grace end, and three licence checks from licenceManager. onStart
 * builds several help notes by joining string resources, so the notes name the menu and preference
 * titles as they appear. The licenseDialogShown flag blocks duplicate dialogs, is cleared when the
 * dialog reports back, and survives recreation through the saved state.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.common.AdBannerActivity;
import app.common.DateUtils;
import dialogs.LicenseInfoDialog;

public class Help extends AdBannerActivity implements LicenseInfoDialog.LicenseInfoDialogListener{

    /*
        dialogs handling
     */
    private boolean licenseDialogShown              = false;

    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long click as consumed.
            return showLicenseInfo (v);
        }
    };

    public boolean showLicenseInfo (View view) {

        String info = getString(R.string.app_name);
        // "N/A" stays if the package lookup fails, because the exception is ignored.
        String versionCode = "N/A";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = Integer.valueOf(packageInfo.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        info += " " + versionCode;

        // -1 means no first usage time has been stored, and it is shown as "Never".
        long firstUsage = prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_FIRST_USAGE_TIME", -1);
        String firstUsageStr = (firstUsage == -1) ? "Never"
                : DateUtils.formatIsoDateTime(firstUsage);

        info += "\n" + getString(R.string.license_start_of_counting_time) + " " + firstUsageStr;

        // With no stored grace end, the fallback is the first usage time plus 1209600 in the same
        // units. With firstUsage -1 this gives 1209599, which is still formatted as a date.
        long endOfGraceTime = prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME",
                firstUsage + 1209600L
        );

        info += "\n" + getString(R.string.license_end_of_license) + " " + DateUtils.formatIsoDateTime(endOfGraceTime);
        // The three checks come from licenceManager reading the same preferences.
        info += "\n" + getString(R.string.license_is_in_licese_period) + " " + String.valueOf(licenceManager.isWithinGracePeriod(prefs));
        info += "\n" + getString(R.string.license_bought_any_license) + " " + String.valueOf(licenceManager.hasPurchasedLicence(prefs));
        info += "\n" + getString(R.string.license_has_valid_license) + " " + String.valueOf(licenceManager.hasLicence(prefs));
        info += "\n";

        showLicenseDialog(getString(R.string.license_title), info);
        return true;
    }

    /**
     * Not cancelable, and only onLicenseDialogResult resets the flag, so a second long press shows
     * nothing until the dialog answers.
     */
    public void showLicenseDialog(String title, String message)
    {
        if (!licenseDialogShown)
        {
            licenseDialogShown = true;
            LicenseInfoDialog dialog = LicenseInfoDialog.newInstance();
            dialog.setCancelable(false);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.show(getSupportFragmentManager(), "LICENSE_INFO");
        }
    }

    @Override
    public void onLicenseDialogResult(boolean result, String message) {
        // The result and message are ignored; only the flag is reset.
        licenseDialogShown = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        if (savedInstanceState != null) {
            // Uses the same key name as the info dialog flag in BuyLicense.
            licenseDialogShown = savedInstanceState.getBoolean("IS_INFORM_DIALOG_VISIBLE");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The layout is set again on restart; onStart and onResume then fill in the texts and
        // attach the listener to the new views.
        setContentView(R.layout.help);
    }

    @Override
    protected void onResume() {
        super.onResume();

        View eula = findViewById (R.id.help_eula_tilte);
        // Attached in onResume so the listener is always on the current view, including after
        // onRestart resets the layout.
        eula.setOnLongClickListener(longClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_INFORM_DIALOG_VISIBLE", licenseDialogShown);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //----- emotions managements:

        TextView emotionsManagementNote = (TextView) findViewById(R.id.help_emotions_management_note);
        // Each note joins its text pieces with the menu item title and a preference title, so the
        // sentence names the items as they appear.
        emotionsManagementNote.setText(
                getString(R.string.help_emotions_management_note1)
                        .concat(" ")
                        .concat(getString(R.string.bottommenu_item3))
                        .concat(getString(R.string.help_emotions_management_note2))
                        .concat(" ")
                        .concat(getString(R.string.EmotionAdding_EmotionsManagement))
                        .concat(" ")
                        .concat(getString(R.string.help_emotions_management_note3))
        );

        //----- password protection:

        TextView passwordProtectionNote = (TextView) findViewById(R.id.help_password_protection_note);
        passwordProtectionNote.setText(
                getString(R.string.help_password_protection_note1)
                        .concat(" ")
                        .concat(getString(R.string.bottommenu_item3))
                        .concat(getString(R.string.help_password_protection_note2))
                        .concat(" ")
                        .concat(getString(R.string.preferences_password_category_title))
                        .concat(" ")
                        .concat(getString(R.string.help_password_protection_note3))
        );

        //----- reminders:

        TextView remindersManagementNote = (TextView) findViewById(R.id.help_reminders_management_note);
        remindersManagementNote.setText(
                getString(R.string.help_reminders_management_note1)
                        .concat(" ")
                        .concat(getString(R.string.bottommenu_item3))
                        .concat(getString(R.string.help_reminders_management_note2))
                        .concat(" ")
                        .concat(getString(R.string.preferences_reminders_category_title))
                        .concat(" ")
                        .concat(getString(R.string.help_reminders_management_note3))
        );

        //----- exporting:

        TextView exportingDataNote = (TextView) findViewById(R.id.help_exporting_data_note);
        exportingDataNote.setText(
                getString(R.string.help_exporting_data_note1)
                        .concat(" ")
                        .concat(getString(R.string.bottommenu_item3))
                        .concat(getString(R.string.help_exporting_data_note2))
                        .concat(" ")
                        .concat(getString(R.string.preferences_export_data_management_pref_title))
                        .concat(" ")
                        .concat(getString(R.string.help_exporting_data_note3))
        );

        //----- importing:

        TextView importingDataNote = (TextView) findViewById(R.id.help_importing_data_note);
        // The importing note is a single string with no menu or preference names.
        importingDataNote.setText(
                getString(R.string.help_importing_data_note)
        );

        //----- removing:

        TextView removingDataNote = (TextView) findViewById(R.id.help_removing_data_note);
        // Unlike the other notes, this one puts a space after the menu item title and none before
        // note3.
        removingDataNote.setText(
                getString(R.string.help_removing_data_note1)
                        .concat(" ")
                        .concat(getString(R.string.bottommenu_item3))
                        .concat(" ")
                        .concat(getString(R.string.help_removing_data_note2))
                        .concat(" ")
                        .concat(getString(R.string.preferences_data_management_pref_title))
                        .concat(getString(R.string.help_removing_data_note3))
        );
    }
}
