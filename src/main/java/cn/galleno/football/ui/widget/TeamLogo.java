/*
 * Inflates the team logo layout into itself and exposes its logo, clothes image and name views.
 * Each getter looks its view up by id on every call and returns null if the layout lacks that id.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;

public class TeamLogo extends FrameLayout {
	
	public TeamLogo(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_team_logo, this);
	}
	
	public ImageView getIvLogo() {
		return (ImageView) findViewById(R.id.iv_logo);
	}
	
	public ImageView getIvClothes() {
		return (ImageView) findViewById(R.id.iv_clothes);
	}
	
	public TextView getTvName() {
		return (TextView) findViewById(R.id.tv_name);
	}

}
