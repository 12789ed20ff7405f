package com.galtator.virtual;

@dagger.hilt.codegen.a(
topLevelClass = MainApplication.class)
@dagger.hilt.e(dagger.hilt.components.a.class)
@dagger.hilt.internal.e
public interface ApplicationInjector {
  /**
   * Called once per application from Hilt_MainApplication.injectApplication.
   */
  void injectMainApplication(MainApplication mainApplication);
}
