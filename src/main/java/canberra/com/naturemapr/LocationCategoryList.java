/*
 * Shows the species categories found at one location as a searchable list with thumbnails, and
 * opens either a deeper level of itself or the species screen when a row is tapped. onCreate reads
 * the park, location, group and category ids from the launching intent and sets up the search box.
 * viewWillAppear then starts a background task that builds arrCategory and arrCategorySpecies from
 * the shared lists in MainActivity and from Utility lookups. When that task ends with a category
 * list, and again half a second after each edit of the search text, filterSpeciesCategory copies
 * the matching entries into the filtered lists, and showCategoryList rebuilds adapterFood for the
 * adapter. When more than one category is shown, position 0 of the list is an extra All row, so
 * each list position used as an index into arrFilteredCategory is shifted down by one.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import java.util.Locale;
import java.util.Map;

public class LocationCategoryList extends Activity {
    TextView titleBar,subTitleBar;

    String strParkName;
    /**
     * Location id passed to getLocationSpeciesWithLocationID to fetch this location's species, and
     * forwarded unchanged to the next screen.
     */
    String strLocationId;
    String strSpeciesName;
    String strSubTitle;
    /**
     * First holds the search hint, then is overwritten in onCreate with the preset search text
     * from the intent.
     */
    String strPresetFilterText;
    /**
     * The what code of the delayed message sent to handler; only this code makes the handler run a
     * search.
     */
    private final int TRIGGER_SEARCH = 1;
    /**
     * Wait after the last text change before filtering runs; each new change restarts the wait.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 500;
    ImageView buttonClearSearchText;
    EditText editTextSearch;

    ListView locationCategoryListView;

    /**
     * Full category rows for this screen, built off the main thread by getArrPlantSpecies; null
     * until that task has produced them, and filterSpeciesCategory treats null as not loaded.
     */
    List<Map<String, Object>> arrCategory;
    /**
     * Every species at the location, each a map read by the filter under the ScientificName,
     * CommonName and Category_ID keys.
     */
    List<Map<String, Object>> arrCategorySpecies;
    /**
     * Subset of arrCategory that is shown; created once in onCreate, then cleared and refilled on
     * each filter, so its reference never changes.
     */
    List<Map<String, Object>> arrFilteredCategory;
    List<Map<String, Object>> arrFilteredCategorySpecies;


    /**
     * Zero means no group is selected; any other value limits the listed categories to those with
     * this GroupID.
     */
    int nGroupId;
    /**
     * Zero means the top level; any other value lists only the direct children of this category.
     */
    int nParentCategoryId;
    int nCurrentCategoryId;

    public static final String EXTRA_GROUP_ID = "LOCATION_CATEGORY_LIST_GROUP_ID";
    public static final String EXTRA_CURRENT_CATEGORY_ID = "LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID";
    public static final String EXTRA_PARENT_CATEGORY_ID = "LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID";
    public static final String EXTRA_LIST_VIEW_SUB_TITLE = "LOCATION_CATEGORY_LIST_NAME";
    public static final String EXTRA_LIST_VIEW_SPECIES_NAME = "LOCATION_CATEGORY_LIST_SPECIES_NAME";
    public static final String EXTRA_PRESET_FILTER_TEXT = "LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT";

    LocationCategoryListAdapter adapter;
    /**
     * Rows handed to the adapter; the adapter keeps this same list object, so showCategoryList
     * refills it in place and then calls notifyDataSetChanged.
     */
    List<PlantItem> adapterFood = new ArrayList<PlantItem>();

    /**
     * Last item bound by getView for a row other than the All row.
     */
    PlantItem item;

    // Runs the search a short while after the user stops typing
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The text is read when the message fires rather than when it changed, so only the
            // latest text is filtered, on the thread that created the handler.
            if (msg.what == TRIGGER_SEARCH) {
                filterSpeciesCategory(editTextSearch.getText().toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_category_list);

        // Create models
        arrFilteredCategory = new ArrayList<>();
        arrFilteredCategorySpecies = new ArrayList<>();

        // Park Name
        strParkName = getIntent().getStringExtra("parkName");
        // Location id that selects which species the background task loads.
        strLocationId = getIntent().getStringExtra("locationID");
        // Setup title bar
        titleBar = (AutoResizeTextView) findViewById(R.id.locationCategoryListTitle);
        subTitleBar = (AutoResizeTextView) findViewById(R.id.locationCategoryListSubtitle);
        AssetManager am = getAssets();
        // Loads the title font from the app's assets folder; the title and subtitle share the same
        // typeface.
        Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
        titleBar.setTypeface(customFont);
        subTitleBar.setTypeface(customFont);

        // The key literal equals EXTRA_LIST_VIEW_SUB_TITLE, the key the previous screen used for
        // this value.
        strSubTitle = getIntent().getStringExtra("LOCATION_CATEGORY_LIST_NAME");
        titleBar.setText(strParkName);
        subTitleBar.setText(String.format("%s", strSubTitle));

        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.buttonDish);
        // Finishes the activity on the first touch event of any kind, without waiting for a
        // complete tap.
        buttonContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                goBack();
                return false;
            }
        });

        // Setup list view
        locationCategoryListView = (ListView) findViewById(R.id.locationCategoryListView);

        // Setup search clear
        buttonClearSearchText = (ImageView) findViewById(R.id.locationCategorySearchClearBtn);
        // Hidden until the search box holds text; afterTextChanged toggles it.
        buttonClearSearchText.setVisibility(View.GONE);
        buttonClearSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which schedules a filter that
                // restores the full list.
                editTextSearch.setText("");
                dismissKeyboard();
                view.setVisibility(View.GONE);
            }
        });

        // The adapter keeps the adapterFood reference, so later updates must change that list
        // rather than replace it.
        adapter = new LocationCategoryListAdapter(getApplicationContext(), adapterFood);
        adapter.setNotifyOnChange(true);
        locationCategoryListView.setAdapter(adapter);

        locationCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If user is typing something, dismiss keyboard
                dismissKeyboard();
                // The position counts the All row when one is shown; showCategorySpecies makes the
                // adjustment.
                showCategorySpecies(position);
            }
        });

        // Setup search
        strSpeciesName = getIntent().getStringExtra("LOCATION_CATEGORY_LIST_SPECIES_NAME");
        editTextSearch = (EditText)findViewById(R.id.locationCategorySearchEditText);
        strPresetFilterText = "  Search species";
        if (strSpeciesName.length() > 0) {
            strPresetFilterText = String.format("  Search %s", strSpeciesName.toLowerCase());
        }
        editTextSearch.setHint(strPresetFilterText);
        editTextSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only hides the keyboard; filtering is left to the delayed text
                // watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismissKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button whenever there is text, and hides it when the box becomes
                // empty.
                if (editable.toString().length() > 0) {
                    buttonClearSearchText.setVisibility(View.VISIBLE);
                } else {
                    buttonClearSearchText.setVisibility(View.GONE);
                }
                // Removing the pending message first restarts the 500 ms wait, so typing "orc"
                // quickly runs one filter, 500 ms after the "c".
                handler.removeMessages(TRIGGER_SEARCH);
                handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
            }
        });

        // Preset filter text
        strPresetFilterText = getIntent().getStringExtra("LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT");
        editTextSearch.setText(strPresetFilterText);


        // Category information
        nGroupId = getIntent().getIntExtra("LOCATION_CATEGORY_LIST_GROUP_ID", 0);
        nParentCategoryId = getIntent().getIntExtra("LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID", 0);
        nCurrentCategoryId = getIntent().getIntExtra("LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID", 0);


        viewWillAppear();
    }

    public void viewWillAppear() {
        // The indicator stays up until onPostExecute calls MainActivity.hideLoading.
        MainActivity.show_LoadingIndicator("Loading species...", this);
        getAllSubCategories();
    }

    public void getAllSubCategories() {
        // Each call starts a new task that rebuilds both source lists from scratch.
        new getArrPlantSpecies().execute();
    }


    public void goBack() {
        finish();
    }

    public void dismissKeyboard() {
        editTextSearch.clearFocus();
        // Hides the soft keyboard attached to the search box's window.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
    }

    /**
     * Rebuilds both filtered lists from the source lists and redraws the list. An empty filter
     * copies everything; otherwise a species matches when either of its names contains the filter
     * text, and a category row is kept when at least one matching species belongs to it.
     */
    public void filterSpeciesCategory(String filter) {

        if (filter == null) {
            return;
        }

        // Both source lists are null until the background task finishes, so a filter queued before
        // then does nothing.
        if ((arrCategory == null) || (arrCategorySpecies == null)) {
            return;
        }

        if (arrFilteredCategory.size() > 0) {
            arrFilteredCategory.clear();
        }
        if (arrFilteredCategorySpecies.size() > 0) {
            arrFilteredCategorySpecies.clear();
        }

        if (filter.length() == 0) {
            // Show all species
            if (arrCategory != null) {
                arrFilteredCategory.addAll(arrCategory);
            }
            if (arrCategorySpecies != null) {
                arrFilteredCategorySpecies.addAll(arrCategorySpecies);
            }

            // Show result
            showCategoryList();
        } else {
            // Match names regardless of case
            String lowerFilter = filter.toLowerCase();
            for (Map<String, Object> eachSpecies : arrCategorySpecies) {
                // Both names are cast to String and lowercased, so each species map must hold
                // non-null strings under these keys.
                String ScientificName = (String)eachSpecies.get("ScientificName");
                String CommonName = (String)eachSpecies.get("CommonName");
                if (ScientificName.toLowerCase().contains(lowerFilter) || CommonName.toLowerCase().contains(lowerFilter)) {
                    arrFilteredCategorySpecies.add(eachSpecies);
                }
            }

            for (Map<String, Object> eachCategory : arrCategory) {
                // Check normal category
                Boolean bCheckedGroup = false;
                // At the top level with a non-empty shared group list, the rows are groups, so a
                // group is kept when any of its categories holds a matching species; every other
                // case sets bCheckedGroup and uses the category check below.
                if (nGroupId == 0) {
                    // There is existing group list?
                    if (MainActivity.arrLocationCategoryGroup != null) {
                        if (MainActivity.arrLocationCategoryGroup.size() > 0) {
                            // Group mode
                            Boolean bFound = false;

                            String groupId = eachCategory.get("GroupID").toString();
                            int nGroupID = Integer.parseInt(groupId);

                            // Looks up the categories in this group for the current site; the
                            // nested loops stop at the first category that has a matching species.
                            List<Map<String,Object>> arrCategoryInGroup = Utility.sharedInstance.getCategoryListInGroup(Utility.getSiteID(), nGroupID);
                            for (Map<String,Object> eachCategoryInGroup : arrCategoryInGroup) {
                                String strCategoryID = (String)eachCategoryInGroup.get("CategoryID");
                                for (Map<String, Object> eachSpecies : arrFilteredCategorySpecies) {
                                    // Compares as strings, so Category_ID in the species map must
                                    // be a String for equals to succeed.
                                    if (strCategoryID.equals(eachSpecies.get("Category_ID"))) {
                                        bFound = true;
                                        break;
                                    }
                                }
                                if (bFound) {
                                    break;
                                }
                            }

                            // at least one CategoryInGroup is found
                            if (bFound) {
                                arrFilteredCategory.add(eachCategory);
                            }
                        } else {
                            bCheckedGroup = true;
                        }
                    } else {
                        bCheckedGroup = true;
                    }

                } else {
                    bCheckedGroup = true;
                }

                if (bCheckedGroup) {
                    // Not group mode
                    String strCategoryID = (String)eachCategory.get("CategoryID");
                    for (Map<String, Object> eachSpecies : arrFilteredCategorySpecies) {
                        // For each matching species, the parent of its category is fetched, so a
                        // row matches a species filed either directly under it or under one of its
                        // children, e.g. row 5 matches a species in category 12 whose
                        // ParentCategoryID is 5. This makes one lookup per matching species for
                        // each row.
                        Map<String, Object> categoryInfo = Utility.sharedInstance.getCategoryInfoWithCategoryID(eachSpecies.get("Category_ID").toString(), Utility.getSiteID());
                        String strParentCategoryID = categoryInfo.get("ParentCategoryID").toString();
                        if (strCategoryID.equals(eachSpecies.get("Category_ID")) || strCategoryID.equals(strParentCategoryID)) {
                            arrFilteredCategory.add(eachCategory);
                            // The break keeps a row from being added more than once.
                            break;
                        }
                    }
                }
            }

            // Show result
            showCategoryList();
        }
    }

    /**
     * Rebuilds adapterFood from arrFilteredCategory. With two or more categories a blank PlantItem
     * goes first as the All row, so 3 categories give 4 rows, while a single category gives 1 row
     * and no All row.
     */
    public void showCategoryList() {
        if (adapterFood.size() > 0) {
            adapterFood.clear();
        }

        // Placeholder for the "All" item
        if (arrFilteredCategory.size() > 1) {
            adapterFood.add(new PlantItem("", ""));
        }

        try{
            for(Map<String, Object> each : arrFilteredCategory) {
                // Casts both values to String; a value of another type throws ClassCastException,
                // which stops the loop with the rows added so far, and finally still refreshes the
                // adapter.
                adapterFood.add(new PlantItem((String)each.get("DescriptionPlural"), (String)each.get("ThumbnailBytes")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the intent for a tapped row. The target stays FirstCategorySpeciesVC unless the row
     * has subcategories or is a group, in which case another LocationCategoryList opens one level
     * deeper.
     */
    public void showCategorySpecies(int nIndex) {
        //
        // push new activity
        //
        Intent intent = new Intent();
        // If it's subcategory (not top), it will completely different behavior
        intent.setClass(getApplicationContext(), FirstCategorySpeciesVC.class);

        Map<String, Object> categoryInfo = null;
        // Defaults to the current group id; only the group-row branch replaces it with the tapped
        // row's GroupID.
        String groupId = String.format("%d", nGroupId);

        // Row 0 is the All row only when more than one category is listed, the same test
        // showCategoryList uses. categoryInfo then stays null, which selects the All extras
        // further down.
        if (nIndex == 0 && arrFilteredCategory.size() > 1) {
            // Go to complete manual mode since it's All mode
            // Keep current category to get back to this page
            intent.putExtra(EXTRA_CURRENT_CATEGORY_ID, 0);
            intent.putExtra(EXTRA_PARENT_CATEGORY_ID, 0);

            // Keep the last category if available to go back
            // as it's not possible to come here from the root
            intent.putExtra(EXTRA_PARENT_CATEGORY_ID, nParentCategoryId);


        } else {
            // if All item is enabled, move index up by 1 due to that item
            if (arrFilteredCategory.size() > 1) {
                // Example: with 3 categories, tapped position 2 maps to arrFilteredCategory index
                // 1.
                nIndex--;
            }

            if (nGroupId != 0) {
                // Group mode
                categoryInfo = arrFilteredCategory.get(nIndex);

                // If this category has subcategories, it's like top category
                String strCategoryId = categoryInfo.get("CategoryID").toString();
                Boolean bHasSubcategory = false;
                // Scans the shared master list for any category whose ParentCategoryID equals this
                // one; a single hit is enough.
                for (Map map : MainActivity.arrLocationCategory) {
                    String strParentCategoryID = map.get("ParentCategoryID").toString();
                    if (strCategoryId.equals(strParentCategoryID)) {
                        bHasSubcategory = true;
                        break;
                    }
                }

                // Same as top category
                if (bHasSubcategory) {
                    intent.setClass(getApplicationContext(), LocationCategoryList.class);

                    // Keep current category to get back to this page
                    intent.putExtra(EXTRA_CURRENT_CATEGORY_ID, 0);

                    // Pass the selected category to the next parent
                    intent.putExtra(EXTRA_PARENT_CATEGORY_ID, Integer.parseInt(strCategoryId));
                } else {
                    // If there is no subcategory, move to species list

                    // Pass the selected category as current category
                    intent.putExtra(EXTRA_CURRENT_CATEGORY_ID, Integer.parseInt(strCategoryId));

                    // Pass current parent category to the next parent (as it's not top anymore)
                    intent.putExtra(EXTRA_PARENT_CATEGORY_ID, nParentCategoryId);
                }
            } else {
                // No group selected yet

                if (MainActivity.arrLocationCategoryGroup == null) {
                    // No group
                    categoryInfo = arrFilteredCategory.get(nIndex);

                    // If this category has subcategories, it's like top category
                    String strCategoryId = categoryInfo.get("CategoryID").toString();
                    Boolean bHasSubcategory = false;
                    for (Map map : MainActivity.arrLocationCategory) {
                        String strParentCategoryID = map.get("ParentCategoryID").toString();
                        if (strCategoryId.equals(strParentCategoryID)) {
                            bHasSubcategory = true;
                            break;
                        }
                    }

                    // Same as top category
                    if (bHasSubcategory) {
                        intent.setClass(getApplicationContext(), LocationCategoryList.class);

                        // Keep current category to get back to this page
                        intent.putExtra(EXTRA_CURRENT_CATEGORY_ID, 0);

                        // Pass the selected category as a next parent category
                        intent.putExtra(EXTRA_PARENT_CATEGORY_ID, Integer.parseInt(strCategoryId));
                    } else {
                        // If there is no subcategory, move to species list

                        // Pass the selected category as current category
                        intent.putExtra(EXTRA_CURRENT_CATEGORY_ID, Integer.parseInt(strCategoryId));

                        // Pass current parent category to the next parent (as it's not top anymore)
                        intent.putExtra(EXTRA_PARENT_CATEGORY_ID, nParentCategoryId);
                    }
                } else {
                    // Group mode
                    if (MainActivity.arrLocationCategoryGroup.size() > 0) {
                        // Rows here are groups; the next screen gets this row's GroupID with the
                        // parent id unchanged, so it lists that group's categories. If the group
                        // list is empty, this block is skipped, categoryInfo stays null, and the
                        // All extras are sent to FirstCategorySpeciesVC.
                        categoryInfo = arrFilteredCategory.get(nIndex);

                        groupId = categoryInfo.get("GroupID").toString();

                        intent.setClass(getApplicationContext(), LocationCategoryList.class);

                        // Keep current category to get back to this page
                        intent.putExtra(EXTRA_CURRENT_CATEGORY_ID, 0);

                        // Keep the last category if available to go back
                        // as it's not possible to come here from the root
                        intent.putExtra(EXTRA_PARENT_CATEGORY_ID, nParentCategoryId);
                    }
                }
            }
        }

        //
        // Pass data
        //

        // Common info
        intent.putExtra("parkName", strParkName);
        // Park and location are forwarded to every next screen, along with the current search
        // text, so that screen opens already filtered.
        intent.putExtra("locationID", strLocationId);

        // Preset filter text
        intent.putExtra(EXTRA_PRESET_FILTER_TEXT, editTextSearch.getText().toString());

        // Pass specific category information from master
        if (categoryInfo != null)
        {	// Go to NON-ALL page

            // Set Category name
            intent.putExtra(EXTRA_LIST_VIEW_SUB_TITLE, categoryInfo.get("DescriptionPlural").toString());  // From Category Table
            // Subtitle and species name both take the row's DescriptionPlural, so the next
            // screen's hint and All row use this category's name.
            intent.putExtra(EXTRA_LIST_VIEW_SPECIES_NAME, categoryInfo.get("DescriptionPlural").toString());
        }
        else
        {									// Go to ALL page
            // Set Master name
            intent.putExtra(EXTRA_LIST_VIEW_SUB_TITLE, String.format("All %s", strSpeciesName));
            // On the All page, e.g. species name "Plants" gives the subtitle "All Plants".
            intent.putExtra(EXTRA_LIST_VIEW_SPECIES_NAME, strSpeciesName);
        }

        intent.putExtra("location_parent_species_name", strSpeciesName);
        // groupId is always a decimal string, either from the "%d" format or from the row's
        // GroupID, so parseInt can read it back.
        intent.putExtra(EXTRA_GROUP_ID, Integer.parseInt(groupId));
        intent.putExtra(EXTRA_GROUP_ID, Integer.parseInt(groupId));

        // Open next page
        startActivity(intent);
    }


    /**
     * Converts dp to pixels with rounding, e.g. 70 at density 2.0 gives (int)(140 + 0.5) = 140,
     * and at density 0.75 gives (int)(52.5 + 0.5) = 53.
     */
    private int getAdaptedPiexel(int defaultPixel) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixel = (int) (defaultPixel * scale + 0.5f);
        return pixel;
    }

    /**
     * Binds PlantItem rows to the plant_item layout. When there is more than one row, row 0 is
     * drawn as the All row, with its own text and thumbnail.
     */
    private class LocationCategoryListAdapter extends ArrayAdapter<PlantItem>{


        LayoutInflater inflater;
        /**
         * The same list object as adapterFood, so getCount and getItem see the changes made by
         * showCategoryList.
         */
        List<PlantItem> results;
        Context mContext;
        public String TAG = LocationCategoryListAdapter.class.getSimpleName();

        public LocationCategoryListAdapter(Context context, List<PlantItem> objects) {
            super(context, R.layout.plant_item, objects);
            results = objects;
            inflater=LayoutInflater.from(context);
            mContext = context;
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
        public PlantItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled view only for positions other than 0; position 0 always gets a
            // newly inflated view with a new holder.
            if(convertView!=null&&position!=0)
            {
                holder=(ViewHolder)convertView.getTag();
                Log.i(TAG, "convert view is not null for position "+position);
            }
            else
            {
                holder = new ViewHolder();

                convertView=inflater.inflate(R.layout.plant_item, parent, false);
                holder.img_logo=(ImageView) convertView.findViewById(R.id.imageLabel);
                holder.description=(TextView) convertView.findViewById(R.id.comment);

                convertView.setTag(holder);
            }
            if(holder != null){
                // The same condition showCategoryList uses to insert the All placeholder.
                if((position == 0) && (getCount() > 1)) {
                    // All plant species label
                    String description = String.format("All %s in %s", strSpeciesName, strParkName);
                    holder.description.setText(description);

                    // Picks the All row thumbnail: at the top level with no group, a bundled
                    // image; at the top level inside a group, that group's thumbnail; below the
                    // top level, the parent category's thumbnail.
                    if ((nParentCategoryId == 0)) {
                        // All item shows all group when it's group mode
                        if (nGroupId == 0) {
                            Bitmap meFace = BitmapFactory.decodeResource(getResources(), R.drawable.all_plants);
                            holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(meFace, 4, 10));
                        } else {
                            // Show actual group
                            byte[] decodedString = null;

                            // Get Group information
                            Map<String, Object> categoryInfo = Utility.sharedInstance.getCategoryGroupInfoWithGroupID(String.format("%d", nGroupId), Utility.getSiteID());

                            // Set thumbnail
                            String strTumb = categoryInfo.get("ThumbnailBytes").toString();
                            // Decodes the base64 thumbnail; decodeByteArray returns null for bytes
                            // that are not an image, which selects the no_image fallback below.
                            decodedString = Base64.decode(strTumb, Base64.DEFAULT);

                            // Check if it's not available
                            Bitmap decodedByte = null;
                            try {
                                decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                                        decodedString.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (decodedByte != null) {
                                // Scaled to a 70 dp square, then rounded with the same arguments
                                // used for every row.
                                decodedByte = Utility.getResizedBitmap(decodedByte,
                                        getAdaptedPiexel(70), getAdaptedPiexel(70));
                                holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(decodedByte, 4, 10));
                            } else {
                                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.no_image);
                                holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(
                                        Bitmap.createScaledBitmap(icon, getAdaptedPiexel(70), getAdaptedPiexel(70), true), 4, 10));
                                icon.recycle();
                            }
                        }
                    } else {
                        // Get Category information
                        Map<String, Object> categoryInfo = Utility.sharedInstance.getCategoryInfoAndThumbWithCategoryID(String.format("%d", nParentCategoryId), Utility.getSiteID());
                        byte[] decodedString = null;

                        // Set thumbnail
                        String strTumb = categoryInfo.get("ThumbnailBytes").toString();
                        decodedString = Base64.decode(strTumb, Base64.DEFAULT);

                        // Check if it's not available
                        Bitmap decodedByte = null;
                        try {
                            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                                    decodedString.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (decodedByte != null) {
                            decodedByte = Utility.getResizedBitmap(decodedByte,
                                    getAdaptedPiexel(70), getAdaptedPiexel(70));
                            holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(decodedByte, 4, 10));
                        } else {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.no_image);
                            holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(
                                    Bitmap.createScaledBitmap(icon, getAdaptedPiexel(70), getAdaptedPiexel(70), true), 4, 10));
                            icon.recycle();
                        }
                    }
                }
                else {
                    // Stores the row item in the activity field, then shows its title and decodes
                    // its base64 image the same way as the All row.
                    item = getItem(position);
                    holder.description.setText(item.title);
                    byte[] decodedString = Base64.decode(item.image, Base64.DEFAULT);
                    Bitmap decodedByte = null;
                    try {
                        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                                decodedString.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(decodedByte!=null) {
                        decodedByte = Utility.getResizedBitmap(decodedByte,
                                getAdaptedPiexel(70), getAdaptedPiexel(70));
                        holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(decodedByte, 4, 10));
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                R.drawable.no_image);
                        holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(
                                Bitmap.createScaledBitmap(icon, getAdaptedPiexel(70), getAdaptedPiexel(70), true), 4, 10));
                        icon.recycle();
                    }
                }
            }
            else{
                Log.e(TAG, "holder is null!");
                convertView=null;
            }
            return convertView;
        }

        class ViewHolder{
            ImageView img_logo;
            TextView description;
        }

    }

    /**
     * Builds the source lists off the main thread and filters once it finishes. Which categories
     * are listed depends on nGroupId, nParentCategoryId, and whether MainActivity holds a group
     * list.
     */
    private class getArrPlantSpecies extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Old lists are dropped so a rerun starts empty; until new ones exist,
            // filterSpeciesCategory treats the null lists as not loaded.
            if (arrCategory != null) {
                arrCategory.clear();
                arrCategory = null;
            }
            if (arrCategorySpecies != null) {
                arrCategorySpecies.clear();
                arrCategorySpecies = null;
            }
            if (nGroupId == 0) {
                // There is existing group list?
                if (MainActivity.arrLocationCategoryGroup != null) {

                    // In group mode at the top level, the rows are the shared groups themselves.
                    // If the group list exists but is empty, both lists stay null and
                    // onPostExecute skips filtering.
                    if (MainActivity.arrLocationCategoryGroup.size() > 0) {
                        // Group mode
                        if (arrCategory == null) {
                            arrCategory = new ArrayList<Map<String, Object>>();
                        }
                        arrCategory.addAll(MainActivity.arrLocationCategoryGroup);
                        arrCategorySpecies = Utility.sharedInstance.getLocationSpeciesWithLocationID(strLocationId);
                    }
                } else {
                    // Not group mode, which might be sub species page
                    if (arrCategory == null) {
                        arrCategory = new ArrayList<Map<String, Object>>();
                    }

                    // Try to use master category list as it's not group mode
                    for (Map<String, Object> eachCategory : MainActivity.arrLocationCategory) {
                        // Below the top level, only the direct children of nParentCategoryId are
                        // kept.
                        if (nParentCategoryId != 0) {
                            // Likely category species level
                            String parentCategory = eachCategory.get("ParentCategoryID").toString();
                            if (nParentCategoryId == Integer.parseInt(parentCategory)) {
                                arrCategory.add(eachCategory);
                            }
                        } else {
                            // Treat as top category
                            String strParentCategoryID = eachCategory.get("ParentCategoryID").toString();
                            // At the top level, a category with parent 0 is listed as it is; a
                            // child category is replaced by its parent, fetched with its
                            // thumbnail, so children 7 and 8 of parent 3 give a single row for
                            // category 3.
                            if (Integer.parseInt(strParentCategoryID) == 0) {
                                // Custom set category, then just add it
                                arrCategory.add(eachCategory);
                            } else {
                                // Use this parent category as a top category instead
                                Map<String, Object> parentCategoryInfo = Utility.sharedInstance.getCategoryInfoAndThumbWithCategoryID(strParentCategoryID, Utility.getSiteID());

                                // Check if it's added already
                                Boolean bAddedParentCategory = false;
                                // Compares ids as strings against every row already added, so each
                                // parent is added once.
                                for (Map map : arrCategory) {
                                    String strCategoryId = map.get("CategoryID").toString();
                                    if (strParentCategoryID.equals(strCategoryId)) {
                                        bAddedParentCategory = true;
                                    }
                                }

                                if (!bAddedParentCategory) {
                                    arrCategory.add(parentCategoryInfo);
                                }
                            }
                        }
                    }

                    arrCategorySpecies = Utility.sharedInstance.getLocationSpeciesWithLocationID(strLocationId);
                }
            } else {
                // Group mode but user tapped on one group item
                // so it needs sub categories only of one selected group
                if (arrCategory == null) {
                    arrCategory = new ArrayList<Map<String, Object>>();
                }

                // Use master category list
                for (Map<String, Object> eachCategory : MainActivity.arrLocationCategory) {
                    // Inside a selected group the same rules apply, but at the top level only
                    // categories whose GroupID equals nGroupId are considered.
                    if (nParentCategoryId != 0) {
                        String strParentCategory = eachCategory.get("ParentCategoryID").toString();
                        if (nParentCategoryId == Integer.parseInt(strParentCategory)) {
                            arrCategory.add(eachCategory);
                        }
                    } else {
                        // Add categories that belongs to any parent category only when the group id is matched
                        int nTargetGroupID = Integer.parseInt(eachCategory.get("GroupID").toString());
                        if (nTargetGroupID == nGroupId) {
                            // Add if parent category in target group is not available
                            String strParentCategoryID = eachCategory.get("ParentCategoryID").toString();
                            if (Integer.parseInt(strParentCategoryID) == 0) {
                                // Custom set category, then just add it
                                arrCategory.add(eachCategory);
                            } else {
                                // Use this parent category as a top category instead
                                Map<String, Object> parentCategoryInfo = Utility.sharedInstance.getCategoryInfoAndThumbWithCategoryID(strParentCategoryID, Utility.getSiteID());

                                // Check if it's added already
                                Boolean bAddedParentCategory = false;
                                for (Map map : arrCategory) {
                                    String strCategoryId = map.get("CategoryID").toString();
                                    if (strParentCategoryID.equals(strCategoryId)) {
                                        bAddedParentCategory = true;
                                    }
                                }

                                if (!bAddedParentCategory) {
                                    arrCategory.add(parentCategoryInfo);
                                }
                            }
                        }
                    }
                }

                // All species at the location
                arrCategorySpecies = Utility.sharedInstance.getLocationSpeciesWithLocationID(strLocationId);
            }

            // The return value carries nothing; the results are left in the activity fields.
            return "";
        }

        @Override
        protected void onPostExecute(String value) {
            // Runs on the main thread, so it can touch the views and the lists the adapter reads.
            super.onPostExecute(value);

            // Hide loading indicator
            MainActivity.hideLoading();

            // Proceed without any error
            if (arrCategory != null) {
                // Applies the current search text, which may be the preset text, to the newly
                // loaded lists.
                filterSpeciesCategory(editTextSearch.getText().toString());
            }
        }
    }

}
