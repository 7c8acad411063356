/*
 * Shows one level of a category tree as a searchable list, with an optional "All" row at the top,
 * and opens the species screen or a deeper copy of itself when a row is tapped. onCreate wires the
 * views and reads the intent extras, then viewWillAppear starts an AsyncTask that fills
 * arrCategory and arrCategorySpecies through Utility.sharedInstance. When the task finishes,
 * filterSpeciesCategory rebuilds the filtered lists from the search text, and showCategoryList
 * copies them into adapterFood, the list backing the adapter. Every edit of the search box runs
 * the same filter path, and showCategorySpecies maps a tapped row back to arrFilteredCategory to
 * build the next intent.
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

public class SubcategoryListActivity extends Activity {

    public static int mySectionNumber;
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Intent extra keys written by showCategorySpecies; when this activity opens itself one level
     * deeper, onCreate reads EXTRA_CATEGORY_ID and EXTRA_PRESET_FILTER_TEXT back from the same
     * keys.
     */
    public static final String EXTRA_PARENT_CATEGORY_ID = "PARENT_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_ID = "CATEGORY_ID_AT_PLANT_SPECIES";
    public static final String EXTRA_CURRENT_CATEGORY_NUMBER = "CURRENT_CATEGORY_NUMBER";
    public static final String EXTRA_PRESET_FILTER_TEXT = "PRESET_FILTER_TEXT";
    public static final String EXTRA_PARENT_CATEGORY_NAME = "PARENT_PLANT_NAME";
    public static final String EXTRA_HAS_SUBCATEGORY = "HAS_SUBCATEGORY";


    /**
     * Built with String.format("%s", ...), so it is never null; a missing PLANT_NAME extra yields
     * the text "null".
     */
    public String projectTitle;
    public String strPresetFilterText;

    SubCategoryListAdapter adapter;

    EditText editTextSearch;
    ImageView buttonClearSearchText;

    /**
     * Both are 0 when the matching extra is absent, and the 0/non-0 combinations choose which
     * queries the background task runs and which icon the "All" row shows.
     */
    int nGroupId;
    int nParentCategoryId;

    /**
     * arrCategory holds the unfiltered rows for this level, and arrCategorySpecies holds the
     * species searched against; both stay null until the background task assigns them.
     */
    List<Map<String, Object>> arrCategory;
    List<Map<String, Object>> arrCategorySpecies;

    /**
     * Rebuilt in place by filterSpeciesCategory; adapter rows are arrFilteredCategory shifted down
     * by one whenever the "All" row is present.
     */
    List<Map<String, Object>> arrFilteredCategory;
    List<Map<String, Object>> arrFilteredCategorySpecies;

    /**
     * Holds the most recently created instance; viewWillAppear passes it to the loading indicator,
     * so it must be set before that call.
     */
    public static SubcategoryListActivity sharedInstance;

    ListView subCategoryListView;
    TextView titleBar;

    /**
     * The same list object is handed to the adapter, so showCategoryList refills it in place
     * rather than replacing it.
     */
    List<PlantItem> adapterFood = new ArrayList<PlantItem>();
    PlantItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subcategory_list);

        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.buttonDish);
        // Finishes the activity on the first touch event of any kind; returning false leaves the
        // event unconsumed.
        buttonContainer.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                goBack();
                return false;
            }
        });

        subCategoryListView = (ListView) findViewById(R.id.subCategoryListView);
        titleBar = (AutofitTextView) findViewById(R.id.subCategoryListTitleText);

        AssetManager am = this.getAssets();
        Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US,"fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
        titleBar.setTypeface(customFont);

        projectTitle = String.format("%s", getIntent().getStringExtra("PLANT_NAME"));
        titleBar.setText(projectTitle);

        buttonClearSearchText = (ImageView) findViewById(R.id.subCategorySearchClearBtn);
        buttonClearSearchText.setVisibility(View.GONE);
        buttonClearSearchText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                editTextSearch.setText("");
                dismissKeyboard();

                v.setVisibility(View.GONE);
            }
        });

        editTextSearch = (EditText) findViewById(R.id.subCategorySearchEditText);
        // The hint falls back to the generic text only for an empty title, otherwise it becomes
        // the lowercased title, e.g. "  Search eucalypts".
        strPresetFilterText = "  Search species";
        if (projectTitle.length() > 0)
        {
            strPresetFilterText = String.format("  Search %s", projectTitle.toLowerCase());
            MainActivity.stringArray[2] = projectTitle;


            if (editTextSearch != null) {
                editTextSearch.setHint(strPresetFilterText);
            }

        }

        editTextSearch.setHint(strPresetFilterText);
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismissKeyboard();

                    handled = true;
                }
                return handled;
            }
        });
        // Fires on every change, including the programmatic setText below and the clear button, so
        // each edit toggles the clear button and reruns the filter.
        editTextSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.toString().length() > 0)
                {
                    buttonClearSearchText.setVisibility(View.VISIBLE);
                }
                else
                {
                    buttonClearSearchText.setVisibility(View.GONE);
                }

                filterSpeciesCategory(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // The caller's filter is applied before any data is loaded; filterSpeciesCategory returns
        // early here because arrCategory is still null, and onPostExecute reapplies the same text
        // once the lists exist.
        strPresetFilterText = getIntent().getStringExtra(EXTRA_PRESET_FILTER_TEXT);
        editTextSearch.setText(strPresetFilterText);

        // The adapter reads adapterFood directly, so it starts empty and fills after loading
        // finishes.
        adapter = new SubCategoryListAdapter(getApplicationContext(), adapterFood);
        adapter.setNotifyOnChange(true);
        subCategoryListView.setAdapter(adapter);
        subCategoryListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // nPosition is the adapter row, which may include the "All" row;
                    // showCategorySpecies removes that offset.
                    @Override
                    public void onItemClick(AdapterView<?> adapter, final View v,
                                            int nPosition, long arg3) {

                        dismissKeyboard();

                        showCategorySpecies(nPosition);
                    }
                });

        sharedInstance = this;

        nGroupId = getIntent().getIntExtra("GROUP_ID_AT_PLANT_SPECIES", 0);
        nParentCategoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);

        // Created before loading so that filterSpeciesCategory and showCategoryList can clear and
        // read them without null checks.
        arrFilteredCategory = new ArrayList<>();
        arrFilteredCategorySpecies = new ArrayList<>();

        viewWillAppear();

    }

    public void viewWillAppear()
    {

        // The indicator stays up until onPostExecute hides it.
        MainActivity.show_LoadingIndicator("Loading species...", sharedInstance);

        getAllSubCategories();
    }

    public void getAllSubCategories()
    {
        new getArrPlantSpecies().execute();
    }

    /**
     * doInBackground assigns the shared lists on a worker thread and onPostExecute reads them on
     * the UI thread; the result string is always empty.
     */
    private class getArrPlantSpecies extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String loginToken = "";

            // Without a group, this level lists the subcategories of nParentCategoryId. A group
            // with no parent shows the group's parent categories but searches the species of every
            // category in the group. A group with a parent behaves like the no-group case.
            if (nGroupId == 0)
            {
                arrCategory = Utility.sharedInstance.getSubCategoryWithSiteID(Utility.getSiteID(), nParentCategoryId);
                arrCategorySpecies = Utility.sharedInstance.getSubCategorySpeciesWithIDNoThumbnail(nParentCategoryId, arrCategory, Utility.getSiteID());
            }
            else
            {
                if (nParentCategoryId == 0)
                {
                    List<Map<String, Object>> arrAllCategoryIngroup;

                    arrAllCategoryIngroup = Utility.sharedInstance.getCategoryListInGroup(Utility.getSiteID(), nGroupId);
                    arrCategory = Utility.sharedInstance.getParentCategoryListInGroup(Utility.getSiteID(), nGroupId);
                    arrCategorySpecies = Utility.sharedInstance.getSubCategorySpeciesWithIDNoThumbnail(nParentCategoryId, arrAllCategoryIngroup, Utility.getSiteID());
                }
                else
                {
                    arrCategory = Utility.sharedInstance.getSubCategoryWithSiteID(Utility.getSiteID(), nParentCategoryId);
                    arrCategorySpecies = Utility.sharedInstance.getSubCategorySpeciesWithIDNoThumbnail(nParentCategoryId, arrCategory, Utility.getSiteID());
                }
            }
            return loginToken;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            MainActivity.hideLoading();

            // filterSpeciesCategory also needs arrCategorySpecies, and it returns without touching
            // the list if that is null.
            if (arrCategory != null) {
                filterSpeciesCategory(editTextSearch.getText().toString());
            }
        }
    }

    public void goBack() {
        finish();
    }

    /**
     * Clearing focus first stops the field from reopening the keyboard; the window token ties the
     * hide request to this field's window.
     */
    public void dismissKeyboard() {

        editTextSearch.clearFocus();

        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
    }

    /**
     * Maps an adapter row to a target screen. Example: three filtered categories give four rows,
     * so row 0 is "All" and row 2 becomes index 1. With a single filtered category there is no
     * "All" row, so row 0 maps straight to index 0.
     */
    public void showCategorySpecies(int category)
    {

        Intent intent = new Intent();

        intent.setClass(getApplicationContext(), PlantSpeciesActivity.class);


        // The "All" row only exists when more than one category is listed, so row 0 means "All"
        // only in that case.
        if (category == 0 && arrFilteredCategory.size() > 1)
        {
            {
                intent.setClass(getApplicationContext(), PlantSpeciesActivity.class);

                // EXTRA_HAS_SUBCATEGORY is 0 at the top level, with no parent, and 1 below it.
                if (nParentCategoryId == 0){
                    intent.putExtra(EXTRA_HAS_SUBCATEGORY, 0); //=> 0 if this is "All Parent category", 1 if this not "Parent category"
                }
                else{
                    intent.putExtra(EXTRA_HAS_SUBCATEGORY, 1);
                }

                intent.putExtra(EXTRA_PARENT_CATEGORY_NAME, projectTitle.toLowerCase());
                intent.putExtra("PLANT_NAME", "All " + projectTitle.toLowerCase());
                intent.putExtra(EXTRA_PARENT_CATEGORY_ID, nParentCategoryId);
                intent.putExtra(EXTRA_CATEGORY_ID, 0);
                intent.putExtra(EXTRA_PRESET_FILTER_TEXT, editTextSearch.getText().toString());
                // -1: the spinner's "All" entry, which comes before the categories.
                intent.putExtra(EXTRA_CURRENT_CATEGORY_NUMBER, -1);
                intent.putExtra("GROUP_ID_AT_PLANT_SPECIES", nGroupId);
                // The receiving screen gets the full unfiltered list, which is why the category
                // number is an index into arrCategory rather than into the filtered list.
                MainActivity.arrPlants = arrCategory;
            }
        }
        else
        {
            if (arrFilteredCategory.size() > 1)
                category = category -1; // "All Plant" item offset

            // CategoryID is stored as a numeric string and must parse as an int, or a
            // NumberFormatException ends the tap.
            int categoryID = Integer.parseInt((String) arrFilteredCategory.get(category).get("CategoryID"));
            List<Map<String, Object>> arrSubCategory = Utility.sharedInstance.getSubCategoryWithSiteID(Utility.getSiteID(), Integer.parseInt(arrFilteredCategory.get(category).get("CategoryID").toString()));

            // A category with no subcategories opens PlantSpeciesActivity. Otherwise the intent is
            // redirected to a new SubcategoryListActivity, which reads categoryID from
            // EXTRA_CATEGORY_ID as its own parent.
            if (arrSubCategory == null || arrSubCategory.size() == 0) {
                intent.putExtra(EXTRA_HAS_SUBCATEGORY, 1); //=> 0 if this has sub category, 1 if this not sub category

                intent.putExtra(EXTRA_PARENT_CATEGORY_NAME, projectTitle.toLowerCase());
            }
            else
            {
                intent.setClass(getApplicationContext(), SubcategoryListActivity.class);
                intent.putExtra(EXTRA_HAS_SUBCATEGORY, 0); //=> 0 if this has sub category, 1 if this not sub category

                intent.putExtra(EXTRA_PARENT_CATEGORY_ID, categoryID);
            }

            intent.putExtra("PLANT_NAME", (String)arrFilteredCategory.get(category).get("DescriptionPlural"));
            intent.putExtra(EXTRA_CATEGORY_ID, categoryID);
            // The position in arrCategory, the list handed over below.
            intent.putExtra(EXTRA_CURRENT_CATEGORY_NUMBER, arrCategory.indexOf(arrFilteredCategory.get(category)));

            intent.putExtra(EXTRA_PRESET_FILTER_TEXT, editTextSearch.getText().toString());
            intent.putExtra("GROUP_ID_AT_PLANT_SPECIES", nGroupId);
            MainActivity.arrPlants = arrCategory;
        }

        startActivity(intent);
    }

    /**
     * Produces arrFilteredCategory from the search text. Categories stay in arrCategory's order,
     * and each category is kept only when it or one of its direct subcategories owns a matching
     * species.
     */
    public void filterSpeciesCategory(String strFilter)
    {

        // A null filter leaves the current list unchanged, while an empty filter shows every
        // category.
        if (strFilter == null) return;

        if (arrCategory == null || arrCategorySpecies == null) return;

        if (arrFilteredCategory.size() > 0)
        {
            arrFilteredCategory.clear();
        }

        if (arrFilteredCategorySpecies.size() > 0)
        {
            arrFilteredCategorySpecies.clear();
        }

        // An empty filter skips the species scan and shows every category of this level.
        if (strFilter.length() == 0)
        {
            arrFilteredCategory.addAll(arrCategory);

            showCategoryList();
        }
        else {

            // The match is a case-insensitive substring test against either name. For example,
            // "gum" matches the common name "Water Gum".
            String lowerFilter = strFilter.toLowerCase();

            for (Map<String, Object> data : arrCategorySpecies) {

                String ScientificName = (String) data.get("ScientificName");
                String CommonName = (String) data.get("CommonName");

                if (ScientificName.toLowerCase().contains(lowerFilter) || CommonName.toLowerCase().contains(lowerFilter))
                {
                    arrFilteredCategorySpecies.add(data);
                }
            }

            // A category is kept when at least one matching species has a Category_ID equal to its
            // CategoryID string or to that of one of its subcategories, which tapping the row opens.
            // The break adds each category only once, and the categories stay in arrCategory's order.
            for (Map<String, Object> category : arrCategory) {

                String categoryID = (String) category.get("CategoryID");
                List<Object> categoryIDs = new ArrayList<Object>();
                categoryIDs.add(categoryID);
                // Only one level of subcategories is added, so species filed deeper than a direct
                // subcategory do not keep the category.
                List<Map<String, Object>> arrSubCategory = Utility.sharedInstance.getSubCategoryWithSiteID(Utility.getSiteID(), Integer.parseInt(categoryID));
                if (arrSubCategory != null) {
                    for (Map<String, Object> subCategory : arrSubCategory)
                        categoryIDs.add(subCategory.get("CategoryID"));
                }

                for (Map<String, Object> species : arrFilteredCategorySpecies) {

                    // contains compares with equals, so Category_ID must have the same type as the
                    // stored CategoryID values; the String "12" does not equal the Integer 12.
                    if (categoryIDs.contains(species.get("Category_ID"))) {

                        arrFilteredCategory.add(category);
                        break;
                    }
                }
            }

            showCategoryList();
        }

    }

    /**
     * Rebuilds the adapter rows from arrFilteredCategory, adding the "All" placeholder in front
     * only when more than one category is listed.
     */
    public void showCategoryList()
    {

        if (adapterFood.size() > 0)
            adapterFood.clear();

        if (arrFilteredCategory.size() > 1)  // add "All Item"
        {
            // The placeholder's empty title and image are never drawn; getView builds row 0 itself
            // whenever the count exceeds 1.
            adapterFood.add(new PlantItem("", ""));
        }

        // The finally block refreshes the list even if a cast fails part way through, in which
        // case the rows added before the failure are shown.
        try {
            for (Map<String, Object> data : arrFilteredCategory) {

                adapterFood.add(new PlantItem((String) data.get("DescriptionPlural"), (String) data.get("ThumbnailBytes")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws rows from the list shared with the activity, using a title and a Base64 thumbnail for
     * each row and a special title and icon for the "All" row.
     */
    private class SubCategoryListAdapter extends ArrayAdapter<PlantItem> {
        public String TAG = SubCategoryListAdapter.class.getSimpleName();

        /**
         * This is the same list object as adapterFood, so getCount and getItem reflect
         * showCategoryList's changes without copying.
         */
        List<PlantItem> results;
        LayoutInflater inflater;
        Context mContext;
        public SubCategoryListAdapter(Context activity, List<PlantItem> imageAndTexts) {
            super(activity, R.layout.plant_item, imageAndTexts);
            this.results = imageAndTexts;
            this.inflater = LayoutInflater.from(activity);
            this.mContext = activity;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            TextView description;
            ImageView img_logo;
           };

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public PlantItem getItem(int position) {
            return results.get(position);
        }

        /**
         * Recycling the convertView, except for the first row
         */

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Row 0 always gets a freshly inflated view, and other rows reuse the holder stored in
            // the view's tag.
            if (convertView == null || position == 0) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.plant_item, parent, false);
                holder.img_logo = (ImageView) convertView
                        .findViewById(R.id.imageLabel);
                holder.description = (TextView) convertView
                        .findViewById(R.id.comment);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
                Log.i(TAG, "convert view is not null for position " + position);
            }

            // This is reached only when a recycled view carries no ViewHolder tag.
            if (holder == null) {
                Log.e(TAG, "holder is null!");
                return null;
            }

            // This matches showCategoryList: more than one category gives a count of at least 3
            // with the placeholder first, while one category gives a count of 1, whose row 0 is
            // that category.
            if (position == 0 && getCount() > 1) // All item
            {

                String title = String.format("All %s", projectTitle);

                holder.description.setText(title);

                // Icon choice: with no parent and no group, a bundled all_plants drawable is used.
                // With a group and no parent, the group's thumbnail is used, and with a parent,
                // that category's thumbnail.
                if (nParentCategoryId == 0)
                {
                    if (nGroupId == 0)
                    {

                        Bitmap default_category_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.all_plants);
                        holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(default_category_bmp, 4, 10));
                    }
                    else
                    {
                        Bitmap decodedByte;
                        byte[] decodedString;
                        Map<String, Object> data = Utility.sharedInstance.getCategoryGroupInfoWithGroupID(String.format("%d", nGroupId), Utility.getSiteID());
                        // The thumbnail is Base64 text; decodeByteArray returns null for bytes it
                        // cannot decode, which selects the no_image fallback below.
                        decodedString = Base64.decode(data.get("ThumbnailBytes").toString(), Base64.DEFAULT);

                        decodedByte = null;
                        try {
                            decodedByte = BitmapFactory.decodeByteArray(
                                    decodedString, 0, decodedString.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (decodedByte != null) {

                            Bitmap resizeBitmap;
                            // 70 dp is converted to device pixels so the icon keeps the same
                            // physical size on every screen density.
                            resizeBitmap = Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70));


                            holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(resizeBitmap, 4, 10));
                        } else {

                            Bitmap defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                            Bitmap resizeBitmap = Bitmap.createScaledBitmap(defaultbmp, getAdaptedPiexel(70), getAdaptedPiexel(70), true);

                            holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(resizeBitmap, 4, 10));
                            // Only the full-size resource bitmap is recycled here, after the
                            // scaled copy has been drawn into the image view.
                            defaultbmp.recycle();
                        }
                    }
                }
                else {

                    Bitmap decodedByte;
                    byte[] decodedString;
                    Map<String, Object> data = Utility.sharedInstance.getCategoryInfoAndThumbWithCategoryID(String.format("%d", nParentCategoryId), Utility.getSiteID());
                    decodedString = Base64.decode(data.get("ThumbnailBytes").toString(), Base64.DEFAULT);

                    decodedByte = null;
                    try {
                        decodedByte = BitmapFactory.decodeByteArray(
                                decodedString, 0, decodedString.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (decodedByte != null) {

                        Bitmap resizeBitmap;
                        resizeBitmap = Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70));


                        holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(resizeBitmap, 4, 10));
                    } else {

                        Bitmap defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                        Bitmap resizeBitmap = Bitmap.createScaledBitmap(defaultbmp, getAdaptedPiexel(70), getAdaptedPiexel(70), true);

                        holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(resizeBitmap, 4, 10));
                        defaultbmp.recycle();
                    }
                }
            }
            else {
                // The shared item field is overwritten on every call, so it holds only the row
                // drawn most recently.
                item = getItem(position);

                holder.description.setText(item.title);

                byte[] decodedString;

                // item.image is the Base64 ThumbnailBytes text copied in showCategoryList.
                decodedString = Base64.decode(item.image, Base64.DEFAULT);
                Bitmap decodedByte = null;
                try {
                    decodedByte = BitmapFactory.decodeByteArray(
                            decodedString, 0, decodedString.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (decodedByte != null) {

                    Bitmap resizeBitmap;
                    resizeBitmap = Utility.getResizedBitmap(decodedByte, getAdaptedPiexel(70), getAdaptedPiexel(70));


                    holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(resizeBitmap, 4, 10));
                } else {

                    Bitmap defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(defaultbmp, getAdaptedPiexel(70), getAdaptedPiexel(70), true);

                    holder.img_logo.setImageBitmap(Utility.roundRectangleBmp(resizeBitmap, 4, 10));
                    defaultbmp.recycle();
                }
            }

            return convertView;
        }
    }

    /**
     * Converts dp to pixels, with the + 0.5f rounding to nearest before truncation. Example: 70 dp
     * at density 2.0 gives 140.5, truncated to 140, and at density 2.625 gives 184.25, truncated
     * to 184.
     */
    private int getAdaptedPiexel(int dps) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);

        return pixels;
    }

}
