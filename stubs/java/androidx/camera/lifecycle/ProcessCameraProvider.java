// Stand-in for CameraX's ProcessCameraProvider: the camera is a device that can't run here. The
// provider is ready at once; it binds use cases to a lifecycle the way CameraX does: the camera is
// open while the lifecycle is at least STARTED, and the use cases are unbound when it is DESTROYED
// or on unbindAll(). Frames come from the scene image (see androidx.camera.core.ImageCapture and
// ImageAnalysis).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Binds camera use cases to lifecycles; one per process. Call from the main thread. */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Map<UseCase, LifecycleOwner> boundUseCases = new LinkedHashMap<>();
    private final Map<LifecycleOwner, LifecycleEventObserver> observers = new HashMap<>();

    private ProcessCameraProvider() {
    }

    /** Returns an already completed future of the process's provider. */
    @NonNull
    public static ListenableFuture<ProcessCameraProvider> getInstance(@NonNull Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        // The future is complete before getInstance returns. CameraX completes it only after the
        // cameras have been initialized, so listeners there may run later.
        future.set(INSTANCE);
        return future;
    }

    /**
     * Binds the use cases to the lifecycle; their camera opens once it is at least STARTED.
     *
     * @throws IllegalArgumentException when the lifecycle is already DESTROYED
     * @throws IllegalStateException when a use case is bound to another lifecycle
     */
    @NonNull
    public synchronized Camera bindToLifecycle(@NonNull LifecycleOwner lifecycleOwner,
            @NonNull CameraSelector cameraSelector, UseCase... useCases) {
        // cameraSelector is ignored, since every lens films the same scene. There is no
        // main-thread check. CameraX throws IllegalStateException off the main thread and
        // IllegalArgumentException when no camera matches the selector.
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException(
                    "Trying to create LifecycleCamera with destroyed lifecycle.");
        }
        for (UseCase useCase : useCases) {
            LifecycleOwner owner = boundUseCases.get(useCase);
            if (owner != null && owner != lifecycleOwner) {
                throw new IllegalStateException(
                        "Use case " + useCase + " already bound to a different lifecycle.");
            }
        }
        boolean open = lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        for (UseCase useCase : useCases) {
            boundUseCases.put(useCase, lifecycleOwner);
            useCase.setCameraState(true, open);
        }
        if (!observers.containsKey(lifecycleOwner)) {
            LifecycleEventObserver observer = this::onLifecycleEvent;
            observers.put(lifecycleOwner, observer);
            lifecycle.addObserver(observer);
        }
        return new Camera() {
        };
    }

    /** Unbinds every use case from every lifecycle. */
    public synchronized void unbindAll() {
        for (UseCase useCase : boundUseCases.keySet()) {
            useCase.setCameraState(false, false);
        }
        boundUseCases.clear();
        for (Map.Entry<LifecycleOwner, LifecycleEventObserver> entry : observers.entrySet()) {
            entry.getKey().getLifecycle().removeObserver(entry.getValue());
        }
        observers.clear();
    }

    private synchronized void onLifecycleEvent(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) {
            for (UseCase useCase : useCasesOf(owner)) {
                useCase.setCameraState(true, event == Lifecycle.Event.ON_START);
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            for (UseCase useCase : useCasesOf(owner)) {
                boundUseCases.remove(useCase);
                useCase.setCameraState(false, false);
            }
            LifecycleEventObserver observer = observers.remove(owner);
            if (observer != null) {
                owner.getLifecycle().removeObserver(observer);
            }
        }
    }

    private List<UseCase> useCasesOf(LifecycleOwner owner) {
        List<UseCase> result = new ArrayList<>();
        for (Map.Entry<UseCase, LifecycleOwner> entry : boundUseCases.entrySet()) {
            if (entry.getValue() == owner) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
