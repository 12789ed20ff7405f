/*
 * Defines the Dagger component tree that Hilt uses for this app. SingletonC is the root, and each
 * child component is reachable only because a builder module that names it in its subcomponents
 * attribute is installed in its parent. The chain runs from SingletonC to ActivityRetainedC and
 * ServiceC, from ActivityRetainedC to ActivityC and ViewModelC, from ActivityC to FragmentC and
 * ViewC, and from FragmentC to ViewWithFragmentC. Each subcomponent's Builder extends a generic
 * Hilt builder interface, and the matching @Binds method exposes the concrete builder under that
 * generic type, so Hilt's component managers can create a child without knowing its concrete
 * class. The injector and entry-point interfaces each component implements decide which inject and
 * lookup methods it offers.
 */
package com.galtator.virtual;

import com.galtator.virtual.repository.AppModule;
import com.galtator.virtual.ui.MainActivityInjector;
import com.galtator.virtual.ui.activities.SplashActivityInjector;
import com.galtator.virtual.ui.activities.VmRenderActivityInjector;
import com.galtator.virtual.ui.fragments.SettingsFragmentInjector;
import com.galtator.virtual.ui.fragments.VmFragmentInjector;
import com.galtator.virtual.viewmodel.AppSettingsViewModelHiltModule;
import com.galtator.virtual.viewmodel.VmActivationViewModelHiltModule;
import com.galtator.virtual.vmos.VmViewModelHiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;
import javax.inject.Singleton;

/**
 * Hilt component hierarchy of the application and the modules that bind each subcomponent builder.
 */
public final class HiltComponents {
   /**
    * Only a namespace for the nested types, and the private constructor keeps it from being
    * instantiated.
    */
   private HiltComponents() {
   }

