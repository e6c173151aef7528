// Stand-in for the camera device behind CameraX: a real camera can't run here. What both cameras see
// is the image file named by the system property camera.scene (read anew for every frame, decoded
// with BitmapFactory, so its pixels unturned); when it is unset or unreadable, a plain grey 640x480
// frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The scene the stand-in camera films, and the frame objects made from it. */
final class SceneCamera {

    static final String SCENE_PROPERTY = "camera.scene";

    private static final int GREY_WIDTH = 640;
    private static final int GREY_HEIGHT = 480;

    private static ScheduledExecutorService scheduler;

    private SceneCamera() {
    }

    /** The current frame: the scene image, or a plain grey 640x480 frame. */
    static Bitmap frame() {
        String path = System.getProperty(SCENE_PROPERTY);
        if (path != null && !path.isEmpty()) {
            Bitmap scene = BitmapFactory.decodeFile(path);
            if (scene != null && scene.getWidth() > 0 && scene.getHeight() > 0) {
                return scene.getConfig() == Bitmap.Config.ARGB_8888
                        ? scene : scene.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        Bitmap grey = Bitmap.createBitmap(GREY_WIDTH, GREY_HEIGHT, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        return grey;
    }

    /** Writes the scene file's EXIF orientation tag, if it has one, into the JPEG picture. */
    static void copyOrientation(File picture) throws IOException {
        String path = System.getProperty(SCENE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return;
        }
        String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(picture);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
    }

    /** The camera's own thread, which produces the analysis frames. */
    static synchronized ScheduledExecutorService scheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "SceneCamera");
                thread.setDaemon(true);
                return thread;
            });
        }
        return scheduler;
    }

    /** One analysis frame; onClose runs once, at the first close(). */
    static final class FrameProxy implements ImageProxy {

        private final FrameImage image;
        private final Runnable onClose;
        private boolean closed;

        FrameProxy(Bitmap bitmap, Runnable onClose) {
            this.image = new FrameImage(bitmap);
            this.onClose = onClose;
        }

        @Override
        public void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            image.close();
            onClose.run();
        }

        @Override
        public ImageInfo getImageInfo() {
            // Always 0 here, while CameraX reports the degrees that follow from the sensor
            // orientation and the target rotation.
            return () -> 0;
        }

        @Override
        public Image getImage() {
            return image;
        }
    }

    /** An RGBA_8888 android.media.Image with one plane holding the frame's pixels. */
    static final class FrameImage extends Image {

        private final Bitmap bitmap;
        private final long timestamp = System.nanoTime();
        private Plane[] planes;

        FrameImage(Bitmap bitmap) {
            this.bitmap = bitmap;
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            throwISEIfImageIsInvalid();
            // CameraX's ImageAnalysis gives YUV_420_888 images with three planes by default; these
            // are always RGBA_8888 with one plane.
            return PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            throwISEIfImageIsInvalid();
            return bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            throwISEIfImageIsInvalid();
            return bitmap.getHeight();
        }

        @Override
        public long getTimestamp() {
            throwISEIfImageIsInvalid();
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        /** One plane: RGBA bytes, pixel stride 4, row stride 4 * width. */
        @Override
        public synchronized Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            if (planes == null) {
                // The pixels are copied once, on the first call, into a new direct buffer. The
                // buffer handed out stays readable after close(). A real Image's plane buffers
                // must not be used once the Image is closed.
                ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(pixels);
                pixels.rewind();
                int rowStride = bitmap.getRowBytes();
                planes = new Plane[] {new Plane() {
                    @Override
                    public int getRowStride() {
                        return rowStride;
                    }

                    @Override
                    public int getPixelStride() {
                        return 4;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return pixels;
                    }
                }};
            }
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
