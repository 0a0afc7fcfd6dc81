/* Stand-in for the GalleryFinal fork: pauses image loading while a list scrolls. */
package cn.finalteam.galleryfinal.imageload;

public class PauseOnScrollListener {
}
