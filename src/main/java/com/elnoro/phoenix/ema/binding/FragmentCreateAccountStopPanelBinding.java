/*
 * Declares the stop panel layout's binding: a message text view and create-account and sign-in
 * buttons as public views, plus the bindable message string. The subclass writes the message into
 * messageView whenever setMessage or invalidateAll schedules a pass, and inflate builds it through
 * inflateInternal with the default component.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;

/**
 * Base binding for fragment_create_account_stop_panel: the panel's message, a create-account and a sign-in button.
 */
public abstract class FragmentCreateAccountStopPanelBinding extends ViewDataBinding {
  @Bindable
  protected String mMessage;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final Button createAccountButton;

  @NonNull
  public final Button signInButton;

  /**
   * Called by the subclass with the views it found at bindings indices 1 to 3.
   */
  protected FragmentCreateAccountStopPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView messageView, Button createAccountButton, Button signInButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageView = messageView;
    this.createAccountButton = createAccountButton;
    this.signInButton = signInButton;
  }

  /**
   * The new message appears at the next binding pass, which this setter schedules itself.
   */
  public abstract void setMessage(@Nullable String message);

  @NonNull
  public static FragmentCreateAccountStopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_create_account_stop_panel, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
