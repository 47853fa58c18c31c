/* Stand-in for the maker's widget kit: ImageViewTouch, an image view for a large picture (here without zooming by touch). */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows {@code bitmap} whole; {@code reset} (return to the unzoomed view) is always so here. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }
}
