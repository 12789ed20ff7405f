/*
 * Registers VmActivationViewModel with Hilt's view model lookup through two nested modules. The
 * binds module, in the view-model component, adds the instance to a map of ViewModel keyed by its
 * class name. The key module, in the activity-retained component, adds that same name to a key
 * set.
 */
package com.galtator.virtual.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(topLevelClass = VmActivationViewModel.class)
public final class VmActivationViewModelHiltModule {
  private VmActivationViewModelHiltModule() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class VmActivationViewModelBindsModule {
    private VmActivationViewModelBindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galtator.virtual.viewmodel.VmActivationViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(VmActivationViewModel viewModel);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class VmActivationViewModelKeyModule {
    private VmActivationViewModelKeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.galtator.virtual.viewmodel.VmActivationViewModel";
    }
  }
}
