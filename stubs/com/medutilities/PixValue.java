/* Stand-in for the maker's helpers com.medutilities: the screen's metrics and dip to pixels. */
package com.medutilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class PixValue {
    /** The screen's metrics. */
    public static final DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
    public static final PixValue dip = new PixValue();

    /** {@code value} dip in pixels. */
    public float valueOf(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, m);
    }
}
