/* Stand-in for the GalleryFinal fork: loading through Universal Image Loader. */
package cn.finalteam.galleryfinal.imageload;

public class UILImageLoader implements ImageLoader {
}
