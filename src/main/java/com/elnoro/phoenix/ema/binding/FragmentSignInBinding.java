/*
 * Exposes the sign-in form's views to the screen that drives it: two text fields, an error label,
 * four buttons and a progress bar. The subclass constructor hands the views in once, and they stay
 * final. The inflate methods load fragment_sign_in through ViewDataBinding, which returns the
 * binding created for that layout.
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
 * Base binding for fragment_sign_in: the sign-in form. Its views have no binding expressions; the screen sets them.
 */
public abstract class FragmentSignInBinding extends ViewDataBinding {
  @NonNull
  public final EditText signInEmail;

  @NonNull
  public final EditText signInPassword;

  @NonNull
  public final TextView signInError;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final Button signInForgotPassword;

  @NonNull
  public final Button signInGoogle;

  @NonNull
  public final Button signInFacebook;

  @NonNull
  public final ProgressBar signInProgress;

  protected FragmentSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText signInEmail, EditText signInPassword, TextView signInError, Button signInButton, Button signInForgotPassword, Button signInGoogle, Button signInFacebook, ProgressBar signInProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.signInEmail = signInEmail;
    this.signInPassword = signInPassword;
    this.signInError = signInError;
    this.signInButton = signInButton;
    this.signInForgotPassword = signInForgotPassword;
    this.signInGoogle = signInGoogle;
    this.signInFacebook = signInFacebook;
    this.signInProgress = signInProgress;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This uses the component set as default on DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a caller's binding component straight to inflateInternal, and the other overload calls
   * this one with the default component.
   */
  @NonNull
  @Deprecated
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is cast to this type, so the binding registered for fragment_sign_in must extend
    // this class.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_sign_in, root, attachToRoot, component);
  }
}
