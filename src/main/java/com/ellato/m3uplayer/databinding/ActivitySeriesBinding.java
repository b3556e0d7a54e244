/*
 * Binds the series detail layout, rooted in a LinearLayout, with typed fields for its episode
 * RecyclerView, a container for season buttons, and its text and image views. inflate produces the
 * layout, and bind resolves the seven child views by id. bind returns a binding only when every
 * view is present; otherwise it throws a NullPointerException whose message carries the resource
 * name of the first id it failed on.
 */
package com.ellato.m3uplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellato.m3uplayer.R;

public final class ActivitySeriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView episodeList;

  @NonNull
  public final TextView metadata;

  @NonNull
  public final TextView plot;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final LinearLayout seasonButtons;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  private ActivitySeriesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView episodeList,
      @NonNull TextView metadata, @NonNull TextView plot, @NonNull ImageView poster,
      @NonNull LinearLayout seasonButtons, @NonNull TextView status, @NonNull TextView title) {
    this.rootView = rootView;
    this.episodeList = episodeList;
    this.metadata = metadata;
    this.plot = plot;
    this.poster = poster;
    this.seasonButtons = seasonButtons;
    this.status = status;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent but not attached, so the added view gets parent's
    // layout params. Passing true for attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeriesBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still set.
    // episodeList is checked first, so a layout lacking both episodeList and title reports
    // episodeList.
    missingId: {
      id = R.id.episodeList;
      RecyclerView episodeList = ViewBindings.findChildViewById(rootView, id);
      if (episodeList == null) {
        break missingId;
      }

      id = R.id.metadata;
      TextView metadata = ViewBindings.findChildViewById(rootView, id);
      if (metadata == null) {
        break missingId;
      }

      id = R.id.plot;
      TextView plot = ViewBindings.findChildViewById(rootView, id);
      if (plot == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.seasonButtons;
      LinearLayout seasonButtons = ViewBindings.findChildViewById(rootView, id);
      if (seasonButtons == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed, even when all seven children
      // were found.
      return new ActivitySeriesBinding((LinearLayout) rootView, episodeList, metadata, plot, poster,
          seasonButtons, status, title);
    }
    // Reached only through a break; id holds the id whose lookup returned null, and it is turned
    // into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
