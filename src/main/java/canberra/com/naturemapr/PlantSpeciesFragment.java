/*
 * Shows a searchable list of species for the active project, narrowed by a category spinner.
 * Creating the view runs viewWillAppear, which starts a background load of species for the current
 * category ID and site, and fills the spinner from the project file and arrCategoryLocation. When
 * loading ends, the current search text filters the raw list (arrPlantSpecies) into
 * arrFillteredPlantSpecies. showPlanSpeciesList then turns that into CommonSpeciesItem rows in
 * adapterFilteredFood, the list that backs the adapter. Picking a category reloads, typing filters
 * again, and tapping a row passes that species' images to MainActivity's shared lists and opens a
 * detail screen.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlantSpeciesFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Assigned both in newInstance and in onCreateView, so it refers to the instance most recently
     * created or given a view.
     */
    public static PlantSpeciesFragment sharedInstance;
    CommonSpeciesItem item;
    ListView commonSpeciesListView;
    LinearLayout backButton;
    TextView m_titleBar;
    Spinner m_spinner;
    EditText searchView;
    ImageView clearButton;
    CommonSpeciesListAdapter adapter;
    /**
     * When non-empty before onCreateView runs, this seeds the search box, and through the text
     * watcher it becomes the first filter.
     */
    public String strPresetFilterText;
    public String strPlantName;
    public String projectTitle;
    /**
     * Starts empty and is read, never filled, in this class; spinner entry k (k >= 1) maps to
     * index k - 1 of this list.
     */
    List<Map<String, Object>> arrCategoryLocation;
    /**
     * Null until the first background load finishes, and replaced by each load on the worker
     * thread.
     */
    List<Map<String, Object>> arrPlantSpecies;
    List<Map<String, Object>> arrFillteredPlantSpecies;
    /**
     * The same list object is handed to the adapter, so clearing or adding to it changes what the
     * ListView shows; it must not be reassigned.
     */
    List<CommonSpeciesItem> adapterFilteredFood;
    /**
     * Category passed to the species lookup; the listener sets it to 0 for the first spinner
     * entry.
     */
    int nCategoryIdAtPlantSpecies;

    /**
     * Spinner position last acted on; the listener skips a selection equal to it, so restoring it
     * in viewWillAppear does not trigger a reload.
     */
    int currCategoryNumber;
    JSONArray projectList;

    /**
     * The working lists are created up front so filtering and rendering work before any load;
     * arrPlantSpecies stays null until loaded.
     */
    public PlantSpeciesFragment() {
        adapterFilteredFood = new ArrayList<>();
        arrCategoryLocation = new ArrayList<>();
        arrFillteredPlantSpecies = new ArrayList<>();
    }

    /**
     * Besides storing the section number, marks the species screen as showing this list through
     * MainActivity.strSpeciesFloatLog, which goBack resets to empty.
     */
    public static PlantSpeciesFragment newInstance(int sectionNumber) {
        PlantSpeciesFragment fragment = new PlantSpeciesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        sharedInstance = fragment;
        MainActivity.strSpeciesFloatLog = "PlantSpecies";
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plantspecies, container, false);
        commonSpeciesListView = getCommonSpeciesListView(rootView);
        m_spinner = getSpinner(rootView);
        searchView = getSearchView(rootView);
        backButton = getBackButton(rootView);
        m_titleBar = getTitleBar(rootView);
        // The text watcher is already attached by getSearchView, so this setText immediately runs
        // filterSpecies and shows the clear button.
        if (strPresetFilterText != null && strPresetFilterText.length() > 0) {

            searchView.setText(strPresetFilterText);
        }

        viewWillAppear();
        sharedInstance = this;
        return rootView;
    }

    /**
     * The species load runs asynchronously and finishes later, so the spinner setup below does not
     * wait for it. Entry 0, "All <nav name>", is added only when a project's ProjectID matches the
     * active site ID. For example, SpeciesListNavName "Plants" gives "All Plants" and the hint
     * "Search Plants". The category descriptions follow in list order.
     */
    public void viewWillAppear() {
        getAllPlantSpecies();

        List<String> categoryList = new ArrayList<>();
        String strProjectList = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
        try {
            projectList = new JSONArray(strProjectList);
            int activeSiteID = Utility.getSiteID();
            projectTitle = "";
            for (int i = 0; i < projectList.length(); i++)
            {
                JSONObject project = projectList.getJSONObject(i);
                if (activeSiteID == project.getInt("ProjectID"))
                {
                    projectTitle = String.format("%s", project.getString("SpeciesListNavName"));
                    categoryList.add("All " +projectTitle);
                    break;
                }
            }
            for(int j=0; j<arrCategoryLocation.size(); j++) {
                categoryList.add((String) arrCategoryLocation.get(j).get("DescriptionPlural"));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, categoryList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinner.setAdapter(dataAdapter);
            m_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            // The selection event fired for this restored position matches currCategoryNumber, so
            // the listener ignores it and no second load starts.
            m_spinner.setSelection(currCategoryNumber);
            if (projectTitle.length() > 0)
            {
                String hint = String.format("Search %s", projectTitle);
                searchView.setHint(hint);
            } else {
                searchView.setHint("Search species");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looked up once; later calls return the cached view.
     */
    private LinearLayout getBackButton(View view){
        if (backButton == null) {
            backButton = (LinearLayout) view.findViewById(R.id.buttonDish);
            // Runs goBack on each touch event it receives and returns false, so the event is not
            // consumed.
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    goBack();
                    return false;
                }
            });
        }
        return backButton;
    }

    /**
     * Clears the marker set in newInstance before swapping this screen for the category fragment.
     */
    public void goBack() {
        MainActivity.strSpeciesFloatLog = "";
        Fragment fragment = SpeciesFragment.newInstance(SpeciesFragment.mySectionNumber);
        MainActivity.replaceNewFragment(fragment);
    }

    /**
     * The title text is strPlantName as set before the view was created; the listener changes it
     * later on each category switch.
     */
    private TextView getTitleBar(View view){
        if (m_titleBar == null) {
            m_titleBar = (TextView) view.findViewById(R.id.commonspeciesTitleTextView);
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am,
                    String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
            m_titleBar.setTypeface(customFont);
            m_titleBar.setTextSize(getAdaptedPiexel(7));
            m_titleBar.setText(strPlantName);
        }
        return m_titleBar;
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 7 dp gives 7 * 2.0 +
     * 0.5 = 14.5, truncated to 14.
     */
    private int getAdaptedPiexel(int dps)
    {
        final float scaleRatio = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scaleRatio + 0.5f);
        return pixels;
    }

    private Spinner getSpinner(View view){
        if (m_spinner == null) {
            m_spinner = (Spinner) view.findViewById(R.id.spinner);

            LinearLayout spinnerContainer = (LinearLayout) view.findViewById(R.id.planctSpinnerContainer);
            // Touching anywhere in the container opens the spinner's dropdown, as if the spinner
            // itself were tapped.
            spinnerContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    mimicSpinner();
                    return false;
                }
            });
        }
        return m_spinner;
    }

    /**
     * The clear button stays hidden until the first text change. Filtering happens on every
     * change, not on submit.
     */
    private EditText getSearchView(View view){
        if (searchView == null) {

            searchView = (EditText) view.findViewById(R.id.commonSpeciesSearchView);
            clearButton = (ImageView) view.findViewById(R.id.csClearBtn);
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchView.setText("");
                    dismissKeyboard();
                    // This must follow setText(""), because the watcher shows the button again
                    // while restoring the full list.
                    v.setVisibility(View.GONE);
                }
            });

            // Placeholder hint, replaced in viewWillAppear once the project name is known.
            searchView.setHint("Search projects");
            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId,
                                              KeyEvent event) {
                    boolean handled = false;
                    // The search key only hides the keyboard, since each keystroke has already
                    // filtered the list.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        dismissKeyboard();
                        handled = true;
                    }
                    return handled;
                }
            }
            );

            searchView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Any change, including setting empty text, shows the clear button.
                    clearButton.setVisibility(View.VISIBLE);
                    filterSpecies(s.toString());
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
        return searchView;
    }

    public void mimicSpinner() {
        m_spinner.performClick();
    }

    public void dismissKeyboard() {
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Row positions match arrFillteredPlantSpecies because showPlanSpeciesList builds the adapter
     * rows in the same order.
     */
    private ListView getCommonSpeciesListView(View view){
        if (commonSpeciesListView == null) {
            commonSpeciesListView = (ListView) view.findViewById(R.id.commonSpeciesListView);
            adapter = new CommonSpeciesListAdapter(getActivity(), adapterFilteredFood);
            adapter.setNotifyOnChange(true);
            commonSpeciesListView.setAdapter(adapter);

            commonSpeciesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String pos = String.format("%s", position);
                    Log.d("position = ", pos);
                    showSpeciesImage(position);
                }
            });
        }
        return commonSpeciesListView;
    }

    /**
     * Hides the keyboard, then gathers up to three image URL and credit pairs for the tapped
     * species, keeping both lists aligned. MainActivity's shared lists are emptied first, so
     * images from a previous species never linger. When online with at least one image, the shared
     * lists are filled and a detail activity starts. It is the HTML view when HTMLDescription is
     * non-empty, otherwise the info view, and both get ScientificName. Without images, or offline,
     * no activity starts.
     */
    public void showSpeciesImage(int rowNo) {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        List<Object> imageLinkArray = new ArrayList<>();
        List<Object> imageAuthorArray = new ArrayList<>();

        if (MainActivity.imageAuthorArray.size() > 0) {
            MainActivity.imageAuthorArray.clear();
        }

        if (MainActivity.imageLinkArray.size() > 0) {
            MainActivity.imageLinkArray.clear();
        }

        String htmlDescription = (String) arrFillteredPlantSpecies.get(rowNo).get("HTMLDescription");

        String imageUrl1 = (String) arrFillteredPlantSpecies.get(rowNo).get("Image1Url");
        String imageAuthor1 = (String) arrFillteredPlantSpecies.get(rowNo).get("Image1Credit");
        if (imageUrl1 != null) {
            // A pair is kept only when the URL is non-null and non-empty; the credit is added even
            // when it is null.
            if (imageUrl1.length() > 0 || !imageUrl1.equals("")) {
                imageLinkArray.add(imageUrl1);
                imageAuthorArray.add(imageAuthor1);
            }
        }

        String imageUrl2 = (String) arrFillteredPlantSpecies.get(rowNo).get("Image2Url");
        String imageAuthor2 = (String) arrFillteredPlantSpecies.get(rowNo).get("Image2Credit");
        if (imageUrl2 != null) {
            if (imageUrl2.length() > 0 || !imageUrl2.equals("")) {
                imageLinkArray.add(imageUrl2);
                imageAuthorArray.add(imageAuthor2);
            }
        }

        String imageUrl3 = (String) arrFillteredPlantSpecies.get(rowNo).get("Image3Url");
        String imageAuthor3 = (String) arrFillteredPlantSpecies.get(rowNo).get("Image3Credit");
        if (imageUrl3 != null) {
            if (imageUrl3.length() > 0 || !imageUrl3.equals("")) {
                imageLinkArray.add(imageUrl3);
                imageAuthorArray.add(imageAuthor3);
            }
        }

        if (MainActivity.isNetworkAvailable(MainActivity.sharedInstance)) {
            if (imageLinkArray.size() > 0) {
                MainActivity.imageLinkArray.addAll(imageLinkArray);
                MainActivity.imageAuthorArray.addAll(imageAuthorArray);

                Intent intent;
                if (htmlDescription.length() > 0) {
                    intent = new Intent(getActivity(), SpeciesImageVeiwActivity.class);
                    intent.putExtra("HtmlDescription", htmlDescription);
                } else {
                    intent = new Intent(getActivity(), SpeciesInfoViewActiviy.class);
                }
                intent.putExtra("ScientificName", (String) arrFillteredPlantSpecies.get(rowNo).get("ScientificName"));
                startActivity(intent);
            }
        } else {
            if (imageLinkArray.size() == 3) {
                List<Integer> imageLink = new ArrayList<>();
                List<String> imagePlace = new ArrayList<>();
            } else if (imageLinkArray.size() == 2) {
                List<Integer> imageLink = new ArrayList<>();
                List<String> imagePlace = new ArrayList<>();
            } else if (imageLinkArray.size() == 1) {
                List<Integer> imageLink = new ArrayList<>();
                List<String> imagePlace = new ArrayList<>();
            }
        }
    }

    /**
     * Rebuilds arrFillteredPlantSpecies from arrPlantSpecies. Empty text copies every species;
     * other text keeps species whose ScientificName or CommonName contains it, ignoring case, so
     * "gum" matches "Scribbly Gum". Null text, or no loaded species, leaves the filtered list
     * empty without redrawing the rows.
     */
    public void filterSpecies(String searchText) {
        arrFillteredPlantSpecies.clear();
        int counter = 0;
        if (searchText != null) {

            if (searchText.length() == 0) {
                if (arrPlantSpecies != null) {
                    arrFillteredPlantSpecies.addAll(arrPlantSpecies);
                    showPlanSpeciesList();
                }
            } else {
                if (arrPlantSpecies != null) {
                    String query = searchText.toLowerCase();
                    for (int i=0; i<arrPlantSpecies.size(); i++) {
                        Map<String, Object> plantSpecies = arrPlantSpecies.get(i);
                        String ScientificName = (String) plantSpecies.get("ScientificName");
                        String CommonName = (String) plantSpecies.get("CommonName");

                        if ((ScientificName != null && ScientificName.toLowerCase().contains(query))
                                || (CommonName != null && CommonName.toLowerCase().contains(query))) {
                            arrFillteredPlantSpecies.add(plantSpecies);
                        }
                        counter++;
                    }

                    showPlanSpeciesList();
                }
            }
        }
    }

    /**
     * Maps each filtered species to a row. Its Sensitivity picks the icon, and "Considered rare"
     * or any unlisted value gives 0. An empty or missing CommonName shows as "No common name". The
     * adapter is told to redraw because its backing list was changed directly.
     */
    public void showPlanSpeciesList() {
        if (adapterFilteredFood.size() > 0) {
            adapterFilteredFood.clear();
        }

        for (int i=0; i<arrFillteredPlantSpecies.size(); i++) {
            Map<String, Object> species = arrFillteredPlantSpecies.get(i);
            int iconRes = 0;
            String sensitivity = (String) species.get("Sensitivity");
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
            String commonName = (String) species.get("CommonName");
            if (commonName == null || commonName.length() == 0) {
                commonName = "No common name";
            }

            adapterFilteredFood.add(
                    new CommonSpeciesItem(
                            (String) species.get("ThumbnailBytes"),
                            iconRes,
                            (String) species.get("ScientificName"),
                            commonName,
                            (String) species.get("HTMLDescription")
                    )
            );
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The result is applied in AllPlantSpecies.onPostExecute on the main thread, not here.
     */
    public void getAllPlantSpecies() {
        MainActivity.hideLoading();
        new AllPlantSpecies().execute();
    }

    /**
     * doInBackground reads the category ID and site ID as they are at run time and assigns
     * arrPlantSpecies; its return value is unused.
     */
    private class AllPlantSpecies extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            arrPlantSpecies = Utility.sharedInstance.getCategorySpeciesWithID(nCategoryIdAtPlantSpecies, Utility.getSiteID());

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MainActivity.hideLoading();
            // Re-applying the current search text keeps a typed query in force across category
            // changes; filterSpecies already redraws the rows.
            if (arrPlantSpecies != null) {
                filterSpecies(searchView.getText().toString());
                // The alert appears only when the category itself has no species; a query that
                // matches nothing in a non-empty category just shows an empty list.
                if (arrFillteredPlantSpecies.size() > 0) {
                    showPlanSpeciesList();
                } else {
                    if (arrPlantSpecies == null) {
                        MainActivity.showAlert(getActivity(), "No species", "There are no registered species in this category.");
                    } else if (arrPlantSpecies.size() == 0) {
                        MainActivity.showAlert(getActivity(), "No species", "There are no registered species in this category.");
                    }
                }
            }
        }
    }

    /**
     * Ignores the event until categories exist or when the position is unchanged. Position 0
     * selects category 0 titled "All <projectTitle>". Position k selects arrCategoryLocation.get(k
     * - 1), whose CategoryID string is parsed to int and whose DescriptionPlural becomes the
     * title. For example, position 2 reads index 1. The loading indicator shown here is hidden
     * when the load finishes.
     */
    class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if (arrCategoryLocation.size() > 0 && currCategoryNumber != pos) {
                MainActivity.show_LoadingIndicator("Processing", getActivity());

                if (pos == 0) {
                    nCategoryIdAtPlantSpecies = 0;
                } else {

                    nCategoryIdAtPlantSpecies = Integer.parseInt((String) arrCategoryLocation.get(pos-1).get("CategoryID"));
                }

                // Updated before the title lookup below, which indexes with currCategoryNumber -
                // 1.
                currCategoryNumber = pos;
                if (nCategoryIdAtPlantSpecies == 0) {
                    strPlantName = String.format("All %s", projectTitle);
                } else {
                    strPlantName = (String) arrCategoryLocation.get(currCategoryNumber - 1).get("DescriptionPlural");
                }
                m_titleBar.setText(strPlantName);

                getAllPlantSpecies();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * results is the fragment's adapterFilteredFood, so getCount and getItem always reflect its
     * current contents.
     */
    private class CommonSpeciesListAdapter extends ArrayAdapter<CommonSpeciesItem> {
        public String TAG = CommonSpeciesListAdapter.class.getSimpleName();
        List<CommonSpeciesItem> results = null;
        LayoutInflater inflater;
        Context mContext;

        public CommonSpeciesListAdapter(Context activity, List<CommonSpeciesItem> source) {
            super(activity, R.layout.commonspeciestableitem, source);
            results = source;
            inflater = LayoutInflater.from(activity);
            mContext = activity;
        }

        @Override
        public void notifyDataSetChanged(){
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

            ViewHolder holder = null;
            // A recycled row is reused through its tagged holder, except at position 0, which
            // always gets a freshly inflated row.
            if (convertView != null && position != 0) {
                holder = (ViewHolder) convertView.getTag();
                Log.i(TAG, "convert view is not null for position "+position);
            }
            else
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.commonspeciestableitem,parent,false);
                holder.scientific = (TextView) convertView.findViewById(R.id.scientiName);
                holder.img_thumb = (ImageView)convertView.findViewById(R.id.thumbImage);
                holder.common = (TextView) convertView.findViewById(R.id.comomName);
                holder.img_icon = (ImageView) convertView.findViewById(R.id.iconImage);

                convertView.setTag(holder);
            }

            // A recycled view without a holder tag leads to a null row view being returned.
            if (holder == null)
            {
                Log.e(TAG,"holder is null!");
                convertView = null;
            }
            else {
                // Stores the row's item in the fragment's item field, which is overwritten on
                // every row bind.
                item = getItem(position);
                holder.scientific.setText(item.scientific != null ? item.scientific : "");
                holder.common.setText(item.common != null ? item.common : "");

                // fall back to the placeholder image when the thumbnail can't be decoded
                byte[] decodedString = Base64.decode(item.thumb, Base64.DEFAULT);
                // ThumbnailBytes holds Base64 text, and decodeByteArray returns null when the
                // bytes are not a decodable image.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte != null ) {
                    // Both branches scale the bitmap to a 70 dp square and round its corners the
                    // same way, so every row thumbnail has the same size.
                    holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70)), 4, 10));
                } else {
                    Bitmap bmp_No_Image = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                    holder.img_thumb.setImageBitmap(Utility.roundRectangleBmp(Utility.getResizedBitmap(bmp_No_Image, getAdaptedPiexel(70), getAdaptedPiexel(70)), 4, 10));
                }

                // An icon of 0, as set for rare or unlisted sensitivities, leaves the row with no
                // icon.
                holder.img_icon.setImageResource(item.icon);
            }

            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView scientific;
            TextView common;
            ImageView img_thumb;
            ImageView img_icon;
        }

    }

}
