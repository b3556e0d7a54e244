/*
 * Holds typed references to the views of the movie screen layout, whose root is a ScrollView. The
 * inflate overloads build that layout and pass its root to bind. bind looks up six child views by
 * id and either returns a binding holding all of them or throws, naming the first id it could not
 * find. Callers use the public fields directly and use getRoot as the content view.
 */
package com.ellato.m3uplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellato.m3uplayer.R;

public final class ActivityMovieBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView metadata;

  @NonNull
  public final Button playButton;

  @NonNull
  public final TextView plot;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  private ActivityMovieBinding(@NonNull ScrollView rootView, @NonNull TextView metadata,
      @NonNull Button playButton, @NonNull TextView plot, @NonNull ImageView poster,
      @NonNull TextView status, @NonNull TextView title) {
    this.rootView = rootView;
    this.metadata = metadata;
    this.playButton = playButton;
    this.plot = plot;
    this.poster = poster;
    this.status = status;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMovieBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are resolved against it. Attaching
    // is done by hand below, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_movie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMovieBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first view that
    // is absent. For example, with metadata and playButton present but plot absent, the exception
    // names the plot id.
    missingId: {
      id = R.id.metadata;
      TextView metadata = ViewBindings.findChildViewById(rootView, id);
      if (metadata == null) {
        break missingId;
      }

      id = R.id.playButton;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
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

      // The cast requires the bound view to be a ScrollView; any other root fails here with a
      // ClassCastException even when every child is found.
      return new ActivityMovieBinding((ScrollView) rootView, metadata, playButton, plot, poster,
          status, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
