/*
 * Shows one StoryItem in a list row. setItem stores the item, sets dirty bit 0x1 and requests a
 * rebind. executeBindings reads the item's subscriber-only, read and selected flags and uses them
 * to set the selected indicator's visibility, the subtitle's visibility and the title color. Title
 * text and subtitle color come from StoryItemBindingAdapters. No observable fields are registered,
 * so only setItem and invalidateAll lead to a new pass.
 */
package com.elnoro.phoenix.ema.binding;

import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.kansascity.extratime.R;
import com.elnoro.phoenix.ema.util.ui.StoryItemBindingAdapters;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;

public class SeriesToutItemBindingImpl extends SeriesToutItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both tables are null: the layout has no included layouts and no views looked up by id.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ConstraintLayout root;
    @NonNull
    private final View selectedIndicator;

    public SeriesToutItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has 4 slots: root at 0, selectedIndicator at 1, titleView at 2 and
        // subtitleView at 3, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SeriesToutItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields, which is why onFieldChange never reports a change.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.selectedIndicator = (View) bindings[1];
        this.selectedIndicator.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone lies inside the 0x3 mask, so the pass after construction binds all
                // views even when no item is set.
                dirtyFlags = 0x2L;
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

    /**
     * With no observed fields, every field id returns false and nothing is marked dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    public void setItem(@Nullable StoryItem item) {
        this.mItem = item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Property id 4 is announced before the rebind request, and the stored item is the
        // caller's own object.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SpannableString itemGetTitleText = null;
        int itemGetSubtitleColor = 0;
        boolean itemSelected = false;
        int titleViewTextColor = 0;
        int itemSelectedViewVISIBLEViewGONE = 0;
        int itemSubscriberOnlyViewVISIBLEViewGONE = 0;
        boolean itemRead = false;
        boolean itemSubscriberOnly = false;
        com.elnoro.phoenix.ema.view.fragment.StoryItem item = mItem;
        // With a null item all three flags stay false, giving a hidden indicator, a hidden
        // subtitle and the black title color.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                // read item.subscriberOnly
                itemSubscriberOnly = item.isSubscriberOnly();
                // read item.read
                itemRead = item.getRead();
                // read item.selected
                itemSelected = item.getSelected();
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemSubscriberOnly) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemRead) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemSelected) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // Both helpers receive the item even when it is null, together with the view they
                // style.
                itemGetSubtitleColor = StoryItemBindingAdapters.getSubtitleColor(item, this.subtitleView);

                // The read flag picks the title color resolved against the title view: gray for a
                // read item and black for an unread one.
                itemGetTitleText = StoryItemBindingAdapters.getTitleText(item, this.titleView);

                // read item.subscriberOnly ? View.VISIBLE : View.GONE
                itemSubscriberOnlyViewVISIBLEViewGONE = (itemSubscriberOnly) ? (android.view.View.VISIBLE) : (android.view.View.GONE);

                // read item.read ? @color/gray : @color/black
                titleViewTextColor = (itemRead) ? (getColorFromResource(this.titleView, R.color.gray)) : (getColorFromResource(this.titleView, R.color.black));

                // read item.selected ? View.VISIBLE : View.GONE
                itemSelectedViewVISIBLEViewGONE = (itemSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        // Views are written only after every value is computed. Example: a selected, unread,
        // subscriber-only item shows the indicator and the subtitle and gets a black title.
        if ((dirtyFlags & 0x3L) != 0) {
            this.selectedIndicator.setVisibility(itemSelectedViewVISIBLEViewGONE);
            this.subtitleView.setVisibility(itemSubscriberOnlyViewVISIBLEViewGONE);
            this.subtitleView.setTextColor(itemGetSubtitleColor);
            TextViewBindingAdapter.setText(this.titleView, itemGetTitleText);
            this.titleView.setTextColor(titleViewTextColor);
        }
    }
	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
	flag mapping end*/
}
