/*
 * Binds the activity_logged layout to eight typed child fields plus its FrameLayout root. inflate
 * builds the tree and passes its root to bind. bind looks the children up in a fixed order, stops
 * at the first one that is absent, and reports it by resource name in a NullPointerException. The
 * constructor is private, so the static factories are the way in, and each field is set once and
 * stays final.
 */
package com.norreria.withlogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norreria.withlogin.FaceOverlayView;
import com.norreria.withlogin.R;

public final class ActivityLoggedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FaceOverlayView godEyeView;

  @NonNull
  public final View maskBottom;

  @NonNull
  public final View maskTop;

  @NonNull
  public final ImageView overlayFace;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvMatrixCode;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final PreviewView viewFinder;

  /**
   * Receives views that bind has already checked as non-null, and stores the references without
   * further checks.
   */
  private ActivityLoggedBinding(@NonNull FrameLayout rootView,
      @NonNull FaceOverlayView godEyeView, @NonNull View maskBottom, @NonNull View maskTop,
      @NonNull ImageView overlayFace, @NonNull ProgressBar progressBar,
      @NonNull TextView tvMatrixCode, @NonNull TextView tvStatus, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.godEyeView = godEyeView;
    this.maskBottom = maskBottom;
    this.maskTop = maskTop;
    this.overlayFace = overlayFace;
    this.progressBar = progressBar;
    this.tvMatrixCode = tvMatrixCode;
    this.tvStatus = tvStatus;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoggedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoggedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root instead of parent, which is
    // what bind needs. Adding to parent happens separately, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_logged, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoggedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookups run in the order below. When several views are missing, the exception names the
    // first absent one of godEyeView, maskBottom, maskTop, overlayFace, progressBar, tvMatrixCode,
    // tvStatus and viewFinder.
    missingId: {
      id = R.id.godEyeView;
      FaceOverlayView godEyeView = ViewBindings.findChildViewById(rootView, id);
      if (godEyeView == null) {
        break missingId;
      }

      id = R.id.maskBottom;
      // maskBottom and maskTop are bound as plain View, so any view class with those ids passes.
      View maskBottom = ViewBindings.findChildViewById(rootView, id);
      if (maskBottom == null) {
        break missingId;
      }

      id = R.id.maskTop;
      View maskTop = ViewBindings.findChildViewById(rootView, id);
      if (maskTop == null) {
        break missingId;
      }

      id = R.id.overlayFace;
      ImageView overlayFace = ViewBindings.findChildViewById(rootView, id);
      if (overlayFace == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvMatrixCode;
      TextView tvMatrixCode = ViewBindings.findChildViewById(rootView, id);
      if (tvMatrixCode == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; otherwise this cast throws ClassCastException after
      // all lookups have succeeded.
      return new ActivityLoggedBinding((FrameLayout) rootView, godEyeView, maskBottom, maskTop,
          overlayFace, progressBar, tvMatrixCode, tvStatus, viewFinder);
    }
    // getResourceName gives the qualified package:type/entry name of the id left by the step that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
