/* Stand-in for the zxing Android client's viewfinder: a frame that shows the last decoded picture. */
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ViewfinderViewNew extends ImageView {

    public ViewfinderViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the live view. */
    public void drawViewfinder() {
        setImageDrawable(null);
    }

    /** Shows the picture that was decoded. */
    public void drawResultBitmap(Bitmap barcode) {
        setImageBitmap(barcode);
    }
}
