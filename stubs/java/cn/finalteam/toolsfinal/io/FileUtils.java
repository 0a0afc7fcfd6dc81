/* Stand-in for toolsfinal: folder creation. */
package cn.finalteam.toolsfinal.io;

import java.io.File;

public class FileUtils {

    public static boolean mkdirs(File folder) {
        return folder.mkdirs() || folder.isDirectory();
    }
}
