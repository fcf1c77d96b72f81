/*
 * Exposes one menu resource id as the constant id.
 */
package app.ids;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public final class MenuIds {
    public static final int id = R.menu.menu_testcreator;
}
