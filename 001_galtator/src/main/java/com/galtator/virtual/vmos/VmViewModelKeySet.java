/*
 * Factory that hands out the view model's key string from the key module's provide method, checked
 * for null. One instance lives in KeySetHolder, initialized on first use, so create always returns
 * it.
 */
package com.galtator.virtual.vmos;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class VmViewModelKeySet implements Factory<String> {
  public static final class KeySetHolder {
    public static final VmViewModelKeySet INSTANCE = new VmViewModelKeySet();

    private KeySetHolder() {
    }

    public static VmViewModelKeySet getInstance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return provideKey();
  }

  public static VmViewModelKeySet create() {
    return KeySetHolder.getInstance();
  }

  public static String provideKey() {
    // Throws NullPointerException if provide returns null; here provide returns a constant.
    return Preconditions.checkNotNullFromProvides(VmViewModelHiltModule.VmViewModelKeyModule.provide());
  }
}
