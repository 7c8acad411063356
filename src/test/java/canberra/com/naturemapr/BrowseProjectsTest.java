/*
 * Checks the project list on MainActivity's first screen, and ProjectDetailActivity, against the
 * three projects the local server offers. Each test starts the activity and waits for all three
 * rows. It then searches, activates a project, or opens a detail page and inspects the HTML loaded
 * into its WebView. Activation is confirmed both in the row or page controls and in the tables
 * Utility then holds for that project's site.
 */
package canberra.com.naturemapr;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 to J3: browse and search projects, activate one, see its details. */
public class BrowseProjectsTest extends AppTest {
    private MainActivity activity;
    /**
     * Found in start. Its adapter count reflects the current search filter.
     */
    private ListView list;

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.projectListView);
        // The rows appear once the project list has been fetched from the server.
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter, so it shows the row's current state.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void searchFiltersByTitleAndClearRestores() throws Exception {
        start();
        assertEquals("Backyard Birds", ((TextView) row(1).findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row(1).findViewById(R.id.details)).getText().toString().contains("Birds seen from home"));
        ((EditText) activity.findViewById(R.id.projectSearchView)).setText("frog");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Spring Frog Count 2016", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        // Clearing the search restores all three rows.
        activity.findViewById(R.id.pClearBtn).performClick();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void anUnreadableProjectsFileIsReplacedByTheFetchedList() throws Exception {
        api();
        // An empty projects file is placed in the app's files directory. start then waits for the
        // three fetched rows to appear in its place.
        new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), Constant.kProjectsInfoFileName).createNewFile();
        start();
    }

    @Test
    public void activateDownloadsTheProjectAndMarksIt() throws Exception {
        start();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_active).getVisibility());
        row(1).findViewById(R.id.btn_active).performClick();
        // The checkbox appears once the download finishes, and the activate button hides.
        waitFor(() -> row(1).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(1).findViewById(R.id.btn_active).getVisibility());
        // Activating Backyard Birds in row 1 makes its site, 2, the current one.
        assertEquals(2, Utility.getSiteID());
        assertEquals(2, Utility.sharedInstance.getSpeciesCategoryWithSiteID(2).size());
    }

    @Test
    public void detailShowsStatusDescriptionSightingsAndCustodians() throws Exception {
        start();
        // Row 2 starts the detail screen through an intent, which is then built by hand.
        list.performItemClick(row(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
        assertEquals("Spring Frog Count 2016", ((TextView) detail.findViewById(R.id.projectname)).getText().toString());
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.detailDescript)).getLastLoadDataWithBaseURL();
        // The description is loaded with the asset folder as its base URL.
        assertEquals("file:///android_asset/", page.baseUrl);
        String html = page.data;
        // The status shows Open in grey, followed by the start date in green.
        assertTrue(html, html.contains("<font color='#b8b8b8'>Open </font><font color='#6fb731'>1 Sep 2016 </font>"));
        assertTrue(html.contains("A count of calling frogs") && html.contains("<li>Lee Park</li>"));

        detail.findViewById(R.id.activethis).performClick();
        // Activating from the detail page hides its button once project 3 has downloaded.
        waitFor(() -> detail.findViewById(R.id.activethis).getVisibility() == View.GONE);
        assertEquals(1, Utility.sharedInstance.getCategorySpeciesWithID(0, 3).size());

        // Backyard Birds is open now, whatever the device's language.
        list.performItemClick(row(1), 1, 1);
        intent = shadowOf(activity).getNextStartedActivity();
        java.util.Locale device = java.util.Locale.getDefault();
        // The French default locale is set only while the activity builds. The finally block
        // restores it so later tests keep the device locale.
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        ProjectDetailActivity birds;
        try {
            birds = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
        } finally {
            java.util.Locale.setDefault(device);
        }
        html = shadowOf((WebView) birds.findViewById(R.id.detailDescript)).getLastLoadDataWithBaseURL().data;
        // The dates keep English month names even under the French locale.
        assertTrue(html, html.contains("<font color='#6fb731'>Open 1 Jan 2015 to 31 Dec 2099 </font>"));
    }
}
