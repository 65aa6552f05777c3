package com.elnoro.phoenix.ema.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for partial_onboarding_new_changes, which the binder mapper names; no screen of the app inflates it, so it binds nothing.
 */
public abstract class PartialOnboardingNewChangesBinding extends ViewDataBinding {
  protected PartialOnboardingNewChangesBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
