/*
 * Checks MainActivity's start against the test server. The project list fills with three projects
 * and the progress dialog closes. Loading also ends when the server is down. A chosen site with
 * nothing cached asks to download. Drawer rows show badges for server updates until a download
 * clears them.
 */
package canberra.com.naturemapr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J0: start and sync. */
public class StartTest extends AppTest {
    @Test
    public void firstStartFetchesAndShowsTheProjects() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.projectListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertFalse(MainActivity.progressDlg.isShowing());
    }

    @Test
    public void loadingGoesAwayWhenTheServerIsDown() throws Exception {
        // Stopping the server first makes its requests fail, yet the progress dialog must still
        // close.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !MainActivity.progressDlg.isShowing());
    }

    @Test
    public void aChosenProjectNeverDownloadedAsksForTheDownload() throws Exception {
        api();
        // Site 2 is chosen with nothing downloaded, so start-up shows the first-cache alert.
        Utility.setSiteID(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Constant.kFirstCacheAlertTitle, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the alert downloads site 2, after which category 0's species turn non-null.
        waitFor(() -> Utility.sharedInstance.getCategorySpeciesWithID(0, 2) != null);
    }

    /**
     * Gives the visibility of child 1 of the drawer row at position, the view these tests treat as
     * the badge.
     */
    private static int badge(int position) {
        ListView drawer = (ListView) NavigationDrawerFragment.sharedInstance.getView();
        View row = drawer.getAdapter().getView(position, null, drawer);
        return ((ViewGroup) row).getChildAt(1).getVisibility();
    }

    @Test
    public void serverUpdatesShowTheBadgesAndADownloadClearsThem() throws Exception {
        download(1);
        // An early last-cache date for site 1 makes the server report items modified since, which
        // shows badges on drawer rows 2 and 3.
        Utility.saveStringValue(Utility.kLastCacheDateKey + 1, "2016-06-01");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> badge(2) == View.VISIBLE && badge(3) == View.VISIBLE);
        // A fresh download of site 1 must hide both badges.
        APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID(1);
        waitFor(() -> badge(2) == View.GONE && badge(3) == View.GONE);
    }
}
