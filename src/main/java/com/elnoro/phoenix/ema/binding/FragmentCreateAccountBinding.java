/*
 * Declares the create-account layout's binding: two buttons and a progress bar as public views,
 * plus three bindable variables, which are the CreateAccountState and the positive and negative
 * dialog listeners. The subclass implements the setters and turns the state into the progress
 * bar's visibility and the dialog, and inflate builds the concrete subclass through
 * inflateInternal with the default component.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener;
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState;

/**
 * Base binding for fragment_create_account: the state drives the progress bar and the dialog.
 */
public abstract class FragmentCreateAccountBinding extends ViewDataBinding {
  /**
   * Only a change of this field marks the binding dirty; the two listeners are read at the next
   * bind.
   */
  @Bindable
  protected CreateAccountState mState;

  @Bindable
  protected DialogButtonListener mPositiveListener;

  @Bindable
  protected DialogButtonListener mNegativeListener;

  @NonNull
  public final Button googleButton;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final ProgressBar progressBar;

  protected FragmentCreateAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button googleButton, Button signInButton, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.googleButton = googleButton;
    this.signInButton = signInButton;
    this.progressBar = progressBar;
  }

  public abstract void setState(@Nullable CreateAccountState state);

  /**
   * Set the listeners before the state, since setting a listener alone schedules no rebind.
   */
  public abstract void setPositiveListener(@Nullable DialogButtonListener positiveListener);

  public abstract void setNegativeListener(@Nullable DialogButtonListener negativeListener);

  @NonNull
  public static FragmentCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_create_account, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
