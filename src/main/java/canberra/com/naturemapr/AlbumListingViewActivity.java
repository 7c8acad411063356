/*
 * Lists the sightings stored in Sightings.plist, one row each with a species name, photo count,
 * thumbnail and a details button, and uploads them all through APIClass. Each onResume runs
 * InitUITask: its background step fetches the base directory path, then its main-thread step wires
 * the buttons and list once and calls fetchAlbums, which rebuilds listViewFood and refreshes
 * AppAdapter. fetchAlbums also recomputes isAllSightingsCompleted, which UploadAll checks along
 * with login, network and WiFi state before uploadSightings registers this activity as an
 * observer. APIClass then sends reload or upload-complete notices to update, which rebuild the
 * rows and unlock the upload button. Swiping deletes a sighting, tapping a row opens its images
 * and the row button opens the report screen, each passing the row index into sightingInfoArray.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that APIClass can push string notices to update. Registration happens in
 * uploadSightings and is dropped in onDestroy.
 */
public class AlbumListingViewActivity extends Activity implements Observer {
    /**
     * Root folder for the photo albums, set in InitUITask's background step. fetchAlbums joins it
     * with a sighting date and a photo name to build thumbnail paths.
     */
    String baseDirectoryPath;
    boolean isCreatingNewSighting;
    String lat;
    String lng;
    String altitude;
    AlbumListItem item;
    /**
     * Row models behind AppAdapter, created once in getAlbumListView and rebuilt by fetchAlbums.
     * Row i describes sightingInfoArray entry i.
     */
    List<AlbumListItem> listViewFood;
    AppAdapter listAdapter;
    /**
     * Photo names of whichever sighting fetchAlbums or showImageList looked at last. It is shared
     * scratch, not a per-row value.
     */
    List<Object> ImagefileArray;

    /**
     * Reset by UploadAll each time an upload starts.
     */
    int totalSightingsToBeUpload;
    int uploadedSightings;
    /**
     * Points at the live activity. onDestroy clears it only while it still points here, so a newer
     * instance that set it first keeps its value.
     */
    public static AlbumListingViewActivity sharedInstance;

    /**
     * Each map holds one-element lists keyed by field name, so a field is read with
     * get(key).get(0). SightingPhotoNameArray is the exception: its list holds every photo name.
     */
    List<Map<String, List<Object>>> sightingInfoArray;

    LinearLayout backBtn;
    LinearLayout uploadAllBtn;
    private SwipeMenuListView mListView;

