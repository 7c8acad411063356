/*
 * Shows one image file per ViewPager page, reading paths from a list the caller owns, so later
 * changes to that list change getCount. Each page decodes its file and scales it to the screen
 * width. The page view is itself the key object that ViewPager tracks.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

/*
 * Pageradapter for images
 *
 */

public class ImageListViewPagerAdapter extends PagerAdapter {

    Context context;
    List<String> imageLinkArray;
    LayoutInflater inflater;


    public ImageListViewPagerAdapter(Context context, List<String> imageLinkArray) {
        this.context = context;
        this.imageLinkArray=imageLinkArray;
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageView imageView = new ImageView(context);

        File ImageFile=new File(imageLinkArray.get(position));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point imageSize = new Point();
        display.getSize(imageSize);
        int screenWidth= imageSize.x;
        int screenHeight= imageSize.y;

        Bitmap myBitmap = Utility.decodeFromFile(ImageFile.getAbsolutePath());



        int sourcewidth =myBitmap.getWidth();
        int sourceheight =myBitmap.getHeight();

        // scale to the screen width, keeping the aspect ratio
        double rate=(double)sourceheight/sourcewidth;

        int targetW= screenWidth;
        // Height follows the source ratio: a 4000x3000 photo on a 1080-pixel-wide screen gives
        // rate 0.75 and a 1080x810 bitmap.
        int targetH= (int) (screenWidth * rate);

        myBitmap=Bitmap.createScaledBitmap(myBitmap, targetW, targetH, true);

        // CENTER_CROP fills the view and cuts off any part of the scaled bitmap that lies beyond
        // the view's bounds.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(myBitmap);

        ((ViewPager) collection).addView(imageView, 0);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return imageLinkArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so a page matches only its own view.
        return view == ((ImageView) object);
    }


    /**
     * Converts dp to pixels, rounding to nearest: 11 dp at density 1.5 is 16.5, plus 0.5 is 17.0,
     * giving 17 pixels.
     */
    private int getAdaptedPiexel(int dps){
        float scale =context.getResources().getDisplayMetrics().density;
        int pixels= (int) (dps*scale+0.5f);
        return pixels;
    }

}
