/* Stand-in for the GalleryFinal fork: the image loader it is configured with. */
package cn.finalteam.galleryfinal.imageload;

public interface ImageLoader {
}
