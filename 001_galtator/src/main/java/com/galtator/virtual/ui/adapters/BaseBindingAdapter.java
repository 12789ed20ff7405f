/*
 * RecyclerView calls the final onBindViewHolder overloads; they reattach the click listeners to
 * the row and hand the subclass the item from getItem, so subclasses implement only createBinding
 * and the three-argument bind. A bind with payloads goes to onBindViewHolderWithPayloads, which
 * does a full bind unless overridden. setItems swaps the list reference without notifying.
 */
package com.galtator.virtual.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.List;

/**
 * A RecyclerView adapter over a list it keeps by reference (callers edit it and notify), with a
 * binding per row and item click / long-click listeners. getItem is null outside the list.
 */
public abstract class BaseBindingAdapter<T, B extends ViewBinding> extends RecyclerView.Adapter<BindingHolder<B>> {
  public interface OnItemClickListener {
    void onItemClick(@NonNull BaseBindingAdapter<?, ?> adapter, @NonNull View view, int position);
  }

  public interface OnItemLongClickListener {
    boolean onItemLongClick(@NonNull BaseBindingAdapter<?, ?> adapter, @NonNull View view, int position);
  }

  @NonNull
  private List<T> items;
  @Nullable
  private OnItemClickListener clickListener;
  @Nullable
  private OnItemLongClickListener longClickListener;

  public BaseBindingAdapter(@NonNull List<T> data) {
    this.items = data;
  }

  @NonNull
  public abstract B createBinding(@NonNull ViewGroup parent, int viewType);

  /**
   * item is null when the position is outside the list, as for an extra row such as an add tile.
   */
  public abstract void onBindViewHolder(@NonNull BindingHolder<B> holder, int position, @Nullable T item);

  /** A bind with payloads; by default a full bind. */
  public void onBindViewHolderWithPayloads(@NonNull BindingHolder<B> holder, int position, @Nullable T item,
      @NonNull List<Object> payloads) {
    onBindViewHolder(holder, position, item);
  }

  @NonNull
  @Override
  public BindingHolder<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new BindingHolder<>(createBinding(parent, viewType));
  }

  @Override
  public final void onBindViewHolder(@NonNull BindingHolder<B> holder, int position) {
    // Listeners are attached here on every bind, so a listener set or cleared after rows are bound
    // reaches those rows only at their next bind, and a recycled view never keeps one from an
    // earlier row.
    bindListeners(holder);
    onBindViewHolder(holder, position, getItem(position));
  }

  @Override
  public final void onBindViewHolder(@NonNull BindingHolder<B> holder, int position, @NonNull List<Object> payloads) {
    // An empty payload list means a full bind.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      bindListeners(holder);
      onBindViewHolderWithPayloads(holder, position, getItem(position), payloads);
    }
  }

  // The position is read when the click happens, so it is right after items moved.
  private void bindListeners(BindingHolder<B> holder) {
    // A null listener clears any one left on the recycled view; the lambda rechecks the field
    // because it may have been cleared since the bind.
    holder.itemView.setOnClickListener(clickListener == null ? null : v -> {
      // NO_POSITION while the row is being removed or before layout; such clicks are dropped.
      int position = holder.getBindingAdapterPosition();
      if (position != RecyclerView.NO_POSITION && clickListener != null) {
        clickListener.onItemClick(this, v, position);
      }
    });
    holder.itemView.setOnLongClickListener(longClickListener == null ? null : v -> {
      int position = holder.getBindingAdapterPosition();
      // Returns false, leaving the long click unconsumed, when there is no position or no
      // listener.
      return position != RecyclerView.NO_POSITION && longClickListener != null
          && longClickListener.onItemLongClick(this, v, position);
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Nullable
  public T getItem(int position) {
    // Out of range, negatives included, gives null rather than throwing: with 3 items, position 3
    // gives null.
    return position >= 0 && position < items.size() ? items.get(position) : null;
  }

  @NonNull
  public List<T> getItems() {
    return items;
  }

  /**
   * Does not notify; call a notify method after it.
   */
  public void setItems(@NonNull List<T> items) {
    this.items = items;
  }

  public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
    this.clickListener = listener;
  }

  public void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
    this.longClickListener = listener;
  }
}
