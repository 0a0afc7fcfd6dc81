/* Stand-in for the GalleryFinal fork: the multi-select view. */
package cn.finalteam.galleryfinal.photo;

import android.content.Context;
import android.widget.FrameLayout;

public class PhotoSelectView extends FrameLayout {

    public PhotoSelectView(Context context) {
        super(context);
    }
}
