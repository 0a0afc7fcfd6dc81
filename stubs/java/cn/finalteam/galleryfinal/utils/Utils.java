/* Stand-in for the GalleryFinal fork: a random id in [min, max]. */
package cn.finalteam.galleryfinal.utils;

import java.util.Random;

public class Utils {

    private static final Random RANDOM = new Random();

    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
