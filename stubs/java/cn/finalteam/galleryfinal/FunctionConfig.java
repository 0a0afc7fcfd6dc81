/* Stand-in for the GalleryFinal fork: what a photo request may do (crop size, camera). */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final Builder builder;

    private FunctionConfig(Builder builder) {
        this.builder = builder;
    }

    public boolean isCrop() {
        return builder.enableCrop;
    }

    public int getCropWidth() {
        return builder.cropWidth;
    }

    public int getCropHeight() {
        return builder.cropHeight;
    }

    public boolean isCameraSwitch() {
        return builder.cameraSwitch;
    }

    public boolean isFrontCamera() {
        return builder.frontCamera;
    }

    public static class Builder {
        boolean enableCrop;
        int cropWidth;
        int cropHeight;
        boolean cameraSwitch = true;
        boolean frontCamera;

        /**
         * This stub drops the square crop, forced crop, crop editing and multi-select limit, which
         * the real builder stores for its screens.
         */
        public Builder setCropSquare(boolean square) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            enableCrop = enable;
            return this;
        }

        public Builder setForceCropEdit(boolean edit) {
            return this;
        }

        public Builder setCropWidth(int width) {
            cropWidth = width;
            return this;
        }

        public Builder setCropHeight(int height) {
            cropHeight = height;
            return this;
        }

        public Builder setFrontCamera(boolean front) {
            frontCamera = front;
            return this;
        }

        public Builder setEnableCameraSwitch(boolean enable) {
            cameraSwitch = enable;
            return this;
        }

        public Builder setMutiSelectMaxSize(int max) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
