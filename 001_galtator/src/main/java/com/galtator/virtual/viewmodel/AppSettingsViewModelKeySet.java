/*
 * Factory that hands out the view model's key string by delegating to the key module's provide
 * method, checked for null. One instance lives in KeySetHolder, which the JVM initializes on first
 * use, so create always returns the same object.
 */
package com.galtator.virtual.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class AppSettingsViewModelKeySet implements Factory<String> {
  public static final class KeySetHolder {
    public static final AppSettingsViewModelKeySet INSTANCE = new AppSettingsViewModelKeySet();

    private KeySetHolder() {
    }

    public static AppSettingsViewModelKeySet getInstance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return provideKey();
  }

  public static AppSettingsViewModelKeySet create() {
    return KeySetHolder.getInstance();
  }

  public static String provideKey() {
    // Throws NullPointerException if provide returns null; here provide returns a constant.
    return Preconditions.checkNotNullFromProvides(AppSettingsViewModelHiltModule.AppSettingsViewModelKeyModule.provide());
  }
}
