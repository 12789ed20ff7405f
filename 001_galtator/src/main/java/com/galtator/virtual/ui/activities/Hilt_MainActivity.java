/*
 * Injects MainActivity once, through the activity component cast to MainActivityInjector, when
 * HiltCompatActivity calls inject().
 */
package com.galtator.virtual.ui.activities;

import androidx.viewbinding.ViewBinding;

import com.galtator.virtual.ui.MainActivityInjector;

import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of MainActivity.
 */
public abstract class Hilt_MainActivity<B extends ViewBinding> extends HiltCompatActivity<B> {
  /**
   * Kept so later inject() calls do nothing.
   */
  private boolean injected = false;

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((MainActivityInjector) generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }
}
