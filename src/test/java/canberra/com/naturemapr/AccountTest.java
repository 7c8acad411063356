/*
 * Exercises the account screens through MainActivity and SignupActivity with Robolectric, talking
 * to the local test server. Helpers type into fields and tap buttons, then run the main looper
 * until the progress dialog is gone. That way each assertion sees the alert or screen that
 * followed the server's reply. Validation alerts are checked in the order the forms check their
 * fields, and values read back through Utility confirm what a login, sign-up or logout stored.
 * Constant.kURL is pointed at other server paths to get failing replies, and is restored before
 * the next step.
 */
package canberra.com.naturemapr;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17 to J21: log in, sign up, the account screen, log out, clear the image cache. */
public class AccountTest extends AppTest {
    /**
     * Set by openLogin. type, tapLogin and screen all read it, so openLogin must run first in each
     * test.
     */
    private MainActivity activity;

    private Fragment openLogin() throws Exception {
        // The project list is fetched before the activity starts, so MainActivity finds it already
        // saved.
        fetchProjects();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 4 is the section whose screen the tests expect to be SettingFragment,
        // the login form.
        return openSection(activity, 4);
    }

    private void type(int id, String text) {
        type(activity, id, text);
    }

    /**
     * Static and given the activity, so it can fill the fields of SignupActivity as well as
     * MainActivity.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        // Robolectric keeps the focused view apart from the views' own focus.
        org.robolectric.Shadows.shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    private void tapLogin() throws Exception {
        // A lone ACTION_UP touch at (1,1) is dispatched to the button rather than calling
        // performClick.
        activity.findViewById(R.id.loginBtn).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // progressDlg stays null or hidden when a field check fails before any request is made, so
        // the wait ends at once in that case.
        waitFor(() -> MainActivity.progressDlg == null || !MainActivity.progressDlg.isShowing());
    }

    private Fragment screen() {
        // The fragment now in the container, used to tell which screen a step led to.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void loginChecksFieldsAndOpensTheAccount() throws Exception {
        openLogin();
        tapLogin();
        // With both fields empty, the username alert comes first.
        assertEquals("Please enter Username", lastAlert());
        type(R.id.userText, "demo");
        tapLogin();
        assertEquals("Please enter Password", lastAlert());
        type(R.id.passText, "wrong1");
        tapLogin();
        assertEquals("Invalid username or password.", lastAlert());
        // A refused login leaves the login screen in place.
        assertTrue(screen() instanceof SettingFragment);
        type(R.id.passText, "secret1");
        tapLogin();
        // Only the correct password moves on to UploadViewFragment.
        waitFor(() -> screen() instanceof UploadViewFragment);
        assertEquals(1, Utility.getIntValue("isLoginCheck"));
    }

    /**
     * Fills every sign-up field, using fixed first and last names, then clicks register and waits
     * for the request, if one was made, to end.
     */
    private void register(String user, String email, String password, String confirm) throws Exception {
        type(R.id.signUserName, user);
        type(R.id.signEmail, email);
        type(R.id.signFirstname, "Lee");
        type(R.id.signLastName, "Park");
        type(R.id.signPassword, password);
        type(R.id.confirmPass, confirm);
        activity.findViewById(R.id.doRegisterBtn).performClick();
        waitFor(() -> MainActivity.progressDlg == null || !MainActivity.progressDlg.isShowing());
    }

    @Test
    public void signUpChecksFieldsAndRegistersTheUser() throws Exception {
        openLogin();
        activity.findViewById(R.id.registerBtn).performClick();
        waitFor(() -> screen() instanceof SignFragment);
        // No field has the focus yet.
        activity.findViewById(R.id.doRegisterBtn).performClick();
        assertEquals("Please enter Username", lastAlert());
        register("", "lee@naturemap.example", "secret2", "secret2");
        assertEquals("Please enter Username", lastAlert());
        register("lee", "lee@naturemap.example", "secret2", "secret3");
        assertEquals("Password and Confirm Password should be same", lastAlert());
        register("lee", "lee@naturemap.example", "short", "short");
        assertEquals("Password should be greater than or equal to 6 characters", lastAlert());
        // Across these steps the form checks the username, then password match, then password
        // length, then the email format.
        register("lee", "lee-at-naturemap", "secret2", "secret2");
        assertEquals("Please enter valid Email Address", lastAlert());
        register("demo", "other@naturemap.example", "secret2", "secret2");
        assertEquals("That username or e-mail is already registered.", lastAlert());

        // An unknown path under the server gives a failing reply, which the form reports with a
        // generic retry message.
        Constant.kURL = server.baseUrl() + "missing/";
        register("lee", "lee@naturemap.example", "secret2", "secret2");
        assertEquals("Sorry, please try again.", lastAlert());
        // Restored so the next registration reaches the real sign-up path.
        Constant.kURL = server.baseUrl();

        // The fields reach the server as typed.
        register("lee+park", "lee@naturemap.example", "50%+off", "50%+off");
        waitFor(() -> screen() instanceof UploadViewFragment);
        assertEquals("lee+park", Utility.getStringValue("USERNAME"));
        // The server assigns USERID 2 to the new user.
        assertEquals("2", Utility.getStringValue("USERID"));
    }

