/*
 * Connects a binding fragment to Hilt. Each onAttach overload first builds the component context
 * wrapper, then calls the subclass's inject. getContext and the layout inflater both hand out that
 * wrapper, so views and lookups see the fragment component. The component manager is made lazily,
 * once, under a lock.
 */
package com.galtator.virtual.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * What the Hilt bases of the fragments share: injection when attached, the context wrapped in the fragment
 * component's, and the graph's view-model factory.
 */
public abstract class HiltCompatFragment<B extends ViewBinding> extends BaseCompatFragment<B> implements GeneratedComponentManagerHolder {
  /**
   * Built on the first attach and then reused; the code shown never clears it.
   */
  private ContextWrapper componentContext;

  private boolean disableGetContextFix;

  /**
   * Declared volatile so the double-checked creation in componentManager publishes a fully built
   * manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  public HiltCompatFragment() {
    super();
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  @SuppressWarnings("deprecation")
  @CallSuper
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    initializeComponentContext();
    inject();
  }

  /**
   * super.getContext() is the host's own context. Because of the null check, later attaches keep
   * the first wrapper.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Once detached, this returns null, unless the fix is disabled; in that case the wrapper kept
    // from earlier is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through this inflater get the fragment component's context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  /**
   * Runs on every attach after the context is set up, so implementations must cope with being
   * called repeatedly.
   */
  protected abstract void inject();

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
