/*
 * Dagger members injector that fills MainApplication's appSettingsRepository field: injectMembers
 * takes an instance from the provider and writes it through the static
 * injectAppSettingsRepository.
 */
package com.galtator.virtual;

import com.galtator.virtual.repository.AppSettingsRepository;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata
public final class MainApplicationMembersInjector implements MembersInjector<MainApplication> {
   public final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

   public MainApplicationMembersInjector(Provider<AppSettingsRepository> appSettingsRepositoryProvider) {
      this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
   }

   public static MembersInjector<MainApplication> create(Provider<AppSettingsRepository> appSettingsRepositoryProvider) {
      return new MainApplicationMembersInjector(appSettingsRepositoryProvider);
   }

   /**
    * Static, so generated component code can assign the field without an injector instance. The
    * annotation records which field this method writes.
    */
   @InjectedFieldSignature("com.galtator.virtual.MainApplication.appSettingsRepository")
   public static void injectAppSettingsRepository(MainApplication application, AppSettingsRepository appSettingsRepository) {
      application.appSettingsRepository = appSettingsRepository;
   }

   @Override
   public void injectMembers(MainApplication application) {
      // Calls get() on every injection, so whether the same repository is reused depends on how
      // the provider's binding is scoped.
      injectAppSettingsRepository(application, this.appSettingsRepositoryProvider.get());
   }
}
