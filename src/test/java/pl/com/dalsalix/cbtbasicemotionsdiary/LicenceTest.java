/*
 * Drives the licence screens through Robolectric activities and checks what the user sees and what
 * ends up in the default shared preferences. Each test builds its activity with setup() and, where
 * a dialog fragment is involved, idles the main looper so the fragment is attached before its
 * views are read. Results are read from the latest toast, the latest dialog and the next intent
 * the activity started, all taken from Robolectric shadows. Tests that need a store on the device
 * call installStore first, and the rest run with none installed.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.DateUtils;
import app.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();
    /**
     * The same default preferences the screens read and write, so the tests can seed values before
     * an activity starts and inspect them afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Registers a package under the store's name with the shadow package manager; with it the buy
     * screen offers a download button and the infopro_title text, and without it
     * withoutStoreOnlyInforms shows the other title and a hidden button.
     */
    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(context.getPackageManager()).installPackage(store);
    }

    @Test
    public void chosenProductEndsUnpaidAndReturnsToMain() {
        installStore();
        // Read before the buy screen starts so the last assertions can show that choosing a
        // product leaves the grace end unchanged; the default 0 stands for an unset key.
        long graceEnd = prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", 0);
        BuyLicense buy = Robolectric.buildActivity(BuyLicense.class).setup().get();
        // Idling runs the fragment transaction posted during setup; without it findFragmentByTag
        // returns a fragment without a view, or no fragment at all.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment offer = (DialogFragment) buy.getFragmentManager().findFragmentByTag("INFO_PRO_VERSION");
        TextView title = offer.getView().findViewById(R.id.dialogtextview);
        assertEquals(buy.getString(R.string.infopro_title), title.getText().toString());
        offer.getView().findViewById(R.id.dialogDownload2).performClick();

        // No purchase completes in the test, so the screen shows the unpaid message, returns to
        // Main, and neither the purchase flag nor hasLicence turns true.
        assertEquals(buy.getString(R.string.infopro_message8), ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("pl.com.dalsalix.cbtbasicemotionsdiary_ALREADY_BOUGHT_SOME_LICENCE", false));
        assertEquals(graceEnd, prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", 0));
        assertFalse(AppSettings.getInstance().hasLicence(prefs));
    }

    @Test
    public void withoutStoreOnlyInforms() {
        // installStore is not called here, so the package manager lists no store.
        BuyLicense buy = Robolectric.buildActivity(BuyLicense.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment info = (DialogFragment) buy.getFragmentManager().findFragmentByTag("INFO_PRO_VERSION");
        TextView title = info.getView().findViewById(R.id.dialogtextview);
        assertEquals(buy.getString(R.string.infopro_title2), title.getText().toString());
        // The button stays in the layout but is hidden, so the check is for GONE rather than for a
        // missing view.
        assertEquals(android.view.View.GONE, info.getView().findViewById(R.id.dialogDownload2).getVisibility());
    }

    @Test
    public void helpLongPressShowsLicenceFigures() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        help.findViewById(R.id.help_eula_tilte).performLongClick();
        // The idle comes after the long click because the dialog fragment is only added once the
        // posted transaction runs.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment dialog = help.getSupportFragmentManager().findFragmentByTag("LICENSE_INFO");
        assertTrue(dialog.isAdded());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Nothing has been counted on a fresh install, so the figures read Never and false;
        // contains is used because the message holds several lines.
        assertTrue(message.getText().toString().contains(help.getString(R.string.license_start_of_counting_time) + " Never"));
        assertTrue(message.getText().toString().contains(help.getString(R.string.license_has_valid_license) + " false"));
    }

    @Test
    public void graceAlertOpensBuyScreenOnlyInTheLastWeek() {
        long now = DateUtils.getUnixTimeNow();
        // First use was one day ago and the grace period ends in 8 days, which lies outside the
        // last week, so this Help starts nothing.
        prefs.edit().putLong("pl.com.dalsalix.cbtbasicemotionsdiary_FIRST_USAGE_TIME", now - 86400L)
                .putLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", now + 8 * 86400L).commit();
        Help early = Robolectric.buildActivity(Help.class).setup().get();
        assertNull(shadowOf(early).getNextStartedActivity());

        // With 6 days left the end falls inside the last 7 days, so the next Help opens the buy
        // screen.
        prefs.edit().putLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", now + 6 * 86400L).commit();
        Help late = Robolectric.buildActivity(Help.class).setup().get();
        Intent buy = shadowOf(late).getNextStartedActivity();
        assertEquals(BuyLicense.class.getName(), buy.getComponent().getClassName());

        // A third Help on the same preferences starts nothing, so within the last week the alert
        // opens the buy screen only once.
        Help again = Robolectric.buildActivity(Help.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void offlineSloganBannerOpensBuyScreen() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing every network puts the banner into its offline slogan state, the one this test
        // and the next rely on.
        shadowOf(cm).clearAllNetworks();
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        main.findViewById(R.id.advertisement).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyLicense.class.getName(), buy.getComponent().getClassName());
        // The buy screen gets its title through this intent extra rather than choosing one itself.
        assertEquals(main.getString(R.string.infopro_title5),
                buy.getStringExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_TITLE"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sloganTextIsThirteenSpOnADenseScreen() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        ViewGroup banner = main.findViewById(R.id.advertisement);
        TextView slogan = (TextView) banner.getChildAt(banner.getChildCount() - 1);
        // xhdpi gives a density of 2 and, at the default font scale, a scaledDensity of 2, so 13
        // sp is expected as 26 px; the last child of the banner is taken as the slogan, and the
        // 0.01 tolerance absorbs float rounding.
        assertEquals(13f * main.getResources().getDisplayMetrics().scaledDensity, slogan.getTextSize(), 0.01f);
    }
}
