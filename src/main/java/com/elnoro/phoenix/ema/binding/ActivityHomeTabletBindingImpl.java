/*
 * Binds the tablet home layout to a HomeViewModel and keeps the view model's alert dialog LiveData
 * shown on the root view. A change arrives by one of three routes: setViewModel, the LiveData
 * observed in local slot 0, or invalidateAll. Each route ORs a bit into dirtyFlags and asks for a
 * rebind, and executeBindings later takes and clears those bits and rebinds the dialog. Dialog
 * button presses come back through the two ViewClickListener instances to onDialogClick, which
 * picks the view model's tracking call by the listener's source id.
 */
package com.elnoro.phoenix.ema.binding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.generated.callback.ViewClickListener;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;

/**
 * Binding of activity_home_tablet: as ActivityHomeBindingImpl, with the alert dialog bound to the root,
 * since the tablet layout has no coordinator.
 */
public class ActivityHomeTabletBindingImpl extends ActivityHomeTabletBinding implements ViewClickListener.DialogClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices 0 and 1 (root, appBar) are found by their binding tags, 2 to 7 by resource id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.noConnectionItem, 2);
        sViewsWithIds.put(R.id.homeToolbar, 3);
        sViewsWithIds.put(R.id.sectionList, 4);
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 5);
        sViewsWithIds.put(R.id.storyDetailFragmentMask, 6);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 7);
    }
    // views
    @NonNull
    private final RelativeLayout root;
    // listeners
    private final DialogButtonListener negativeButtonListener;
    private final DialogButtonListener positiveButtonListener;

    /**
     * The 8 must be the highest index, 7, plus one, or the casts in the private constructor would
     * read past the array.
     */
    public ActivityHomeTabletBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityHomeTabletBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for the observed alertDialog LiveData.
        super(bindingComponent, root, 1
            , (AppBarLayout) bindings[1]
            , (Toolbar) bindings[3]
            , (ViewPager) bindings[7]
            , (View) bindings[2]
            , (TabLayout) bindings[4]
            , (FrameLayout) bindings[5]
            , (View) bindings[6]
            );
        // Clearing the tags that found appBar and root during mapping frees those views' tags, and
        // setRootTag then records this binding on the root view.
        this.appBar.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // listeners
        negativeButtonListener = new ViewClickListener(this, 1);
        positiveButtonListener = new ViewClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 has no source of its own; it makes a full invalidation pass the 0x7
                // mask, so even the first bind after the all-ones start draws the dialog.
                dirtyFlags = 0x4L;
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
                return onChangeDialogContent((MutableLiveData<AlertDialogContent>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogContent(MutableLiveData<AlertDialogContent> dialogContent, int fieldId) {
        // Field id 0 means the whole LiveData value changed; setting 0x1 and returning true lets
        // the base class schedule a rebind, and other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable HomeViewModel viewModel) {
        // Marking 0x2 makes the next pass re-read getAlertDialog from this view model, or detach
        // from the old LiveData when null is passed.
        this.mViewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the same lock the setters use, so a bit set after
        // the copy survives and triggers another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AlertDialogContent viewModelDialogContentGetValue = null;
        LiveData<AlertDialogContent> viewModelAlertDialog = null;
        HomeViewModel viewModel = mViewModel;
        // Any of the three bits rebinds; for example setViewModel leaves 0x2, and 0x2 & 0x7 is 2,
        // so the dialog is recomputed.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelAlertDialog = viewModel.getAlertDialog();
            }
            // Registering slot 0 replaces any earlier registration, so after a view model switch
            // only the new LiveData reaches onChangeDialogContent; with null it only unregisters.
            updateLiveDataRegistration(0, viewModelAlertDialog);
            if (viewModelAlertDialog != null) {
                viewModelDialogContentGetValue = viewModelAlertDialog.getValue();
            }
            // The positive button (id 2) contacts customer service, the negative one (id 1) dismisses.
            BindingAdaptersKt.bindAlertDialog(this.root, viewModelDialogContentGetValue, positiveButtonListener, null, negativeButtonListener, null, null);
        }
    }
    /**
     * Reached through the ViewClickListener instances with their source id. With no view model
     * bound the click is dropped, and source ids other than 1 and 2 do nothing.
     */
    public final void onDialogClick(int sourceId, final DialogInterface dialogInterface, int buttonId, int dialogId) {
        HomeViewModel viewModel = mViewModel;
        if (viewModel == null) {
            return;
        }
        switch(sourceId) {
            case 1:
                viewModel.trackPaywallDismiss(getRoot().getContext(), dialogId);
                break;
            case 2:
                viewModel.trackPaywallTap(getRoot().getContext(), dialogId);
                break;
        }
    }
	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): viewModel.alertDialog
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
	flag mapping end*/
}
