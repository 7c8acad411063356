/*
 * Fills in the report screen for a sighting and checks what is saved to Sightings.plist. reportFor
 * must run first: it downloads one project, sets the GPS position directly on MainActivity,
 * records a sighting without photo and builds the report activity from the intent the main
 * activity started, leaving report set. The other helpers all act on report, and saved reads back
 * entry 0, the one sighting each test records.
 */
package canberra.com.naturemapr;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: fill in a sighting and save it. */
public class ReportTest extends AppTest {
    private ReportSightingViewActivity report;

    /** Records a sighting without photo for the project, and opens its report as the app does. */
    private void reportFor(int siteID) throws Exception {
        download(siteID);
        fetchProjects();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set directly rather than through a location fix, so the recorded sighting has a
        // position.
        MainActivity.gpsLat = "-35.270000";
        MainActivity.gpsLng = "149.130000";
        openSection(activity, 1);
        activity.findViewById(R.id.recordButton).performClick();
        ListView items = ((AlertDialog) lastDialog()).getListView();
        // The dialog item is chosen by position, not text, so a change in the dialog's item order
        // changes what is recorded.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        report = Robolectric.buildActivity(ReportSightingViewActivity.class, intent).setup().get();
        waitFor(() -> true);
    }

    private void tapField(int id) throws Exception {
        View field = report.findViewById(id);
        // A down then an up touch at (1, 1), rather than performClick, reaches fields that react
        // to touch events.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> true);
    }

