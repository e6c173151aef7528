// Stand-in for ML Kit's FaceDetectorOptions: ML Kit face detection can't run here (not served). The
// options are kept but do not change what the stand-in detector finds.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

/** Settings of a FaceDetector. */
public class FaceDetectorOptions {

    public static final int LANDMARK_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;

    private final int performanceMode;
    private final int landmarkMode;

    private FaceDetectorOptions(int performanceMode, int landmarkMode) {
        this.performanceMode = performanceMode;
        this.landmarkMode = landmarkMode;
    }

    /** Builds FaceDetectorOptions; the defaults are the fast mode without landmarks. */
    public static class Builder {

        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int landmarkMode = 1;

        @NonNull
        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        @NonNull
        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        @NonNull
        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, landmarkMode);
        }
    }
}
