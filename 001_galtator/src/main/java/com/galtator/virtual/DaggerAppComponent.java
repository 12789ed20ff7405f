/*
 * Assembles the app's Hilt component tree, rooted in a singleton component built from an
 * ApplicationContextModule. Each parent component hands out builders, and each builder passes its
 * parent's ancestor references down, so a fragment or view component reaches singleton bindings
 * through the singletonCImpl field it carries. Bindings are created by per-component
 * SwitchingProvider classes that choose what to construct from an integer id. The singleton
 * bindings are wrapped in DoubleCheck, so each is built once per SingletonCImpl. View models are
 * found by class-name key in a map that mixes singleton providers with one provider that builds a
 * new instance on each call.
 */
package com.galtator.virtual;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.galtator.virtual.repository.AppModule;
import com.galtator.virtual.repository.AppSettingsRepository;
import com.galtator.virtual.repository.AppSettingsViewModelProvider;
import com.galtator.virtual.repository.PreferencesDataStoreProvider;
import com.galtator.virtual.repository.VmActivationDataStoreProvider;
import com.galtator.virtual.repository.VmViewModelProvider;
import com.galtator.virtual.ui.SplashActivity;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.activities.VmRenderActivity;
import com.galtator.virtual.ui.fragments.SettingsFragment;
import com.galtator.virtual.ui.fragments.VmFragment;
import com.galtator.virtual.viewmodel.AppSettingsViewModel;
import com.galtator.virtual.viewmodel.AppSettingsViewModelKeySet;
import com.galtator.virtual.viewmodel.VmActivationViewModel;
import com.galtator.virtual.viewmodel.VmActivationViewModelKeySet;
import com.galtator.virtual.vmos.VmViewModel;
import com.galtator.virtual.vmos.VmViewModelKeySet;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
public final class DaggerAppComponent {
  /**
   * Not instantiable; the only way in is newBuilder().
   */
  private DaggerAppComponent() {
  }

