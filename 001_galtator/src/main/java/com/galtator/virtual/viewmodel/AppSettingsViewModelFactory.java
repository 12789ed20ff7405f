/*
 * Dagger factory that creates an AppSettingsViewModel from an Application and an
 * AppSettingsRepository. get pulls both from their providers on every call and hands them to
 * newInstance, which constructs a new view model each time, so nothing is cached here. create is a
 * static wrapper around the constructor.
 */
package com.galtator.virtual.viewmodel;

import android.app.Application;

import com.galtator.virtual.repository.AppSettingsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsViewModelFactory implements Factory<AppSettingsViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<AppSettingsRepository> repositoryProvider;

  public AppSettingsViewModelFactory(Provider<Application> applicationProvider,
      Provider<AppSettingsRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppSettingsViewModel get() {
    // The providers are read at call time rather than at construction, so their own scoping
    // decides whether the dependencies are shared.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static AppSettingsViewModelFactory create(Provider<Application> applicationProvider,
      Provider<AppSettingsRepository> repositoryProvider) {
    return new AppSettingsViewModelFactory(applicationProvider, repositoryProvider);
  }

  public static AppSettingsViewModel newInstance(Application application,
      AppSettingsRepository repository) {
    return new AppSettingsViewModel(application, repository);
  }
}