    /**
     * Gate for the Upload All button. It is set false when an upload starts, and set back to true
     * on Cancel, when there is nothing to upload, or on the upload-complete notice.
     */
    boolean rightBarButtonItemEnable = true;
    /**
     * False when any sighting still needs details. Set by fetchAlbums and read by UploadAll.
     */
    boolean isAllSightingsCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_list_view);
        // This indicator stays up until InitUITask's onPostExecute calls hideLoading.
        MainActivity.show_LoadingIndicator("Loading...", AlbumListingViewActivity.this);

        sharedInstance = this;
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in uploadSightings, so APIClass stops notifying a
        // destroyed activity.
        APIClass.sharedInstance.deleteObserver(this);
        if (sharedInstance == this)
            sharedInstance = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is needed each time because an AsyncTask instance can execute only once. The
        // rows are rebuilt on every return to this screen, so edits made on other screens show up.
        InitUITask task = new InitUITask();
        task.execute();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notice must be a String; any string other than the two constants below is ignored.
        String strResponse = (String) data;
        if (strResponse.equals(Constant.NatureMapTableReloadNotification)) {
            fetchAlbums();
        } else if (strResponse.equals(Constant.NatureMapUploadingCompleteNotification)) {
            // The upload has finished: the rows are rebuilt from the file and the upload button is
            // unlocked.
            fetchAlbums();
            rightBarButtonItemEnable = true;
        }
    }

    private void viewWillAppear() {
        isAllSightingsCompleted = true;
        fetchAlbums();
    }

    private void fetchAlbums(){
        // Re-reads the file on every call instead of trusting the list held in memory. A null
        // result is treated as no sightings.
        sightingInfoArray = Utility.getArrayFromFileWithFileName("Sightings.plist");

        if (sightingInfoArray == null) {
            sightingInfoArray = new ArrayList<Map<String, List<Object>>>();
        }

        // Rows are rebuilt from scratch so that each row position matches its sightingInfoArray
        // index.
        if (listViewFood.size() > 0) {
            listViewFood.clear();
        }
        // Every reload judges the sightings anew.
        isAllSightingsCompleted = true;

        for (int i = 0; i < sightingInfoArray.size(); i++) {

            // Starts with an empty image and count and a Show Details button; the checks below
            // switch the button to Add Details when data is missing.
            AlbumListItem listItem = new AlbumListItem("", "", 0, "Show Details");

            // The casts assume the stored types, so a missing key or a value of another type
            // throws here.
            boolean isKnownSpecies = (boolean) sightingInfoArray.get(i).get("IsKnownSpecies").get(0);
            if (isKnownSpecies) {
                listItem.albumLabel = (String) sightingInfoArray.get(i).get("CategorySpeciesName").get(0);
            } else {
                listItem.albumLabel = "Unidentified";
            }

            // A project ID of 0 means no project was chosen. That sighting needs details, which
            // blocks Upload All.
            int sightingProjectID = (int) sightingInfoArray.get(i).get("SightingProjectID").get(0);
            if (sightingProjectID == 0) {
                listItem.btnLabel = "Add Details";
                isAllSightingsCompleted = false;
            } else {
                int speciesAbundanceExact = (int) sightingInfoArray.get(i).get("SpeciesAbundanceExact").get(0);
                int speciesAbundanceTypeID = (int) sightingInfoArray.get(i).get("SpeciesAbundanceTypeID").get(0);
                // An exact count of -1 skips the type check; any other exact count with type 0
                // means no abundance type was picked. For example, exact 5 with type 0 gives Add
                // Details, while exact -1 with type 0 keeps Show Details.
                if (speciesAbundanceExact != -1) {
                    if (speciesAbundanceTypeID == 0) {
                        listItem.btnLabel = "Add Details";
                        isAllSightingsCompleted = false;
                    }
                }
            }

            String imagePathforDirectory = "";
            ImagefileArray = sightingInfoArray.get(i).get("SightingPhotoNameArray");
            if (ImagefileArray.size() > 0) {
                String strAlbumName = (String) sightingInfoArray.get(i).get("SightingDate").get(0);
                // Photos sit in a folder named after the sighting date under baseDirectoryPath,
                // and the first photo is the thumbnail. For example, base B, date D and first name
                // p.jpg give B/D/p.jpg.
                String imagePath = String.format("%s%s%s%s", baseDirectoryPath, File.separator, strAlbumName, File.separator);

                imagePathforDirectory = String.format("%s%s", imagePath, ImagefileArray.get(0));
                listItem.imageUrl = imagePathforDirectory;
                // Picks singular or plural wording: 1 gives "1 image" and 3 gives "3 images".
                if (ImagefileArray.size() == 1) {
                    listItem.albumImageCountLabel = String.format("%d image", ImagefileArray.size());
                } else {
                    listItem.albumImageCountLabel = String.format("%d images", ImagefileArray.size());
                }
            } else {
                listItem.albumImageCountLabel = "no image";
                // A marker string that both adapters check, so they draw the bundled no_image
                // drawable instead of reading a file.
                listItem.imageUrl = "no_image.png";
            }
            listViewFood.add(listItem);
        }

        // Signals that the rows changed and redraws the visible rows, so labels and thumbnails
        // refresh.
        listAdapter.notifyDataSetChanged();

        mListView.invalidateViews();
    }
    private void deleteItem(int item) {
        // Removes the sighting named by its date while the map at this index still exists, then
        // drops the entry, saves and rebuilds.
        removeSighting((String) sightingInfoArray.get(item).get("SightingDate").get(0));
        sightingInfoArray.remove(sightingInfoArray.get(item));
        // Saves before fetchAlbums re-reads the file; otherwise the deleted row would come back.
        Utility.saveArrayToPlistWithArray(sightingInfoArray, "Sightings.plist");

        fetchAlbums();
    }

    private void removeSighting(String strSightingName) {
        Utility.removeSighting(strSightingName);
    }

    private void gotoReportView(int index) {
        Intent intent = new Intent();
        intent.setClass(this, ReportSightingViewActivity.class);
        // The report screen gets the sighting's date name and its index in Sightings.plist. The
        // index stays meaningful only while the file keeps the same order.
        intent.putExtra("strAlbumName", (String) sightingInfoArray.get(index).get("SightingDate").get(0));
        intent.putExtra("sightingArrayIdx", index);

        startActivity(intent);
    }

    private LinearLayout getBackBtn() {
        // The view is looked up and its listener attached only on the first call.
        if (backBtn == null) {
            backBtn = (LinearLayout) findViewById(R.id.backDish);
            backBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch event, including the initial press, finishes the activity.
                    // Returning false leaves the event unconsumed.
                    sharedInstance.finish();
                    return false;
                }
            });
        }

        return backBtn;
    }

    private LinearLayout getUploadAllBtn() {
        if (uploadAllBtn == null) {
            uploadAllBtn = (LinearLayout) findViewById(R.id.buttonDish);
            uploadAllBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches do nothing while an upload runs or the WiFi dialog is waiting.
                    if (rightBarButtonItemEnable) {
                        UploadAll();
                    }
                    return false;
                }
            });
        }
        return uploadAllBtn;
    }

    private SwipeMenuListView getAlbumListView() {
        // Builds the list, adapter and listeners only on the first call, so repeated onResume runs
        // keep the same adapter and row list.
        if(mListView == null) {
            mListView = (SwipeMenuListView) findViewById(R.id.albumListView);

            // fetchAlbums writes into this list, which is why onPostExecute calls this method
            // before viewWillAppear.
            listViewFood = new ArrayList<>();

            listAdapter = new AppAdapter();
            mListView.setAdapter(listAdapter);
            mListView.setDividerHeight(10);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showImageList(position);
                }
            });
            // Every row gets exactly one swipe item, delete, which the click listener below sees
            // as index 0.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(dp2px(90));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Index 0 is the delete item built above. The position is the row, which
                    // equals the sighting index.
                    switch (index) {
                        case 0:
                            deleteItem(position);
                            break;
                    }
                    // false : close the menu; true : not close the menu
                    return false;
                }
            });
            mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });
            mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
                @Override
                public void onMenuOpen(int position) {
                }

                @Override
                public void onMenuClose(int position) {
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only shows the row position as a toast.
                    Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
        return mListView;
    }

    /**
     * Converts density-independent pixels to pixels for this screen, truncating to int. For
     * example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void showImageList(int index){
        // Opens the image list only when the sighting has photos; tapping a row with no photos
        // does nothing.
        ImagefileArray = sightingInfoArray.get(index).get("SightingPhotoNameArray");
        if (ImagefileArray.size() > 0) {
            String AlbumName = (String) sightingInfoArray.get(index).get("SightingDate").get(0);

            Intent i = new Intent();
            i.putExtra("AlbumName", AlbumName);
            i.putExtra("sightingIdx", index);
            i.setClass(this, ImageListingViewActivity.class);
            startActivity(i);
        }
    }

    private void UploadAll() {
        // Checks run in order: login (a stored 0 means not logged in), then completeness, then
        // network. An empty list skips the completeness check and reaches the upload branch, where
        // uploadSightings finds nothing and unlocks the button.
        if(Utility.getIntValue("isLoginCheck") == 0){
            MainActivity.showAlert(this, "Login Required", "Before you can upload your sightings, Login from the Settings tab.");
        }
        else if (sightingInfoArray.size() > 0 && !isAllSightingsCompleted) {
            MainActivity.showAlert(this, "Incompleted sightings", "Please complete the details for all sightings");
        }
        else {
            if (MainActivity.isNetworkAvailable(this)) {
                // Locked before the WiFi dialog so that repeated taps do nothing; the dialog's
                // Cancel unlocks it.
                rightBarButtonItemEnable = false;
                totalSightingsToBeUpload = sightingInfoArray.size();
                uploadedSightings = 0;
                // Off WiFi, the user must confirm first, and the upload then starts from the
                // dialog's Continue button.
                if (Utility.getWifiState(this) == false) {
                    wifiAlert(this, "Notice",
                            "NatureMapr needs to send a large amount of data which is best performed over a WiFi network. Uploading over a cellular network may result in additional data usage and/or costs from your provider. Continue anyway?");
                } else {
                    uploadSightings();
                }
            } else {
                MainActivity.showAlert(this, "No Internet Connection", "You have no Internet Connection. Please check you internet connection.");
            }
        }
    }

    public void wifiAlert(Context context, String title, String msg) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle(title);

        myAlertDialog.setMessage(msg);
        myAlertDialog.setPositiveButton("Continue",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Continue starts the upload with the button still locked; the
                        // upload-complete notice unlocks it later.
                        arg0.dismiss();
                        uploadSightings();
                    }
                });
        myAlertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Cancel undoes the lock that UploadAll set.
                        rightBarButtonItemEnable = true;
                        arg0.dismiss();
                    }
                });

        myAlertDialog.show();
    }

    private void uploadSightings() {
        // Re-reads the file so that the check below sees what is stored right now.
        sightingInfoArray = Utility.getArrayFromFileWithFileName("Sightings.plist");

        if(sightingInfoArray != null && sightingInfoArray.size() > 0) {
            // APIClass gets this activity as its context and as an observer before the upload
            // starts, so its reload and completion notices reach update.
            APIClass.sharedInstance.myContext = AlbumListingViewActivity.this;
            APIClass.sharedInstance.addObserver(this);
            APIClass.sharedInstance.uploadAllSightings();
        }
        else {
            // Nothing to upload, so the button is unlocked at once.
            rightBarButtonItemEnable = true;
        }
    }
    /**
     * An array-backed row adapter over a given list. getView keeps a ViewHolder in each row view's
     * tag.
     */
    private class AlbumListAdapter extends ArrayAdapter<AlbumListItem> {

        public String TAG = AlbumListAdapter.class.getSimpleName();
        List<AlbumListItem> results;
        LayoutInflater inflater;
        Context mContext;

        public AlbumListAdapter(Context activity, List<AlbumListItem> results){
            super(activity, R.layout.album_list_item, results);
            this.results = results;
            this.inflater = LayoutInflater.from(activity);
            this.mContext = activity;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.results.size();
        }

        @Override
        public AlbumListItem getItem(int pos) {
            return results.get(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Row 0, and any row without a recycled view, gets a freshly inflated view and holder.
            // Other rows reuse the holder from the recycled view's tag.
            if (convertView == null || position == 0) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.album_list_item, parent, false);

                holder.albumLabel = (TextView)convertView.findViewById(R.id.albumLabel);
                holder.albumImageCounterLabel = (TextView)convertView.findViewById(R.id.albumImageCountLabel);
                holder.albumImage = (ImageView)convertView.findViewById(R.id.albumImage);
                holder.addDetailButton = (TextView)convertView.findViewById(R.id.addDetail);
                holder.addDetailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoReportView(position);
                    }
                });

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
                Log.i(TAG, "convert view is not null for position " + position);
            }

            // A recycled view with no tag leaves holder null, and null is then returned for that
            // row.
            if (holder == null) {
                Log.e(TAG, "holder is null!");
                convertView = null;
            }
            else {
                // Writes the activity's shared item field, not a local variable.
                item = this.getItem(position);
                holder.albumLabel.setText(item.albumLabel);
                holder.albumImageCounterLabel.setText(item.albumImageCountLabel);
                holder.addDetailButton.setText(item.btnLabel);
                if(item.imageUrl.equals("no_image.png")) {
                    Bitmap noImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                    holder.albumImage.setImageBitmap(Utility.roundRectangleBmp(noImage, 4, 10));
                }
                else {
                    File imageFile = new File(item.imageUrl);
                    try {
                        // The decoded file is passed to Utility with 70, 70 and 10. On an
                        // exception the trace is printed and the row keeps its previous image.
                        Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        holder.albumImage.setImageBitmap(Utility.roundRectangleBmpWithNewSize(myBitmap, 70, 70, 10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String testPostions = String.format("%d", position);
                Log.d("position", testPostions);
                Log.d("imageCount", item.albumImageCountLabel);
                Log.d("imageUrl", item.imageUrl);
            }

            return convertView;
        }

        class ViewHolder {
            TextView albumLabel;
            TextView albumImageCounterLabel;
            ImageView albumImage;
            TextView addDetailButton;
        }
    }

    /**
     * The adapter actually attached to the list. It reads listViewFood directly, so after
     * notifyDataSetChanged its count and items follow each fetchAlbums rebuild.
     */
    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listViewFood.size();
        }

        @Override
        public AlbumListItem getItem(int position) {
            return listViewFood.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching the sighting index.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AlbumListingViewActivity.this.getApplicationContext(), R.layout.album_list_item, null);
                holder = new ViewHolder(convertView);
            }
            // The ViewHolder constructor stores itself as the tag, so reading the tag back works
            // for both new and recycled views.
            holder = (ViewHolder) convertView.getTag();
            AlbumListItem item = getItem(position);

            holder.albumLabel.setText(item.albumLabel);
            holder.albumImageCounterLabel.setText(item.albumImageCountLabel);
            holder.addDetailButton.setText(item.btnLabel);
            // The listener is reset on every bind, so a recycled view's button always opens the
            // report for the row it now shows.
            holder.addDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoReportView(position);
                }
            });
            // The marker from fetchAlbums selects the bundled drawable; any other value is treated
            // as a file path.
            if(item.imageUrl.equals("no_image.png")) {
                Bitmap noImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                holder.albumImage.setImageBitmap(Utility.roundRectangleBmp(noImage, 4, 10));
            }
            else {
                File imageFile = new File(item.imageUrl);
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    holder.albumImage.setImageBitmap(Utility.roundRectangleBmpWithNewSize(myBitmap, 70, 70, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView albumLabel;
            TextView albumImageCounterLabel;
            ImageView albumImage;
            TextView addDetailButton;

            public ViewHolder(View view) {
                albumLabel = (TextView)view.findViewById(R.id.albumLabel);
                albumImageCounterLabel = (TextView)view.findViewById(R.id.albumImageCountLabel);
                albumImage = (ImageView)view.findViewById(R.id.albumImage);
                addDetailButton = (TextView)view.findViewById(R.id.addDetail);

                // Keeps the holder on the view so recycled rows skip the findViewById lookups.
                view.setTag(this);
            }
        }
    }

    /**
     * Runs the path lookup off the main thread, then builds the UI on it. onResume starts a new
     * instance every time.
     */
    public class InitUITask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            MainActivity.show_LoadingIndicator("Loading sightings...", sharedInstance);
        }

        @Override
        protected String doInBackground(String... params) {
            // Only this path lookup runs in the background; no views are touched here.
            baseDirectoryPath = Utility.sharedInstance.fetchPath();
            altitude = lng = lat = "";
            isCreatingNewSighting = false;
            isCreatingNewSighting = true;

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The views are wired and the rows built on the main thread.
            backBtn = getBackBtn();
            // Order matters: getAlbumListView creates listViewFood and the adapter, and
            // viewWillAppear's fetch needs both.
            uploadAllBtn = getUploadAllBtn();
            mListView = getAlbumListView();
            viewWillAppear();
            // Closes the indicator shown in onCreate and onPreExecute once the rows are built.
            MainActivity.hideLoading();
        }
    }
}
