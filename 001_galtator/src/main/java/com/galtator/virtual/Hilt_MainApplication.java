/*
 * Base application that owns the Hilt singleton component and injects itself. The component
 * manager gets its component from a supplier that builds DaggerAppComponent with this application
 * as its context module. onCreate injects fields through ApplicationInjector before
 * MultiDexApplication's onCreate runs.
 */
package com.galtator.virtual;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

public abstract class Hilt_MainApplication extends MultiDexApplication implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * The supplier passes Hilt_MainApplication.this, so the ApplicationContextModule wraps this
   * application.
   */
  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager =
      new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerAppComponent.newBuilder()
              .setApplicationContextModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(Hilt_MainApplication.this))
              .build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public void injectApplication() {
    // The flag turns repeat calls into no-ops, so injection happens at most once per instance.
    if (!injected) {
      injected = true;
      ((ApplicationInjector) generatedComponent()).injectMainApplication((MainApplication) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  public boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes first, so fields are set before the rest of onCreate runs.
    injectApplication();
    super.onCreate();
  }


}
