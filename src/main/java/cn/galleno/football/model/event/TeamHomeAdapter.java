/*
 * An abstract ListView adapter for a team feed that a subclass supplies as a JSON array through
 * getItemArray. Each item's "type" field picks one of three row layouts, and getView fills in the
 * row through a ViewHolder. bindHeader does the avatar and timeline-line work shared by all rows.
 * getCount records the row count in itemCount, which bindHeader uses to spot the last row, so
 * getCount must run before rows are bound. Avatars and names open a member card for the item's
 * "u_id".
 */
package cn.galleno.football.model.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.teamhome.ActiveCommentPopup;
import cn.galleno.football.model.teamhome.ColoredClickableSpan;
import cn.galleno.football.model.teamhome.PicturePreviewData;
import cn.galleno.football.ui.activity.MemberCardActivity;

import lib.android.entity.SpannableText;
import lib.android.model.adapter.ViewHolder;
import lib.android.model.adapter.ViewHolderHook;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public abstract class TeamHomeAdapter extends BaseAdapter implements ViewHolderHook {
    /**
     * These values double as view types, so they must stay 0 to 2 to fit getViewTypeCount.
     */
    public static final int TYPE_TEXT = 0, TYPE_MEMBER = 1, TYPE_PICTURE = 2;
    private View rootView;
    /**
     * Set by getCount and read by bindHeader to hide the bottom line on the last row.
     */
    private int itemCount;

    public TeamHomeAdapter(View parent) {
        rootView = parent;
        init();
    }

    private void init() {
    }

    @Override
    public int getCount() {
        // A null or empty array gives 0 rows.
        int count = 0;
        if (getItemArray() != null && getItemArray().length() > 0) {
            count += getItemArray().length();
        }
        itemCount = count;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, position, this);
        switch (getItemViewType(position)) {
            case TYPE_TEXT:
                final JSONObject object = bindHeader(position, holder);
                int image = 0;
                // Feed types 5 to 8 pick a status icon. Other types falling into this row keep 0,
                // which sets no icon.
                switch (Integer.parseInt(object.getString("type"))) {
                    case 5:
                        image = R.drawable.ico_training;
                        break;
                    case 6:
                        image = R.drawable.ico_w;
                        break;
                    case 7:
                        image = R.drawable.ico_d;
                        break;
                    case 8:
                        image = R.drawable.ico_l;
                        break;
                }
                // Runs after bindHeader and overrides its avatar choice, so text rows always show
                // the icon rather than the avatar.
                holder.getView(R.id.iv_head).setVisibility(View.INVISIBLE);
                holder.getImageView(R.id.iv_face).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.iv_face).setImageResource(image);
                holder.getTextView(R.id.tv_content).setText(object.getString("content"));
                holder.getTextView(R.id.tv_time).setText(AppSession.getInstance().getClient()
                        .formatRelativeTime(object.optLong("create_time")));
                holder.getView(R.id.iv_active).setVisibility(View.GONE);
                break;
            case TYPE_MEMBER:
                final JSONObject object3 = bindHeader(position, holder);
                holder.getImageView(R.id.civ_face).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity context = (Activity) v.getContext();
                        context.startActivity(new Intent(context, MemberCardActivity.class)
                                .putExtra(IntentKeys.USER_ID, object3.getInt("u_id")));
                    }
                });
                // The nickname is a clickable span followed by the content in one text view, so
                // tapping the name also opens the member card.
                new SpannableText().append(object3.getString("nick"), new ColoredClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        Activity context = (Activity) v.getContext();
                        context.startActivity(new Intent(context, MemberCardActivity.class)
                                .putExtra(IntentKeys.USER_ID, object3.getInt("u_id")));
                    }
                }).append(object3.getString("content")).buildTo(holder.getTextView(R.id.tv_content));
                holder.getView(R.id.iv_active).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_time).setText(AppSession.getInstance().getClient()
                        .formatRelativeTime(object3.optLong("create_time")));
                break;
            case TYPE_PICTURE:
                final JSONObject object2 = bindHeader(position, holder);
                holder.getImageView(R.id.civ_face).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity context = (Activity) v.getContext();
                        context.startActivity(new Intent(context, MemberCardActivity.class)
                                .putExtra(IntentKeys.USER_ID, object2.getInt("u_id")));
                    }
                });
                holder.getTextView(R.id.tv_name).setText(object2.getString("nick"));
                holder.getTextView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity context = (Activity) v.getContext();
                        context.startActivity(new Intent(context, MemberCardActivity.class)
                                .putExtra(IntentKeys.USER_ID, object2.getInt("u_id")));
                    }
                });
                // Position and role badges come from the item's ids and labels.
                MatchHelper.setGroupBadge(holder.getTextView(R.id.tv_member_position), object2.getInt("field_position_id"), object2.getString("field_position"));
                MatchHelper.setRoleBadge(holder.getTextView(R.id.tv_member_title), object2.getInt("role_id"), object2.getString("role"));
                String locate = object2.getString("locate");
                // The bullet and location are added only when the location is non-empty; an empty
                // location leaves the time followed by a trailing space.
                holder.getTextView(R.id.tv_time).setText(String.format("%s %s", AppSession.getInstance()
                        .getClient().formatRelativeTime(object2.optLong("create_time")), locate.length() > 0 ? "• " + locate : ""));
                // An empty caption hides the text view so that no blank line shows.
                if (object2.getString("content").length() > 0) {
                    holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tv_content).setText(object2.getString("content"));
                } else {
                    holder.getView(R.id.tv_content).setVisibility(View.GONE);
                }
                // Comment controls and picture previews are bound by separate helpers from the
                // same item and holder.
                ActiveCommentPopup.bind(holder, object2);
                new PicturePreviewData(object2, holder);
                break;
        }
        return holder.getConvertView();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_TEXT;
        // Feed types 0 and 1 map to picture rows, 3 and 4 to member rows, and every other value,
        // including 2 and 5 to 8, to text rows. The "type" field must be numeric text.
        switch (Integer.parseInt(getItemObject(position).getString("type"))) {
            case 0:
            case 1:
                type = TYPE_PICTURE;
                break;
            case 3:
            case 4:
                type = TYPE_MEMBER;
                break;
        }
        return type;
    }

    @Override
    public int getItemViewId(int viewType) {
        int id = 0;
        // Maps each view type to its row layout; an unknown type gives 0.
        switch (viewType) {
            case TYPE_TEXT:
                id = R.layout.item_team_home_text;
                break;
            case TYPE_MEMBER:
                id = R.layout.item_team_home_member_text;
                break;
            case TYPE_PICTURE:
                id = R.layout.item_team_home_picture;
                break;
        }
        return id;
    }

    @Override
    public View getItemView(int type) {
        return null;
    }

    @Override
    public boolean onRebind(ViewHolder holder, int position) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    private JSONObject bindHeader(int index, ViewHolder holder) {
        JSONObject object = getItemObject(index);
        // Only items with a small face URL switch the row to the avatar and load it at 40 by 40
        // with a default face placeholder.
        if (object.has("face_s")) {
            System.out.println("error=" + object);
            holder.getImageView(R.id.iv_face).setVisibility(View.INVISIBLE);
            holder.getView(R.id.iv_head).setVisibility(View.VISIBLE);
            Singletons.get(ImageLoader.class).getRequest(object.getString("face_s")).into(holder.getImageView(R.id.civ_face))
                    .placeholder(R.drawable.face_default).fitSize(40f, 40f).commit();
        }
        // The connector lines link rows into a timeline. With 5 rows, row 0 hides the line above
        // and row 4 (itemCount - 1) hides the line below.
        if (index == 0) {
            holder.getView(R.id.line_up).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line_up).setVisibility(View.VISIBLE);
        }
        if (index == itemCount -  1) {
            holder.getView(R.id.line_down).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line_down).setVisibility(View.VISIBLE);
        }
        return object;
    }

    public JSONObject getItemObject(int position) {
        // Positions index straight into the subclass's array, so the array must not change between
        // getCount and getView.
        return getItemArray().getJSONObject(position);
    }

    public abstract JSONArray getItemArray();
}
