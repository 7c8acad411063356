/*
 * Shows the photos of one saved sighting in a swipeable pager with a position label and a back
 * control. onCreate reads the sighting index and album name from the Intent, loads
 * Sightings.plist, picks that sighting's photo names and then builds the views. getPager turns
 * each name into a full path under the album folder for ImageListViewPagerAdapter.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * ImageListingViewActivity, set up for the images view activity
 *
 */

public class ImageListingViewActivity extends Activity {

    TextView titleBar;

    int sightingIdx;
    String strAlbumName;
    List<Map<String, List<Object>>> sightingInfoArray;
    List<Object> ImagefileArray;
    List<String> imageLinkArray;

    LinearLayout backBtn;
    TextView txtImageNo;
    private ViewPager pager;
    private ImageListViewPagerAdapter pagerAdapter;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_listing_view);
        this.getTitleBar();

        // A missing sightingIdx extra falls back to 0, the first sighting in the list.
        sightingIdx= getIntent().getIntExtra("sightingIdx",0);
        strAlbumName=getIntent().getStringExtra("AlbumName");
        sightingInfoArray= Utility.getArrayFromFileWithFileName("Sightings.plist");
        ImagefileArray= sightingInfoArray.get(sightingIdx).get("SightingPhotoNameArray");


        // This list must exist before getPager runs, since getPager fills it. For the same reason
        // getTxtImageNo comes before getPager, so the page listener finds the label already set.
        imageLinkArray=new ArrayList();

        this.getBackBtn();
        this.getTxtImageNo();
        this.getPager();
    }





    private ViewPager getPager(){
        // Each view getter looks up its view once and caches it, so later calls skip the setup.
        if(pager==null){
            pager=(ViewPager)this.findViewById(R.id.imagePager);


            // The folder path ends in a separator, so each photo name is appended to it directly.
            String imagePath=String.format("%s%s%s%s",Utility.sharedInstance.fetchPath(), File.separator,strAlbumName,File.separator);

            for (int i=0;i<ImagefileArray.size();i++){


                imageLinkArray.add(String.format("%s%s",imagePath,ImagefileArray.get(i)));

            }



            pagerAdapter=new ImageListViewPagerAdapter(this,imageLinkArray);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions count from 0, so swiping to the second of three photos shows 2/3.
                    txtImageNo.setText(String.format("%d/%d",position+1,ImagefileArray.size()));

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
        return pager;
    }

    private TextView getTxtImageNo(){
        if(txtImageNo==null){
            txtImageNo=(TextView)this.findViewById(R.id.txtImageLabel);

            // With no photos, the label keeps whatever text the layout gives it.
            if(ImagefileArray.size()>0){
                txtImageNo.setText(String.format("%d/%d",1,ImagefileArray.size()));
            }


        }
        return txtImageNo;
    }


    private LinearLayout getBackBtn(){
        if(backBtn==null){
            backBtn=(LinearLayout) this.findViewById(R.id.backDish);
            backBtn.setOnTouchListener(new View.OnTouchListener() {
                // Acts on any touch event, including the initial press, rather than waiting for a
                // full tap. It shows MainActivity's loading indicator, then closes this screen;
                // returning false leaves the event unconsumed.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    MainActivity.show_LoadingIndicator("Loading...",MainActivity.sharedInstance);
                    ImageListingViewActivity.this.finish();
                    return false;
                }
            });
        }

        return backBtn;
    }



    private TextView getTitleBar(){
        if(titleBar==null){
            titleBar=(TextView) this.findViewById(R.id.textView10);
            Utility.setTitleBar(this,titleBar,"SIGHTING IMAGES");

        }

        return titleBar;
    }


}
