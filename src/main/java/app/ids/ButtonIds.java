/*
 * Exposes the three emotion menu button view ids as named constants.
 */
package app.ids;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public final class ButtonIds {
    public static final int firstId = R.id.emotionmanufirst;
    public static final int secondId = R.id.emotionmanusecond;
    public static final int thirdId = R.id.emotionmanuthird;
}
