/*
 * Typed API for the tablet home layout: a nullable HomeViewModel variable with a getter and an
 * abstract setter, plus a public reference to the app bar. The implementing subclass passes the
 * mapped views into the constructor and supplies setViewModel.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;

public abstract class ActivityHomeTabletBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  /**
   * Changed only through the subclass's setViewModel; getViewModel returns it unchanged, null
   * included.
   */
  @Bindable
  protected HomeViewModel mViewModel;

  protected ActivityHomeTabletBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, Toolbar homeToolbar, ViewPager mainSectionCollectionViewPager,
      View noConnectionItem, TabLayout sectionList, FrameLayout storyDetailFragmentContainer,
      View storyDetailFragmentMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
  }

  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @Nullable
  public HomeViewModel getViewModel() {
    return mViewModel;
  }
}
