/*
 * Shows a flat list of board items in a RecyclerView as rows of six. Each row is a horizontal
 * LinearLayout that is emptied and refilled with new item views whenever it is bound. The row type
 * decides whether entries are Player objects or numbered anonymous markers. An item starts a drag,
 * with itself as local state, on a move once the finger has been down for over 150 ms, which is
 * the local state BoardContainerView reads. addItem and removeItem edit the list by id and refresh
 * every row.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.content.ClipData;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galleno.football.R;
import cn.galleno.football.ad.Player;
import cn.galleno.football.model.ImageLoader;

import java.util.List;

import lib.common.model.Singletons;

public class TacticalRowAdapter extends RecyclerView.Adapter {
    private static final int ITEM_SPACING_DP = 30;
    private static final String TAG_CONTAINER = "tag_container";
    private static final int COLUMNS = 6;

    private RowType type;
    private Context context;
    private int itemWidth;
    private int itemSpacing;
    /**
     * The caller's list itself, changed in place by addItem and removeItem.
     */
    private List<Object> items;

    public TacticalRowAdapter(RowType tp, Context ctx, List<Object> datasource) {
        type = tp;
        context = ctx;
        items = datasource;
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ITEM_SPACING_DP, displayMetrics);
        // Six equal columns after reserving one spacing. Example: 1080 px wide at density 3 gives
        // spacing 90 and itemWidth 165; with the 45 px left padding, a full row uses 1035 px.
        itemWidth = (displayMetrics.widthPixels - itemSpacing) / COLUMNS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((RowHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return computeRowCount();
    }

    /**
     * viewType is ignored; every row uses the same kind of container.
     */
    public RowHolder createRowHolder(ViewGroup parent, int viewType) {
        return new RowHolder(createRowContainer());
    }

    public void bindRow(RowHolder holder, int position) {
        fillRow(holder, position);
    }

    private ViewGroup createRowContainer() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(itemSpacing / 2, 0, 0, 0);
        // The tag lets RowHolder find the container, since findViewWithTag also matches the view
        // it is called on.
        container.setTag(TAG_CONTAINER);
        return container;
    }

    private int computeRowCount() {
        if (items == null) {
            return 0;
        } else {
            // Rounds up: 12 items give 2 rows, and 13 give 3.
            return items.size() % COLUMNS == 0 ? items.size() / COLUMNS : items.size() / COLUMNS + 1;
        }
    }

    private void fillRow(RowHolder holder, int position) {
        // Holders are recycled, so old item views are dropped before this row's slice is added.
        holder.rowLayout.removeAllViews();

        int startIndex = position * COLUMNS;
        int stopIndex = startIndex + COLUMNS;
        // The last row may be short: with 13 items, row 2 covers index 12 only.
        stopIndex = stopIndex > items.size() ? items.size() : stopIndex;
        for (int i = startIndex; i < stopIndex; i++) {
            TacticalItemView itemView;
            if (this.type == RowType.MEMBER) {
                itemView = new MemberItemView(context);
                ((MemberItemView) itemView).setTeamMember((Player) items.get(i));
                itemView.setLabel(((Player)items.get(i)).getNickname(), ((Player)items.get(i)).getUserId());

                ((MemberItemView) itemView).getAvatarView().setImageResource(R.drawable.face_default);
                ImageLoader imageLoader = Singletons.get(ImageLoader.class);
                imageLoader.getRequest(((Player)items.get(i)).getFaceSmall())
                        .into(((MemberItemView) itemView).getAvatarView())
                        .fitSize(32.0F, 32.0F)
                        .placeholder(R.drawable.face_default)
                        .commit();

            } else {
                itemView = new AnonymousPlayerView(context);
                // Anonymous entries are compared by their text. "1" shows the ico_fb image with an
                // empty label, and any other number N shows N-1 on the grey circle, so "5" is
                // labelled 4 and tagged "5". A non-numeric entry other than "1" makes parseInt
                // throw.
                if ("1".equals(items.get(i).toString())) {
                    itemView.setMemberInfo(items.get(i).toString());
                    ((AnonymousPlayerView)(itemView)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ((AnonymousPlayerView)(itemView)).setImageSrc(R.drawable.ico_fb);
                } else {
                    itemView.setLabel("" + (Integer.parseInt(items.get(i).toString()) - 1), items.get(i).toString());
                    ((AnonymousPlayerView)(itemView)).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((AnonymousPlayerView)(itemView)).setImageSrc(R.drawable.bg_circle_gray);
                }
            }

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(itemLayoutParams);
            // Each item gets its own listener, so downTime and dragStarted are per item.
            itemView.setOnTouchListener(new View.OnTouchListener() {

                private long downTime = 0;
                private boolean dragStarted = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Consuming the down event is what lets this listener see the later move
                        // events.
                        downTime = System.currentTimeMillis();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                        // start dragging only after the finger has been held for a moment
                        if((System.currentTimeMillis() - downTime) > 150 && !dragStarted){
                            // A move 100 ms after the down is ignored, while one at 200 ms starts
                            // the drag; dragStarted stops the same listener from starting a second
                            // drag.
                            dragStarted = true;
                            ClipData data = ClipData.newPlainText("", "");
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                            v.startDrag(data, shadowBuilder, v, 0);
                            // The item is hidden while the shadow is dragged; BoardContainerView
                            // makes it visible again when it moves it onto the board.
                            v.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }
                    return false;
                }
            });
            holder.rowLayout.addView(itemView);
        }
    }

    /**
     * Matches MEMBER rows by user id and ANONYMOUS rows by text, removes the first match only, and
     * refreshes only when something was removed.
     */
    public void removeItem(String item_id) {
        Object oj = null;
        if (items != null) {
            for (Object o : items) {
                if (type == RowType.MEMBER) {
                    if (TextUtils.equals(((Player) o).getUserId(), item_id)) {
                        oj = o;
                        break;
                    }
                } else if (type == RowType.ANONYMOUS) {
                    if (TextUtils.equals(o.toString(), item_id)) {
                        oj = o;
                        break;
                    }
                }
            }

            if (oj != null) {
                items.remove(oj);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing if an entry with this id already exists. MEMBER rows add obj and need it
     * non-null; ANONYMOUS rows add item_id itself and ignore obj.
     */
    public void addItem(String item_id, Player obj) {

        boolean isExisted = false;
        if (items != null) {
            for (Object o : items) {
                if (type == RowType.MEMBER) {
                    if (TextUtils.equals(((Player) o).getUserId(), item_id)) {
                        isExisted = true;
                        break;
                    }
                } else if (type == RowType.ANONYMOUS) {
                    if (TextUtils.equals(o.toString(), item_id)) {
                        isExisted = true;
                        break;
                    }
                }
            }
            if (!isExisted) {
                if(type == RowType.MEMBER && obj != null) {
                    items.add(obj);
                } else if(type == RowType.ANONYMOUS) {
                    items.add(item_id);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Wraps the row container that createRowContainer builds.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;

        public RowHolder(View itemView) {
            super(itemView);
            rowLayout = (LinearLayout) itemView.findViewWithTag(TAG_CONTAINER);
        }
    }

    public enum RowType {
        MEMBER(0),
        ANONYMOUS(1);

        private final int value;

        RowType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
