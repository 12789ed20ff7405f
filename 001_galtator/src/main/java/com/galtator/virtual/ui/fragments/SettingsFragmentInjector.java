/*
 * Entry point in the fragment component through which Hilt_SettingsFragment injects a
 * SettingsFragment's fields.
 */
package com.galtator.virtual.ui.fragments;

@dagger.hilt.codegen.OriginatingElement(
topLevelClass = SettingsFragment.class)
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface SettingsFragmentInjector {
  void inject(SettingsFragment settingsFragment);
}
