/*
 * Declares the purchase layout's binding: public views for the offline notice, product list,
 * progress, outcome messages and a decline button, and four bindable variables. The subclass
 * derives view visibility and the alert dialog from the PurchaseViewState and the offline notice
 * from the PurchaseAccessState, and it hands the two listeners to the dialog. Only the two state
 * setters schedule a rebind, and inflate builds the concrete subclass through inflateInternal with
 * the default component.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener;
import com.elnoro.phoenix.ema.util.ui.DialogCancelListener;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseAccessState;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState;

/**
 * Base binding for fragment_purchase: the view state drives the progress, success and cancel views and the
 * dialog, the access state the offline notice. The product rows are added to productsList by the screen.
 */
public abstract class FragmentPurchaseBinding extends ViewDataBinding {
  /**
   * Null leaves the progress, success and cancel views and the dialog as last bound.
   */
  @Bindable
  protected PurchaseViewState mViewState;

  /**
   * Null leaves the offline notice as last bound.
   */
  @Bindable
  protected PurchaseAccessState mAccessState;

  @Bindable
  protected DialogButtonListener mDialogListener;

  /**
   * Passed to the dialog as its cancel callback.
   */
  @Bindable
  protected DialogCancelListener mCancelListener;

  @NonNull
  public final TextView offlineView;

  @NonNull
  public final LinearLayout productsList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView successView;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final Button noThanksButton;

  protected FragmentPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView offlineView, LinearLayout productsList, ProgressBar progressBar, TextView successView,
      TextView cancelView, Button noThanksButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.offlineView = offlineView;
    this.productsList = productsList;
    this.progressBar = progressBar;
    this.successView = successView;
    this.cancelView = cancelView;
    this.noThanksButton = noThanksButton;
  }

  public abstract void setViewState(@Nullable PurchaseViewState viewState);

  public abstract void setAccessState(@Nullable PurchaseAccessState accessState);

  /**
   * Gets every button of the dialog, with the dialog's id.
   */
  public abstract void setDialogListener(@Nullable DialogButtonListener dialogListener);

  /**
   * Like setDialogListener, this takes effect only at the next pass started by a state setter or
   * invalidateAll.
   */
  public abstract void setCancelListener(@Nullable DialogCancelListener cancelListener);

  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_purchase, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
