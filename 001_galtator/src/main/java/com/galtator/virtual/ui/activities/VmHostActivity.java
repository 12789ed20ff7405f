package com.galtator.virtual.ui.activities;

import androidx.viewbinding.ViewBinding;

import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of VmRenderActivity, the host of the full-screen VM: once the view is set it lets the subclass observe its
 * view models, and it tells the subclass when it stops.
 */
public abstract class VmHostActivity<B extends ViewBinding> extends HiltCompatActivity<B> {
  private boolean injected = false;

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((VmRenderActivityInjector) generatedComponent()).injectVmRenderActivity(UnsafeCasts.<VmRenderActivity>unsafeCast(this));
    }
  }

  public abstract void onHostStopped();

  public abstract void setupViewModelObservers();

  @Override
  public void initView() {
    setupViewModelObservers();
  }

  @Override
  protected void onStop() {
    super.onStop();
    onHostStopped();
  }
}
