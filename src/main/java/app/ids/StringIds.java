/*
 * Exposes one string resource id as the constant id.
 */
package app.ids;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public final class StringIds {
    public static final int id = R.string.drawermenuthoughtadd;
}
