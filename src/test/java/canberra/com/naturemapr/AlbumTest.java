/*
 * Covers the list of sightings waiting to be uploaded, reached from drawer section 1 and its
 * upload button. Each test writes sightings straight into Sightings.plist before MainActivity
 * starts, with real JPEG files in per-date folders. It then drives the list, the photo pager, the
 * swipe-to-delete menu and the upload button. Finally it checks the plist, the folders and what
 * the local server received. A sighting with project 0 is the incomplete kind: it shows Add
 * Details and blocks an upload until it is given a project.
 */
package canberra.com.naturemapr;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 to J10: the pending sightings, their photos, deleting one, uploading all. */
public class AlbumTest extends AppTest {
    /**
     * Built by openAlbums. list is the album ListView found after the upload button opens it, and
     * it is looked up again whenever that screen is rebuilt.
     */
    private MainActivity activity;
    private ListView list;

    /**
     * Wrapped in an ArrayList so each plist value is an ordinary mutable list. Tests later set its
     * first element in place.
     */
    private static List<Object> one(Object value) {
        return new ArrayList<Object>(Arrays.asList(value));
    }

    /** A sighting as RecordFragment and the report screen store it, with its photos on disk. */
    private static Map<String, List<Object>> sighting(String date, int projectID, String species, int photos) throws Exception {
        // Called first so that Utility.sharedInstance exists before fetchPath is called on it
        // below.
        api();
        Map<String, List<Object>> sighting = new HashMap<>();
        sighting.put("SightingDate", one(date));
        sighting.put("SightingProjectID", one(projectID));
        // A null species marks an unidentified sighting: IsKnownSpecies is false and the name is
        // empty.
        sighting.put("IsKnownSpecies", one(species != null));
        sighting.put("CategorySpeciesName", one(species == null ? "" : species));
        sighting.put("SpeciesAbundanceExact", one(0));
        // Project 0 goes with abundance type 0, and any other project gets type 2.
        sighting.put("SpeciesAbundanceTypeID", one(projectID == 0 ? 0 : 2));
        sighting.put("SightingPhotoNameArray", new ArrayList<>());
        Utility.createFolder(date);
        for (int i = 0; i < photos; i++) {
            String name = "image-" + i + ".jpg";
            // ImageIO writes a real 40 by 30 JPEG, so the pager and the upload code get decodable
            // images.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(Utility.sharedInstance.fetchPath() + "/" + date, name));
            sighting.get("SightingPhotoNameArray").add(name);
        }
        return sighting;
    }

