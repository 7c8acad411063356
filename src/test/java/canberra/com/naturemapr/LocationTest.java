/*
 * Exercises the locations section of the main activity and the screens a location leads to, all on
 * the data that download(1) provides. openLocations builds that state and must run first in each
 * test, leaving activity and locations set for the helpers. Each screen is reached as the app
 * reaches it: a tap queues an intent, and the test builds the next activity from that intent. Row
 * positions follow the list order Black Mountain, Mount Ainslie, Mulligans Flat.
 */
package canberra.com.naturemapr;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
        // Waiting for all three locations makes sure the list has loaded before a test reads or
        // taps it.
        waitFor(() -> locations.getAdapter().getCount() == 3);
    }

    @Test
    public void locationsAreListedAndSearched() throws Exception {
        openLocations();
        assertEquals("Black Mountain", rowText(locations, 0, R.id.comment));
        ((EditText) activity.findViewById(R.id.searchView2)).setText("mount");
        // Searching "mount" leaves two of the three rows, Black Mountain and Mount Ainslie, so the
        // match ignores case.
        waitFor(() -> locations.getAdapter().getCount() == 2);
        // The clear button drops the filter and the full list comes back.
        activity.findViewById(R.id.lClearBtn).performClick();
        waitFor(() -> locations.getAdapter().getCount() == 3);
    }

    /** Mount Ainslie's detail, then "View species list". */
    private LocationCategoryList openMountAinslieSpecies() throws Exception {
        tapRow(locations, 1);
        // The tap only queues the intent on the main activity; the detail screen is built from it
        // here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LocationDetailViewActivity detail = Robolectric.buildActivity(LocationDetailViewActivity.class, intent).setup().get();
        assertEquals("Mount Ainslie", ((TextView) detail.findViewById(R.id.locationDetailTitle)).getText().toString());
        // The description is loaded as HTML with the asset folder as its base URL.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("A hill nature reserve"));
        detail.findViewById(R.id.viewSpeciesList).performClick();
        // getNextStartedActivity takes the intent off that activity's queue, so each call reads
        // the start caused by the latest tap on it.
        return Robolectric.buildActivity(LocationCategoryList.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** Taps a row of a category list and opens the screen it starts. */
    private static <T extends android.app.Activity> T tapCategory(android.app.Activity list, int position, Class<T> next) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.locationCategoryListView);
        // Waits until the row exists, because the adapter may still be filling when the list
        // screen is built.
        waitFor(() -> rows.getAdapter().getCount() > position);
        tapRow(rows, position);
        return Robolectric.buildActivity(next, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailLeadsToTheCategoriesAndSpeciesSeenThere() throws Exception {
        openLocations();
        LocationCategoryList categories = openMountAinslieSpecies();
        ListView rows = (ListView) categories.findViewById(R.id.locationCategoryListView);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals("the All row and the two groups", 3, rows.getAdapter().getCount());
        assertEquals("Animals", rowText(rows, 2, R.id.comment));

        // Row 2, Animals, holds a single species at Mount Ainslie.
        FirstCategorySpeciesVC species = tapCategory(categories, 2, FirstCategorySpeciesVC.class);
        ListView speciesRows = (ListView) species.findViewById(R.id.firstCategoryListVieww);
        waitFor(() -> speciesRows.getAdapter().getCount() == 1);
        assertEquals("Heteronympha merope", rowText(speciesRows, 0, R.id.scientiName));
    }

    @Test
    public void aParentCategoryListsTheSpeciesOfItsSubCategoriesEachOnce() throws Exception {
        openLocations();
        // An orchid recorded at Mount Ainslie in Orchids itself, beside the sun orchid in its sub-category
        Utility.sharedInstance.getDatabase().execSQL("INSERT INTO " + Constant.kDBCategorySpeciesTableName + " (SiteID, Species_ID, Category_ID, ScientificName, CommonName) VALUES (1, 1007, 10, 'Diuris sulphurea', 'Tiger orchid')");
        // Both rows are written before the species screens open, so the lists read from the
        // database include the added orchid.
        Utility.sharedInstance.getDatabase().execSQL("INSERT INTO " + Constant.kDBLocationSpeciesTableName + " (SiteID, LocationAreaID, SpeciesTypeID, SpeciesID) VALUES (1, 100, 10, 1007)");
        LocationCategoryList categories = openMountAinslieSpecies();
        // Row 0 is the All row; its species screen offers a category spinner with Orchids at
        // position 1.
        FirstCategorySpeciesVC all = tapCategory(categories, 0, FirstCategorySpeciesVC.class);
        Spinner spinner = (Spinner) all.findViewById(R.id.selectCategory);
        assertEquals("Orchids", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        ListView speciesRows = (ListView) all.findViewById(R.id.firstCategoryListVieww);
        // Choosing Orchids shows two species: the added tiger orchid and, at row 1, the sun orchid
        // from its sub-category.
        waitFor(() -> speciesRows.getAdapter().getCount() == 2);
        assertEquals("Thelymitra pauciflora", rowText(speciesRows, 1, R.id.scientiName));

        // Row 1 opens a further category list rather than species; its first row lists three
        // species, so each orchid appears once although one is recorded under Orchids and one
        // under its sub-category.
        FirstCategorySpeciesVC plants = tapCategory(tapCategory(categories, 1, LocationCategoryList.class), 0, FirstCategorySpeciesVC.class);
        ListView plantRows = (ListView) plants.findViewById(R.id.firstCategoryListVieww);
        waitFor(() -> plantRows.getAdapter().getCount() > 0);
        assertEquals("the two orchids and the gum", 3, plantRows.getAdapter().getCount());
    }

    @Test
    public void aLocationWithOneCategoryOpensItsSpeciesAndOneWithNoneSaysSo() throws Exception {
        openLocations();
        tapRow(locations, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Tapping Black Mountain, a location with one category, starts the species screen directly
        // instead of the detail screen.
        assertEquals(FirstCategorySpeciesVC.class.getName(), intent.getComponent().getClassName());
        FirstCategorySpeciesVC species = Robolectric.buildActivity(FirstCategorySpeciesVC.class, intent).setup().get();
        ListView speciesRows = (ListView) species.findViewById(R.id.firstCategoryListVieww);
        waitFor(() -> speciesRows.getAdapter().getCount() == 1);
        ((EditText) species.findViewById(R.id.firstCategorySearch)).setText("zzz");
        // A search that matches nothing empties the list.
        waitFor(() -> speciesRows.getAdapter().getCount() == 0);

        tapRow(locations, 2);
        intent = shadowOf(activity).getNextStartedActivity();
        LocationDetailViewActivity detail = Robolectric.buildActivity(LocationDetailViewActivity.class, intent).setup().get();
        detail.findViewById(R.id.viewSpeciesList).performClick();
        // Mulligans Flat has no sightings, so its species list button raises this alert.
        assertEquals("No sightings have been recorded in Mulligans Flat", lastAlert());
    }
}
