/*
 * Shows the species of a chosen category as a searchable list with thumbnails, and opens a
 * species' images or description when a row is tapped. onCreate reads the category, group and
 * parent IDs from the intent, then viewWillAppear starts the AllPlantSpecies task and fills the
 * category spinner. The task's onPostExecute stores the species and a first window of 100
 * thumbnails, then runs filterSpecies, which feeds showPlanSpeciesList and the adapter. Typing in
 * the search box posts a delayed message to the handler, so filtering runs 500 ms after the last
 * keystroke. Thumbnails are held only for a window of rows around what is visible, and the window
 * is refetched when scrolling stops; during a search, getView fetches each row's thumbnail by
 * itself using its original index. The same four-way choice of data source, from the category ID,
 * subcategory flag and group ID, appears in the task, getView and onScrollStateChanged, so species
 * positions and thumbnail offsets line up.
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
import android.widget.AbsListView;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Receives its own list's scroll callbacks so it can track which rows are on screen and reload the
 * thumbnail window when scrolling stops.
 */
public class PlantSpeciesActivity extends Activity implements AbsListView.OnScrollListener {

    ListView commonSpeciesListView;
    Spinner m_spinner;
    AutofitTextView m_titleBar;
    EditText searchView;
    ImageView clearButton;

    CommonSpeciesListAdapter adapter;
    /**
     * Rows the adapter displays; the adapter holds this same list, so showPlanSpeciesList rebuilds
     * it in place and then notifies the adapter.
     */
    List<CommonSpeciesItem> adapterFilteredFood = new ArrayList<CommonSpeciesItem>();

    /**
     * Number of rows visible at the last scroll callback; it sets the size of the margin loaded
     * around the screen.
     */
    int showingSrollingItem;
    /**
     * First visible row and one past the last visible row, updated by onScroll and read when
     * scrolling stops to place the thumbnail window.
     */
    int preFirst;
    int preLast;

    String strPlantName;
    JSONArray projectList;
    String projectTitle;

    /**
     * Category whose species are listed; 0 means all categories of the site, of the group or of
     * the parent category, depending on nFromSubCategoryList and nGroupID.
     */
    int nCategoryIdAtPlantSpecies;

    String strPresetFilterText;
	
	/**
	 * Categories offered in the spinner, in the same order as the spinner entries that follow the
	 * optional leading All entry.
	 */
	List<Map<String, Object>> arrCategoryLocation = new ArrayList<Map<String, Object>>();
	/**
	 * Every species of the current selection; replaced each time AllPlantSpecies finishes.
	 */
	List<Map<String, Object>> arrPlantSpecies;
	List<Map<String, Object>> arrFillteredPlantSpecies = new ArrayList<Map<String, Object>>();
    /**
     * Base64 thumbnails for list positions from leftLimit up to but not including rightLimit, in
     * that order.
     */
    List<String> arrThumbnailImages;
    /**
     * For each filtered row, the Integer index of that species in arrPlantSpecies; it is empty
     * when no search text is applied, which is how getView and onScrollStateChanged tell that a
     * search is active.
     */
    List<Object> arrFillteredThumbnailImagesId = new ArrayList<Object>();
	int nParentCategoryID;
	/**
	 * Selected spinner position, compared in the spinner listener so that reselecting the current
	 * entry does not reload.
	 */
	int currCategoryNumber;
	int nGroupID;
	List<Map<String, Object>> arrAllCategoryInGroup;
	/**
	 * Set in onCreate and passed to the loading indicator and the alerts as their activity.
	 */
	public static PlantSpeciesActivity sharedInstance;
	/**
	 * Last row item bound by getView; overwritten on every bind.
	 */
	CommonSpeciesItem item;
	/**
	 * Nonzero when the screen was opened from a subcategory list, in which case species come from
	 * the parent category's subcategories.
	 */
	int nFromSubCategoryList;
	
	/**
	 * Message code and quiet period for the debounced search that handler runs.
	 */
	private final int TRIGGER_SEARCH = 1;
	private final long SEARCH_TRIGGER_DELAY_IN_MS = 500;

