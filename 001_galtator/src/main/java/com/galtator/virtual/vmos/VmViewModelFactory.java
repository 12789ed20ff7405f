/*
 * Dagger factory that builds a VmViewModel from an Application and an AppSettingsViewModel. get
 * reads both providers on every call and passes them to newInstance, which constructs a new view
 * model each time; create wraps the constructor.
 */
package com.galtator.virtual.vmos;

import android.app.Application;

import com.galtator.virtual.viewmodel.AppSettingsViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class VmViewModelFactory implements Factory<VmViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<AppSettingsViewModel> modelProvider;

  public VmViewModelFactory(Provider<Application> applicationProvider,
      Provider<AppSettingsViewModel> modelProvider) {
    this.applicationProvider = applicationProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public VmViewModel get() {
    // Whether the settings model is shared depends on how its provider is scoped, not on this
    // factory.
    return newInstance(applicationProvider.get(), modelProvider.get());
  }

  public static VmViewModelFactory create(Provider<Application> applicationProvider,
      Provider<AppSettingsViewModel> modelProvider) {
    return new VmViewModelFactory(applicationProvider, modelProvider);
  }

  public static VmViewModel newInstance(Application application, AppSettingsViewModel model) {
    return new VmViewModel(application, model);
  }
}
