/*
 * Builds a board item for a known player: a circular avatar stacked above a small white name
 * label, centred in a vertical LinearLayout. The adapter sets the label and tag through the base
 * class, loads the face into getAvatarView() and stores the player through setTeamMember.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.Player;

import lib.android.widget.CircleImageView;

public class MemberItemView extends TacticalItemView {
    public MemberItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MemberItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberItemView(Context context) {
        super(context);
    }

    /**
     * Holds what Player.deepCopy returned, not the caller's object, and is null when cleared.
     */
    private Player teamMember;

    @Override
    public void initLayout() {
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        // Avatar and label each get a 1 dp margin towards the other, giving 2 dp between them; at
        // density 2 that is 2 px each.
        avatarView = new CircleImageView(getContext());
        LayoutParams pvLayoutParams = new LayoutParams(iconSize, iconSize);
        pvLayoutParams.bottomMargin = margin;
        avatarView.setLayoutParams(pvLayoutParams);
        avatarView.setImageResource(R.drawable.face_default);

        labelView = new TextView(getContext());
        // The label box height is the 14 dp label size in px, while the text itself is 11 dp.
        LayoutParams nameLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, labelSize);
        nameLayoutParams.topMargin = margin;
        labelView.setLayoutParams(nameLayoutParams);
        labelView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        SMALL_TEXT_SIZE_DP,
                        getResources().getDisplayMetrics()));
        labelView.setTextColor(Color.WHITE);

        this.addView(avatarView);
        this.addView(labelView);
    }

    public void setTeamMember(Player teamMember) {
        if(teamMember != null) {
            try {
                // If copying throws, the error is printed and the previously stored player is
                // kept.
                this.teamMember = (Player)teamMember.deepCopy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            this.teamMember = null;
        }
    }

    public Player getTeamMember() {
        return teamMember;
    }

    public ImageView getAvatarView(){
        return avatarView;
    }
}