	/**
	 * Number of screenfuls of rows loaded on each side of the visible rows; see
	 * onScrollStateChanged.
	 */
	int backforwardMargine = 10;
	/**
	 * Positions covered by arrThumbnailImages: leftLimit inclusive, rightLimit exclusive.
	 */
	int leftLimit = 0;
	int rightLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantspecies);

        commonSpeciesListView = (ListView) findViewById(R.id.commonSpeciesListView);
        m_spinner = (Spinner) findViewById(R.id.spinner);

        clearButton = (ImageView) findViewById(R.id.csClearBtn);
        searchView = (EditText) findViewById(R.id.commonSpeciesSearchView);

        LinearLayout llayout = (LinearLayout)findViewById(R.id.planctSpinnerContainer);
        // Any touch on the spinner's container opens the spinner's drop-down; returning false lets
        // the touch continue to other handlers.
        llayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mimicSpinner();
                return false;
            }
        });

        LinearLayout backBut = (LinearLayout)findViewById(R.id.buttonDish);
        // Closes the screen on the first touch event delivered to the back area, not on a
        // completed click, and returns false so the event still propagates.
        backBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                goBack();
                return false;
            }
        });

        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which makes this button visible again
                // and schedules a search for an empty string that restores the full list; hiding
                // the button after that call is why it ends up gone.
                searchView.setText("");
                dismissKeyboard();
                v.setVisibility(View.GONE);
            }
        });

        // Replaced in viewWillAppear by a hint naming the project once the project list parses.
        searchView.setHint("  Search projects");
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The search key only hides the keyboard; filtering itself comes from the text
                // watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismissKeyboard();
                    return true;
                }
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(View.VISIBLE);

                // Each edit cancels the pending search and posts a new one, so three letters typed
                // within 500 ms of each other filter only once, 500 ms after the last letter.
                handler.removeMessages(TRIGGER_SEARCH);
			    handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The adapter is given adapterFilteredFood itself, which showPlanSpeciesList changes in
        // place.
        adapter = new CommonSpeciesListAdapter(this.getApplicationContext(), adapterFilteredFood);

        adapter.setNotifyOnChange(true);

        commonSpeciesListView.setAdapter(adapter);
        commonSpeciesListView.setOnScrollListener(this);
        commonSpeciesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String pos = String.format("%s", position);
                Log.d("position = ", pos);
                // position indexes the filtered lists, which is what showSpeciesImage reads.
                showSpeciesImage(position);
            }
        });

		// Adds MainActivity's category maps to this screen's own list, which backs the spinner
		// entries.
		arrCategoryLocation.addAll(MainActivity.arrPlants);
		strPlantName = getIntent().getStringExtra("PLANT_NAME");
        // Set Title bar

        m_titleBar = (AutofitTextView) findViewById(R.id.commonspeciesTitleTextView);

        AssetManager am = getAssets();

        Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));

        m_titleBar.setTypeface(customFont);

        m_titleBar.setText(strPlantName);

        // Writing a preset filter here fires the text watcher; filterSpecies does nothing while
        // arrPlantSpecies is still null, and onPostExecute applies the text again, so the list
        // opens already filtered once loading ends.
        strPresetFilterText = getIntent().getStringExtra("PRESET_FILTER_TEXT");
        if (strPresetFilterText != null && strPresetFilterText.length() > 0)
            searchView.setText(strPresetFilterText);
		
        nGroupID = getIntent().getIntExtra("GROUP_ID_AT_PLANT_SPECIES", 0);

        arrAllCategoryInGroup = Utility.sharedInstance.getCategoryListInGroup(Utility.getSiteID(), nGroupID);

		nCategoryIdAtPlantSpecies = getIntent().getIntExtra("CATEGORY_ID_AT_PLANT_SPECIES", 0);
		
		currCategoryNumber = getIntent().getIntExtra("CURRENT_CATEGORY_NUMBER", 0);

		// The parent category ID is read only when the screen was opened from a subcategory list;
		// otherwise it stays 0.
		nFromSubCategoryList = getIntent().getIntExtra("HAS_SUBCATEGORY", 0);
		if (nFromSubCategoryList != 0)
			nParentCategoryID = getIntent().getIntExtra("PARENT_CATEGORY_ID", 0);
		else
			nParentCategoryID = 0;
		// Set before viewWillAppear because execute runs the loading task's onPreExecute at once,
		// and that passes this instance to the loading indicator.
		sharedInstance = this;
		
        viewWillAppear();
    }


    /**
     * Converts density-independent pixels to pixels, rounding to nearest: 70 dp at density 1.5
     * gives 105.5, truncated to 105; at density 2.0 it gives 140.
     */
    private int getAdaptedPiexel(int dps)
    {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int)(dps * scale + 0.5f);
        return pixels;
    }

    public void mimicSpinner()
    {
        m_spinner.performClick();
    }

    /**
     * Clears focus first, then hides the soft keyboard using the search box's window token.
     */
    public void dismissKeyboard() {
        searchView.clearFocus();

        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    public void viewWillAppear() {
		// Starts the species load first; the spinner is filled while the load runs in the
		// background.
		getAllPlantSpecies();

        List<String> categoryList = new ArrayList<String>();

        String strProjectList = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);

        try {
            projectList = new JSONArray(strProjectList);
            projectTitle = String.format("%s", getIntent().getStringExtra("PARENT_PLANT_NAME"));
			// With more than one category the spinner starts with an All entry, so spinner
			// position p refers to arrCategoryLocation entry p - 1.
			if (arrCategoryLocation.size() > 1)
				categoryList.add("All " + projectTitle);
			for (Map<String, Object> map: arrCategoryLocation)
			{
				categoryList.add(map.get("DescriptionPlural").toString());
			}

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, categoryList);
            // Drop down layout style - list view with radio button
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner

            m_spinner.setAdapter(dataAdapter);

            m_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

			// Shifts the incoming category number past the All entry: with three categories and
			// number 1, the spinner selects position 2, which shows arrCategoryLocation entry 1.
			// Because currCategoryNumber then equals the selected position, the listener's first
			// callback does not start a second load.
			if (arrCategoryLocation.size() > 1)
				currCategoryNumber++;
			m_spinner.setSelection(currCategoryNumber);

            if (projectTitle.length() > 0) {
                String hint = String.format("  Search %s",projectTitle.toLowerCase());
                searchView.setHint(hint);

            } else
                searchView.setHint("  Search species");

        } catch (Exception e) {
            // A project list that fails to parse leaves the spinner without entries and the hint
            // unchanged; the species load started above still runs.
            e.printStackTrace();
        }
    }
	
    public void showPlanSpeciesList() {

		// Rebuilds the visible rows from arrFillteredPlantSpecies in order, so row i always
		// matches filtered species i.
		if (adapterFilteredFood.size() > 0) {
			adapterFilteredFood.clear();
		}

		for (Map<String, Object> map: arrFillteredPlantSpecies) {
            int iconResID = 0;
            // Sensitivity picks the row icon; Considered rare and any value not listed here leave
            // the icon ID at 0.
            String sensitivity = (String)map.get("Sensitivity");
            if (sensitivity.equals("Common native"))
                iconResID = R.drawable.leaf_new;
            else if (sensitivity.equals("Considered rare"))
                iconResID = 0;
            else if (sensitivity.equals("Non-local native"))
                iconResID = R.drawable.flight_new;
            else if (sensitivity.equals("Highly sensitive"))
                iconResID = R.drawable.info_new;
            else if (sensitivity.equals("Exotic"))
                iconResID = R.drawable.exotic;

            String commonName = (String)map.get("CommonName");
            if (commonName == null || commonName.length() == 0)
                commonName = "No common name";

            // getView reads only the item's names and icon; thumbnails come from
            // arrThumbnailImages or from per-row fetches.
            adapterFilteredFood.add(new CommonSpeciesItem((String)map.get("ThumbnailBytes"), iconResID, (String)map.get("ScientificName"), commonName, (String)map.get("HTMLDescription")));
		}

        adapter.notifyDataSetChanged();
	}
	
	/**
	 * rowNo indexes arrFillteredPlantSpecies, matching the tapped list row, and the species'
	 * images are handed to the viewer screens through MainActivity's static lists.
	 */
	public void showSpeciesImage(int rowNo) {

        View view = PlantSpeciesActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        List<Object> imageLinkArray = new ArrayList<Object>();
        List<Object> imageAuthorArray = new ArrayList<Object>();

        // These static lists carry the images to the viewer screen, so they are emptied before
        // this species' images are added.
        if (MainActivity.imageAuthorArray.size() > 0)
            MainActivity.imageAuthorArray.clear();
        if (MainActivity.imageLinkArray.size() > 0)
            MainActivity.imageLinkArray.clear();

        String htmlDescription = (String)arrFillteredPlantSpecies.get(rowNo).get("HTMLDescription");

        String imageLink = (String) arrFillteredPlantSpecies.get(rowNo).get("Image1Url");
        String imageAuthor = (String) arrFillteredPlantSpecies.get(rowNo).get("Image1Credit");

        // Slots 1 to 3 are checked in order; a slot counts only when its URL is non-empty, and its
        // credit is added alongside so links and authors stay paired by index.
        if (imageLink != null && (imageLink.length() > 0 || !imageLink.equals(""))) {
            imageLinkArray.add(imageLink);
            imageAuthorArray.add(imageAuthor);
        }

        imageLink = (String) arrFillteredPlantSpecies.get(rowNo).get("Image2Url");
        imageAuthor = (String) arrFillteredPlantSpecies.get(rowNo).get("Image2Credit");

        if (imageLink != null && (imageLink.length() > 0 || !imageLink.equals(""))) {
            imageLinkArray.add(imageLink);
            imageAuthorArray.add(imageAuthor);
        }

        imageLink = (String) arrFillteredPlantSpecies.get(rowNo).get("Image3Url");
        imageAuthor = (String) arrFillteredPlantSpecies.get(rowNo).get("Image3Credit");

        if (imageLink != null && (imageLink.length() > 0 || !imageLink.equals(""))) {
            imageLinkArray.add(imageLink);
            imageAuthorArray.add(imageAuthor);
        }

        // Online, a viewer opens whenever the species has at least one image; a species with none
        // opens nothing.
        if (MainActivity.isNetworkAvailable(this)) {
            if (imageLinkArray.size() > 0) {
                MainActivity.imageLinkArray.addAll(imageLinkArray);
                MainActivity.imageAuthorArray.addAll(imageAuthorArray);

                Intent intent;

                // A non-empty HTML description selects the info screen, which also receives the
                // description; otherwise the image-only screen opens.
                if (htmlDescription.length() > 0) {
                    intent = new Intent(this,
                            SpeciesInfoViewActiviy.class);
                    intent.putExtra("HtmlDescription", htmlDescription);
                } else {
                    intent = new Intent(this,
                            SpeciesImageVeiwActivity.class);
                }

                intent.putExtra("ScientificName", (String) arrFillteredPlantSpecies.get(rowNo).get("ScientificName"));
                startActivity(intent);
            }
        } else {

            // Offline, a viewer opens only if some cached image's stored link contains one of this
            // species' links.
            if (imageLinkArray.size() > 0) {

                MainActivity.imageLinkArray.addAll(imageLinkArray);
                MainActivity.imageAuthorArray.addAll(imageAuthorArray);

                List<Map<String, Object>> arrCachedImages;
                arrCachedImages = Utility.getCachedImageArrayFromFile(this, "CachedImages.plist");

                if (arrCachedImages != null
                        && arrCachedImages.size() > 0) {

                    Log.d("disconnect", String.format("%d",    arrCachedImages.size()));

                    Boolean bCached = false;
                    // Stops at the first match, since one cached image is enough to open the
                    // viewer.
                    loop1:
                    for (int i = 0; i < arrCachedImages.size(); i++) {
                        for (int j = 0; j < imageLinkArray.size();j++) {
                            if (arrCachedImages.get(i).get("imageLink").toString().contains((String) imageLinkArray.get(j))) {

                                bCached = true;
                                break loop1;
                            }
                        }
                    }

                    if (bCached)  {
                        Intent intent;

                        if (htmlDescription.length() > 0)
                        {
                            intent = new Intent(this,
                                    SpeciesInfoViewActiviy.class);
                            intent.putExtra("HtmlDescription", htmlDescription);
                        } else {
                            intent = new Intent(this,
                                    SpeciesImageVeiwActivity.class);
                        }

                        intent.putExtra("ScientificName", (String) arrFillteredPlantSpecies.get(rowNo).get("ScientificName"));
                        startActivity(intent);
                    }
                }
            }

        }
	}
	
	/**
	 * Handles the delayed messages posted by the text watcher, filtering with the search box's
	 * text as it is when the message fires.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == TRIGGER_SEARCH) {
                filterSpecies(searchView.getText().toString());
			}
		}
	};
	/**
	 * Fills arrFillteredPlantSpecies from arrPlantSpecies and then rebuilds the rows; while
	 * arrPlantSpecies is null it only empties the filtered lists and leaves the rows as they are.
	 */
	public void filterSpecies(String filter) {	
		arrFillteredPlantSpecies.clear();
        arrFillteredThumbnailImagesId.clear();
		Boolean bEqual = false;
		if (filter != null) {

            // An empty filter shows every species and leaves arrFillteredThumbnailImagesId empty,
            // so thumbnails come from the loaded window.
            if (filter.length() == 0)
            {
                if (arrPlantSpecies != null) {
                    arrFillteredPlantSpecies.addAll(arrPlantSpecies);
                    showPlanSpeciesList();
                }
            }
            else {
                // counter is each species' index in arrPlantSpecies, recorded for matches so
                // getView can fetch the right thumbnail.
                int counter = 0;
                // names are compared in lower case, so the search text is too
                String lowerFilter = filter.toLowerCase();
                if (arrPlantSpecies != null) {
                    for (Map<String, Object> map : arrPlantSpecies) {
                        String ScientificName = (String) map.get("ScientificName");
                        String CommonName = (String) map.get("CommonName");
                        // Case-insensitive substring match on either name; a missing common name
                        // only disables that half. For species Acacia, Banksia and Eucalyptus with
                        // filter ba, only Banksia matches and its recorded index is 1.
                        if (ScientificName.toLowerCase().contains(lowerFilter) || (CommonName != null && CommonName.toLowerCase().contains(lowerFilter))) {
                            arrFillteredPlantSpecies.add(map);
                            arrFillteredThumbnailImagesId.add(counter);
                            bEqual = true;
                        }

                        counter++;
                    }

                    if (bEqual == false) {
                        arrFillteredPlantSpecies.clear();
                        arrFillteredThumbnailImagesId.clear();
                    }

                    // With no matches the rows are rebuilt empty.
                    showPlanSpeciesList();
                }
            }
		}
	}
	
	/**
	 * Each call starts a new background load; it runs on first display and on each spinner change.
	 */
	public void getAllPlantSpecies() {
        new AllPlantSpecies().execute();
    }
	
	public void goBack() {
        finish();
	}
