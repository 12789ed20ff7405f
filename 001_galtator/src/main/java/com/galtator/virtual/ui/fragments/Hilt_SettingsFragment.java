/*
 * inject runs on every attach, and the flag limits injection to the first call. It casts itself to
 * SettingsFragment for the SettingsFragmentInjector entry point.
 */
package com.galtator.virtual.ui.fragments;

import androidx.viewbinding.ViewBinding;

import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of SettingsFragment.
 */
public abstract class Hilt_SettingsFragment<B extends ViewBinding> extends HiltCompatFragment<B> {
  private boolean injected = false;

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((SettingsFragmentInjector) generatedComponent()).inject(UnsafeCasts.<SettingsFragment>unsafeCast(this));
    }
  }
}
