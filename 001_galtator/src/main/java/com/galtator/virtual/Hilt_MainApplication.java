package com.galtator.virtual;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

public abstract class Hilt_MainApplication extends MultiDexApplication implements dagger.hilt.internal.d {
  public final dagger.hilt.android.internal.managers.d componentManager =
      new dagger.hilt.android.internal.managers.d(new dagger.hilt.android.internal.managers.f() {
        @Override
        public Object get() {
          // The component's context module wraps this application instance, and the singleton
          // graph hangs off it.
          return DaggerAppComponent.newBuilder()
              .setApplicationContextModule(new dagger.hilt.android.internal.modules.c(Hilt_MainApplication.this))
              .build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().a();
  }

  @Override
  public final dagger.hilt.android.internal.managers.d componentManager() {
    return componentManager;
  }

  public void injectApplication() {
    // The flag is set before the call, so a second call does nothing, and so does a call after an
    // injection that threw.
    if (!injected) {
      injected = true;
      ((ApplicationInjector) generatedComponent()).injectMainApplication((MainApplication) dagger.hilt.internal.i.a(this));
    }
  }

  public boolean injected = false;

  /**
   * Injection runs before super.onCreate(). An override of onCreate that skips super also skips
   * injection.
   */
  @CallSuper
  @Override
  public void onCreate() {
    injectApplication();
    super.onCreate();
  }


}
