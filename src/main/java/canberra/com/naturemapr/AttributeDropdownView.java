/*
 * A form row that shows a wrapping description label above a bordered box holding a spinner, with
 * a grey text view layered over the spinner to show the chosen option. The constructor builds the
 * label first, because the box's top margin is computed from the label's layout params. Each map
 * in arrAttributeOptions must hold a "Description" string and an "AttributeOptionID" numeric
 * string. reloadData copies the descriptions into spinnerFood, the list backing spinnerAdapter, so
 * spinner positions index the same maps the selection listener reads. setDescriptionLabel later
 * re-measures the label and moves the box and resizes the row to match.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttributeDropdownView extends RelativeLayout{
    RelativeLayout imgViewBackground;
    TextView txtOption;
    MySpinner m_spinner;
    TextView lblDescription;
    ArrayAdapter<String> spinnerAdapter;
    List<String> spinnerFood;
    /**
     * Horizontal margin in dp, converted to pixels by getAdaptedPiexel wherever it is applied.
     */
    int leftRightMargin = 30;
    List<Map<String, Object>> arrAttributeOptions;

    Context context;

    /**
     * Counts onItemSelected callbacks shared by both listener instances, so that the first
     * selection event can be told apart from user choices.
     */
    int check = 0;
    int attributeID;
    int entire_width;
    int selectedAttributeOptionID;
    int descriptionHeight;
    int optionHeight;
    int optionBackHeight;
    int interHeight;
    public AttributeDropdownView(Context _context, int width, int cell_height) {
        super(_context);

        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width_full = size.x;

        context = _context;

        // The full display width, not the width argument, is what setDescriptionLabel uses to
        // estimate line wrapping.
        entire_width = width_full;
        // An initial one-line estimate used to place the box before setDescriptionLabel measures
        // the real text.
        descriptionHeight = getAdaptedPiexel(20);
        optionHeight = getAdaptedPiexel(60);
        // The box keeps this fixed height, and it is also added into the row height by
        // setDescriptionLabel.
        optionBackHeight = cell_height;
        interHeight = getAdaptedPiexel(20);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // 30dp margins on each side, so the usable text width is the screen width minus twice this
        // pixel value.
        param.leftMargin = getAdaptedPiexel(leftRightMargin);
        param.rightMargin = param.leftMargin;
        setLayoutParams(param);

        //Description
        lblDescription = getLblDescription();
        addView(lblDescription);


        imgViewBackground = getImgViewBackground();
        addView(imgViewBackground);
    }

    /**
     * Has no effect when arrAttributeOptions is empty, so the spinner keeps its previous entries.
     * It needs arrAttributeOptions to be non-null and getSpinner to have created spinnerFood.
     */
    public void reloadData() {
        if (arrAttributeOptions.size() > 0) {
            if (spinnerFood.size() > 0) {
                // Clearing first replaces the placeholder "" entry, so list positions match
                // arrAttributeOptions indices one to one.
                spinnerFood.clear();
            }
            for (int i = 0; i < arrAttributeOptions.size(); i++) {
                spinnerFood.add((String)arrAttributeOptions.get(i).get("Description"));
            }
            // The adapter wraps the same spinnerFood list, so it only needs to be told the
            // contents changed.
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    public void setPlaceholderText(String text) {
        txtOption.setHint(text);
    }

    /**
     * The wrap estimate comes from the text's single-line pixel width divided by the usable width,
     * not from a real layout pass. An empty text gives zero lines and a label height of zero.
     */
    public void setDescriptionLabel(String text) {
        lblDescription.setText(text);

        Rect bounds = new Rect();
        Paint textPaint = lblDescription.getPaint();
        textPaint.getTextBounds(text,0,text.length(),bounds);
        int height = lblDescription.getLineHeight();
        int width = bounds.width();

        // Number of lines the description wraps onto
        int coeff = (int)Math.ceil((float)width / (float)(entire_width - getAdaptedPiexel(leftRightMargin) * 2));

        height = height * coeff;

        LayoutParams descriptionParams = (LayoutParams)lblDescription.getLayoutParams();
        float top = descriptionParams.topMargin;

        LayoutParams optionBackParam = (LayoutParams)imgViewBackground.getLayoutParams();
        // The box sits one interHeight gap below the estimated label bottom, replacing the
        // one-line estimate set in getImgViewBackground.
        optionBackParam.topMargin = (int)top + height + interHeight;
        imgViewBackground.setLayoutParams(optionBackParam);

        LayoutParams params = (LayoutParams)getLayoutParams();
        // Row height = label top + label height + box height + gap. It replaces the WRAP_CONTENT
        // set in the constructor with an explicit size.
        params.height = (int)top + height + optionBackHeight + interHeight;

        setLayoutParams(params);
    }

    public void setOptionText(String text) {
        txtOption.setText(text);
    }

    /**
     * Fills spinnerFood only when it is empty, then opens the spinner's list by simulating a
     * click. Nothing happens when there are no options.
     */
    private void mimicSpiner( ) {
        if (arrAttributeOptions.size() != 0) {
            if(spinnerFood.size() == 0) {
                for (int i = 0; i < arrAttributeOptions.size(); i ++) {
                    spinnerFood.add((String)arrAttributeOptions.get(i).get("Description"));
                }
            }

            m_spinner.performClick();
        }
    }

    /**
     * Lazily creates the spinner together with its adapter and spinnerFood, so spinnerFood exists
     * only once this has run.
     */
    private MySpinner getSpinner() {
        if (m_spinner == null) {
            m_spinner = new MySpinner(context, null);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = getAdaptedPiexel(leftRightMargin / 2);
            lp.rightMargin = 5;
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            m_spinner.setLayoutParams(lp);
            m_spinner.setGravity(android.view.Gravity.CENTER_VERTICAL);
            spinnerFood = new ArrayList<String>();
            // A single blank entry gives the adapter something to show before reloadData supplies
            // real options.
            spinnerFood.add("");
                /* take the simple_spinner_item XML design from Android Library , for each item in the spinner */
            spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerFood);
            // attach them together to spinner
            m_spinner.setAdapter(spinnerAdapter);
            // Separate instances are registered under both methods, but they share the outer check
            // counter.
            m_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            m_spinner.setOnItemSelectedEvenIfUnchangedListener(new MyOnItemSelectedListener());
        }

        return m_spinner;
    }

    private TextView getLblDescription() {
        if (lblDescription == null) {
            lblDescription = new TextView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lblDescription.setLayoutParams(lp);
            lblDescription.setSingleLine(false);
            lblDescription.setTextColor(Color.BLACK);
            lblDescription.setText("Description");
        }

        return lblDescription;
    }

    /**
     * The grey label is added to the box after the spinner, so it is drawn above it and shows the
     * option text in place of the spinner's own display.
     */
    private TextView getTxtOption() {
        if (txtOption == null) {
            txtOption = new TextView(context);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = getAdaptedPiexel(20);
            lp.rightMargin = getAdaptedPiexel(leftRightMargin);
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            txtOption.setLayoutParams(lp);

            txtOption.setGravity(Gravity.CENTER_VERTICAL);
            txtOption.setBackgroundColor(Color.parseColor("#f0f0f0"));

            txtOption.setTextColor(Color.BLACK);
            txtOption.setTextSize(14);
            txtOption.setText("Option");
        }

        return txtOption;
    }

    private RelativeLayout getImgViewBackground() {
        if (imgViewBackground == null) {
            imgViewBackground = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, optionBackHeight);

            RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) lblDescription.getLayoutParams();
            // Uses the 20dp descriptionHeight estimate, because the label text has not been
            // measured yet. It needs lblDescription to exist first.
            lp.topMargin = descriptionParams.topMargin + descriptionHeight + interHeight;
            imgViewBackground.setLayoutParams(lp);

            imgViewBackground.setGravity( Gravity.CENTER);
            imgViewBackground.setBackgroundResource(R.drawable.rectangle_with_strok_white);

            m_spinner = getSpinner();
            imgViewBackground.addView(m_spinner);

            txtOption = getTxtOption();
            imgViewBackground.addView(txtOption);
        }

        return imgViewBackground;
    }

    /**
     * Converts dp to whole pixels, rounding to nearest. For example, 15dp at density 1.5 gives
     * 22.5 + 0.5, which truncates to 23.
     */
    private int getAdaptedPiexel(int dpPiexel) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dpPiexel * density + 0.5f);
    }

    // The On Item Selected Listener
    class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public MyOnItemSelectedListener() {}

        /**
         * The first callback only blanks txtOption and records no ID. A Spinner delivers one for
         * its initial selection. Later callbacks store the option ID and show its description. pos
         * indexes arrAttributeOptions directly, and parseInt throws NumberFormatException on a
         * non-numeric ID.
         */
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            if (spinnerFood.size() > 0) {
                check ++;
                if (check > 1) {
                    selectedAttributeOptionID = Integer.parseInt((String)arrAttributeOptions.get(pos).get("AttributeOptionID"));
                    txtOption.setText((String)arrAttributeOptions.get(pos).get("Description"));
                } else {
                    txtOption.setText("");
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
