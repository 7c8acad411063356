/*
 * Hosts the app's main screen. A navigation drawer swaps content fragments, and static helpers let
 * other classes reach the activity through sharedInstance. onCreate seeds the static gpsLat,
 * gpsLng and gpsAltitude strings from GPSTracker, then keeps them current from LocationManager GPS
 * updates. As an Observer of APIClass, it receives string notifications that show or hide the
 * species and locations badges in the drawer. onResume runs checkServerUpdate, which chooses
 * between fetching projects, offering a first download and checking for updates. The fragment
 * helpers keep m_FragmentList in step with add, show, hide and remove transactions on
 * R.id.container, so the list and the transactions must be changed together.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, Observer , LocationListener {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    /**
     * Set in onCreate. The static fragment and dialog helpers reach the FragmentManager through
     * it, so they need onCreate to have run first.
     */
    public static MainActivity sharedInstance;

    public static List<Object> imageLinkArray = new ArrayList<Object>();
    public static List<Object> imageAuthorArray = new ArrayList<Object>();

    /**
     * Flag pair read by drawer item 4. The upload view opens only when strUploadLog is "unNormal"
     * and strUploadLog1 is "start"; any other selection of that item clears both flags.
     */
    public static String strUploadLog = "";
    public static String strUploadLog1 = "";

    /**
     * When it equals "PlantSpecies", drawer item 2 opens PlantSpeciesFragment instead of
     * SpeciesFragment.
     */
    public static String strSpeciesFloatLog = "";
    /**
     * Section titles from R.array.section_titles, loaded lazily by onSectionAttached. Index 4 is
     * overwritten with "SETTINGS" or "LOGIN", depending on which fragment drawer item 4 opens.
     */
    public static String[] stringArray;

    /**
     * Badge states written by update: 1 when the server reports new data, 0 after a successful
     * update.
     */
    public static int nShowSpeciesBadgeVal = 0;
    public static int nShowLocationBageVal = 0;

    /**
     * Holds only the most recent dialog made by show_LoadingIndicator, and hideLoading dismisses
     * only that one.
     */
    public static ProgressDialog progressDlg;
    /**
     * Coordinates stored as Locale.US "%f" strings, with six decimals and a dot. onCreate sets
     * them and every onLocationChanged rewrites them.
     */
    public static String gpsLat = "";
    public static String gpsLng = "";
    public static String gpsAltitude = "";

    public static String currSelectProjectStr = "";
    protected LocationManager locationManager;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    double latitude;
    double longitude;
    double altitude;
    Location location;

    /**
     * Passed with MIN_TIME_BW_UPDATES to requestLocationUpdates as the minimum spacing between GPS
     * callbacks: 1 metre and 2000 ms.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 2;

    public static List<Map<String, Object>> arrLocationCategory;
    public static List<Map<String, Object>> arrLocationCategoryGroup;
    public static List<Map<String, Object>> arrPlants;
    public static Map<String, Object> locationInfoDic;
    /**
     * Fragments added through addAndShowOneFragment. The show, hide and remove helpers search it
     * in insertion order.
     */
    public static List<Fragment> m_FragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Fabric.with(this, new Crashlytics());
        getSupportActionBar().hide();

        // GPSTracker supplies a starting fix, so the coordinate strings are set before the first
        // LocationManager callback arrives.
        GPSTracker gps = GPSTracker.getSharedInstance(MainActivity.this);

        // check if GPS enabled
        if(GPSTracker.sharedInstance.canGetLocation()){

            double local_latitude = gps.getLatitude();
            double local_longitude = gps.getLongitude();
            double dAltitude = gps.getAltitude();

            // Locale.US keeps the decimal separator a dot whatever the device locale; for example,
            // -35.28 becomes "-35.280000".
            MainActivity.gpsLat = String.format(Locale.US, "%f", local_latitude);
            MainActivity.gpsLng = String.format(Locale.US, "%f", local_longitude);
            MainActivity.gpsAltitude = String.format(Locale.US, "%f", dAltitude);
        }
        else
        {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Assigned here, before onResume calls checkServerUpdate, which passes sharedInstance to
        // show_LoadingIndicator.
        sharedInstance = this;
        Utility.sharedManager(this);
        // Registers for the APIClass notifications handled in update. onDestroy removes this
        // observer again.
        APIClass.sharedManager(this).addObserver(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Requests only the GPS provider, with a 2 s and 1 m minimum spacing; each fix arrives in
        // onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate, so neither APIClass nor LocationManager keeps
        // calling back into a destroyed activity.
        APIClass.sharedInstance.deleteObserver(this);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void fabricLogUser()
    {
        // You can call any combination of these three methods
        Crashlytics.setUserIdentifier("0001");
        Crashlytics.setUserEmail("demo.user@mail.example");
        Crashlytics.setUserName("demouser");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, not only at first start, so the
        // server check repeats each time.
        checkServerUpdate(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the shared strings that other screens read, using the same Locale.US "%f"
        // format as onCreate.
        MainActivity.gpsLat = String.format(Locale.US, "%f", location.getLatitude());
        MainActivity.gpsLng = String.format(Locale.US, "%f", location.getLongitude());
        MainActivity.gpsAltitude = String.format(Locale.US, "%f", location.getAltitude());

        String strDisplay = String.format("gps height: %s, lat:%s, longitude:%s",MainActivity.gpsAltitude, MainActivity.gpsLat, MainActivity.gpsLng);
        System.out.println(strDisplay);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Latitude","disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude","enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Latitude","status");
    }



    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;

        // Each newInstance receives position + 1, the 1-based section number that
        // onSectionAttached turns back into a title index.
        switch (position) {
            case 0:
                fragment = BrowseProjectFragment.newInstance(position + 1);
                break;
            case 1:
                fragment = RecordFragment.newInstance(position + 1);
                break;
            case 2:
                if(MainActivity.strSpeciesFloatLog.equals("PlantSpecies"))
                    fragment = PlantSpeciesFragment.newInstance(position + 1);
                else
                    fragment = SpeciesFragment.newInstance(position + 1);
                break;
            case 3:
                fragment = LocationFragment.newInstance(position + 1);
                break;
            case 4:
                // If both upload flags are not set, the settings screen opens instead and both
                // flags are reset, so the next selection also lands on settings.
                if(MainActivity.strUploadLog.equals("unNormal") &&
                        MainActivity.strUploadLog1.equals("start")){
                    MainActivity.stringArray[4] = "SETTINGS";
                    fragment = UploadViewFragment.newInstance(position + 1);
                }
                else{
                    MainActivity.stringArray[4] = "LOGIN";
                    fragment = SettingFragment.newInstance(position + 1);
                    MainActivity.strUploadLog = "";
                    MainActivity.strUploadLog1 = "";
                }

                break;
        }

        // A plain replace. Fragments put here are not recorded in m_FragmentList, unlike those
        // added by addAndShowOneFragment.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    public void onSectionAttached(int number) {
        // Titles are loaded on first use, so this works even before any drawer item has been
        // chosen.
        if(stringArray == null)
            stringArray = getResources().getStringArray(R.array.section_titles);

        // The number is 1-based, so section 3 reads stringArray[2]; values below 1 leave mTitle
        // unchanged.
        if(number >= 1)
            mTitle = stringArray[number - 1];
    }

    @Override
    public void update(Observable observable, Object data) {

        // APIClass passes a notification name as data. The four names below form success/server
        // pairs for species and for locations.
        String strResponse = (String)data;

        if(strResponse.equals(Constant.NatureMapSpeciesUpdateSuccessNotification)){
            MainActivity.nShowSpeciesBadgeVal = 0;
            // The species badge is at drawer index nSpeciesBadgeNo and the locations badge at the
            // next index. A value of 0 hides a badge and 1 shows it.
            NavigationDrawerFragment.showHideBadge(this, NavigationDrawerFragment.nSpeciesBadgeNo, MainActivity.nShowSpeciesBadgeVal);
        }
        else if(strResponse.equals(Constant.NatureMapLocationsUpdateSuccessNotification)){
            MainActivity.nShowLocationBageVal = 0;
            NavigationDrawerFragment.showHideBadge(this, NavigationDrawerFragment.nSpeciesBadgeNo + 1, MainActivity.nShowLocationBageVal);
        }
        else if(strResponse.equals(Constant.NatureMapServerSpeciesUpdateNotification)){
            MainActivity.nShowSpeciesBadgeVal = 1;
            NavigationDrawerFragment.showHideBadge(this, NavigationDrawerFragment.nSpeciesBadgeNo, MainActivity.nShowSpeciesBadgeVal);
        }
        else if(strResponse.equals(Constant.NatureMapServerLocationsUpdateNotification)){
            MainActivity.nShowLocationBageVal = 1;
            NavigationDrawerFragment.showHideBadge(this, NavigationDrawerFragment.nSpeciesBadgeNo + 1, MainActivity.nShowLocationBageVal);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * While a download is running, this only cancels requests once caching has failed. With no
     * site ID (0), it loads the project list if none is cached, showing a loading dialog on
     * sharedInstance. With a site ID, it either offers the first download or asks for server
     * updates, then refreshes project info.
     */
    public static void checkServerUpdate(Context context)
    {
        if (APIClass.sharedManager(context).isDownloading)
        {
            if (APIClass.sharedManager(context).failedWhileCaching)
            {
                APIClass.sharedManager(context).cancelAllDownloadRequest();
            }
        }
        else
        {
            if (Utility.getSiteID() == 0)
            {
                String plistString = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
                if (plistString.length() == 0)
                {
                    show_LoadingIndicator("Loading projects info...", sharedInstance);
                    APIClass.sharedManager(context).fetchProjectsInfo();
                }
            }
            else
            {
                String cacheDateOfprojects = Utility.getLastCacheDateForProjectWithProjectID(Utility.getSiteID());
                // A stored cache date equal to this fixed literal takes the first-cache alert path
                // instead of the server update check.
                if (cacheDateOfprojects.equals("2015-01-01"))
                {
                    if (!APIClass.sharedManager(context).isDownloading)
                        downloadAlert(context, Constant.kFirstCacheAlertTitle, Constant.kFirstCacheAlertText);
                }
                else
                    APIClass.sharedManager(context).fetchServerUpdateInfo();

                // Runs in both sub-branches, so project info is refreshed whenever a site is
                // selected.
                APIClass.sharedManager(context).fetchProjectsInfo();
            }
        }
    }

    /**
     * Only show() is posted to the UI thread; the dialog itself is built on the calling thread.
     * Because it is not cancelable, it stays until hideLoading dismisses it.
     */
    public static void show_LoadingIndicator(String loadingTitle, Activity context)
    {
        // Each call replaces progressDlg, so hideLoading can no longer reach an earlier dialog
        // that is still on screen.
        progressDlg = new ProgressDialog(context);
        progressDlg.setTitle(loadingTitle);
        progressDlg.setMessage("Please wait.");
        progressDlg.setCancelable(false);
        progressDlg.setIndeterminate(true);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!progressDlg.isShowing())
                    progressDlg.show();
            }
        });
    }

    public static void hideLoading()
    {
        if (progressDlg != null)
            progressDlg.dismiss();
    }

    /**
     * Each visible fragment is hidden in its own committed transaction; fragments that are not
     * added or already hidden are skipped.
     */
    public static void hideAllFragments()
    {

        FragmentManager fragmentManager = MainActivity.sharedInstance.getSupportFragmentManager();

        for(int i=0; i<m_FragmentList.size(); i++)
        {
            Fragment fragment = m_FragmentList.get(i);

            if(fragment.isAdded() && fragment.isVisible() )
                fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * isInstance also matches subclasses and returns false for null.
     */
    public static boolean objectIsThisClass(Class classObject , Object object)
    {
        if(classObject.isInstance(object))
            return true;
        else
            return false;
    }

    /**
     * Hides all tracked fragments, then shows only the first entry of the given class or a
     * subclass. If none matches, everything stays hidden.
     */
    public static void showSpecificFragment(Class cls)
    {
        hideAllFragments();
        FragmentManager fragmentManager = MainActivity.sharedInstance.getSupportFragmentManager();

        for(int i=0; i<m_FragmentList.size(); i++)
        {
            Fragment fragment = m_FragmentList.get(i);
            if(objectIsThisClass(cls, fragment))
            {
                fragmentManager.beginTransaction().show(fragment).commit();
                break;
            }

        }
    }

    public static void replaceNewFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = MainActivity.sharedInstance.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment )
                .commit();
    }

    /**
     * Like showSpecificFragment, but matches the given instance by equals instead of by class.
     */
    public static void showSpecificFragmentObject(Fragment fragment1)
    {
        hideAllFragments();
        FragmentManager fragmentManager = MainActivity.sharedInstance.getSupportFragmentManager();

        for(int i=0; i<m_FragmentList.size(); i++)
        {
            Fragment fragment = m_FragmentList.get(i);
            if(fragment.equals(fragment1))
            {
                fragmentManager.beginTransaction().show(fragment).commit();
                break;
            }

        }
    }

    /**
     * Returns the first tracked fragment of the class, or null if none was added through
     * addAndShowOneFragment.
     */
    public static Fragment addedThisClass(Class cls)
    {
        for(int i=0; i<m_FragmentList.size(); i++)
        {
            Fragment fragment = m_FragmentList.get(i);
            if(objectIsThisClass(cls, fragment))
            {
                return fragment;
            }

        }
        return null;
    }

    /**
     * The add is committed before the fragment is tracked and shown, so it ends up the only
     * visible tracked fragment.
     */
    public static void addAndShowOneFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = MainActivity.sharedInstance.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
        m_FragmentList.add(fragment);

        showSpecificFragmentObject(fragment);
    }

    /**
     * Only the first fragment of the class is removed.
     */
    public static void removeSpecificFragment(Class cls)
    {
        FragmentManager fragmentManager = MainActivity.sharedInstance.getSupportFragmentManager();

        for(int i=0; i<m_FragmentList.size(); i++)
        {
            Fragment fragment = m_FragmentList.get(i);
            if(objectIsThisClass(cls, fragment))
            {
                fragmentManager.beginTransaction().remove(fragment).commit();
                m_FragmentList.remove(fragment);
                // The break is required because the list shrinks inside an index-based loop.
                break;
            }

        }
    }

    /**
     * One-button dialog whose OK button only dismisses it.
     */
    public static void showAlert(Context context, String title, String msg)
    {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);
        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        myAlertDialog.show();
    }

    /**
     * True only when an active network exists and reports itself connected; false when there is no
     * active network.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Offers a full download for the current site, with the project title in the message styled in
     * a custom font and colour.
     */
    public static void downloadAlert(Context context, String title, String msg)
    {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);
        // APIClass receives the dialog's context before either button can be pressed.
        APIClass.sharedInstance.myContext = context;
        myAlertDialog.setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Reads the site ID at click time, not when the dialog was built.
                APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID(Utility.getSiteID());
            }
        });
        myAlertDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        // The message view is looked up only after show(), because the dialog builds its views
        // when shown.
        AlertDialog dialog = myAlertDialog.show();

        Button pbutton = (Button) dialog.findViewById(android.R.id.button2);

        AssetManager am = context.getAssets();
        Typeface customFont = Typeface.createFromAsset(am, String.format(
                                Locale.US, "fonts/%s", "Raleway-Medium.otf"));

        String projectTitle = "";
        if(MainActivity.currSelectProjectStr.length() == 0)
            projectTitle = "Canberra Nature Map";
        else
            projectTitle = MainActivity.currSelectProjectStr;

        // Swaps the built-in title literal in the message for the selected project name. With no
        // project selected, the literal itself is the title.
        String spanText = msg.replace("Canberra Nature Map", projectTitle);

        // highlight the words of the project title in the message
        String[] words = spanText.split("\\s");
        Spannable sb = new SpannableString(spanText);
        int startPos = 0;

        for (int i = 0; i < words.length; i++)
        {
            // Any word equal to one of the title's words is styled, wherever it appears in the
            // message.
            if(Arrays.asList(projectTitle.split("\\s")).contains(words[i]))
            {
                sb.setSpan(
                        new CustomTypefaceSpan("sans-serif", customFont), startPos,
                        startPos + words[i].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#6fb731")), startPos,
                        startPos + words[i].length(), 0);
            }

            startPos = startPos + words[i].length() + 1;
        }

        // Replaces the plain message text with the styled copy.
        TextView alertMsg = (TextView)dialog.findViewById(android.R.id.message);
        alertMsg.setText(sb);
    }

    /**
     * Returns true when PackageManager finds the package name and false when it throws
     * NameNotFoundException.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
