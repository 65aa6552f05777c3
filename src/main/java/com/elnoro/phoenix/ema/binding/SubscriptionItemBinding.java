/*
 * Typed API for the subscription_item layout. It holds three nullable variables: a button label, a
 * product paired with its billing-library SkuDetails, and a description. It also exposes the
 * description, price and action-button views. The subclass implements the abstract setters and
 * turns the variables into view text; the static inflate helpers create the layout through
 * ViewDataBinding.inflateInternal with R.layout.subscription_item.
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

import com.android.billingclient.api.SkuDetails;
import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct;

import kotlin.Pair;

public abstract class SubscriptionItemBinding extends ViewDataBinding {
  @Bindable
  protected String mButtonLabel;

  /**
   * When binding, the subclass reads the price only from the first element of this pair.
   */
  @Bindable
  protected Pair<SubscriptionProduct, SkuDetails> mProductInfo;

  /**
   * Holds the value passed to setDescription. An empty string makes the subclass hide the
   * description view, while null leaves the view visible and blank.
   */
  @Bindable
  protected String mDescriptionText;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView priceView;

  protected SubscriptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView descriptionView, Button actionButton, TextView priceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionView = descriptionView;
    this.actionButton = actionButton;
    this.priceView = priceView;
  }

  public abstract void setButtonLabel(@Nullable String buttonLabel);

  public abstract void setProductInfo(@Nullable Pair<SubscriptionProduct, SkuDetails> productInfo);

  public abstract void setDescription(@Nullable String description);

  @NonNull
  public static SubscriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Passes the process-wide default binding component on to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubscriptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.subscription_item, root, attachToRoot, component);
  }
}
