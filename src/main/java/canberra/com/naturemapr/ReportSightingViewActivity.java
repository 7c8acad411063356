/*
 * Edits one saved sighting from the Sightings.plist store. onCreate wires every widget through
 * lazy getters, viewWillAppear loads the sighting at the intent's index into the form, and
 * onBtnSave validates the form, writes the values back into the same map, saves the whole list and
 * finishes. The form cascades project, category group, category, sub category and species, and
 * each pick keeps a string ID plus a matching previous ID used to spot a change and drop dependent
 * choices. checkAttributes rebuilds the per-category attribute widgets and repositions the
 * sections by rewriting top margins, so it runs after any change that alters which sections show.
 * Lookups go through Utility.sharedInstance caches keyed by project ID.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the project label and as the editor-action listener for the
 * category fields that register it. Most state lives in fields shared between the touch handlers,
 * the list click handlers and checkAttributes, so the order in which those handlers run decides
 * what is shown and saved.
 */
public class ReportSightingViewActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener{
    TextView txtSelectedProject;
    EditText txtLocation;
    EditText txtViewDescription;
    TextView txtAbundance;
    EditText txtExactAbundance;
    EditText txtCategoryGroup, txtCategory, txtSubCategory, txtSpecies;

    RelativeLayout viewCategoryGroup, viewCategory, viewSubCategory, viewSpecies, scrollView;
    RelativeLayout viewAbundance;
    RelativeLayout viewExactAbundance;
    LinearLayout viewLocation;
    LinearLayout viewDescription;

    RadioGroup observeGroup;
    RadioButton btnObserved, btnUnObserved;
    RadioGroup speciesSelGroup;
    RadioButton btnKnownSpecies, btnUnKnownSpecies;
    /**
     * Holds the name of the field that last opened a picker, such as "Abundance", "Category" or
     * "Species"; the touch handlers and onClick assign it.
     */
    String selectedField;

    ImageView imgLogo;
    Spinner selectProjectSpinner;

    Spinner abundanceSpinner;
    /**
     * Project ID in effect before the latest spinner pick; onClickSelectProjectSpinner compares
     * the new ID against it to decide whether to wipe the category, species and abundance choices.
     */
    int prevProjectID;
    ArrayAdapter<String> projectsSpinnerDataAdapter;
    ArrayAdapter<String> abundanceSpinnerDataAdapter;
    /**
     * Each list adapter is bound to its matching *SpinnerFood list, so the filter methods change
     * that list in place and call notifyDataSetChanged instead of building a new adapter.
     */
    ArrayAdapter<String> categoryGroupListAdapter;
    ArrayAdapter<String> categoryListAdapter;
    ArrayAdapter<String> subcategoryListAdapter;
    ArrayAdapter<String> speciesListAdapter;

    /**
     * Display names for the project spinner, one per entry in arrOpenProjects, so a spinner
     * position indexes straight into that JSON array.
     */
    List<String> projectsSpinnerFoods;
    List<String> abundanceSpinnerFood;
    List<String> categoryGroupSpinnerFood;
    List<String> categorySpinnerFood;
    List<String> subcategorySpinnerFood;
    List<String> speciesSpinnerFood;

    LinearLayout saveBtnContainer;
    LinearLayout saveBottom;
    LinearLayout tblCategoryGroupContainer, tblCategoryContainer, tblSubCategoryContainer, tblSpeciesContainer;
    ListView tblCategoryGroup, tblCategory, tblSubCategory, tblSpecies;
    LinearLayout spinnerWrap;
    LinearLayout lblPresence;
    LinearLayout lblOtherInfo;
    LinearLayout lblImages;
    LinearLayout backButton;
    HorizontalScrollView imagePanel;
    RelativeLayout imageViewContainer;
    LinearLayout mainBG;

