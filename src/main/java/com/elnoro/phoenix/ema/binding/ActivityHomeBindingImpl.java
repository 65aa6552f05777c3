/*
 * Binds a HomeViewModel's alert-dialog content to the home screen and routes dialog button clicks
 * back to the view model. setViewModel and changes of the observed LiveData set bits in dirtyFlags
 * and request a rebind. executeBindings then takes and clears those bits under the lock, reads
 * viewModel.alertDialog, observes it as local field 0 and passes its current value to
 * BindingAdaptersKt.bindAlertDialog together with two ViewClickListener instances. Those listeners
 * call onDialogClick with source id 1 or 2, and that id picks the tracking method to call on the
 * view model.
 */
package com.elnoro.phoenix.ema.binding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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

public class ActivityHomeBindingImpl extends ActivityHomeBinding implements ViewClickListener.DialogClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array filled by mapBindings. Slots 0 to 2 (root,
        // coordinator and app bar) are not listed here; their tags are cleared in the constructor
        // once they are mapped.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.noConnectionItem, 3);
        sViewsWithIds.put(R.id.homeToolbar, 4);
        sViewsWithIds.put(R.id.sectionList, 5);
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 6);
        sViewsWithIds.put(R.id.storyDetailFragmentMask, 7);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 8);
        sViewsWithIds.put(R.id.homeAdhesionAdsContainer, 9);
    }
    // views
    @NonNull
    private final RelativeLayout root;
    // listeners
    private final DialogButtonListener negativeButtonListener;
    private final DialogButtonListener positiveButtonListener;

    public ActivityHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the size of the bindings array, slots 0 to 9, matching the casts in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable local fields: the single LiveData slot used by
        // updateLiveDataRegistration(0, ...) and by case 0 of onFieldChange.
        super(bindingComponent, root, 1
            , (AppBarLayout) bindings[2]
            , (CoordinatorLayout) bindings[1]
            , (LinearLayout) bindings[9]
            , (Toolbar) bindings[4]
            , (ViewPager) bindings[8]
            , (View) bindings[3]
            , (TabLayout) bindings[5]
            , (FrameLayout) bindings[6]
            , (View) bindings[7]
            );
        // Tags on the mapped views are cleared once the views are held in fields, and setRootTag
        // then ties this binding to the root view.
        this.appBar.setTag(null);
        this.coordinator.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // listeners
        negativeButtonListener = new ViewClickListener(this, 1);
        // Source ids 1 and 2 tell onDialogClick which button fired, so they must stay in step with
        // its cases.
        positiveButtonListener = new ViewClickListener(this, 2);
        // Sets only the 0x4 bit, which lies inside the 0x7 mask checked by executeBindings, so the
        // first pass binds the dialog even before a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone already forces every binding in the
                // next pass.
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
    /**
     * Only a whole-value change (field id 0) sets bit 0x1 and returns true so that a rebind
     * follows. Any other field id is ignored and returns false.
     */
    private boolean onChangeDialogContent(MutableLiveData<AlertDialogContent> dialogContent, int fieldId) {
        // field id 0 means the whole value changed
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The view model is stored before bit 0x2 is set, so the pass requested here reads the new
     * value. Property id 6 is announced to listeners before the rebind request.
     */
    @Override
    public void setViewModel(@Nullable HomeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags in one locked step means a change that arrives during
        // binding sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AlertDialogContent viewModelDialogContentGetValue = null;
        LiveData<AlertDialogContent> viewModelAlertDialog = null;
        com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel viewModel = mViewModel;
        // The mask 0x7 covers the LiveData bit, the view-model bit and the full-invalidate bit, so
        // any one of them re-reads the dialog content.
        if ((dirtyFlags & 0x7L) != 0) {
            // read viewModel.alertDialog.getValue()

                if (viewModel != null) {
                    // read viewModel.alertDialog
                    viewModelAlertDialog = viewModel.getAlertDialog();
                }
            // Receives whatever LiveData was read, null included, so slot 0 always follows the
            // current view model's LiveData.
            updateLiveDataRegistration(0, viewModelAlertDialog);


                if (viewModelAlertDialog != null) {
                    // read viewModel.alertDialog.getValue()
                    viewModelDialogContentGetValue = viewModelAlertDialog.getValue();
                }
        }
        // The content also stays null when the LiveData holds no value yet, and it is still passed
        // to the adapter.
        if ((dirtyFlags & 0x7L) != 0) {
            // Called with possibly null content. The negative-button listener (id 1) and
            // positive-button listener (id 2) are the only listeners passed; the other three arguments are null.
            BindingAdaptersKt.bindAlertDialog(this.coordinator, viewModelDialogContentGetValue, positiveButtonListener, null, negativeButtonListener, null, null);
        }
    }
    /**
     * The view model is read once into a local, so the null check and the call use the same
     * reference; with no view model the click is dropped. Source 1 (negative button) calls
     * trackPaywallDismiss and source 2 (positive button) calls trackPaywallTap, both with the root
     * view's context, and any other source id does nothing.
     */
    public final void onDialogClick(int sourceId, final DialogInterface dialogInterface, int buttonId, int dialogId) {
        boolean viewModelNotNull = false;
        // localize variables for thread safety
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel viewModel = mViewModel;
        // viewModel != null
        viewModelNotNull = (viewModel) != (null);
        switch(sourceId) {
            case 1: {

                if (viewModelNotNull) {



                    // dialogId is forwarded unchanged from the dialog callback.
                    viewModel.trackPaywallDismiss(getRoot().getContext(), dialogId);
                }
                break;
            }
            case 2: {

                if (viewModelNotNull) {



                    viewModel.trackPaywallTap(getRoot().getContext(), dialogId);
                }
                break;
            }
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
