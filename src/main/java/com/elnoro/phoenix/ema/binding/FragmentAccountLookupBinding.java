/*
 * Declares the account lookup layout's binding, exposing its email field and lookup button as
 * public final views for the screen to read and wire up. The subclass supplies the views found by
 * resource id, and the static inflate methods go through ViewDataBinding.inflateInternal with the
 * layout id, so the object returned is the concrete subclass.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;

/**
 * Base binding for fragment_account_lookup: the account lookup form. Its views have no binding expressions; the screen sets them.
 */
public abstract class FragmentAccountLookupBinding extends ViewDataBinding {
  @NonNull
  public final EditText accountLookupEmail;

  @NonNull
  public final Button accountLookupButton;

  /**
   * Called only by the subclass, after it has located both views in the mapped bindings array.
   */
  protected FragmentAccountLookupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText accountLookupEmail, Button accountLookupButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountLookupEmail = accountLookupEmail;
    this.accountLookupButton = accountLookupButton;
  }

  @NonNull
  public static FragmentAccountLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which is null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_account_lookup, root, attachToRoot, component);
  }
}
