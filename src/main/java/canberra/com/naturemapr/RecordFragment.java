/*
 * Drives the sighting "record" screen. It lists the projects that have been cached as a spinner
 * and starts a sighting from the camera, from the gallery or with no photo. Each new sighting is
 * built as a map from key to a list of values and appended to the list kept in "Sightings.plist".
 * Its photos are saved as JPEGs in a folder named by the sighting's date string, and the user is
 * asked for more photos until there are five; then the report screen opens. The last element of
 * `sightingInfoArray` is always the sighting in progress, and the static `photoFile` carries the
 * camera's target file from the capture request to its result.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragment extends Fragment {

    /**
     * Bundle key under which `newInstance` stores the section number that `onAttach` reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static copy of the most recent section number passed to `newInstance`, reused by
     * `gotoAblbumListView`.
     */
    public static int mySectionNumber;
    /**
     * Target file of the current camera capture, set by `getOutputMediaFileUri` and read in
     * `onActivityResult` for its EXIF orientation.
     */
    public static File photoFile;

    /**
     * Request codes that `onActivityResult` uses to tell a camera result from a gallery pick.
     */
    int REQUEST_CAMERA = 1, SELECT_FILE = 2;
    /**
     * Name of the project picked in the spinner, also copied into
     * `MainActivity.currSelectProjectStr` whenever it changes.
     */
    public static String currSelectProjectStr = "";
    //Capture
    Uri m_photoFileUri;
    /**
     * The only media type `getOutputMediaFile` accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    ImageView m_logo, m_btnRecord;
    TextView m_openDate, m_selProjectTitle;
    Spinner m_Spinner;
    /**
     * Position, within `openProjectsInfoArray` and so within the spinner, of the project whose ID
     * matches the stored site ID; it stays 0 when none matches.
     */
    int m_currCategoryId;
    /**
     * Projects kept by `checkProjectInfo`, in the same order as the spinner entries, so a spinner
     * position indexes straight into this array.
     */
    JSONArray openProjectsInfoArray;
    JSONObject selectedProject;
    LinearLayout menuItem;

    /**
     * Location and date strings for a gallery photo, filled from its EXIF data; camera sightings
     * take their location from `MainActivity` instead.
     */
    String lat, lng, altitude, sightingDate;
    TextView titleBar;
    ImageView uploadBtn;

    /**
     * `isCreatingNewSighting` makes `handleImage` append a new sighting record, and is cleared
     * when the user adds another photo to the same one. `bExpiredDate` is set by
     * `checkRecordButtonState` when today is outside the project's window. `bReportWithoutPhoto`
     * is passed on to the report screen.
     */
    boolean isCreatingNewSighting, bExpiredDate = false, bReportWithoutPhoto = false;
    /**
     * Each sighting maps a key to a list; a single value such as the date is stored as a
     * one-element list, while photo names and attributes use the whole list.
     */
    List<Map<String, List<Object>>> sightingInfoArray;
    /**
     * 1 for a gallery pick, 0 for the camera or no photo; it chooses the location source in
     * `handleImage` and the picker that `getAnotherImage` reopens.
     */
    int fromGallery;
    /**
     * Root folder under which each sighting's photo folder is built in `saveImageLocally`.
     */
    String baseDirectoryPath;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static RecordFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments, so it survives recreation of the fragment,
        // and into the static field used for later navigation.
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        mySectionNumber = sectionNumber;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_fragment, container, false);

        // Wires the menu and upload buttons once; `getTitleBar` likewise sets the title text only
        // on the first call.
        menuItem = getMenuItem(view);
        titleBar = getTitleBar(view);

        m_logo = (ImageView) view.findViewById(R.id.selProjectImage);
        m_Spinner = (Spinner)view.findViewById(R.id.selProject);
        m_selProjectTitle = (TextView)view.findViewById(R.id.selProjectTitle);
        AssetManager am = getActivity().getApplicationContext().getAssets();
        Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
        m_selProjectTitle.setTypeface(customFont);
        m_selProjectTitle.setTextSize(14);

        LinearLayout spinnerWrap = (LinearLayout)view.findViewById(R.id.spinerWrap);
        // The wrapper, title and logo all forward touches to `mimicSpinner`, so the whole area
        // acts as the spinner; returning false leaves the event to the view's normal handling.
        spinnerWrap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mimicSpinner();
                return false;
            }
        });

        m_selProjectTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mimicSpinner();
                return false;
            }
        });
        m_logo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mimicSpinner();
                return false;
            }
        });

        m_openDate = (TextView)view.findViewById(R.id.openDateText);
        am = getActivity().getApplicationContext().getAssets();
        customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Raleway-Medium.otf"));
        m_openDate.setTypeface(customFont);
        m_openDate.setTextSize(15);
        m_openDate.setTextColor(Color.parseColor("#6fb631"));
        m_btnRecord = (ImageView)view.findViewById(R.id.recordButton);
        m_btnRecord.setImageResource(R.drawable.record_new);
        m_btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRecordAction();
            }
        });

        // Starts with no selected project and empty location strings; `checkProjectInfo` sets the
        // project later in `onActivityCreated`.
        selectedProject = null;
        lat = lng = altitude = "";
        isCreatingNewSighting = false;
        // Loads stored sightings; a missing or unreadable file yields null, which is replaced by
        // an empty list so later `add` calls work.
        sightingInfoArray = Utility.getArrayFromFileWithFileName("Sightings.plist");
        if (sightingInfoArray == null) {
            sightingInfoArray = new ArrayList<Map<String, List<Object>>>();
        }

        baseDirectoryPath = Utility.sharedInstance.fetchPath();

        return view;
    }

    /**
     * Opens the spinner's drop-down, or explains how to activate a project when none is listed. It
     * relies on `openProjectsInfoArray` having been assigned in `onActivityCreated`.
     */
    public void mimicSpinner() {
        if(openProjectsInfoArray.length() == 0) {
            MainActivity.showAlert(getActivity(), "Active a project", "To get started, activate a project that you would like to to contribute to from the Browse Projects screen");
        }
        else {
            m_Spinner.performClick();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("RecordFragment.java", ":Paused");
    }

    @Override
    public void onResume() {
        // Reloads the list from the plist on each resume, replacing the in-memory copy, so the
        // last-element lookups in `saveImageLocally` and `goToReportView` match the file as last
        // saved.
        super.onResume();
        Log.d("RecordFragment.java", ":Resumed");
        sightingInfoArray = Utility.getArrayFromFileWithFileName("Sightings.plist");
        if (sightingInfoArray == null) {
            sightingInfoArray = new ArrayList<Map<String, List<Object>>>();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be `MainActivity`, and the fragment must have been made by `newInstance`,
        // because `getArguments()` supplies the section number.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after `onCreateView`, so the logo, spinner and text views already exist for
        // `checkProjectInfo` to fill. The empty array assigned first keeps `length()` checks valid
        // if that method fails before reassigning it.
        super.onActivityCreated(savedInstanceState);

        m_logo.setImageResource(R.drawable.no_image);
        openProjectsInfoArray = new JSONArray();
        checkProjectInfo();
    }

    /**
     * With no listed project, the alert shows only until `Utility.isSecondWarningPopup()` reports
     * true; after that the flow falls through to the expiry check and then to taking a photo. An
     * expired window blocks recording even though the button stays enabled.
     */
    private void btnRecordAction(){
        if(openProjectsInfoArray.length() == 0 && !Utility.isSecondWarningPopup()) {
            MainActivity.showAlert(getActivity(), "Active a project", "To get started, activate a project that you would like to to contribute to from the Browse Projects screen");
            Utility.setFirstWarningPopup();
        }
        else if(bExpiredDate) {
            MainActivity.showAlert(getActivity(), "NatureMapr", "This project is not currently accepting sightings.");
        }
        else {
            // Marks the next handled image as the start of a new sighting and clears any earlier
            // no-photo choice.
            isCreatingNewSighting = true;
            bReportWithoutPhoto = false;
            takeNewPhoto();
        }

    }

    /***
     * take a photo from camera or gallery
     */
    private void takeNewPhoto() {
        // When the project makes a photo mandatory, the shorter list is used so "Report without
        // photo" is never offered.
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        final CharSequence[] items1 = {"Camera", "Gallery", "Report without photo", "Cancel"};

        // The dialog is built on `MainActivity.sharedInstance` rather than on this fragment's
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.sharedInstance);
        builder.setTitle("Select Image");

        //Check mandatory photo from the project settings
        if (selectedProject != null) {
            // If reading "IsPhotoMandatory" throws, for example because the key is absent, no
            // items are set and the dialog shows only its title.
            try {
                if (selectedProject.getBoolean("IsPhotoMandatory")) {
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Camera")) {
                                acnFromCamera();
                            } else if (items[item].equals("Gallery")) {
                                acnFromGallery();
                            }
                        }
                    });
                } else {
                    builder.setItems(items1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (items1[item].equals("Camera")) {
                                acnFromCamera();
                            } else if (items1[item].equals("Gallery")) {
                                acnFromGallery();
                            } else if (items1[item].equals("Report without photo")) {
                                // No photo: `fromGallery` is 0, so `handleImage` requires the
                                // device GPS fix, and the null image sends `saveImageLocally`
                                // straight to the report screen.
                                dialog.dismiss();
                                bReportWithoutPhoto = true;
                                fromGallery = 0;
                                handleImage(null);
                            } else if (items1[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // With no selected project, all four choices are offered, handled the same way as for
            // a project whose photo is optional.
            builder.setItems(items1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items1[item].equals("Camera")) {
                        acnFromCamera();
                    } else if (items1[item].equals("Gallery")) {
                        acnFromGallery();
                    } else if (items1[item].equals("Report without photo")) {
                        dialog.dismiss();
                        bReportWithoutPhoto = true;
                        fromGallery = 0;
                        handleImage(null);
                    } else if (items1[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
        }
        builder.show();
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // If the folder cannot be created, null is returned and no file is made.
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Builds a path such as `.../MyCameraApp/IMG_<yyyyMMdd_HHmmss>.jpg`; the file is only
        // named here, and the camera app writes it.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }


    private static Uri getOutputMediaFileUri(int type){
        // Keeps the file in the static field so `onActivityResult` can open its path for EXIF
        // after the camera returns.
        photoFile = getOutputMediaFile(type);
        return Uri.fromFile(photoFile);
    }

    /**
     * take a photo from camera
     */
    private void acnFromCamera() {

        // Refreshes the location before capture; without a usable fix the settings prompt is shown
        // and no camera is started, since a camera sighting needs the device position.
        GPSTracker.sharedInstance.getLocation();
        if (!GPSTracker.sharedInstance.canGetLocation) {
            GPSTracker.sharedInstance.showSettingsAlert();
        }
        else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            m_photoFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_photoFileUri); // set the image file name

            // start the image capture Intent
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }
    /**
     * take a photo from gallery
     */
    private void acnFromGallery() {
        // Starts a chooser for an image from external media; the result arrives in
        // `onActivityResult` with `SELECT_FILE`.
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,"Select File"), SELECT_FILE);
    }
    /**
     * get the image from the take photo with camera or gallery
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving any sighting already built in the list
        // unchanged.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {

                Bitmap image;
                // Marks the camera path, so `handleImage` checks `MainActivity.gpsLat` rather than
                // EXIF data.
                fromGallery = 0;
                try {
                    // Decodes the full image from the URI the camera wrote, then reads its EXIF
                    // orientation from `photoFile`, which was set when the capture began.
                    image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), m_photoFileUri);
                    ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());
                    int exifDegrees = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int degree = exifToDegrees(exifDegrees);
                    // Turns the image upright before saving, for example by 90 degrees for
                    // `ORIENTATION_ROTATE_90`; any failure is only printed, and `handleImage` is
                    // then not called.
                    image = rotateBitmap(image, degree);
                    handleImage(image);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_FILE) {
                Bitmap image;
                fromGallery = 1;
                // Resolves the picked content URI to a file path through the `DATA` column,
                // because `ExifInterface` here is opened by path and `Utility.decodeFromFile`
                // takes a path.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imageFilePath = cursor.getString(columnIndex);
                image = Utility.decodeFromFile(imageFilePath);
                cursor.close();

                String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DESCRIPTION, MediaStore.Images.Media.DATE_TAKEN};
                cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                cursor.moveToFirst();
                lat = Float.toString(cursor.getFloat(1));
                lng = Float.toString(cursor.getFloat(2));
                sightingDate = cursor.getString(7);
                cursor.close();

                // `getLatLong` fills index 0 with latitude and index 1 with longitude when the GPS
                // tags exist; otherwise both stay 0 and format as "0.000000", which `handleImage`
                // rejects.
                float[] latlong = new float[10];
                double altitudeDouble = 0;
                try {
                    int exifDegrees;
                    ExifInterface exif = new ExifInterface(imageFilePath);
                    // Raw EXIF strings are read first, then latitude, longitude and altitude are
                    // replaced below by decimal forms.
                    sightingDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                    lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    exif.getLatLong(latlong);
                    // `getAltitude` returns the default passed in, here 0, when the tag is absent;
                    // 577.25 would be stored as "577.250".
                    altitudeDouble = exif.getAltitude(altitudeDouble);
                    altitude = String.format(Locale.US, "%.3f", altitudeDouble);
                    lat = String.format(Locale.US, "%f", latlong[0]);
                    lng = String.format(Locale.US, "%f", latlong[1]);

                    // Applies the same orientation correction as the camera path before handing
                    // the image on.
                    exifDegrees = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int con = exifToDegrees(exifDegrees);
                    image = rotateBitmap(image, con);

                    handleImage(image);
                    Log.d("", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts an EXIF degrees/minutes/seconds string of three rationals into decimal degrees:
     * "35/1,15/1,30/1" gives 35 + 15/60 + 30/3600 = 35.258333. Any part without a "/" or with a
     * non-number throws.
     */
    private Float convertToDegree(String stringDMS){
        Float result = null;
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double D0 = new Double(stringD[0]);
        Double D1 = new Double(stringD[1]);
        Double FloatD = D0/D1;

        String[] stringM = DMS[1].split("/", 2);
        Double M0 = new Double(stringM[0]);
        Double M1 = new Double(stringM[1]);
        Double FloatM = M0/M1;

        String[] stringS = DMS[2].split("/", 2);
        Double S0 = new Double(stringS[0]);
        Double S1 = new Double(stringS[1]);
        Double FloatS = S0/S1;

        result = new Float(FloatD + (FloatM/60) + (FloatS/3600));

        return result;

    }

    /**
     * Returns the file path in the `DATA` column of the first row that the managed query returns
     * for the URI.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * check if there's enough space to save a new image
     * @param image
     */
    private void handleImage(Bitmap image) {
        // Refuses to start a sighting when `Utility.getAvailableInternalStorage()` reports less
        // than 50.
        if(Utility.getAvailableInternalStorage() < 50){
            MainActivity.showAlert(getActivity(), Constant.kNeedMoreFreeStorageTitle, Constant.kNeedMoreFreeStorageMessage);
        }else{
            // Every early return below hides this indicator again; on the success path
            // `processingImage` hides it.
            MainActivity.show_LoadingIndicator("Processing", getActivity());
            // An empty or non-numeric `MainActivity.gpsLat` leaves this at 0.0, so the camera
            // check below rejects both "" and, for example, "abc".
            float gpsLat = 0.0f;
            try {
                gpsLat = Float.parseFloat(MainActivity.gpsLat);
            }catch (NumberFormatException e) {

            }
            // Camera and no-photo sightings need a nonzero device latitude; gallery sightings need
            // a nonzero EXIF latitude. Either failure shows the matching alert and saves nothing.
            if (fromGallery == 0){
                if (MainActivity.gpsLat.equals("")){
                    MainActivity.hideLoading();
                    MainActivity.showAlert(getActivity(), Constant.kInvalidSightingTitleFromCamera, Constant.kInvalidSightingMessageFromCamera);
                    return;
                }else if (gpsLat == 0){
                    MainActivity.hideLoading();
                    MainActivity.showAlert(getActivity(), Constant.kInvalidSightingTitleFromCamera, Constant.kInvalidSightingMessageFromCamera);
                    return;
                }
            } else {
                if (lat.equals("")){
                    MainActivity.hideLoading();
                    MainActivity.showAlert(getActivity(), Constant.kInvalidSightingTitleFromGallery, Constant.kInvalidSightingMessageFromGallery);
                    return;
                }else if (Float.parseFloat(lat) == 0){
                    MainActivity.hideLoading();
                    MainActivity.showAlert(getActivity(), Constant.kInvalidSightingTitleFromGallery, Constant.kInvalidSightingMessageFromGallery);
                    return;
                }
            }
            // Only the first image of a sighting builds a record; when adding another photo this
            // flag is false and the image is saved into the last sighting.
            if (isCreatingNewSighting) {
                Map<String, List<Object>> sightingDictionary = new HashMap<String, List<Object>>();
                // Defaults for a fresh sighting, tied to the project currently stored as the site
                // ID; the report screen is expected to fill the rest.
                Number sightingProjectID = Utility.getSiteID();
                Boolean sightingKnowledge = false;
                Number sightingCategoryGroupID = 0;
                Number sightingCategoryID = 0;
                Number sightingSpeciesID = 0;
                String sightingCategorySpeciesName = "";
                Number sightingAbundanceID = 0, sightingAbundanceExact = 0;
                String sightingNote = "", sightingDescription = "";
                List<String> sightingPhoto = new ArrayList<String>();
                List<Boolean> sightingBoolAttributes = new ArrayList<Boolean>();
                List<String> sightingTextAttributeIDs = new ArrayList<String>();
                List<String> sightingTextAttributeValues = new ArrayList<String>();
                List<Object> sightingOptionAttributes = new ArrayList<Object>();
                Calendar c = Calendar.getInstance();
                // This format, day, short month name, year and 12-hour time with AM/PM in the
                // default locale, also names the photo folder, because `saveImageLocally` and
                // `goToReportView` read the date back from the record.
                SimpleDateFormat format2 = new SimpleDateFormat("d MMM yyyy hh:mm:ss a");
                // Camera sightings are dated now. Gallery sightings parse the EXIF date, and a
                // missing (null) or malformed value falls back to now.
                if (fromGallery == 0)
                    sightingDate = format2.format(c.getTime());
                else {
                    Date date;
                    // EXIF date/time format
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    try {
                        date = format.parse(sightingDate);
                    }catch (ParseException | NullPointerException e) {
                        e.printStackTrace();
                        date = c.getTime();
                    }
                    sightingDate = format2.format(date.getTime());
                }

                // Each scalar is wrapped in its own one-element list so every value in the map has
                // the same `List<Object>` type.
                sightingDictionary.put("SightingProjectID", new ArrayList<Object>());
                sightingDictionary.get("SightingProjectID").add(sightingProjectID);

                sightingDictionary.put("SightingDate", new ArrayList<Object>());
                sightingDictionary.get("SightingDate").add(sightingDate);

                sightingDictionary.put("IsKnownSpecies", new ArrayList<Object>());
                sightingDictionary.get("IsKnownSpecies").add(sightingKnowledge);

                sightingDictionary.put("CategoryID", new ArrayList<Object>());
                sightingDictionary.get("CategoryID").add(sightingCategoryID);

                sightingDictionary.put("SpeciesGroupID", new ArrayList<Object>());
                sightingDictionary.get("SpeciesGroupID").add(sightingCategoryGroupID);

                sightingDictionary.put("CategorySpeciesID", new ArrayList<Object>());
                sightingDictionary.get("CategorySpeciesID").add(sightingSpeciesID);

                // When the project has exactly one category, the sighting is marked as a known
                // species in that category. If that category also has exactly one species, its ID
                // is filled in too, replacing the earlier defaults.
                List<Map<String, Object>> arrCategory = Utility.sharedInstance.getSpeciesCategoryWithSiteID(Utility.getSiteID());
                if (arrCategory != null && arrCategory.size() == 1) {
                    sightingDictionary.put("IsKnownSpecies", new ArrayList<Object>());
                    sightingDictionary.get("IsKnownSpecies").add(true);
                    String strCategoryId = (String)arrCategory.get(0).get("CategoryID");
                    sightingCategoryID = Integer.parseInt(strCategoryId);

                    sightingDictionary.put("CategoryID", new ArrayList<Object>());
                    sightingDictionary.get("CategoryID").add(sightingCategoryID);

                    List<Map<String, Object>> arrSpecies = Utility.sharedInstance.getCategorySpeciesWithID(Integer.parseInt(strCategoryId), Utility.getSiteID());
                    if (arrSpecies != null && arrSpecies.size() == 1) {
                        // Formats the stored species ID as text first, so it parses whatever type
                        // the map holds.
                        int speciesID = Integer.parseInt(String.format("%s", arrSpecies.get(0).get("Species_ID")));

                        sightingDictionary.put("CategorySpeciesID", new ArrayList<Object>());
                        sightingDictionary.get("CategorySpeciesID").add(speciesID);
                    }
                }

                sightingDictionary.put("CategorySpeciesName", new ArrayList<Object>());
                sightingDictionary.get("CategorySpeciesName").add(sightingCategorySpeciesName);

                sightingDictionary.put("SpeciesAbundanceExact", new ArrayList<Object>());
                sightingDictionary.get("SpeciesAbundanceExact").add(sightingAbundanceExact);

                sightingDictionary.put("SpeciesAbundanceTypeID", new ArrayList<Object>());
                sightingDictionary.get("SpeciesAbundanceTypeID").add(sightingAbundanceID);

                sightingDictionary.put("SightingNote", new ArrayList<Object>());
                sightingDictionary.get("SightingNote").add(sightingNote);

                sightingDictionary.put("SightingDescription", new ArrayList<Object>());
                sightingDictionary.get("SightingDescription").add(sightingDescription);

                // Photo names start empty; `saveImageLocally` appends each saved file name here.
                sightingDictionary.put("SightingPhotoNameArray", new ArrayList<Object>());
                sightingDictionary.get("SightingPhotoNameArray").addAll(sightingPhoto);

                sightingDictionary.put("SightingBoolAttributesArray", new ArrayList<Object>());
                sightingDictionary.get("SightingBoolAttributesArray").addAll(sightingBoolAttributes);

                sightingDictionary.put("SightingTextAttributeIDArray", new ArrayList<Object>());
                sightingDictionary.get("SightingTextAttributeIDArray").addAll(sightingTextAttributeIDs);

                sightingDictionary.put("SightingTextAttributeValueArray", new ArrayList<Object>());
                sightingDictionary.get("SightingTextAttributeValueArray").addAll(sightingTextAttributeValues);

                sightingDictionary.put("SightingOptionAttributeArray", new ArrayList<Object>());
                sightingDictionary.get("SightingOptionAttributeArray").addAll(sightingOptionAttributes);

                // Camera sightings copy the device fix and gallery sightings copy the EXIF
                // strings; a null or empty value leaves that coordinate's list empty.
                if (fromGallery == 0){
                    sightingDictionary.put("SightingLongitude", new ArrayList<Object>());
                    if (MainActivity.gpsLng != null && MainActivity.gpsLng.length() > 0)
                        sightingDictionary.get("SightingLongitude").add(Float.parseFloat(MainActivity.gpsLng));

                    sightingDictionary.put("SightingLatitude", new ArrayList<Object>());
                    if (MainActivity.gpsLat != null && MainActivity.gpsLat.length() > 0)
                        sightingDictionary.get("SightingLatitude").add(Float.parseFloat(MainActivity.gpsLat));

                    sightingDictionary.put("SightingAltitude", new ArrayList<Object>());
                    if (MainActivity.gpsAltitude != null && MainActivity.gpsAltitude.length() > 0)
                        sightingDictionary.get("SightingAltitude").add(Float.parseFloat(MainActivity.gpsAltitude));
                } else {
                    sightingDictionary.put("SightingLongitude", new ArrayList<Object>());
                    if (lng != null && lng.length() > 0)
                        sightingDictionary.get("SightingLongitude").add(Float.parseFloat(lng));

                    sightingDictionary.put("SightingLatitude", new ArrayList<Object>());
                    if (lat != null && lat.length() > 0)
                        sightingDictionary.get("SightingLatitude").add(Float.parseFloat(lat));

                    sightingDictionary.put("SightingAltitude", new ArrayList<Object>());
                    if (altitude != null && altitude.length() > 0)
                        sightingDictionary.get("SightingAltitude").add(Float.parseFloat(altitude));

                }
                // Device details stored with every sighting.
                String extraInfoMake = "Android";
                String extraInfoModel = android.os.Build.MODEL;
                String extraInfoOS = "Android " + android.os.Build.VERSION.RELEASE;

                sightingDictionary.put("Make", new ArrayList<Object>());
                sightingDictionary.get("Make").add(extraInfoMake);

                sightingDictionary.put("Model", new ArrayList<Object>());
                sightingDictionary.get("Model").add(extraInfoModel);

                sightingDictionary.put("OS", new ArrayList<Object>());
                sightingDictionary.get("OS").add(extraInfoOS);

                // After this append the new sighting is the list's last element, which
                // `saveImageLocally` and `goToReportView` address as `size() - 1`. The list is
                // saved before any photo is written.
                sightingInfoArray.add(sightingDictionary);
                Utility.saveArrayToPlistWithArray(sightingInfoArray, "Sightings.plist");
                // The same date string names the album folder that `saveImageLocally` writes into.
                Utility.createFolder(sightingDate);
            }
            // Runs on the calling thread, so saving and any follow-up dialog happen before this
            // method returns.
            processingImage(image);
        }
    }

    private class processImageTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            Bitmap image = (Bitmap)params[0];
            processingImage(image);
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Maps the EXIF rotation tags to clockwise degrees; flipped, transposed, normal and unknown
     * values all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        int result;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            result = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            result = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            result = 270;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Rotates by `orient`, at full size if memory allows. After each `OutOfMemoryError`, each
     * dimension is cut to a whole number of sixths times 5, so 4000 becomes 3330 (scale 0.8325),
     * and the loop retries. If both reach 50 or less, the source is returned unrotated; an image
     * no larger than 50 by 50 is never rotated.
     */
    private Bitmap rotateBitmap(Bitmap source, int orient) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orient);
        int width = source.getWidth();
        int height = source.getHeight();
        float scaleW, scaleH;
        int requiredW = width, requiredH = height;
        int RECYCLE_SIZE = 50;
        // retry with a smaller scale while the bitmap doesn't fit in memory
        while (requiredW > RECYCLE_SIZE || requiredH > RECYCLE_SIZE) {
            scaleW = (float) requiredW / width;
            scaleH = (float) requiredH / height;
            matrix.setRotate(orient);
            matrix.postScale(scaleW, scaleH);
            Bitmap bitmap = source;
            try {
                bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
                // `createBitmap` may return the source itself, for example at 0 degrees and scale
                // 1, so the source is recycled only when a new bitmap was made.
                if (source != bitmap) {
                    source.recycle();
                }
                source = bitmap;
                break;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                requiredW = requiredW / 6 * 5;
                requiredH = requiredH / 6 * 5;
            }
        }

        return source;
    }

    private void processingImage(Bitmap image) {
        // Hides the indicator shown in `handleImage`, then saves; a null image goes on to the
        // report screen.
        MainActivity.hideLoading();
        saveImageLocally(image);
    }

    /**
     * save the image to internal storage and add the name to list and save to file
     * @param newImage
     */
    private void saveImageLocally(Bitmap newImage) {
        // Names the file by the current time in milliseconds and places it in the folder named by
        // the last sighting's date. It compresses at JPEG quality 80 into memory before writing.
        if(newImage != null) {
            String imageName = String.format("image-%d.jpg", System.currentTimeMillis());
            String AlbumName = (String) sightingInfoArray.get(sightingInfoArray.size() - 1).get("SightingDate").get(0);
            final String imagePath = String.format("%s%s%s%s", baseDirectoryPath, File.separator, AlbumName, File.separator);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            File destination = new File(imagePath, imageName);
            try {
                // The stream below overwrites the file whether or not it already existed; a
                // missing album folder surfaces as an `IOException`.
                destination.createNewFile();
                FileOutputStream fo = new FileOutputStream(destination);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }

                // The name is recorded and the list saved only after the bytes are written, so a
                // failed write adds no entry.
                sightingInfoArray.get(sightingInfoArray.size() - 1).get("SightingPhotoNameArray").add(imageName);
                Utility.saveArrayToPlistWithArray(sightingInfoArray, "Sightings.plist");

                // Five photos per sighting is the limit: the fifth save goes straight to the
                // report, and fewer ask whether to add another.
                if (sightingInfoArray.get(sightingInfoArray.size() - 1).get("SightingPhotoNameArray").size() >= 5) {
                    goToReportView();
                } else {
                    getAnotherImage();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("saveImageLocally", "failed create image file");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("saveImageLocally", "failed write image");
            }
        }
        else {
            goToReportView();
        }
    }

    /**
     * Asks whether to add another photo to the same sighting. "Yes" clears
     * `isCreatingNewSighting`, so the next `handleImage` skips building a record, and reopens the
     * source last used; "No" opens the report.
     */
    public void getAnotherImage() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("");
        myAlertDialog.setMessage("Add another photo?");
        myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                isCreatingNewSighting = false;
                if(fromGallery == 0)
                    acnFromCamera();
                else
                    acnFromGallery();

            }
        });
        myAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                goToReportView();
            }
        });
        myAlertDialog.show();
    }

    /**
     * check project info and get site id from local
     */
    public void checkProjectInfo() {

        // Reads the cached project list as a JSON string; if it is missing or malformed, the
        // exception is printed and the spinner is left unset.
        String projects = APIClass.getProjectPlist(Constant.kProjectsInfoFileName);
        try {
            JSONArray projectInfoArray;
            projectInfoArray = new JSONArray(projects);

            // Keeps only projects whose last cache date differs from a fixed placeholder value, so
            // only projects with cached data are offered.
            openProjectsInfoArray = new JSONArray(new ArrayList<JSONObject >());
            int uploadProjectID = Utility.getSiteID();
            // Starting at -1 makes `currCategoryNum` the index of each kept project: the first
            // kept is 0, the second 1.
            int currCategoryNum = -1, projectID;
            String lastCacheDate;
            for(int i = 0; i < projectInfoArray.length(); i++) {
                JSONObject project = projectInfoArray.getJSONObject(i);
                projectID = project.getInt("ProjectID");
                lastCacheDate = Utility.getLastCacheDateForProjectWithProjectID(projectID);
                if (!lastCacheDate.equals("2015-01-01")) {
                    openProjectsInfoArray.put(project);
                    currCategoryNum++;
                    // Restores the previously stored project: its title, highlight colour and logo
                    // are shown and its index becomes the spinner's starting selection.
                    if (uploadProjectID == projectID) {
                        selectedProject = project;
                        m_currCategoryId = currCategoryNum;
                        m_selProjectTitle.setText(project.getString("ProjectName"));
                        currSelectProjectStr = (String)project.get("ProjectName");
                        MainActivity.currSelectProjectStr = currSelectProjectStr;
                        m_selProjectTitle.setTextColor(Color.parseColor("#6fb631"));
                        String imageURLString = project.getString("ImageUrl");
                        try{
                            // Loads the logo with a placeholder; errors from starting the load are
                            // caught so they do not stop the loop.
                            Picasso.with(getActivity()).load(imageURLString).placeholder(R.drawable.no_image).into(m_logo);
                        }catch (Exception e) {
                            e.getMessage();
                        }
                    }

                }
            }
            // Spinner entries are built in the same order as `openProjectsInfoArray`, which the
            // selection listener relies on when indexing by position.
            List<String> categoryList = new ArrayList<String>();
            for(int j = 0; j < openProjectsInfoArray.length(); j++) {
                categoryList.add(openProjectsInfoArray.getJSONObject(j).getString("ProjectName"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_Spinner.setAdapter(dataAdapter);
            m_Spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            // The listener is set before the selection, so when the spinner reports it, the site
            // ID, logo and record-button state are refreshed through `MyOnItemSelectedListener`.
            m_Spinner.setSelection(m_currCategoryId);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set the record button state, activate or inactivate
     */
    private void checkRecordButtonState() {
        // Clears the expiry flag first, so a project without a matching entry or with an open
        // window is treated as recordable.
        bExpiredDate = false;
        int projectID;

        // Only a positive site ID is looked up; otherwise the date line is hidden and the button
        // left as it was.
        if(Utility.getSiteID() > 0)
        {
            for(int i = 0; i < openProjectsInfoArray.length(); i++) {
                try {
                    projectID = openProjectsInfoArray.getJSONObject(i).getInt("ProjectID");
                    if (projectID == Utility.getSiteID()) {
                        // An empty start date means the project is always open, so the date line
                        // is hidden and the button enabled.
                        if (openProjectsInfoArray.getJSONObject(i).getString("ActiveFromDate").equals("")) {
                            m_openDate.setVisibility(View.GONE);
                            m_btnRecord.setImageResource(R.drawable.record_new);
                            m_btnRecord.setEnabled(true);
                        } else {
                            // Both active dates are expected in "d MMM yyyy" form, the month named
                            // in English. A parse failure lands in the catch block and the loop
                            // moves on.
                            SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.US);
                            Date today, openFromDate, openToDate;

                            today = new Date();
                            openFromDate = format.parse(openProjectsInfoArray.getJSONObject(i).getString("ActiveFromDate"));
                            openToDate = format.parse(openProjectsInfoArray.getJSONObject(i).getString("ActiveToDate"));
                            // Inside the window the button is shown as active. Outside it, the
                            // window is displayed as "Open <from> to <to>" with grey labels and
                            // the button greyed; it stays clickable, but `bExpiredDate` makes
                            // `btnRecordAction` show a closed message.
                            if (Utility.dateIsBetween(today, openFromDate, openToDate)) {
                                m_openDate.setVisibility(View.GONE);
                                m_btnRecord.setImageResource(R.drawable.record_new);
                                m_btnRecord.setEnabled(true);
                            } else {
                                String text = String.format("<font color=#b8b8b8>Open </font>%s <font color=#b8b8b8>to </font>%s", openProjectsInfoArray.getJSONObject(i).getString("ActiveFromDate"), openProjectsInfoArray.getJSONObject(i).getString("ActiveToDate"));
                                m_openDate.setText(Html.fromHtml(text));
                                m_openDate.setVisibility(View.VISIBLE);

                                m_btnRecord.setImageResource(R.drawable.record_new_grey);
                                bExpiredDate = true;
                            }
                        }
                        // Stops at the first matching project; a parse or JSON error on an entry
                        // is printed and the loop tries the next one.
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            m_openDate.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the report for the last sighting, passing its date string as the album name, its index
     * and the no-photo flag. Nothing happens when the list is empty.
     */
    public void goToReportView() {
        if (sightingInfoArray != null && sightingInfoArray.size() != 0){
            Intent intent = new Intent();
            intent.setClass(getActivity(), ReportSightingViewActivity.class);
            intent.putExtra("strAlbumName", (String) sightingInfoArray.get(sightingInfoArray.size() - 1).get("SightingDate").get(0));
            intent.putExtra("sightingArrayIdx", sightingInfoArray.size() - 1);
            intent.putExtra("ReportWithoutPhoto", bReportWithoutPhoto);
            startActivity(intent);
            // The loading indicator is shown after starting the activity.
            MainActivity.show_LoadingIndicator("Loading...", getActivity());
        }
    }

    /**
     * Wires the menu and upload buttons only while `menuItem` is still null; later calls return
     * the stored view unchanged.
     */
    private LinearLayout getMenuItem(View view) {
        if(menuItem == null)
        {
            menuItem = (LinearLayout)view.findViewById(R.id.menu);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationDrawerFragment.sharedInstance.OpenDrawer();
                }
            });
            uploadBtn = (ImageView)view.findViewById(R.id.uploadBtn);
            uploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoAblbumListView();
                }
            });
        }
        return menuItem;
    }

/**
 * Swaps in the album list for the section number last passed to `newInstance`.
 */
private void gotoAblbumListView() {
    MainActivity.show_LoadingIndicator("Loading...", getActivity());
    Fragment fragment = AlbumListingViewFragment.newInstance(mySectionNumber);
    MainActivity.replaceNewFragment(fragment);
}
private TextView getTitleBar(View view) {
        if (titleBar == null) {
            titleBar = (TextView) view.findViewById(R.id.title);
            Utility.setTitleBar(getActivity(), titleBar, "RECORD");
        }
        return titleBar;
    }

    /**
     * Each spinner position maps to the same index in `openProjectsInfoArray`. Picking a project
     * stores its ID as the site ID, which new sightings and `checkRecordButtonState` use, updates
     * the title and logo, and re-evaluates whether recording is allowed.
     */
    class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // With no projects there is nothing to index, so the event is ignored.
            if (openProjectsInfoArray.length() > 0) {
                try {
                    JSONObject project = openProjectsInfoArray.getJSONObject(pos);
                    int projectID = project.getInt("ProjectID");
                    Utility.setSiteID(projectID);
                    selectedProject = openProjectsInfoArray.getJSONObject(pos);
                    m_selProjectTitle.setText(project.getString("ProjectName"));
                    currSelectProjectStr = project.getString("ProjectName");
                    MainActivity.currSelectProjectStr = currSelectProjectStr;
                    String imageURLString = project.getString("ImageUrl");
                    Picasso.with(getActivity()).load(imageURLString).placeholder(R.drawable.no_image).into(m_logo);
                    checkRecordButtonState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


}
