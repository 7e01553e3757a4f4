/*
 * Base for ranking-list fragments. onCreateView builds the subclass layout, finds the page_top
 * request page and the lv_top list in it, asks the subclass for a CachePageRequest wired to them
 * and sends it at once. That request is cancelled when the view is destroyed. The remaining
 * helpers bind parts of a row for subclass adapters: a rank badge, a field position label, and a
 * member's name and avatar, which opens that member's card.
 */
package cn.galleno.football.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.cache.CachePageRequest;

import lib.android.model.adapter.ViewHolder;
import lib.android.util.CommonUtils;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

public abstract class BaseTopFragment extends Fragment {

	private CachePageRequest requester;
	private RequestPage pageView;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout from createView must contain page_top and lv_top, since both are looked up
		// here and handed to createRequest.
		View root = createView();
		pageView = (RequestPage) root.findViewById(R.id.page_top);
		listView = (ListView) root.findViewById(R.id.lv_top);
		requester = createRequest(pageView, listView);
		requester.send();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the request sent in onCreateView once the views it was given are torn down.
		requester.cancel();
	}

	public abstract View createView();

	protected abstract CachePageRequest createRequest(RequestPage pageView,
			ListView listView);

	/**
	 * The shown rank is position + 1. For example, position 0 shows "1" with bg_top_1 at 25x28 dp
	 * from styleRankView, and position 3 shows "4" with bg_top_other at 25x25 dp and 6 dp top
	 * padding.
	 */
	public void bindRank(ViewHolder holder, int position) {
		String rank = String.valueOf(position + 1);
		TextView rankView = holder.getTextView(R.id.tv_num);
		rankView.setText(rank);

		if (position + 1 == 1) {
			styleRankView(rankView);
			rankView.setBackgroundResource(R.drawable.bg_top_1);
		} else if (position + 1 == 2) {
			styleRankView(rankView);
			rankView.setBackgroundResource(R.drawable.bg_top_2);
		} else if (position + 1 == 3) {
			styleRankView(rankView);
			rankView.setBackgroundResource(R.drawable.bg_top_3);
		} else {
			// Size and padding are set on every branch, because ListView rows are recycled and a
			// row that last showed a top-three badge would otherwise keep its size.
			ViewGroup.LayoutParams params = rankView.getLayoutParams();
			params.width = CommonUtils.dip2px(25);
			params.height = CommonUtils.dip2px(25);
			rankView.setLayoutParams(params);
			rankView.setPadding(0, CommonUtils.dip2px(6), 0, 0);
			rankView.setBackgroundResource(R.drawable.bg_top_other);
		}
	}
	
	/**
	 * Sizing shared by the top three ranks: 25 dp wide, 28 dp tall, 5 dp top padding. It edits the
	 * view's existing layout params, so the view must already be laid out in a parent.
	 */
	public void styleRankView(TextView rankView){
		ViewGroup.LayoutParams params = rankView.getLayoutParams();
		params.width = CommonUtils.dip2px(25);
		params.height = CommonUtils.dip2px(28);
		rankView.setLayoutParams(params);
		rankView.setPadding(0, CommonUtils.dip2px(5), 0, 0);
	}

	public void bindPosition(ViewHolder holder, JSONObject json) {
		// An empty field_position hides the label. Visibility is set on both branches so a
		// recycled row never keeps the previous row's state.
		String fieldPosition = json.getString("field_position");
		if(fieldPosition.equals("")){
			holder.getTextView(R.id.tv_field_position).setVisibility(View.GONE);
		}else{
			holder.getTextView(R.id.tv_field_position).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.tv_field_position).setText(json.getString("field_position"));
		}
	}

	public void bindMember(ViewHolder holder, final JSONObject json) {
		holder.getTextView(R.id.tv_name).setText(json.getString("nick"));
		// Loads the face_s image into the avatar at 45x45, showing face_default until it arrives.
		Singletons
				.get(ImageLoader.class)
				.getRequest(json.get("face_s"))
				.into(holder.getImageView(R.id.civ_face))
				.fitSize(45, 45)
				.placeholder(R.drawable.face_default)
				.commit();

		// The listener captures this row's json, so each avatar opens the card for its own u_id;
		// the view's context must be an Activity for the cast below.
		holder.getImageView(R.id.civ_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Activity activity = (Activity) arg0.getContext();
				activity.startActivity(new Intent(activity, MemberCardActivity.class)
						.putExtra(IntentKeys.USER_ID, json.getInt("u_id")));
			}
		});
	}

}
