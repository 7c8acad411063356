/*
 * Drives the record section of the main activity through its record button. A dialog offers
 * Camera, Gallery and Report without photo, and each path ends in a sighting appended to
 * Sightings.plist and, for photos, a file in the sighting's folder. start must run first: it
 * registers DeviceGallery for the media store, downloads the listed projects and opens section 1.
 * Camera and gallery results are delivered by hand with receiveResult after the test writes the
 * JPEG the app will read. Positions come either from simulated fixes through moveTo or from the
 * EXIF tags that jpeg writes.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: choose the project to record for, record a sighting. */
public class RecordTest extends AppTest {
    private MainActivity activity;
    private RecordFragment record;

    private void start(int... downloaded) throws Exception {
        // Registered under the media store authority before the activity exists, so the app's
        // media store requests from then on reach DeviceGallery.
        Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
        // With no IDs nothing is downloaded, which is the no-project case that
        // recordingWithoutAnActiveProjectAsksForOne relies on.
        for (int siteID : downloaded)
            download(siteID);
        fetchProjects();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        record = (RecordFragment) openSection(activity, 1);
    }

    private static void moveTo(double latitude, double longitude) {
        // fixes come at most every two seconds (MainActivity.MIN_TIME_BW_UPDATES)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(600);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Idling afterwards delivers the fix to listeners on the main looper before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRecordAndChoose(String choice) throws Exception {
        activity.findViewById(R.id.recordButton).performClick();
        // The dialog just opened by the record button is searched; each item whose text equals
        // choice is clicked, and a choice that matches nothing clicks nothing without failing.
        ListView items = ((AlertDialog) lastDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (choice.equals(items.getAdapter().getItem(i).toString()))
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        }
        waitFor(() -> true);
    }