    @Test
    public void signUpScreenPostsTheFormAndReportsAnUnreadableReply() throws Exception {
        openLogin();
        // openLogin runs first so a MainActivity exists, because the waits below read its static
        // progressDlg.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.signUserName, "lee");
        type(signup, R.id.signEmail, "lee@naturemap.example");
        type(signup, R.id.signFirstname, "Lee");
        type(signup, R.id.signLastName, "Park");
        type(signup, R.id.signPassword, "secret2");
        type(signup, R.id.confirmPass, "secret2");
        // A reply that is not JSON: the server's image path answers with a picture.
        Constant.kURL = server.baseUrl() + "images/";
        signup.findViewById(R.id.doRegisterBtn).performClick();
        // Only the shared static dialog is watched, so SignupActivity is expected to show its
        // progress there.
        waitFor(() -> !MainActivity.progressDlg.isShowing());
        assertEquals("Incomplete Data.", lastAlert());

        Constant.kURL = server.baseUrl();
        signup.findViewById(R.id.doRegisterBtn).performClick();
        waitFor(() -> screen() instanceof UploadViewFragment);
        assertEquals("2", Utility.getStringValue("USERID"));
        // Every request the server recorded is checked for the typed password text.
        for (String request : server.requests)
            assertFalse(request, request.contains("secret2"));
    }

    @Test
    public void accountShowsTheUserAndTheirCountThenLogsOut() throws Exception {
        download(1);
        // A server-side sighting by author 1 in project 1, which the account screen should count.
        // The Map.of result is copied into a HashMap before it joins the server's list.
        server.sightings.add(new HashMap<>(Map.of("AuthorID", List.of("1"), "SightingProjectID", List.of("1"))));
        openLogin();
        type(R.id.userText, "demo");
        type(R.id.passText, "secret1");
        tapLogin();
        waitFor(() -> screen() instanceof UploadViewFragment);
        // The count arrives after the screen appears, so its label is waited for separately.
        waitFor(() -> ((TextView) activity.findViewById(R.id.lblSighting)).getText().toString().equals("1 sighting to"));
        assertEquals("Welcome demo!", ((TextView) activity.findViewById(R.id.welcomeLabel)).getText().toString());
        android.view.ViewGroup account = (android.view.ViewGroup) activity.findViewById(R.id.lblYou).getParent();
        // The three labels from lblYou onward are read in layout order, so the sentence is checked
        // as it appears on screen.
        int you = account.indexOfChild(activity.findViewById(R.id.lblYou));
        List<String> lines = new ArrayList<>();
        for (int i = you; i < you + 3; i++)
            lines.add(((TextView) account.getChildAt(i)).getText().toString());
        assertEquals(List.of("You have made", "1 sighting to", "Canberra Region Flora and Fauna"), lines);

        activity.findViewById(R.id.btnLogout).performClick();
        // Logout asks for confirmation first, and the positive button confirms it.
        pressButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen() instanceof SettingFragment);
        assertEquals(0, Utility.getIntValue("isLoginCheck"));
        // Logout resets both the login flag and the stored USERID.
        assertEquals("", Utility.getStringValue("USERID"));
    }

    @Test
    public void clearButtonRemovesTheCachedImages() throws Exception {
        openLogin();
        // The image cache folder is built under the app's data directory from the package name,
        // and is created so a file can be placed in it.
        File cache = new File(Environment.getDataDirectory() + "/data/" + activity.getPackageName() + "/cache/picasso-cache");
        cache.mkdirs();
        File image = new File(cache, "image-1.jpg");
        assertTrue(image.createNewFile());
        // One cache entry maps an image URL on the server to the local file path that holds it.
        List<Map<String, Object>> cached = new ArrayList<>();
        Map<String, Object> entry = new HashMap<>();
        entry.put("imageLink", Constant.kURL + "images/species-1001-1.png");
        entry.put("imageData", image.getPath());
        cached.add(entry);
        Utility.saveImageCacheToPlistWithArray(activity, cached, "CachedImages.plist");

        activity.findViewById(R.id.clearBtn).performClick();
        // Clearing asks first, using the text in Constant.kClearCacheAlertText.
        assertEquals(Constant.kClearCacheAlertText, lastAlert());
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(image.exists());
        // Confirming deletes the cached file and leaves the cache plist reading back as null.
        assertEquals(null, Utility.getCachedImageArrayFromFile(activity, "CachedImages.plist"));
    }
}
