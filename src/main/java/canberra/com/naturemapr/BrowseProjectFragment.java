/*
 * Lists the projects stored in a local JSON file, lets the user narrow them by title, open one in
 * a detail screen, or activate one so its data is fetched from the server. onCreateView registers
 * the fragment as an observer of APIClass.sharedInstance and builds the views, and onDestroyView
 * unregisters it. onResume and project-table notifications call showProjectList, which parses the
 * file into adapterFood and then calls filterProjecsWithText. That method copies the matching
 * items into adapterFillterFood and binds a new ListAdapter to them. Row clicks go through the
 * current adapter, so positions always refer to the filtered list.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so APIClass can push string notifications into update while the view exists.
 */
public class BrowseProjectFragment extends Fragment implements Observer  {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set to the hosting activity in onCreateView and refilled in update if still null; both
     * adapters cast it to Activity, so it must be an Activity.
     */
    Context m_Context;

    /**
     * Intent extra keys written by ShowDetail; the detail activity has to read back with these
     * same keys.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DETAILS = "details";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_PROJECTID = "projectId";
    public static final String EXTRA_ACTIVE_FROM_DATE = "activeFDate";
    public static final String EXTRA_ACTIVE_TO_DATE = "activeTDate";
    /**
     * Sighting count travels as the raw string taken from the JSON entry.
     */
    public static final String EXTRA_SIGHTINGCOUNT = "sightingCount";
    /**
     * This key carries an ArrayList of strings rather than a single value.
     */
    public static final String EXTRA_CUSTODIAN = "custodian";

    /**
     * Replaced by a fresh instance on every filter pass; ShowDetail and the ACTIVATE click read
     * items through this field, so it must match what the ListView shows.
     */
    ListAdapter adapter;
    /**
     * Points to the fragment most recently built by newInstance or most recently opened to a
     * detail screen by ShowDetail.
     */
    public static BrowseProjectFragment sharedInstance;
    /**
     * Full project list parsed from the file; cleared and refilled on every showProjectList call.
     */
    ArrayList<ProjectItem> adapterFood = new ArrayList<ProjectItem>();
    /**
     * Subset of adapterFood matching the search text; the adapters hold this same list object, not
     * a copy.
     */
    ArrayList<ProjectItem> adapterFillterFood = new ArrayList<ProjectItem>();


    /**
     * Last project opened by ShowDetail or bound by ProjectListAdapter.getView.
     */
    ProjectItem item;
    ImageView clearButton;
    ListView projectsListView;
    EditText searchView;
    /**
     * Site ID of the active project; showProjectList compares it with each ProjectID, and the
     * ACTIVATE button overwrites it.
     */
    int activeSiteId;
    TextView titleBar;
    LinearLayout menuItem;

    /**
     * The section number stored here is read back in onAttach, so the fragment must be built
     * through this factory for onAttach to find its arguments.
     */
    public static BrowseProjectFragment newInstance(int sectionNumber) {
        BrowseProjectFragment fragment = new BrowseProjectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        sharedInstance = fragment;

        Log.d(TAG, ":new Instance");

        return fragment;
    }

    public BrowseProjectFragment() {
    }

