/*
 * Binds the activity_barcode_scanner2 layout to typed fields. inflate builds the view tree and
 * hands its root to bind, which looks up the overlay and previewView children and wraps them
 * together with the root. The constructor is private, so callers go through the static factories
 * and then read the public final fields or getRoot. A missing child stops binding with a
 * NullPointerException naming that id.
 */
package com.norreria.withlogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norreria.withlogin.R;
import com.norreria.withlogin.ScannerOverlayView;

public final class ActivityBarcodeScanner2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScannerOverlayView overlay;

  @NonNull
  public final PreviewView previewView;

  private ActivityBarcodeScanner2Binding(@NonNull FrameLayout rootView,
      @NonNull ScannerOverlayView overlay, @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeScanner2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeScanner2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, so bind gets the tree it expects. parent still supplies layout parameters, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_barcode_scanner2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeScanner2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.overlay;
      ScannerOverlayView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a FrameLayout.
      return new ActivityBarcodeScanner2Binding((FrameLayout) rootView, overlay, previewView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
