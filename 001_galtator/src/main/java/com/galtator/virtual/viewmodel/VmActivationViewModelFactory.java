/*
 * Dagger factory that builds a VmActivationViewModel from a preferences DataStore and an
 * AppSettingsViewModel. get reads both providers on every call and passes them to newInstance,
 * which constructs a new view model each time; create wraps the constructor. The qualifier
 * metadata records that a @Named qualifier applies to one of its dependencies.
 */
package com.galtator.virtual.viewmodel;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class VmActivationViewModelFactory implements Factory<VmActivationViewModel> {
  public final Provider<DataStore<Preferences>> storeProvider;

  public final Provider<AppSettingsViewModel> modelProvider;

  public VmActivationViewModelFactory(Provider<DataStore<Preferences>> storeProvider,
      Provider<AppSettingsViewModel> modelProvider) {
    this.storeProvider = storeProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public VmActivationViewModel get() {
    // Whether the store and the settings model are shared depends on how their providers are
    // scoped, not on this factory.
    return newInstance(storeProvider.get(), modelProvider.get());
  }

  public static VmActivationViewModelFactory create(
      Provider<DataStore<Preferences>> storeProvider, Provider<AppSettingsViewModel> modelProvider) {
    return new VmActivationViewModelFactory(storeProvider, modelProvider);
  }

  public static VmActivationViewModel newInstance(DataStore<Preferences> store,
      AppSettingsViewModel model) {
    return new VmActivationViewModel(store, model);
  }
}
