/*
 * Exposes the two buttons of the stop paywall layout, subscribe and sign-in, which the subclass
 * takes from the inflated views and keeps final.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;

/**
 * Base binding for fragment_stop_paywall: a stop panel with a subscribe and a sign-in button; nothing is bound.
 */
public abstract class FragmentStopPaywallBinding extends ViewDataBinding {
  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final Button signInButton;

  protected FragmentStopPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button subscribeButton, Button signInButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subscribeButton = subscribeButton;
    this.signInButton = signInButton;
  }

  @NonNull
  public static FragmentStopPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This always uses the default binding component, and the result is cast to this type, so the
    // binding registered for fragment_stop_paywall must extend this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_stop_paywall, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
