package canberra.com.naturemapr;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.SightingsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server from stubs/ on a free local port and points the app at it, the way the app
 * is run for real; helps wait for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public abstract class AppTest {
    protected SightingsServer server;

    @Before
    public void startServer() throws Exception {
        server = new SightingsServer(0).start();
        Constant.kURL = server.baseUrl();
        // The app keeps these singletons for the life of its process; each test is a new process.
        Utility.sharedInstance = null;
        APIClass.sharedInstance = null;
        MainActivity.stringArray = null;
        MainActivity.progressDlg = null;
        MainActivity.strUploadLog = MainActivity.strUploadLog1 = "";
        MainActivity.gpsLat = MainActivity.gpsLng = MainActivity.gpsAltitude = "";
        // The device has 1 GB free.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 18, 1 << 18, 1 << 18);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app's helpers without a screen, as MainActivity.onCreate does. */
    protected static APIClass api() {
        Utility.sharedManager(RuntimeEnvironment.getApplication());
        return APIClass.sharedManager(RuntimeEnvironment.getApplication());
    }

    /** Downloads a project the way ACTIVATE does, and waits for its tables. */
    protected static void download(final int siteID) throws Exception {
        api().fetchAllInfoFromServerWithSiteID(siteID);
        waitFor(() -> !Utility.getLastCacheDateForProjectWithProjectID(siteID).equals("2015-01-01"));
    }

    /** Fetches the project list as the first start does. */
    protected static void fetchProjects() throws Exception {
        api().fetchProjectsInfo();
        waitFor(() -> APIClass.getProjectPlist(Constant.kProjectsInfoFileName).length() > 0);
    }

    /** The text of a view in a row of a list. */
    protected static String rowText(android.widget.ListView list, int position, int id) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list. */
    protected static void tapRow(android.widget.ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    /** Taps a section of the navigation drawer and returns the screen it shows. */
    protected static android.support.v4.app.Fragment openSection(MainActivity activity, int position) throws Exception {
        android.widget.ListView drawer = (android.widget.ListView) NavigationDrawerFragment.sharedInstance.getView();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialog shown last: the platform's or the support library's. */
    protected static android.app.Dialog lastDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The message of the alert shown last. */
    protected static String lastAlert() {
        android.widget.TextView message = (android.widget.TextView) lastDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert shown last. */
    protected static void pressButton(int which) throws Exception {
        android.app.Dialog dialog = lastDialog();
        if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
