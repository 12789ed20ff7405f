/*
 * Hilt entry point on the singleton component that performs field injection into MainApplication.
 */
package com.galtator.virtual;

@dagger.hilt.codegen.OriginatingElement(
topLevelClass = MainApplication.class)
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface ApplicationInjector {
  void injectMainApplication(MainApplication mainApplication);
}
