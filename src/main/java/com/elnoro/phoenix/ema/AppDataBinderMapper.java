/*
 * Turns an inflated layout's root view into the matching binding object. A layout resource id is
 * first translated through layoutIds into a local number from 1 to 15. The switch in getDataBinder
 * picks the binding class by that number, and the root view's tag must equal "layout/<layout
 * name>_0" before that binding is built. Layouts missing from the table yield null, so a caller
 * can go on to the mappers returned by collectDependencies. The table is filled once in the static
 * block and only read afterwards.
 */
package com.elnoro.phoenix.ema;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.binding.ActivityHomeBindingImpl;
import com.elnoro.phoenix.ema.binding.ActivityHomeTabletBindingImpl;
import com.elnoro.phoenix.ema.binding.ActivityOnboardingBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentAccountLookupBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentCreateAccountBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentCreateAccountStopPanelBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentPurchaseBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentResetPasswordBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentSeriesToutBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentSignInBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentStopPaywallBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentSubscriberOnlyPaywallBindingImpl;
import com.elnoro.phoenix.ema.binding.PartialOnboardingNewChangesBindingImpl;
import com.elnoro.phoenix.ema.binding.SeriesToutItemBindingImpl;
import com.elnoro.phoenix.ema.binding.SubscriptionItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are the local numbers used as switch cases; the
     * capacity of 15 matches the fifteen entries put below. SparseIntArray.get returns 0 for a
     * missing key, which is why 0 is never used as a local number.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(15);

    static {
        // Each local number here must match a case label in getDataBinder. A layout given an entry
        // but no case, or a case but no entry, falls through to the null return.
        layoutIds.put(R.layout.activity_home, 1);
        layoutIds.put(R.layout.activity_home_tablet, 2);
        layoutIds.put(R.layout.activity_onboarding, 3);
        layoutIds.put(R.layout.fragment_account_lookup, 4);
        layoutIds.put(R.layout.fragment_create_account, 5);
        layoutIds.put(R.layout.fragment_create_account_stop_panel, 6);
        layoutIds.put(R.layout.fragment_purchase, 7);
        layoutIds.put(R.layout.fragment_reset_password, 8);
        layoutIds.put(R.layout.fragment_series_tout, 9);
        layoutIds.put(R.layout.fragment_sign_in, 10);
        layoutIds.put(R.layout.fragment_stop_paywall, 11);
        layoutIds.put(R.layout.fragment_subscriber_only_paywall, 12);
        layoutIds.put(R.layout.partial_onboarding_new_changes, 13);
        layoutIds.put(R.layout.series_tout_item, 14);
        layoutIds.put(R.layout.subscription_item, 15);
    }

    /**
     * Single-root lookup. Example: for R.layout.fragment_purchase the table gives 7, so case 7
     * requires the tag "layout/fragment_purchase_0" and returns a new FragmentPurchaseBindingImpl.
     * A layout id not in the table gives 0, and the method returns null without touching the view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Unknown layouts skip the tag check entirely, so a view without a tag is only an error
        // for layouts this mapper knows.
        if (localizedLayoutId > 0) {
            // A known layout whose root carries no tag stops here with a RuntimeException rather
            // than returning null.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    // equals is called on the string literal, so a tag of another type or text
                    // simply fails the match. The _0 suffix is part of the required tag text.
                    if ("layout/activity_home_0".equals(tag)) {
                        return new ActivityHomeBindingImpl(bindingComponent, view);
                    }
                    // A known layout whose root has some other tag is reported together with the
                    // received tag, so no binding is built over the wrong view hierarchy.
                    throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/activity_home_tablet_0".equals(tag)) {
                        return new ActivityHomeTabletBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home_tablet is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/activity_onboarding_0".equals(tag)) {
                        return new ActivityOnboardingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/fragment_account_lookup_0".equals(tag)) {
                        return new FragmentAccountLookupBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_account_lookup is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/fragment_create_account_0".equals(tag)) {
                        return new FragmentCreateAccountBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_create_account is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/fragment_create_account_stop_panel_0".equals(tag)) {
                        return new FragmentCreateAccountStopPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_create_account_stop_panel is invalid. Received: " + tag);
                }
                case 7: {
                    if ("layout/fragment_purchase_0".equals(tag)) {
                        return new FragmentPurchaseBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_purchase is invalid. Received: " + tag);
                }
                case 8: {
                    if ("layout/fragment_reset_password_0".equals(tag)) {
                        return new FragmentResetPasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_reset_password is invalid. Received: " + tag);
                }
                case 9: {
                    if ("layout/fragment_series_tout_0".equals(tag)) {
                        return new FragmentSeriesToutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_series_tout is invalid. Received: " + tag);
                }
                case 10: {
                    if ("layout/fragment_sign_in_0".equals(tag)) {
                        return new FragmentSignInBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sign_in is invalid. Received: " + tag);
                }
                case 11: {
                    if ("layout/fragment_stop_paywall_0".equals(tag)) {
                        return new FragmentStopPaywallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_stop_paywall is invalid. Received: " + tag);
                }
                case 12: {
                    if ("layout/fragment_subscriber_only_paywall_0".equals(tag)) {
                        return new FragmentSubscriberOnlyPaywallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_subscriber_only_paywall is invalid. Received: " + tag);
                }
                case 13: {
                    if ("layout/partial_onboarding_new_changes_0".equals(tag)) {
                        return new PartialOnboardingNewChangesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for partial_onboarding_new_changes is invalid. Received: " + tag);
                }
                case 14: {
                    if ("layout/series_tout_item_0".equals(tag)) {
                        return new SeriesToutItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for series_tout_item is invalid. Received: " + tag);
                }
                case 15: {
                    if ("layout/subscription_item_0".equals(tag)) {
                        return new SubscriptionItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for subscription_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is not in layoutIds, since every case either returns or
        // throws.
        return null;
    }

    /**
     * Multi-root variant: a null or empty array returns null at once, and a known layout whose
     * first view has no tag throws. Every other path returns null, because no layout in this table
     * is built from several root views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Lists the mappers to consult for layouts this one does not know. The list holds exactly one
     * entry, the base-adapters mapper from the data binding library.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
