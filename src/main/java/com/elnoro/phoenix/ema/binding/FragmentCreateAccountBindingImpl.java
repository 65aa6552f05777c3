/*
 * Concrete create-account binding in which setState marks bit 0x1 and asks for a rebind.
 * executeBindings then shows the progress bar while the state is busy and hands the state's alert
 * dialog, with the stored positive and negative listeners, to bindAlertDialog on the root. Bit 0x2
 * comes from invalidateAll.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener;
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState;

public class FragmentCreateAccountBindingImpl extends FragmentCreateAccountBinding {

    public FragmentCreateAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the bindings array size: root 0, googleButton 1, signInButton 2, progressBar 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }
    private FragmentCreateAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (ProgressBar) bindings[3]
            );
        // All four mapped views, the root included, carried binding tags for the lookup; clearing
        // them frees the views' tags.
        for (int i = 0; i < 4; i++) ((View) bindings[i]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass, because dirtyFlags starts as all ones
            // and invalidateAll then sets 0x2.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setState(@Nullable CreateAccountState state) {
        this.mState = state;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setPositiveListener(@Nullable DialogButtonListener positiveListener) {
        // Stores the listener without marking a bit or requesting a rebind; it reaches the dialog
        // at the next pass started by setState or invalidateAll.
        this.mPositiveListener = positiveListener;
    }

    @Override
    public void setNegativeListener(@Nullable DialogButtonListener negativeListener) {
        this.mNegativeListener = negativeListener;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CreateAccountState state = mState;
        // With a null state no view is touched, so the progress bar and dialog keep their last
        // values; after invalidateAll alone, 0x2 & 0x3 is nonzero but the block is skipped.
        if ((dirtyFlags & 0x3L) != 0 && state != null) {
            // Any progress flag that is set (Some(true)), or loading, shows the progress bar.
            boolean busy = state.isLoading()
                    || Boolean.TRUE.equals(state.getProgress().orNull())
                    || Boolean.TRUE.equals(state.getSyncProgress().orNull())
                    || Boolean.TRUE.equals(state.getSignInProgress().orNull());
            // GONE rather than INVISIBLE, so the bar takes no space while idle.
            this.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
            BindingAdaptersKt.bindAlertDialog(getRoot(), state.getAlertDialog(), mPositiveListener, null,
                    mNegativeListener, null, null);
        }
    }

	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): state
        flag 1 (0x2L): null
	flag mapping end*/
}
