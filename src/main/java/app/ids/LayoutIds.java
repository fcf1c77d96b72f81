/*
 * Exposes one layout resource id as the constant id.
 */
package app.ids;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public final class LayoutIds {
    public static final int id = R.layout.emotion_categories_simple;
}
