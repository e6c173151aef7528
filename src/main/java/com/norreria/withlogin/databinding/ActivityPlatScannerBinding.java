/*
 * Binds the activity_plat_scanner layout to typed fields for overlayView, a PlatOverlayView, and
 * previewView, a PreviewView, under a FrameLayout root. inflate builds the tree and delegates to
 * bind, which finds the two children in that order and builds the instance through the private
 * constructor. If either child is absent, binding ends with a NullPointerException carrying the
 * id's resource name.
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

import com.norreria.withlogin.PlatOverlayView;
import com.norreria.withlogin.R;

public final class ActivityPlatScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlatOverlayView overlayView;

  @NonNull
  public final PreviewView previewView;

  private ActivityPlatScannerBinding(@NonNull FrameLayout rootView,
      @NonNull PlatOverlayView overlayView, @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.overlayView = overlayView;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlatScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlatScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the call returns the layout's own root, which bind needs. Adding to
    // parent happens separately, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_plat_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlatScannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // overlayView is checked before previewView, so when both are missing the message names
      // overlayView.
      id = R.id.overlayView;
      PlatOverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      return new ActivityPlatScannerBinding((FrameLayout) rootView, overlayView, previewView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
