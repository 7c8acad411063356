/*
 * Tests Utility directly. Saving and reading a sighting plist keeps each value's Java type. The
 * database queries answer null or an empty list for missing data, in the way the screens expect.
 * Thumbnail pages line up with rows fetched without thumbnails. The date-range and e-mail checks
 * are tested at their edges. Only the query and thumbnail tests download sites.
 */
package canberra.com.naturemapr;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilityTest extends AppTest {
    @Test
    public void sightingListKeepsItsValueTypes() {
        api();
        // Before any save the file is missing, and the read gives null rather than an empty list.
        assertNull(Utility.getArrayFromFileWithFileName("Sightings.plist"));
        Map<String, List<Object>> sighting = new HashMap<>();
        // One field of each kind a sighting carries: Integer, Boolean, Float, String and an empty
        // list, each wrapped in a list.
        sighting.put("SightingProjectID", new ArrayList<Object>(Arrays.asList(2)));
        sighting.put("IsKnownSpecies", new ArrayList<Object>(Arrays.asList(true)));
        sighting.put("SightingLatitude", new ArrayList<Object>(Arrays.asList(-35.25f)));
        sighting.put("SightingNote", new ArrayList<Object>(Arrays.asList("two on a log")));
        sighting.put("SightingBoolAttributesArray", new ArrayList<Object>());
        List<Map<String, List<Object>>> list = new ArrayList<>();
        list.add(sighting);
        Utility.saveArrayToPlistWithArray(list, "Sightings.plist");

        Map<String, List<Object>> back = Utility.getArrayFromFileWithFileName("Sightings.plist").get(0);
        // Values come back as the same boxed types, so an Integer is not read back as a String or
        // another number type.
        assertEquals(Integer.valueOf(2), back.get("SightingProjectID").get(0));
        assertEquals(Boolean.TRUE, back.get("IsKnownSpecies").get(0));
        assertEquals(Float.valueOf(-35.25f), back.get("SightingLatitude").get(0));
        assertEquals("two on a log", back.get("SightingNote").get(0));
        // An empty list survives the round trip as empty.
        assertTrue(back.get("SightingBoolAttributesArray").isEmpty());
    }

    @Test
    public void queriesAnswerNullOrEmptyAsTheScreensExpect() throws Exception {
        download(1);
        download(2);
        Utility db = Utility.sharedInstance;
        // Some lookups give null and others an empty list for missing data, and these asserts pin
        // which is which. A screen that checks for null would not notice an empty list, and a
        // screen that checks for empty would not notice null.
        assertEquals(2, db.getCategoryGroupWithSiteID(1).size());
        // Site 2 has categories but no groups.
        assertNull("a site without groups", db.getCategoryGroupWithSiteID(2));
        assertEquals(2, db.getSubCategoryWithSiteID(1, 10).size());
        assertNull("a category without sub-categories", db.getSubCategoryWithSiteID(1, 20));
        assertTrue(db.getParentCategoryListInGroup(2, 5).isEmpty());
        // A null sub-category list is accepted and gives an empty result.
        assertTrue(db.getSubCategorySpeciesWithIDNoThumbnail(20, null, 1).isEmpty());
        // Category 10 with its two sub-categories gives three species for site 1.
        assertEquals(3, db.getSubCategorySpeciesWithIDNoThumbnail(10, db.getSubCategoryWithSiteID(1, 10), 1).size());
        // An unknown category gives null, while category 0 gives all six species of site 1.
        assertNull(db.getCategorySpeciesWithID(99, 1));
        assertEquals(6, db.getCategorySpeciesWithID(0, 1).size());
        assertTrue(db.getAbundanceTypeWithID("9").isEmpty());
        // A top-level category's parent comes back as the string "0".
        assertEquals("0", db.getCategoryInfoWithCategoryID("10", 1).get("ParentCategoryID"));
        // A species without a description gives an empty string, not null.
        assertEquals("", db.getSpeciesCategoryWithSpeciesID("1002", 1).get("HTMLDescription"));
        assertEquals(3, db.getAttributeOptionsWithAttributeID("3").size());
        // The location queries take no site argument and use the site set here, so this call must
        // come first.
        Utility.setSiteID(1);
        assertEquals(3, db.getLocationCategoryWithLocationID("100").size());
        assertNull("a location with no species", db.getLocationSpeciesWithLocationID("102"));
    }

    @Test
    public void thumbnailPagesFollowTheRowsOrder() throws Exception {
        download(1);
        Utility db = Utility.sharedInstance;
        List<Map<String, Object>> rows = db.getCategorySpeciesWithIDNoThumbnail(0, 1);
        List<Map<String, Object>> full = db.getCategorySpeciesWithID(0, 1);
        // The last two arguments act as offset 2 and count 3, as the loop shows: page[i] is the
        // thumbnail of full row i + 2.
        List<String> page = db.getCategorySpeciesWithIDOnlyThumbnail(0, 1, 2, 3);
        assertEquals(3, page.size());
        for (int i = 0; i < 3; i++) {
            // Rows fetched without thumbnails keep the order of the full query, so a page can be
            // matched to rows by index.
            assertEquals(full.get(i + 2).get("Species_ID"), rows.get(i + 2).get("Species_ID"));
            assertEquals(full.get(i + 2).get("ThumbnailBytes"), page.get(i));
        }
        List<Map<String, Object>> orchids = db.getSubCategoryWithSiteID(1, 10);
        List<Map<String, Object>> sub = db.getSubCategorySpeciesWithIDNoThumbnail(10, orchids, 1);
        // Asking for 10 from offset 0 gives only as many thumbnails as there are rows, three here.
        List<String> subThumbs = db.getSubCategorySpeciesWithIDOnlyThumbnail(10, orchids, 1, 0, 10);
        assertEquals(sub.size(), subThumbs.size());
        assertNotNull(subThumbs.get(0));
    }

    @Test
    public void datesAndEmailAddresses() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.US);
        // Both ends of the range count as inside.
        assertTrue(Utility.dateIsBetween(format.parse("1 Sep 2016"), format.parse("1 Sep 2016"), format.parse("30 Nov 2016")));
        assertTrue(Utility.dateIsBetween(format.parse("30 Nov 2016"), format.parse("1 Sep 2016"), format.parse("30 Nov 2016")));
        // A day after the end is outside.
        assertFalse(Utility.dateIsBetween(format.parse("1 Dec 2016"), format.parse("1 Sep 2016"), format.parse("30 Nov 2016")));
        assertTrue(Utility.checkEmail("dana.moss@naturemap.example"));
        // An address with no domain, or with a space, is rejected.
        assertFalse(Utility.checkEmail("dana.moss@"));
        assertFalse(Utility.checkEmail("dana moss@naturemap.example"));
    }
}
