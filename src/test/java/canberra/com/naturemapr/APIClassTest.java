/*
 * Drives APIClass against the local test server and checks what each request leaves behind: files
 * and stored values written through Utility, the flags APIClass exposes, and the notifications it
 * sends to observers. Each test registers a recording observer and starts a request that finishes
 * later. It then polls with waitFor until the expected notification or value appears. One test
 * instead answers from a hand-written socket, to check how GetPublicProjects treats a reply whose
 * body ends early.
 */
package canberra.com.naturemapr;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class APIClassTest extends AppTest {
    /**
     * Every data argument passed to an observer, in arrival order. Tests look for notification
     * constants here rather than counting them.
     */
    private final List<Object> notes = new ArrayList<>();

    private APIClass listening() {
        APIClass api = api();
        // Registering before any request starts means no early notification is missed.
        api.addObserver((observable, data) -> notes.add(data));
        return api;
    }

    @Test
    public void projectListIsSavedAndAnnounced() throws Exception {
        listening().fetchProjectsInfo();
        waitFor(() -> notes.contains(Constant.NatureMapProjectTableUpdateNotification));
        assertTrue(APIClass.getProjectPlist(Constant.kProjectsInfoFileName).contains("Backyard Birds"));
    }

    @Test
    public void aBodyCutShortIsNoAnswer() throws Exception {
        // Port 0 asks for any free port, and a backlog of 1 is enough for the single connection.
        // Binding to loopback keeps the socket local.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (java.net.Socket client = socket.accept()) {
                    // The request is read and discarded, so the reply is written only after the
                    // client has sent its request.
                    client.getInputStream().read(new byte[4096]);
                    // The chunk size 13 is hex for 19, exactly the length of the JSON fragment
                    // that follows. No closing zero-length chunk is sent before the socket closes,
                    // so the body is cut short and its JSON is incomplete.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n13\r\n[{\"ProjectID\": 1},\n\r\n".getBytes("UTF-8"));
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            });
            answer.start();
            // getData runs on the test thread and must return null for the truncated reply. join
            // then waits for the answering thread before the server socket closes.
            assertEquals(null, GetPublicProjects.getData("http://127.0.0.1:" + socket.getLocalPort() + "/GetPublicProjects"));
            answer.join();
        }
    }

    @Test
    public void downloadFillsTheSiteAndStoresItsDate() throws Exception {
        listening();
        // download returns once project 2's cache date has moved off its initial value, but the
        // project-table notification can still be pending, hence the later wait.
        download(2);
        assertEquals(2, Utility.getSiteID());
        assertEquals(3, Utility.sharedInstance.getCategorySpeciesWithID(0, 2).size());
        assertEquals(6, Utility.sharedInstance.getAbundanceTypes().size());
        waitFor(() -> notes.contains(Constant.NatureMapProjectTableUpdateNotification));
        assertTrue(notes.containsAll(Arrays.asList(Constant.NatureMapSpeciesUpdateSuccessNotification,
                Constant.NatureMapLocationsUpdateSuccessNotification)));
        // isDownloading is expected to be cleared once the whole download has finished.
        assertFalse(APIClass.sharedInstance.isDownloading);
    }

    @Test
    public void failedDownloadKeepsTheProjectUndownloaded() throws Exception {
        listening();
        // Stopping the server first makes every request of the download fail.
        server.stop();
        APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID(1);
        waitFor(() -> APIClass.sharedInstance.failedWhileCaching);
        // The cache date stays at 2015-01-01, the value AppTest.download waits to see replaced.
        assertEquals("2015-01-01", Utility.getLastCacheDateForProjectWithProjectID(1));
    }

    @Test
    public void updateCountsComeFromTheServersDates() throws Exception {
        download(1);
        // The stored cache date for project 1 is overwritten after the download, so
        // fetchServerUpdateInfo compares the server's dates against this value. Both update flags
        // are then expected to be set.
        Utility.saveStringValue(Utility.kLastCacheDateKey + 1, "2016-06-01");
        listening().fetchServerUpdateInfo();
        waitFor(() -> notes.contains(Constant.NatureMapServerSpeciesUpdateNotification)
                && notes.contains(Constant.NatureMapServerLocationsUpdateNotification));
        assertTrue(APIClass.sharedInstance.isSpeciesNeedToUpdate && APIClass.sharedInstance.isLocationNeedToUpdate);
    }

    @Test
    public void loginStoresTheUserOrShowsTheServersMessage() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        listening().loginWithUsernamePassword("demo", "wrong");
        // A progress dialog shows while login runs. The wait ends when another dialog, the
        // server's error alert, has become the latest.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Invalid username or password.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A refused login leaves isLoginCheck at 0.
        assertEquals(0, Utility.getIntValue("isLoginCheck"));

        // The same APIClass instance and observer are reused for the good credentials.
        APIClass.sharedInstance.loginWithUsernamePassword("demo@naturemap.example", "secret1");
        waitFor(() -> notes.contains(Constant.NatureMapLoginNotification));
        assertEquals(1, Utility.getIntValue("isLoginCheck"));
        assertEquals("Dana", Utility.getStringValue("USERFNAME"));
        assertEquals("1", Utility.getStringValue("USERID"));
    }

    @Test
    public void uploadSendsEachSightingWithItsPhotosAndRemovesIt() throws Exception {
        APIClass api = listening();
        Utility.saveStringValue("USERID", "1");
        List<Map<String, List<Object>>> sightings = new ArrayList<>();
        for (String date : new String[]{"1 Oct 2016 10:00:00 AM", "2 Oct 2016 11:00:00 AM"}) {
            // Each sighting gets its own folder named by its date, holding one photo file whose
            // name is listed in SightingPhotoNameArray.
            Utility.createFolder(date);
            try (FileOutputStream out = new FileOutputStream(new File(Utility.sharedInstance.fetchPath() + "/" + date, "image-1.jpg"))) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 1, 2, (byte) 0xFF, (byte) 0xD9});
            }
            Map<String, List<Object>> sighting = new HashMap<>();
            sighting.put("SightingDate", new ArrayList<Object>(Arrays.asList(date)));
            // The first date gets project 1 and the second gets project 9. The assertions below
            // expect the server to accept only the first.
            sighting.put("SightingProjectID", new ArrayList<Object>(Arrays.asList(date.startsWith("1") ? 1 : 9)));
            sighting.put("SightingPhotoNameArray", new ArrayList<Object>(Arrays.asList("image-1.jpg")));
            sightings.add(sighting);
        }
        // The sightings are written to the plist that uploadAllSightings reads.
        Utility.saveArrayToPlistWithArray(sightings, "Sightings.plist");

        api.uploadAllSightings();
        waitFor(() -> notes.contains(Constant.NatureMapUploadingCompleteNotification));
        assertEquals(1, server.sightings.size());
        assertEquals(1, server.photos.get(0).size());
        // AuthorID is taken from the stored USERID.
        assertEquals("1", server.sightings.get(0).get("AuthorID").get(0));
        List<Map<String, List<Object>>> left = Utility.getArrayFromFileWithFileName("Sightings.plist");
        assertEquals("the refused one stays", 1, left.size());
        // The uploaded sighting's folder is deleted along with its plist entry.
        assertFalse(new File(Utility.sharedInstance.fetchPath(), "1 Oct 2016 10:00:00 AM").exists());

        Utility.setSiteID(1);
        api.getUserSightingCount("1");
        waitFor(() -> notes.contains(Constant.NatureMapReceiveSightingCountNotification));
        // The count reply is kept as raw JSON text in UploadViewFragment.sightingCountStr, so the
        // check searches the string.
        assertTrue(UploadViewFragment.sightingCountStr.get(0).contains("\"SightingCount\":1"));
    }
}
