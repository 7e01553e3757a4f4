/*
 * Shows a post's likes as a grid of circular face images, with like-count and comment-count
 * labels, and opens a member card when a face is tapped. showLikes stores the likes and registers
 * this view as the grid's content hook. The grid then pulls its cells through getItemCount,
 * getItemHeight and getView, and getView reads the stored array by position. When there are likes,
 * showLikes also advances the given RequestListenPage with showNext.
 */
package cn.galleno.football.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MemberCardActivity;

import lib.android.widget.CircleImageView;
import lib.android.widget.GridAutoLayout;
import lib.android.widget.RequestListenPage;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class DetailLikeView extends FrameLayout implements GridAutoLayout.ContentHook {

	private TextView likeCountView;
	private TextView commentCountView;
	private GridAutoLayout gridLayout;

	/**
	 * Set by showLikes and read by the grid callbacks; it stays null until the first showLikes,
	 * which getItemCount counts as zero cells.
	 */
	private JSONArray likeArray;

	public DetailLikeView(Context context) {
		super(context);
		initView(context);
	}

	public DetailLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_detail_like, this);

		likeCountView = (TextView) findViewById(R.id.tv_like_count);
		gridLayout = (GridAutoLayout) findViewById(R.id.grid);
		commentCountView = (TextView) findViewById(R.id.tv_comment_count);
	}

	/**
	 * likes must not be null, since length() is called on it at once. An empty array hides the
	 * count and the grid and leaves listenPage alone; three likes show "3次赞".
	 */
	public void showLikes(JSONArray likes, RequestListenPage listenPage) {
		likeArray = likes;

		if (likes.length() > 0) {
			listenPage.showNext();

			likeCountView.setVisibility(VISIBLE);
			gridLayout.setVisibility(VISIBLE);

			likeCountView.setText(likes.length() + "次赞");
			// The hook is registered only on the non-empty branch; for an empty list the grid is
			// hidden instead.
			gridLayout.setContentHook(this);
		} else {
			likeCountView.setVisibility(GONE);
			gridLayout.setVisibility(GONE);
		}
	}

	/**
	 * Zero or a negative count hides the label rather than showing "0条评论".
	 */
	public void setCommentCount(int count) {
		if (count > 0) {
			commentCountView.setVisibility(VISIBLE);
			commentCountView.setText(count + "条评论");
		} else {
			commentCountView.setVisibility(GONE);
		}
	}

	@Override
	public View getView(ViewGroup viewGroup, int itemWidth, int position) {
		// position indexes likeArray directly, so it must stay below getItemCount.
		final JSONObject item = likeArray.getJSONObject(position);

		CircleImageView view = new CircleImageView(getContext());
		view.setImageResource(R.drawable.face_default);

		// The image is square and sized to the cell width, which getItemHeight also takes as the
		// cell height.
		Singletons.get(ImageLoader.class)
				.getRequest(item.getString("face_s"))
				.into(view)
				.fitHeight(itemWidth)
				.fitWidth(itemWidth)
				.placeholder(R.drawable.face_default)
				.commit();

		// The view's context is cast to Activity, so this widget must be created with an Activity
		// context. The "u_id" of the captured item is passed as the user id.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = (Activity) view.getContext();
				activity.startActivity(new Intent(activity,
						MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
						item.getInt("u_id")));
			}
		});

		return view;
	}

	@Override
	public int getItemHeight(int itemWidth) {
		// Each cell is as tall as it is wide, so the faces are square.
		return itemWidth;
	}

	@Override
	public int getItemCount() {
		return likeArray == null ? 0 : likeArray.length();
	}

	@Override
	public void onMeasured(int type, int value) {

	}
}
