/*
 * Holds the application's settings and licence state and applies stored preferences to them. The
 * constructor pairs each product id with its duration. loadPreferences seeds the default reminder
 * schedule once, then parses the period, range, export format and chart type from shared
 * preferences into the public fields. It finishes with refreshLanguage, which applies the chosen
 * locale to the resources and then calls the database helper. The access checks combine a purchase
 * flag, a stored grace end time and localOverride.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import app.common.DateUtils;

import pl.com.dalsalix.cbtbasicemotionsdiary.DatabaseHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsBase {

    /**
     * Declared as Object, so the concatenations below go through toString, giving names ending in
     * time_IDX.
     */
    private final Object tableSuffix = "IDX";
    public final String eventsTablePrefix = "EventsSamples_time_" + tableSuffix;
    public final String emotionTablePrefix = "EmotionSamples_time_" + tableSuffix;
    public final String[] licenseHashes = {
            "LICENCE_HASH_PLACEHOLDER_1",
            "LICENCE_HASH_PLACEHOLDER_2"
    };

    public final String[] productIds = {
            "product_0",
            "product_1",//1 month
            "product_2",//3 months
            "product_3",//1 year
            "product_4" //unlimited
    };

    /**
     * Durations in seconds, aligned by index with productIds; for example, 60*60*24*28 =
     * 2,419,200. The last entry casts before multiplying, so 86,400 * 36160 = 3,124,224,000 is
     * computed in long; in int it would exceed 2,147,483,647.
     */
    private final long[] productDurations = {
            (long) 0,
            (long) (60 * 60 * 24 * 28),//1 month
            (long) (60 * 60 * 24 * 92),//3 months
            (long) (60 * 60 * 24 * 366),//1 year
            (long) 60 * 60 * 24 * 36160//36160 days
    };

    public static final Map<String, String> languageCodes;

    static {
        // Maps a display name to a locale code; LANGUAGE_NOT_SET, the preference default, maps to
        // us.
        languageCodes = new HashMap<>();
        languageCodes.put("American English", "us");
        languageCodes.put("English", "en");
        languageCodes.put("Polski", "pl");
        languageCodes.put("Deutsch", "de");
        languageCodes.put("Русский", "ru");
        languageCodes.put("Italiana", "it");
        languageCodes.put("עברית", "iw");

        languageCodes.put("LANGUAGE_NOT_SET", "us");
    }

    public static final Map<String, String> languageNames;

    static {
        // Reverse lookup from code to display name, used by applyLanguage to match the device
        // locale; it has no sentinel entry.
        languageNames = new HashMap<>();
        languageNames.put("us", "American English");
        languageNames.put("en", "English");
        languageNames.put("pl", "Polski");
        languageNames.put("de", "Deutsch");
        languageNames.put("ru", "Русский");
        languageNames.put("it", "Italiana");
        languageNames.put("iw", "עברית");
    }

    public final Map<String, Long> productExpiry = new HashMap<>();
    /**
     * Parallel with reminderMinutes, giving 9:00, 13:00, 18:00 and 21:00; loadPreferences writes
     * these only when no reminder count is stored.
     */
    private final int[] reminderHours = {9, 13, 18, 21};
    private final int[] reminderMinutes = {0, 0, 0, 0};
    public String packageName;
    public String appName;
    public boolean localOverride;
    /**
     * Static, so one value is shared by every instance.
     */
    public static boolean storagePermissionGranted;

    public int chartType = 0;
    public String exportSuffix = "xls";
    public boolean showTips = false;
    public boolean darkTheme = false;
    public int periodDays = 7;
    public int rangeTop = 7;
    public int periodIndex = 1;
    public short dumpVersion;
    public String dumpFileSuffix;
    public int defaultMode;
    public final int[] chartColors ={
            Color.rgb(0,0,255),
            Color.rgb(0,128,0),
            Color.rgb(255,0,0),
            Color.rgb(138,43,226),
            Color.rgb(255,140,0) ,
            Color.rgb(47,79,79),
            Color.rgb(255,69,0),
            Color.rgb(154,205,50),
            Color.rgb(128,0,128),
            Color.rgb(95,158,160),
            Color.rgb(184,134,11),
            Color.rgb(124,252,0),
            Color.rgb(219,112,147),
    };


    public String[] emotionKeys = new String[]{"emotion1", "emotion2", "emotion3", "emotion4", "emotion5", "emotion6",
            "emotion7", "emotion8", "emotion9"};
    public final String[] sampleFieldKeys = new String[]{"thought_event", "body_sensation", "circumstances", "remarks"};
    public String reminderReceiverClass;
    public String encodedPayload;
    public String[] adKeywords = new String[]{"emotions", "diary", "mood", "psychology"};


    public SettingsBase() {

        // productIds and productDurations both hold five entries, and this loop relies on their
        // equal length.
        for (int i = 0; i < productIds.length; i++) {
            productExpiry.put(productIds[i], productDurations[i]);
        }
    }

    /**
     * XORs each char with the low 16 bits of xorKey, since the compound assignment narrows back to
     * char; applying it twice with the same key returns the input.
     */
    public static String xorTransform(String inputString, int xorKey) {
        char[] array = inputString.toCharArray();
        for(int i = 0; i < array.length; i++) {
            array[i] ^= xorKey;
        }
        return String.valueOf(array);
    }

    public boolean hasPurchasedLicence(SharedPreferences prefs) {
        return prefs.getBoolean("pl.com.dalsalix.cbtbasicemotionsdiary_ALREADY_BOUGHT_SOME_LICENCE", false);
    }

    public boolean hasLicence(SharedPreferences prefs) {
        // Requires both a recorded purchase and an unexpired grace period.
        return hasPurchasedLicence(prefs) && isWithinGracePeriod(prefs);
    }

    public boolean hasAccess(SharedPreferences prefs) {
        return hasLicence(prefs) ||
                localOverride;
    }

    public boolean isWithinGracePeriod(SharedPreferences prefs) {

        long now = DateUtils.getUnixTimeNow();
        // When no end time is stored, the default is now + 1209600, so an unset key counts as
        // within the period; once a value is stored, that value decides.
        return now <= prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", 1209600L + now);
    }

    /**
     * No banner for users with access, the same rule as hasAccess.
     */
    public boolean isAdFree(Context context) {
        // Uses the default shared preferences of the given context.
        return hasAccess(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public boolean hasTrialAccess(SharedPreferences prefs) {
        // Unlike hasLicence, this needs no recorded purchase.
        return isWithinGracePeriod(prefs) ||
                localOverride;
    }

    private DatabaseHelper databaseHelperFrom(Context context) {
        return DatabaseHelper.getInstance(context);
    }


    private void setResourcesLocale(String locale, Resources resources) {
        Configuration config = resources.getConfiguration();
        Locale loc = new Locale(locale);
        // Below Android N, the deprecated locale field is set directly; from N on, setLocale is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            config.locale = loc;
        } else {
            config.setLocale(loc);
        }
        // updateConfiguration pushes the changed configuration back so that later resource lookups
        // use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void applyLanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String languageKey = prefs.getString("language", "LANGUAGE_NOT_SET");
        String languageCode;

        // Only while unset: the choice is derived from the device locale and stored, so later
        // calls read the stored key.
        if (languageKey.equals("LANGUAGE_NOT_SET")) {
            Locale l = DateUtils.getDeviceLocale();

            String locale = l.toString();

            // Locale.toString includes the country when there is one. Example: en_US is not a key
            // and falls back to English, while a bare pl maps to Polski.
            if (languageNames.containsKey(locale)) {
                languageKey = languageNames.get(locale);
            } else {
                languageKey = "English";
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("language", languageKey);
            editor.apply();
        }
        // The stored value must be a key of languageCodes; otherwise languageCode is null.
        languageCode = languageCodes.get(languageKey);
        setResourcesLocale(languageCode, context.getResources());
        // From Oreo on, the application context's resources are updated as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setResourcesLocale(languageCode, context.getApplicationContext().getResources());
        }
    }

    private void refreshLanguage(Context context) {
        applyLanguage(context);
        DatabaseHelper dbHelper = databaseHelperFrom(context);
        // Called after applyLanguage, so this runs with the new locale already in place.
        dbHelper.updateEmotionNames(dbHelper.getEmotionsTableName());
    }

    public void loadPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();


        // -1 marks a never-seeded schedule; an existing count, including one the user changed, is
        // left as it is.
        boolean reminders_are_set = prefs.getInt("number_of_reminders", -1) != -1;

        if (!reminders_are_set) {
            editor.putInt("number_of_reminders", reminderHours.length);
            for (int i = 0; i < reminderHours.length; i++) {
                editor.putInt("reminder_hour" + i, reminderHours[i]);
                editor.putInt("reminder_minute" + i, reminderMinutes[i]);
            }
            editor.apply();
        }

        String defaultPeriod = prefs.getString("default_period", "7");
        try {
            // A non-numeric stored value falls back to 7.
            periodDays = Integer.valueOf(defaultPeriod);
        } catch (NumberFormatException e) {
            periodDays = 7;
        }
        // Example: "14" sets periodIndex to 2. Any value other than 0, 7, 14, 30 or 90 leaves
        // periodIndex at its previous value.
        switch (periodDays) {
            case 0:
                periodIndex = 0;
                break;
            case 7:
                periodIndex = 1;
                break;
            case 14:
                periodIndex = 2;
                break;
            case 30:
                periodIndex = 3;
                break;
            case 90:
                periodIndex = 4;
                break;
        }

        rangeTop = prefs.getInt("rangeTop", 7);

        exportSuffix = prefs.getString("suffixPreferanceKey", "xls");
        // A stored txt is replaced by xls, so exportSuffix is never txt after loading.
        if (exportSuffix.equals("txt")) {
            exportSuffix = "xls";
        }

        String chart_type = prefs.getString("default_chart", "0");
        try {
            chartType = Integer.valueOf(chart_type);
        } catch (NumberFormatException e) {
            chartType = 0;
        }
        // The language is applied last, on every load.
        refreshLanguage(context);


    }

    /**
     * Implemented by objects that can supply a SettingsBase.
     */
    public interface SettingsProvider {
        SettingsBase getSettings();
    }
}