    private void pick(int listId, String text) throws Exception {
        ListView list = (ListView) report.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared with equals, so the text must match exactly; the first match is clicked and
            // the method returns.
            if (list.getAdapter().getItem(i).equals(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    private void save() throws Exception {
        report.findViewById(R.id.btnSave).performClick();
        waitFor(() -> true);
    }

    private static Map<String, List<Object>> saved() {
        return Utility.getArrayFromFileWithFileName("Sightings.plist").get(0);
    }

    @Test
    public void knownSpeciesWithExactCountInAProjectWithoutGroups() throws Exception {
        reportFor(2);
        ((RadioGroup) report.findViewById(R.id.spciesSelGroup)).getChildAt(1).performClick();
        // The second radio marks the species as known, and saving without a category is refused.
        save();
        assertEquals("Please select the species category", lastAlert());

        tapField(R.id.txtCategory);
        pick(R.id.listCategory, "Parrot");
        tapField(R.id.txtSpecies);
        pick(R.id.listSpecies, "Platycercus elegans");
        save();
        assertEquals("Please select the abundance type", lastAlert());

        ((EditText) report.findViewById(R.id.txtExactAbundance)).setText("12");
        // Typing 12 fills the range field at once, since 12 lies in 4-15.
        assertEquals("4-15", ((TextView) report.findViewById(R.id.txtAbundance)).getText().toString());
        ((EditText) report.findViewById(R.id.txtlocation)).setText("by the creek");
        ((EditText) report.findViewById(R.id.txtViewDescription)).setText("a pair feeding");
        save();
        // A complete report closes the screen.
        assertTrue(report.isFinishing());

        Map<String, List<Object>> sighting = saved();
        assertEquals(true, sighting.get("IsKnownSpecies").get(0));
        assertEquals(40, sighting.get("CategoryID").get(0));
        assertEquals(2002, sighting.get("CategorySpeciesID").get(0));
        // This project has no groups, so the group ID is 0; 12 falls in the second range, 4-15,
        // stored as abundance type ID 2.
        assertEquals(0, sighting.get("SpeciesGroupID").get(0));
        assertEquals(12, sighting.get("SpeciesAbundanceExact").get(0));
        assertEquals(2, sighting.get("SpeciesAbundanceTypeID").get(0));
        assertEquals("by the creek", sighting.get("SightingNote").get(0));
        assertEquals("a pair feeding", sighting.get("SightingDescription").get(0));
    }

    private <T extends View> T attribute(Class<T> type) {
        // Attribute views are direct children of scrollView; the first child of the requested
        // class is returned, so a second view of that class is never reached.
        android.view.ViewGroup rows = (android.view.ViewGroup) report.findViewById(R.id.scrollView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (type.isInstance(rows.getChildAt(i)))
                return type.cast(rows.getChildAt(i));
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void groupCategorySubCategoryAttributesAndNotObserved() throws Exception {
        reportFor(1);
        ((RadioGroup) report.findViewById(R.id.spciesSelGroup)).getChildAt(1).performClick();
        tapField(R.id.txtCategory);
        // In a project with groups, the category field refuses to open until a group is chosen.
        assertEquals("Please select the category group firstly", lastAlert());
        tapField(R.id.txtCategoryGroup);
        pick(R.id.listCategoryGroup, "Plants");
        tapField(R.id.txtCategory);
        pick(R.id.listCategory, "Orchid");
        tapField(R.id.txtSubCategory);
        pick(R.id.listSubCategory, "Sun orchid");
        tapField(R.id.txtSpecies);
        ((EditText) report.findViewById(R.id.txtSpecies)).setText("nuda");
        // Typing into the species field filters the list down to the one species matching "nuda".
        assertEquals(1, ((ListView) report.findViewById(R.id.listSpecies)).getAdapter().getCount());
        pick(R.id.listSpecies, "Thelymitra nuda");

        attribute(AttributeView.class).btnFullCheckBox.performClick();
        attribute(AttributeTextView.class).txtAttribute.setText("30");
        AttributeDropdownView habitat = attribute(AttributeDropdownView.class);
        habitat.m_spinner.setSelection(1);
        // Position 1 of the dropdown maps to option ID 2; the wait covers the selection being
        // reported after setSelection returns.
        waitFor(() -> habitat.selectedAttributeOptionID == 2);
        ((RadioGroup) report.findViewById(R.id.observeGroup)).getChildAt(1).performClick();
        // The second observe radio marks the species as not observed, which is stored as exact
        // count -1.
        save();

        Map<String, List<Object>> sighting = saved();
        assertEquals(1, sighting.get("SpeciesGroupID").get(0));
        assertEquals(11, sighting.get("CategoryID").get(0));
        assertEquals(1002, sighting.get("CategorySpeciesID").get(0));
        assertEquals(-1, sighting.get("SpeciesAbundanceExact").get(0));
        // Each attribute kind is stored as its own array: the checked box's ID, the text
        // attribute's ID with its value, and the chosen option ID.
        assertEquals(java.util.Arrays.asList(1), sighting.get("SightingBoolAttributesArray"));
        assertEquals(java.util.Arrays.asList(2), sighting.get("SightingTextAttributeIDArray"));
        assertEquals(java.util.Arrays.asList("30"), sighting.get("SightingTextAttributeValueArray"));
        assertEquals(java.util.Arrays.asList(2), sighting.get("SightingOptionAttributeArray"));
    }

    @Test
    public void exactCountsMapToTheirAbundanceRanges() throws Exception {
        reportFor(2);
        EditText exact = (EditText) report.findViewById(R.id.txtExactAbundance);
        TextView range = (TextView) report.findViewById(R.id.txtAbundance);
        // Counts on both sides of the range edges: 3 and 4, 15 and 16, 100 and 101, and past 10000
        // the open-ended range.
        String[][] cases = {{"3", "1-3"}, {"4", "4-15"}, {"15", "4-15"}, {"16", "16-100"}, {"100", "16-100"},
                {"101", "101-1000"}, {"1001", "1001-10000"}, {"10000", "1001-10000"}, {"10001", "More than 10000"}};
        for (String[] c : cases) {
            exact.setText(c[0]);
            assertEquals(c[0], c[1], range.getText().toString());
        }
        // Zero is not taken as a count: it clears both the range and the exact field.
        exact.setText("0");
        assertEquals("", range.getText().toString());
        assertEquals("", exact.getText().toString());
    }

    @Test
    public void changingTheProjectClearsTheExactCount() throws Exception {
        // Project 1 is downloaded as well, so the report's project spinner has a second project to
        // switch to.
        download(1);
        reportFor(2);
        ((EditText) report.findViewById(R.id.txtExactAbundance)).setText("12");
        save();
        assertEquals(12, saved().get("SpeciesAbundanceExact").get(0));

        // These extras reopen the saved sighting by album name, which is its date, and by index.
        Intent details = new Intent().putExtra("strAlbumName", (String) saved().get("SightingDate").get(0))
                .putExtra("sightingArrayIdx", 0).putExtra("formAlbumlist", true);
        report = Robolectric.buildActivity(ReportSightingViewActivity.class, details).setup().get();
        waitFor(() -> true);
        android.widget.Spinner projects = (android.widget.Spinner) report.findViewById(R.id.selectProjectSpinner);
        // The first entry, Canberra's, is the one the closed spinner already stands at.
        projects.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        projects.setSelection(0);
        // Once the project text shows Canberra, the stored exact count is 0, so switching projects
        // clears it in the saved sighting.
        waitFor(() -> ((TextView) report.findViewById(R.id.txtSelectProject)).getText().toString().startsWith("Canberra"));
        assertEquals(0, saved().get("SpeciesAbundanceExact").get(0));
    }

    @Test
    public void reportOpensInAFrenchLocaleAndForACategoryGoneFromTheCache() throws Exception {
        java.util.Locale device = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        try {
            // Backyard Birds has active dates, written in English.
            reportFor(2);
        } finally {
            java.util.Locale.setDefault(device);
        }
        // Under a French locale the report still opens, with the project's name in the spinner.
        assertEquals("Backyard Birds", ((android.widget.Spinner) report.findViewById(R.id.selectProjectSpinner)).getItemAtPosition(0));
        save();

        List<Map<String, List<Object>>> sightings = Utility.getArrayFromFileWithFileName("Sightings.plist");
        // The saved sighting is edited on disk into a known species in category 999 and then
        // reopened; the screen must still build and show the project.
        sightings.get(0).get("IsKnownSpecies").set(0, true);
        sightings.get(0).get("CategoryID").set(0, 999);
        Utility.saveArrayToPlistWithArray(sightings, "Sightings.plist");
        Intent details = new Intent().putExtra("strAlbumName", (String) saved().get("SightingDate").get(0))
                .putExtra("sightingArrayIdx", 0).putExtra("formAlbumlist", true);
        report = Robolectric.buildActivity(ReportSightingViewActivity.class, details).setup().get();
        assertEquals("Backyard Birds", ((TextView) report.findViewById(R.id.txtSelectProject)).getText().toString());
    }
}