    /**
     * Selected IDs are kept as strings: empty means nothing chosen, and several checks also treat
     * "0" as none. Each strPrev* copy holds the last confirmed choice, so a pick that differs from
     * it can clear whatever depended on the old one.
     */
    String strCategoryGroupId="", strPrevCategoryGroupId="";
    String strCategoryId="";
    String strPrevCategoryID="";
    String strSubCategoryId="";
    String strPrevSubCategoryId="";
    String strSpeciesId;
    String strAbundanceId;
    String strPrevAbundanceId;
    String strExactAbundance;
    /**
     * uploadProjectID of 0 means no project; onBtnSave and onSpeciesRadio refuse to go on while it
     * is 0. sightingArrayIdx picks the sighting being edited in sightingInfoArray.
     */
    int uploadProjectID, sightingArrayIdx;
    List <Map <String, Object>> arrSpecies, arrCategoryGroup, arrCategory, arrSubCategory, arrAbundance;
    /**
     * Each filtered list stays index-aligned with its *SpinnerFood display list, so a ListView row
     * position selects the matching record from these lists.
     */
    List <Map <String, Object>> arrSpeciesFiltered, arrCategoryGroupFiltered, arrCategoryFiltered, arrSubCategoryFiltered;
    /**
     * Projects the user may report against, rebuilt by checkProjectsInfo on each call.
     */
    JSONArray arrOpenProjects;
    List <Map <String, Object>> arrAttributes;
    /**
     * Attribute widgets that checkAttributes added to scrollView; they are kept here so the next
     * rebuild can detach them and onBtnSave can read their values.
     */
    List <Object> arrBoolAttributeView;
    List <Object> arrTextAttributeView;
    List <Object> arrDropdownAttributeView;
    TextView titleBar;
    JSONObject selectedProjectInfo;
    /**
     * categoryHasSubCategory starts null and is only assigned in checkAttributes, so that method
     * has to run before onBtnSave or getCategorySpecies unboxes it; viewWillAppear makes that
     * first call.
     */
    Boolean projectHasCategoryGroup = false, categoryHasSubCategory;
    /**
     * Every sighting is a map from key to a List; scalar fields such as SightingProjectID or
     * CategoryID sit at element 0, while the attribute keys hold lists of many IDs or values.
     */
    List<Map<String, List<Object>>> sightingInfoArray;
    String[] ImagefileArray;
    String strAlbumName;
    /**
     * Gate for onClickSelectProjectSpinner; spinner selections delivered while it is false are
     * ignored.
     */
    boolean realClickSelectProject;
    boolean isKnownSpecies;
    /**
     * True when the user reports not seeing the species; stored as SpeciesAbundanceExact -1.
     */
    boolean isUnobserved;
    /**
     * Set from the intent; when true, leaving this screen shows MainActivity's loading indicator.
     */
    boolean bFromAlbumList;
    /**
     * When true, fetchImages does nothing and checkAttributes hides the image label and panel.
     */
    boolean bReportWithoutPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sighting_view);
        // The getters must all run before viewWillAppear reads the widgets, and their order
        // matters: getBtnObserved has to come before getBtnUnObserved, which checks btnObserved's
        // id, and getTxtSelectedProject creates the project spinner list that checkProjectsInfo
        // later refills.
        titleBar = getTitleBar();
        // Keeps the soft keyboard closed when the screen opens, even though several EditTexts can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The filtered lists are created here because the filter methods and row click handlers
        // call size() on them before any lookup has filled them.
        arrCategoryGroupFiltered = new ArrayList<>();
        arrCategoryFiltered = new ArrayList<>();
        arrSubCategoryFiltered = new ArrayList<>();
        arrSpeciesFiltered = new ArrayList<>();

        backButton = getBackButton();
        viewCategoryGroup = getViewCategoryGroup();
        viewCategory = getViewCategory();
        viewSubCategory = getViewSubCategory();
        viewSpecies = getViewSpecies();
        viewAbundance = getViewAbundance();
        viewExactAbundance = getViewExactAbundance();
        viewLocation = getViewLocation();
        viewDescription = getViewDescription();

        observeGroup = getObserveGroup();
        btnObserved = getBtnObserved();
        btnUnObserved = getBtnUnObserved();
        speciesSelGroup = getSpciesSelGroup();
        btnKnownSpecies = getBtnKnownSpecies();
        btnUnKnownSpecies = getBtnUnKnownSpecies();

        txtCategoryGroup = getTxtCategoryGroup();
        tblCategoryGroupContainer = getTblCategoryGroupContainer();
        txtCategory = getTxtCategory();
        tblCategoryContainer = getTblCategoryContainer();
        txtSubCategory = getTxtSubCategory();
        tblSubCategoryContainer = getTblSubCategoryContainer();
        txtSpecies = getTxtSpecies();
        tblSpeciesContainer = getTblSpeciesContainer();

        txtLocation = getTxtLocation();
        txtAbundance = getTxtAbundance();
        txtExactAbundance = getTxtExactAbundance();
        txtSelectedProject = getTxtSelectedProject();
        txtViewDescription = getTxtViewDescription();
        lblPresence = getLblPresence();
        lblOtherInfo = getLblOtherInfo();
        lblImages = getLblImages();
        imageViewContainer = getImageViewContainer();
        imagePanel = getImagePanel();
        saveBtnContainer = getSaveBtnContainer();
        saveBottom = getSaveBottom();
        scrollView = getScrollView();
        mainBG = getMainBG();

        // Intent extras under the keys strAlbumName, formAlbumlist and ReportWithoutPhoto; missing
        // booleans default to false.
        strAlbumName = getIntent().getStringExtra("strAlbumName");
        bFromAlbumList = getIntent().getBooleanExtra("formAlbumlist", false);
        bReportWithoutPhoto = getIntent().getBooleanExtra("ReportWithoutPhoto", false);
        // Runs once per creation; onResume only refreshes enabled state and layout through
        // onSpeciesRadio(null).
        viewWillAppear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null skips the radio-button checks, so this only reapplies the enabled state and
        // rebuilds the attribute layout when the screen comes back.
        onSpeciesRadio(null);
    }

    /**
     * Handles taps on the known and unknown species buttons. Choosing known needs a project and a
     * project whose last cache date differs from the fixed default that checkProjectsInfo also
     * tests; otherwise the button is deselected, an alert shows, and isKnownSpecies stays as it
     * was.
     */
    private void onSpeciesRadio(View view) {
        if(view != null) {
            if (view.equals(btnUnKnownSpecies)) {
                isKnownSpecies = false;
            } else if (view.equals(btnKnownSpecies)) {
                if (uploadProjectID == 0) {
                    view.setSelected(false);
                    MainActivity.showAlert(this, "", "Please select a project for the sighting");
                    return;
                } else if(Utility.getLastCacheDateForProjectWithProjectID(uploadProjectID).equals("2015-01-01")) {
                    view.setSelected(false);
                    MainActivity.downloadAlert(this, Constant.kFirstCacheAlertTitle, Constant.kFirstCacheAlertText);
                    return;
                }
                isKnownSpecies = true;
            }
        }
        setSpeciesInfoEditingStatus();
        checkAttributes();
    }
    /**
     * Fills the form from the stored sighting. The download alert appears only when the network is
     * up and APIClass reports location or species data due for an update; loading goes on either
     * way.
     */
    private void viewWillAppear(){
        if (MainActivity.isNetworkAvailable(this) && (APIClass.sharedInstance.isLocationNeedToUpdate ||
                APIClass.sharedInstance.isSpeciesNeedToUpdate)) {
            MainActivity.downloadAlert(this, Constant.kFirstCacheAlertTitle, Constant.kFirstCacheAlertText);
        }
        arrAttributes = new ArrayList<>();
        arrBoolAttributeView = new ArrayList<>();
        arrTextAttributeView = new ArrayList<>();
        arrDropdownAttributeView = new ArrayList<>();

        // fetchImages runs before strAlbumName is replaced below, so the image folder comes from
        // the intent extra read in onCreate, not from the sighting's SightingDate.
        fetchImages();
        arrOpenProjects = new JSONArray();
        // The whole list is read here and written back whole by Utility.saveArrayToPlistWithArray;
        // the index defaults to 0 when the intent carries none.
        sightingInfoArray = Utility.getArrayFromFileWithFileName("Sightings.plist");
        sightingArrayIdx = getIntent().getIntExtra("sightingArrayIdx", 0);
        strAlbumName = (String) sightingInfoArray.get(sightingArrayIdx).get("SightingDate").get(0);
        selectedProjectInfo = null;

        // The stored project ID has to be an Integer for this cast; prevProjectID starts equal so
        // a spinner pick of the same project keeps the current choices.
        uploadProjectID = (int) sightingInfoArray.get(sightingArrayIdx).get("SightingProjectID").get(0);
        prevProjectID = uploadProjectID;

        isKnownSpecies = (boolean) sightingInfoArray.get(sightingArrayIdx).get("IsKnownSpecies").get(0);
        // checkProjectsInfo may force isKnownSpecies to true when the project has exactly one
        // parent category, overriding the stored flag read just above.
        checkProjectsInfo();

        // A sighting without SpeciesGroupID gets a one-element list holding 0, so later set(0,
        // ...) calls have an element to replace.
        if(sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID") == null){
            sightingInfoArray.get(sightingArrayIdx).put("SpeciesGroupID", new ArrayList<>());
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID").add(0);
        }

        Map <String, Object> dic;
        if (isKnownSpecies) {
            btnKnownSpecies.setSelected(true);
            speciesSelGroup.check(btnKnownSpecies.getId());

            // The %d pattern needs CategoryID to be stored as an integer type.
            strPrevCategoryID = strCategoryId = String.format("%d", sightingInfoArray.get(sightingArrayIdx).get("CategoryID").get(0));
            dic = Utility.sharedInstance.getCategoryInfoWithCategoryID(strCategoryId, uploadProjectID);
            // A category missing from the cache has no group.
            strPrevCategoryGroupId = strCategoryGroupId = dic == null ? "0" : (String) dic.get("GroupID");
            // Writes the group derived from the cache back into the sighting map in memory; it
            // reaches disk only with the next save.
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID").set(0, Integer.parseInt(strCategoryGroupId));
            if(!strCategoryGroupId.equals("0")){
                Map <String, Object> groupDic = Utility.sharedInstance.getCategoryGroupInfoWithGroupID(strCategoryGroupId, uploadProjectID);
                if(groupDic != null)
                    txtCategoryGroup.setText((String) groupDic.get("DescriptionPlural"));
            }
            else{
                txtCategoryGroup.setText("");
            }
            viewCategory.setEnabled(true);
            String parentCategoryId = "0";
            if(dic != null){
                parentCategoryId = (String) dic.get("ParentCategoryID");
            }

            // A stored CategoryID may be a sub category: when the cache gives a ParentCategoryID
            // other than "0", the stored ID moves to strSubCategoryId and the parent becomes
            // strCategoryId. Example: stored 57 with parent "12" gives sub category "57" and
            // category "12", the reverse of onBtnSave storing the sub category ID as CategoryID.
            if(!parentCategoryId.equals("0")){
                strPrevSubCategoryId = strSubCategoryId = strCategoryId;
                strPrevCategoryID = strCategoryId = String.format("%s", parentCategoryId);
                txtSubCategory.setText((String) dic.get("Description"));
                txtSubCategory.setEnabled(true);
                Map <String, Object> parentCategoryDic = Utility.sharedInstance.getCategoryInfoWithCategoryID(strCategoryId, uploadProjectID);
                if (parentCategoryDic != null) {
                    txtCategory.setText((String) parentCategoryDic.get("Description"));
                    txtCategory.setEnabled(true);
                }
            }
            else{
                txtCategory.setText(dic == null ? "" : (String) dic.get("Description"));
                txtCategory.setEnabled(true);
            }

            // A stored 0 formats as "0", which is not empty, so the lookup runs; an ID missing
            // from the cache leaves the species field blank.
            strSpeciesId = String.format("%s", sightingInfoArray.get(sightingArrayIdx).get("CategorySpeciesID").get(0));

            if (strSpeciesId.length() > 0 && !strSpeciesId.equals("")) {
                dic = Utility.sharedInstance.getSpeciesCategoryWithSpeciesID(strSpeciesId, uploadProjectID);
                if (dic != null) {
                    txtSpecies.setText((String) dic.get("ScientificName"));
                }
                else{
                    txtSpecies.setText("");
                }
            }
            else{
                txtSpecies.setText("");
            }
            viewSpecies.setEnabled(true);
        } else {
            btnUnKnownSpecies.setSelected(true);

            viewCategory.setEnabled(false);
            txtCategory.setText("");

            viewSpecies.setEnabled(false);
            txtSpecies.setText("");
        }

        // SpeciesAbundanceExact 0 shows as an empty exact field, -1 marks an unobserved sighting,
        // and any other count is shown as typed.
        strExactAbundance = String.format("%s", sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceExact").get(0));
        if(Integer.parseInt(strExactAbundance) == 0 || strExactAbundance.equals("")){
            txtExactAbundance.setText("");
        }
        else {
            txtExactAbundance.setText(strExactAbundance);
        }
        // The -1 case selects the not-observed button and disables both abundance inputs, as
        // setAbundanceTextState does.
        if(Integer.parseInt(strExactAbundance) == -1){
            observeGroup.check(btnUnObserved.getId());
            isUnobserved = true;
            btnObserved.setSelected(false);
            viewAbundance.setEnabled(false);
            txtAbundance.setEnabled(false);
            txtAbundance.setText("");
            txtExactAbundance.setEnabled(false);
            txtExactAbundance.setText("");
            strAbundanceId = "0";
        }
        else{
            observeGroup.check(btnObserved.getId());
            isUnobserved = false;
            btnObserved.setSelected(true);
            viewAbundance.setEnabled(true);
            txtAbundance.setEnabled(true);
            txtExactAbundance.setEnabled(true);
        }
        // strAbundanceId is read again here, replacing the "0" set in the unobserved branch above,
        // so the stored type ID is what stays in the field.
        strAbundanceId = String.format("%s", sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceTypeID").get(0));
        strPrevAbundanceId = String.format("%s", strAbundanceId);
        // Type "0" means none chosen, so the field stays blank rather than looking up a
        // description.
        if(!strAbundanceId.equals("0")){
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID(strAbundanceId).get("Description"));
        }
        else{
            txtAbundance.setText("");
        }

        // SightingNote fills txtLocation, hinted as private notes, and SightingDescription fills
        // the public notes field.
        txtLocation.setText((String)sightingInfoArray.get(sightingArrayIdx).get("SightingNote").get(0));
        txtViewDescription.setText((String)sightingInfoArray.get(sightingArrayIdx).get("SightingDescription").get(0));
        txtViewDescription.setHint("Notes (public)");

        setSpeciesInfoEditingStatus();
        // All four dropdown tables start hidden; the field touch handlers open them on demand.
        tblCategoryGroupContainer.setVisibility(View.GONE);
        tblCategoryContainer.setVisibility(View.GONE);
        tblSubCategoryContainer.setVisibility(View.GONE);
        tblSpeciesContainer.setVisibility(View.GONE);

        // checkAttributes lays out the sections for the state just loaded, after which
        // MainActivity's loading indicator is cleared.
        checkAttributes();
        MainActivity.hideLoading();
    }
    /**
     * Applies enabled state and hints to the cascade from isKnownSpecies. The known branch only
     * enables fields and does not clear them; the unknown branch blanks every cascade field, hides
     * all four tables and empties the group, category and sub category IDs, while strSpeciesId
     * keeps its value.
     */
    private void setSpeciesInfoEditingStatus(){
        if(isKnownSpecies){

            // projectHasCategoryGroup starts false and is set by checkProjectsInfo or
            // callGetCategoryGroups.
            if(projectHasCategoryGroup) {
                viewCategoryGroup.setVisibility(View.VISIBLE);
                txtCategoryGroup.setHint("Select a category group...");
                txtCategoryGroup.setEnabled(true);
                txtCategory.setEnabled(true);
                viewCategoryGroup.setEnabled(true);
            }
            else {
                txtCategory.setHint("Select a category...");
                viewCategoryGroup.setVisibility(View.GONE);
                txtCategory.setEnabled(true);
            }
            // Species input is unlocked only once the category text is non-empty, so a species
            // cannot be picked before a category.
            if(!txtCategory.getText().toString().equals("")){
                txtSubCategory.setHint("Select a sub category...");
                viewSpecies.setEnabled(true);
                txtSpecies.setHint("Select a Species...");
                txtSpecies.setEnabled(true);
            }
        }
        else {
            if(projectHasCategoryGroup) {
                viewCategoryGroup.setVisibility(View.VISIBLE);
            }
            else {
                viewCategoryGroup.setVisibility(View.GONE);
            }
            tblCategoryGroupContainer.setVisibility(View.GONE);
            viewCategoryGroup.setEnabled(false);
            txtCategoryGroup.setText("");
            txtCategoryGroup.setHint("Group...");
            txtCategoryGroup.setEnabled(false);
            tblCategoryContainer.setVisibility(View.GONE);
            viewCategory.setEnabled(false);
            txtCategory.setText("");
            txtCategory.setHint("Category...");
            txtCategory.setEnabled(false);
            tblSubCategoryContainer.setVisibility(View.GONE);
            viewSubCategory.setEnabled(false);
            txtSubCategory.setText("");
            txtSubCategory.setHint("Sub category...");
            txtSubCategory.setEnabled(false);
            tblSpeciesContainer.setVisibility(View.GONE);
            viewSpecies.setEnabled(false);
            txtSpecies.setText("");
            txtSpecies.setHint("Species...");
            txtSpecies.setEnabled(false);

            strCategoryGroupId = "";
            strCategoryId = "";
            strSubCategoryId = "";
        }
    }
    /**
     * Reloads groups for the current project and sets projectHasCategoryGroup: true for a
     * non-empty list, false for an empty one without an alert, and false with an alert when the
     * cache returns null.
     */
    private void callGetCategoryGroups(){
        arrCategoryGroup = Utility.sharedInstance.getCategoryGroupWithSiteID(uploadProjectID);
        if(arrCategoryGroup != null) {
            if (arrCategoryGroup.size() > 0) {
                projectHasCategoryGroup = true;
            }
            else{
                projectHasCategoryGroup = false;
            }
        }
        else{
            projectHasCategoryGroup = false;
            MainActivity.showAlert(ReportSightingViewActivity.this, "Failure", "There are no category group to select");
            dismissKeyboard(txtCategoryGroup);
        }
    }
    /**
     * With groups, categories come from the chosen group and stay null until a group other than
     * "0" is chosen; without groups, the project's parent categories are loaded. Only a non-null
     * empty result raises the alert; a null list is left for the caller.
     */
    private void callGetCategories(){
        if(projectHasCategoryGroup){
            if(!strCategoryGroupId.equals("") && !strCategoryGroupId.equals("0")) {
                arrCategory = Utility.sharedInstance.getParentCategoryListInGroup(uploadProjectID, Integer.parseInt(strCategoryGroupId));
            }
            else{
                if(arrCategory != null)
                    arrCategory.clear();
                arrCategory = null;
            }
        }
        else{
            arrCategory = Utility.sharedInstance.getParentSpeciesCategoryWithSiteID(uploadProjectID);
        }

        if(arrCategory != null && arrCategory.size() <= 0) {
            MainActivity.showAlert(ReportSightingViewActivity.this, "Failure", "There are no categories to select");
            dismissKeyboard(txtCategory);
        }
    }
    /**
     * Loads nothing itself: checkAttributes fills arrSubCategory for the current category, so this
     * only alerts when that list is empty.
     */
    private void callGetSubCategories(){
        if(arrSubCategory.size() <= 0) {
            MainActivity.showAlert(ReportSightingViewActivity.this, "Failure", "There are no categories to select");
            dismissKeyboard(txtCategory);
        }
    }
    /**
     * Clears focus first so the field stops holding input, then asks InputMethodManager to hide
     * the keyboard attached to that field's window.
     */
    public void dismissKeyboard(View editView) {
        editView.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    /**
     * Builds a thumbnail for each existing file in the album folder under Utility's fetchPath.
     * Each bitmap is cut to a square the height of imagePanel with corner radius 8 and placed by
     * left margin. Example: a panel height of 200 gives margins 0, 230 and 460 for three images,
     * as each image after index 0 adds the height plus 30.
     */
    private void fetchImages(){
        // Nothing is loaded for a photo-less report or when no album name was passed in.
        if(bReportWithoutPhoto ||(strAlbumName ==null || strAlbumName.length() == 0))
            return;

        String imagePath  = String.format("%s%s%s%s", Utility.sharedInstance.fetchPath(), File.separator, strAlbumName, File.separator);
        File dir = new File(imagePath);
        ImagefileArray = dir.list();
        int xpos = 0;

        for (int i=0; i<ImagefileArray.length; i++)
        {
            String fileName = String.format("%s%s", imagePath, ImagefileArray[i]);
            File imageFile = new File(fileName);
            if(imageFile.exists())
            {
                Bitmap myBitmap = Utility.decodeFromFile(imageFile.getAbsolutePath());
                ImageView myImage = new ImageView(this);
                myImage.setImageBitmap(Utility.roundRectangleBmpWithNewSize(myBitmap, getViewGroupHeight(imagePanel), getViewGroupHeight(imagePanel), 8));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getViewGroupHeight(imagePanel), getViewGroupHeight(imagePanel));
                if(i > 0){
                    xpos += getViewGroupHeight(imagePanel) + 30;
                }
                lp.leftMargin = xpos;
                myImage.setLayoutParams(lp);

                imageViewContainer.addView(myImage);
            }
        }
    }
    /**
     * Resolves the current project from the projects file, collects the projects open for
     * reporting into arrOpenProjects, and refreshes the spinner, the category-group flag and the
     * single-category shortcut. Any exception, from JSON reading or date parsing, is printed and
     * the rest of the method is skipped.
     */
    private void checkProjectsInfo(){
        String projects = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
        try {
            JSONArray projectInfoArray = new JSONArray(projects);
            // A non-empty list is replaced with a fresh one, so repeated calls do not append the
            // same projects twice.
            if(arrOpenProjects != null && arrOpenProjects.length() > 0){
                arrOpenProjects = new JSONArray();
            }
            // Generic button labels are set first and replaced below with the project's
            // SpeciesListNavName when the current project is found.
            btnObserved.setText("I observed species");
            btnObserved.setEnabled(true);
            btnUnObserved.setText("I didn`t observe species");
            btnUnObserved.setEnabled(true);

            for(int i=0; i<projectInfoArray.length(); i++){
                JSONObject project = projectInfoArray.getJSONObject(i);
                int projectID = project.getInt("ProjectID");
                // The entry matching uploadProjectID becomes selectedProjectInfo, which
                // checkAttributes reads for AllowNegativeSightings and ShowPrivateNotes.
                if(uploadProjectID == projectID){
                    selectedProjectInfo = project;
                    txtSelectedProject.setTextColor(Color.parseColor("#6fb631"));
                    txtSelectedProject.setText(project.getString("ProjectName"));
                    String imageURLString = project.getString("ImageUrl");
                    // Logo loading falls back to no_image both while loading and on error; an
                    // exception from starting the load is swallowed.
                    try {
                        Picasso.with(this).load(imageURLString).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgLogo);
                    }
                    catch (Exception e) {
                        e.getMessage();
                    }
                    btnObserved.setText(String.format("I observed %s", selectedProjectInfo.getString("SpeciesListNavName")));
                    btnObserved.setEnabled(true);
                    btnUnObserved.setText(String.format("I didn`t observe %s", selectedProjectInfo.getString("SpeciesListNavName")));
                    btnUnObserved.setEnabled(true);
                }
                // A project counts as open only when its last cache date differs from the fixed
                // default and it either has no ActiveFromDate or today falls between its from and
                // to dates as judged by Utility.dateIsBetween.
                String lastCacheDate = Utility.getLastCacheDateForProjectWithProjectID(projectID);
                if(!lastCacheDate.equals("2015-01-01")) {
                    if (project.getString("ActiveFromDate").equals("")){
                        arrOpenProjects.put(project);
                    }
                    else{
                        // Dates use day, short month name and year, the month named in English.
                        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.US);
                        Date today = new Date();
                        // A date that does not parse throws, and the outer catch then skips every
                        // later project and the category setup below.
                        Date openFromDate = format.parse(project.getString("ActiveFromDate"));
                        Date openToDate = format.parse(project.getString("ActiveToDate"));

                        if (Utility.dateIsBetween(today, openFromDate, openToDate)) {
                            arrOpenProjects.put(project);
                        }
                    }
                }
            }
            if(arrOpenProjects.length() > 0){
                // The spinner list is refilled only when it already has entries;
                // getSelectProjectSpinner seeds one empty entry when arrOpenProjects was still
                // null, so the first call here replaces that entry with real names.
                if(projectsSpinnerFoods.size() > 0){
                    projectsSpinnerFoods.clear();
                    for(int i=0; i<arrOpenProjects.length(); i++){
                        try {
                            JSONObject project = arrOpenProjects.getJSONObject(i);
                            projectsSpinnerFoods.add(project.getString("ProjectName"));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    projectsSpinnerDataAdapter.notifyDataSetChanged();
                }
            }
            // Same flag logic as callGetCategoryGroups, but a null result raises no alert here.
            arrCategoryGroup = Utility.sharedInstance.getCategoryGroupWithSiteID(uploadProjectID);
            if(arrCategoryGroup != null) {
                if (arrCategoryGroup.size() > 0) {
                    projectHasCategoryGroup = true;
                }
                else{
                    projectHasCategoryGroup = false;
                }
            }
            else{
                projectHasCategoryGroup = false;
            }
            arrCategory = Utility.sharedInstance.getParentSpeciesCategoryWithSiteID(uploadProjectID);
            // A project with exactly one parent category locks the form to known species: the
            // species radio buttons are hidden, that category is preselected, and a change from
            // the last category clears the species and saved checkbox keys.
            if(arrCategory.size() == 1){
                isKnownSpecies = true;
                btnKnownSpecies.setSelected(true);
                btnUnKnownSpecies.setEnabled(false);
                btnKnownSpecies.setVisibility(View.GONE);
                btnUnKnownSpecies.setVisibility(View.GONE);
                txtCategory.setText((String) arrCategory.get(0).get("Description"));
                strCategoryId = (String) arrCategory.get(0).get("CategoryID");
                txtSpecies.setHint("Select a Species...");
                txtSpecies.setEnabled(true);

                // strPrevCategoryID normally holds a string, but both a null value and a different
                // ID blank the species and drop attribute keys before the new ID is remembered.
                if(strPrevCategoryID == null) {
                    txtSpecies.setText("");
                    strSpeciesId = "";
                    removeAttributeInfoFromSightingInfo();
                }
                else if(!strPrevCategoryID.equals(strCategoryId)) {
                    txtSpecies.setText("");
                    strSpeciesId = "";
                    removeAttributeInfoFromSightingInfo();
                }
                strPrevCategoryID = String.format("%s", strCategoryId);

                arrSpecies = Utility.sharedInstance.getCategorySpeciesWithID(Integer.parseInt(strCategoryId), uploadProjectID);
                // When that category has exactly one species it is filled in as well, leaving
                // nothing for the user to pick.
                if(arrSpecies != null){
                    if(arrSpecies.size() == 1){
                        txtSpecies.setText((String) arrSpecies.get(0).get("ScientificName"));
                        strSpeciesId = String.format("%s", arrSpecies.get(0).get("Species_ID"));
                    }
                }
            }
            else {
                // With zero or several parent categories the radio buttons are shown and unknown
                // species can be chosen again.
                btnUnKnownSpecies.setEnabled(true);
                btnKnownSpecies.setVisibility(View.VISIBLE);
                btnUnKnownSpecies.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Drops keys named after the current checkbox attribute views from the sighting map and saves
     * the plist at once. It uses attributeName, the Name with "?" and spaces removed that
     * checkAttributes assigns. With no checkbox views nothing is removed and nothing is saved.
     */
    private void removeAttributeInfoFromSightingInfo(){
        if(arrBoolAttributeView.size() > 0){
            for(int i=0; i<arrBoolAttributeView.size(); i++){
                AttributeView view  = (AttributeView)arrBoolAttributeView.get(i);
                sightingInfoArray.get(sightingArrayIdx).remove(view.attributeName);
            }
            Utility.saveArrayToPlistWithArray(sightingInfoArray, "Sightings.plist");
        }
    }
    /**
     * Like the other view getters, this finds the view once and keeps it in its field, so
     * onCreate's call and any later call return the same object.
     */
    private LinearLayout getLblImages() {
        if(lblImages == null){
            lblImages = (LinearLayout)findViewById(R.id.lblImages);
        }
        return lblImages;
    }

    /**
     * A tap on the scroll container's background closes open dropdown tables and the keyboard.
     */
    private RelativeLayout getScrollView() {
        if(scrollView == null){
            scrollView = (RelativeLayout) findViewById(R.id.scrollView);
            scrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                }
            });
        }
        return scrollView;
    }

    /**
     * Closes any open dropdown table, then the soft keyboard. Closing the species table scrolls
     * down by its height, undoing the upward scroll made when the species field opened it.
     */
    public void hideSoftKeyboard() {
        if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
            tblCategoryGroupContainer.setVisibility(View.GONE);
        }
        if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
            tblCategoryContainer.setVisibility(View.GONE);
        }
        if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
            tblSubCategoryContainer.setVisibility(View.GONE);
        }
        if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
            tblSpeciesContainer.setVisibility(View.GONE);
            scrollView.setScrollY(scrollView.getScrollY()+ getViewGroupHeight(tblSpeciesContainer));
        }
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught so the tables still close.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    private HorizontalScrollView getImagePanel() {
        if(imagePanel == null){
            imagePanel = (HorizontalScrollView) findViewById(R.id.imagePanel);
        }
        return imagePanel;
    }

    private RelativeLayout getImageViewContainer() {
        if(imageViewContainer == null){
            imageViewContainer = (RelativeLayout) findViewById(R.id.imageViewConatiner);
        }
        return imageViewContainer;
    }

    private LinearLayout getSaveBottom() {
        if(saveBottom == null){
            saveBottom = (LinearLayout) findViewById(R.id.saveButtonBottom);
        }
        return saveBottom;
    }
    /**
     * The save button is found and wired here by its own id, so saving works once this getter has
     * run in onCreate.
     */
    private LinearLayout getSaveBtnContainer() {
        if(saveBtnContainer == null){
            saveBtnContainer = (LinearLayout)findViewById(R.id.saveBtnContainer);
            TextView btnSave = (TextView)findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnSave();
                }
            });
        }

        return saveBtnContainer;
    }
    /**
     * The private notes field; checkAttributes shows or hides its row from the project's
     * ShowPrivateNotes flag.
     */
    private EditText getTxtLocation() {
        if(txtLocation == null){
            txtLocation = (EditText)findViewById(R.id.txtlocation);
            txtLocation.setHint("Notes (private)");
        }
        return txtLocation;
    }
    /**
     * Validates, writes every form value into the current sighting map, saves the whole list and
     * finishes. Checks run in order: a project, then for known species a category other than empty
     * or "0", then an abundance type unless the sighting is unobserved; the first failure alerts
     * and returns with nothing written.
     */
    private void onBtnSave() {
        if (uploadProjectID == 0) {
            MainActivity.showAlert(this, "", "Please select a project for the sighting");
            return;
        }
        if(isKnownSpecies){
            if(strCategoryId.equals("0") || strCategoryId.length() == 0){
                MainActivity.showAlert(this, "", "Please select the species category");
                return;
            }
            if(!isUnobserved && (strAbundanceId.length() == 0 || strAbundanceId.equals("0"))){
                MainActivity.showAlert(this, "", "Please select the abundance type");
                return;
            }
        }
        else {
            if(!isUnobserved && (strAbundanceId.length() == 0 || strAbundanceId.equals("0"))){
                MainActivity.showAlert(this, "", "Please select the abundance type");
                return;
            }
        }

        // The project ID is written first because every later branch depends on the project being
        // valid.
        sightingInfoArray.get(sightingArrayIdx).get("SightingProjectID").set(0, uploadProjectID);

        if(sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID") == null){
            sightingInfoArray.get(sightingArrayIdx).put("SpeciesGroupID", new ArrayList<>());
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID").add(0);
        }

        if (isKnownSpecies) {
            sightingInfoArray.get(sightingArrayIdx).get("IsKnownSpecies").set(0, true);
            // When the category has sub categories and one was picked, the sub category ID is
            // stored as CategoryID; viewWillAppear reverses this through ParentCategoryID.
            // Example: category "12" with sub category "57" saves 57, and with no sub category
            // picked it saves 12.
            if(categoryHasSubCategory){
                if(strSubCategoryId.equals("0") || strSubCategoryId.equals("")) {
                    sightingInfoArray.get(sightingArrayIdx).get("CategoryID").set(0, Integer.parseInt(strCategoryId));
                }
                else {
                    sightingInfoArray.get(sightingArrayIdx).get("CategoryID").set(0, Integer.parseInt(strSubCategoryId));
                }
            }
            else{
                sightingInfoArray.get(sightingArrayIdx).get("CategoryID").set(0, Integer.parseInt(strCategoryId));
            }
            // An empty species ID is stored as 0 so Integer.parseInt has a number to read.
            if(strSpeciesId.equals(""))
                strSpeciesId = "0";
            sightingInfoArray.get(sightingArrayIdx).get("CategorySpeciesID").set(0, Integer.parseInt(strSpeciesId));
            // A project without category groups leaves strCategoryGroupId empty, stored as 0.
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID").set(0, strCategoryGroupId.equals("") ? 0 : Integer.parseInt(strCategoryGroupId));
        } else {
            // An unknown species stores 0 for category, species and group, whatever the cascade
            // fields last held.
            sightingInfoArray.get(sightingArrayIdx).get("IsKnownSpecies").set(0, false);

            sightingInfoArray.get(sightingArrayIdx).get("CategoryID").set(0, 0);
            sightingInfoArray.get(sightingArrayIdx).get("CategorySpeciesID").set(0, 0);
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesGroupID").set(0, 0);
        }

        // checkBoxArray is the list held in the sighting map, so clearing and adding to it edits
        // the stored sighting in place; only checked boxes are kept, by attribute ID.
        List <Object> checkBoxArray = sightingInfoArray.get(sightingArrayIdx).get("SightingBoolAttributesArray");
        checkBoxArray.clear();
        if(arrBoolAttributeView.size() > 0) {
            int count = 0;
            for (int i = 0; i < arrBoolAttributeView.size(); i++) {
                AttributeView attView = (AttributeView) arrBoolAttributeView.get(i);
                if (attView.isChecked) {
                    checkBoxArray.add(attView.attributeID);
                    sightingInfoArray.get(sightingArrayIdx).get("SightingBoolAttributesArray").set(count, attView.attributeID);
                    count++;
                }
            }
        }

        // Text attributes are stored as two parallel lists, ID at index n matching value at index
        // n; empty inputs are left out of both so their lengths stay equal. Example: attribute 5
        // holding "adult" and attribute 6 left blank save IDs [5] and values ["adult"].
        List <Object> textBoxIDArray = sightingInfoArray.get(sightingArrayIdx).get("SightingTextAttributeIDArray");
        textBoxIDArray.clear();
        List <Object> textBoxValueArray = sightingInfoArray.get(sightingArrayIdx).get("SightingTextAttributeValueArray");
        textBoxValueArray.clear();
        if(arrTextAttributeView.size() > 0) {
            int count = 0;
            for (int i = 0; i < arrTextAttributeView.size(); i++) {
                AttributeTextView attView = (AttributeTextView) arrTextAttributeView.get(i);
                String attTextValue = attView.getTextAttributeValue();
                if (attTextValue.length() > 0) {
                    textBoxIDArray.add(attView.attributeID);
                    textBoxValueArray.add(String.format("%s", attTextValue));

                    sightingInfoArray.get(sightingArrayIdx).get("SightingTextAttributeIDArray").set(count, attView.attributeID);
                    sightingInfoArray.get(sightingArrayIdx).get("SightingTextAttributeValueArray").set(count, String.format("%s", attTextValue));
                    count++;
                }
            }
        }

        // Dropdowns store the chosen option ID, not the attribute ID, and only IDs above 0;
        // checkAttributes matches these back against each dropdown's option list.
        List <Object> dropdownArray = sightingInfoArray.get(sightingArrayIdx).get("SightingOptionAttributeArray");
        dropdownArray.clear();
        if(arrDropdownAttributeView.size() > 0) {
            int count = 0;
            for (int i = 0; i < arrDropdownAttributeView.size(); i++) {
                AttributeDropdownView attView = (AttributeDropdownView) arrDropdownAttributeView.get(i);
                if (attView.selectedAttributeOptionID > 0) {
                    dropdownArray.add(attView.selectedAttributeOptionID);

                    sightingInfoArray.get(sightingArrayIdx).get("SightingOptionAttributeArray").set(count, attView.selectedAttributeOptionID);
                    count++;
                }
            }
        }
        // The species display name is saved alongside its ID from whatever the species field
        // shows.
        sightingInfoArray.get(sightingArrayIdx).get("CategorySpeciesName").set(0, txtSpecies.getText().toString());

        // Unobserved saves -1; otherwise a typed count is parsed, and an empty field saves 0,
        // which viewWillAppear shows again as blank.
        if (isUnobserved) {
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceExact").set(0, -1);
        } else if (txtExactAbundance.getText().toString().length() > 0) {
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceExact").set(0, Integer.parseInt(txtExactAbundance.getText().toString()));
        } else {
            sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceExact").set(0, 0);
        }
        // The abundance type is saved as an integer, so strAbundanceId has to hold digits by this
        // point.
        sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceTypeID").set(0, Integer.parseInt(strAbundanceId));

        sightingInfoArray.get(sightingArrayIdx).get("SightingNote").set(0, txtLocation.getText().toString());
        sightingInfoArray.get(sightingArrayIdx).get("SightingDescription").set(0, txtViewDescription.getText().toString());

        Utility.saveArrayToPlistWithArray(sightingInfoArray, "Sightings.plist");

        // The activity finishes right after saving; when it was opened from the album list,
        // MainActivity's loading indicator is shown for the return.
        finish();
        if (bFromAlbumList)
            MainActivity.show_LoadingIndicator("Loading...", MainActivity.sharedInstance);
    }

    @Override
    public void onClick(View v) {
        if(!v.equals(txtCategory) && !v.equals(txtSpecies)){
            if(v.equals(txtAbundance)){
                selectedField = "Abundance";
                getAbundanceTypes();
            }
            else if(v.equals(txtSelectedProject)){

                if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
                    tblCategoryGroupContainer.setVisibility(View.GONE);
                }
                if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
                    tblCategoryContainer.setVisibility(View.GONE);
                }
                if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
                    tblSubCategoryContainer.setVisibility(View.GONE);
                }
                if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
                    tblSpeciesContainer.setVisibility(View.GONE);
                    scrollView.setScrollY(scrollView.getScrollY() + getViewGroupHeight(tblSpeciesContainer));
                }
                selectedField = "txtSelectProjects";
                checkProjectsInfo();

                if(arrOpenProjects.length() == 0) {
                    MainActivity.showAlert(this, "Failure", "There are no Projects Data to select. Please activate a Project you want Browse Projects screen");
                }
                else{
                    mimicSelectProjectSpiner();
                }
            }
            else if(v.equals(txtExactAbundance)){
                selectedField = "ExactAbundance";
            }
            else if(v.equals(selectProjectSpinner)){
                realClickSelectProject = true;
            }
            else {
                selectedField = "";
            }
        }
    }
    //show alert dialog
    public void showAlert(String title, String msg) {
        // Alert with a single OK button that only dismisses; the category and species touch
        // handlers use it, while other messages go through MainActivity.showAlert.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);
        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myAlertDialog.show();
        Log.d("alert dialog", "I am run");
    }
    /**
     * Refills abundanceSpinnerFood with each type's Description in cache order;
     * onClickAbundanceSpinner later indexes arrAbundance with the spinner position, so both lists
     * have to stay in step. Null and empty results only alert and leave the old entries.
     */
    private void getAbundanceTypes() {
        arrAbundance = Utility.sharedInstance.getAbundanceTypes();
        if(arrAbundance ==  null) {
            MainActivity.showAlert(this, "Failure", "There are no types to select");
        }
        else if(arrAbundance.size() > 0){
            if(abundanceSpinnerFood != null && abundanceSpinnerFood.size() > 0)
                abundanceSpinnerFood.clear();
            for(int i=0 ;i<arrAbundance.size(); i++){
                abundanceSpinnerFood.add((String) arrAbundance.get(i).get("Description"));
            }
            abundanceSpinnerDataAdapter.notifyDataSetChanged();
        }
        else {
            MainActivity.showAlert(this, "Failure", "There are no types to select");
        }
    }

    /**
     * Species come from the sub category when checkAttributes found sub categories for the current
     * category, otherwise from the category; the chosen ID must parse as an integer.
     */
    private void getCategorySpecies(){
        if(categoryHasSubCategory) {
            arrSpecies = Utility.sharedInstance.getCategorySpeciesWithID(Integer.parseInt(strSubCategoryId), uploadProjectID);
        }
        else{
            arrSpecies = Utility.sharedInstance.getCategorySpeciesWithID(Integer.parseInt(strCategoryId), uploadProjectID);
        }
        if(arrSpecies ==  null) {
            MainActivity.showAlert(this, "Failure", "There are no species to select");
        }
        else if(arrSpecies.size() <= 0){
            MainActivity.showAlert(this, "Failure", "There are no species to select");
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(v.equals(txtExactAbundance)){
            changeAbundancyTypeIdWithNumber(Integer.parseInt(txtExactAbundance.getText().toString()));
        }
        tblCategoryContainer.setVisibility(View.GONE);
        tblSpeciesContainer.setVisibility(View.GONE);
        // Example: typing "fro" when the categories are Frogs and Froghoppers, in that order,
        // selects Frogs, because filtered entries keep the cache order.
        if(v.equals(txtCategory) && actionId == EditorInfo.IME_ACTION_DONE){
            filterCategoryTableWithString(v.getText().toString());
            if(v.getText().toString().length() > 0 && arrCategoryFiltered.size() > 0) {
                txtCategory.setText(categorySpinnerFood.get(0));
                strCategoryId = (String) arrCategoryFiltered.get(0).get("CategoryID");
                viewSpecies.setEnabled(true);
                txtSpecies.setHint("Select a Species...");
                txtSpecies.setEnabled(true);
                // A different category clears the species and the saved checkbox keys before the
                // new ID is remembered.
                if(!strPrevCategoryID.equals(strCategoryId)) {
                    txtSpecies.setText("");
                    strSpeciesId = "";
                    removeAttributeInfoFromSightingInfo();
                }
                strPrevCategoryID = String.format("%s", strCategoryId);
            }
            else{
                // No match clears both the text and the ID, so onBtnSave then reports a missing
                // category.
                txtCategory.setText("");
                strCategoryId = "";
            }
            checkAttributes();
            setAbundanceTextState();
        }
        if(v.equals(txtSpecies) && actionId == EditorInfo.IME_ACTION_DONE){
            tblSpeciesContainer.setVisibility(View.GONE);
            // The species table is closed here and the view scrolled by its height before the
            // filter runs on the typed text.
            scrollView.setScrollY(scrollView.getScrollY() - getViewGroupHeight(tblSpeciesContainer));
            filterSpeciesTableWithString(v.getText().toString());
            if(txtSpecies.getText().length() > 0 && arrSpeciesFiltered.size() > 0) {
                txtSpecies.setText((String) arrSpeciesFiltered.get(0).get("ScientificName"));
                strSpeciesId = String.format("%s", arrSpeciesFiltered.get(0).get("Species_ID"));
                dismissKeyboard(txtSpecies);
            }
            else{
                txtSpecies.setText("");
                strSpeciesId = "";
            }
            txtCategory.clearFocus();
        }
        return false;
    }
    /**
     * One listener class serves every spinner: it first hides the category and species tables,
     * then routes by the spinner's view id.
     */
    class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            tblCategoryContainer.setVisibility(View.GONE);
            tblSpeciesContainer.setVisibility(View.GONE);
            switch (parent.getId()) {
                case R.id.selectProjectSpinner:
                    onClickSelectProjectSpinner(pos);
                    break;
                case R.id.abundanceSpinner:
                    onClickAbundanceSpinner(pos);
                    break;
                case R.id.exactAbundanceSpinner:
                    onClickExactAbundanceSpinner(pos);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Applies a spinner pick as the sighting's project, but only while realClickSelectProject is
     * true; a touch on the spinner, mimicSelectProjectSpiner and onClick set it, so selections
     * delivered before any of these are ignored.
     */
    private void onClickSelectProjectSpinner(int clickPos) {
        if(realClickSelectProject) {
            if (arrOpenProjects.length() > 0) {
                try {
                    selectedProjectInfo = arrOpenProjects.getJSONObject(clickPos);
                    txtSelectedProject.setText(selectedProjectInfo.getString("ProjectName"));
                    String imageURLString = selectedProjectInfo.getString("ImageUrl");
                    Picasso.with(this).load(imageURLString).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgLogo);

                    uploadProjectID = selectedProjectInfo.getInt("ProjectID");
                    // A different project invalidates every category, species and abundance
                    // choice; SpeciesAbundanceExact is reset to 0 and the plist saved at once,
                    // before the user presses Save.
                    if (uploadProjectID != prevProjectID) {

                        txtCategoryGroup.setText("");
                        txtCategory.setText("");
                        txtSubCategory.setText("");
                        txtSpecies.setText("");
                        if(isKnownSpecies) {
                            txtCategoryGroup.setHint("Category group...");
                            txtCategory.setHint("Category...");
                            txtSubCategory.setHint("Sub category...");
                            txtSpecies.setHint("Species...");
                        }
                        else {
                            txtCategoryGroup.setHint("Category group...");
                            txtCategory.setHint("Category...");
                            txtSubCategory.setHint("Sub category...");
                            txtSpecies.setHint("Species...");
                        }
                        strCategoryGroupId = "";
                        strCategoryId = "";
                        strSubCategoryId = "";
                        strSpeciesId = "";
                        isUnobserved = false;
                        strExactAbundance = "";
                        sightingInfoArray.get(sightingArrayIdx).get("SpeciesAbundanceExact").set(0, 0);

                        Utility.saveArrayToPlistWithArray(sightingInfoArray, "Sightings.plist");
                        btnObserved.setSelected(true);

                        removeAttributeInfoFromSightingInfo();
                    }
                    // prevProjectID is updated even when the project is unchanged, keeping it
                    // equal to uploadProjectID after each pick.
                    prevProjectID = uploadProjectID;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MainActivity.showAlert(this, "Failure", "There are no Projects Data to select. Please activate a project that you want on Browse Projects screen");
            }
            // checkProjectsInfo reloads selectedProjectInfo-dependent labels and the
            // category-group flag for the new ID, and checkAttributes then lays the form out for
            // them.
            checkProjectsInfo();
            checkAttributes();
            if(isKnownSpecies) {
                if (projectHasCategoryGroup) {
                    txtCategoryGroup.setHint("Select a category group...");
                    txtCategoryGroup.setEnabled(true);
                    txtCategory.setHint("Category...");
                } else {
                    txtCategory.setHint("Select a category...");
                    txtCategory.setEnabled(true);
                }
                txtSubCategory.setHint("Sub category...");
                txtSpecies.setHint("Species...");
            }
            else {
                txtCategoryGroup.setHint("Category group...");
                txtCategory.setHint("Category...");
                txtSubCategory.setHint("Sub category...");
                txtSpecies.setHint("Species...");
            }
            setAbundanceTextState();
        }
    }

    /**
     * Unobserved disables and blanks both abundance fields and forces strAbundanceId to "0", which
     * onBtnSave accepts only because it skips the abundance check for unobserved sightings.
     */
    private void setAbundanceTextState() {
        if (isUnobserved) {
            viewAbundance.setEnabled(false);
            txtAbundance.setEnabled(false);
            txtAbundance.setText("");
            txtExactAbundance.setEnabled(false);
            txtExactAbundance.setText("");
            strAbundanceId = "0";
        }
        else{
            viewAbundance.setEnabled(true);
            txtAbundance.setEnabled(true);
            txtExactAbundance.setEnabled(true);
        }
    }
    /**
     * clickPos indexes arrAbundance in the order getAbundanceTypes used for the display list. A
     * different type blanks the exact count so the two cannot disagree; that blanking fires the
     * exact field's TextWatcher, which returns on empty text and leaves the new type in place.
     */
    private void onClickAbundanceSpinner(int clickPos){
        if(arrAbundance.size() > 0 && !isUnobserved) {
            txtAbundance.setText((String) arrAbundance.get(clickPos).get("Description"));
            strAbundanceId = String.format("%s", arrAbundance.get(clickPos).get("PrevalenceTypeID"));
            if(!strPrevAbundanceId.equals(strAbundanceId)) {
                txtExactAbundance.setText("");
            }
            strPrevAbundanceId = String.format("%s", strAbundanceId);
        }
    }

    /**
     * Converts dp to pixels with rounding: at density 2.0, 20 dp gives 40.5 and truncates to 40;
     * at density 1.5, 20 dp gives 30.5 and becomes 30.
     */
    private int getAdaptedPiexel(int dps){
        final float scale = this.getResources().getDisplayMetrics().density;
        int  pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    /**
     * Rebuilds attribute widgets and repositions the form. Old attribute views are detached and
     * forgotten, then each section's top margin is set from the one above it, as its top margin
     * plus height plus a dp gap. Attribute definitions for strCategoryId become checkbox, text and
     * dropdown views filled from the sighting's stored values, and the notes, images and save
     * sections follow below them.
     */
    private void checkAttributes() {
        if(arrBoolAttributeView.size() > 0) {
            for(int i=0; i<arrBoolAttributeView.size(); i++){
                AttributeView view = (AttributeView)arrBoolAttributeView.get(i);
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            arrBoolAttributeView.clear();
        }

        if(arrTextAttributeView.size() > 0) {
            for(int i=0; i<arrTextAttributeView.size(); i++){
                AttributeTextView view = (AttributeTextView)arrTextAttributeView.get(i);
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            arrTextAttributeView.clear();
        }
        if(arrDropdownAttributeView.size() > 0) {
            for(int i=0; i<arrDropdownAttributeView.size(); i++){
                AttributeDropdownView view = (AttributeDropdownView)arrDropdownAttributeView.get(i);
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            arrDropdownAttributeView.clear();
        }
        int intervalViews = 20;//dp
        if(projectHasCategoryGroup) {
            viewCategoryGroup.setVisibility(View.VISIBLE);
        }
        else {
            viewCategoryGroup.setVisibility(View.GONE);
        }
        // With the species radio buttons hidden, which checkProjectsInfo does for single-category
        // projects, the group or category takes the radio row's own position instead of sitting
        // below it. Example at density 2: a row at margin 300 with height 100 puts the group at
        // 300 + 100 + 40 = 440 when the buttons show, but at 300 when hidden.
        if(btnUnKnownSpecies.getVisibility() == View.GONE){
            if(projectHasCategoryGroup) {
                moveViewgroupOffestY(viewCategoryGroup, getViewgroupOffsetY((ViewGroup) btnUnKnownSpecies.getParent().getParent()));
                moveViewgroupOffestY(viewCategory, getViewgroupOffsetY(viewCategoryGroup) + getViewGroupHeight(viewCategoryGroup) + getAdaptedPiexel(intervalViews));
            }
            else {
                moveViewgroupOffestY(viewCategory, getViewgroupOffsetY((ViewGroup) btnUnKnownSpecies.getParent().getParent()));
            }
        }
        else {
            if(projectHasCategoryGroup) {
                moveViewgroupOffestY(viewCategoryGroup, getViewgroupOffsetY((ViewGroup) btnUnKnownSpecies.getParent().getParent()) + getViewGroupHeight((ViewGroup) btnUnKnownSpecies.getParent().getParent()) + getAdaptedPiexel(intervalViews));
                moveViewgroupOffestY(viewCategory, getViewgroupOffsetY(viewCategoryGroup) + getViewGroupHeight(viewCategoryGroup) + getAdaptedPiexel(intervalViews));
            }
            else {
                moveViewgroupOffestY(viewCategory, getViewgroupOffsetY((ViewGroup) btnUnKnownSpecies.getParent().getParent()) + getViewGroupHeight((ViewGroup) btnUnKnownSpecies.getParent().getParent()) + getAdaptedPiexel(intervalViews));
            }
        }

        // The group and category tables open directly under their fields, with no gap.
        moveViewgroupOffestY(tblCategoryGroupContainer, getViewgroupOffsetY(viewCategoryGroup) + getViewGroupHeight(viewCategoryGroup));
        moveViewgroupOffestY(tblCategoryContainer, getViewgroupOffsetY(viewCategory) + getViewGroupHeight(viewCategory));

        // Sub categories are looked up for the current category here, and this is the only place
        // categoryHasSubCategory is assigned; no category means none.
        if(!strCategoryId.equals("")) {
            arrSubCategory = Utility.sharedInstance.getSubCategoryWithSiteID(uploadProjectID, Integer.parseInt(strCategoryId));
            if(arrSubCategory != null) {
                if(arrSubCategory.size() > 0){
                    categoryHasSubCategory = true;
                }
                else{
                    categoryHasSubCategory = false;
                }
            }
            else{
                categoryHasSubCategory = false;
            }
        }
        else{
            categoryHasSubCategory = false;
        }
        // Without sub categories the sub category row is hidden and species moves up into its
        // slot.
        if(categoryHasSubCategory){
            viewSubCategory.setVisibility(View.VISIBLE);
            moveViewgroupOffestY(viewSubCategory, getViewgroupOffsetY(viewCategory) + getViewGroupHeight(viewCategory) + getAdaptedPiexel(intervalViews));
            moveViewgroupOffestY(viewSpecies, getViewgroupOffsetY(viewSubCategory) + getViewGroupHeight(viewSubCategory) + getAdaptedPiexel(intervalViews));
        }
        else {
            viewSubCategory.setVisibility(View.GONE);
            moveViewgroupOffestY(viewSpecies, getViewgroupOffsetY(viewCategory) + getViewGroupHeight(viewCategory) + getAdaptedPiexel(intervalViews));
        }
        moveViewgroupOffestY(tblSubCategoryContainer, getViewgroupOffsetY(viewSubCategory) + getViewGroupHeight(viewSubCategory));
        moveViewgroupOffestY(tblSpeciesContainer, getViewgroupOffsetY(viewSpecies) + getViewGroupHeight(viewSpecies));
        moveViewgroupOffestY(lblPresence, getViewgroupOffsetY(viewSpecies) + getViewGroupHeight(viewSpecies) + getAdaptedPiexel(intervalViews));
        // Negative sightings need the project's AllowNegativeSightings flag. isUnobserved is
        // recomputed from strExactAbundance, where "-1" means unobserved, which is why
        // onObserveRadio updates that string; a value that does not parse lands in the catch and
        // counts as observed.
        if(selectedProjectInfo != null) {
            try {
                if(selectedProjectInfo.getBoolean("AllowNegativeSightings")){
                    btnObserved.setVisibility(View.VISIBLE);
                    btnUnObserved.setVisibility(View.VISIBLE);
                }
                else{
                    btnObserved.setVisibility(View.GONE);
                    btnUnObserved.setVisibility(View.GONE);
                }
                if(Integer.parseInt(strExactAbundance) == -1){
                    isUnobserved = true;
                }
                else {
                    isUnobserved = false;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                isUnobserved = false;
            }
        }
        else {
            // Without a selected project the observe buttons are hidden and the sighting counts as
            // observed.
            btnObserved.setVisibility(View.GONE);
            btnUnObserved.setVisibility(View.GONE);
            isUnobserved = false;
        }
        // The abundance row sits 120 dp below the presence label when the observe buttons show,
        // leaving room for them, and 20 dp below it when they are hidden.
        if(btnObserved.getVisibility() == View.GONE){
            moveViewgroupOffestY(viewAbundance, getViewgroupOffsetY(lblPresence) + getViewGroupHeight(lblPresence) + getAdaptedPiexel(intervalViews));
        }
        else{
            moveViewgroupOffestY(viewAbundance, getViewgroupOffsetY(lblPresence) + getViewGroupHeight(lblPresence) + getAdaptedPiexel(120));
        }
        moveViewgroupOffestY(viewExactAbundance, getViewgroupOffsetY(viewAbundance) + getViewGroupHeight(viewAbundance) + getAdaptedPiexel(intervalViews));
        moveViewgroupOffestY(lblOtherInfo, getViewgroupOffsetY(viewExactAbundance) + getViewGroupHeight(viewExactAbundance) + getAdaptedPiexel(30));
        // offsetHeight starts one 20 dp gap below lblOtherInfo and grows with each attribute view:
        // a checkbox adds only its height, a text or dropdown view adds its height plus 20 dp.
        // Example at density 2 with view heights of 80: a checkbox and then a text view sit 40 and
        // 120 below the label, leaving offsetHeight at 240.
        int offsetHeight = getAdaptedPiexel(intervalViews);
        if (!strCategoryId.equals("")) {
            arrAttributes = Utility.sharedInstance.getAttributesWithCategoryID(strCategoryId);
            if (arrAttributes != null) {
                for (int i=0; i<arrAttributes.size(); i++) {
                    String attributeType = String.format("%s", arrAttributes.get(i).get("Type"));
                    if (attributeType.equals("CHECKBOX")) {
                        AttributeView attributeView = new AttributeView(this, getViewgroupWidth(viewAbundance), getViewGroupHeight(viewAbundance));
                        attributeView.lblAttributeDescription.setText((String) arrAttributes.get(i).get("Description"));
                        moveViewgroupOffestY(attributeView, getViewgroupOffsetY(lblOtherInfo) + getViewGroupHeight(lblOtherInfo) + offsetHeight);

                        // Name with "?" and spaces removed becomes attributeName, the sighting-map
                        // key that removeAttributeInfoFromSightingInfo deletes.
                        String attributeName = String.format("%s", arrAttributes.get(i).get("Name"));
                        attributeName = attributeName.replace("?", "");
                        attributeName = attributeName.replace(" ", "");
                        attributeView.attributeName = attributeName;
                        attributeView.attributeID = Integer.parseInt((String) arrAttributes.get(i).get("AttributeID"));
                        attributeView.isChecked = false;
                        attributeView.setCheckBoxImage();
                        // A checkbox starts unchecked and is checked when its attribute ID appears
                        // in the stored list, whose entries must be Integers for the cast.
                        List <Object> checkBoxArray = sightingInfoArray.get(sightingArrayIdx).get("SightingBoolAttributesArray");
                        for(int j=0; j<checkBoxArray.size(); j++){
                            int checkboxID = (Integer)checkBoxArray.get(j);
                            if(checkboxID == attributeView.attributeID){
                                attributeView.isChecked = true;
                                attributeView.setCheckBoxImage();
                            }
                        }
                        scrollView.addView(attributeView);
                        offsetHeight += getViewGroupHeight(attributeView);
                        arrBoolAttributeView.add(attributeView);
                    } else if (attributeType.equals("TEXT")){
                        AttributeTextView attributeView = new AttributeTextView(this, getViewgroupWidth(viewAbundance), getViewGroupHeight(viewAbundance));
                        String placeHolderTxt = (String) arrAttributes.get(i).get("Description");
                        attributeView.txtAttribute.setHint(placeHolderTxt);
                        moveViewgroupOffestY(attributeView, getViewgroupOffsetY(lblOtherInfo) + getViewGroupHeight(lblOtherInfo) + offsetHeight);
                        attributeView.attributeID = Integer.parseInt((String) arrAttributes.get(i).get("AttributeID"));
                        List <Object> textBoxIDArray = sightingInfoArray.get(sightingArrayIdx).get("SightingTextAttributeIDArray");
                        List <Object> textBoxValueArray = sightingInfoArray.get(sightingArrayIdx).get("SightingTextAttributeValueArray");

                        // The stored ID and value lists are parallel, so index j of the ID list
                        // finds its value at index j of the value list.
                        for(int j=0; j<textBoxIDArray.size(); j++){
                            int textBoxID = (int)textBoxIDArray.get(j);
                            if(textBoxID == attributeView.attributeID){
                                attributeView.txtAttribute.setText((String)textBoxValueArray.get(j));
                            }
                        }

                        scrollView.addView(attributeView);
                        offsetHeight += getViewGroupHeight(attributeView) + getAdaptedPiexel(intervalViews);
                        arrTextAttributeView.add(attributeView);
                    }
                    else if(attributeType.equals("DROPDOWN")){
                        AttributeDropdownView attributeView = new AttributeDropdownView(this, getViewgroupWidth(viewAbundance), getViewGroupHeight(viewAbundance));
                        String placeHolderText = (String) arrAttributes.get(i).get("Name");
                        String labelText = (String) arrAttributes.get(i).get("Description");
                        attributeView.setPlaceholderText(placeHolderText);
                        attributeView.setDescriptionLabel(labelText);
                        moveViewgroupOffestY(attributeView, getViewgroupOffsetY(lblOtherInfo) + getViewGroupHeight(lblOtherInfo) + offsetHeight);
                        attributeView.attributeID = Integer.parseInt((String) arrAttributes.get(i).get("AttributeID"));

                        // Stored option IDs are shared by all dropdowns, so each dropdown only
                        // matches the IDs that belong to its own options; a match selects that row
                        // and records its option ID.
                        attributeView.arrAttributeOptions = Utility.sharedInstance.getAttributeOptionsWithAttributeID((String) arrAttributes.get(i).get("AttributeID"));
                        attributeView.reloadData();
                        List <Object> dropDownArray = sightingInfoArray.get(sightingArrayIdx).get("SightingOptionAttributeArray");
                        for(int j=0; j<dropDownArray.size(); j++){
                            int selectedOptionID = (int)dropDownArray.get(j);
                            for(int k=0; k<attributeView.arrAttributeOptions.size(); k++){
                                int optionID = Integer.parseInt((String)attributeView.arrAttributeOptions.get(k).get("AttributeOptionID"));
                                if(selectedOptionID == optionID){
                                    attributeView.check = 1;
                                    attributeView.setOptionText((String)attributeView.arrAttributeOptions.get(k).get("Description"));
                                    attributeView.selectedAttributeOptionID = optionID;
                                    attributeView.m_spinner.setSelection(k);
                                }
                            }
                        }

                        scrollView.addView(attributeView);
                        offsetHeight += getViewGroupHeight(attributeView) + getAdaptedPiexel(intervalViews);
                        arrDropdownAttributeView.add(attributeView);
                    }

                }
            }
        }
        // Private notes show when the project's ShowPrivateNotes is true and always show when no
        // project is selected; a missing flag leaves the visibility as it was.
        if(selectedProjectInfo != null) {
            try {
                if (selectedProjectInfo.getBoolean("ShowPrivateNotes")) {
                    viewLocation.setVisibility(View.VISIBLE);
                } else {
                    viewLocation.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            viewLocation.setVisibility(View.VISIBLE);
        }

        moveViewgroupOffestY(viewLocation, getViewgroupOffsetY(lblOtherInfo) + getViewGroupHeight(lblOtherInfo) + offsetHeight);

        // With the notes row hidden, the description sits 40 dp below the top of lblOtherInfo plus
        // the attribute offset, filling the gap left by that row.
        if(viewLocation.getVisibility() == View.GONE){
            moveViewgroupOffestY(viewDescription, getViewgroupOffsetY(lblOtherInfo) + offsetHeight + getAdaptedPiexel(40));
        }
        else {
            moveViewgroupOffestY(viewDescription, getViewgroupOffsetY(viewLocation) + getViewGroupHeight(viewLocation) + getAdaptedPiexel(intervalViews));
        }
        // A report with photos stacks the image label and panel before the save button; a
        // photo-less report hides both and puts the save button two gaps below the description.
        if(!bReportWithoutPhoto) {
            moveViewgroupOffestY(lblImages, getViewgroupOffsetY(viewDescription) + getViewGroupHeight(viewDescription) + getAdaptedPiexel(intervalViews));
            moveViewgroupOffestY(imagePanel, getViewgroupOffsetY(lblImages) + getViewGroupHeight(lblImages) + getAdaptedPiexel(30));
            moveViewgroupOffestY(saveBtnContainer, getViewgroupOffsetY(imagePanel) + getViewGroupHeight(imagePanel)+ getAdaptedPiexel(intervalViews));
        }
        else{
            lblImages.setVisibility(View.GONE);
            imagePanel.setVisibility(View.GONE);
            moveViewgroupOffestY(saveBtnContainer, getViewgroupOffsetY(viewDescription) + getViewGroupHeight(viewDescription) + getAdaptedPiexel(intervalViews)*2);
        }
        // The bottom spacer sits 200 raw pixels below the save container's top, a value not scaled
        // by density.
        moveViewgroupOffestY(saveBottom, getViewgroupOffsetY(saveBtnContainer) + 200);

    }

    private void onClickExactAbundanceSpinner(int clickPos){
    }
    private LinearLayout getLblOtherInfo() {
        if(lblOtherInfo == null){
            lblOtherInfo = (LinearLayout)findViewById(R.id.otherinfor);
        }
        return lblOtherInfo;
    }
    private LinearLayout getLblPresence() {
        if(lblPresence == null){
            lblPresence = (LinearLayout)findViewById(R.id.presenceabundance);
        }
        return lblPresence;
    }

    /**
     * A touch on the abundance field reloads the types and opens the spinner only for observed
     * sightings; returning false keeps the normal touch handling. The spinner's adapter is created
     * here over abundanceSpinnerFood, which getAbundanceTypes refills in place.
     */
    private TextView getTxtAbundance() {
        if(txtAbundance == null){
            txtAbundance = (TextView)findViewById(R.id.txtAbundance);
            txtAbundance.setHint("Abundance (approx)");
            txtAbundance.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    selectedField = "Abundance";
                    getAbundanceTypes();
                    if(!isUnobserved){
                        abundanceSpinner.performClick();
                    }
                    return false;
                }
            });

            abundanceSpinner = (Spinner) findViewById(R.id.abundanceSpinner);
            if(abundanceSpinnerFood == null)
                abundanceSpinnerFood = new ArrayList<String>();
            abundanceSpinnerDataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, abundanceSpinnerFood);
            abundanceSpinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            abundanceSpinner.setAdapter(abundanceSpinnerDataAdapter);
            abundanceSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            abundanceSpinner.setSelection(0);
        }
        return txtAbundance;
    }

    /**
     * Each edit of the exact count remaps the abundance type through afterTextChanged. Example:
     * typing "2" then "5" first sets type "1" for 2, then type "3" for 25. Empty text returns
     * early, so clearing the field keeps the current type.
     */
    private EditText getTxtExactAbundance() {
        if(txtExactAbundance == null){
            txtExactAbundance = (EditText)findViewById(R.id.txtExactAbundance);
            txtExactAbundance.setHint("Abundance (exact)");
            txtExactAbundance.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                    }
                    return false;
                }
            });
            txtExactAbundance.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.length() == 0)
                        return;
                    changeAbundancyTypeIdWithNumber(Integer.parseInt(txtExactAbundance.getText().toString()));
                }
            });
        }

        return txtExactAbundance;
    }
    /**
     * Maps an exact count to a type ID: 0 clears both fields, under 4 gives "1", under 16 "2",
     * under 101 "3", under 1001 "4", under 10001 "5", anything larger "6". Example: 50 passes the
     * first four tests and lands on "3". Clearing the exact text at 0 re-fires the TextWatcher
     * with empty text, which returns without another call.
     */
    private void changeAbundancyTypeIdWithNumber(int number){
        if(number == 0){
            txtAbundance.setText("");
            strAbundanceId = "";
            txtExactAbundance.setText("");
        }
        else if(number < 4){
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID("1").get("Description"));
            strAbundanceId = "1";
        }
        else if(number < 16){
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID("2").get("Description"));
            strAbundanceId = "2";
        }
        else if(number < 101){
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID("3").get("Description"));
            strAbundanceId = "3";
        }
        else if(number < 1001){
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID("4").get("Description"));
            strAbundanceId = "4";
        }
        else if(number < 10001){
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID("5").get("Description"));
            strAbundanceId = "5";
        }
        else {
            txtAbundance.setText((String) Utility.sharedInstance.getAbundanceTypeWithID("6").get("Description"));
            strAbundanceId = "6";
        }

    }
    /**
     * Creates the species list over speciesSpinnerFood. A row click takes the ID from
     * arrSpeciesFiltered at the same position, which works because filterSpeciesTableWithString
     * fills both lists together.
     */
    private LinearLayout getTblSpeciesContainer() {
        if(tblSpeciesContainer == null){
            tblSpeciesContainer = (LinearLayout)findViewById(R.id.tblSpeciesContainer);

            if(speciesSpinnerFood == null)
                speciesSpinnerFood = new ArrayList<String>();
            tblSpecies = (ListView)findViewById(R.id.listSpecies);
            speciesListAdapter = new ArrayAdapter<String>(this, R.layout.simple_table_list_item, android.R.id.text1, speciesSpinnerFood);
            tblSpecies.setAdapter(speciesListAdapter);
            tblSpecies.setDividerHeight(2);
            tblSpecies.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            tblSpecies.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if(arrSpeciesFiltered.size() > 0) {
                        strSpeciesId = String.format("%s", arrSpeciesFiltered.get(position).get("Species_ID"));
                        String itemValue = (String) tblSpecies.getItemAtPosition(position);
                        txtSpecies.setText(itemValue);
                        dismissKeyboard(txtSpecies);
                        // Scrolls down by the table's height before hiding it, matching the upward
                        // scroll made when the species field opened the table.
                        scrollView.setScrollY(scrollView.getScrollY()+ getViewGroupHeight(tblSpeciesContainer));
                        tblSpeciesContainer.setVisibility(View.GONE);
                        txtCategory.clearFocus();
                    }
                }
            });
        }
        return tblSpeciesContainer;
    }
    /**
     * A group pick that differs from the last one reloads categories from the new group and clears
     * category, sub category and species, disabling the latter two until a category is chosen;
     * checkAttributes then redoes the layout.
     */
    private LinearLayout getTblCategoryGroupContainer() {
        if (tblCategoryGroupContainer == null) {
            if (categoryGroupSpinnerFood == null)
                categoryGroupSpinnerFood = new ArrayList<String>();
            tblCategoryGroupContainer = (LinearLayout) findViewById(R.id.tableCategoryGroup);
            tblCategoryGroup = (ListView) findViewById(R.id.listCategoryGroup);
            categoryGroupListAdapter = new ArrayAdapter<String>(this, R.layout.simple_table_list_item, android.R.id.text1, categoryGroupSpinnerFood);
            tblCategoryGroup.setAdapter(categoryGroupListAdapter);
            tblCategoryGroup.setDividerHeight(2);
            tblCategoryGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            tblCategoryGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (arrCategoryGroupFiltered.size() > 0) {
                        strCategoryGroupId = String.format("%s", arrCategoryGroupFiltered.get(position).get("GroupID"));
                        txtCategory.setHint("Select a Category...");
                        txtCategory.setEnabled(true);
                        String itemValue = (String) tblCategoryGroup.getItemAtPosition(position);
                        txtCategoryGroup.setText(itemValue);
                        if (!strPrevCategoryGroupId.equals(strCategoryGroupId)) {
                            arrCategory = Utility.sharedInstance.getParentCategoryListInGroup(uploadProjectID, Integer.parseInt(strCategoryGroupId));
                            filterCategoryTableWithString("");
                            txtCategory.setText("");
                            txtCategory.setHint("Select a category...");
                            txtCategory.setEnabled(true);
                            txtSubCategory.setText("");
                            txtSubCategory.setHint("Sub category...");
                            txtSubCategory.setEnabled(false);
                            txtSpecies.setText("");
                            txtSpecies.setHint("Species...");
                            txtSpecies.setEnabled(false);

                            strSpeciesId = "";
                            removeAttributeInfoFromSightingInfo();
                        }
                        strPrevCategoryGroupId = String.format("%s", strCategoryGroupId);
                        dismissKeyboard(txtCategoryGroup);
                        tblCategoryGroupContainer.setVisibility(View.GONE);
                        checkAttributes();
                        setAbundanceTextState();
                    }
                }
            });
        }
        return tblCategoryGroupContainer;
    }
    /**
     * A category pick that differs from the last one clears sub category and species text, the
     * species ID and the saved checkbox keys.
     */
    private LinearLayout getTblCategoryContainer() {
        if(tblCategoryContainer == null){
            if(categorySpinnerFood == null)
                categorySpinnerFood = new ArrayList<String>();
            tblCategoryContainer = (LinearLayout)findViewById(R.id.tableCategory);
            tblCategory = (ListView)findViewById(R.id.listCategory);
            categoryListAdapter = new ArrayAdapter<String>(this, R.layout.simple_table_list_item, android.R.id.text1, categorySpinnerFood);
            tblCategory.setAdapter(categoryListAdapter);
            tblCategory.setDividerHeight(2);
            tblCategory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            tblCategory.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if(arrCategoryFiltered.size() > 0){
                        strCategoryId = String.format("%s", arrCategoryFiltered.get(position).get("CategoryID"));
                        txtSpecies.setHint("Select a Species...");
                        txtSpecies.setEnabled(true);
                        String itemValue = (String)tblCategory.getItemAtPosition(position);
                        txtCategory.setText(itemValue);
                        if(!strPrevCategoryID.equals(strCategoryId)) {
                            txtSubCategory.setText("");
                            txtSpecies.setText("");
                            strSpeciesId = "";
                            removeAttributeInfoFromSightingInfo();
                        }
                        strPrevCategoryID = String.format("%s", strCategoryId);
                        dismissKeyboard(txtCategory);
                        tblCategoryContainer.setVisibility(View.GONE);
                        // checkAttributes runs before the branch below because it sets
                        // categoryHasSubCategory for the newly chosen category; species stays
                        // locked until a sub category is picked when there are sub categories.
                        checkAttributes();

                        if(categoryHasSubCategory){
                            txtSubCategory.setHint("Select a Sub category...");
                            txtSubCategory.setEnabled(true);
                            txtSpecies.setHint("Species...");
                            txtSpecies.setEnabled(false);
                        }
                        else{
                            txtSubCategory.setEnabled(false);
                            txtSpecies.setHint("Select a species...");
                            txtSpecies.setEnabled(true);
                        }
                        setAbundanceTextState();
                    }
                }
            });
        }
        return tblCategoryContainer;
    }
    /**
     * A sub category pick stores its CategoryID in strSubCategoryId; a change from the last one
     * clears the species and the saved checkbox keys.
     */
    private LinearLayout getTblSubCategoryContainer() {
        if(tblSubCategoryContainer == null){
            if(subcategorySpinnerFood == null)
                subcategorySpinnerFood = new ArrayList<String>();
            tblSubCategoryContainer = (LinearLayout)findViewById(R.id.tableSubCategory);
            tblSubCategory = (ListView)findViewById(R.id.listSubCategory);
            subcategoryListAdapter = new ArrayAdapter<String>(this, R.layout.simple_table_list_item, android.R.id.text1, subcategorySpinnerFood);
            tblSubCategory.setAdapter(subcategoryListAdapter);
            tblSubCategory.setDividerHeight(2);
            tblSubCategory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            tblSubCategory.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if(arrSubCategoryFiltered.size() > 0) {
                        strSubCategoryId = String.format("%s", arrSubCategoryFiltered.get(position).get("CategoryID"));
                        txtSpecies.setHint("Select a Species...");
                        txtSpecies.setEnabled(true);
                        String itemValue = (String) tblSubCategory.getItemAtPosition(position);
                        txtSubCategory.setText(itemValue);
                        if(!strPrevSubCategoryId.equals(strSubCategoryId)) {
                            txtSpecies.setText("");
                            txtSpecies.setHint("Select a species...");
                            txtSpecies.setEnabled(true);
                            strSpeciesId = "";
                            removeAttributeInfoFromSightingInfo();
                        }
                        strPrevSubCategoryId = String.format("%s", strSubCategoryId);
                        dismissKeyboard(txtSubCategory);
                        tblSubCategoryContainer.setVisibility(View.GONE);
                        checkAttributes();
                        setAbundanceTextState();
                    }
                }
            });
        }
        return tblSubCategoryContainer;
    }

    /**
     * On finger lift this closes any open table, reloads groups and opens the group list when
     * groups exist.
     */
    private EditText getTxtCategoryGroup() {
        if(txtCategoryGroup == null){
            txtCategoryGroup = (EditText)findViewById(R.id.txtCategoryGroup);
            txtCategoryGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryGroupContainer.setVisibility(View.GONE);
                        }
                        if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblSubCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
                            tblSpeciesContainer.setVisibility(View.GONE);
                            scrollView.setScrollY(scrollView.getScrollY() + getViewGroupHeight(tblSpeciesContainer));
                        }
                        selectedField = "CategoryGroup";
                        callGetCategoryGroups();
                        filterCategoryGroupTableWithString("");
                        if (arrCategoryGroup != null && arrCategoryGroup.size() > 0) {
                            tblCategoryGroupContainer.setVisibility(View.VISIBLE);
                            scrollView.bringChildToFront(tblCategoryGroupContainer);
                            scrollView.requestLayout();
                        }
                    }
                    int inType = txtCategoryGroup.getInputType();       // backup the input type
                    txtCategoryGroup.setInputType(InputType.TYPE_NULL); // disable soft input
                    txtCategoryGroup.onTouchEvent(event);               // call native handler
                    txtCategoryGroup.setInputType(inType);              // restore input type
                    // Returning true consumes the touch, so the field sees the event only through
                    // the direct onTouchEvent call above, made while soft input was switched off.
                    return true;
                }
            });
            txtCategoryGroup.setOnEditorActionListener(this);
            txtCategoryGroup.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return txtCategoryGroup;
    }
    private EditText getTxtCategory() {
        if(txtCategory == null){
            txtCategory = (EditText)findViewById(R.id.txtCategory);
            txtCategory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryGroupContainer.setVisibility(View.GONE);
                        }
                        if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblSubCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
                            tblSpeciesContainer.setVisibility(View.GONE);
                            scrollView.setScrollY(scrollView.getScrollY() + getViewGroupHeight(tblSpeciesContainer));
                        }
                        // With category groups a group has to be chosen first; this early return
                        // skips the input-type handling below, so that touch is consumed without
                        // the field seeing it.
                        if(projectHasCategoryGroup && (strCategoryGroupId.equals("") || strCategoryGroupId.equals("0"))) {
                            showAlert("", "Please select the category group firstly");
                            return true;
                        }
                        else {
                            selectedField = "Category";
                            callGetCategories();
                            filterCategoryTableWithString("");
                            if (arrCategory.size() > 0) {
                                tblCategoryContainer.setVisibility(View.VISIBLE);
                                scrollView.bringChildToFront(tblCategoryContainer);
                                scrollView.requestLayout();
                            }
                        }
                    }
                    int inType = txtCategory.getInputType();       // backup the input type
                    txtCategory.setInputType(InputType.TYPE_NULL); // disable soft input
                    txtCategory.onTouchEvent(event);               // call native handler
                    txtCategory.setInputType(inType);              // restore input type
                    return true;
                }
            });
            txtCategory.setOnEditorActionListener(this);
            txtCategory.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return txtCategory;
    }
    private EditText getTxtSubCategory() {
        if(txtSubCategory == null){
            txtSubCategory = (EditText)findViewById(R.id.txtSubCategory);
            txtSubCategory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryGroupContainer.setVisibility(View.GONE);
                        }
                        if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblSubCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
                            tblSpeciesContainer.setVisibility(View.GONE);
                            scrollView.setScrollY(scrollView.getScrollY() + getViewGroupHeight(tblSpeciesContainer));
                        }
                        // Shows the sub category list loaded by checkAttributes for the current
                        // category; callGetSubCategories only alerts when it is empty.
                        selectedField = "SubCategory";
                        callGetSubCategories();
                        filterSubCategoryTableWithString("");
                        if (arrSubCategory.size() > 0) {
                            tblSubCategoryContainer.setVisibility(View.VISIBLE);
                            scrollView.bringChildToFront(tblSubCategoryContainer);
                            scrollView.requestLayout();
                        }
                    }
                    int inType = txtSubCategory.getInputType();       // backup the input type
                    txtSubCategory.setInputType(InputType.TYPE_NULL); // disable soft input
                    txtSubCategory.onTouchEvent(event);               // call native handler
                    txtSubCategory.setInputType(inType);              // restore input type
                    return true;
                }
            });
            txtSubCategory.setOnEditorActionListener(this);
            txtSubCategory.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return txtSubCategory;
    }

    /**
     * Refills arrCategoryGroupFiltered and the displayed names together so positions stay aligned.
     * Empty text copies every group; otherwise a case-insensitive substring test on
     * DescriptionPlural keeps matches in their original order, e.g. "bird" keeps both "Birds" and
     * "Seabirds". With arrCategoryGroup null both lists keep their old contents.
     */
    private void filterCategoryGroupTableWithString(String filterText) {
        if(arrCategoryGroup != null){
            if(arrCategoryGroupFiltered.size() > 0)
                arrCategoryGroupFiltered.clear();
            if(categoryGroupSpinnerFood != null && categoryGroupSpinnerFood.size() > 0)
                categoryGroupSpinnerFood.clear();

            if(filterText.equals("")){
                arrCategoryGroupFiltered.addAll(arrCategoryGroup);
                for(int i=0; i<arrCategoryGroup.size(); i++){
                    categoryGroupSpinnerFood.add((String)arrCategoryGroup.get(i).get("DescriptionPlural"));
                }
                categoryGroupListAdapter.notifyDataSetChanged();
            }
            else{
                for(int i=0; i<arrCategoryGroup.size(); i++){
                    String description = (String)arrCategoryGroup.get(i).get("DescriptionPlural");
                    if(description.toLowerCase().contains(filterText.toLowerCase())){
                        arrCategoryGroupFiltered.add(arrCategoryGroup.get(i));
                        categoryGroupSpinnerFood.add(description);
                    }
                }
                categoryGroupListAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Same filtering as for groups, over arrCategory and its Description field; onEditorAction
     * relies on entry 0 of the result being the first match.
     */
    private void filterCategoryTableWithString(String filterText) {
        if(arrCategory != null){
            if(arrCategoryFiltered.size() > 0)
                arrCategoryFiltered.clear();
            if(categorySpinnerFood != null && categorySpinnerFood.size() > 0)
                categorySpinnerFood.clear();

            if(filterText.equals("")){
                arrCategoryFiltered.addAll(arrCategory);
                for(int i=0; i<arrCategory.size(); i++){
                    categorySpinnerFood.add((String)arrCategory.get(i).get("Description"));
                }
                categoryListAdapter.notifyDataSetChanged();
            }
            else{
                for(int i=0; i<arrCategory.size(); i++){
                    String description = (String)arrCategory.get(i).get("Description");
                    if(description.toLowerCase().contains(filterText.toLowerCase())){
                        arrCategoryFiltered.add(arrCategory.get(i));
                        categorySpinnerFood.add(description);
                    }
                }
                categoryListAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Same filtering over arrSubCategory by Description, feeding the sub category list whose row
     * positions index arrSubCategoryFiltered.
     */
    private void filterSubCategoryTableWithString(String filterText) {
        if(arrSubCategory != null){
            if(arrSubCategoryFiltered.size() > 0)
                arrSubCategoryFiltered.clear();
            if(subcategorySpinnerFood != null && subcategorySpinnerFood.size() > 0)
                subcategorySpinnerFood.clear();

            if(filterText.equals("")){
                arrSubCategoryFiltered.addAll(arrSubCategory);
                for(int i=0; i<arrSubCategory.size(); i++){
                    subcategorySpinnerFood.add((String)arrSubCategory.get(i).get("Description"));
                }
                subcategoryListAdapter.notifyDataSetChanged();
            }
            else{
                for(int i=0; i<arrSubCategory.size(); i++){
                    String description = (String)arrSubCategory.get(i).get("Description");
                    if(description.toLowerCase().contains(filterText.toLowerCase())){
                        arrSubCategoryFiltered.add(arrSubCategory.get(i));
                        subcategorySpinnerFood.add(description);
                    }
                }
                subcategoryListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike the other cascade fields, this touch handler returns false and leaves the input type
     * alone, so the keyboard opens and typing filters the list live through afterTextChanged.
     * Opening the table scrolls up by its height, and the closing paths scroll back down.
     */
    private EditText getTxtSpecies() {
        if(txtSpecies == null){
            txtSpecies = (EditText)findViewById(R.id.txtSpecies);
            txtSpecies.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryGroupContainer.setVisibility(View.GONE);
                        }
                        if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
                            tblSubCategoryContainer.setVisibility(View.GONE);
                        }
                        if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
                            tblSpeciesContainer.setVisibility(View.GONE);
                            scrollView.setScrollY(scrollView.getScrollY() + getViewGroupHeight(tblSpeciesContainer));
                        }
                        selectedField = "Species";
                        // Species need a category first; the check reads the category text rather
                        // than strCategoryId.
                        if(txtCategory.getText().toString().equals("")){
                            showAlert("", "Please select the categories firstly");
                        }
                        else {

                            getCategorySpecies();
                            filterSpeciesTableWithString("");
                            if(arrSpecies != null) {
                                if (arrSpecies.size() > 0) {
                                    scrollView.setScrollY(scrollView.getScrollY() - getViewGroupHeight(tblSpeciesContainer));
                                    tblSpeciesContainer.setVisibility(View.VISIBLE);
                                    scrollView.bringChildToFront(tblSpeciesContainer);
                                    scrollView.requestLayout();
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            txtSpecies.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    filterSpeciesTableWithString(txtSpecies.getText().toString());
                }
            });
        }
        return txtSpecies;
    }
    /**
     * Filters species by ScientificName with the same case-insensitive substring test, keeping
     * arrSpeciesFiltered aligned with the displayed names.
     */
    private void filterSpeciesTableWithString(String filterText) {
        if(arrSpecies != null){
            if(arrSpeciesFiltered.size() > 0)
                arrSpeciesFiltered.clear();
            if(speciesSpinnerFood != null && speciesSpinnerFood.size() > 0)
                speciesSpinnerFood.clear();

            if(filterText.equals("")){
                arrSpeciesFiltered.addAll(arrSpecies);
                for(int i=0; i<arrSpecies.size(); i++){
                    speciesSpinnerFood.add((String)arrSpecies.get(i).get("ScientificName"));
                }
                speciesListAdapter.notifyDataSetChanged();
            }
            else{
                for(int i=0; i<arrSpecies.size(); i++){
                    String scientificName = (String)arrSpecies.get(i).get("ScientificName");
                    if(scientificName.toLowerCase().contains(filterText.toLowerCase())){
                        arrSpeciesFiltered.add(arrSpecies.get(i));
                        speciesSpinnerFood.add((String)arrSpecies.get(i).get("ScientificName"));
                    }
                }
                speciesListAdapter.notifyDataSetChanged();
            }
        }
    }
    private RadioGroup getSpciesSelGroup() {
        if(speciesSelGroup == null){
            speciesSelGroup = (RadioGroup)findViewById(R.id.spciesSelGroup);
        }
        return speciesSelGroup;
    }

    /**
     * The known species button is child 1 of the group and unknown is child 0, so the layout order
     * of the two radio buttons matters.
     */
    private RadioButton getBtnKnownSpecies() {
        if(btnKnownSpecies == null){
            btnKnownSpecies = (RadioButton)getSpciesSelGroup().getChildAt(1);
            btnKnownSpecies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSpeciesRadio(v);
                }
            });
        }
        return btnKnownSpecies;
    }
    private RadioButton getBtnUnKnownSpecies() {
        if(btnUnKnownSpecies == null){
            btnUnKnownSpecies = (RadioButton)getSpciesSelGroup().getChildAt(0);
            // Unknown starts as the group's checked choice; viewWillAppear checks the known button
            // instead for known-species sightings.
            speciesSelGroup.check(btnUnKnownSpecies.getId());
            btnUnKnownSpecies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSpeciesRadio(v);
                }
            });
        }
        return btnUnKnownSpecies;
    }
    private RadioGroup getObserveGroup() {
        if(observeGroup == null){
            observeGroup = (RadioGroup)findViewById(R.id.observeGroup);
        }
        return observeGroup;
    }
    /**
     * Observed is child 0 and not observed is child 1; checking btnObserved's id here needs
     * getBtnObserved to have run first.
     */
    private RadioButton getBtnUnObserved() {
        if(btnUnObserved == null){
            btnUnObserved = (RadioButton)getObserveGroup().getChildAt(1);
            getObserveGroup().check(btnObserved.getId());
            btnUnObserved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onObserveRadio(v);
                }
            });
        }
        return btnUnObserved;
    }
    private RadioButton getBtnObserved() {
        if(btnObserved == null){
            btnObserved = (RadioButton)getObserveGroup().getChildAt(0);
            btnObserved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onObserveRadio(v);
                }
            });
        }
        return btnObserved;
    }
    /**
     * Only a real change of state does anything. Observed sets strExactAbundance to "0" and
     * re-enables the abundance spinner; not observed sets it to "-1" and disables the spinner, and
     * checkAttributes later reads that string back into isUnobserved.
     */
    private void onObserveRadio(View view) {
        if(view != null) {
            boolean prevState = isUnobserved;
            if (view.equals(btnObserved)) {
                if(isUnobserved) {
                    isUnobserved = false;
                    strExactAbundance = "0";
                    abundanceSpinner.setEnabled(true);
                }
            } else if (view.equals(btnUnObserved)) {
                if(!isUnobserved) {
                    isUnobserved = true;
                    strExactAbundance = "-1";
                    abundanceSpinner.setEnabled(false);
                }
            }
            if(prevState != isUnobserved){
                setAbundanceTextState();
            }
        }
    }
    /**
     * A touch on the logo opens the project spinner, the same as tapping the project label's
     * wrapper.
     */
    private ImageView getImgLogo() {
        if(imgLogo == null) {
            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            imgLogo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mimicSelectProjectSpiner();
                    return false;
                }
            });
        }
        return imgLogo;
    }

    /**
     * Sets up the project label with an asset font and a fixed colour that checkProjectsInfo
     * replaces once the project is found, then builds the logo, the project spinner and its
     * wrapper, which depend on this label existing.
     */
    private TextView getTxtSelectedProject() {
        if(txtSelectedProject == null){
            txtSelectedProject = (TextView)findViewById(R.id.txtSelectProject);
            AssetManager am = getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
            txtSelectedProject.setTypeface(customFont);
            txtSelectedProject.setTextSize(14.f);
            txtSelectedProject.setHint("Select Project");
            txtSelectedProject.setTextColor(Color.parseColor("#f0f0f0"));
            txtSelectedProject.setOnClickListener(this);
            imgLogo = getImgLogo();
            selectProjectSpinner = getSelectProjectSpinner();
            spinnerWrap = getSpinnerWrap();
        }
        return txtSelectedProject;
    }

    /**
     * A tap on the wrapper closes any open table before opening the project spinner.
     */
    private LinearLayout getSpinnerWrap(){
        if(spinnerWrap == null){
            spinnerWrap = (LinearLayout)findViewById(R.id.spinnerWrap);
            spinnerWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tblCategoryGroupContainer.getVisibility() == View.VISIBLE) {
                        tblCategoryGroupContainer.setVisibility(View.GONE);
                    }
                    if(tblCategoryContainer.getVisibility() == View.VISIBLE) {
                        tblCategoryContainer.setVisibility(View.GONE);
                    }
                    if(tblSubCategoryContainer.getVisibility() == View.VISIBLE) {
                        tblSubCategoryContainer.setVisibility(View.GONE);
                    }
                    if(tblSpeciesContainer.getVisibility() == View.VISIBLE) {
                        tblSpeciesContainer.setVisibility(View.GONE);
                        scrollView.setScrollY(scrollView.getScrollY()+ getViewGroupHeight(tblSpeciesContainer));
                    }
                    mimicSelectProjectSpiner();
                }
            });
        }
        return spinnerWrap;
    }

    /**
     * arrOpenProjects is still null when onCreate gets here, so the list starts with one empty
     * entry that checkProjectsInfo later replaces. The layout's spinner must be a MySpinner for
     * the cast below to succeed.
     */
    private Spinner getSelectProjectSpinner() {
        if(selectProjectSpinner == null){
            selectProjectSpinner = (Spinner) findViewById(R.id.selectProjectSpinner);
            selectProjectSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    realClickSelectProject = true;
                    return false;
                }
            });
            projectsSpinnerFoods = new ArrayList<String>();
            if(arrOpenProjects != null) {
                if(arrOpenProjects.length() > 0) {
                    for (int i = 0; i < arrOpenProjects.length(); i++) {
                        try {
                            JSONObject project = arrOpenProjects.getJSONObject(i);
                            projectsSpinnerFoods.add(project.getString("ProjectName"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                projectsSpinnerFoods.add("");
            }
            projectsSpinnerDataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, projectsSpinnerFoods);
            projectsSpinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectProjectSpinner.setAdapter(projectsSpinnerDataAdapter);
            selectProjectSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            // Choosing the entry already shown still applies its project.
            ((MySpinner) selectProjectSpinner).setOnItemSelectedEvenIfUnchangedListener(new MyOnItemSelectedListener());
            selectProjectSpinner.setSelection(0);
        }

        return selectProjectSpinner;
    }
    /**
     * Arms realClickSelectProject before opening the spinner so the resulting pick is applied;
     * with no open projects it only alerts.
     */
    private void mimicSelectProjectSpiner() {
        if(arrOpenProjects.length() == 0) {
            MainActivity.showAlert(this, "Failure", "There are no Projects Data to select. Please activate a project that you want on Browse Projects screen");
        }
        else{
            realClickSelectProject = true;
            selectProjectSpinner.performClick();
        }
    }

    private LinearLayout getViewDescription() {
        if(viewDescription == null){
            viewDescription = (LinearLayout)findViewById(R.id.viewDescription);
        }

        return viewDescription;
    }

    private LinearLayout getViewLocation() {
        if(viewLocation == null){
            viewLocation = (LinearLayout)findViewById(R.id.viewLocation);
        }

        return viewLocation;
    }

    private RelativeLayout getViewExactAbundance() {
        if(viewExactAbundance == null){
            viewExactAbundance = (RelativeLayout)findViewById(R.id.viewExactAbundance);
        }

        return viewExactAbundance;
    }

    private RelativeLayout getViewAbundance() {
        if(viewAbundance == null){
            viewAbundance = (RelativeLayout)findViewById(R.id.viewAbundance);
        }

        return viewAbundance;
    }

    /**
     * This row forwards a click to the species field on every touch event, while the group,
     * category and sub category rows forward only on finger lift.
     */
    private RelativeLayout getViewSpecies() {
        if(viewSpecies == null){
            viewSpecies = (RelativeLayout)findViewById(R.id.viewSpecies);
            viewSpecies.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    txtSpecies.performClick();
                    return false;
                }
            });
        }

        return viewSpecies;
    }
    /**
     * Touches on the row's background reach the group field as a click on finger lift; returning
     * false keeps normal handling.
     */
    private RelativeLayout getViewCategoryGroup() {
        if(viewCategoryGroup == null){
            viewCategoryGroup = (RelativeLayout) findViewById(R.id.viewCategoryGroup);
            viewCategoryGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        txtCategoryGroup.performClick();
                    }
                    return false;
                }
            });
        }
        return viewCategoryGroup;
    }
    private RelativeLayout getViewCategory() {
        if(viewCategory == null){
            viewCategory = (RelativeLayout) findViewById(R.id.viewCategory);
            viewCategory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        txtCategory.performClick();
                    }
                    return false;
                }
            });
        }

        return viewCategory;
    }
    private RelativeLayout getViewSubCategory() {
        if(viewSubCategory == null){
            viewSubCategory = (RelativeLayout) findViewById(R.id.viewSubCategory);
            viewSubCategory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        txtSubCategory.performClick();
                    }
                    return false;
                }
            });
        }
        return viewSubCategory;
    }
    /**
     * Leaves without saving; changes stay only in memory, except those already written by the
     * project spinner and attribute-key removal.
     */
    private LinearLayout getBackButton() {
        if(backButton == null){
            backButton = (LinearLayout)findViewById(R.id.gotoRecord);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if(bFromAlbumList)
                        MainActivity.show_LoadingIndicator("Loading...", MainActivity.sharedInstance);
                }
            });
        }

        return backButton;
    }

    private LinearLayout getMainBG() {
        if(mainBG == null) {
            mainBG = (LinearLayout)findViewById(R.id.mainBG);
        }
        return mainBG;
    }
    private EditText getTxtViewDescription() {
        if(txtViewDescription == null){
            txtViewDescription = (EditText)findViewById(R.id.txtViewDescription);
        }
        return txtViewDescription;
    }

    /**
     * Positions a section by its top margin inside its parent; the view's layout params must be
     * MarginLayoutParams or the cast fails, and requestLayout makes the new margin apply on the
     * next layout pass.
     */
    private static void moveViewgroupOffestY (ViewGroup view, int offsetY){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = offsetY;
        view.requestLayout();
    }

    /**
     * These read declared layout params, not measured sizes, so the stacking arithmetic in
     * checkAttributes works from the sizes set in the layout.
     */
    public static int getViewgroupWidth(ViewGroup view){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.width;
    }
    public static int getViewgroupOffsetX(ViewGroup view){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.leftMargin;
    }
    public static int getViewgroupOffsetY(ViewGroup view){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.topMargin;
    }
    /**
     * Returns the declared layout height, so a view sized match_parent or wrap_content yields the
     * negative constant for that mode rather than a pixel height.
     */
    private static int getViewGroupHeight(ViewGroup view){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.height;
    }

    /**
     * Finds the title view once and lets Utility set the screen title on it.
     */
    private TextView getTitleBar() {
        if(titleBar == null){
            titleBar = (TextView)findViewById(R.id.txtReportSightingTitle);
            Utility.setTitleBar(this, titleBar, "REPORT A SIGHTING");
        }
        return titleBar;
    }

    /**
     * doInBackground calls fetchImages and returns null, and onPostExecute does nothing with the
     * result.
     */
    public class fetchImageTask extends AsyncTask <String, Void, List<String>>{

        @Override
        protected List<String> doInBackground(String... params) {
            fetchImages();
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }
}
