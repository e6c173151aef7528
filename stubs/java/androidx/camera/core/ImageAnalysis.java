// Stand-in for CameraX's ImageAnalysis: the camera is a device that can't run here. While this use
// case is bound and its camera open (lifecycle at least STARTED) and an analyzer is set, the scene
// frame (see SceneCamera) is handed to the analyzer on its executor about every 100 ms; like
// CameraX's keep-only-latest strategy, the next frame comes only after the previous one was closed.
package androidx.camera.core;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The frame-by-frame analysis use case. */
public final class ImageAnalysis extends UseCase {

    /**
     * Frames come at this fixed delay, counted from the end of one delivery attempt, whereas
     * CameraX hands them over at the camera's frame rate.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    private final Object lock = new Object();
    private Executor executor;
    private Analyzer analyzer;
    private ScheduledFuture<?> frameLoop;
    /** Counts camera sessions, so a frame of an earlier session closed late changes nothing. */
    private int session;
    private boolean frameOpen;

    private ImageAnalysis() {
    }

    /** Receives the frames. */
    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);
    }

    public void setAnalyzer(@NonNull Executor executor, @NonNull Analyzer analyzer) {
        synchronized (lock) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
        updateFrameLoop();
    }

    public void clearAnalyzer() {
        synchronized (lock) {
            executor = null;
            analyzer = null;
        }
        updateFrameLoop();
    }

    @Override
    void onCameraStateChanged() {
        updateFrameLoop();
    }

    private void updateFrameLoop() {
        synchronized (lock) {
            boolean run = isCameraOpen() && analyzer != null;
            if (run && frameLoop == null) {
                session++;
                frameOpen = false;
                frameLoop = SceneCamera.scheduler().scheduleWithFixedDelay(this::deliverFrame,
                        FRAME_INTERVAL_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
            } else if (!run && frameLoop != null) {
                frameLoop.cancel(false);
                frameLoop = null;
            }
        }
    }

    private void deliverFrame() {
        Executor frameExecutor;
        Analyzer frameAnalyzer;
        int frameSession;
        synchronized (lock) {
            if (frameLoop == null || frameOpen || analyzer == null) {
                return;
            }
            frameExecutor = executor;
            frameAnalyzer = analyzer;
            frameSession = session;
            frameOpen = true;
        }
        Runnable onClose = () -> {
            synchronized (lock) {
                if (session == frameSession) {
                    frameOpen = false;
                }
            }
        };
        ImageProxy frame = new SceneCamera.FrameProxy(SceneCamera.frame(), onClose);
        try {
            frameExecutor.execute(() -> frameAnalyzer.analyze(frame));
        } catch (RejectedExecutionException e) {
            // The analyzer's executor was shut down: drop the frame, try again next time.
            onClose.run();
        }
    }

    /** Builds an ImageAnalysis. */
    public static final class Builder {
        @NonNull
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
