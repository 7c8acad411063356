package canberra.com.naturemapr;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 to J16: browse and search locations, a location's detail, the species seen there. */
public class LocationTest extends AppTest {
    private MainActivity activity;
    private ListView locations;

    private void openLocations() throws Exception {
        download(1);
        fetchProjects();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, 3);
        locations = (ListView) activity.findViewById(R.id.parkListView);
        waitFor(() -> locations.getAdapter().getCount() == 3);
    }

    @Test
    public void locationsAreListedAndSearched() throws Exception {
        openLocations();
        assertEquals("Black Mountain", rowText(locations, 0, R.id.comment));
        ((EditText) activity.findViewById(R.id.searchView2)).setText("mount");
        waitFor(() -> locations.getAdapter().getCount() == 2);
        activity.findViewById(R.id.lClearBtn).performClick();
        waitFor(() -> locations.getAdapter().getCount() == 3);
    }

    @Test
    public void detailLeadsToTheCategoriesAndSpeciesSeenThere() throws Exception {
        openLocations();
        tapRow(locations, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LocationDetailViewActivity detail = Robolectric.buildActivity(LocationDetailViewActivity.class, intent).setup().get();
        assertEquals("Mount Ainslie", ((TextView) detail.findViewById(R.id.locationDetailTitle)).getText().toString());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadData().data.contains("A hill nature reserve"));
        detail.findViewById(R.id.viewSpeciesList).performClick();

        intent = shadowOf(detail).getNextStartedActivity();
        LocationCategoryList categories = Robolectric.buildActivity(LocationCategoryList.class, intent).setup().get();
        ListView rows = (ListView) categories.findViewById(R.id.locationCategoryListView);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals("the All row and the two groups", 3, rows.getAdapter().getCount());
        assertEquals("Animals", rowText(rows, 2, R.id.comment));
        tapRow(rows, 2);

        intent = shadowOf(categories).getNextStartedActivity();
        FirstCategorySpeciesVC species = Robolectric.buildActivity(FirstCategorySpeciesVC.class, intent).setup().get();
        ListView speciesRows = (ListView) species.findViewById(R.id.firstCategoryListVieww);
        waitFor(() -> speciesRows.getAdapter().getCount() == 1);
        assertEquals("Heteronympha merope", rowText(speciesRows, 0, R.id.scientiName));
    }

    @Test
    public void aLocationWithOneCategoryOpensItsSpeciesAndOneWithNoneSaysSo() throws Exception {
        openLocations();
        tapRow(locations, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstCategorySpeciesVC.class.getName(), intent.getComponent().getClassName());
        FirstCategorySpeciesVC species = Robolectric.buildActivity(FirstCategorySpeciesVC.class, intent).setup().get();
        ListView speciesRows = (ListView) species.findViewById(R.id.firstCategoryListVieww);
        waitFor(() -> speciesRows.getAdapter().getCount() == 1);
        ((EditText) species.findViewById(R.id.firstCategorySearch)).setText("zzz");
        waitFor(() -> speciesRows.getAdapter().getCount() == 0);

        tapRow(locations, 2);
        intent = shadowOf(activity).getNextStartedActivity();
        LocationDetailViewActivity detail = Robolectric.buildActivity(LocationDetailViewActivity.class, intent).setup().get();
        detail.findViewById(R.id.viewSpeciesList).performClick();
        assertEquals("No sightings have been recorded in Mulligans Flat", lastAlert());
    }
}
