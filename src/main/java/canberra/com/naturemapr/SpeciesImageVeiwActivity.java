/*
 * Shows the species images in a swipeable pager under a title taken from the intent, with an
 * "n/total" counter and a photo credit line. The image links and credits are read from static
 * lists on MainActivity, which must be filled before this activity starts and must line up by
 * index. A page-change listener keeps the counter and credit in step with the page on screen.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Pages through the images of a species.
 */
public class SpeciesImageVeiwActivity extends Activity {

    private ViewPager pager;
    private SpeciesImageViewPagerAdapter pagerAdapter;
    /**
     * Share the list objects held by MainActivity; index i of each describes the same image.
     */
    List<Object> imageLinkArray, imageAuthorArray;
    TextView imageAuthorView, imageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.species_image_view);

        /* Title bar */
        AutofitTextView titleBar = (AutofitTextView) findViewById(R.id.title);

        // Null when the extra is missing, which leaves the title empty.
        String title = getIntent().getStringExtra("ScientificName");

        AssetManager am = getApplicationContext().getAssets();
        Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Medium.otf"));

        titleBar.setTypeface(customFont, Typeface.ITALIC);
        titleBar.setText(title);

        /* Back Button */
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.spiButtonDish);
        // Any touch, including the first press, finishes the activity; returning false leaves the
        // event unconsumed.
        buttonContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                goBack();

                return false;
            }
        });

        imageLinkArray = MainActivity.imageLinkArray;
        imageAuthorArray = MainActivity.imageAuthorArray;

        imageAuthorView = (TextView)findViewById(R.id.bottomLabel);

        // Requires a non-empty author list; the first page's credit is set here because
        // onPageSelected does not fire for the starting page.
        String imageAuthor = (String)imageAuthorArray.get(0);

        if(imageAuthor == null || imageAuthor.length() == 0) {
            imageAuthorView.setText("");
        }
        else {
            imageAuthorView.setText("Photo: " + imageAuthor);
            // Eight hex digits are read as alpha, red, green, blue, giving a see-through grey
            // strip behind the credit.
            imageAuthorView.setBackgroundColor(Color.parseColor("#5c5e5e5e"));
            imageAuthorView.setVisibility(View.VISIBLE);
        }

        imageNo = (TextView)findViewById(R.id.imageNo);
        if (imageLinkArray != null) {
            // Example: five links give "1/5" before any swipe.
            String label = String.format("%d/%d", 1, imageLinkArray.size());
            imageNo.setText(label);
        }

        pager = (ViewPager)findViewById(R.id.view_pager);
        pagerAdapter = new SpeciesImageViewPagerAdapter(this, imageLinkArray) ;

        pager.setAdapter(pagerAdapter) ;

        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Positions are zero-based, so selecting index 2 of 5 shows "3/5".
                        String label = String.format("%d/%d", position+1, imageLinkArray.size());
                        imageNo.setText(label);

                        // Later pages change only the text; the background and visibility set in
                        // onCreate stay as they were.
                        String author = (String)imageAuthorArray.get(position);

                        if(author != null) {
                            if (author.length() > 0)
                                imageAuthorView.setText(String.format("Photo: %s", author));
                            else
                                imageAuthorView.setText("");
                        } else {
                            imageAuthorView.setText("");
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );

        Utility.logHeap();

    }

    private int getAdaptedPiexel(int dps) {

        final float scaleRatio = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, adding 0.5 before truncating to round: 10 dp at density 2.625
        // gives 26.75, stored as 26.
        final int pixels = (int) (dps * scaleRatio + 0.5f);
        return pixels;
    }


    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    public void goBack() {

        finish();
    }

}
