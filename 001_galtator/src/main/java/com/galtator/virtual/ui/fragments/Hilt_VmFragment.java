/*
 * inject runs on each attach. The flag lets only the first call reach VmFragmentInjector, with
 * this fragment cast to VmFragment.
 */
package com.galtator.virtual.ui.fragments;

import androidx.viewbinding.ViewBinding;

import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of VmFragment.
 */
public abstract class Hilt_VmFragment<B extends ViewBinding> extends HiltCompatFragment<B> {
  private boolean injected = false;

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((VmFragmentInjector) generatedComponent()).inject(UnsafeCasts.<VmFragment>unsafeCast(this));
    }
  }
}