   /**
    * Per-fragment component that injects the settings and VM fragments through its two injector
    * interfaces. It installs ViewWithFragmentBuilderModule, so it is the only parent of
    * ViewWithFragmentC.
    */
   @Subcomponent(
      modules = ViewWithFragmentBuilderModule.class
   )
   @FragmentScoped
   public abstract static class FragmentC implements SettingsFragmentInjector, VmFragmentInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
      /**
       * Hilt requests the generic FragmentComponentBuilder type rather than this interface, and
       * FragmentBuilderModule supplies that link.
       */
      @Subcomponent.Builder
      public interface Builder extends FragmentComponentBuilder {
      }
   }

   /**
    * Declares no modules of its own, so it sees only bindings inherited from FragmentC and its
    * ancestors.
    */
   @Subcomponent
   @ViewScoped
   public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
      @Subcomponent.Builder
      public interface Builder extends ViewWithFragmentComponentBuilder {
      }
   }

   /**
    * Same shape as ViewWithFragmentC, but its parent is ActivityC through ViewBuilderModule, so
    * views built here cannot see fragment-scoped bindings.
    */
   @Subcomponent
   @ViewScoped
   public abstract static class ViewC implements ViewComponent, GeneratedComponent {
      @Subcomponent.Builder
      public interface Builder extends ViewComponentBuilder {
      }
   }

   /**
    * Child of SingletonC through ServiceBuilderModule. It declares no modules and no service
    * injectors, so services get only bindings from the singleton level.
    */
   @Subcomponent
   @ServiceScoped
   public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
      @Subcomponent.Builder
      public interface Builder extends ServiceComponentBuilder {
      }
   }

   /**
    * Holds the binds modules of the three view models, while the key modules for the same view
    * models sit in ActivityRetainedC. Adding or removing a view model therefore means editing both
    * module lists.
    */
   @Subcomponent(
      modules = {AppSettingsViewModelHiltModule.AppSettingsViewModelBindsModule.class, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule.class, VmActivationViewModelHiltModule.VmActivationViewModelBindsModule.class, VmViewModelHiltModule.VmViewModelBindsModule.class}
   )
   @ViewModelScoped
   public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      public interface Builder extends ViewModelComponentBuilder {
      }
   }

   /**
    * Activity-scoped component that injects the main, splash and VM render activities. It installs
    * FragmentBuilderModule and ViewBuilderModule, which makes FragmentC and ViewC its children.
    */
   @Subcomponent(
      modules = {dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule.class, dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentBuilderModule.class, ViewBuilderModule.class}
   )
   @ActivityScoped
   public abstract static class ActivityC implements MainActivityInjector, SplashActivityInjector, VmRenderActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      public interface Builder extends ActivityComponentBuilder {
      }
   }

   /**
    * Retained across configuration changes by its scope. It installs ActivityBuilderModule and
    * ViewModelBuilderModule, so both ActivityC and ViewModelC are created from it, and it carries
    * the view-model key modules that pair with ViewModelC's binds modules.
    */
   @Subcomponent(
      modules = {AppSettingsViewModelHiltModule.AppSettingsViewModelKeyModule.class, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, ActivityBuilderModule.class, ViewModelBuilderModule.class, VmActivationViewModelHiltModule.VmActivationViewModelKeyModule.class, VmViewModelHiltModule.VmViewModelKeyModule.class}
   )
   @ActivityRetainedScoped
   public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
      @Subcomponent.Builder
      public interface Builder extends ActivityRetainedComponentBuilder {
      }
   }

   @Module(
      subcomponents = FragmentC.class
   )
   @DisableInstallInCheck
   public interface FragmentBuilderModule {
      /**
       * Aliases the concrete builder to Hilt's generic builder type. Every builder module below
       * repeats this pattern for its own subcomponent.
       */
      @Binds
      FragmentComponentBuilder bindFragmentBuilder(FragmentC.Builder builder);
   }

   @Module(
      subcomponents = ServiceC.class
   )
   @DisableInstallInCheck
   public interface ServiceBuilderModule {
      @Binds
      ServiceComponentBuilder bindServiceBuilder(ServiceC.Builder builder);
   }

   @Module(
      subcomponents = ViewC.class
   )
   @DisableInstallInCheck
   public interface ViewBuilderModule {
      @Binds
      ViewComponentBuilder bindViewBuilder(ViewC.Builder builder);
   }

   @Module(
      subcomponents = ActivityC.class
   )
   @DisableInstallInCheck
   public interface ActivityBuilderModule {
      @Binds
      ActivityComponentBuilder bindActivityBuilder(ActivityC.Builder builder);
   }

   @Module(
      subcomponents = ViewModelC.class
   )
   @DisableInstallInCheck
   public interface ViewModelBuilderModule {
      @Binds
      ViewModelComponentBuilder bindViewModelBuilder(ViewModelC.Builder builder);
   }

   @Module(
      subcomponents = ViewWithFragmentC.class
   )
   @DisableInstallInCheck
   public interface ViewWithFragmentBuilderModule {
      @Binds
      ViewWithFragmentComponentBuilder bindViewWithFragmentBuilder(ViewWithFragmentC.Builder builder);
   }

   /**
    * Installed in SingletonC. Without it there is no builder binding for the retained component,
    * and so none for anything created beneath it.
    */
   @Module(
      subcomponents = ActivityRetainedC.class
   )
   @DisableInstallInCheck
   public interface ActivityRetainedBuilderModule {
      @Binds
      ActivityRetainedComponentBuilder bindActivityRetainedBuilder(ActivityRetainedC.Builder builder);
   }

   /**
    * Root of the tree, one per application. AppModule and ApplicationContextModule supply the
    * app-wide bindings, ApplicationInjector provides application injection, and the two builder
    * modules attach the retained and service components.
    */
   @Component(
      modules = {AppModule.class, dagger.hilt.android.internal.modules.ApplicationContextModule.class, dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, ActivityRetainedBuilderModule.class, ServiceBuilderModule.class}
   )
   @Singleton
   public abstract static class SingletonC implements ApplicationInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
   }
}