    @Override
    public void onDestroyView() {
        // Pairs with addObserver in onCreateView so update stops arriving once the view is gone.
        APIClass.sharedInstance.deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Added on every view creation and removed in onDestroyView, which keeps at most one
        // registration per live view.
        APIClass.sharedInstance.addObserver(this);

        View view = inflater.inflate(R.layout.browse_projects, container, false);
        m_Context = getActivity();
        // Each helper finds and wires its view only while its field is still null.
        menuItem = getMenuItem ( view);
        titleBar = getTitleBar ( view);
        projectsListView =getProjectsListView ( view);
        searchView=getSearchView(view);

        Log.d(TAG, ":onCreateView");

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, ":Paused");
    }

    @Override
    public void onResume() {
            super.onResume();

        // Read before the list is built so showProjectList can match the active project's name.
        activeSiteId = Utility.getSiteID ();
        String path = MainActivity.sharedInstance.getFilesDir().getAbsolutePath() + "/" + Constant.kProjectsInfoFileName;
        File file = new File(path);
        // The list is rebuilt only when the projects file is present; otherwise the list keeps
        // what it held, which is empty on first show.
        if (file.exists()) {
            showProjectList();

        }


        Log.d(TAG, ":Resumed");

    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, ":Detached");
    }

    private ListView getProjectsListView( View view) {
        if (projectsListView == null) {

            projectsListView = (ListView)view. findViewById(R.id.projectListView);
            // A null divider removes the separator lines between rows.
            projectsListView.setDivider(null);

            // Starts bound to the still-empty filtered list; showProjectList fills it later.
            adapter  = new ListAdapter((Activity) m_Context, adapterFillterFood);
            projectsListView.setAdapter(adapter);
            projectsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes the current adapter, so it refers to the filtered list,
                    // not adapterFood.
                    ShowDetail ( position);

                }
            });
        }
        return projectsListView;
    }

    private EditText getSearchView( View view) {
        if (searchView == null) {
            searchView = (EditText)view.findViewById(R.id.projectSearchView);
            // add hint
            searchView.setHint("  Search projects");
            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The search key only hides the keyboard; filtering already runs on every text
                    // change.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        dismissKeyboard();

                        handled = true;
                    }
                    return handled;
                }
            });
            //Creating a TextWatcher
            searchView.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Shown on every edit, including the clear that sets the text to empty, which
                    // is why the clear handler hides the button after calling setText.
                    clearButton.setVisibility(View.VISIBLE);
                    filterProjecsWithText(s.toString());

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    Log.d("before text", s.toString());
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    Log.d("on textchange", s.toString());
                }
            });

            // The watcher above reads clearButton, and it is assigned here before any typing can
            // reach the watcher.
            clearButton = (ImageView)view.findViewById(R.id.pClearBtn);
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setText("");
                    dismissKeyboard();
                    // Must run after setText, because setText triggers afterTextChanged, which
                    // makes the button visible again.
                    v.setVisibility(View.GONE);

                }
            });

        }
        return searchView;
    }

    public void dismissKeyboard() {
        searchView.clearFocus();
        // Needs a live activity; getActivity must not be null when this is called.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }


    public void ShowDetail (int index)
    {
        // Looked up through the adapter, so the index is a position in the filtered list.
        item = adapter.getItem(index);
        // launch new intent;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProjectDetailActivity.class);

        intent.putExtra(EXTRA_TITLE, item.title);
        intent.putExtra(EXTRA_DETAILS, item.description);
        intent.putExtra(EXTRA_IMAGE, item.image);
        intent.putExtra(EXTRA_ACTIVE_FROM_DATE, item.activeFromDate);
        intent.putExtra(EXTRA_ACTIVE_TO_DATE, item.activeToDate);
        intent.putExtra(EXTRA_SIGHTINGCOUNT, item.sightingCount);
        intent.putExtra(EXTRA_PROJECTID, item.projectID);
        sharedInstance =this;
        // Copies the custodians JSON array into a string list for the intent; entries that
        // getString cannot read are skipped, not added.
        ArrayList<String> custodian = new ArrayList<String>();
        for (int i = 0; i < item.custodians.length(); i++) {
            try {
                String person = item.custodians.getString(i);
                custodian.add(person);
            }
            catch (Exception ex){

            }

        }
        intent.putStringArrayListExtra(EXTRA_CUSTODIAN, custodian);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    public final static String TAG = "BrowseProjectFragment";


    @Override
    public void update(Observable observable, Object data) {
        // Notifications arrive as strings; only the project-table one rebuilds the list here.
        String strResponse = (String)data;
        if (strResponse.equals(Constant.NatureMapProjectTableUpdateNotification )){
            activeSiteId = Utility.getSiteID ();

            if(m_Context == null) {
                // Falls back to the activity because the adapters built during the rebuild need an
                // Activity context.
                m_Context = getActivity() ;
            }
            showProjectList();
        }
        else if (strResponse.equals(Constant.NatureMapServerLocationsUpdateNotification)) {
            if ((APIClass.sharedManager(getActivity()).isLocationNeedToUpdate) ) {

            }

        }
        else if (strResponse.equals( Constant.NatureMapServerSpeciesUpdateNotification  )) {
            if ((APIClass.sharedManager(getActivity()).isSpeciesNeedToUpdate)) {

            }
        }
    }


    public void showProjectList() {

         // Read from JSON file;
        String projectList = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);

        // Null when the text is not a JSON array, which the loop guard below turns into an empty
        // list.
        JSONArray jArray = parseResultWithJsonArray(projectList);
        // Cleared first so a repeated refresh does not append duplicate projects.
        if (adapterFood.size() >0) adapterFood.clear();
        try {
            // A missing key throws JSONException and ends the loop. Projects added before the
            // failing entry stay in the list. A file that is no JSON array lists none.
            for (int i =0 ; jArray != null && i < jArray.length(); i++)
            {
                JSONObject projectInfo = jArray.getJSONObject(i);
                // Each project also gets its last cache date, looked up by its numeric ProjectID;
                // that date later decides whether the row shows ACTIVATE.
                adapterFood.add( new ProjectItem(projectInfo.getString("ImageUrl") , projectInfo.getString( "ProjectName"),
                        projectInfo.getString( "Description"), projectInfo.getString("ProjectID"),
                        projectInfo.getString( "ActiveFromDate"),projectInfo.getString( "ActiveToDate"),
                        projectInfo.getString( "SightingCount"), projectInfo.getJSONArray("Custodians"),
                        Utility.getLastCacheDateForProjectWithProjectID( Integer.parseInt(projectInfo.getString("ProjectID")))));
                if (activeSiteId == Integer.parseInt(projectInfo.getString( "ProjectID")) ){
                    // The name of the project whose ID equals activeSiteId is kept in MainActivity
                    // as the current selection.
                    MainActivity.currSelectProjectStr = projectInfo.getString( "ProjectName");
                }

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty text shows every project, whatever text is still in the search box.
        filterProjecsWithText("");
    }



    /**
     * Returns null instead of throwing when the text is not valid JSON; the stack trace is
     * printed.
     */
    public JSONArray parseResultWithJsonArray(String result) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void showAlert(String title, String msg, Context ctx) {
        // A single neutral OK button that only dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(msg);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }




    /**
     * Shown straight from the builder, with a positive and a negative button.
     */
    public void downloadAlert(Context ctx, String title, String msg)
    {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctx);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);

        myAlertDialog.setPositiveButton("Download Now",new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        myAlertDialog.setNegativeButton("Later",new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Later closes the dialog and does nothing else.
                        arg0.dismiss();
                    }
                });

        myAlertDialog.show();

    }

    /**
     * Static, so any caller with a context that can host a dialog can show it without this
     * fragment.
     */
    public static void showServerDownAlert( Context context)
    {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle("Server Connection Fail");
        myAlertDialog.setMessage("Sorry! Server connection failed. Pleas try again later.");



        myAlertDialog.setPositiveButton("OK",new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });



        myAlertDialog.show();

    }

    /**
     * Rebuilds adapterFillterFood from adapterFood by matching titles case-insensitively as
     * substrings. For example, "gum" matches a title "Snow Gums" because both sides are lowercased
     * before contains. Empty text copies every item. Each pass binds a new ListAdapter instead of
     * notifying the old one, and updates the adapter field that clicks read from.
     */
    public void filterProjecsWithText(String searchText) {
        if (adapterFillterFood.size() >0) adapterFillterFood.clear();
        if (searchText.length() == 0) {
            adapterFillterFood.addAll(adapterFood);
            adapter = new ListAdapter((Activity) m_Context, adapterFillterFood);
            projectsListView.setAdapter(adapter);
            Log.d("searchText", "adapter.notifyDataSetChanged();");

        }
        else {
            for (int i =0; i<adapterFood.size(); i++) {
                ProjectItem pItem = adapterFood.get(i);
                if ((pItem.title).toLowerCase().contains(searchText.toLowerCase())) {
                    adapterFillterFood.add (pItem);
                }
            }

            adapter = new ListAdapter((Activity) m_Context, adapterFillterFood);
            projectsListView.setAdapter(adapter);
            Log.d("searchText", "adapter.notifyDataSetChanged();");

        }
    }


    private LinearLayout getMenuItem( View view) {
        if (menuItem == null) {
            menuItem = (LinearLayout)view. findViewById(R.id.menu);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the navigation drawer through its shared instance, which must already
                    // exist.
                    NavigationDrawerFragment.sharedInstance.OpenDrawer();
                }
            });
        }
        return menuItem;
    }

    private TextView getTitleBar( View view) {
        if (titleBar == null) {
            titleBar = (TextView)view. findViewById(R.id.title);
            // Title text and styling are applied by Utility.
            Utility.setTitleBar(getActivity(), titleBar ,"BROWSE PROJECTS");
        }
        return titleBar;
    }

    /**
     * Row adapter over a list it holds by reference; rows alternate background colours and show
     * either an ACTIVATE button or a checkbox.
     */
    private class ListAdapter extends BaseAdapter {


        private Activity mContext;
        private List<ProjectItem> mList;

        private LayoutInflater mLayoutInflater = null;

        public ListAdapter(Activity context, List<ProjectItem> list) {
            mContext = context;
            mList = list;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Logged on every call, which the ListView makes often.
            Log.d("listCount", String.format("%d", mList.size()));
            return mList.size();
        }

        @Override
        public ProjectItem getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("baseadapter", "called");
            if (convertView == null) {
                // Only new row views are inflated; recycled ones reuse the holder stored in their
                // tag.
                convertView = mLayoutInflater.inflate(R.layout.projects_item, null);

                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final ProjectItem item = getItem(position);

            // Position 0 gets #f5f5f5 and position 1 gets #ffffff, and so on alternately; children
            // are painted too so the row colour covers the whole row.
            int childCount = holder.bg.getChildCount();
            if(position % 2 == 1 ) {
                holder.bg.setBackgroundColor(Color.parseColor("#ffffff"));
                for ( int i = 0; i < childCount; i++ ) {
                    View view = holder.bg.getChildAt(i);
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            } else {
                holder.bg.setBackgroundColor(Color.parseColor("#f5f5f5"));
                for ( int i = 0; i < childCount; i++ ) {
                    View view = holder.bg.getChildAt(i);
                    view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
            }

            // A null title shows as empty text.
            holder.title.setText(item.title != null ? item.title : "");
            String htmlString = String.format("<html><head><font size= 6pt; face = 'Brandon Grotesque'; color= #666666;></font></head><body>%s</body></html>", item.description);
            // A null description shows nothing; otherwise the description is placed in an HTML
            // body and rendered by Html.fromHtml.
            holder.description.setText(Html.fromHtml( item.description == null ? "" : htmlString));
            // Set again on each bind so the click uses this row's current position.
            holder.img_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read through the fragment's adapter field, the one bound to the ListView.
                    ProjectItem item = adapter.getItem(position);
                    activeSiteId = Integer.parseInt(item.projectID);
                    // The fetch uses this context, so it is set before the call.
                    APIClass.sharedInstance.myContext = getActivity() ;
                    APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID( activeSiteId );

                }
            });

            // A cache date equal to this fixed string shows ACTIVATE and hides the checkbox; any
            // other date hides the button and shows the checkbox.
            if (item.lastCachedDate.equals("2015-01-01")) {
                holder.img_active.setText("ACTIVATE");
                holder.img_active.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }
            else {
                holder.img_active.setText("ACTIVATE");
                holder.img_active.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            try {
                // Picasso shows the placeholder until the image loads; any exception here is
                // caught and ignored.
                Picasso.with(mContext).load(item.image).placeholder(R.drawable.no_image).into(holder.img_logo);
            }
            catch (Exception ex){
                ex.getMessage();
            }

            return convertView;
        }
        class ViewHolder {
            TextView title;
            ImageView img_logo;
            TextView description;
            TextView img_active;
            LinearLayout bg;
            TextView checkBox;

            /**
             * Finds the row's views and loads the two asset fonts each time a row is inflated; it
             * needs the fragment to be attached to an activity.
             */
            public ViewHolder(View view) {

                title = (TextView) view.findViewById(R.id.title);
                AssetManager am = getActivity().getApplicationContext().getAssets();


                Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Raleway-Regular.otf"));
                title.setTypeface(customFont);
                title.setTextSize(14);
                img_logo = (ImageView) view.findViewById(R.id.img_logo);
                description = (TextView) view.findViewById(R.id.details);
                am = getActivity().getApplicationContext().getAssets();

                customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
                description.setTypeface(customFont);
                description.setTextSize(14);

                img_active = (TextView) view.findViewById(R.id.btn_active);

                am = getActivity().getApplicationContext().getAssets();

                customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
                img_active.setTypeface(customFont);
                img_active.setTextSize(11);

                bg = (LinearLayout) view.findViewById(R.id.projectItemContainer);
                checkBox = (TextView) view.findViewById(R.id.checkbox);

                // Stores the holder in the view so getView can retrieve it from a recycled row.
                view.setTag(this);
            }

        }
    }

    /**
     * An ArrayAdapter form of the row adapter that keeps its holder fields set by getView rather
     * than by a constructor.
     */
    private class ProjectListAdapter extends ArrayAdapter<ProjectItem> {

        public String TAG = ProjectListAdapter.class.getSimpleName();
        List<ProjectItem> results;
        LayoutInflater inflater;
        Context mContext;

        public ProjectListAdapter(Context activity, List<ProjectItem> source) {
            super(activity, R.layout.projects_item , source);
            results = source;
            inflater = LayoutInflater.from(activity);
            mContext = activity;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public ProjectItem getItem(int pos) {
            return results.get(pos);
        }

        @Override
        public View getView(final int position,  View convertView, ViewGroup parent)
        {

            ViewHolder holder;
            // Position 0 is always inflated fresh, even when a recycled view is offered.
            if (convertView == null || position == 0) {

                Log.i(TAG, "refreshing project list item" + position);

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.projects_item, parent, false);

                holder.title = (TextView) convertView.findViewById(R.id.title);
                AssetManager am = getActivity().getApplicationContext().getAssets();


                Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Raleway-Regular.otf"));
                holder.title.setTypeface(customFont);
                holder.title.setTextSize(14);
                holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
                holder.description = (TextView) convertView.findViewById(R.id.details);
                am = getActivity().getApplicationContext().getAssets();

                customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
                holder.description.setTypeface(customFont);
                holder.description.setTextSize(14);

                holder.img_active = (TextView) convertView.findViewById(R.id.btn_active);

                am = getActivity().getApplicationContext().getAssets();

                customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
                holder.img_active.setTypeface(customFont);
                holder.img_active.setTextSize(11);

                holder.bg = (LinearLayout) convertView.findViewById(R.id.projectItemContainer);
                holder.img_active.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the fragment's item field and reads through the fragment's
                        // adapter field, not through this adapter.
                        item = adapter.getItem(position);
                        activeSiteId = Integer.parseInt(item.projectID);
                        APIClass.sharedInstance.myContext = getActivity() ;
                        APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID( activeSiteId );

                    }
                });
                holder.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            }
            else {
                Log.i(TAG, "convert view is not null for position " + position);

                holder = (ViewHolder) convertView.getTag();
            }

            // When a recycled view carries no holder, null is returned for that row.
            if (holder == null) {
                Log.e(TAG, "holder is null!");
                convertView = null;
            }
            else {
                // Binding also overwrites the fragment-level item field.
                item = getItem(position);
                int childCount = holder.bg.getChildCount();
                if(position % 2 == 1 ) {
                    holder.bg.setBackgroundColor(Color.parseColor("#ffffff"));
                    for ( int i = 0; i < childCount; i++ ) {
                        View view = holder.bg.getChildAt(i);
                        view.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                } else {
                    holder.bg.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    for ( int i = 0; i < childCount; i++ ) {
                        View view = holder.bg.getChildAt(i);
                        view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    }
                }

                holder.title.setText(item.title != null ? item.title : "");
                String htmlString = String.format("<html><head><font size= 6pt; face = 'Brandon Grotesque'; color= #666666;></font></head><body>%s</body></html>", item.description);
                holder.description.setText(Html.fromHtml( item.description == null ? "" : htmlString));
                Integer.parseInt(item.projectID);
                // Same rule as ListAdapter: the fixed date string shows ACTIVATE, any other date
                // shows the checkbox.
                if (item.lastCachedDate.equals("2015-01-01")) {
                    holder.img_active.setText("ACTIVATE");
                    holder.img_active.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.GONE);
                }
                else {
                    holder.img_active.setText("ACTIVATE");
                    holder.img_active.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                try {
                    Picasso.with(mContext).load(item.image).placeholder(R.drawable.no_image).into(holder.img_logo);
                }
                catch (Exception ex){
                    ex.getMessage();
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            ImageView img_logo;
            TextView description;
            TextView img_active;
            LinearLayout bg;
            TextView checkBox;
        }

    }

}
