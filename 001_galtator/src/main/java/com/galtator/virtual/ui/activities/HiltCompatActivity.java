/*
 * Each activity base supplies inject(), and this class runs it from the context-available
 * callback, which ComponentActivity dispatches in onCreate, so fields are injected by the time
 * super.onCreate returns. The ActivityComponentManager is built lazily on first request, and
 * generatedComponent() goes through it, so the casts in the subclasses' inject() rely on that
 * component. View models made through the default factory come from Hilt's activity factory,
 * wrapped around the platform one.
 */
package com.galtator.virtual.ui.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * What the Hilt bases of the activities share: the activity component, injection once the context is
 * available, and the graph's view-model factory.
 */
public abstract class HiltCompatActivity<B extends ViewBinding> extends BaseCompatActivity<B> implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  public HiltCompatActivity() {
    super();
    // Registered in the constructor so it is in place before onCreate dispatches the context.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the volatile field allows a fast unlocked read, and the second check
    // inside the lock keeps two threads from each building a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected abstract void inject();

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the platform factory so injected view models get their dependencies from the
    // activity's graph.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
