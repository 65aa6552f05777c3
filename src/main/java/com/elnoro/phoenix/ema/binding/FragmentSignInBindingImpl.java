/*
 * Builds the sign-in binding from an inflated root whose top view is a ScrollView. mapBindings
 * fills a nine-slot array, with slot 0 for the root and slots 1 to 8 for the views listed in
 * sViewsWithIds, and the constructor passes those views to the base class. A dirty flag marks work
 * for the binding cycle: invalidateAll sets it and schedules a rebind, hasPendingBindings reports
 * it, and executeBindings only clears it.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.kansascity.extratime.R;

public class FragmentSignInBindingImpl extends FragmentSignInBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no include tags, so mapBindings gets no included layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.signInEmail, 1);
        sViewsWithIds.put(R.id.signInPassword, 2);
        sViewsWithIds.put(R.id.signInError, 3);
        sViewsWithIds.put(R.id.signInButton, 4);
        sViewsWithIds.put(R.id.signInForgotPassword, 5);
        sViewsWithIds.put(R.id.signInGoogle, 6);
        sViewsWithIds.put(R.id.signInFacebook, 7);
        sViewsWithIds.put(R.id.signInProgress, 8);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FragmentSignInBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentSignInBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed fields, so no field change is ever reported and
        // onFieldChange returns false.
        super(bindingComponent, root, 0
            , (EditText) bindings[1]
            , (EditText) bindings[2]
            , (TextView) bindings[3]
            , (Button) bindings[4]
            , (Button) bindings[5]
            , (Button) bindings[6]
            , (Button) bindings[7]
            , (ProgressBar) bindings[8]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This changes dirtyFlags from its all-ones start to 0x1, so hasPendingBindings is true
        // until the scheduled executeBindings clears it to 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared under the same lock as invalidateAll, so an invalidation that
            // comes after the clear sets it to 0x1 again and is not lost.
            dirtyFlags = 0;
        }
        // nothing to bind: no view of this layout has a binding expression
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
