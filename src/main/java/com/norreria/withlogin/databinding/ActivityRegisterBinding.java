/*
 * Binds the activity_register layout: a FrameLayout root holding nine typed children, among them
 * btnRegisterFace, godEyeView and viewFinder. inflate creates the tree and passes its root to
 * bind. bind checks each child in a fixed order and either builds the instance through the private
 * constructor or throws a NullPointerException naming the first id it could not find. The fields
 * are public and final, so callers read them straight off the binding after one factory call.
 */
package com.norreria.withlogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRegisterFace;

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
   * Takes views that bind has already found and does no checks of its own, so each argument must
   * be non-null as annotated.
   */
  private ActivityRegisterBinding(@NonNull FrameLayout rootView, @NonNull Button btnRegisterFace,
      @NonNull FaceOverlayView godEyeView, @NonNull View maskBottom, @NonNull View maskTop,
      @NonNull ImageView overlayFace, @NonNull ProgressBar progressBar,
      @NonNull TextView tvMatrixCode, @NonNull TextView tvStatus, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnRegisterFace = btnRegisterFace;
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

  /**
   * Shortcut with no parent and no attaching, so the returned root is left detached.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout root instead of parent. With
    // attachToParent true the root is added next, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so on a break id still holds the view that was missing.
    // btnRegisterFace is checked first and viewFinder last.
    missingId: {
      id = R.id.btnRegisterFace;
      Button btnRegisterFace = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterFace == null) {
        break missingId;
      }

      id = R.id.godEyeView;
      FaceOverlayView godEyeView = ViewBindings.findChildViewById(rootView, id);
      if (godEyeView == null) {
        break missingId;
      }

      // maskBottom and maskTop are typed as plain View, so the lookup accepts any view with those
      // ids.
      id = R.id.maskBottom;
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

      // The root is cast to FrameLayout, so a root of another type throws ClassCastException even
      // when every child is present.
      return new ActivityRegisterBinding((FrameLayout) rootView, btnRegisterFace, godEyeView,
          maskBottom, maskTop, overlayFace, progressBar, tvMatrixCode, tvStatus, viewFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
