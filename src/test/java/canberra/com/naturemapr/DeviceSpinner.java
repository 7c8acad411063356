package canberra.com.naturemapr;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A spinner as the device has it: setSelection reports the selection through the next layout,
 * and an empty spinner reports nothing (Robolectric's own shadow reports at once, even when empty).
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAbsSpinner {
    @RealObject
    AbsSpinner spinner;

    @ForType(AbsSpinner.class)
    interface Real {
        @Direct
        void setSelection(int position);
    }

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Real.class, spinner).setSelection(position);
    }
}
