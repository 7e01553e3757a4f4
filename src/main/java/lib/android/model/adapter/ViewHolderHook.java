package lib.android.model.adapter;

import android.view.View;

/**
 * What {@link ViewHolder#get} asks an adapter for: the row's view type, the view or layout of a new
 * row of that type, and whether an existing row may be bound again.
 */
public interface ViewHolderHook {

    int getItemViewType(int position);

    /**
     * The layout inflated for a new row of the view type, used when getItemView returns null.
     */
    int getItemViewId(int viewType);

    /**
     * A ready view for a new row of the view type, or null to inflate getItemViewId.
     */
    View getItemView(int viewType);

    /**
     * Called before a recycled row is bound to the position; the holder still reports the position
     * it showed. false makes a new row instead.
     */
    boolean onRebind(ViewHolder holder, int position);
}
