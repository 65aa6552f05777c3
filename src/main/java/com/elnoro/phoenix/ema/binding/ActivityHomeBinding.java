/*
 * Typed API for the home activity layout: a nullable HomeViewModel variable, exposed through
 * getViewModel and an abstract setViewModel, plus public references to the app bar and coordinator
 * views. The concrete subclass passes the views mapped from the inflated layout into the
 * constructor and implements the setter.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;

public abstract class ActivityHomeBinding extends ViewDataBinding {
  /**
   * Read by the subclass each time it binds and changed only through setViewModel; it may be null,
   * and then the bound dialog content is null too.
   */
  @Bindable
  protected HomeViewModel mViewModel;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout coordinator;

  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, CoordinatorLayout coordinator, LinearLayout homeAdhesionAdsContainer,
      Toolbar homeToolbar, ViewPager mainSectionCollectionViewPager, View noConnectionItem,
      TabLayout sectionList, FrameLayout storyDetailFragmentContainer,
      View storyDetailFragmentMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.coordinator = coordinator;
  }

  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @Nullable
  public HomeViewModel getViewModel() {
    return mViewModel;
  }
}
