/*
 * Shows the signed-in user's account screen: a greeting, a round profile photo, the user's
 * sighting count for the active project, the project name, a logout action and image-cache
 * clearing. onCreateView registers the fragment as an observer of APIClass.sharedInstance and
 * binds views through lazy getters that look up and style each view once; onDestroyView removes
 * the observer again. onActivityCreated fills the labels from stored values, shows the saved
 * count, then asks APIClass for a fresh count, which update turns into new label text. Logout
 * wipes the stored user values and swaps in the settings fragment, while clearing the cache
 * deletes Picasso's disk files and the cached image list.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Observer so that notifications posted by APIClass.sharedInstance reach update while
 * this fragment's view exists.
 */
public class UploadViewFragment extends Fragment implements Observer
{
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Each view field starts null on a new instance, and its getter only runs findViewById and
     * applies styling while the field is still null.
     */
    ImageView imageUserFace;
    TextView buttonLogoout, lblWelcome, lblYou, lblSighting, lblToProject;
    ImageView clearBtn;
    LinearLayout menuItem;
    TextView titleBar;

    int AlbumCount = 0;
    int sightingCount = 0;
    /**
     * Passed to Utility.setTitleBar by getTitleBar as the text for the title bar.
     */
    String fragmentTitle = "ACCOUNT";

