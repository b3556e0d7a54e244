/*
 * Gives typed access to a LinearLayout inflated from item_home_section, exposing its RecyclerView
 * and title TextView. Both inflate overloads inflate without attaching, optionally add the view to
 * the parent afterwards, and then hand the root to bind. bind looks up each child by ID and throws
 * a NullPointerException naming the first missing one.
 */
package com.ellato.m3uplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellato.m3uplayer.R;

public final class ItemHomeSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView sectionItems;

  @NonNull
  public final TextView sectionTitle;

  private ItemHomeSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView sectionItems, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionItems = sectionItems;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than the parent. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_home_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeSectionBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // id is set before each lookup so that after a break it holds the ID that was not found.
    // sectionItems is checked first, so if both children are missing the message names
    // sectionItems.
    missingId: {
      id = R.id.sectionItems;
      RecyclerView sectionItems = ViewBindings.findChildViewById(rootView, id);
      if (sectionItems == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The cast requires the root of item_home_section to be a LinearLayout; any other root type
      // throws ClassCastException.
      return new ItemHomeSectionBinding((LinearLayout) rootView, sectionItems, sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
