/*
 * Adds a second selection listener that is called when setSelection is given the position already
 * selected, a case in which the Spinner's normal listener gets no call; when the position changes,
 * this listener is not called and only the normal one applies.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose selection listener runs on every setSelection, also when the position is the
 * one already selected.
 */
public class MySpinner extends Spinner {
    private OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Compared before super.setSelection, because afterwards the two would match for any valid
        // position.
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        if (unchanged && listener != null)
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (unchanged && listener != null)
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
