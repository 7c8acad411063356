/*
 * Shows the active site's species categories as a searchable list, or shows the one species' HTML
 * description with an image gallery when the site has exactly one species. onActivityCreated
 * starts getArrPlantSpecies, which loads the group, category and species lists from Utility in the
 * background. Its onPostExecute then either calls showHTMLContent or runs filterSpeciesCategory,
 * which rebuilds arrFilteredCategory; showCategoryList then refills adapterFood for
 * CategoryListAdapter. Typing in the search box is debounced through handler before the list is
 * filtered again, and tapping a row builds an Intent in showCategorySpecies and passes the chosen
 * list through the static MainActivity.arrPlants. The fragment observes APIClass from onCreateView
 * to onDestroyView, so a finished species download reloads the lists.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeciesFragment extends Fragment implements Observer {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Keys for the Intent extras that showCategorySpecies puts on the activity it starts.
	 */
	public static final String EXTRA_ARR_PLANTS = "ARR_PLANTS";
	public static final String EXTRA_CATEGORY_ID = "CATEGORY_ID_AT_PLANT_SPECIES";
	public static final String EXTRA_CURRENT_CATEGORY_NUMBER = "CURRENT_CATEGORY_NUMBER";
	public static final String EXTRA_GROUP_ID = "GROUP_ID_AT_PLANT_SPECIES";
	public static final String EXTRA_HAS_SUBCATEGORY = "HAS_SUBCATEGORY";
	public static final String EXTRA_PARENT_CATEGORY_ID = "PARENT_CATEGORY_ID";
	public static final String EXTRA_PLANT_NAME = "PLANT_NAME";
	public static final String EXTRA_PRESET_FILTER_TEXT = "PRESET_FILTER_TEXT";
	/**
	 * Static fields written by newInstance, so they hold the section number and instance of the
	 * most recently created fragment.
	 */
	public static int mySectionNumber;
	public static SpeciesFragment sharedInstance;
	public String projectTitle;
	TextView titleBar;
	LinearLayout menuItem;
	ListView categoryListView;
	CategoryListAdapter adapter;
	LinearLayout searchBarLayout;
	EditText searchView;
	ImageView clearButton;
	/**
	 * Category groups of the site. When this list is non-empty, the top level lists groups instead
	 * of parent categories.
	 */
	List<Map<String, Object>> arrCategoryGroup;
	/**
	 * Top-level (parent) categories of the site. This is null until the background load finishes,
	 * and filterSpeciesCategory returns early while it is null.
	 */
	List<Map<String, Object>> arrCategory;
	/**
	 * Rows currently listed: either groups or parent categories, depending on isThisGroupList and
	 * the search text.
	 */
	List<Map<String, Object>> arrFilteredCategory;
	/**
	 * Every category of the site, subcategories included, used to map a matched species to its
	 * group.
	 */
	List<Map<String, Object>> arrAllCategory;
	/**
	 * Species of the site without thumbnails, used as the search source and to detect the
	 * single-species case.
	 */
	List<Map<String, Object>> arrCategorySpecies;
	List<Map<String, Object>> arrFilteredCategorySpecies;
	String strSearchHint;
	private Context myContext;
	/**
	 * Assigned only on the empty-text path of filterSpeciesCategory. The leading "All" row in
	 * showCategoryList, the index shift in showCategorySpecies and the row drawn by getView all
	 * test it.
	 */
	Boolean isThisGroupList;
	RelativeLayout galleryContainer;
	WebView webView;
	ScrollView htmlContentScrollView;
	/**
	 * Image URLs of the single species, kept index-aligned with imageAuthorArray because both are
	 * filled in the same steps.
	 */
	List<Object> imageLinkArray;
	List<Object> imageAuthorArray;
	String speciesName;
	/**
	 * Last item bound by getView; the adapter overwrites it on every row it binds.
	 */
	PlantItem item;
	/**
	 * Message code for the debounced search, removed and re-sent on each text change.
	 */
	private final int TRIGGER_SEARCH = 1;
	private final long SEARCH_TRIGGER_DELAY_IN_MS = 500;
	
    /**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static SpeciesFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments so that onAttach can report it to
		// MainActivity.
		SpeciesFragment fragment = new SpeciesFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		mySectionNumber = sectionNumber;
		sharedInstance = fragment;
		return fragment;
	}

	public SpeciesFragment() {
		// get activity.
		if(getActivity()!=null){
			this.myContext = getActivity();
		} else{
			this.myContext = MainActivity.sharedInstance;
		}
		
		// Created once and reused: filterSpeciesCategory clears and refills these lists in place
		// rather than replacing them.
		arrFilteredCategory = new ArrayList<Map<String, Object>>();
		arrFilteredCategorySpecies = new ArrayList<Map<String, Object>>();
		// This runs before any view exists, so titleBar and searchView are still null here and
		// only projectTitle and strSearchHint are set. getTitleBar and onActivityCreated apply
		// them later.
		viewWillAppear();
	}

	@Override
	public void onDestroyView() {
		// Pairs with addObserver in onCreateView, so no reload is triggered after the views it
		// updates are gone.
		APIClass.sharedInstance.deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// From here on, update() may call getAllCategories, whose onPostExecute touches the views
		// found below.
		APIClass.sharedInstance.addObserver(this);
		View rootView = inflater.inflate(R.layout.species_fragment, container,
				false);
		// Both helpers look up their view only while the field is still null.
		menuItem = getMenuItem(rootView);
		titleBar = getTitleBar(rootView);
		searchBarLayout = (LinearLayout)rootView.findViewById(R.id.species_fragment_search_bar);
		searchView = (EditText) rootView.findViewById(R.id.speciesSearch);
		clearButton = (ImageView) rootView.findViewById(R.id.clearBtn);
		categoryListView = (ListView) rootView.findViewById(R.id.plantListView);
		galleryContainer= (RelativeLayout)rootView.findViewById(R.id.species_fragment_galleryContainer);
		htmlContentScrollView= (ScrollView)rootView.findViewById(R.id.species_fragment_scroll_view);
		webView= (WebView)rootView.findViewById(R.id.species_fragment_webView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The task's onPostExecute is posted to the main thread, so it can only run after this
		// method returns, with the adapter and listeners already set up.
		this.getAllCategories();
		MainActivity.show_LoadingIndicator("Loading species...", getActivity());
		// Both areas stay hidden until onPostExecute chooses list mode or single-species mode.
		searchBarLayout.setVisibility(View.GONE);
		htmlContentScrollView.setVisibility(View.GONE);
		
		// The adapter is backed by adapterFood, the list that showCategoryList rebuilds.
		adapter = new CategoryListAdapter(getActivity(), adapterFood);
		adapter.setNotifyOnChange(true);
		categoryListView.setAdapter(adapter);

		categoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dismissKeyboard();
						// position is a row of adapterFood; showCategorySpecies maps it back to
						// arrFilteredCategory, allowing for a leading "All" row.
						showCategorySpecies(position);
					}
				});
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires afterTextChanged, which shows the button again and schedules a
				// filter on empty text to restore the full list. Hiding the button after that call
				// is what leaves it hidden.
				searchView.setText("");
				dismissKeyboard();
				v.setVisibility(View.GONE);
			}
		});
		// Keeps the hint that viewWillAppear built from the project title, if one was set.
		if (strSearchHint == null)
			strSearchHint = "Search species";
		searchView.setHint(strSearchHint);
		searchView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// The search key only closes the keyboard, because text changes already
						// drive the filtering.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							dismissKeyboard();
							handled = true;
						}
						return handled;
					}
				});
		searchView.addTextChangedListener(new TextWatcher() {
			private Timer timer = new Timer();
			private final long DELAY = 500; // milliseconds

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(View.VISIBLE);
				// Removing the pending message before sending a new one makes the filter run once,
				// 500 ms after the last keystroke. For example, typing "e" at t=0 and "u" at t=100
				// filters once, at t=600.
				handler.removeMessages(TRIGGER_SEARCH);
				handler.sendEmptyMessageDelayed(TRIGGER_SEARCH,
						SEARCH_TRIGGER_DELAY_IN_MS);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

	}

	/**
	 * Runs the debounced search and reads the box's text when the message fires, not when the key
	 * was typed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TRIGGER_SEARCH) {
				filterSpeciesCategory(searchView.getText().toString());
			}
		}
	};

	public void dismissKeyboard() {
		searchView.clearFocus();
		// Needs the fragment to be attached, since the input service comes from getActivity().
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

	}

	/**
	 * Uses the project whose ProjectID equals the site ID: its SpeciesListNavName, lowercased,
	 * becomes the title, or "All Groups" when the site has groups. If no project matches, the
	 * title stays "SPECIES".
	 */
	public void viewWillAppear() {
		int activeSiteId = Utility.getSiteID();
		projectTitle = "SPECIES";
		String projectList;
	
		projectList = APIClass
				.getProjectPlist(Constant.kProjectsInfoFileName);
		
		arrCategoryGroup = Utility.sharedInstance.getCategoryGroupWithSiteID(Utility.getSiteID());
		// get category information for selected project with active site ID.
		try {
			// A parse failure jumps to the catch, so the hint and MainActivity.stringArray are not
			// updated.
			JSONArray array = new JSONArray(projectList);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				int nProjectId = 0;

				nProjectId = object.getInt("ProjectID");

				if (activeSiteId == nProjectId) {

					projectTitle = String.format("%s",
							object.getString("SpeciesListNavName"))
							.toLowerCase();
					if(arrCategoryGroup!= null){
						if(arrCategoryGroup.size()>0){
							projectTitle = "All Groups";
						}
						
					}
					if(titleBar!= null){
						titleBar.setText(projectTitle.toUpperCase());
					}
					
					// The first matching project wins.
					break;
				}

			}

			strSearchHint = "  Search species";
			// For example, a SpeciesListNavName of "Plants" gives the title "plants" and the hint
			// "  Search plants"; without a match, "SPECIES" gives "  Search species".
			if (projectTitle.length() > 0) {
				strSearchHint = String.format("  Search %s",
						projectTitle.toLowerCase());
				// Publishes the title in slot 2 of MainActivity's shared string array.
				MainActivity.stringArray[2] = projectTitle;
				if (searchView != null)
					searchView.setHint(strSearchHint);
			}

		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	public void showCategorySpecies(int pos) {
		
		Intent it = new Intent();
		it.setClass(getActivity(), PlantSpeciesActivity.class);
		int categoryId = 0;

		// Same condition under which showCategoryList adds the "All" row, so row 0 is that row
		// only in category mode with more than one category. That row opens PlantSpeciesActivity
		// over all of arrCategory, with the current search text as a preset filter.
		if (pos == 0 && arrFilteredCategory.size() > 1 && !isThisGroupList) {
			// open filterred category list.
			it.setClass(getActivity(), PlantSpeciesActivity.class);
			it.putExtra(EXTRA_PLANT_NAME, "All " + projectTitle.toLowerCase());
			it.putExtra("PARENT_PLANT_NAME",
					projectTitle.toLowerCase());
			it.putExtra(EXTRA_CATEGORY_ID, 0);
			it.putExtra(EXTRA_PRESET_FILTER_TEXT, searchView.getText()
					.toString());
			// -1: the spinner's "All" entry, which comes before the categories.
			it.putExtra(EXTRA_CURRENT_CATEGORY_NUMBER, -1);
			it.putExtra(EXTRA_HAS_SUBCATEGORY, 0);
			it.putExtra(EXTRA_PARENT_CATEGORY_ID, 0);
			it.putExtra(EXTRA_GROUP_ID, 0);
			// The list travels through the static MainActivity.arrPlants rather than as an Intent
			// extra.
			MainActivity.arrPlants = arrCategory;
		} else {
			// Removes the shift caused by the "All" row. For example, with rows All, Beetles,
			// Moths, tapping row 2 reads arrFilteredCategory[1], which is Moths.
			if(arrFilteredCategory.size() > 1 && !isThisGroupList)
				pos = pos - 1;
			// Group mode: the row is a group, and SubcategoryListActivity receives the group's
			// parent categories. CURRENT_CATEGORY_NUMBER is then the position in the filtered
			// list.
			if(arrCategoryGroup != null && arrCategoryGroup.size() > 0){
				if(arrCategoryGroup.size()>0){
					// GroupID is read through toString and parsed, so a value that is not numeric
					// throws NumberFormatException.
					String groupID = arrFilteredCategory.get(pos).get("GroupID").toString();
					List<Map<String, Object>> arrGroupCategory = Utility.sharedInstance.getParentCategoryListInGroup(Utility.getSiteID(), Integer.parseInt(groupID));
					it.setClass(getActivity(), SubcategoryListActivity.class);
					it.putExtra(EXTRA_PLANT_NAME,
							(String) arrFilteredCategory.get(pos)
									.get("DescriptionPlural"));
					it.putExtra(EXTRA_CATEGORY_ID, 0);
					it.putExtra(EXTRA_CURRENT_CATEGORY_NUMBER, pos);
					it.putExtra(EXTRA_PRESET_FILTER_TEXT, searchView.getText()
							.toString());
					it.putExtra(EXTRA_HAS_SUBCATEGORY, 0);
					it.putExtra(EXTRA_GROUP_ID,
							Integer.parseInt(groupID));
					MainActivity.arrPlants = arrGroupCategory;
				}
			}
			else{
				// Category mode: SubcategoryListActivity is used only when the category has
				// subcategories. Otherwise the PlantSpeciesActivity class set at the start stays.
				List<Map<String, Object>> arrSubCategory = Utility.sharedInstance
						.getSubCategoryWithSiteID(Utility.getSiteID(), Integer
								.parseInt(arrFilteredCategory.get(pos)
										.get("CategoryID").toString()));

				if (arrSubCategory != null && arrSubCategory.size() != 0) {
					it.setClass(getActivity(), SubcategoryListActivity.class);
				}
				it.putExtra(EXTRA_PLANT_NAME,
						(String) arrFilteredCategory.get(pos).get(
								"DescriptionPlural"));
				it.putExtra("PARENT_PLANT_NAME",
						projectTitle.toLowerCase());
				// The cast requires CategoryID to be stored as a String in these maps.
				categoryId = Integer.parseInt((String) arrFilteredCategory.get(
						pos).get("CategoryID"));
				it.putExtra(EXTRA_CATEGORY_ID, categoryId);
				// The position in arrCategory, the list handed over below.
				it.putExtra(EXTRA_CURRENT_CATEGORY_NUMBER, arrCategory.indexOf(arrFilteredCategory.get(pos)));
				it.putExtra(EXTRA_PRESET_FILTER_TEXT, searchView.getText()
						.toString());
				it.putExtra(EXTRA_HAS_SUBCATEGORY, 0);
				it.putExtra(EXTRA_GROUP_ID, 0);
				MainActivity.arrPlants = arrCategory;
			}
		}

		startActivity(it);

	}

	// Add All <category title> list item as a first category.
	public void showCategoryList() {

		// The empty PlantItem added below is never drawn with its own fields; getView replaces it
		// with "All <title>" under the same condition.
		if (adapterFood.size() > 0) {
			adapterFood.clear();
		}

		if (!isThisGroupList && arrFilteredCategory.size() > 1) {
			adapterFood.add(new PlantItem("", ""));
		}
		try {
			// If a cast fails, adding stops at that row, but the finally still refreshes the list
			// with the rows added so far.
			for (Map<String, Object> map : arrFilteredCategory) {
				PlantItem node = new PlantItem(
						(String) map.get("DescriptionPlural"),
						(String) map.get("ThumbnailBytes"));
				adapterFood.add(node);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// Requires the arguments set by newInstance and a MainActivity host; otherwise getInt or
		// the cast throws.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	/**
	 * data must be a String. Only the species download's success reloads the lists.
	 */
	@Override
	public void update(Observable observable, Object data) {
		String strResponse = (String) data;
		// Any notification other than the success constant is ignored.
		if (strResponse
				.equals(Constant.NatureMapSpeciesUpdateSuccessNotification)) {
			// A new load also decides again between list mode and single-species mode.
			getAllCategories();
		}
	}

	public void getAllCategories() {
		// Each call starts a separate task, and the task writes its results into the fragment's
		// shared fields.
		new getArrPlantSpecies().execute();
	}

	private class getArrPlantSpecies extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * The fields are assigned on a worker thread and read later in onPostExecute on the main
		 * thread.
		 */
		@Override
		protected String doInBackground(String... params) {

			// get category list.
			arrAllCategory = Utility.sharedInstance
					.getSpeciesCategoryWithSiteID(Utility.getSiteID());
			
			arrCategoryGroup = Utility.sharedInstance.getCategoryGroupWithSiteID(Utility.getSiteID());
			// get parent category
			arrCategory = Utility.sharedInstance
					.getParentSpeciesCategoryWithSiteID(Utility.getSiteID());
			arrCategorySpecies = Utility.sharedInstance
					.getCategorySpeciesWithIDNoThumbnail(0, Utility.getSiteID());
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the indicator that onActivityCreated opened.
			MainActivity.hideLoading();
			
			if (arrCategory != null) {
				
				// Exactly one species switches to the description view; zero or several species
				// keep the list.
				if(arrCategorySpecies.size() == 1)	{
					searchBarLayout.setVisibility(View.GONE);
					categoryListView.setVisibility(View.GONE);
					showHTMLContent();
				} else	{
					htmlContentScrollView.setVisibility(View.GONE);
					searchBarLayout.setVisibility(View.VISIBLE);
					categoryListView.setVisibility(View.VISIBLE);
					// Filtering with the current text keeps an active search across a reload.
					filterSpeciesCategory(searchView.getText().toString());
				}
				
				
			}
			// The cache alert is shown only when a network is available and the species badge
			// value is 1.
			if (MainActivity.isNetworkAvailable(myContext) && MainActivity.nShowSpeciesBadgeVal == 1){
				MainActivity.downloadAlert(myContext, Constant.kFirstCacheAlertTitle, Constant.kFirstCacheAlertText);
			}
		}

	}

	/**
	 * Converts dp to pixels with rounding: 70 dp at density 2.0 is 140.5, which becomes 140; at
	 * density 1.5 it is 105.5, which becomes 105.
	 */
	private int getAdaptedPiexel(int dps) {
		final float scale = this.getResources().getDisplayMetrics().density;
		int adapted = (int) (dps * scale + 0.5f);
		return adapted;
	}

	/**
	 * Collects up to three URL and credit pairs, skipping empty URLs so both lists stay aligned.
	 * Without an HTML description, it lists the species as a single row that opens its images.
	 * With one, it shows the gallery and the styled description.
	 */
	private Boolean showHTMLContent()	{
		speciesName= (String)arrCategorySpecies.get(0).get("ScientificName");
		String htmlDescription = (String)arrCategorySpecies.get(0).get("HTMLDescription");
		imageLinkArray = new ArrayList<Object>();
		imageAuthorArray = new ArrayList<Object>();
		String imageStr = (String)arrCategorySpecies.get(0).get("Image1Url");
		String authorStr = (String)arrCategorySpecies.get(0).get("Image1Credit");
		if (imageStr !=null && (imageStr.length()>0 || !imageStr.equals(""))){
			imageLinkArray.add(imageStr);
			imageAuthorArray.add(authorStr);
		}
		
		imageStr = (String)arrCategorySpecies.get(0).get("Image2Url");
		authorStr = (String)arrCategorySpecies.get(0).get("Image2Credit");
		if (imageStr !=null && (imageStr.length()>0 || !imageStr.equals(""))){
			imageLinkArray.add(imageStr);
			imageAuthorArray.add(authorStr);
		}
		
		imageStr = (String)arrCategorySpecies.get(0).get("Image3Url");
		authorStr = (String)arrCategorySpecies.get(0).get("Image3Credit");
		if (imageStr !=null && (imageStr.length()>0 || !imageStr.equals(""))){
			imageLinkArray.add(imageStr);
			imageAuthorArray.add(authorStr);
		}
		
		// Fallback with no description: the row comes from the category's species list, loaded
		// with thumbnails.
		if (htmlDescription == null || htmlDescription.length() == 0)	{
			
			searchBarLayout.setVisibility(View.GONE);
			categoryListView.setVisibility(View.VISIBLE);
			int nCategoryIdAtPlantSpecies = Integer.parseInt(arrCategorySpecies.get(0).get("Category_ID").toString());
			arrCategorySpecies = Utility.sharedInstance
					.getCategorySpeciesWithID(nCategoryIdAtPlantSpecies, Utility.getSiteID());
			// Appends to adapterFood without clearing it first.
			adapterFood.add(new PlantItem(
							(String) arrCategorySpecies.get(0).get("ScientificName"),
							(String) arrCategorySpecies.get(0).get("ThumbnailBytes")));
			adapter.notifyDataSetChanged();
			// Replaces the listener set in onActivityCreated, so a tap opens the image viewer
			// instead of a category screen.
			categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (imageLinkArray.size() > 0)
						showImage(0);
				}
			});
			
		} else	{
			htmlContentScrollView.setVisibility(View.VISIBLE);
			if (imageLinkArray.size()>0)	{
				showHTMLGallery();
			}
			// Wraps the description in a page whose CSS loads the Raleway font from the app's
			// assets.
			String htmlString = "<html><head><style type='text/css'>@font-face {font-family: \"MyFont\";src: url('file:///android_asset/fonts/Raleway-Medium.otf');\n" +
					"}" +
					"body { font: 10pt 'MyFont'; color: #666666; }" +
					"b { font: 10pt 'MyFont'; color: #666666; }" +
					"p.status { font: 10pt 'MyFont'; color: #6fb731; }"+
					"a {font:10pt 'MyFont'; color:#6fb731;}" +
					"</style></head><body>";
			htmlString += htmlDescription;
			htmlString += "</body></html>";
			webView.loadData(htmlString, "text/html; charset=UTF-8", null);
		}
		
		return true;
		
	
	}
	
	private void showHTMLGallery()	{
		
		// The web view's horizontal offset serves both as the outer margin and as the gap between
		// thumbnails.
		int webViewLMargine = ReportSightingViewActivity.getViewgroupOffsetX((ViewGroup)webView.getParent());
		
		WindowManager wm = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int webViewWidth = size.x - webViewLMargine*2;
		int imageMaxNum = 3;
		int rightMargin = webViewLMargine;
		// Three square thumbnails share the width. For example, a 1080 px screen with a 30 px
		// offset gives webViewWidth 1020 and a side of (1020-60)/3 = 320; the left margins are
		// then 0, 350 and 700.
		int height = (webViewWidth - webViewLMargine*2) /imageMaxNum;
		int width = height;
		
		for (int i = 0; i < imageLinkArray.size(); i++) {
			final int postion = i;
			final ImageView imageView = new ImageView(myContext);	
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImage(postion);
					
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			try {
				// Online, the image loads from its URL. Offline, the code looks for a
				// CachedImages.plist entry whose imageLink contains the URL and loads that file
				// with the OFFLINE policy; with no match, the view gets no image.
				if (MainActivity.isNetworkAvailable(myContext)) {
					Picasso.with(myContext)
					.load(((String) imageLinkArray.get(i)))
					.placeholder(R.drawable.no_imagelarge)
					.resize(width, height)
					.transform(new BitmapRoundRectTransform()).centerInside()
					.into(imageView);
				} else {
					List<Map<String, Object>> cachedImages = Utility
							.getCachedImageArrayFromFile(myContext,
									"CachedImages.plist");
					if (cachedImages != null) {
						for (int j = 0; j < cachedImages.size(); j++) {
							String currImageLink = imageLinkArray.get(i).toString();
							if (cachedImages
									.get(j)
									.get("imageLink")
									.toString()
									.contains(currImageLink)) {
								String imagefilePath = cachedImages.get(j)
										.get("imageData").toString();
								File imageFile = new File(imagefilePath);
								Picasso.with(imageView.getContext())
										.load(imageFile)
										.networkPolicy(NetworkPolicy.OFFLINE)
										.placeholder(
												R.drawable.no_imagelarge)
										.resize(width, height)
										.transform(
												new BitmapRoundRectTransform())
										.centerInside().into(imageView);
								// The first matching cache entry is used.
								break;
							}

						}
					}
					
				}
			} catch (Exception e) {
				// A load failure is only logged, and the empty view is still added to the row.
				Log.d("pagerAdapter", "loadImage");
				e.getMessage();
			
			}
			lp.leftMargin = (width + rightMargin)*i;
			imageView.setLayoutParams(lp);
			galleryContainer.addView(imageView);
			
		}
	}
	

	private void showImage(int index)	{
		
		// Puts the tapped image first, followed by the others in their original order. For
		// example, index 1 of [A,B,C] gives [B,A,C], with the credits reordered the same way.
		List<Object> tempLinkArray = new ArrayList<Object>();
		List<Object> tempAuthorArray = new ArrayList<Object>();
		int linkSize = imageLinkArray.size();
		
		tempLinkArray.add(imageLinkArray.get(index));
		tempAuthorArray.add(imageAuthorArray.get(index));
		
		for (int i=0; i<linkSize; i++)	{
			if (i != index)	{
				tempLinkArray.add(imageLinkArray.get(i));
				tempAuthorArray.add(imageAuthorArray.get(i));
			}
		}
		
		// MainActivity's static lists are cleared and refilled in place before the viewer starts.
		MainActivity.imageLinkArray.clear();
		MainActivity.imageLinkArray.addAll(tempLinkArray);
		MainActivity.imageAuthorArray.clear();
		MainActivity.imageAuthorArray.addAll(tempAuthorArray);
		
		Intent intent = new Intent(myContext, SpeciesImageVeiwActivity.class);
		intent.putExtra("ScientificName",speciesName);
		startActivity(intent);
	}
	
	public void filterSpeciesCategory(String searchText) {

		// Returns early until the background load has set arrCategory.
		if (searchText == null || arrCategory == null)
			return;

		if (arrFilteredCategory.size() > 0) {
			arrFilteredCategory.clear();
		}
		if (arrFilteredCategorySpecies.size() > 0) {
			arrFilteredCategorySpecies.clear();
		}

		// Empty text restores the full top level: groups when the site has any, otherwise parent
		// categories. Only this path sets isThisGroupList.
		if (searchText.length() == 0) {
			if(arrCategoryGroup != null){
				if(arrCategoryGroup.size()>0){
					
					arrFilteredCategory.addAll(arrCategoryGroup);
					isThisGroupList = true;
					// search by group.
				} else	{
					arrFilteredCategory.addAll(arrCategory);
					isThisGroupList = false;
				}
			} else	{
				arrFilteredCategory.addAll(arrCategory);
				isThisGroupList = false;
			}
			
			showCategoryList();
			return;
		}

		// names are compared in lower case, so the search text must be too
		String lowerSearchText = searchText.toLowerCase();
		for (Map<String, Object> map : arrCategorySpecies) {
			String ScientificName = (String) map.get("ScientificName");
			String CommonName = (String) map.get("CommonName");
			if (ScientificName.toLowerCase().contains(lowerSearchText)
					|| CommonName.toLowerCase().contains(lowerSearchText)) {
				arrFilteredCategorySpecies.add(map);
			}
		}

		// Without groups, a parent category is kept when a matched species belongs to one of its
		// subcategories. If the category has no subcategories (a null or empty list), the species
		// must belong to the category itself.
		if(arrCategoryGroup == null || arrCategoryGroup.size() == 0){
			for (Map<String, Object> map : arrCategory) {
				String categoryID = (String) map.get("CategoryID");
				List<Map<String, Object>> arrSubcategory = Utility.sharedInstance
						.getSubCategoryWithSiteID(Utility.getSiteID(),
								Integer.parseInt(categoryID));

				// The scan stops at the first matched species that falls in this category.
				Boolean isMatched = false;
				for (Map<String, Object> spe : arrFilteredCategorySpecies) {
					if (arrSubcategory != null && arrSubcategory.size() > 0) {
						if (arrSubcategory.size() > 0) {
							for (Map<String, Object> subcategory : arrSubcategory) {
								String subCategoryID = (String) subcategory
										.get("CategoryID");
								if (subCategoryID.equals(spe.get("Category_ID"))) {
									isMatched = true;
								}
							}
						}

					} else {
						if (categoryID.equals(spe.get("Category_ID"))) {
							isMatched = true;
						}

					}
					if (isMatched) {
						break;
					}
				}

				if (isMatched) {
					arrFilteredCategory.add(map);
				}

			}
		} else	{
			// Group mode: a group is kept when some matched species has a Category_ID whose entry
			// in arrAllCategory carries this GroupID. For example, a match in category 12 of group
			// 3 keeps group 3.
			for (Map<String, Object> groupInfo : arrCategoryGroup) {
				String groupID = groupInfo.get("GroupID").toString();
				Boolean isMatchedGroup = false;
				for(Map<String, Object> species : arrFilteredCategorySpecies){
					String Category_ID = species.get("Category_ID").toString();
					for(Map<String, Object> category: arrAllCategory){
						if(Category_ID.equals(category.get("CategoryID").toString())){
							if(groupID.equals(category.get("GroupID"))){
								isMatchedGroup = true;
								// Ends the scan of arrAllCategory for this species only; the loop
								// still goes on to the next species.
								break;
							}
						}
					}
				}
				
				if(isMatchedGroup){
					arrFilteredCategory.add(groupInfo);
				}
			}
		}
		// isThisGroupList keeps its value from the last empty-text pass, so the "All" row appears
		// as it did then.
		showCategoryList();
	}
	
	/*******************************************************************
	 * SpeciesFragment Helper Functions
	 ********************************************************************/
	private LinearLayout getMenuItem(View v) {
		// The menu button opens the navigation drawer.
		if (menuItem == null) {
			menuItem = (LinearLayout) v.findViewById(R.id.menu);
			menuItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationDrawerFragment.sharedInstance.OpenDrawer();
				}
			});
		}

		return menuItem;
	}

	private TextView getTitleBar(View v) {
		if (titleBar == null) {
			titleBar = (TextView) v.findViewById(R.id.title);
			// projectTitle was already set by viewWillAppear in the constructor, so it is not null
			// here.
			if (projectTitle.length() > 0)
				Utility.setTitleBar(myContext, titleBar,
						projectTitle.toUpperCase());
			else
				Utility.setTitleBar(myContext, titleBar, "SPECIES");
		}

		return titleBar;
	}

	/*******************************************************************
	 * Adapter
	 ********************************************************************/
	List<PlantItem> adapterFood = new ArrayList<PlantItem>();

	private class CategoryListAdapter extends ArrayAdapter<PlantItem> {

		public String TAG = CategoryListAdapter.class.getSimpleName();
		List<PlantItem> results;
		LayoutInflater inflater;
		Context mContext;

		public CategoryListAdapter(Context activity, List<PlantItem> source) {
			super(activity, R.layout.plant_item, source);
			// results is the same list as adapterFood, so getCount and getItem read
			// showCategoryList's rows directly.
			this.results = source;
			this.inflater = LayoutInflater.from(activity);
			this.mContext = activity;
		}

		class ViewHolder {
			TextView description;
			ImageView img_logo;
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
		public PlantItem getItem(int pos) {
			return results.get(pos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			byte[] decodedString = null;
			Bitmap decodedBitmap = null;

			// Row 0 always gets a freshly inflated view, since it may be the "All" row; other rows
			// reuse convertView and its holder.
			if (convertView != null && position != 0) {
				// in case the convertView is being reused, do not allocate a
				// new instance
				holder = (ViewHolder) convertView.getTag();
				Log.i(TAG, "convert view is not null for position " + position);
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.plant_item, parent,
						false);

				holder.img_logo = (ImageView) convertView
						.findViewById(R.id.imageLabel);
				holder.description = (TextView) convertView
						.findViewById(R.id.comment);

				convertView.setTag(holder);
			}

			if (holder == null) {
				Log.e(TAG, "holder is null!");
				convertView = null;
			} else {

				// Same test as in showCategoryList, so the placeholder row shows the title and the
				// all_plants image.
				if (position == 0 && this.getCount() > 1 && !isThisGroupList) {

					String title = String.format("All %s", projectTitle);
					holder.description.setText(title);

					Bitmap myBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.all_plants);

					holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(
							myBitmap, 4, 10));

				} else {
					item = getItem(position);
					holder.description.setText(item.title);
					decodedString = null;
					// item.image is the Base64 ThumbnailBytes text. It is decoded, resized to a 70
					// dp square and given rounded corners.
					if (item.image != null) {
						decodedString = Base64.decode(item.image,
								Base64.DEFAULT);
					}

					decodedBitmap = null;
					if (decodedString != null) {
						try {
							// decodeByteArray returns null for bytes it cannot decode, which falls
							// through to the no_image picture.
							decodedBitmap = BitmapFactory.decodeByteArray(
									decodedString, 0, decodedString.length);
						} catch (Exception e) {
							e.printStackTrace();
							decodedBitmap = null;
						}

					}

					if (decodedBitmap != null) {
						Bitmap resizedImage = Utility.getResizedBitmap(
								decodedBitmap, getAdaptedPiexel(70),
								getAdaptedPiexel(70));
						holder.img_logo.setImageBitmap(Utility
								.roundRectangleBmp(resizedImage, 4, 10));
					} else {

						Bitmap noImageBmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.no_image);
						Bitmap resized = Bitmap.createScaledBitmap(noImageBmp,
								getAdaptedPiexel(70), getAdaptedPiexel(70),
								true);
						holder.img_logo.setImageBitmap(Utility
								.roundRectangleBmp(resized, 4, 10));
						noImageBmp.recycle();

					}

				}
			}
			return convertView;
		}
	}

}