    private void openAlbums(Map<String, List<Object>>... sightings) throws Exception {
        // The plist is written before the activity is built, so the list reads these sightings
        // when it opens.
        Utility.saveArrayToPlistWithArray(new ArrayList<>(Arrays.asList(sightings)), "Sightings.plist");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, 1);
        activity.findViewById(R.id.uploadBtn).performClick();
        waitFor(() -> activity.findViewById(R.id.albumListView) != null);
        // Looked up only after the wait, because the list view exists only once the album screen
        // is shown.
        list = (ListView) activity.findViewById(R.id.albumListView);
    }

    private String text(int position, int id) {
        // A fresh row view is built on each call rather than reading the laid-out children.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachPendingSighting() throws Exception {
        // The second sighting has project 0, no species and no photos.
        openAlbums(sighting("1 Oct 2016 10:00:00 AM", 1, "Thelymitra nuda", 2), sighting("2 Oct 2016 11:00:00 AM", 0, null, 0));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Thelymitra nuda", text(0, R.id.albumLabel));
        assertEquals("2 images", text(0, R.id.albumImageCountLabel));
        assertEquals("Show Details", text(0, R.id.addDetail));
        assertEquals("Unidentified", text(1, R.id.albumLabel));
        // Zero photos read as no image, and two read as 2 images.
        assertEquals("no image", text(1, R.id.albumImageCountLabel));
        assertEquals("Add Details", text(1, R.id.addDetail));
        // The progress dialog shown while the list loads is gone by now.
        assertFalse(MainActivity.progressDlg.isShowing());

        // Add Details on row 1 starts the report screen with that row's index in sightingArrayIdx.
        list.getAdapter().getView(1, null, list).findViewById(R.id.addDetail).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, report.getIntExtra("sightingArrayIdx", -1));
    }

    @Test
    public void rowOpensThePagerOfItsPhotos() throws Exception {
        openAlbums(sighting("1 Oct 2016 10:00:00 AM", 1, "Thelymitra nuda", 3));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        ImageListingViewActivity pager = Robolectric.buildActivity(ImageListingViewActivity.class, photos).setup().get();
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.imagePager)).getAdapter().getCount());
        // The label shows the page number over the page count, counting from 1.
        assertEquals("1/3", ((TextView) pager.findViewById(R.id.txtImageLabel)).getText().toString());
        ((ViewPager) pager.findViewById(R.id.imagePager)).setCurrentItem(2);
        // Page index 2 is shown as 3/3.
        assertEquals("3/3", ((TextView) pager.findViewById(R.id.txtImageLabel)).getText().toString());
    }

    @Test
    public void swipeMenuDeletesTheSightingAndItsPhotos() throws Exception {
        // The one deleted is the only incomplete sighting.
        openAlbums(sighting("1 Oct 2016 10:00:00 AM", 0, "Thelymitra nuda", 1), sighting("2 Oct 2016 11:00:00 AM", 1, "Pterostylis nutans", 1));
        // The swipe needs real row positions, so the list must first have laid out both rows.
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        // The touches run along the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Touch down 20 pixels from the right edge, move to the middle, then lift at x 20, all
        // within 20 ms. This right-to-left swipe opens the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, y, 0));
        // The opened row holds two children: the content, and the menu whose delete item is
        // clicked next.
        ViewGroup opened = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("the delete item shows", 2, opened.getChildCount());
        opened.getChildAt(1).performClick();
        // One pass of the looper lets the deletion finish.
        waitFor(() -> true);

        List<Map<String, List<Object>>> left = Utility.getArrayFromFileWithFileName("Sightings.plist");
        assertEquals(1, left.size());
        assertEquals("Pterostylis nutans", left.get(0).get("CategorySpeciesName").get(0));
        // The deleted sighting's photo folder is removed too.
        assertFalse(new File(Utility.sharedInstance.fetchPath(), "1 Oct 2016 10:00:00 AM").exists());
        assertEquals(1, list.getAdapter().getCount());

        Utility.saveStringValue("USERID", "1");
        Utility.saveIntValue("isLoginCheck", 1);
        activity.findViewById(R.id.buttonDish).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // With a login and only a complete sighting left, upload goes straight to the data-size
        // warning.
        assertTrue(lastAlert().startsWith("NatureMapr needs to send a large amount of data"));
    }

    @Test
    public void uploadNeedsALoginAndCompleteSightingsThenSendsThem() throws Exception {
        openAlbums(sighting("1 Oct 2016 10:00:00 AM", 1, "Thelymitra nuda", 2), sighting("2 Oct 2016 11:00:00 AM", 0, null, 0));
        View upload = activity.findViewById(R.id.buttonDish);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        // The same ACTION_UP event is reused for every tap on the upload button.
        upload.dispatchTouchEvent(tap);
        // Without a login, the login alert comes before any check of the sightings.
        assertEquals("Before you can upload your sightings, please Login from the Account area.", lastAlert());

        Utility.saveStringValue("USERID", "1");
        Utility.saveIntValue("isLoginCheck", 1);
        upload.dispatchTouchEvent(tap);
        // With a login in place, the project-0 sighting blocks the upload.
        assertEquals("Please complete the details for all sightings", lastAlert());

        // the incomplete one is completed (J6), and the list is opened again
        List<Map<String, List<Object>>> sightings = Utility.getArrayFromFileWithFileName("Sightings.plist");
        // Giving the second sighting project 1 and abundance type 1 makes it complete.
        sightings.get(1).get("SightingProjectID").set(0, 1);
        sightings.get(1).get("SpeciesAbundanceTypeID").set(0, 1);
        Utility.saveArrayToPlistWithArray(sightings, "Sightings.plist");
        // Going back and reopening the list makes it read the edited plist.
        activity.findViewById(R.id.backDish).dispatchTouchEvent(tap);
        waitFor(() -> activity.findViewById(R.id.uploadBtn) != null);
        activity.findViewById(R.id.uploadBtn).performClick();
        waitFor(() -> activity.findViewById(R.id.albumListView) != null);
        list = (ListView) activity.findViewById(R.id.albumListView);
        activity.findViewById(R.id.buttonDish).dispatchTouchEvent(tap);
        assertTrue(lastAlert().startsWith("NatureMapr needs to send a large amount of data"));
        pressButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // The list empties once both sightings have been sent and removed.
        waitFor(() -> list.getAdapter().getCount() == 0);

        assertEquals(2, server.sightings.size());
        // The first sighting's two photos arrive with it.
        assertEquals(2, server.photos.get(0).size());
        assertEquals("Thelymitra nuda", server.sightings.get(0).get("CategorySpeciesName").get(0));
    }
}