/**
 * Item choose from spinner
 */
class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Reloads only when the position differs from the current one, which also skips the callback
     * for the selection made in viewWillAppear.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
		if (arrCategoryLocation.size() > 0 && currCategoryNumber != pos) {
			// With more than one category, position 0 means all categories, ID 0; other positions
			// map to arrCategoryLocation entry pos - 1, so position 2 reads entry 1.
			if (pos == 0 && arrCategoryLocation.size() > 1)
				nCategoryIdAtPlantSpecies = 0;
			else
				nCategoryIdAtPlantSpecies = Integer.parseInt((String) arrCategoryLocation.get(pos - 1).get("CategoryID"));
			// Recorded before the title lookup below, which reads the entry at currCategoryNumber
			// - 1.
			currCategoryNumber = pos;

            if (nCategoryIdAtPlantSpecies == 0 && arrCategoryLocation.size() > 1) {
                strPlantName = String.format("All %s", projectTitle);
            }
            else
                strPlantName = (String) arrCategoryLocation.get(currCategoryNumber - 1).get("DescriptionPlural");

            m_titleBar.setText(strPlantName);
			// Reloads species for the new category; the current search text is applied again when
			// the load ends.
			getAllPlantSpecies();
		}
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

    /**
     * Loads the species and the first 100 thumbnails for the current category settings, with a
     * loading indicator shown meanwhile.
     */
    private class AllPlantSpecies extends AsyncTask<String, Void, String> {
        // Loaded in the background and handed to the screen in onPostExecute, so the lists that
        // getView and filterSpecies read change only on the UI thread.
        List<Map<String, Object>> species;
        List<String> thumbnails;

        @Override
        protected void onPreExecute() {
            MainActivity.show_LoadingIndicator("Loading " + m_titleBar.getText().toString() + "...",
                    sharedInstance);
        }

        @Override
        protected String doInBackground(String... params) {

            // A nonzero category ID picks that category; ID 0 picks the site-wide list when not
            // from a subcategory and no group is set, the group's categories when a group is set,
            // or the parent category's subcategories when opened from a subcategory list.
            if (nCategoryIdAtPlantSpecies == 0) {
                if (nFromSubCategoryList == 0) {
                    if (nGroupID == 0)
                        species = Utility.sharedInstance.getCategorySpeciesWithIDNoThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID());
                    else
                        species = Utility.sharedInstance.getSubCategorySpeciesWithIDNoThumbnail(0, arrAllCategoryInGroup, Utility.getSiteID());
                } else
                    species = Utility.sharedInstance.getSubCategorySpeciesWithIDNoThumbnail(nParentCategoryID, MainActivity.arrPlants, Utility.getSiteID());
            } else
                species = Utility.sharedInstance.getCategorySpeciesWithIDNoThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID());

            // Thumbnails use the same selection so thumbnail i belongs to species i; 0 and 100 are
            // the starting record and record count, as in onScrollStateChanged.
            if (nCategoryIdAtPlantSpecies == 0) {
                if (nFromSubCategoryList == 0) {
                    if (nGroupID == 0)
                        thumbnails = Utility.sharedInstance.getCategorySpeciesWithIDOnlyThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID(), 0, 100);
                    else
                        thumbnails = Utility.sharedInstance.getSubCategorySpeciesWithIDOnlyThumbnail(0, arrAllCategoryInGroup, Utility.getSiteID(), 0, 100);
                } else
                    thumbnails = Utility.sharedInstance.getSubCategorySpeciesWithIDOnlyThumbnail(nParentCategoryID, MainActivity.arrPlants, Utility.getSiteID(), 0, 100);
            } else
                thumbnails = Utility.sharedInstance.getCategorySpeciesWithIDOnlyThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID(), 0, 100);

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The previous species list is released before the new one replaces it.
            if (arrPlantSpecies != null) {
                arrPlantSpecies.clear();
            }
            arrPlantSpecies = species;

            if (arrThumbnailImages != null)
            {
                arrThumbnailImages.clear();
            }
            arrThumbnailImages = thumbnails;

            // The first 100 thumbnails cover positions 0 to 99, so the window limits are reset to
            // match.
            preFirst = 0;
            leftLimit = preFirst;
            preLast = 100;
            rightLimit = preLast;

            MainActivity.hideLoading();

            if (arrPlantSpecies != null) {
                // Reapplies the current search text to the new species, so a search survives a
                // category change; a filter that excludes everything also leads to the alert
                // below.
                filterSpecies(searchView.getText().toString());

                if (arrFillteredPlantSpecies.size() == 0)
                    MainActivity.showAlert(PlantSpeciesActivity.sharedInstance, "No species",
                            "No species exist in this category.");
            } else {
                // A load that returns no list empties the rows and shows the same alert as an
                // empty category.
                if (arrFillteredPlantSpecies != null) {
                    arrFillteredPlantSpecies.clear();
                    adapterFilteredFood.clear();
					adapter.notifyDataSetChanged();
                }
				MainActivity.showAlert(PlantSpeciesActivity.sharedInstance, "No species",
						"No species exist in this category.");
			}
        }
    }

        /**
         * Shows the rows in adapterFilteredFood; results is that same list, so getCount and
         * getItem see each rebuild.
         */
        private class CommonSpeciesListAdapter extends ArrayAdapter<CommonSpeciesItem> {
            public String TAG = CommonSpeciesListAdapter.class.getSimpleName();
            List<CommonSpeciesItem> results;
            LayoutInflater inflater;
            Context mContext;

            public CommonSpeciesListAdapter(Context activity1, List<CommonSpeciesItem> source) {
                super(activity1, R.layout.commonspeciestableitem, source);
                this.results = source;
                this.inflater = LayoutInflater.from(activity1);
                this.mContext = activity1;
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

            /**
             * Caches a row's views in the view's tag so reused rows skip findViewById.
             */
            class ViewHolder {
                TextView scientific;
                ImageView img_thumb;
                TextView common;
                ImageView img_icon;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder holder;

                // Row 0 always gets a newly inflated view; other rows reuse convertView when one
                // is offered.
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

                if (holder == null) {
                    Log.e(TAG, "holder is null!");
                    convertView = null;
                }
                else {
                    try {

                        item = getItem(position);
                        holder.scientific.setText(item.scientific!=null?item.scientific:"");
                        holder.common.setText(item.common!=null?item.common:"");
                        List<String> arrThumb = null;
                        // While a search is active, the thumbnail is fetched on its own by the
                        // species' index in arrPlantSpecies, using the same source selection as
                        // the loader.
                        if (arrFillteredThumbnailImagesId.size() > position) {
                            if (nCategoryIdAtPlantSpecies == 0) {
                                if (nFromSubCategoryList == 0) {
                                    if (nGroupID == 0)
                                        arrThumb = Utility.sharedInstance.getCategorySpeciesWithIDOnlyThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID(), (Integer) arrFillteredThumbnailImagesId.get(position), 1);
                                    else
                                        arrThumb = Utility.sharedInstance.getSubCategorySpeciesWithIDOnlyThumbnail(0, arrAllCategoryInGroup, Utility.getSiteID(), (Integer) arrFillteredThumbnailImagesId.get(position), 1);
                                } else
                                    arrThumb = Utility.sharedInstance.getSubCategorySpeciesWithIDOnlyThumbnail(nParentCategoryID, MainActivity.arrPlants, Utility.getSiteID(), (Integer) arrFillteredThumbnailImagesId.get(position), 1);
                            } else
                                arrThumb = Utility.sharedInstance.getCategorySpeciesWithIDOnlyThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID(), (Integer) arrFillteredThumbnailImagesId.get(position), 1);

                            // Decodes the Base64 thumbnail, scales it to 70 dp square and rounds
                            // its corners; the decoded bitmap is recycled after the derived one is
                            // set, and data that does not decode shows the no_image placeholder
                            // instead.
                            byte[] decodedString = Base64.decode(arrThumb.get(0), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            if (decodedByte != null) {
                                holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70)), 4, 10));
                                decodedByte.recycle();
                            }
                            else {
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                                holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Bitmap.createScaledBitmap(bmp, getAdaptedPiexel(70), getAdaptedPiexel(70), true), 4, 10));
                                bmp.recycle();
                            }
                        }
                        else if (position >= leftLimit && position < rightLimit && arrThumbnailImages != null) {
                            // Without a search, rows inside the loaded window use the window's
                            // thumbnails offset by leftLimit: with a window starting at 40,
                            // position 55 reads thumbnail 15.
                            byte[] decodedString = Base64.decode(arrThumbnailImages.get(position - leftLimit), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            if (decodedByte != null) {
                                holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70)), 4, 10));
                                decodedByte.recycle();
                            }
                            else {
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                                holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Bitmap.createScaledBitmap(bmp, getAdaptedPiexel(70), getAdaptedPiexel(70), true), 4, 10));
                                bmp.recycle();
                            }
                        }
                        else {
                            // Outside the loaded window a recycled row must not keep another
                            // species' thumbnail.
                            holder.img_thumb.setImageResource(R.drawable.no_image);
                        }

                        // Icon chosen from the sensitivity mapping in showPlanSpeciesList.
                        holder.img_icon.setImageResource(item.icon);

                    }
                    catch(OutOfMemoryError error) {
                        // Running out of memory while decoding is logged, and the row is returned
                        // with whatever was already set on it.
                        error.printStackTrace();
                    }
                }
                return convertView;
            }
        }

    /**
     * Records the visible range on each scroll callback; lastItem is one past the last visible
     * row, so first 50 with 8 visible gives 58.
     */
    @Override
    public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        switch (lw.getId()) {
            case R.id.commonSpeciesListView:
                final int lastItem = firstVisibleItem + visibleItemCount;
                preFirst = firstVisibleItem;
                showingSrollingItem = visibleItemCount;
                if (preLast != lastItem) { //to avoid multiple calls for last item
                    preLast = lastItem;
                }
                break;
        }

    }

    /**
     * When scrolling stops, recomputes the thumbnail window around the visible rows and refetches
     * it on the UI thread before rebinding.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollstate) {

        Log.d("scroll", "stoped");

        if (scrollstate == SCROLL_STATE_IDLE) {
            int startRecord;
            int endRecord;

            // The window starts ten screenfuls before the first visible row, floored at 0: first
            // 50 with 8 visible gives 50 - 80 = -30, so 0.
            int tempStart = preFirst - showingSrollingItem * backforwardMargine;
            if (tempStart >= 0)
                startRecord = tempStart;
            else
                startRecord = 0;

            // It ends ten screenfuls past the last visible row: 58 + 80 = 138, so in a list of 300
            // rows the window covers positions 0 to 137, a count of 138.
            int tempEndRecord = preLast + showingSrollingItem * backforwardMargine;

            // endRecord is one past the window's last row, clipped to the list's size. The thumbnail
            // count requested is endRecord - startRecord.
            if (tempEndRecord >= adapterFilteredFood.size()) {
                endRecord = adapterFilteredFood.size();
            } else
                endRecord = tempEndRecord;

            // The thumbnail window is refetched only while no search filter is active. While
            // filtering, the window and its limits are kept for the unfiltered list, and getView
            // fetches each thumbnail by its original index instead.
            if (arrFillteredThumbnailImagesId.size() <= 0) {
                if (arrThumbnailImages != null) {
                    arrThumbnailImages.clear();
                    arrThumbnailImages = null;
                }
                // Uses the same source selection as the loader, so window entries line up with
                // species positions.
                if (nCategoryIdAtPlantSpecies == 0) {
                    if (nFromSubCategoryList == 0) {
                        if (nGroupID == 0)
                            arrThumbnailImages = Utility.sharedInstance.getCategorySpeciesWithIDOnlyThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID(), startRecord, endRecord - startRecord);
                        else
                            arrThumbnailImages = Utility.sharedInstance.getSubCategorySpeciesWithIDOnlyThumbnail(0, arrAllCategoryInGroup, Utility.getSiteID(), startRecord, endRecord - startRecord);
                    } else
                        arrThumbnailImages = Utility.sharedInstance.getSubCategorySpeciesWithIDOnlyThumbnail(nParentCategoryID, MainActivity.arrPlants, Utility.getSiteID(), startRecord, endRecord - startRecord);
                } else
                    arrThumbnailImages = Utility.sharedInstance.getCategorySpeciesWithIDOnlyThumbnail(nCategoryIdAtPlantSpecies, Utility.getSiteID(), startRecord, endRecord - startRecord );

                // The limits change only together with a new window, keeping getView's position -
                // leftLimit offset correct.
                leftLimit = startRecord;
                rightLimit = endRecord;
            }
            // Rebinds the visible rows so they pick up the new window.
            adapter.notifyDataSetChanged();
        }
    }
}
