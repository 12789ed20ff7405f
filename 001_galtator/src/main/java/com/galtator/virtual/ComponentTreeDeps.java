package com.galtator.virtual;

/**
 * Ties DaggerAppComponent to the inputs it was built from. There are three lists: 31 aggregated
 * dependencies (13 of the app, then 18 of hilt-android), 15 component definitions and one
 * root. Each entry is a class literal, so renaming or removing a listed class stops this file from
 * compiling. The lists must change whenever Hilt modules, entry points or components are added or
 * dropped.
 */
@dagger.hilt.internal.componenttreedeps.ComponentTreeDeps(
    aggregatedDeps = {
      com.galtator.virtual.ApplicationInjector.class,
      com.galtator.virtual.repository.AppModule.class,
      com.galtator.virtual.ui.MainActivityInjector.class,
      com.galtator.virtual.ui.activities.SplashActivityInjector.class,
      com.galtator.virtual.ui.activities.VmRenderActivityInjector.class,
      com.galtator.virtual.ui.fragments.SettingsFragmentInjector.class,
      com.galtator.virtual.ui.fragments.VmFragmentInjector.class,
      com.galtator.virtual.viewmodel.AppSettingsViewModelHiltModule.AppSettingsViewModelBindsModule.class,
      com.galtator.virtual.viewmodel.AppSettingsViewModelHiltModule.AppSettingsViewModelKeyModule.class,
      com.galtator.virtual.viewmodel.VmActivationViewModelHiltModule.VmActivationViewModelBindsModule.class,
      com.galtator.virtual.viewmodel.VmActivationViewModelHiltModule.VmActivationViewModelKeyModule.class,
      com.galtator.virtual.vmos.VmViewModelHiltModule.VmViewModelBindsModule.class,
      com.galtator.virtual.vmos.VmViewModelHiltModule.VmViewModelKeyModule.class,
      hilt_aggregated_deps._dagger_hilt_android_flags_FragmentGetContextFix_FragmentGetContextFixEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_flags_HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_DefaultViewModelFactories_ActivityEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_DefaultViewModelFactories_FragmentEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltViewModelFactory_ViewModelFactoriesEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_lifecycle_HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_ActivityComponentManager_ActivityComponentBuilderEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_FragmentComponentManager_FragmentComponentBuilderEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_ServiceComponentManager_ServiceComponentBuilderEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_ViewComponentManager_ViewComponentBuilderEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_managers_ViewComponentManager_ViewWithFragmentComponentBuilderEntryPoint.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_modules_ApplicationContextModule.class,
      hilt_aggregated_deps._dagger_hilt_android_internal_modules_HiltWrapper_ActivityModule.class
    },
    defineComponentDeps = {
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ActivityComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ActivityRetainedComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_FragmentComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ServiceComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ViewComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ViewModelComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_components_ViewWithFragmentComponent.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ActivityComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ActivityRetainedComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_FragmentComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ServiceComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ViewComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ViewModelComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_android_internal_builders_ViewWithFragmentComponentBuilder.class,
      dagger.hilt.processor.internal.definecomponent.codegen._dagger_hilt_components_SingletonComponent.class
    },
    rootDeps = MainApplication.class
)
public final class ComponentTreeDeps {}
