/*
 * Concrete purchase binding with two inputs tracked apart: setViewState marks bit 0x1 and
 * setAccessState bit 0x2, each requesting a rebind, and invalidateAll sets 0x4. executeBindings
 * snapshots and clears the bits. It then rebinds the view-state views when 0x1 or 0x4 is set and
 * the offline notice when 0x2 or 0x4 is set, so an access change alone does not re-show the
 * dialog. The dialog and cancel listeners are only stored and are read during those passes.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener;
import com.elnoro.phoenix.ema.util.ui.DialogCancelListener;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseAccessState;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState;

public class FragmentPurchaseBindingImpl extends FragmentPurchaseBinding {

    public FragmentPurchaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the bindings array size: root 0, offlineView 1, productsList 2, progressBar 3, successView 4,
        // cancelView 5, noThanksButton 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
    }
    private FragmentPurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (LinearLayout) bindings[2]
            , (ProgressBar) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (Button) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
        // The other six views also lose the tags that found them.
        for (int i = 1; i < 7; i++) ((View) bindings[i]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 forces a full bind.
                dirtyFlags = 0x4L;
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
    public void setViewState(@Nullable PurchaseViewState viewState) {
        this.mViewState = viewState;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setAccessState(@Nullable PurchaseAccessState accessState) {
        this.mAccessState = accessState;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    public void setDialogListener(@Nullable DialogButtonListener dialogListener) {
        // Stores without marking a bit, so a listener set after the last state change reaches the
        // dialog only at the next pass.
        this.mDialogListener = dialogListener;
    }

    @Override
    public void setCancelListener(@Nullable DialogCancelListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Copying and clearing under the lock keeps a bit set during this pass for the next
            // one.
            this.dirtyFlags = 0;
        }
        PurchaseViewState viewState = mViewState;
        PurchaseAccessState accessState = mAccessState;
        // A flag that is not set (None) counts as false.
        if ((dirtyFlags & 0x5L) != 0 && viewState != null) {
            this.progressBar.setVisibility(visibleWhen(viewState.getShowProgress().orNull()));
            this.successView.setVisibility(visibleWhen(viewState.getShowSuccess().orNull()));
            this.cancelView.setVisibility(visibleWhen(viewState.getShowSubscribeCancel().orNull()));
            // The one dialog listener fills all three button positions, and the cancel listener
            // goes last.
            BindingAdaptersKt.bindAlertDialog(getRoot(), viewState.getAlertDialog(), mDialogListener, mDialogListener,
                    mDialogListener, null, mCancelListener);
        }
        // For example, setAccessState alone leaves 0x2, so 0x2 & 0x5 is 0 and the dialog is not
        // rebound, while 0x2 & 0x6 is 2 and the offline notice is updated.
        if ((dirtyFlags & 0x6L) != 0 && accessState != null) {
            // isNotOnline true shows the notice; otherwise GONE removes it from the layout.
            this.offlineView.setVisibility(accessState.isNotOnline() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Boolean.TRUE.equals avoids unboxing a null, so FALSE and null both give GONE.
     */
    private static int visibleWhen(@Nullable Boolean flag) {
        return Boolean.TRUE.equals(flag) ? View.VISIBLE : View.GONE;
    }

	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): viewState
        flag 1 (0x2L): accessState
        flag 2 (0x4L): null
	flag mapping end*/
}
