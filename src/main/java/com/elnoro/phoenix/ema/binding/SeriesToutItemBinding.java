/*
 * Typed API for the series_tout_item layout: a nullable StoryItem variable, the title and subtitle
 * text views, and static inflate helpers. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with R.layout.series_tout_item, and attachToRoot decides whether
 * the inflated row is added to the given parent.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;

public abstract class SeriesToutItemBinding extends ViewDataBinding {
  @Bindable
  protected StoryItem mItem;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  protected SeriesToutItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView subtitleView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  /**
   * The subclass stores the item and schedules a rebind; view values change only when that pass
   * runs.
   */
  public abstract void setItem(@Nullable StoryItem item);

  @NonNull
  public static SeriesToutItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Passes the process-wide default binding component on to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SeriesToutItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.series_tout_item, root, attachToRoot, component);
  }
}
