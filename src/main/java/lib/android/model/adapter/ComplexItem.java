package lib.android.model.adapter;

import android.os.Looper;

import lib.android.entity.MainHandler;
import lib.common.model.Singletons;

/**
 * A list row's item that keeps its own state across binds: one instance per data element, kept
 * by {@link ComplexItemAdapter} or {@link ComplexJsonItemAdapter}. It is active while the row it
 * was last bound to still shows it, and can redraw that row itself with notifyStateChange.
 */
public abstract class ComplexItem<T> {

    private final T data;
    private ViewHolder holder;
    private int position = -1;

    public ComplexItem(T data) {
        this.data = data;
    }

    /**
     * Fills the row with the data.
     *
     * @param recycled true when the row showed another item before this bind
     */
    protected abstract void display(ViewHolder holder, T data, boolean recycled);

    public T getData() {
        return data;
    }

    /**
     * The holder of the row this item was last bound to, or null before the first bind.
     */
    public ViewHolder getLastViewHolder() {
        return holder;
    }

    /**
     * The list position this item was last bound to, or -1 before the first bind.
     */
    public int getCurrentPosition() {
        return position;
    }

    /**
     * Whether the row this item was last bound to still shows it.
     */
    public boolean isActive() {
        return holder != null && holder.item == this;
    }

    /**
     * Redraws the item's row when it is active. May be called from any thread: off the main
     * thread the redraw is posted to it.
     */
    public void notifyStateChange() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            redraw();
        } else {
            Singletons.get(MainHandler.class).post(new Runnable() {
                @Override
                public void run() {
                    redraw();
                }
            });
        }
    }

    /**
     * Binds the item to the row at position and displays it.
     */
    void bind(ViewHolder holder, int position) {
        boolean recycled = holder.item != null && holder.item != this;
        this.holder = holder;
        this.position = position;
        holder.item = this;
        display(holder, data, recycled);
    }

    private void redraw() {
        if (isActive()) {
            display(holder, data, false);
        }
    }
}