    /**
     * Writes a 64x48 black JPEG and, when latitude is given, GPS and date EXIF tags. Coordinates
     * are degree,minute,second rationals with south and east refs: "35/1,15/1,0/1" is 35 + 15/60 =
     * 35.25, read back as -35.25, and "149/1,6/1,0/1" is 149.1. Altitude 580/1 with ref 0 is 580
     * above sea level. longitude is only read when latitude is non-null.
     */
    private static File jpeg(File file, String latitude, String longitude) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (latitude != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, "580/1");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "0");
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2016:10:02 09:30:00");
            exif.saveAttributes();
        }
        return file;
    }

    /** The file the camera was asked to write. */
    private static File cameraFile() {
        // Must be read right after the capture request, before anything else adds a path to
        // DeviceGallery.
        return new File(DeviceGallery.paths.get(DeviceGallery.paths.size() - 1));
    }

    private static Map<String, List<Object>> lastSighting() {
        List<Map<String, List<Object>>> sightings = Utility.getArrayFromFileWithFileName("Sightings.plist");
        // Each field of a sighting is a list holding its value at index 0; the last entry is the
        // newest sighting.
        return sightings.get(sightings.size() - 1);
    }

    @Test
    public void spinnerChoosesTheProjectAndAClosedOneGreysTheButton() throws Exception {
        // Projects 1 and 3 fill the spinner in that order, so position 1 is project 3, the closed
        // one.
        start(1, 3);
        Spinner spinner = (Spinner) activity.findViewById(R.id.selProject);
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        // The selection may not be reported at once, so the test waits for the site ID to change
        // before checking the button.
        waitFor(() -> Utility.getSiteID() == 3);
        assertEquals(R.drawable.record_new_grey, shadowOf(((ImageView) activity.findViewById(R.id.recordButton)).getDrawable()).getCreatedFromResId());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.openDateText)).getText().toString().contains("1 Sep 2016"));
        activity.findViewById(R.id.recordButton).performClick();
        assertEquals("This project is not currently accepting sightings.", lastAlert());

        spinner.setSelection(0);
        waitFor(() -> Utility.getSiteID() == 1);
        assertEquals(R.drawable.record_new, shadowOf(((ImageView) activity.findViewById(R.id.recordButton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraSightingTakesTheCurrentPositionAndAnotherPhoto() throws Exception {
        start(2);
        moveTo(-35.27, 149.13);
        tapRecordAndChoose("Camera");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo file has to exist at the path the camera was given before the result is
        // delivered.
        jpeg(cameraFile(), null, null);
        // This second fix comes between the capture request and its result; the stored latitude is
        // -35.30, so the position is taken when the photo returns, not when Record was tapped.
        moveTo(-35.30, 149.10);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);

        Map<String, List<Object>> sighting = lastSighting();
        assertEquals(2, sighting.get("SightingProjectID").get(0));
        assertEquals(-35.30f, (Float) sighting.get("SightingLatitude").get(0), 0.0001);
        assertEquals(1, sighting.get("SightingPhotoNameArray").size());
        // Photos are kept in a folder named after the sighting date under fetchPath.
        String folder = Utility.sharedInstance.fetchPath() + "/" + sighting.get("SightingDate").get(0);
        assertTrue(new File(folder, (String) sighting.get("SightingPhotoNameArray").get(0)).exists());

        assertEquals("Add another photo?", lastAlert());
        pressButton(AlertDialog.BUTTON_POSITIVE);
        capture = shadowOf(activity).getNextStartedActivityForResult();
        jpeg(cameraFile(), null, null);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);
        // The second photo joins the same sighting: still one entry, now with two photo names.
        assertEquals(1, Utility.getArrayFromFileWithFileName("Sightings.plist").size());
        assertEquals(2, lastSighting().get("SightingPhotoNameArray").size());

        pressButton(AlertDialog.BUTTON_NEGATIVE);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportSightingViewActivity.class.getName(), report.getComponent().getClassName());
        // A default of true makes the check fail when the extra is missing, not only when it is
        // true.
        assertFalse(report.getBooleanExtra("ReportWithoutPhoto", true));
    }

    private void pickFromGallery(File photo) throws Exception {
        tapRecordAndChoose("Gallery");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        // Inserting through the resolver yields a content URI that DeviceGallery resolves back to
        // the file, and that URI is handed to the app as the picked image.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> true);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gallerySightingTakesPositionAltitudeAndDateFromTheImage() throws Exception {
        start(1);
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), "35/1,15/1,0/1", "149/1,6/1,0/1");
        pickFromGallery(photo);
        Map<String, List<Object>> sighting = lastSighting();
        assertEquals(-35.25f, (Float) sighting.get("SightingLatitude").get(0), 0.0001);
        assertEquals(149.1f, (Float) sighting.get("SightingLongitude").get(0), 0.0001);
        assertEquals(580f, (Float) sighting.get("SightingAltitude").get(0), 0.0001);
        // The EXIF date 2016:10:02 09:30:00 is stored as day, month name and year with a 12-hour
        // clock.
        assertEquals("2 Oct 2016 09:30:00 AM", sighting.get("SightingDate").get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gallerySightingInAFrenchLocale() throws Exception {
        java.util.Locale device = java.util.Locale.getDefault();
        // The default locale is restored in finally, so later tests do not run in French even if
        // this one fails.
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        try {
            start(1);
            pickFromGallery(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), "35/1,15/1,0/1", "149/1,6/1,0/1"));
        } finally {
            java.util.Locale.setDefault(device);
        }
        // Checked after restoring the locale; the value stored under French settings must still be
        // -35.25.
        assertEquals(-35.25f, (Float) lastSighting().get("SightingLatitude").get(0), 0.0001);
    }

    @Test
    public void imageWithoutPositionIsRefusedAndLeavesNoDialog() throws Exception {
        start(1);
        pickFromGallery(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "nogps.jpg"), null, null));
        assertEquals(Constant.kInvalidSightingMessageFromGallery, lastAlert());
        // After the refusal the progress dialog is not left showing, and no sightings file exists.
        assertFalse(MainActivity.progressDlg.isShowing());
        assertEquals(null, Utility.getArrayFromFileWithFileName("Sightings.plist"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportWithoutPhotoOpensTheReportAndALaterPhotoSightingShowsItsPhotos() throws Exception {
        start(1);
        moveTo(-35.27, 149.13);
        tapRecordAndChoose("Report without photo");
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertTrue(report.getBooleanExtra("ReportWithoutPhoto", false));
        // The sighting is saved before the report opens, with an empty photo list.
        assertEquals(0, lastSighting().get("SightingPhotoNameArray").size());

        tapRecordAndChoose("Camera");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        jpeg(cameraFile(), null, null);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        report = shadowOf(activity).getNextStartedActivity();
        assertFalse(report.getBooleanExtra("ReportWithoutPhoto", true));
        ReportSightingViewActivity screen = Robolectric.buildActivity(ReportSightingViewActivity.class, report).setup().get();
        // The report built for the camera sighting shows one image in its container.
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.imageViewConatiner)).getChildCount());
    }

    @Test
    public void recordingWithoutAnActiveProjectAsksForOne() throws Exception {
        // No projects are downloaded, so there is no active project to record for.
        start();
        activity.findViewById(R.id.recordButton).performClick();
        assertTrue(lastAlert().startsWith("To get started, activate a project"));
    }
}
