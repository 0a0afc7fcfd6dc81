/* Stand-in for the GalleryFinal fork: the request's function configuration and photo folder. */
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.os.Environment;

import cn.finalteam.galleryfinal.imageload.ImageLoader;
import cn.finalteam.galleryfinal.imageload.PauseOnScrollListener;

import java.io.File;

public class CoreConfig {

    private final FunctionConfig functionConfig;
    private final File takePhotoFolder;

    private CoreConfig(Builder builder) {
        functionConfig = builder.functionConfig;
        takePhotoFolder = new File(builder.context.getExternalFilesDir(Environment.DIRECTORY_DCIM) == null
                ? builder.context.getFilesDir() : builder.context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "GalleryFinal");
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public File getTakePhotoFolder() {
        return takePhotoFolder;
    }

    public static class Builder {
        final Context context;
        FunctionConfig functionConfig;

        /**
         * This stub keeps only the context and ignores the image loader and theme, which the real
         * builder stores for its gallery screens.
         */
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
        }

        public Builder setFunctionConfig(FunctionConfig config) {
            functionConfig = config;
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
