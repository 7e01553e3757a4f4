/*
 * Shows a player as a circular avatar with a shirt number and a name, inflated from one layout.
 * The three child views are looked up once in the constructor and kept in fields. Callers load the
 * avatar through getCivMember and set the number and the name as text.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galleno.football.R;

import lib.android.widget.CircleImageView;

public class TeamMemberWithNumber extends FrameLayout {
	/**
	 * CircleImageView 球员的头像
	 */
	private CircleImageView civMember = null;
	/**
	 * 球员的号码
	 */
	private TextView memberNumberText = null;
	/**
	 * 球员的名字
	 */
	private TextView bestAppearNameText = null;
	
	public TeamMemberWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_team_member_with_number, this);
		civMember = (CircleImageView) findViewById(R.id.civ_member);
		memberNumberText = (TextView) findViewById(R.id.tv_member_number);
		bestAppearNameText = (TextView) findViewById(R.id.tv_best_appear_name);
	}

	
	public CircleImageView getCivMember() {
		return civMember;
	}

	/**
	 * 设置球员的号码
	 */
	public void settvMemberNumber(String memberNumber) {
		// The number arrives as a string and is shown exactly as given.
		memberNumberText.setText(memberNumber);
	}
	
	/**
	 * 设置球员的姓名
	 */
	public void settvMemberName(String memberName) {
		bestAppearNameText.setText(memberName);
	}
}
