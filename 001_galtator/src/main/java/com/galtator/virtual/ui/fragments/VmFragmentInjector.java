/*
 * Entry point in the fragment component through which Hilt_VmFragment injects a VmFragment's
 * fields.
 */
package com.galtator.virtual.ui.fragments;

@dagger.hilt.codegen.OriginatingElement(
topLevelClass = VmFragment.class)
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface VmFragmentInjector {
  void inject(VmFragment vmFragment);
}
