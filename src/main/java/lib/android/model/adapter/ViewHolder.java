package lib.android.model.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.android.R;

/**
 * The views of one list row, found by id once and cached. The holder is kept on the row's root
 * view under the tag key R.id.tag_view_holder, so the views' own tags stay free (the image loader
 * tags its ImageViews).
 */
public class ViewHolder {

    private final View convertView;
    private final int viewType;
    private final SparseArray<View> views = new SparseArray<View>();
    private int position;
    private Object extra;
    /**
     * The item last bound to this row by a complex item adapter.
     */
    ComplexItem<?> item;

    private ViewHolder(View convertView, int viewType) {
        this.convertView = convertView;
        this.viewType = viewType;
    }

    /**
     * The holder for the row at position: the one of convertView when it holds a row of the same
     * view type and hook.onRebind agrees, otherwise a new row from hook.getItemView or, when that is
     * null, inflated from hook.getItemViewId into parent.
     */
    public static ViewHolder get(View convertView, ViewGroup parent, int position, ViewHolderHook hook) {
        int viewType = hook.getItemViewType(position);
        Object tag = convertView == null ? null : convertView.getTag(R.id.tag_view_holder);
        ViewHolder holder;
        if (tag instanceof ViewHolder && ((ViewHolder) tag).viewType == viewType
                && hook.onRebind((ViewHolder) tag, position)) {
            holder = (ViewHolder) tag;
        } else {
            View view = hook.getItemView(viewType);
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(hook.getItemViewId(viewType), parent, false);
            }
            holder = new ViewHolder(view, viewType);
            view.setTag(R.id.tag_view_holder, holder);
        }
        holder.position = position;
        return holder;
    }

    /**
     * The row's root view, returned from the adapter's getView.
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * The position the row was last bound to.
     */
    public int getPosition() {
        return position;
    }

    /**
     * The view with the id inside the row (or the root itself), or null when there is none.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    /**
     * Any object kept with the row across rebinds.
     */
    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
