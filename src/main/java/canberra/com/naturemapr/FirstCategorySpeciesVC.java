/*
 * An Android screen that lists the species recorded at one location, with a category spinner and a
 * live search box above the list. onCreate reads the intent extras and builds the spinner entries
 * from MainActivity.arrLocationCategory. It then loads the species for the chosen category, group
 * or parent into arrLocationSpecies. Each text change runs filterSpecies, which copies the matches
 * into arrFilteredLocationSpecies and rebuilds the row models in adapterFilteredFood through
 * showListView. Row positions index both lists, so a tap reaches showSpeciesImage with the
 * matching species map. A spinner change sets nCategoryId and reloads the species.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstCategorySpeciesVC extends Activity {

    Spinner m_spinner;
    AutoResizeTextView m_titleBar;
    AutoResizeTextView m_subTitleBar;
    String strSubtitle;
    ImageView clearButton;
    ListView m_FirstCategorySpecies;
    CommonSpeciesListAdapter adapter;
    /**
     * Row models shown by the adapter. The adapter holds this same list instance, so showListView
     * refills it in place and then notifies the adapter.
     */
    List<CommonSpeciesItem> adapterFilteredFood = new ArrayList<CommonSpeciesItem>();
    List<Map<String, Object>> arrThumbnailImages;
    CommonSpeciesItem item;
    EditText searchView;
    /**
     * Species maps that pass the current search, in the same order as adapterFilteredFood, so a
     * list position indexes both.
     */
    List<Map<String, Object>> arrFilteredLocationSpecies = new ArrayList<Map<String, Object>>();
    /**
     * Categories offered by the spinner, built once by getAllLocationCategory; spinner positions
     * are shifted by one when an "All" entry comes first.
     */
    List<Map<String, Object>> arrLocationCategory;
    /**
     * Unfiltered species for the current selection; null until the first load, which makes
     * filterSpecies a no-op.
     */
    List<Map<String, Object>> arrLocationSpecies;
    String strParkName;
    String strLocationId;
    String strSpeciesName;
    String strPresetFilterText;
    String strParentSpeciesName; // parent species name(ex. plants, animal etc)
    String projectTitle;
    int nGroupId;
    int nParentCategoryId;
    int nCurrentCategoryId;
    /**
     * Category whose species are loaded; zero means every category of the current group, parent or
     * location.
     */
    int nCategoryId;
    /**
     * Spinner position of the current selection; onItemSelected compares against it so
     * re-selecting the same position, including the initial setSelection, does not reload.
     */
    int currCategoryNumber;

    int backforwardMargine = 10;
    public static FirstCategorySpeciesVC sharedInstance;

    int showingSrollingItem;
    int preFirst;
    int preLast;
    int rightLimit;
    int leftLimit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_category_species_vc);

        m_FirstCategorySpecies = (ListView) findViewById(R.id.firstCategoryListVieww);
        m_spinner = (Spinner) findViewById(R.id.selectCategory);
        clearButton = (ImageView) findViewById(R.id.firstClearBtn);
        // Starts hidden because the search box is empty; afterTextChanged toggles it from then on.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which restores the unfiltered list and
                // hides the button again.
                searchView.setText("");
                dismissKeyboard();
                v.setVisibility(View.GONE);
            }
        });

        LinearLayout spinerContainer = (LinearLayout) findViewById(R.id.firstSpinnerContainer);
        spinerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed; the tap only forwards a click to
                // the spinner so the whole container opens its drop-down.
                mimicSpinner();
                return false;
            }
        });

        LinearLayout buttonConatiner = (LinearLayout) findViewById(R.id.imageContainer);
        buttonConatiner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                goBack();
                return false;
            }
        });


        strSpeciesName = getIntent().getStringExtra("LOCATION_CATEGORY_LIST_SPECIES_NAME");
        strPresetFilterText = getIntent().getStringExtra("LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT");
        // Parent species name is used in the search hint and in the "All ..." spinner label, so
        // null is normalised to an empty string below to keep those texts free of "null".
        strParentSpeciesName = getIntent().getStringExtra("location_parent_species_name");

        searchView = (EditText) findViewById(R.id.firstCategorySearch);
        searchView.setHint("  Search species");
        if (strParentSpeciesName != null) {
            if (strParentSpeciesName.length() > 0) {
                // Example: a parent name of "Plants" gives the hint "  Search plants".
                searchView.setHint(String.format("  Search %s", strParentSpeciesName.toLowerCase()));
            } else {
                strParentSpeciesName = "";
            }
        } else {
            strParentSpeciesName = "";
        }

        // when ime option is search, pressing search button will hide keyboard.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the IME search action is consumed; any other action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismissKeyboard();
                    handle = true;
                }
                return handle;
            }
        });


        // When text is changed inside edittext
        searchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, so the list tracks the box character by character.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                filterSpecies(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Runs before any species are loaded, so the watcher's filterSpecies call returns early on
        // the null arrLocationSpecies; the preset text then takes effect when
        // getAllLocationSpecies filters with the box's current text.
        searchView.setText(strPresetFilterText);
        adapter = new CommonSpeciesListAdapter(getApplicationContext(), adapterFilteredFood);
        // This flag covers only the adapter's own add and remove calls; showListView edits the
        // list directly and calls notifyDataSetChanged itself.
        adapter.setNotifyOnChange(true);

        m_FirstCategorySpecies.setAdapter(adapter);
        m_FirstCategorySpecies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pos = String.format("%s", position);
                Log.d("position = ", pos);
                // The position indexes arrFilteredLocationSpecies because showListView builds rows
                // in that list's order.
                showSpeciesImage(position);
            }
        });

        strParkName = getIntent().getStringExtra("parkName");
        strLocationId = getIntent().getStringExtra("locationID");

        // Missing group, parent and current-category extras default to zero, meaning "not
        // restricted".
        nGroupId = getIntent().getIntExtra("LOCATION_CATEGORY_LIST_GROUP_ID", 0);
        nParentCategoryId = getIntent().getIntExtra("LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID", 0);
        nCurrentCategoryId = getIntent().getIntExtra("LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID", 0);

        // Get All LocationCategory for Spinner
        getAllLocationCategory();

        m_titleBar = (AutoResizeTextView) findViewById(R.id.categoryTitle);
        Utility.setTitleBar(this, m_titleBar, strParkName);
        m_subTitleBar = (AutoResizeTextView) findViewById(R.id.subtitle);
        strSubtitle = getIntent().getStringExtra("LOCATION_CATEGORY_LIST_NAME");
        Utility.setSubTitleBar(this, m_subTitleBar, strSubtitle);

        // Set before the species load, which passes sharedInstance to the loading indicator.
        sharedInstance = this;

        getAllLocationSpecies();
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: 70 dp at density 2.0
     * gives 140.5, truncated to 140; at 1.5 it gives 105.5, so 105.
     */
    private int getAdaptedPiexel(int dps) {
        float scaleRatio = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scaleRatio + 0.5f);
        return pixels;
    }

    public void mimicSpinner() {
        m_spinner.performClick();
    }

    public void dismissKeyboard() {
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Collects up to three image URL and credit pairs for the tapped row, publishes them through
     * MainActivity's static lists and opens a viewer. It opens the description view when the
     * species has HTML text, otherwise the image view. Offline, it opens a viewer only when at
     * least one of the URLs appears in the cached-image list; with no images, or none cached,
     * nothing opens.
     */
    public void showSpeciesImage(int rowNo) {

        // Get Species Info with Current Row Number
        Map<String, Object> speciesInfo = arrFilteredLocationSpecies.get(rowNo);

        // Hide Keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        List<Object> imageLinkArray = new ArrayList<Object>();
        List<Object> imageAuthorArray = new ArrayList<Object>();
        // The static lists are emptied first so a previous species' images never mix with this
        // one's.
        if (MainActivity.imageAuthorArray.size() > 0) {
            MainActivity.imageAuthorArray.clear();
        }
        if (MainActivity.imageLinkArray.size() > 0) {
            MainActivity.imageLinkArray.clear();
        }

        // Append If imageUrl is available
        String htmlDescription = (String) speciesInfo.get("HTMLDescription");
        String imageUrl1 = (String) speciesInfo.get("Image1Url");
        String imageAuthor1 = (String) speciesInfo.get("Image1Credit");
        if (imageUrl1 != null) {
            // Either half of this test is true exactly when the URL is non-empty; the credit is
            // added alongside so both lists keep matching indices even when a credit is null.
            if (imageUrl1.length() > 0 || !imageUrl1.equals("")) {
                imageLinkArray.add(imageUrl1);
                imageAuthorArray.add(imageAuthor1);
            }
        }
        String imageUrl2 = (String) speciesInfo.get("Image2Url");
        String imageAuthor2 = (String) speciesInfo.get("Image2Credit");
        if (imageUrl2 != null) {
            if (imageUrl2.length() > 0 || !imageUrl2.equals("")) {
                imageLinkArray.add(imageUrl2);
                imageAuthorArray.add(imageAuthor2);
            }
        }
        String imageUrl3 = (String) speciesInfo.get("Image3Url");
        String imageAuthor3 = (String) speciesInfo.get("Image3Credit");
        if (imageUrl3 != null) {
            if (imageUrl3.length() > 0 || !imageUrl3.equals("")) {
                imageLinkArray.add(imageUrl3);
                imageAuthorArray.add(imageAuthor3);
            }
        }

        // Check Wheter Network is available or not
        if (MainActivity.isNetworkAvailable(this)) {
            Intent intent;
            if (imageLinkArray.size() > 0) {

                MainActivity.imageLinkArray.addAll(imageLinkArray);
                MainActivity.imageAuthorArray.addAll(imageAuthorArray);

                if (htmlDescription.length() > 0) {
                    intent = new Intent(this, SpeciesInfoViewActiviy.class);
                    intent.putExtra("HtmlDescription", htmlDescription);
                } else {
                    intent = new Intent(this, SpeciesImageVeiwActivity.class);
                }

                intent.putExtra("ScientificName", (String) speciesInfo.get("ScientificName"));
                startActivity(intent);
            }
        } else {
            // Network is not available
            // So check is local cached image again
            List<Map<String, Object>> cachedImages = Utility.getCachedImageArrayFromFile(this, "CachedImages.plist");
            boolean bCached = false;
            if (cachedImages != null) {
                if (cachedImages.size() > 0) {
                    for (int i = 0; i < cachedImages.size(); i++) {
                        for (int j = 0; j < imageLinkArray.size(); j++) {
                            if (cachedImages.get(i).get("imageLink").toString().contains((String) imageLinkArray.get(j))) {
                                bCached = true;
                                // One match is enough; the inner break and the check below leave
                                // both loops on the first hit.
                                break;
                            }
                        }
                        if (bCached) {
                            break;
                        }
                    }

                    if (bCached) {
                        Intent intent;
                        MainActivity.imageLinkArray.addAll(imageLinkArray);
                        MainActivity.imageAuthorArray.addAll(imageAuthorArray);

                        if (htmlDescription.length() > 0) {
                            intent = new Intent(this, SpeciesInfoViewActiviy.class);
                            intent.putExtra("HtmlDescription", htmlDescription);
                        } else {
                            intent = new Intent(this, SpeciesImageVeiwActivity.class);
                        }
                        intent.putExtra("ScientificName", (String) speciesInfo.get("ScientificName"));
                        startActivity(intent);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Replaces the search hint with one naming the active project. It parses the stored projects
     * JSON and takes "SpeciesListNavName" from the entry whose ProjectID equals
     * Utility.getSiteID(). If no project matches or the name is empty it falls back to "  Search
     * species"; any parse or lookup failure is only logged and leaves the "  Search locations"
     * hint set first.
     */
    public void viewWillAppear() {

        searchView.setHint("  Search locations");
        try {
            // get project name for search keyword
            String projects = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
            JSONArray arrProjects = new JSONArray(projects);
            int activeSiteId = Utility.getSiteID();
            projectTitle = "";
            for (int i = 0; i < arrProjects.length(); i++) {
                JSONObject project = arrProjects.getJSONObject(i);
                int siteId = project.getInt("ProjectID");
                if (activeSiteId == siteId) {
                    projectTitle = String.format("%s", project.getString("SpeciesListNavName"));
                    break;
                }
            }
            if (projectTitle.length() > 0) {
                searchView.setHint("  Search " + projectTitle.toLowerCase());
                return;
            } else {
                searchView.setHint("  Search species");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the row models from arrFilteredLocationSpecies in order, then notifies the adapter;
     * an empty filter result yields an empty list.
     */
    private void showListView() {
        if (adapterFilteredFood.size() > 0) {
            adapterFilteredFood.clear();
        }
        if (arrFilteredLocationSpecies.size() > 0) {
            for (int i = 0; i < arrFilteredLocationSpecies.size(); i++) {

                Map<String, Object> species = arrFilteredLocationSpecies.get(i);

                // Set icon depending on sensitivity
                int iconRes = 0;
                String sensitivity = (String) species.get("Sensitivity");
                if (sensitivity != null) {
                    if (sensitivity.equals("Common native")) {
                        iconRes = R.drawable.leaf_new;
                    } else if (sensitivity.equals("Considered rare")) {
                        iconRes = 0;
                    } else if (sensitivity.equals("Non-local native")) {
                        iconRes = R.drawable.flight_new;
                    } else if (sensitivity.equals("Highly sensitive")) {
                        iconRes = R.drawable.info_new;
                    } else if (sensitivity.equals("Exotic")) {
                        iconRes = R.drawable.exotic;
                    }
                }

                // Set Label
                String scientificName = (String) species.get("ScientificName");
                String commonName = (String) species.get("CommonName");
                // Both a missing and an empty common name show the same placeholder text.
                if (commonName == null) {
                    commonName = "No common name";
                } else if (commonName.length() == 0) {
                    commonName = "No common name";
                }
                String thumb = (String) species.get("ThumbnailBytes");
                String description = (String) species.get("HTMLDescription");
                adapterFilteredFood.add(new CommonSpeciesItem(thumb, iconRes, scientificName, commonName, description));
            }
        }

        // Now Reload data with new value
        adapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the scientific or common name. An empty search copies
     * every species across unchanged. ScientificName must be present in each map since it is
     * converted with toString, while a missing common name is treated as empty and matches only
     * the empty search. Example: searching "EUC" keeps any species whose scientific or common name
     * contains "euc" in any case.
     */
    private void filterSpecies(String searchText) {

        if (arrLocationSpecies == null) {
            return;
        }

        arrFilteredLocationSpecies.clear();
        if (searchText.length() == 0) {
            arrFilteredLocationSpecies.addAll(arrLocationSpecies);
            showListView();
            return;
        }

        // Search the text, ignoring case
        String lowerSearchText = searchText.toLowerCase();
        int counter = 0;
        boolean bEqual = false;
        for (int i = 0; i < arrLocationSpecies.size(); i++) {
            Map<String, Object> species = arrLocationSpecies.get(i);
            String scientific = species.get("ScientificName").toString();
            Object commonName = species.get("CommonName");
            String common = commonName == null ? "" : commonName.toString();

            if (scientific.toLowerCase().contains(lowerSearchText) || common.toLowerCase().contains(lowerSearchText)) {
                arrFilteredLocationSpecies.add(species);
                bEqual = true;
            }
            counter++;
        }

        if (!bEqual) {
            arrFilteredLocationSpecies.clear();
        }

        showListView();
    }

    /**
     * Fills arrLocationCategory from MainActivity.arrLocationCategory in one of three ways. With
     * neither parent nor group set, top-level categories are kept and every subcategory is
     * replaced by its parent's info from Utility, added once. With a group set, the same is done
     * for categories of that group only. With a parent set, only that parent's direct children are
     * kept. It then builds the spinner labels and selects the starting entry.
     */
    private void getAllLocationCategory() {

        if (arrLocationCategory != null) {
            arrLocationCategory.clear();
            arrLocationCategory = null;
        }

        arrLocationCategory = new ArrayList<Map<String, Object>>();
        if (nParentCategoryId == 0) {

            if (nGroupId == 0) {

                for (Map<String, Object> category : MainActivity.arrLocationCategory) {
                    String parentCategoryId = category.get("ParentCategoryID").toString();

                    // A parent ID of "0" marks a top-level category.
                    if (parentCategoryId.equals("0")) {
                        arrLocationCategory.add(category);
                    } else {
                        Boolean added = false;
                        Map<String, Object> parentCategory = Utility.sharedInstance.getCategoryInfoAndThumbWithCategoryID(parentCategoryId, Utility.getSiteID());
                        // Skips the parent when a category with the same CategoryID is already
                        // listed, so several subcategories under one parent yield one entry.
                        for (Map map : arrLocationCategory) {
                            String categoryId = map.get("CategoryID").toString();
                            if (categoryId.equals(parentCategoryId)) {
                                added = true;
                                break;
                            }
                        }
                        if (!added) {
                            arrLocationCategory.add(parentCategory);
                        }
                    }
                }
            } else {
                for (Map<String, Object> category : MainActivity.arrLocationCategory) {
                    String parentCategoryId = category.get("ParentCategoryID").toString();
                    String groupId = category.get("GroupID").toString();
                    if (nGroupId == Integer.parseInt(groupId)) {
                        if (parentCategoryId.equals("0")) {
                            arrLocationCategory.add(category);
                        } else {
                            Boolean added = false;
                            Map<String, Object> parentCategory = Utility.sharedInstance.getCategoryInfoAndThumbWithCategoryID(parentCategoryId, Utility.getSiteID());
                            for (Map map : arrLocationCategory) {
                                String categoryId = map.get("CategoryID").toString();
                                if (categoryId.equals(parentCategoryId)) {
                                    added = true;
                                    break;
                                }
                            }
                            if (!added) {
                                arrLocationCategory.add(parentCategory);
                            }
                        }
                    }
                }

            }
        } else {
            for (Map<String, Object> category : MainActivity.arrLocationCategory) {
                String parentCategoryId = category.get("ParentCategoryID").toString();
                if (Integer.parseInt(parentCategoryId) == nParentCategoryId) {
                    arrLocationCategory.add(category);
                }
            }
        }
        List<String> categoryList = new ArrayList<String>();
        // The "All" entry exists only when there is more than one category, which is why positions
        // are shifted by one in that case and not otherwise.
        if (arrLocationCategory.size() > 1) {
            categoryList.add("All " + strParentSpeciesName);
        }
        for (int i = 0; i < arrLocationCategory.size(); i++) {
            categoryList.add((String) arrLocationCategory.get(i).get("DescriptionPlural"));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner.setAdapter(dataAdapter);

        if (arrLocationCategory.size() > 0) {
            // The requested category is used once and then reset to zero. Example: categories with
            // IDs 5 and 9 and a requested ID of 9 give index 1, shifted to spinner position 2,
            // past the "All" entry.
            if (nCurrentCategoryId != 0) {
                nCategoryId = nCurrentCategoryId;
                nCurrentCategoryId = 0;
                for (int i = 0; i < arrLocationCategory.size(); i++) {
                    Map<String, Object> category = arrLocationCategory.get(i);
                    if (nCategoryId == Integer.parseInt(category.get("CategoryID").toString())) {
                        currCategoryNumber = i;
                        break;
                    }
                }
                if (arrLocationCategory.size() > 1) {
                    currCategoryNumber += 1;
                }
            } else {
                // With no requested category the spinner starts at position 0, which is "All" when
                // several categories exist or the single category otherwise.
                currCategoryNumber = 0;
            }

            // The listener is attached before setSelection, but currCategoryNumber already equals
            // the selected position, so this selection does not trigger a reload.
            m_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            m_spinner.setSelection(currCategoryNumber);

        } else {
            MainActivity.showAlert(this, "", "There are no species for this nature park");
        }
    }

    /**
     * Loads arrLocationSpecies for the current selection and shows it through the search filter,
     * with a loading indicator around the work. A non-zero nCategoryId loads that single category.
     * Otherwise it loads every species at the location, the species of each listed group category,
     * or those of each direct child of the parent category, depending on which ID is set. An alert
     * appears when nothing is left to show.
     */
    private void getAllLocationSpecies() {

        MainActivity.show_LoadingIndicator("Loading species...", sharedInstance);

        if (arrLocationSpecies != null) {
            arrLocationSpecies.clear();
            arrLocationSpecies = null;
            // Only asks the VM to collect the dropped list; it does not force collection.
            System.gc();
        }
        if (nCategoryId != 0) {

            arrLocationSpecies = Utility.sharedInstance.getLocationCategorySpeciesWithLocationID(strLocationId, String.format("%d", nCategoryId));
            if (arrLocationSpecies != null) {
                filterSpecies(searchView.getText().toString());
                if (arrFilteredLocationSpecies.size() > 0) {
                    // Resets the title bar to the park name once species are found for the
                    // category.
                    m_titleBar.setText(strParkName);
                } else {
                    MainActivity.showAlert(this, "No Sightings", "Can`t find sightings to show");
                }
            } else {
                if (arrFilteredLocationSpecies.size() > 0) {
                    arrFilteredLocationSpecies.clear();
                    adapterFilteredFood.clear();
                    adapter.notifyDataSetChanged();
                    MainActivity.showAlert(this, "No Sightings", "Can`t find sightings to show");
                }
            }
        } else {
            // Starts empty so the concatenating branches below can addAll; a category that returns
            // null adds nothing.
            arrLocationSpecies = new ArrayList<Map<String, Object>>();
            if (nParentCategoryId == 0) {

                if (nGroupId == 0) {
                    arrLocationSpecies = Utility.sharedInstance.getLocationSpeciesWithLocationID(strLocationId);
                } else {
                    // Species lists of the group's listed categories, each with its subcategories,
                    // are concatenated in category order. Species shared by categories are not merged.
                    for (Map<String, Object> category : arrLocationCategory) {
                        List<Map<String, Object>> categorySpecies = Utility.sharedInstance.getLocationCategorySpeciesWithLocationID(strLocationId, String.format("%s", category.get("CategoryID").toString()));
                        if (categorySpecies != null) {
                            arrLocationSpecies.addAll(categorySpecies);
                        }
                    }
                }
            } else {
                for (Map<String, Object> category : MainActivity.arrLocationCategory) {
                    String parentCategoryId = category.get("ParentCategoryID").toString();
                    // Iterates the full category list rather than arrLocationCategory, so it
                    // reaches every direct child of the parent, matching the categories
                    // getAllLocationCategory offered.
                    if (Integer.parseInt(parentCategoryId) == nParentCategoryId) {
                        List<Map<String, Object>> categorySpecies = Utility.sharedInstance.getLocationCategorySpeciesWithLocationID(strLocationId, String.format("%s", category.get("CategoryID").toString()));
                        if (categorySpecies != null) {
                            arrLocationSpecies.addAll(categorySpecies);
                        }
                    }
                }
            }
        }

        if (arrLocationSpecies != null) {
            // Filtering uses the box's current text so a preset or typed search survives a reload.
            filterSpecies(searchView.getText().toString());
            if (arrFilteredLocationSpecies.size() == 0) {
                MainActivity.showAlert(this, "No Sightings", "Can`t find sightings to show");
            }
        } else {
            // When the lookup returns null, stale rows are cleared and the alert shown only if
            // rows were on screen; an already empty list stays silent.
            if (arrFilteredLocationSpecies.size() > 0) {
                arrFilteredLocationSpecies.clear();
                adapterFilteredFood.clear();
                adapter.notifyDataSetChanged();
                MainActivity.showAlert(this, "No Sightings", "Can`t find sightings to show");
            }
        }

        MainActivity.hideLoading();
    }

    /**
     * Reloads a single category chosen in the spinner, using nCategoryId as set by the listener,
     * and refilters with the current search text; otherwise it behaves like the single-category
     * branch of getAllLocationSpecies.
     */
    private void getAllLocationCategorySpecies() {
        MainActivity.show_LoadingIndicator("Loading species...", sharedInstance);

        if (arrLocationSpecies != null) {
            arrLocationSpecies.clear();
            arrLocationSpecies = null;
        }

        arrLocationSpecies = Utility.sharedInstance.getLocationCategorySpeciesWithLocationID(strLocationId, String.format("%d", nCategoryId));
        if (arrLocationSpecies != null) {
            filterSpecies(searchView.getText().toString());
            if (arrFilteredLocationSpecies.size() > 0) {
                m_titleBar.setText(strParkName);
            } else {
                MainActivity.showAlert(this, "No Sightings", "Can`t find sightings to show");
            }
        } else {
            // A null lookup clears visible rows, and alerts, only when there were rows to clear.
            if (arrFilteredLocationSpecies.size() > 0) {
                arrFilteredLocationSpecies.clear();
                adapterFilteredFood.clear();
                adapter.notifyDataSetChanged();
                MainActivity.showAlert(this, "No Sightings", "Can`t find sightings to show");
            }
        }

        MainActivity.hideLoading();
    }

    public void goBack() {
        finish();
    }

    /**
     * Maps a spinner position back to a category and reloads. With several categories position 0
     * is "All" and position p is category p - 1. Example: with three categories, position 3
     * selects the third category and sets nCategoryId to its CategoryID.
     */
    class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // The position check stops the initial setSelection, and re-picking the current entry,
            // from reloading the list.
            if (arrLocationCategory.size() > 0 && currCategoryNumber != pos) {
                if (pos == 0 && arrLocationCategory.size() > 1) {
                    // Zero makes getAllLocationSpecies take its "every category" path for the
                    // current group or parent.
                    nCategoryId = 0;
                    currCategoryNumber = pos;
                    m_subTitleBar.setText("All " + strParentSpeciesName);
                    getAllLocationSpecies();
                } else {
                    m_subTitleBar.setText((String) arrLocationCategory.get(pos - 1).get("DescriptionPlural"));
                    // CategoryID is cast straight to String here, so it must be stored as a string
                    // in the category map.
                    nCategoryId = Integer.parseInt((String) arrLocationCategory.get(pos - 1).get("CategoryID"));
                    currCategoryNumber = pos;

                    getAllLocationCategorySpecies();
                }
            }
        }


        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Renders adapterFilteredFood rows with the scientific name, common name, a decoded thumbnail
     * and a sensitivity icon. The list passed in is kept as results, the same list the base class
     * holds, so getCount and getItem always reflect the activity's current rows.
     */
    private class CommonSpeciesListAdapter extends ArrayAdapter<CommonSpeciesItem> {

        public String TAG = CommonSpeciesListAdapter.class.getSimpleName();
        List<CommonSpeciesItem> results;

        LayoutInflater inflater;
        Context mContext;

        public CommonSpeciesListAdapter(Context activity, List<CommonSpeciesItem> source) {
            super(activity, R.layout.commonspeciestableitem, source);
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
        public CommonSpeciesItem getItem(int pos) {
            return results.get(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Position 0 is always inflated fresh rather than taken from a recycled view; other
            // positions reuse the recycled view's holder.
            if (convertView == null || position == 0) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.commonspeciestableitem, parent, false);
                holder.scientific = (TextView) convertView.findViewById(R.id.scientiName);
                holder.img_thumb = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.common = (TextView) convertView.findViewById(R.id.comomName);
                holder.img_icon = (ImageView) convertView.findViewById(R.id.iconImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                Log.i(TAG, "convert view is not null for position " + position);
            }

            // A recycled view without a holder tag yields a null row view.
            if (holder == null) {
                Log.e(TAG, "holder is null!");
                convertView = null;
            } else {
                // Writes the activity's shared item field, so it holds the last row rendered
                // rather than the tapped one.
                item = getItem(position);
                holder.scientific.setText(item.scientific != null ? item.scientific : "");
                holder.common.setText(item.common != null ? item.common : "");
                // Thumbnails are stored as Base64 image bytes; when decoding gives no bitmap or
                // throws the bounds exception, the bundled no_image drawable is shown instead.
                byte[] decodedString = Base64.decode(item.thumb, Base64.DEFAULT);
                Bitmap decodedByte = null;
                try {
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    decodedByte = null;
                }

                if (decodedByte != null) {
                    // Both branches scale to a 70 dp square via getAdaptedPiexel, so real and
                    // placeholder thumbnails share one size.
                    Bitmap bmp = Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70));
                    holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(bmp, 4, 10));
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                    holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Utility.getResizedBitmap(bmp, getAdaptedPiexel(70), getAdaptedPiexel(70)), 4, 10));
                }
                // Takes the resource chosen in showListView; zero sets no drawable, so rare or
                // unrecognised species show no icon.
                holder.img_icon.setImageResource(item.icon);
            }
            return convertView;
        }

        /**
         * Caches a row's child views in its tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView scientific;
            ImageView img_thumb;
            TextView common;
            ImageView img_icon;
        }
    }
}
