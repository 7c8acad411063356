/*
 * Supplies one zoomable image view per page of the species pager and keeps a file cache of shown
 * images for offline use. When the network is up, Picasso loads the page URL; on success the
 * decoded bitmap goes to DownloadImageTask, which writes it as a JPEG through saveCacheBitmap and
 * records a link-to-file entry in the "CachedImages.plist" list via Utility. When offline,
 * instantiateItem searches that same list for the page's link and loads the stored file instead.
 * Page views are tracked by identity: the view returned from instantiateItem is the key later
 * compared and removed.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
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
import java.util.Map;

public class SpeciesImageViewPagerAdapter extends PagerAdapter {

    Context context;
    List<Object> imageLinkArray;
    LayoutInflater inflater;
    TextView label;
    /**
     * Holds the view made by the latest instantiateItem call; the pager also builds pages next to
     * the visible one, so this may not be the page on screen.
     */
    TouchImageView myImageView;

    public SpeciesImageViewPagerAdapter(Context context, List<Object> imageLinkArray) {

        this.context = context;
        this.imageLinkArray = imageLinkArray;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final TouchImageView imageView = new TouchImageView(context);

        myImageView = imageView;

        // Get device dimentions
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();

        display.getSize(size);
        int width = size.x;
        // Height is set to the width, so the square root below equals the width: 1080 wide gives
        // 1080 × 1080 = 1166400, whose root is 1080.
        int height = width;

        double requiredSize = width;
        requiredSize *= height;
        requiredSize = Math.sqrt(requiredSize);

        try {
            // Each image is fitted, aspect ratio kept, inside a width-by-width square.
            int reqsize = (int) Math.ceil(requiredSize);
            if(MainActivity.isNetworkAvailable(context)) {
                Picasso
                        .with(imageView.getContext())
                        .load((String) imageLinkArray.get(position))
                        .placeholder(R.drawable.no_imagelarge)
                        .transform(new BitmapTransform(width, height))
                        .resize(reqsize, reqsize)
                        .centerInside()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The image has been successfully loaded.
                                Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                                if(bitmap != null) {
                                    // Cache image locally
                                    new DownloadImageTask(bitmap).execute((String) imageLinkArray.get(position));
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                // Each cached entry maps "imageLink" to the source URL and "imageData" to the
                // saved file path.
                List<Map<String, Object>> cachedImages = Utility.getCachedImageArrayFromFile(context, "CachedImages.plist");
                if(cachedImages != null) {
                    for(int i = 0; i < cachedImages.size(); i++) {
                        String cachedImageLink = (cachedImages.get(i)).get("imageLink").toString();
                        // Matches when the stored link contains this page's URL; the first match
                        // is loaded and the search stops.
                        if(cachedImageLink.contains(imageLinkArray.get(position).toString())) {
                            String imagefilePath = (cachedImages.get(i)).get("imageData").toString();
                            File imageFile = new File(imagefilePath);

                            Picasso.with(imageView.getContext()).load(imageFile)
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.no_imagelarge)
                                    .transform(new BitmapTransform(width, height))
                                    .resize(reqsize, reqsize)
                                    .centerInside().into(imageView);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure during setup is logged, and the view is still added below, so the page
            // exists even without an image.
            Log.d("pagerAdapter", "loadImage: " + e);
        }

        ((ViewPager)container).addView(imageView, 0);

        return imageView;
    }

    /**
     * Adds one bitmap to the cache list in the background; it returns null and its onPostExecute
     * does nothing.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Bitmap bitmap;

        public DownloadImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Log.d("onSuccess", urldisplay);

            try {

                List<Map<String, Object>> cachedImages = Utility.getCachedImageArrayFromFile(context, "CachedImages.plist");

                // With no list file yet, a new list is started with this image as its only entry.
                if(cachedImages == null) {
                    cachedImages = new ArrayList<Map<String, Object>>();

                    Map<String, Object> galleryItem = new HashMap<String, Object>();
                    galleryItem.put("imageLink", urldisplay);
                    String cachImagefilePath = saveCacheBitmap(bitmap);
                    galleryItem.put("imageData", cachImagefilePath);
                    cachedImages.add(galleryItem);
                } else {
                    boolean bAlreadyCached = false;
                    for(int i = 0; i < cachedImages.size(); i++) {
                        // Compares against each entry's whole string form, so the URL may match in
                        // either the link or the stored path.
                        if(cachedImages.get(i).toString().contains(urldisplay))
                            bAlreadyCached = true;
                    }
                    if(bAlreadyCached == false) {
                        Map<String, Object> galleryItem = new HashMap<String, Object>();
                        String cachImagefilePath = saveCacheBitmap(bitmap);
                        galleryItem.put("imageLink", urldisplay);
                        galleryItem.put("imageData", cachImagefilePath);
                        cachedImages.add(galleryItem);
                    }
                }
                // The list is written back even when nothing was added.
                Utility.saveImageCacheToPlistWithArray(context, cachedImages, "CachedImages.plist");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Bitmap result) {

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager)container).removeView((ImageView)object);
    }

    @Override
    public int getCount() {
        // The page count equals the number of links, so the list must not be null.
        return imageLinkArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added.
        return view == ((ImageView)object);
    }

    public String saveCacheBitmap(Bitmap cachedBitmap) {

        String packageName = MainActivity.sharedInstance.getPackageName();
        // Files go under the app's data cache folder in "picasso-cache"; the package name comes
        // from the static MainActivity instance, which must be set.
        String DVDATAPATH =
                Environment.getDataDirectory() + "/"
                        + String.format("data/%s/cache/", packageName)
                        + "picasso-cache";
        // A millisecond timestamp names the file, for example "image-1234567890123.jpg".
        String filename = String.format("image-%d.jpg", System.currentTimeMillis());
        String savePath = String.format("%s%s", DVDATAPATH, File.separator);

        Log.d( "Files", "Path: " + savePath);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 80 out of 100, built fully in memory before any file is opened.
        cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        FileOutputStream fo;
        File destination = new File(savePath, filename);

        try {
            // The folder is not created here; if it is missing this throws and null is returned.
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The stream is closed even when the write fails.
                fo.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("saveImageLocally", "failed create cache image file");
            // Null tells the caller no file was saved; the path is returned only after a full
            // write.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("saveImageLocally", "failed write cache image");

            return null;
        }

        return destination.getAbsolutePath();
    }

}