    /**
     * Holds the most recent fragment built by newInstance.
     */
    public static UploadViewFragment sharedInstance;
    /**
     * The section number is stored in the arguments bundle because onAttach reads it back with
     * getArguments(); a fragment made without this factory has no arguments there.
     */
    public static UploadViewFragment newInstance(int sectionNumber)
    {
        UploadViewFragment fragment = new UploadViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        sharedInstance = fragment;
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops later APIClass notifications from
        // calling update, which writes to lblSighting.
        APIClass.sharedInstance.deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registration here is paired with the removal in onDestroyView, so the fragment observes
        // only while it has a view.
        APIClass.sharedInstance.addObserver(this);
        View rootView = inflater.inflate(R.layout.upload_view, container, false);

        // getMenuItem also binds the clear-cache button, so this call wires both click handlers.
        menuItem = getMenuItem(rootView);
        titleBar = getTitleBar(rootView);

        lblYou = getLblYou(rootView);
        lblSighting = getLblSighting(rootView);
        lblToProject = getLblToProject(rootView);
        lblWelcome = getLblWelcome(rootView);
        buttonLogoout = getButtonLogoout(rootView);
        imageUserFace = getImageUserFace(rootView);

        buttonLogoout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnLogoutAction();
            }
        });
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Closes the signup activity if it is still alive when this screen appears.
        if(SignupActivity.sharedInstance != null)
            SignupActivity.sharedInstance.finish();

        // Static flags on MainActivity; logout sets strUploadLog back to "Normal".
        MainActivity.strUploadLog = "unNormal";
        MainActivity.strUploadLog1 = "start";

        // Reads key var1 from the USERNAME preferences file; this text is replaced below by the
        // formatted greeting.
        SharedPreferences sharedPreferences = MainActivity.sharedInstance.getSharedPreferences("USERNAME", Context.MODE_PRIVATE);
        String strWelcome = sharedPreferences.getString("var1", "");
        lblWelcome.setText(strWelcome);

        sharedPreferences = MainActivity.sharedInstance.getSharedPreferences("USERPHOTOURL", Context.MODE_PRIVATE);
        String photoUrl = sharedPreferences.getString("var1", "");
        // The placeholder image shows while loading and again if the load fails; any exception
        // thrown while building the request is swallowed, leaving the view unchanged.
        try
        {
            Picasso.with(getActivity())
                    .load(photoUrl)
                    .transform(new CircleTransformClass())
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .into(imageUserFace);
        } catch (Exception e)
        {
            e.getMessage();
        }

        // For a stored name of kim the label reads "Welcome kim!".
        String lblWelcomeFeed = String.format("Welcome %s!", Utility.getStringValue("USERNAME"));
        lblWelcome.setText(lblWelcomeFeed);

        // A site ID above zero selects an active project; otherwise lblYou and lblToProject are
        // hidden and lblSighting keeps its layout text.
        if (Utility.getSiteID() > 0)
        {
            // The count is saved per project, so site 7 uses the key USERSIGHTINGCOUNT_7, the same
            // key doRespondOfSightingCount writes.
            String keyString = String.format("USERSIGHTINGCOUNT_%d", Utility.getSiteID());


            int userSightingCount = 0;
            String strSightingCount = Utility.getStringValue(keyString);
            // An empty stored value means no count has been saved yet and 0 is shown; a
            // non-numeric value would make parseInt throw.
            if (strSightingCount.length() > 0)
            {
                userSightingCount = Integer.parseInt(strSightingCount);
            }

            // Picks the singular only for exactly one: 0 gives "0 sightings to", 1 gives "1
            // sighting to", 5 gives "5 sightings to".
            if (userSightingCount == 0) {
                lblSighting.setText("0 sightings to");
            } else if (userSightingCount == 1) {
                lblSighting.setText(String.format("%d sighting to", userSightingCount));
            } else {
                lblSighting.setText(String.format("%d sightings to", userSightingCount));
            }
        }
        else
        {
            lblYou.setVisibility(View.GONE);
            lblToProject.setVisibility(View.GONE);
        }

        String strUserID = Utility.getStringValue("USERID");
        // Requests a fresh count for the stored user ID; update handles the count notification and
        // refreshes lblSighting.
        APIClass.sharedInstance.getUserSightingCount(strUserID);

        int activeSiteId = Utility.getSiteID();
        // The stored project list is a JSON array of objects carrying ProjectID and ProjectName;
        // the first entry matching the active site sets the project label, no match leaves the
        // label as it is, and a parse failure is only printed.
        String strProjectList = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
        JSONArray projectList;
        try {
            projectList = new JSONArray(strProjectList);
            for (int i=0; i<projectList.length(); i++) {
                JSONObject project = projectList.getJSONObject(i);
                if (activeSiteId == project.getInt("ProjectID")) {
                    lblToProject.setText(project.getString("ProjectName"));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the count response as a list of string pieces; update passes it to
     * doRespondOfSightingCount, which joins them.
     */
    public static List<String> sightingCountStr;
    @Override
    public void update(Observable observable, Object data) {
        String strResponse = (String)data;
        if (strResponse.equals(Constant.NatureMapReceiveSightingCountNotification)) {
            doRespondOfSightingCount(sightingCountStr);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The hosting activity must be a MainActivity, and it is told which section this fragment
        // represents.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        showGlobalContextActionBar();
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.clear_cache) {
            // Clear Cache
            clearCache();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    private void showGlobalContextActionBar() {

        // Relies on the hosting activity being an ActionBarActivity; getActionBar casts it.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
     }
    private ActionBar getActionBar() {

        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }
    /**
     * Static, so it gets the package name and the Picasso context from MainActivity.sharedInstance
     * rather than from this fragment.
     */
    public static void clearCache()
    {
        String packageName = MainActivity.sharedInstance.getPackageName();
        // For the package canberra.com.naturemapr this builds
        // /data/data/canberra.com.naturemapr/cache/picasso-cache.
        String path = Environment.getDataDirectory() + "/" + String.format("data/%s/cache/", packageName) + "picasso-cache";
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        // listFiles returns null when the directory is missing or unreadable, so the loop is
        // skipped in that case.
        File file[] = f.listFiles();
        if(file!=null)
        {
            Log.d("Files", "Size: " + file.length);
            for (int i=0; i < file.length; i++)
            {
                Log.d("Files", "FileName:" + file[i].getName());
                // Drops Picasso's in-memory entry for the file before deleting it, so the image is
                // not served from memory afterwards.
                Picasso.with(MainActivity.sharedInstance).invalidate(file[i]);
                file[i].delete();
            }
        }

        //Clear the cached image meta info
        Utility.deleteFile("CachedImages.plist");
    }

    /**
     * Finds the label once and gives it the Raleway-Light font at 14sp; later calls return the
     * same view.
     */
    private TextView getLblYou(View rootView)
    {
        if (lblYou == null) {
            lblYou = (TextView) rootView.findViewById(R.id.lblYou);

            AssetManager am = getActivity().getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Raleway-Light.otf"));

            lblYou.setTypeface(customFont);
            lblYou.setTextSize(14);
        }
    return lblYou;
    }

    /**
     * Same lazy pattern as getLblYou, at 13sp.
     */
    private TextView getLblToProject(View rootView)
    {
        if (lblToProject == null) {
            lblToProject = (TextView) rootView.findViewById(R.id.lblProject);

            AssetManager am = getActivity().getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Raleway-Light.otf"));

            lblToProject.setTypeface(customFont);
            lblToProject.setTextSize(13);
        }
        return lblToProject;

    }

    /**
     * Lazy lookup styled with the Brandon Grotesque medium font at 20sp, the largest label on the
     * screen.
     */
    private TextView getLblSighting(View rootView)
    {
        if (lblSighting == null) {
            lblSighting = (TextView) rootView.findViewById(R.id.lblSighting);

            AssetManager am = getActivity().getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));

            lblSighting.setTypeface(customFont);
            lblSighting.setTextSize(20);
        }
        return lblSighting;
    }

    /**
     * Lazy lookup styled with Raleway-Medium at 17sp.
     */
    private TextView getLblWelcome(View rootView)
    {
        if (lblWelcome == null) {
            lblWelcome = (TextView) rootView.findViewById(R.id.welcomeLabel);

            AssetManager am = getActivity().getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Raleway-Medium.otf"));

            lblWelcome.setTypeface(customFont);
            lblWelcome.setTextSize(17);
        }
        return lblWelcome;
    }

    /**
     * The logout control is a TextView; it is styled once and gets its click handler in
     * onCreateView.
     */
    private TextView getButtonLogoout(View rootView)
    {
        if (buttonLogoout == null) {
            buttonLogoout = (TextView) rootView.findViewById(R.id.btnLogout);

            AssetManager am = getActivity().getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));

            buttonLogoout.setTypeface(customFont);
            buttonLogoout.setTextSize(14);
        }
        return buttonLogoout;
    }

    private ImageView getImageUserFace(View rootView)
    {
        if (imageUserFace == null)
        {
            imageUserFace = (ImageView) rootView.findViewById(R.id.userPhoto);
        }
        return imageUserFace;
    }

    /**
     * Joins the response pieces into one JSON string; a "Message" key marks an error, and when it
     * is absent getString throws, which is caught and leaves errorMessage null, the success case.
     * For example {"SightingCount":"3"} stores "3" for the active site and shows "3 sightings to".
     */
    private void doRespondOfSightingCount(List<String>result)
    {
        String strRespond = "";
        JSONObject jsonObject = null;
        if(result != null)
        {
            for (int i = 0; i < result.size(); i++)
            {
                strRespond += result.get(i);
            }
            String errorMessage = null;

            try
            {
                jsonObject = new JSONObject(strRespond);
                errorMessage = jsonObject.getString("Message");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(errorMessage == null)
            {
                try
                {
                    String strKey = String.format("USERSIGHTINGCOUNT_%d", Utility.getSiteID());

                    // Saving the count lets the next onActivityCreated show it before a fresh
                    // request completes.
                    Utility.saveStringValue(strKey, jsonObject.getString("SightingCount"));

                    int userSightingCount = Integer.parseInt(Utility.getStringValue(strKey));
                    if (userSightingCount == 0) {
                        lblSighting.setText("0 sightings to");
                    } else if (userSightingCount == 1) {
                        lblSighting.setText(String.format("%d sighting to", userSightingCount));
                    } else {
                        lblSighting.setText(String.format("%d sightings to", userSightingCount));
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    private void btnLogoutAction()
    {
        // Logout goes through a Yes/No confirmation; only Yes signs the user out.
        showAlert(getActivity(),"NatureMapR","Are you sure you want to logout?");
    }

    private void showAlert(Context context,String title,String msg)
    {

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);
        myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Blanks every stored user value and resets the login flag to 0.
                Utility.saveStringValue("USERID","");
                Utility.saveStringValue("USERNAME","");
                Utility.saveStringValue("USERFNAME","");
                Utility.saveStringValue("USERLNAME","");
                Utility.saveStringValue("USERPHOTOURL","");
                Utility.saveIntValue("isLoginCheck",0);

                MainActivity.strUploadLog = "Normal";
                // Sets the fifth entry of MainActivity.stringArray to LOGIN, then shows the
                // settings fragment in place of this screen.
                MainActivity.stringArray[4] = "LOGIN";
                MainActivity.replaceNewFragment(SettingFragment.newInstance(SettingFragment.mySectionNumber));
            }});

        myAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        myAlertDialog.show();
    }

    /**
     * Asks before clearing; only the Clear Cache button runs clearCache, and Cancel just closes
     * the dialog.
     */
    public void clearShowAlert(Context context,String title,String msg)
    {

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);
        myAlertDialog.setPositiveButton("Clear Cache", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                clearCache();
            }});

        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        myAlertDialog.show();
    }
    /**
     * On first call this binds both the menu area, which opens the navigation drawer, and the
     * clear button, which opens the confirmation dialog; later calls only return the cached menu
     * view.
     */
    private LinearLayout getMenuItem(View view) {

        if (menuItem == null) {
            menuItem = (LinearLayout) view.findViewById(R.id.menu);
            menuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the drawer through the static NavigationDrawerFragment instance, so
                    // that fragment must already exist.
                    NavigationDrawerFragment.sharedInstance.OpenDrawer();
                }
            });
            clearBtn = (ImageView)view.findViewById(R.id.clearBtn);
            clearBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    clearShowAlert(getActivity(),"Clear Image Cache", "Previously stored full size images will be removed from this device and require an internet connection to be viewed again.");
                }
            });
        }
        return menuItem;

    }
    /**
     * Sets the title text once through Utility.setTitleBar using fragmentTitle.
     */
    private TextView getTitleBar(View view) {

        if (titleBar == null) {
            titleBar = (TextView) view.findViewById(R.id.title);
            Utility.setTitleBar(getActivity(), titleBar, fragmentTitle);
        }
        return titleBar;
    }
}
