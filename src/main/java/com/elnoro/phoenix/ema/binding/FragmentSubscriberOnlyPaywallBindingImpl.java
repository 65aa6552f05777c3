/*
 * Builds the subscriber-only paywall binding from its root by tags alone, since mapBindings gets
 * no id table, and hands the two buttons to the base class. One dirty bit tracks a pending rebind:
 * invalidateAll sets it, hasPendingBindings reads it under the lock and executeBindings clears it
 * without binding anything.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class FragmentSubscriberOnlyPaywallBindingImpl extends FragmentSubscriberOnlyPaywallBinding {

    public FragmentSubscriberOnlyPaywallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the bindings array size: root 0, subscribeButton 1, signInButton 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }
    private FragmentSubscriberOnlyPaywallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (Button) bindings[2]
            );
        // Slot 0 is the root and slots 1 and 2 are the buttons, and each has its tag reset once
        // mapBindings is done with it.
        for (int i = 0; i < 3; i++) ((View) bindings[i]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag is overwritten rather than ORed, because the layout has only a single
                // bit.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
        // No variables: the layout's texts are static.
    }

	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): null
	flag mapping end*/
}
