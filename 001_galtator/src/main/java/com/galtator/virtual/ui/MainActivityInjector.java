/*
 * Entry point installed in the activity component, so Hilt_MainActivity can cast its generated
 * component to it and inject MainActivity.
 */
package com.galtator.virtual.ui;

import com.galtator.virtual.ui.activities.MainActivity;

@dagger.hilt.codegen.OriginatingElement(
topLevelClass = MainActivity.class)
@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface MainActivityInjector {
  void injectMainActivity(MainActivity mainActivity);
}