  /**
   * Each call returns a separate Builder, so module settings are never shared between two builds.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Collects the modules for a SingletonCImpl; only applicationContextModule is required before
   * build().
   */
  public static final class Builder {
    /**
     * Stays null until setApplicationContextModule is called, which is what build() checks.
     */
    public dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    @Deprecated
    public Builder setAppModule(AppModule appModule) {
      // A null argument throws NullPointerException, but the instance is not stored, so a non-null
      // call changes nothing.
      dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setApplicationContextModule(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule) {
      // Null is rejected here, so the later check in build() fails only when this setter was never
      // called.
      this.applicationContextModule = dagger.internal.Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder setFragmentGetContextFixModule(
        dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule fragmentGetContextFixModule) {
      dagger.internal.Preconditions.checkNotNull(fragmentGetContextFixModule);
      return this;
    }

    public HiltComponents.SingletonC build() {
      // Throws IllegalStateException naming ApplicationContextModule if the setter was skipped.
      dagger.internal.Preconditions.checkBuilderRequirement(applicationContextModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      // Every build() makes a new SingletonCImpl with its own DoubleCheck caches, so two builds
      // yield two independent sets of singletons.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Needs no seed instance; each build() makes a fresh ActivityRetainedCImpl tied to the same
   * singleton component.
   */
  public static final class ActivityRetainedCBuilder implements HiltComponents.ActivityRetainedC.Builder {
    public final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  /**
   * activity(...) must be called before build(); the builder is created by
   * ActivityRetainedCImpl.activityComponentBuilder with both ancestors already set.
   */
  public static final class ActivityCBuilder implements HiltComponents.ActivityC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null throws NullPointerException at once rather than at build().
      this.activity = dagger.internal.Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public HiltComponents.ActivityC build() {
      // IllegalStateException if activity(...) was never called on this builder.
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Follows the same pattern as ActivityCBuilder, one level deeper: it carries all three ancestors
   * and requires a Fragment.
   */
  public static final class FragmentCBuilder implements HiltComponents.FragmentC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public HiltComponents.FragmentC build() {
      // IllegalStateException if fragment(...) was never called.
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Unlike ViewCBuilder, this also carries fragmentCImpl, so a view hosted in a fragment gets a
   * component whose ancestors include that fragment's component.
   */
  public static final class ViewWithFragmentCBuilder implements HiltComponents.ViewWithFragmentC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    public View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = dagger.internal.Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public HiltComponents.ViewWithFragmentC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds components for views whose parent is an activity component; there is no fragment
   * ancestor here.
   */
  public static final class ViewCBuilder implements HiltComponents.ViewC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = dagger.internal.Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public HiltComponents.ViewC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Its parent is the retained component rather than an activity component, so a view model
   * component carries no ActivityCImpl.
   */
  public static final class ViewModelCBuilder implements HiltComponents.ViewModelC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public SavedStateHandle savedStateHandle;

    public dagger.hilt.android.ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = dagger.internal.Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = dagger.internal.Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public HiltComponents.ViewModelC build() {
      // Both values are required; the first one still null is reported through
      // IllegalStateException.
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      dagger.internal.Preconditions.checkBuilderRequirement(viewModelLifecycle, dagger.hilt.android.ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * The service component hangs directly off the singleton component, with no activity ancestors.
   */
  public static final class ServiceCBuilder implements HiltComponents.ServiceC.Builder {
    public final SingletonCImpl singletonCImpl;

    public Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = dagger.internal.Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public HiltComponents.ServiceC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Holds only ancestor references; the View passed to the constructor is not stored and nothing
   * in this class reads it.
   */
  public static final class ViewWithFragmentCImpl extends HiltComponents.ViewWithFragmentC {
    public final SingletonCImpl singletonCImpl;

    /**
     * Self-reference, so code that builds children can pass this component the same way it passes
     * ancestor fields.
     */
    public final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * The Fragment argument to the constructor is not kept; the component only records its
   * ancestors.
   */
  public static final class FragmentCImpl extends HiltComponents.FragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Empty body: this component injects no members into SettingsFragment.
     */
    @Override
    public void inject(SettingsFragment settingsFragment) {
    }

    @Override
    public void inject(VmFragment vmFragment) {
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so a fragment's view model factory uses the same key
      // set as its activity's and a ViewModelCBuilder for the same retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Each call returns a new builder with this fragment component as the parent.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  public static final class ViewCImpl extends HiltComponents.ViewC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * One instance per ViewModelCBuilder.build(); it exposes the view model provider map that Hilt's
   * factory looks up by key.
   */
  public static final class ViewModelCImpl extends HiltComponents.ViewModelC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ViewModelCImpl viewModelCImpl = this;

    /**
     * Set by initialize during construction; not wrapped in DoubleCheck.
     */
    public Provider<VmActivationViewModel> vmActivationViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // Runs in the constructor so the provider exists before getHiltViewModelMap can be called.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandle savedStateHandleParam,
        final dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      // The savedStateHandle and lifecycle arguments are not used by any binding here; without
      // DoubleCheck, every get() builds a new VmActivationViewModel.
      this.vmActivationViewModelProvider = new SwitchingProvider<VmActivationViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
    }

    /**
     * The map is rebuilt on each call and keyed by fully qualified class name. Two entries point
     * at singleton providers, so AppSettingsViewModel and VmViewModel are the same objects for
     * every view model component under one SingletonCImpl, while a VmActivationViewModel lookup
     * constructs a new instance each time. The raw Provider casts let typed providers sit in a Map
     * of Provider<ViewModel>.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return dagger.internal.MapBuilder.<String, Provider<ViewModel>>newMapBuilder(3)
          .put("com.galtator.virtual.viewmodel.AppSettingsViewModel", (Provider) singletonCImpl.appSettingsViewModelProvider)
          .put("com.galtator.virtual.viewmodel.VmActivationViewModel", (Provider) vmActivationViewModelProvider)
          .put("com.galtator.virtual.vmos.VmViewModel", (Provider) singletonCImpl.vmViewModelProvider)
          .build();
    }

    /**
     * Dispatches on id to pick which binding get() constructs; this component defines only id 0.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: the provider made in initialize has id 0, so get() takes case 0 and builds
        // VmActivationViewModel from the singleton component.
        switch (id) {
          case 0: // com.galtator.virtual.viewmodel.VmActivationViewModel 
          // provideDataStore is called directly, so every new VmActivationViewModel runs
          // VmActivationDataStoreProvider.provide again. The AppSettingsViewModel comes from the
          // singleton provider.
          return (T) new VmActivationViewModel(singletonCImpl.provideDataStore(), singletonCImpl.appSettingsViewModelProvider.get());

          // Any other id throws AssertionError carrying that id, since no binding is assigned to
          // it.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * The parent of the activity and view model components; its only binding is the retained
   * lifecycle.
   */
  public static final class ActivityRetainedCImpl extends HiltComponents.ActivityRetainedC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public Provider<dagger.hilt.android.ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    public final void initialize() {
      // DoubleCheck makes the lifecycle one object per ActivityRetainedCImpl; the first get() runs
      // the factory, and later calls return the cached value.
      this.activityRetainedLifecycleProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<dagger.hilt.android.ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder(
        ) {
      // A new builder on each call, with this retained component shared by every activity
      // component it produces.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle(
        ) {
      // Returns the same cached lifecycle on every call for this retained component.
      return activityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch scheme as the other SwitchingProviders, scoped to the retained component.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Delegates construction to Hilt's lifecycle module factory; caching is done by the
          // DoubleCheck wrapper, not here.
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * The Activity passed in is not stored; the three inject methods have empty bodies, so no
   * members are set on those activities.
   */
  public static final class ActivityCImpl extends HiltComponents.ActivityC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectVmRenderActivity(VmRenderActivity arg0) {
    }

    @Override
    public void injectMainActivity(MainActivity arg0) {
    }

    @Override
    public void injectSplashActivity(SplashActivity arg0) {
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      // Builds a new InternalFactoryFactory on each call, pairing the current view model key set
      // with a fresh ViewModelCBuilder tied to this retained component.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder(
        ) {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public Set<String> getViewModelKeys() {
      // Gathers one key from each of the three view model KeySet classes; the set is rebuilt on
      // every call.
      return dagger.internal.SetBuilder.<String>newSetBuilder(3).add(AppSettingsViewModelKeySet.provideKey()).add(VmActivationViewModelKeySet.provideKey()).add(VmViewModelKeySet.provideKey()).build();
    }
  }

  /**
   * Keeps only the singleton reference; the Service passed to the constructor is not stored.
   */
  public static final class ServiceCImpl extends HiltComponents.ServiceC {
    public final SingletonCImpl singletonCImpl;

    public final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Root component: it keeps the ApplicationContextModule and the four singleton providers that
   * all child components reach through their singletonCImpl field.
   */
  public static final class SingletonCImpl extends HiltComponents.SingletonC {
    public final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    public final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field is assigned once in initialize and wrapped in DoubleCheck, so its value
     * is built on first get() and reused.
     */
    public Provider<DataStore<Preferences>> dataStoreProvider;

    public Provider<AppSettingsRepository> repositoryProvider;

    public Provider<AppSettingsViewModel> appSettingsViewModelProvider;

    public Provider<VmViewModel> vmViewModelProvider;

    private SingletonCImpl(dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // Must run before any provider is used; SwitchingProvider reads these sibling fields only
      // when get() runs, so their assignment order inside initialize does not matter.
      initialize(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      // Example chain: vmViewModelProvider.get() hits case 3, which calls
      // appSettingsViewModelProvider.get() (case 2), which calls repositoryProvider.get() (case
      // 0), which calls dataStoreProvider.get() (case 1). A second vmViewModelProvider.get()
      // returns the cached VmViewModel without running any of these cases.
      this.dataStoreProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 1));
      this.repositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<AppSettingsRepository>(singletonCImpl, 0));
      this.appSettingsViewModelProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<AppSettingsViewModel>(singletonCImpl, 2));
      this.vmViewModelProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<VmViewModel>(singletonCImpl, 3));
    }

    @Override
    public void injectMainApplication(MainApplication mainApplication) {
      injectApp(mainApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Always empty, because this component contributes no Boolean to this set.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder(
        ) {
      // Each call gives a new builder, and therefore a new retained component, under this
      // singleton.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    @CanIgnoreReturnValue
    public final MainApplication injectApp(MainApplication instance) {
      // repositoryProvider is cached, so the application receives the same AppSettingsRepository
      // that AppSettingsViewModel is built with.
      MainApplicationMembersInjector.injectAppSettingsRepository(instance, repositoryProvider.get());
      return instance;
    }

    /**
     * The result is not kept in a field, so every call runs VmActivationDataStoreProvider.provide.
     * dataStoreProvider uses PreferencesDataStoreProvider instead.
     */
    public final DataStore<Preferences> provideDataStore() {
      // The Context comes from the ApplicationContextModule supplied to the Builder.
      return VmActivationDataStoreProvider.provide(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Dispatches on id to the singleton bindings; the ids 0 to 3 are fixed in initialize and do
     * not follow field order.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.galtator.virtual.repository.AppSettingsRepository 
          // Goes through the cached dataStoreProvider, so every repository built here would share
          // one DataStore instance.
          return (T) new AppSettingsRepository(singletonCImpl.dataStoreProvider.get());

          case 1: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          // Builds the preferences DataStore from the application Context held by
          // applicationContextModule.
          return (T) PreferencesDataStoreProvider.provide(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.galtator.virtual.viewmodel.AppSettingsViewModel 
          // Uses both the Application from the module and the cached repository, so case 0 and
          // then case 1 run first if they are not cached yet.
          return (T) AppSettingsViewModelProvider.provide(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.repositoryProvider.get());

          case 3: // com.galtator.virtual.vmos.VmViewModel 
          // Depends on the cached AppSettingsViewModel, so VmViewModel and the settings view model
          // map entry share one AppSettingsViewModel.
          return (T) VmViewModelProvider.provide(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.appSettingsViewModelProvider.get());

          // Reached only for an id that initialize never assigns.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
