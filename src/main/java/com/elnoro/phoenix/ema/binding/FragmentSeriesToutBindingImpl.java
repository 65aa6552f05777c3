/*
 * Builds the series tout binding from an inflated root. mapBindings collects the views into a
 * three-slot array, using their tags and the ids in sViewsWithIds, and the constructor hands slots
 * 1 and 2 to the base class. After that the binding has nothing to rebind, because executeBindings
 * is empty and no field is observed.
 */
package com.elnoro.phoenix.ema.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.kansascity.extratime.R;

/**
 * Binds fragment_series_tout: it has no variables, only its views.
 */
public class FragmentSeriesToutBindingImpl extends FragmentSeriesToutBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array, and slot 0 is the root.
        sViewsWithIds.put(R.id.seriesToutTitle, 1);
        sViewsWithIds.put(R.id.seriesToutList, 2);
    }

    public FragmentSeriesToutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentSeriesToutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (RecyclerView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // This only schedules a rebind, and hasPendingBindings stays false, so callers never see
        // pending work.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
