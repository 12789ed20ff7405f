/*
 * Entry point installed in the activity component; Hilt_SplashActivity casts the component to it
 * to inject SplashActivity.
 */
package com.galtator.virtual.ui.activities;

import com.galtator.virtual.ui.SplashActivity;

@dagger.hilt.codegen.OriginatingElement(
topLevelClass = SplashActivity.class)
@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface SplashActivityInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
