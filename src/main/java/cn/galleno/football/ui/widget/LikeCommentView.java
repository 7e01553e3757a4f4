/*
 * Shows a like count, a grid of liker avatars and a comment count for a detail page, all inflated
 * from one layout. bindLikes stores the like array and registers this view as the grid's content
 * hook. The grid then calls back through the hook methods for the item count, a square cell height
 * and one avatar view per index. Each avatar opens the member card screen for that liker when
 * tapped.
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

public class LikeCommentView extends FrameLayout implements GridAutoLayout.ContentHook {
	private TextView likeCountText;
	private GridAutoLayout likeGrid;
	private TextView commentCountText;
	private JSONArray likes;

	public LikeCommentView(Context context) {
		super(context);

		initView(context);
	}

	public LikeCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_detail_like, this);

		this.likeCountText = (TextView) findViewById(R.id.tv_like_count);
		this.likeGrid = (GridAutoLayout) findViewById(R.id.grid);
		this.commentCountText = (TextView) findViewById(R.id.tv_comment_count);
	}

	/**
	 * 绑定点赞列表，有点赞时切换 RequestListenPage 到下一页
	 * 
	 * @param likes 点赞用户列表
	 * @param rlp 所在页面
	 */
	public void bindLikes(JSONArray likes, RequestListenPage rlp) {
		// likes must not be null; the array is kept because getView and getItemCount read it
		// later, when the grid lays out its cells.
		this.likes = likes;

		if (likes.length() > 0) {
			// The page only advances when there is at least one like; with an empty array it stays
			// where it is and both like widgets are hidden.
			rlp.showNext();

			likeCountText.setVisibility(VISIBLE);
			likeGrid.setVisibility(VISIBLE);
			likeCountText.setText(likes.length() + "次赞");
			likeGrid.setContentHook(this);
		} else {
			likeCountText.setVisibility(GONE);
			likeGrid.setVisibility(GONE);
		}
	}

	/**
	 * A count of zero or less hides the label rather than showing 0.
	 */
	public void setCommentCount(int count) {
		if (count > 0) {
			commentCountText.setVisibility(VISIBLE);
			commentCountText.setText(count + "条评论");
		} else {
			commentCountText.setVisibility(GONE);
		}
	}

	@Override
	public View getView(ViewGroup parent, int childSize, int index) {
		// Called once per grid cell with index below getItemCount, so it reads the array stored by
		// the most recent bindLikes.
		final JSONObject item = likes.getJSONObject(index);
		CircleImageView circleImageView = new CircleImageView(getContext());

		// The default face shows until the loader delivers the image, which is fitted to the
		// square cell side.
		circleImageView.setImageResource(R.drawable.face_default);
		Singletons.get(ImageLoader.class) 
				.getRequest(item.getString("face_s"))
				.into(circleImageView)
				.fitHeight(childSize).fitWidth(childSize)
				.placeholder(R.drawable.face_default).commit();
		circleImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast needs the view to live in an Activity context; the tapped item's u_id
				// is passed as the user id extra.
				Activity context = (Activity) v.getContext();
				
				context.startActivity(new Intent(context, MemberCardActivity.class)
						.putExtra(IntentKeys.USER_ID, item.getInt("u_id")));
			}
		});

		return circleImageView;
	}

	@Override
	public int getItemHeight(int childSize) {
		// Returning the width as the height makes every cell square.
		return childSize;
	}

	@Override
	public int getItemCount() {
		return likes == null ? 0 : likes.length();
	}

	@Override
	public void onMeasured(int type, int value) {
		
	}
}
