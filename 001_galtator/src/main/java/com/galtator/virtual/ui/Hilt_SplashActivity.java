/*
 * Injects SplashActivity's fields through its activity component the first time HiltCompatActivity
 * calls inject(), once the context is available.
 */
package com.galtator.virtual.ui;

import androidx.viewbinding.ViewBinding;

import com.galtator.virtual.ui.activities.HiltCompatActivity;
import com.galtator.virtual.ui.activities.SplashActivityInjector;

import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of SplashActivity.
 */
public abstract class Hilt_SplashActivity<B extends ViewBinding> extends HiltCompatActivity<B> {
  /**
   * Guards against a second injection if inject() is called again.
   */
  private boolean injected = false;

  @Override
  protected void inject() {
    if (!injected) {
      // Set before injecting, so any later call returns at once.
      injected = true;
      ((SplashActivityInjector) generatedComponent()).injectSplashActivity(UnsafeCasts.<SplashActivity>unsafeCast(this));
    }
  }
}
