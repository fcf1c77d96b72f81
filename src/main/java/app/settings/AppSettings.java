/*
 * Provides the application's single settings object, a SettingsBase whose app-specific fields are
 * filled by initDefaults. getInstance returns the instance held by the nested holder class. The
 * JVM initializes that class on first access, so the object is built lazily and once, with
 * initDefaults run before it is handed out.
 */
package app.settings;

public class AppSettings extends SettingsBase {

    protected AppSettings() {
    }

    private void initDefaults() {
        packageName = "pl.com.dalsalix.cbtbasicemotionsdiary";
        appName = "CBTBasicEmotionsDiary";
        localOverride = false;
        dumpVersion = 7211;
        dumpFileSuffix = ".cdbdmp";
        encodedPayload = "NJJAJiBMAdhrkhjD:t3ABRFEBBL@BR;BNJJA@dH@BRFBqe:uFPe{mgsz`{ytN;yKjizAOfevt3LH(" +
                        "OH6mIft1vw0q[d;DunwPmsYK3K[RsmoD6AZnIu0NFIZGOtAHEEL6of:kLG[QWjhifazWNmA(F@io:6Oh4[(UGojJ7DnBOLM@Mr7kj`" +
                        "o64WMgtD5vk7RPDqdU45o:70E1T`OmR`{tdJq7[0WM:dWbFeZWOQVURZ(E6Tkwj:F@aGZ2BU`O7[P46[:bE2oZ3Qg`,idTkMaj@dh" +
                        "HL1iFQpwNtOFqOEJ`ZZF6phH1qblBwyGsn5ybjoIll@kPFV(AJGrtUagspRPQ2ab7QBGqSkVPY3(AeDHN547MJso7waVmjipIeKYvV" +
                        "`hzRJGBRBA";
        defaultMode = 3;
        // Replaces the array assigned in SettingsBase with a new array of the same keys.
        emotionKeys = new String[]{"emotion1","emotion2","emotion3","emotion4","emotion5","emotion6","emotion7","emotion8","emotion9"};
        reminderReceiverClass = "pl.com.dalsalix.cbtbasicemotionsdiary.CLASS_TO_BE_CALLED_BY_REMINDER";
    }

    public static AppSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        /**
         * The JVM serializes class initialization, so concurrent first calls all see the same
         * fully initialized instance.
         */
        private static final AppSettings INSTANCE = createInstance();

        private static AppSettings createInstance() {
            AppSettings settings = new AppSettings();
            settings.initDefaults();
            return settings;
        }
    }
}
