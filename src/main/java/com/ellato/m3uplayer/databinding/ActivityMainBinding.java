/*
 * Holds typed references to the views of the activity_main layout used by the main screen: login
 * panel and URL input, load and cancel buttons, progress panel and text, error and empty messages,
 * hero panel, home sections and search field. inflate creates the layout and passes it to bind.
 * bind resolves each id in turn and throws if any is absent, so every public field is non-null
 * once a binding exists. Callers read the fields directly; the binding keeps no other state.
 */
package com.ellato.m3uplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellato.m3uplayer.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button heroButton;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final LinearLayout heroPanel;

  @NonNull
  public final TextView heroSubtitle;

  @NonNull
  public final TextView heroTitle;

  @NonNull
  public final RecyclerView homeSections;

  @NonNull
  public final Button loadButton;

  @NonNull
  public final LinearLayout loginPanel;

  @NonNull
  public final Button manageButton;

  @NonNull
  public final LinearLayout progressPanel;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final EditText urlInput;

  /**
   * Private; bind calls it only after all sixteen child views were found.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull TextView emptyText, @NonNull TextView errorText, @NonNull Button heroButton,
      @NonNull ImageView heroImage, @NonNull LinearLayout heroPanel, @NonNull TextView heroSubtitle,
      @NonNull TextView heroTitle, @NonNull RecyclerView homeSections, @NonNull Button loadButton,
      @NonNull LinearLayout loginPanel, @NonNull Button manageButton,
      @NonNull LinearLayout progressPanel, @NonNull TextView progressText,
      @NonNull EditText searchInput, @NonNull EditText urlInput) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.emptyText = emptyText;
    this.errorText = errorText;
    this.heroButton = heroButton;
    this.heroImage = heroImage;
    this.heroPanel = heroPanel;
    this.heroSubtitle = heroSubtitle;
    this.heroTitle = heroTitle;
    this.homeSections = homeSections;
    this.loadButton = loadButton;
    this.loginPanel = loginPanel;
    this.manageButton = manageButton;
    this.progressPanel = progressPanel;
    this.progressText = progressText;
    this.searchInput = searchInput;
    this.urlInput = urlInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so the parent only supplies layout parameters.
    // attachToParent set to true requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so when the block is left by break it still names the view
    // that failed.
    int id;
    // A break from this labelled block skips the return and falls through to the throw below.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first one
      // checked, starting with cancelButton, is reported.
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.heroButton;
      Button heroButton = ViewBindings.findChildViewById(rootView, id);
      if (heroButton == null) {
        break missingId;
      }

      id = R.id.heroImage;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.heroPanel;
      LinearLayout heroPanel = ViewBindings.findChildViewById(rootView, id);
      if (heroPanel == null) {
        break missingId;
      }

      id = R.id.heroSubtitle;
      TextView heroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (heroSubtitle == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      id = R.id.homeSections;
      RecyclerView homeSections = ViewBindings.findChildViewById(rootView, id);
      if (homeSections == null) {
        break missingId;
      }

      id = R.id.loadButton;
      Button loadButton = ViewBindings.findChildViewById(rootView, id);
      if (loadButton == null) {
        break missingId;
      }

      id = R.id.loginPanel;
      LinearLayout loginPanel = ViewBindings.findChildViewById(rootView, id);
      if (loginPanel == null) {
        break missingId;
      }

      id = R.id.manageButton;
      Button manageButton = ViewBindings.findChildViewById(rootView, id);
      if (manageButton == null) {
        break missingId;
      }

      id = R.id.progressPanel;
      LinearLayout progressPanel = ViewBindings.findChildViewById(rootView, id);
      if (progressPanel == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.urlInput;
      EditText urlInput = ViewBindings.findChildViewById(rootView, id);
      if (urlInput == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with another root type throws
      // ClassCastException here.
      return new ActivityMainBinding((LinearLayout) rootView, cancelButton, emptyText, errorText,
          heroButton, heroImage, heroPanel, heroSubtitle, heroTitle, homeSections, loadButton,
          loginPanel, manageButton, progressPanel, progressText, searchInput, urlInput);
    }
    // getResourceName returns the full resource name, such as package:id/name, so the message
    // identifies which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
