/*
 * Checks the main screen. One test starts the activity the package declares as its launcher,
 * checks its six buttons and ten-entry drawer, then draws the laid-out window into target/main.png
 * and prints that path. The other tests cover three things: the event-list button on an empty
 * diary, the share and rate drawer entries, and two menu items. FreshDatabase drops the database
 * singleton after each test, so no test inherits a helper opened by another.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();

    /** Starts the launcher activity as a host does and writes what it shows to target/main.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the package manager instead of naming Main, and the launch
        // intent is handed to the activity, so it starts as a launcher would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        for (int id : new int[] {R.id.main_button1, R.id.main_button2, R.id.main_button3,
                R.id.main_button4, R.id.main_button5, R.id.main_button6}) {
            // isShown is true only if the view and all its ancestors are visible, so a button
            // inside a hidden container fails here.
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // Ten drawer entries; the positions 8 and 9 used in drawerSharesAndRatesAndMenuOpensHelp
        // fall within this range.
        assertEquals(10, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());

        View root = main.getWindow().getDecorView();
        // The decor view has a real size only because setup() laid the window out; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png.getAbsolutePath());
    }

    @Test
    public void eventListOnEmptyDiaryShowsToastInstead() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        // The diary is empty here, so the button only shows a toast and no activity is started.
        main.findViewById(R.id.main_button6).performClick();

        assertEquals(main.getString(R.string.main_empty_database), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerSharesAndRatesAndMenuOpensHelp() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        // Position 8 shares the app: the started intent is a chooser wrapping an ACTION_SEND whose
        // text ends with the package name.
        main.openScreen(8);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getPackageName()));

        // Position 9 rates the app through a market URI built from the package name.
        main.openScreen(9);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        // On an empty database this item finds no data for the default period and only shows a
        // toast, while the bottom item opens Help.
        shadowOf(main).clickMenuItem(R.id.topmenu_item6);
        assertEquals(main.getString(R.string.topmenu_noDataForDefaultPeriod), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.bottommenu_item4);
        assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
