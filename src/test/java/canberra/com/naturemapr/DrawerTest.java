/*
 * Opens the main activity and walks every drawer position in order, checking that openSection
 * yields the expected fragment class and that the fragment is visible. The drawer must hold
 * exactly five sections, and the screens array lists them in drawer order, so adding or reordering
 * a section means changing both.
 */
package canberra.com.naturemapr;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DrawerTest extends AppTest {
    @Test
    public void eachDrawerSectionShowsItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) NavigationDrawerFragment.sharedInstance.getView();
        assertEquals(5, drawer.getAdapter().getCount());
        Class<?>[] screens = {BrowseProjectFragment.class, RecordFragment.class, SpeciesFragment.class,
                LocationFragment.class, SettingFragment.class};
        for (int position = 0; position < screens.length; position++) {
            Fragment shown = openSection(activity, position);
            // The simple class name is the failure message, so a failure names the screen that was
            // expected at that position.
            assertTrue(screens[position].getSimpleName(), screens[position].isInstance(shown) && shown.isVisible());
        }
    }
}
