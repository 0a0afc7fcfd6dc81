/* Stand-in for the GalleryFinal fork: the colour themes the app names. */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DARK = new ThemeConfig();
    public static final ThemeConfig ORANGE = new ThemeConfig();
}
