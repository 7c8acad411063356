/*
 * A fixed-height, bordered form row holding a single-line text field that is vertically centred,
 * with a Done action on the keyboard. The constructor sizes the row from the given cell height and
 * builds the field once through a lazy getter. getTextAttributeValue reads back whatever has been
 * typed.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class AttributeTextView extends RelativeLayout{
    EditText txtAttribute;
    int leftRightMargin = 30;

    Context context;

    int attributeID;
    int entire_width;
    int cell_height;
    /**
     * The row height is fixed at _cell_height, unlike the dropdown row, which grows with its
     * label. Its width fills the parent minus 30dp on each side.
     */
    public AttributeTextView(Context _context, int width, int _cell_height) {
        super(_context);

        context = _context;

        entire_width = width;
        cell_height = _cell_height;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                cell_height
        );
        param.leftMargin = getAdaptedPiexel(leftRightMargin);
        param.rightMargin = param.leftMargin;
        setLayoutParams(param);

        setBackgroundResource(R.drawable.rectangle_with_strok_white);

        //TextAttributes
        txtAttribute = getTxtAttribute();
        addView(txtAttribute);
    }

    private EditText getTxtAttribute() {
        if (txtAttribute == null) {
            txtAttribute = new EditText(context);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 15dp inset on both sides keeps the field inside the white bordered background.
            lp.leftMargin = getAdaptedPiexel(15);
            lp.rightMargin = lp.leftMargin;
            lp.topMargin = 2;
            lp.bottomMargin = lp.topMargin;
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            txtAttribute.setLayoutParams(lp);

            txtAttribute.setGravity(Gravity.CENTER_VERTICAL);
            txtAttribute.setTextSize(14);
            txtAttribute.setTextColor(Color.parseColor("#000000"));
            txtAttribute.setBackgroundColor(Color.parseColor("#fff0f0f0"));
            // A single line with IME_ACTION_DONE makes the keyboard show Done instead of inserting
            // a newline.
            txtAttribute.setSingleLine(true);
            txtAttribute.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        return txtAttribute;
    }

    /**
     * Returns the typed text as a plain String. An empty field gives "".
     */
    public String getTextAttributeValue() {
        String strAttributeValue = "";
        strAttributeValue = String.format("%s", txtAttribute.getText().toString());
        return strAttributeValue;
    }

    /**
     * Converts dp to pixels with round-to-nearest, e.g. 30dp at density 2 gives 60.
     */
    private int getAdaptedPiexel(int dpPiexel) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dpPiexel * density + 0.5f);
    }
}
