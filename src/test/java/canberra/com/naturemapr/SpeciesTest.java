/*
 * Drives the species screens under Robolectric, from MainActivity's species section down to a
 * species' info page and its image pager. openSpecies loads one site's data, starts MainActivity,
 * opens section 2 and waits for the list there to fill, then keeps the activity in a field. next()
 * reads the Intent that this activity last started, checks its target class and builds that screen
 * from it. Screens started by later screens are built by hand from their own shadow's Intent,
 * because next() looks only at MainActivity. Site 1's section lists category groups, while site
 * 2's lists categories directly.
 */
package canberra.com.naturemapr;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 to J13: species by group, category and sub-category; a category's species; a species' info and images. */
public class SpeciesTest extends AppTest {
    /**
     * The MainActivity of the running test. openSpecies sets it, and next() and the search lookups
     * read it, so it must be set before either is used.
     */
    private MainActivity activity;

    /**
     * siteID is passed to download and so picks the data the list shows. The list fills after the
     * activity is built, so waiting for a non-zero count keeps later assertions from reading an
     * empty adapter.
     */
    private ListView openSpecies(int siteID) throws Exception {
        download(siteID);
        fetchProjects();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.plantListView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Fails unless the last Intent started by activity targets type. The screen is built from that
     * Intent, so it receives whatever MainActivity put in it. The condition that is always true
     * gives one pass of waitFor before the screen is returned.
     */
    private <T extends android.app.Activity> T next(Class<T> type) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    @Test
    public void groupsLeadThroughCategoriesToSpecies() throws Exception {
        // Site 1's section shows its two groups. Row 0, Plants, leads to a sub-category screen.
        ListView groups = openSpecies(1);
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("Plants", rowText(groups, 0, R.id.comment));
        tapRow(groups, 0);
        SubcategoryListActivity plants = next(SubcategoryListActivity.class);
        ListView categories = (ListView) plants.findViewById(R.id.subCategoryListView);
        // Plants holds three categories. Row 1, Orchids, has sub-categories, so tapping it opens
        // another SubcategoryListActivity rather than a species list.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Orchids", rowText(categories, 1, R.id.comment));
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        Intent intent = shadowOf(plants).getNextStartedActivity();
        // This Intent was started by plants, not by activity, so next() would not see it.
        SubcategoryListActivity orchids = Robolectric.buildActivity(SubcategoryListActivity.class, intent).setup().get();
        ListView subs = (ListView) orchids.findViewById(R.id.subCategoryListView);
        // The orchid screen loads its three sub-categories after start-up, hence the wait before
        // the tap on row 1.
        waitFor(() -> subs.getAdapter().getCount() == 3);
        subs.performItemClick(subs.getAdapter().getView(1, null, subs), 1, 1);
        intent = shadowOf(orchids).getNextStartedActivity();
        PlantSpeciesActivity sunOrchids = Robolectric.buildActivity(PlantSpeciesActivity.class, intent).setup().get();
        ListView species = (ListView) sunOrchids.findViewById(R.id.commonSpeciesListView);
        waitFor(() -> species.getAdapter().getCount() == 2);
        assertEquals("Thelymitra nuda", rowText(species, 0, R.id.scientiName));
        // The spinner opens on the sub-category that was tapped.
        assertEquals("Sun orchids", ((Spinner) sunOrchids.findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void searchInAGroupKeepsTheParentCategoryOfAMatchedSubCategory() throws Exception {
        // Typing into MainActivity's search box filters the groups, and only one group holds a
        // match for greenhood.
        ListView groups = openSpecies(1);
        ((EditText) activity.findViewById(R.id.speciesSearch)).setText("greenhood");
        waitFor(() -> groups.getAdapter().getCount() == 1);
        tapRow(groups, 0);
        SubcategoryListActivity plants = next(SubcategoryListActivity.class);
        ListView categories = (ListView) plants.findViewById(R.id.subCategoryListView);
        waitFor(() -> categories.getAdapter().getCount() == 1);
        // The filter carries on to the next screen. Plants now lists only Orchids, the category
        // above the matching sub-category, instead of dropping it for not matching itself.
        assertEquals("Orchids", rowText(categories, 0, R.id.comment));
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        SubcategoryListActivity orchids = Robolectric.buildActivity(SubcategoryListActivity.class, shadowOf(plants).getNextStartedActivity()).setup().get();
        ListView subs = (ListView) orchids.findViewById(R.id.subCategoryListView);
        waitFor(() -> subs.getAdapter().getCount() == 1);
        // Under Orchids only the matching sub-category is left.
        assertEquals("Greenhoods", rowText(subs, 0, R.id.comment));
    }

    /** Whether a row shows its species' thumbnail rather than the placeholder. */
    private static boolean hasThumbnail(ListView list, int position) {
        ImageView thumbnail = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.thumbImage);
        // Compares the resource the drawable was created from. The placeholder gives no_image,
        // while any other drawable, such as one decoded from thumbnail bytes, does not.
        return R.drawable.no_image != shadowOf(thumbnail.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchFindsSpeciesByNameAndTheSpinnerShowsTheListedCategory() throws Exception {
        ListView categories = openSpecies(2);
        // Site 2 has no groups, so the section lists categories, with an All row at position 0.
        assertEquals("the All row and two categories", 3, categories.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.speciesSearch)).setText("eagle");
        waitFor(() -> categories.getAdapter().getCount() == 1);
        // eagle matches one species, so only its category stays listed.
        assertEquals("Raptors", rowText(categories, 0, R.id.comment));
        tapRow(categories, 0);
        PlantSpeciesActivity raptors = next(PlantSpeciesActivity.class);
        ListView species = (ListView) raptors.findViewById(R.id.commonSpeciesListView);
        waitFor(() -> species.getAdapter().getCount() == 1);
        assertEquals("Wedge-tailed eagle", rowText(species, 0, R.id.comomName));
        assertEquals("Raptors", ((Spinner) raptors.findViewById(R.id.spinner)).getSelectedItem());

        activity.findViewById(R.id.clearBtn).performClick();
        // The clear button empties the search and brings back all three rows.
        waitFor(() -> categories.getAdapter().getCount() == 3);
        tapRow(categories, 0);
        PlantSpeciesActivity all = next(PlantSpeciesActivity.class);
        ListView allSpecies = (ListView) all.findViewById(R.id.commonSpeciesListView);
        waitFor(() -> allSpecies.getAdapter().getCount() == 3);
        // Row 0 is the All row: its list holds every species of the site, three here, and its
        // spinner reads All birds.
        assertEquals("All birds", ((Spinner) all.findViewById(R.id.spinner)).getSelectedItem());
        // When the scroll stops, the thumbnails' window reaches the last species.
        all.onScrollStateChanged(allSpecies, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Index 2 is the last of the three rows.
        assertTrue(hasThumbnail(allSpecies, 2));
        EditText search = (EditText) all.findViewById(R.id.commonSpeciesSearchView);
        search.setText("rosella");
        waitFor(() -> allSpecies.getAdapter().getCount() == 1);
        // A scroll that stops while searching keeps the window of the whole list.
        all.onScrollStateChanged(allSpecies, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        search.setText("");
        waitFor(() -> allSpecies.getAdapter().getCount() == 3);
        // Once the search is cleared, row 0 of the restored three-row list still has its
        // thumbnail.
        assertTrue(hasThumbnail(allSpecies, 0));
        search.setText("rosella");
        waitFor(() -> allSpecies.getAdapter().getCount() == 1);
        ((Spinner) all.findViewById(R.id.spinner)).setSelection(2);
        waitFor(() -> allSpecies.getAdapter().getCount() == 0);
    }

    @Test
    public void speciesInfoShowsItsHtmlAndImagesAndCachesAViewedImage() throws Exception {
        ListView categories = openSpecies(2);
        // Row 2 of site 2's list is Raptors, with one species.
        tapRow(categories, 2);
        PlantSpeciesActivity raptors = next(PlantSpeciesActivity.class);
        ListView species = (ListView) raptors.findViewById(R.id.commonSpeciesListView);
        waitFor(() -> species.getAdapter().getCount() == 1);
        ImageView sensitivity = (ImageView) species.getAdapter().getView(0, null, species).findViewById(R.id.iconImage);
        assertEquals(R.drawable.info_new, shadowOf(sensitivity.getDrawable()).getCreatedFromResId());

        species.performItemClick(species.getAdapter().getView(0, null, species), 0, 0);
        Intent intent = shadowOf(raptors).getNextStartedActivity();
        // The info screen titles the tapped species with its scientific name.
        SpeciesInfoViewActiviy info = Robolectric.buildActivity(SpeciesInfoViewActiviy.class, intent).setup().get();
        assertEquals("Aquila audax", ((TextView) info.findViewById(R.id.speciesInfoTitle)).getText().toString());
        // The WebView receives the species' HTML through loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("The largest raptor."));
        ViewGroup tiles = (ViewGroup) info.findViewById(R.id.galleryContainer);
        // The gallery has one tile per image, two here, and the second tile is tapped.
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(1).performClick();

        intent = shadowOf(info).getNextStartedActivity();
        SpeciesImageVeiwActivity images = Robolectric.buildActivity(SpeciesImageVeiwActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(R.id.view_pager);
        // The pager holds both images, and its label shows the credit of the tapped second one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Photo: Photo 2 by a NatureMap member", ((TextView) images.findViewById(R.id.bottomLabel)).getText().toString());
        // The test waits until CachedImages.plist can be read and its first entry links to an
        // image of this species.
        waitFor(() -> {
            List<Map<String, Object>> cached = Utility.getCachedImageArrayFromFile(images, "CachedImages.plist");
            return cached != null && cached.get(0).get("imageLink").toString().contains("species-2003-");
        });
    }

    @Test
    public void speciesListReloadsWhenTheDownloadSucceeds() throws Exception {
        // Only the project list is fetched here, and no site data is downloaded.
        fetchProjects();
        Utility.setSiteID(2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.plantListView);
        waitFor(() -> !MainActivity.progressDlg.isShowing());
        // With nothing cached, the list is empty once loading ends.
        assertEquals(0, list.getAdapter().getCount());
        // A download that finishes while the screen is open must refresh it: the same list reaches
        // three rows without being reopened.
        APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID(2);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }
}
