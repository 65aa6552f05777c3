/*
 * Holds the views that the series tout binding exposes: the title text and the story list.
 * FragmentSeriesToutBindingImpl looks them up in the inflated layout and passes them in, and they
 * stay final afterwards.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base binding for fragment_series_tout: the series title and the list of its stories.
 */
public abstract class FragmentSeriesToutBinding extends ViewDataBinding {
  @NonNull
  public final TextView seriesToutTitle;

  @NonNull
  public final RecyclerView seriesToutList;

  protected FragmentSeriesToutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView seriesToutTitle, RecyclerView seriesToutList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seriesToutTitle = seriesToutTitle;
    this.seriesToutList = seriesToutList;
  }
}
