/*
 * A checkbox row: a small check image, a wider invisible tap area and a description label, sized
 * as fractions of the screen width. Tapping either the image or the tap area flips isChecked and
 * swaps the check/uncheck drawable in one step. setCheckBoxImage syncs the image to isChecked
 * after that field is set directly. The constructor builds the children in a fixed order, because
 * the label's left margin is read from the check image's layout params.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AttributeView extends RelativeLayout{
    ImageView btnCheckBox;
    ImageView btnFullCheckBox;
    TextView lblAttributeDescription;
    int leftRightMargin = 30;

    Context context;

    int attributeID;
    String attributeName;
    int entire_width;

    int cell_height;
    /**
     * Starts false, but the image is blank until setCheckBoxImage or a tap sets a drawable.
     */
    boolean isChecked;
    public AttributeView(Context _context, int width, int _cell_height) {
        super(_context);

        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width_full = size.x;

        context = _context;

        // Every child size is derived from this screen width, and the width argument is not used
        // for sizing.
        entire_width = width_full;
        cell_height = _cell_height;
        isChecked = false;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                entire_width,
                cell_height
        );
        param.leftMargin = getAdaptedPiexel(leftRightMargin);
        param.rightMargin = param.leftMargin;
        setLayoutParams(param);
        setGravity(Gravity.CENTER_VERTICAL);

        //Checkbox image
        btnCheckBox = getBtnCheckBox();
        addView(btnCheckBox);

        //Full Checkbox
        btnFullCheckBox = getBtnFullCheckBox();
        // Added before the label, so the label draws over this tap area. The area has no image and
        // only widens the clickable region.
        addView(btnFullCheckBox);

        //Attribute Description
        lblAttributeDescription = getLblAttributeDescription();
        addView(lblAttributeDescription);
    }

    /**
     * Sets the image from isChecked without changing it, unlike onButtonCheckBox, which toggles
     * it.
     */
    public void setCheckBoxImage() {
        if (isChecked) {
            btnCheckBox.setImageResource(R.drawable.check);
        } else {
            btnCheckBox.setImageResource(R.drawable.uncheck);
        }
    }

    /**
     * Toggles the state and the image together so they cannot drift apart.
     */
    private void onButtonCheckBox() {
        if (isChecked) {
            btnCheckBox.setImageResource(R.drawable.uncheck);
            isChecked = false;
        } else {
            btnCheckBox.setImageResource(R.drawable.check);
            isChecked = true;
        }
    }

    private TextView getLblAttributeDescription() {
        if (lblAttributeDescription == null) {
            lblAttributeDescription = new TextView(context);

            // With a 1080px screen, the width is ceil(915.25) = 916px and the height equals the
            // row height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) Math.ceil(entire_width / 1.18), cell_height);

            LayoutParams btnCheckBoxLayoutParams = (LayoutParams)btnCheckBox.getLayoutParams();

            // The check image has a left margin of 0 and a width of 1080/18 = 60, so the label
            // starts at 70px. This depends on getBtnCheckBox having run first.
            lp.leftMargin = btnCheckBoxLayoutParams.leftMargin + btnCheckBoxLayoutParams.width + 10;
            lblAttributeDescription.setLayoutParams(lp);

            // This sets the gravity of the row itself, not of the label, so children are centred
            // vertically in the row.
            setGravity( Gravity.CENTER_VERTICAL);
            lblAttributeDescription.setTextColor(Color.parseColor("#000000"));
            lblAttributeDescription.setTextSize(13);
        }

        return lblAttributeDescription;
    }

    private ImageView getBtnCheckBox() {
        if (btnCheckBox == null) {
            btnCheckBox = new ImageView(context);

            // A square image one eighteenth of the screen width, e.g. 60x60 on a 1080px screen.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(entire_width / 18, entire_width / 18);
            btnCheckBox.setLayoutParams(lp);
            setGravity(Gravity.CENTER_VERTICAL);

            btnCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonCheckBox();
                }
            });
        }

        return btnCheckBox;
    }

    private ImageView getBtnFullCheckBox() {
        if (btnFullCheckBox == null) {
            btnFullCheckBox = new ImageView(context);

            // The tap area is ceil(width / 1.28) wide, e.g. 844px on a 1080px screen, and as tall
            // as the row.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) Math.ceil(entire_width / 1.28), cell_height);

            btnFullCheckBox.setLayoutParams(lp);

            btnFullCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonCheckBox();
                }
            });
        }

        return btnFullCheckBox;
    }

    /**
     * Converts dp to pixels with round-to-nearest, applied here to the 30dp row margins.
     */
    private int getAdaptedPiexel(int dpPiexel) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dpPiexel * density + 0.5f);
    }

}
