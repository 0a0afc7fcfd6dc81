/* Stand-in for the GalleryFinal fork: the Universal Image Loader pause-on-scroll listener. */
package cn.finalteam.galleryfinal.imageload;

import android.content.Context;

public class UILPauseOnScrollListener extends PauseOnScrollListener {

    public UILPauseOnScrollListener(Context context, boolean pauseOnScroll, boolean pauseOnFling) {
    }
}
