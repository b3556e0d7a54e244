/*
 * Holds typed references to the views of the activity_live_tv layout: the root LinearLayout, the
 * category spinner, the channel list and the search field. inflate creates the layout and passes
 * it to bind. bind looks up each required id and throws on the first one absent, so a returned
 * binding never holds a null view.
 */
package com.ellato.m3uplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellato.m3uplayer.R;

public final class ActivityLiveTvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner categorySpinner;

  @NonNull
  public final RecyclerView channelList;

  @NonNull
  public final EditText searchInput;

  /**
   * Private, so bind is the only way to build one, after every view has been found.
   */
  private ActivityLiveTvBinding(@NonNull LinearLayout rootView, @NonNull Spinner categorySpinner,
      @NonNull RecyclerView channelList, @NonNull EditText searchInput) {
    this.rootView = rootView;
    this.categorySpinner = categorySpinner;
    this.channelList = channelList;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, and the parent only supplies layout parameters. It
    // is added by hand afterwards. attachToParent set to true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.activity_live_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveTvBinding bind(@NonNull View rootView) {
    // id always holds the id being checked, so after a break the error names the first view that
    // was missing.
    int id;
    missingId: {
      id = R.id.categorySpinner;
      Spinner categorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (categorySpinner == null) {
        break missingId;
      }

      id = R.id.channelList;
      RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // Assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityLiveTvBinding((LinearLayout) rootView, categorySpinner, channelList,
          searchInput);
    }
    // getResourceName gives the full resource name, such as package:id/name, which makes the
    // message point at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
