/*
 * Concrete stop panel binding with one variable. setMessage stores the text, marks bit 0x1 and
 * requests a rebind, and executeBindings writes the stored message into messageView when bit 0x1
 * or the invalidation bit 0x2 is set.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentCreateAccountStopPanelBindingImpl extends FragmentCreateAccountStopPanelBinding {

    /**
     * Null includes and id map mean all four views are found by their binding tags.
     */
    public FragmentCreateAccountStopPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the bindings array size: root 0, messageView 1, createAccountButton 2, signInButton 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }
    private FragmentCreateAccountStopPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (Button) bindings[2]
            , (Button) bindings[3]
            );
        // Clears those tags once the lookup is done, and setRootTag then attaches this binding to
        // the root.
        for (int i = 0; i < 4; i++) ((View) bindings[i]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 passes the 0x3 mask in executeBindings, so the message is written even if
                // setMessage was never called.
                dirtyFlags = 0x2L;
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
    public void setMessage(@Nullable String message) {
        this.mMessage = message;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Either bit rewrites the text; for example setMessage after the first pass leaves 0x1,
        // and 0x1 & 0x3 is 1.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.messageView, mMessage);
        }
    }

	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): null
	flag mapping end*/
}
