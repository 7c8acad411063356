/*
 * Shows a searchable list of locations and, on a tap, opens either a location detail screen or a
 * species category screen. onCreateView registers the fragment as an observer of
 * APIClass.sharedInstance and onDestroyView removes it; a location-update notification reruns
 * getAllParks. getAllParks shows a loading indicator and runs AllParks, which loads arrNatureParks
 * off the main thread and then refilters by the current search text. filterLocationWithText fills
 * filteredLocArray, and showListView rebuilds adapterFood from it in the same order, because
 * showDetail looks up the tapped row in filteredLocArray by list position. Data for the next
 * screens travels through intent extras and static fields on MainActivity.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationFragment extends Fragment implements Observer
{
    /**
     * Key under which newInstance stores the section number; onAttach(Activity) reads it back from
     * the arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Intent extra keys for the screens started from this fragment; being public, other classes
     * can use the same key strings.
     */
    public static final String EXTRA_LOCATION_ID = "locationID";
    public static final String EXTRA_LOCATION_NAME = "location_name";
    public static final String EXTRA_LOCATION_PARENT_SPECIES_NAME = "location_parent_species_name";
    public static final String EXTRA_PARK_NAME = "parkName";

    LinearLayout menuItem;
    EditText searchView;
    ListView parkListView;
    ParkListAdapter adapter;
    /**
     * Full location list, written by AllParks on a background thread; it stays null until the
     * first load returns, and filterLocationWithText does nothing while it is null.
     */
    List<Map<String,Object>> arrNatureParks;

    protected FragmentActivity mActivity;
    /**
     * Rows currently shown, kept in the same order as adapterFood so a list position picks the
     * matching location map.
     */
    List<Map<String,Object>> filteredLocArray = new ArrayList<>();
    /**
     * Backing list of ParkListAdapter; showListView clears and refills this same list object, so
     * the adapter never needs a new list.
     */
    List<PlantItem> adapterFood = new ArrayList<>();
    /**
     * Location id of the last tapped row; showDetail sets it before getLocationCategories reads
     * it.
     */
    String LocId;
    /**
     * Overwritten by getView with whichever row it is binding.
     */
    PlantItem item;
    ImageView clearButton;
    TextView titleBar;

    List<Map<String,Object>> locationCategoryArray;
    /**
     * Description of the tapped location, used in the no-sightings notice and as the park name
     * extra.
     */
    String strAlertParkName;

    /**
     * Fragments must be created here, because onAttach(Activity) reads the section number from the
     * arguments and would fail if none were set.
     */
    public static LocationFragment newInstance(int sectionNumber)
    {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removing the observer mirrors the registration in onCreateView, so reload notifications stop
     * once the views are gone.
     */
    @Override
    public void onDestroyView() {
        APIClass.sharedInstance.deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        APIClass.sharedInstance.addObserver(this);
        View rootView = inflater.inflate(R.layout.location_fragment, container, false);
        searchView = (EditText)rootView.findViewById(R.id.searchView2);
        searchView.setHint("  Search locations");
        parkListView = (ListView)rootView.findViewById(R.id.parkListView);
        clearButton = (ImageView)rootView.findViewById(R.id.lClearBtn);
        // Both helpers look up their view only while the field is still null and then keep it.
        menuItem = getMenuItem(rootView);
        titleBar = getTitleBar(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            mActivity =(FragmentActivity) context;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        final String strResponse = (String)data;
        if(strResponse.equals(Constant.NatureMapLocationsUpdateSuccessNotification))
        {
            getAllParks();
        }

    }

    /**
     * Wiring happens here because the views were found in onCreateView; the final getAllParks call
     * starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built over adapterFood, so later refills of that list appear after
        // notifyDataSetChanged.
        adapter = new ParkListAdapter(getActivity(),adapterFood);
        adapter.setNotifyOnChange(true);
        parkListView.setAdapter(adapter);
        parkListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                dismissKeyboard();
                showDetail(position);
            }
        });

        // The clear button stays hidden until the search text first changes.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires afterTextChanged, which shows this button again and
                // refilters with "" to restore the full list; hiding v afterwards is what leaves
                // it hidden.
                searchView.setText("");
                dismissKeyboard();
                v.setVisibility(View.GONE);
            }
        });


        searchView.setHint("  Search locations");
        // The search key only hides the keyboard, since filtering already runs on every text
        // change.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    dismissKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(View.VISIBLE);
                filterLocationWithText(s.toString());
            }
        });

        getAllParks();
    }

    /**
     * Clears focus first, then hides the soft keyboard using the search field's window token; it
     * needs the fragment to be attached to an activity.
     */
    public void dismissKeyboard()
    {
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * A location with a non-empty HTMLDescription opens LocationDetailViewActivity; a null or ""
     * description falls through to the species category lookup, e.g. HTMLDescription "" sets
     * strAlertParkName and calls getLocationCategories.
     */
    public void showDetail(int position)
    {
        LocId = (String)filteredLocArray.get(position).get("LocationAreaID");

        String htmlString = (String)filteredLocArray.get(position).get("HTMLDescription");
        if(htmlString!=null)
        {
            if(htmlString.length()>0)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LocationDetailViewActivity.class);
                intent.putExtra("location_name", (String)filteredLocArray.get(position).get("Description"));
                // The whole location map goes through a static field, while only its name travels
                // as an intent extra.
                MainActivity.locationInfoDic = filteredLocArray.get(position);
                startActivity(intent);
            }
            else
            {
                strAlertParkName = (String)filteredLocArray.get(position).get("Description");
                getLocationCategories();
            }
        }
        else
        {
            strAlertParkName = (String)filteredLocArray.get(position).get("Description");
            getLocationCategories();
        }
    }

    /**
     * Chooses among three outcomes from the categories recorded for LocId: none (null or empty)
     * shows a notice, exactly one opens FirstCategorySpeciesVC, and more than one opens
     * LocationCategoryList after building the matching category groups.
     */
    public void getLocationCategories()
    {
        // Resets the static group list left from an earlier tap, so every path except the
        // multi-category one with site groups leaves it null.
        if(MainActivity.arrLocationCategoryGroup!=null)
        {
            MainActivity.arrLocationCategoryGroup.clear();
            MainActivity.arrLocationCategoryGroup = null;
        }
        // Finds the project whose ProjectID equals the current site id and takes its
        // SpeciesListNavName in lower case; with no match or a parse failure the name stays
        // "Species", which is not lowercased.
        int activeSiteId = Utility.getSiteID();
        String strSpeciesName = "Species";
        String jsonString = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
        try
        {
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i = 0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int projectID = jsonObject.getInt("ProjectID");
                if(activeSiteId == projectID)
                {
                    strSpeciesName = String.format("%s",jsonObject.getString("SpeciesListNavName"));
                    strSpeciesName = strSpeciesName.toLowerCase();
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        // A null result and an empty list both end in the same no-sightings notice.
        locationCategoryArray = Utility.sharedInstance.getLocationCategoryWithLocationID(LocId);
        if(locationCategoryArray == null)
        {
            String strfinal = String.format("%s%s", "No sightings have been recorded in ", strAlertParkName);
            MainActivity.showAlert(MainActivity.sharedInstance, "Notice", strfinal);
        }
        else if(locationCategoryArray.size() == 1)
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FirstCategorySpeciesVC.class);
            intent.putExtra(EXTRA_PARK_NAME,strAlertParkName);
            intent.putExtra(EXTRA_LOCATION_ID, LocId);
            // The single-category path sends the same fixed ids and empty preset search text as
            // the multi-category path, plus the parent species name extra.
            intent.putExtra("LOCATION_CATEGORY_LIST_GROUP_ID", 0);
            intent.putExtra("LOCATION_CATEGORY_LIST_NAME",strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_SPECIES_NAME",strSpeciesName);
            intent.putExtra(EXTRA_LOCATION_PARENT_SPECIES_NAME,strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT","");
            intent.putExtra("LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID",0);
            intent.putExtra("LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID",0);
            // The category list goes to the next screen through a static field rather than the
            // intent.
            MainActivity.arrLocationCategory = locationCategoryArray;
            startActivity(intent);

        }
        else if(locationCategoryArray.size()>1)
        {
            // Keeps each site group, in site order, that at least one location category belongs
            // to; the break adds a group once at most, e.g. site groups A, B, C with categories
            // only in A and C give [A, C].
            Boolean hasProjectCategoryGroup = false;
            List<Map<String,Object>> groupList = Utility.sharedInstance.getCategoryGroupWithSiteID(Utility.getSiteID());
            if(groupList != null && groupList.size() > 0)
            {
                hasProjectCategoryGroup = true;
            }
            if(hasProjectCategoryGroup)
            {
                MainActivity.arrLocationCategoryGroup = new ArrayList<>();
                for (Map<String, Object> categoryGroup : groupList)
                {
                    // Ids are compared as text, so boxed numbers of different types with the same
                    // value, such as Integer 3 and Long 3, still match.
                    String groupId = categoryGroup.get("GroupID").toString();
                    for (Map<String, Object> locationCategory : locationCategoryArray)
                    {
                        String categoryGroupId = locationCategory.get("GroupID").toString();
                        if (categoryGroupId.equals(groupId))
                        {
                            MainActivity.arrLocationCategoryGroup.add(categoryGroup);
                            break;
                        }
                    }
                }
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), LocationCategoryList.class);
            intent.putExtra(EXTRA_PARK_NAME,strAlertParkName);
            intent.putExtra(EXTRA_LOCATION_ID, LocId);
            intent.putExtra("LOCATION_CATEGORY_LIST_GROUP_ID", 0);
            intent.putExtra("LOCATION_CATEGORY_LIST_NAME",strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_SPECIES_NAME",strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT","");
            intent.putExtra("LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID",0);
            intent.putExtra("LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID",0);
            MainActivity.arrLocationCategory = locationCategoryArray;
            startActivity(intent);
        }
        else
        {
            String strfinal = String.format("%s%s", "No sightings have been recorded in ", strAlertParkName);
            MainActivity.showAlert(MainActivity.sharedInstance, "Notice", strfinal);
        }
    }

    /**
     * Each call starts a new AsyncTask; the loading indicator shown here is hidden in
     * AllParks.onPostExecute.
     */
    public void getAllParks()
    {
        MainActivity.show_LoadingIndicator("Loading locations...", getActivity());
        new AllParks().execute("");
    }

    /**
     * Rebuilds every row from filteredLocArray's Description and base64 ThumbnailBytes; an empty
     * filtered list leaves the adapter empty.
     */
    public void showListView()
    {
        if(adapterFood.size()>0)
            adapterFood.clear();
        if(filteredLocArray.size()>0)
        {
            for (Map<String,Object> arrLoc : filteredLocArray)
            {
                adapterFood.add(new PlantItem((String)arrLoc.get("Description"), (String)arrLoc.get("ThumbnailBytes")));
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Empty text restores every location; other text keeps locations whose Description contains
     * it, ignoring case, e.g. "ridge" matches "North Ridge".
     */
    public void filterLocationWithText(String searchText)
    {
        if(searchText!=null && arrNatureParks!=null)
        {
            filteredLocArray.clear();
            if(searchText.length()==0)
            {
                filteredLocArray.addAll(arrNatureParks);
                showListView();
            }
            else
            {
                int counter = 0;
                for (Map<String,Object> objPark : arrNatureParks)
                {
                    String description = (String)objPark.get("Description");
                    description = description.toLowerCase();
                    if(description.contains(searchText.toLowerCase()))
                    {
                        filteredLocArray.add(objPark);
                    }
                    counter++;
                }
                showListView();
            }
        }
    }

    /**
     * Tapping the menu area opens the navigation drawer through NavigationDrawerFragment's static
     * instance.
     */
    private LinearLayout getMenuItem(View v)
    {
        if (menuItem == null)
        {
            menuItem = (LinearLayout) v.findViewById(R.id.menu);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationDrawerFragment.sharedInstance.OpenDrawer();
                }
            });

        }

        return menuItem;
    }

    /**
     * The title text is set only on the first lookup.
     */
    private TextView getTitleBar(View v)
    {
        if (titleBar == null)
        {
            titleBar = (TextView) v.findViewById(R.id.title);
            Utility.setTitleBar(getActivity(), titleBar, "LOCATIONS");
        }
        return titleBar;
    }

    /**
     * Renders PlantItem rows; results is the same list object as adapterFood, so it sees each
     * refill made by showListView.
     */
    private class ParkListAdapter extends ArrayAdapter<PlantItem>
    {
        Context mContext;
        List<PlantItem> results;
        LayoutInflater inflater;
        public String TAG = ParkListAdapter.class.getSimpleName();

        public ParkListAdapter(Context a, List<PlantItem> d)
        {
            super(a,R.layout.plant_item,d);
            results = d;
            inflater = LayoutInflater.from(a);
            mContext = a;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public int getCount()
        {
            return results.size();
        }
        public PlantItem getItem(int pos)
        {
            return results.get(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Position 0 is always inflated fresh, even when a recycled view is offered; other
            // positions reuse the holder stored in the view's tag.
            if ((convertView == null) || (position==0))
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.plant_item, parent, false);

                holder.img_logo = (ImageView)convertView.findViewById(R.id.imageLabel);
                holder.description =(TextView)convertView.findViewById(R.id.comment);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
                Log.i(TAG, "convert view is not null for position " + String.valueOf(position));
            }

            if (holder == null)
            {
                convertView = null;
                Log.e(TAG, "holder is null!");
            }
            else
            {
                item = this.getItem(position);

                // Get member data
                holder.description.setText(item.title);
                // The thumbnail is a base64 string; if the decoded bytes are not an image,
                // decodeByteArray returns null and the no_image drawable is shown instead.
                byte[] decodedString = Base64.decode(item.image, Base64.DEFAULT);
                Bitmap decodedByte = null;
                try {
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }catch (IndexOutOfBoundsException ex){
                    ex.printStackTrace();
                }
                //check image is null or not, if not null show dynamic image, if it is null show default one

                if(decodedByte!=null) {
                    // Both paths scale to a 70 dp square before rounding the corners; the
                    // placeholder uses the high-DPI rounding helper.
                    holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70)), 4, 10));
                }
                else {
                    Bitmap im_logo = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                    holder.img_logo.setImageBitmap(Utility.roundRectangleBmpHighDPI(Utility.getResizedBitmap(im_logo,getAdaptedPiexel(70),getAdaptedPiexel(70)),4,10));
                }
            }
            return convertView;
        }

        class ViewHolder{
            ImageView img_logo;
            TextView description;
        }
    }

    // get all locations asynchronously.
    private class AllParks extends AsyncTask<String,Void,String>
    {
        /**
         * The string parameter is ignored and the "" result is unused; the only output is the
         * shared arrNatureParks field.
         */
        @Override
        protected String doInBackground(String... params) {
            arrNatureParks = Utility.sharedInstance.getLocations();
            return "";
        }

        /**
         * Runs on the main thread: it hides the loader, reapplies whatever is now in the search
         * field so text typed during the load is respected, and shows the download alert only when
         * the network is available and nShowLocationBageVal equals 1.
         */
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            MainActivity.hideLoading();
            if(arrNatureParks!=null)
            {
                filterLocationWithText(searchView.getText().toString());
            }
            //check internet connection
            if(MainActivity.isNetworkAvailable(mActivity) && MainActivity.nShowLocationBageVal == 1)
            {
                // show popup alert
                MainActivity.downloadAlert(mActivity, Constant.kFirstCacheAlertTitle, Constant.kFirstCacheAlertText);
            }
        }
    }

    // get adaptive pixel for each density devices
    private int getAdaptedPiexel(int dps)
    {
        // Converts dp to pixels with rounding, e.g. 70 dp at density 1.5 gives 70 * 1.5 + 0.5 =
        // 105.5, truncated to 105.
        float scale = getResources().getDisplayMetrics().density;
        int adaptedValue = (int) (dps * scale + 0.5f);
        return adaptedValue;
    }
}
