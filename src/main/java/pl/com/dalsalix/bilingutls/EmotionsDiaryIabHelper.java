/*
 * Keeps one shared billing helper per process and records whether the latest getInstance call
 * built it or reused it, so callers can run setup only once. dispose clears both, so the next call
 * builds a fresh helper.
 */
package pl.com.dalsalix.bilingutls;

import android.content.Context;

public class EmotionsDiaryIabHelper extends IabHelper {

    private static CREATED whenCreated;
    public static enum CREATED { never, now, before };

    private static EmotionsDiaryIabHelper sInstance;

    private EmotionsDiaryIabHelper(Context context, String base64PublicKey) {
        super(context, base64PublicKey);
    }

    public static EmotionsDiaryIabHelper getInstance(Context context, String base64PublicKey) {
        if (sInstance == null) {
            whenCreated = CREATED.now;
            // Stores the application context, so the long-lived shared instance does not hold on
            // to the calling activity.
            sInstance = new EmotionsDiaryIabHelper(context.getApplicationContext(), base64PublicKey);
        } else {
            whenCreated = CREATED.before;
        }
        return sInstance;
    }

    public static CREATED whenCreated() { return whenCreated; }

    @Override
    public void dispose() {
        super.dispose();
        sInstance = null;
        whenCreated = CREATED.never;
    }
}
