/*
 * Fills one subscription row from three variables. Each setter stores its value, sets its own
 * dirty bit (product info 0x1, description 0x2, button label 0x4) and requests a rebind.
 * executeBindings then updates only the views whose bit, or the full-invalidate bit 0x8, is set.
 * The price is read through productInfo.first.price, an Option unwrapped to a String or null, and
 * the description view is hidden when its text is empty.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import arrow.core.Option;

import com.android.billingclient.api.SkuDetails;
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct;

import kotlin.Pair;

public class SubscriptionItemBindingImpl extends SubscriptionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ConstraintLayout root;

    public SubscriptionItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four bindings slots: root at 0, priceView at 1, actionButton at 2 and descriptionView at
        // 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SubscriptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (Button) bindings[2]
            , (TextView) bindings[1]
            );
        this.descriptionView.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.actionButton.setTag(null);
        this.priceView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 appears in all three masks used by executeBindings (0x9, 0xa and 0xc), so
                // one pass after construction sets every view.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // With no observable fields, no field change ever marks the binding dirty.
                return false;
        }
        return false;
    }

    @Override
    public void setButtonLabel(@Nullable String buttonLabel) {
        this.mButtonLabel = buttonLabel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setProductInfo(@Nullable Pair<SubscriptionProduct, SkuDetails> productInfo) {
        this.mProductInfo = productInfo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setDescription(@Nullable String description) {
        this.mDescriptionText = description;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Reading and clearing the flags together under the lock keeps a setter call made during
        // binding for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String productInfoFirstPriceValue = null;
        java.lang.String buttonLabel = mButtonLabel;
        int descriptionTextEmptyViewGONEViewVISIBLE = 0;
        boolean descriptionTextEmpty = false;
        com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct productInfoFirst = null;
        Option<String> productInfoFirstPrice = null;
        java.lang.String descriptionText = mDescriptionText;
        Pair<SubscriptionProduct, SkuDetails> productInfo = mProductInfo;
        // 0x9 is product info plus full invalidate. A null anywhere along productInfo, its first
        // element or the price leaves the price text null.
        if ((dirtyFlags & 0x9L) != 0) {
                if (productInfo != null) {
                    // read productInfo.first
                    productInfoFirst = productInfo.getFirst();
                }


                if (productInfoFirst != null) {
                    // read productInfo.first.price
                    productInfoFirstPrice = productInfoFirst.getPrice();
                }


                // orNull gives the wrapped string, or null when the Option is empty, so a product
                // without a price clears the price view.
                if (productInfoFirstPrice != null) {
                    // read the value held by productInfo.first.price
                    productInfoFirstPriceValue = productInfoFirstPrice.orNull();
                }
        }
        // 0xa is description plus full invalidate. A null description leaves descriptionTextEmpty
        // false, so the view stays visible with no text; only an empty string hides it.
        if ((dirtyFlags & 0xaL) != 0) {
            // read descriptionText.isEmpty()
            if (descriptionText != null) {
                descriptionTextEmpty = descriptionText.isEmpty();
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(descriptionTextEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                        // read descriptionText.isEmpty() ? View.GONE : View.VISIBLE
                        descriptionTextEmptyViewGONEViewVISIBLE = (descriptionTextEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.descriptionView, descriptionText);
            this.descriptionView.setVisibility(descriptionTextEmptyViewGONEViewVISIBLE);
        }
        // 0xc is button label plus full invalidate. Example: setButtonLabel alone sets 0x4, so the
        // next pass enters only this block and leaves the other views untouched.
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.actionButton, buttonLabel);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.priceView, productInfoFirstPriceValue);
        }
    }
	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): productInfo
        flag 1 (0x2L): description
        flag 2 (0x4L): buttonLabel
        flag 3 (0x8L): null
	flag mapping end*/
}
