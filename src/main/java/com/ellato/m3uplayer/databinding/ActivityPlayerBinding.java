/*
 * Wraps the player screen layout, rooted in a FrameLayout, with typed fields for its player view,
 * error panel, error text and retry button. inflate builds the layout and hands the root to bind.
 * bind finds those four views under the root and throws a NullPointerException naming the first
 * absent id, instead of returning a partial binding.
 */
package com.ellato.m3uplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ellato.m3uplayer.R;

public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout errorPanel;

  @NonNull
  public final TextView playbackError;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final Button retryButton;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout errorPanel,
      @NonNull TextView playbackError, @NonNull PlayerView playerView,
      @NonNull Button retryButton) {
    this.rootView = rootView;
    this.errorPanel = errorPanel;
    this.playbackError = playbackError;
    this.playerView = playerView;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the view is added to parent only when asked; with
    // attachToParent true, the parent must not be null.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run error panel, error text, player view, retry button, and id is set before each
    // one. The thrown message therefore names the first missing view: the retry button id when
    // only it is absent.
    missingId: {
      id = R.id.errorPanel;
      LinearLayout errorPanel = ViewBindings.findChildViewById(rootView, id);
      if (errorPanel == null) {
        break missingId;
      }

      id = R.id.playbackError;
      TextView playbackError = ViewBindings.findChildViewById(rootView, id);
      if (playbackError == null) {
        break missingId;
      }

      // The layout id for the player view is player_view, unlike the field name playerView.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      return new ActivityPlayerBinding((FrameLayout) rootView, errorPanel, playbackError,
          playerView, retryButton);
    }
    // getResourceName turns the numeric id left by the failed lookup into its package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
