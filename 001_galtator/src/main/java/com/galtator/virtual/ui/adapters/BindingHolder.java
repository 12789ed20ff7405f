/*
 * Holds the binding made by BaseBindingAdapter.createBinding, with its root as the item view, so
 * binds reach the row's views directly.
 */
package com.galtator.virtual.ui.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * A ViewHolder that keeps the binding of its row.
 */
public class BindingHolder<B extends ViewBinding> extends RecyclerView.ViewHolder {
  @NonNull
  public final B binding;

  public BindingHolder(@NonNull B binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  @NonNull
  public B getBinding() {
    return binding;
  }
}
