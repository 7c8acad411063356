package canberra.com.naturemapr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A one-line TextView whose text shrinks to fit; the same behaviour as AutoResizeTextView.
 */
public class AutofitTextView extends AutoResizeTextView {
    public AutofitTextView(Context context) {
        super(context);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
