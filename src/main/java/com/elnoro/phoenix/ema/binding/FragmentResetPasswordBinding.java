/*
 * Declares the reset-password layout's binding, exposing the email field, message text view and
 * submit button as public final views for the screen to read and set. The subclass locates them by
 * resource id, and the inflate methods build it through inflateInternal with the layout id.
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
 * Base binding for fragment_reset_password: the forgotten-password form. Its views have no binding expressions; the screen sets them.
 */
public abstract class FragmentResetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final EditText resetPasswordEmail;

  @NonNull
  public final TextView resetPasswordMessage;

  @NonNull
  public final Button resetPasswordButton;

  /**
   * Called only by the subclass with the views found at bindings indices 1 to 3.
   */
  protected FragmentResetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText resetPasswordEmail, TextView resetPasswordMessage, Button resetPasswordButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resetPasswordEmail = resetPasswordEmail;
    this.resetPasswordMessage = resetPasswordMessage;
    this.resetPasswordButton = resetPasswordButton;
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which is null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The given component is passed on to inflateInternal as it is.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_reset_password, root, attachToRoot, component);
  }
}
