/*
 * A timeline item that inflates one result image and lets callers swap its drawable by resource id
 * with setImage; it has only the constructor taking attributes.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cn.galleno.football.R;

public class MatchResultView extends TimelineItemView {

	private ImageView resultImage = null;

	public MatchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.widget_match_result, this);
		resultImage = (ImageView) findViewById(R.id.iv_match_result);
	}

	public void setImage(int id) {
		resultImage.setImageResource(id);
	}

}
