/*
 * Shows one species: a title, a row of gallery thumbnails and an HTML description in a WebView.
 * onCreate copies the shared image link and author lists from MainActivity, reads the name and
 * description from the launching Intent, and builds the gallery only when there is at least one
 * link. Thumbnails come from the network when it is available; otherwise they come from the file
 * paths recorded in "CachedImages.plist". Tapping a thumbnail moves that image to the front of
 * MainActivity's shared lists and opens SpeciesImageVeiwActivity. saveCacheBitmap and
 * DownloadImageTask write resized bitmaps to the cache directory and record each URL-to-file pair
 * in that same plist.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeciesInfoViewActiviy extends Activity {

    WebView webView;
    RelativeLayout scrollView;
    LinearLayout backButton;
    ImageView backButtonImageView;
    TextView titleBar;

    String htmlText;
    String speciesName;

    /**
     * Copies of MainActivity's lists taken in onCreate. Both are indexed together by position, so
     * the author list must be at least as long as the link list for showImage to work.
     */
    List<Object> imageLinkArray = new ArrayList<Object>();
    List<Object> imageAuthorArray = new ArrayList<Object>();

    /**
     * Points at the most recently created instance. DownloadImageTask uses it as the Context for
     * reading and writing the plist.
     */
    public static SpeciesInfoViewActiviy sharedInstance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the lazy getters below call findViewById, or every lookup
        // would return null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.species_info_view);
        // The lists are copied rather than shared, because showImage later clears and refills
        // MainActivity's lists while this screen is still reading its own.
        imageLinkArray.addAll(MainActivity.imageLinkArray);
        imageAuthorArray.addAll(MainActivity.imageAuthorArray);

        backButton = this.getBackButton();
        backButtonImageView = (ImageView)findViewById(R.id.imageView26);
        titleBar = this.getTitleBar();
        scrollView = this.getScrollView();
        webView = this.getWebView();
        sharedInstance = this;



        // The same "ScientificName" extra is passed on to the image viewer in showImage.
        speciesName = getIntent().getStringExtra("ScientificName");
        titleBar.setText(speciesName);

        // add gallery
        if(imageLinkArray.size() > 0)
            showGallery();

        // add htmlText
        String htmlString = "<html><head><style type='text/css'>@font-face {font-family: \"MyFont\";src: url('file:///android_asset/fonts/Raleway-Medium.otf');\n}body { font: 10pt 'MyFont'; color: #666666; }b { font: 10pt 'MyFont'; color: #666666; }p.status { font: 10pt 'MyFont'; color: #6fb731; }a {font:10pt 'MyFont'; color:#6fb731;}</style></head><body>";
        // If the extra is missing, string concatenation appends the text "null" to the page.
        htmlText = getIntent().getStringExtra("HtmlDescription");
        htmlString += htmlText;
        htmlString += "</body></html>";
        // The description is inserted as raw HTML between the style header and the closing tags,
        // so any markup in it is rendered. With a base URL the colours' "#" stays in the page and
        // the asset font loads.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);


    }

    private void showGallery(){

        // The left offset of the WebView's parent is used as the gutter both at the screen edges
        // and between thumbnails.
        int webViewLMargine = ReportSightingViewActivity.getViewgroupOffsetX((ViewGroup) webView.getParent());
        // calc for one image dimension from the screen size
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The full display width is used here, not a measured view width, so this works before
        // layout has run.
        int webViewWidth = size.x; // scrollView width
        webViewWidth -= webViewLMargine * 2;

        int imageMaxNum = 3;
        // Worked example: a 1080 px screen with a 30 px gutter gives 1080 - 60 = 1020, then (1020
        // - 60) / 3 = 320 px square tiles.
        int width = (webViewWidth - (webViewLMargine * 2)) / imageMaxNum;
        int height = width;

        // set each image view based on image size, link url, pos
        for(int i=0; i <  imageLinkArray.size(); i++)
        {
            // The index is copied into a final local so the click listener can capture it.
            final int p = i; // pos
            final String currImageLink = imageLinkArray.get(i).toString(); // resource link
            // create an image view
            ImageView imageView = new ImageView(this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(p);
                }
            });

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            try {
                // When the network is up, Picasso loads the URL with a placeholder, resizes it to
                // the tile size and applies the rounded-corner transform.
                if (MainActivity.isNetworkAvailable(SpeciesInfoViewActiviy.this)) {
                    // else access via online with http caching headers
                    Picasso.with(this).load((String) imageLinkArray.get(i))
                            .placeholder(R.drawable.no_imagelarge)
                            .resize(width, height).transform(new BitmapRoundRectTransform()).centerInside().into(imageView);
                } else {
                    // if not using network and has read from local cached file, using that file as the source.
                    List<Map<String, Object>> cachedImages = Utility.getCachedImageArrayFromFile(SpeciesInfoViewActiviy.this, "CachedImages.plist");
                    // If the plist cannot be read, or no entry has a matching link, nothing is
                    // loaded and the tile stays empty, but the ImageView is still added below.
                    if (cachedImages != null) {

                        for (int c = 0; c < cachedImages.size(); c++) {
                            // The match is an exact string equality on "imageLink". The
                            // "imageData" value is then treated as a local file path.
                            if (cachedImages.get(c).get("imageLink").toString().equals(currImageLink)) {
                                String imagefilePath = cachedImages.get(c).get("imageData").toString();
                                File imageFile = new File(imagefilePath);
                                // if using cached data, resize from cache. But cached data was already resized using similar way.
                                Picasso.with(imageView.getContext())
                                        .load(imageFile)
                                        .networkPolicy(NetworkPolicy.OFFLINE) // in case custom cache directory working incorrectly.
                                        .placeholder(R.drawable.no_imagelarge)
                                        .resize(width, height).transform(new BitmapRoundRectTransform()).centerInside().into(imageView);
                                // Only the first matching cache entry is used.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

                // A failed load is only logged, and the empty tile is still placed in the gallery.
                Log.d("pagerAdapter", "loadImage");
                e.getMessage();
            }

            // set image view layout parameters
            int xpos = ((i * (width + webViewLMargine))) ;
            // Tiles are set side by side at steps of width plus gutter. With the numbers above, i
            // = 0, 1, 2 gives 0, 350 and 700. There is no wrapping, so a fourth tile would start
            // at 1050.
            lp.leftMargin = xpos;

            imageView.setLayoutParams(lp);
            scrollView.addView(imageView);
        }


    }

    /**
     * Reorders the images so the tapped one comes first and the rest keep their order. For
     * example, with four images and index 2, the order becomes 2, 0, 1, 3.
     */
    private void showImage(int index){

        List<Object> tempLinkArray = new ArrayList<Object>();
        List<Object> tempAuthorArray = new ArrayList<Object>();

        int linkSize = imageLinkArray.size();

        // selected image first, then the rest in order
        tempLinkArray.add(imageLinkArray.get(index));
        // The author at the same index is taken, keeping links and authors paired.
        tempAuthorArray.add(imageAuthorArray.get(index));
        for(int i = 0;i < linkSize; i++){
            if(i != index){
                tempLinkArray.add(imageLinkArray.get(i));
                tempAuthorArray.add(imageAuthorArray.get(i));
            }
        }

        // MainActivity's static lists are replaced in place. This screen's own copies stay
        // unchanged, so a later tap still uses the original order.
        MainActivity.imageLinkArray.clear();
        MainActivity.imageLinkArray.addAll(tempLinkArray);
        MainActivity.imageAuthorArray.clear();
        MainActivity.imageAuthorArray.addAll(tempAuthorArray);
        Intent intent = new Intent(this, SpeciesImageVeiwActivity.class);
        intent.putExtra("ScientificName", speciesName);
        startActivity(intent);

    }

    /**
     * Converts dp to px, rounding to the nearest pixel. For example, 10 dp at density 2.625 gives
     * 26.25 + 0.5 = 26.75, which truncates to 26.
     */
    private int getAdaptedPiexel(int dps){

        // Converts dip into its equivalent px
        float scaleRatio = this.getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scaleRatio + 0.5f);

        return pixels;
    }

    /**
     * Looks up the view once and caches it in the field. The getters below follow the same
     * pattern.
     */
    private WebView getWebView(){
        if(webView == null) {
            webView = (WebView) findViewById(R.id.webView);
        }
        return webView;
    }


    private RelativeLayout getScrollView(){
        if(scrollView == null) {
            scrollView = (RelativeLayout) findViewById(R.id.galleryContainer);
        }
        return scrollView;
    }

    /**
     * The typeface is set only on the first lookup, when the field is still null, so later calls
     * return the already-styled view.
     */
    private TextView getTitleBar(){

        if(titleBar == null) {
            titleBar = (TextView) findViewById(R.id.speciesInfoTitle);
            // set font
            AssetManager am = this.getApplicationContext().getAssets();
            // Loads the font from the app's assets folder. A missing font file would throw from
            // createFromAsset.
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));
            titleBar.setTypeface(customFont, Typeface.ITALIC);

        }
        return titleBar;

    }

    /**
     * The click listener is attached only once, on first lookup. The listener closes this screen.
     */
    private LinearLayout getBackButton(){
        if(backButton == null) {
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


    public void goBack(){
        finish();
    }

    /**
     * Compresses the bitmap to JPEG and writes it into the cache folder. Returns the absolute file
     * path, or null if creating or writing the file throws.
     */
    public String saveCacheBitmap(Bitmap cachedBitmap){

        // The package name is read through MainActivity.sharedInstance, so that instance must
        // already be set when this runs.
        String appName = MainActivity.sharedInstance.getPackageName();
        // Builds a path of the form <data dir>/data/<package>/cache/picasso-cache under the device
        // data directory.
        String basePath = Environment.getDataDirectory() + "/"  + String.format("data/%s/cache/",appName) + "picasso-cache" ;
        // File names come from the current time in milliseconds, so two saves in the same
        // millisecond share a name.
        String imageName =  String.format("image-%d.jpg",System.currentTimeMillis());
        String imagePath = String.format("%s%s",basePath, File.separator);
        Log.d("Files", "Path: " + imagePath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 80 of 100. The whole image is compressed into memory before the file is opened.
        cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        File destination = new File(imagePath, imageName);
        try {
            // If the file already exists, the stream below truncates and overwrites it.
            if(!destination.exists())
                destination.createNewFile();
            // if file exists, just overwrite.
            FileOutputStream fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        }
        catch (FileNotFoundException fe){
            fe.printStackTrace();
            Log.d("saveImageLocally","failed create cache image file");

            return null;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            Log.d("saveImageLocally","failed write cache image");
            return null;
        }

        // Only reached after a successful write.
        return destination.getAbsolutePath();
    }

    // New task is to cache all images.
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The bitmap to save, fixed at construction. The URL passed to execute only names its
         * cache entry.
         */
        Bitmap bitmap;

        public DownloadImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Runs on a background thread. It reads the plist, adds an entry for this URL unless one
         * is already present, and writes the whole list back.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            // save the bitmap locally and record it in the image cache list.
            String urldisplay = urls[0];
            Log.d("onSuccess", urldisplay);
            try {
                // save caching into plist.
                // Save resized image file link url into its pair. and update its real image file link to plist.
                List<Map<String, Object>> cachedImages = Utility.getCachedImageArrayFromFile(SpeciesInfoViewActiviy.sharedInstance, "CachedImages.plist");
                // With no readable plist, a new list is started with this single entry.
                if (cachedImages == null) {
                    cachedImages = new ArrayList<Map<String, Object>>();
                    Map<String, Object> galleryItem = new HashMap<String, Object>();
                    galleryItem.put("imageLink", urldisplay);
                    // save resized bitmap into file and its file path name into imageData
                    String cachImagefilePath = saveCacheBitmap(bitmap);
                    galleryItem.put("imageData", cachImagefilePath);
                    cachedImages.add(galleryItem);

                } else {
                    // check if the image link already cached in plist.
                    boolean bAlreadyCached = false;
                    for (int c = 0; c < cachedImages.size(); c++) {
                        // The duplicate test looks for the URL as a substring of each whole map's
                        // text, not as an exact match on "imageLink".
                        if (cachedImages.get(c).toString().contains(urldisplay)) {
                            bAlreadyCached = true;
                        }
                    }
                    // The bitmap is written to disk only for a new URL, so a repeat URL creates no
                    // file.
                    if (!bAlreadyCached) {
                        Map<String, Object> galleryItem = new HashMap<String, Object>();
                        // save resized bitmap into file and its file path name into imageData
                        String cachImagefilePath = saveCacheBitmap(bitmap);
                        galleryItem.put("imageLink", urldisplay);
                        // If saveCacheBitmap failed, null is stored as the path. The offline
                        // loader's toString() call on that entry would then throw, and the
                        // exception is logged there.
                        galleryItem.put("imageData", cachImagefilePath);
                        cachedImages.add(galleryItem);
                    }
                }
                // The list is saved back on every run, even when nothing was added.
                Utility.saveImageCacheToPlistWithArray(SpeciesInfoViewActiviy.sharedInstance, cachedImages, "CachedImages.plist");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null, so onPostExecute receives null and does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

}
