/*
 * Shows one location's detail screen: the title from the "location_name" intent extra, a rounded
 * thumbnail decoded from Base64, and an HTML description in a WebView, with the data read from the
 * map that MainActivity.locationInfoDic holds. onCreate finds the views through lazy getters that
 * also attach click handlers, then builds the thumbnail and the page. Tapping the thumbnail or the
 * species-list button runs viewLocationSpecies, which reads the location ID and name and hands off
 * to getLocationCategories. That method picks the project's species label from a stored JSON list,
 * then shows a notice, opens FirstCategorySpeciesVC or opens LocationCategoryList, passing lists
 * through MainActivity's static fields.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDetailViewActivity extends Activity {
    /**
     * getLocationCategories writes the same keys as string literals, so changing these values
     * alone would leave the intent carrying both the old and the new keys.
     */
    public static final String EXTRA_PARK_NAME = "parkName";
    public static final String EXTRA_LOCATION_ID = "locationID";
    TextView titleBar;
    LinearLayout backButton;
    RelativeLayout scrollView;
    TextView viewSpeciesListsBtn;

    WebView webView;
    /**
     * Points at MainActivity's static map and is read for the keys HTMLDescription,
     * ThumbnailBytes, LocationAreaID and Description.
     */
    Map<String,Object> locationInfoDic;
    String htmlText;
    List<Map<String,Object>> locationCategoryArray;
    /**
     * LocId and strAlertParkName are set only in viewLocationSpecies, so getLocationCategories
     * sees null for both if it runs before a tap.
     */
    String LocId;
    String strAlertParkName;
    String locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail);

        // The getters call findViewById, so they must run after setContentView or they find
        // nothing.
        backButton = getBackButton();
        titleBar = getTitleBar();
        scrollView = getScrollView();

        webView = getWebView();

        viewSpeciesListsBtn = getViewSpeciesListsBtn();

        // MainActivity must have filled this map before this screen starts, since showThumbnail
        // and showHtmlString read it straight away.
        locationInfoDic = MainActivity.locationInfoDic;
        locationName = getIntent().getStringExtra("location_name");

        titleBar.setText(locationName);

        // The thumbnail is added to the view tree at runtime, so it must come after getScrollView
        // has found the container.
        showThumbnail();

        showHtmlString();

    }

    private void showHtmlString() {

        String htmlString = "<html><head><style type='text/css'>@font-face {font-family: \"MyFont\";" +
                "src: url('file:///android_asset/fonts/Raleway-Medium.otf');\n}" +
                "body { font: 10pt 'MyFont'; color: #666666; }" +
                "b { font: 10pt 'MyFont'; color: #666666; }" +
                "p.status { font: 10pt 'MyFont';" + " color: #6fb731; }" +
                "a {font:10pt 'MyFont'; color:#6fb731;}</style></head><body>";


        // The description is appended without escaping; if the key is missing, Java concatenation
        // puts the text "null" into the page.
        String description = (String) locationInfoDic.get("HTMLDescription");
        htmlString += description;
        htmlString += "</body></html>";

        // With a base URL the colours' "#" stays in the page and the asset font loads.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);

    }

    private void showThumbnail() {

        String getBytes = (String) locationInfoDic.get("ThumbnailBytes");
        byte[] imageAsBytes = Base64.decode(getBytes, Base64.DEFAULT);
        Bitmap b=null;
        try{
            // decodeByteArray returns null when the bytes are not an image, so the else branch
            // below covers both that case and the caught exception.
            b = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewLocationSpecies();
            }
        });
        // 120 dp is turned into pixels by getAdaptedPiexel, for example 240 px at density 2.0.
        int imageSize = 120;
        if(b!=null) {

            b = Utility.roundRectangleBmp(Utility.getResizedBitmap(b,getAdaptedPiexel(imageSize),getAdaptedPiexel(imageSize)), 4, 10);


            imageView.setImageBitmap(b);
        }else{
            // The bundled placeholder goes through roundRectangleBmpHighDPI instead of
            // roundRectangleBmp, at the same size.
            Bitmap bNoImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
            Bitmap roundedBmp = Utility.roundRectangleBmpHighDPI(Utility.getResizedBitmap(bNoImage,getAdaptedPiexel(imageSize),getAdaptedPiexel(imageSize)), 4, 10);
            imageView.setImageBitmap(roundedBmp);

        }
        scrollView.addView(imageView);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 120 dp at
     * density 1.33 gives 159.6 + 0.5 = 160.1, stored as 160.
     */
    private int getAdaptedPiexel(int dps){

        // Get the screen's density scale
        final float scale = this.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int pixels = (int) (dps * scale + 0.5f);

        return pixels;
    }
    private TextView getViewSpeciesListsBtn() {
        // The click listener is attached only on the first lookup, so later calls return the
        // cached view without registering it again.
        if (viewSpeciesListsBtn == null) {
            viewSpeciesListsBtn = (TextView) findViewById(R.id.viewSpeciesList);
            viewSpeciesListsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewLocationSpecies();
                }
            });
        }
        return viewSpeciesListsBtn;
    }

    private void viewLocationSpecies(){

        // Both fields are read again on every tap and stay set for getLocationCategories.
        LocId = (String) locationInfoDic.get("LocationAreaID");
        strAlertParkName = (String) locationInfoDic.get("Description");
        Intent intent = new Intent();
        intent.setClass(LocationDetailViewActivity.this, FirstCategorySpeciesVC.class);
        intent.putExtra(EXTRA_PARK_NAME, (String) locationInfoDic.get("Description"));
        intent.putExtra(EXTRA_LOCATION_ID, LocId);
        // The target class set above is replaced in each branch that starts an activity; the
        // notice branches start nothing.
        getLocationCategories(intent);
    }

    public  void getLocationCategories(Intent intent){

        // This default stays as "Species" when no project matches or the JSON fails to parse,
        // while a matched name is lowercased, for example "Plants" becomes "plants".
        String strSpeciesName = "Species";
        if(MainActivity.arrLocationCategoryGroup!=null) {
            // The previous location's group list is emptied and dropped, so a location without
            // project groups does not reuse old groups.
            MainActivity.arrLocationCategoryGroup.clear();
            MainActivity.arrLocationCategoryGroup = null;
        }
        int activeSiteId = Utility.getSiteID();

        String projectPropertyListString = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);

        try {

            JSONArray jsonArray = new JSONArray(projectPropertyListString);


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);


                // The first project whose ID equals the active site ID wins, because of the break.
                if (activeSiteId == jsonObject.getInt("ProjectID")) {

                    strSpeciesName = String.format("%s", jsonObject.getString("SpeciesListNavName")).toLowerCase();


                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // A null list leads to the notice, one category opens the species screen directly, more
        // than one opens the category list, and an empty list falls to the final else with the
        // same notice.
        locationCategoryArray = Utility.sharedInstance.getLocationCategoryWithLocationID(LocId);

        if(locationCategoryArray == null){

            String str1 = "No sightings have been recorded in ";

            String strfinal = String.format("%s%s", str1, strAlertParkName);
            this.showAlert(LocationDetailViewActivity.this,"Notice", strfinal);
        }else if(locationCategoryArray.size() == 1) {
            intent.setClass(getApplicationContext(), FirstCategorySpeciesVC.class);
            intent.putExtra("parkName", strAlertParkName);
            intent.putExtra("locationID", LocId);
            intent.putExtra("LOCATION_CATEGORY_LIST_GROUP_ID", 0);
            intent.putExtra("LOCATION_CATEGORY_LIST_NAME", strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_SPECIES_NAME", strSpeciesName);
            intent.putExtra("location_parent_species_name", strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT", "");
            intent.putExtra("LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID", 0);
            intent.putExtra("LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID", 0);
            // The category list travels through a static field rather than the intent, so the next
            // screen reads whatever was stored last.
            MainActivity.arrLocationCategory = locationCategoryArray;
            startActivity(intent);
        }else if(locationCategoryArray.size() > 1){
            Boolean hasProjectCategoryGroup;
            // The groups come from the active site, not from the location, and are filtered
            // against this location's categories below.
            List<Map<String, Object>> arrGroupList = Utility.sharedInstance.getCategoryGroupWithSiteID(Utility.getSiteID());

            if(arrGroupList != null && arrGroupList.size() > 0)
                hasProjectCategoryGroup = true;
            else
                hasProjectCategoryGroup = false;

            if(hasProjectCategoryGroup == true){
                MainActivity.arrLocationCategoryGroup = new ArrayList<>();
                // Keep only the project groups that have categories at this location
                for (Map<String, Object> groupDic : arrGroupList){
                    // IDs are compared as strings, so an Integer 3 and a String "3" match. For
                    // project groups 1, 2 and 3 and categories all in group 2, only group 2 is
                    // kept; the break adds each group once, in project order.
                    String groupId = groupDic.get("GroupID").toString();
                    for (Map<String, Object> dic : locationCategoryArray){
                        String categoryGroupId = dic.get("GroupID").toString();
                        if (categoryGroupId.equals(groupId)){
                            MainActivity.arrLocationCategoryGroup.add(groupDic);
                            break;
                        }
                    }
                }
            }
            // With no project groups, arrLocationCategoryGroup stays null from the reset at the
            // top, which is what LocationCategoryList is given.
            intent.setClass(getApplicationContext(), LocationCategoryList.class);
            intent.putExtra("parkName", strAlertParkName);
            intent.putExtra("locationID", LocId);
            intent.putExtra("LOCATION_CATEGORY_LIST_GROUP_ID", 0);
            intent.putExtra("LOCATION_CATEGORY_LIST_NAME", strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_SPECIES_NAME", strSpeciesName);
            intent.putExtra("LOCATION_CATEGORY_LIST_PRESET_SEARCH_TEXT", "");
            intent.putExtra("LOCATION_CATEGORY_LIST_CURRENT_CATEGORY_ID", 0);
            intent.putExtra("LOCATION_CATEGORY_LIST_PARENT_CATEGORY_ID", 0);
            MainActivity.arrLocationCategory = locationCategoryArray;
            startActivity(intent);

        }else{

            String str1 = "No sightings have been recorded in ";

            String strfinal = String.format("%s%s", str1, strAlertParkName);
            this.showAlert(LocationDetailViewActivity.this,"Notice", strfinal);
        }


    }

    /**
     * The only button, OK, just dismisses the dialog; nothing else happens after the notice.
     */
    private  void showAlert(Context context,String title, String msg){
        final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);

        myAlertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        arg0.dismiss();

                    }
                });
        myAlertDialog.show();
    }

    private WebView getWebView() {
        if (webView == null) {
            webView = (WebView) findViewById(R.id.webView);
        }
        return webView;
    }
    private RelativeLayout getScrollView() {
        if (scrollView == null) {
            scrollView = (RelativeLayout) findViewById(R.id.galleryContainer);
        }
        return scrollView;
    }
    private TextView getTitleBar() {
        if (titleBar == null) {
            titleBar = (TextView) findViewById(R.id.locationDetailTitle);

            AssetManager am = getApplicationContext().getAssets();
            // The typeface is loaded from assets only on the first lookup of the title view.
            Typeface customFont = Typeface.createFromAsset(am,
                    String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
            titleBar.setTypeface(customFont);

        }
        return titleBar;
    }

    private LinearLayout getBackButton() {
        if (backButton == null) {
            backButton = (LinearLayout) findViewById(R.id.backButtonLinear);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        return backButton;
    }

    private void goBack() {
        // Finishing this activity returns to whichever screen started it.
        finish();
    }


}
