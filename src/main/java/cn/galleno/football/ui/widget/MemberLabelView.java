/*
 * Shows one member as a circular avatar, a name and two badges. Tapping the avatar opens that
 * member's card. The text and look of both badges are set through MatchHelper.
 */
package cn.galleno.football.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MemberCardActivity;

import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;

public class MemberLabelView extends RelativeLayout {

	private CircleImageView logoView;

	private TextView nameView;

	private TextView jobView;

	private TextView leaderView;

	public MemberLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.widget_member_label, this);

		logoView = (CircleImageView) findViewById(R.id.civ_member_logo);
		nameView = (TextView) findViewById(R.id.tv_member_name);
		jobView = (TextView) findViewById(R.id.tv_member_job);
		leaderView = (TextView) findViewById(R.id.tv_team_leader);
	}

	public void settvMemberName(String name) {
		nameView.setText(name);
	}

	/**
	 * The avatar is fitted to 45 by 45 with the default face as placeholder. Each call sets a new
	 * listener with its own userId, replacing the earlier one. The click casts the context to
	 * Activity.
	 */
	public void loadLogo(String url, final int userId) {
		Singletons.get(ImageLoader.class)
				.getRequest(url)
				.into(logoView)
				.fitSize(45, 45)
				.placeholder(R.drawable.face_default)
				.commit();

		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = (Activity) view.getContext();
				activity.startActivity(new Intent(activity,
						MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
						userId));
			}
		});
	}

	/**
	 * roleId and roleName drive the badge in leaderView, and groupId and groupName the one in
	 * jobView.
	 */
	public void setRoleText(int roleId, String roleName, int groupId, String groupName) {
		MatchHelper.setRoleBadge(leaderView, roleId, roleName);
		MatchHelper.setGroupBadge(jobView, groupId, groupName);
	}

	/**
	 * false uses GONE, so the hidden badge also gives up its layout space.
	 */
	public void setRoleVisiability(boolean visiability){
		leaderView.setVisibility(visiability ? VISIBLE : GONE);
	}
}
