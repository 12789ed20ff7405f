/*
 * Lets VmHostActivity inject VmRenderActivity by casting its activity component to this interface.
 */
package com.galtator.virtual.ui.activities;

@dagger.hilt.codegen.OriginatingElement(
topLevelClass = VmRenderActivity.class)
@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface VmRenderActivityInjector {
  void injectVmRenderActivity(VmRenderActivity vmRenderActivity);
}
