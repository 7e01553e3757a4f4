/*
 * Shows the signed-in user's profile page: avatar, cover, name, id and match statistics, reloaded
 * from the session's user info on every onStart, plus an unread-message badge. Most clicks simply
 * open a related activity. Tapping the avatar registers this fragment as the hook on the shared
 * BackgroundImageSelectHandler and opens the image selector; the chosen file comes back through
 * onSelectImage, where it is shown and uploaded. Once the cover bitmap arrives, loadCover renders
 * the cover view into a bitmap sized like shadowView and passes it to the host, which the code
 * casts to MainActivity in onCreateView.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.chat.ChatModel;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.activity.BaseSelectImageActivity;
import cn.galleno.football.ui.activity.EditUserInfoActivity;
import cn.galleno.football.ui.activity.MainActivity;
import cn.galleno.football.ui.activity.MatchListActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.activity.MessageActivity;
import cn.galleno.football.ui.activity.SettingActivity;
import cn.galleno.football.ui.activity.UserDataActivity;
import cn.galleno.football.ui.activity.UserTimeActivity;

import java.io.File;
import java.util.List;

import lib.android.model.bitmap.LoadHook;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.widget.CircleImageView;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener,
		ImageSelectHook {

	private TextView nameText;
	private TextView idText;
	private CircleImageView avatarView;

	private TextView matchCountText;
	private TextView trainCountText;
	private TextView respondRateText;
	private TextView winRateText;
	private ImageView coverImage;
	private View shadowView;

	private TextView unreadText;
	/**
	 * Kept so the badge can be applied again in onResume, since setUnreadCount may run before the
	 * views exist.
	 */
	private String unreadCount;

	/**
	 * Set by casting the host in onCreateView; loadCover later hands it the rendered cover.
	 */
	private MainActivity mainActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The shared handler receives this fragment as its hook as soon as the view is built, so
		// selection results reach onSelectImage.
		Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(
				this);
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		view.findViewById(R.id.tab_edit).setOnClickListener(this);
		view.findViewById(R.id.tab_user_data).setOnClickListener(this);
		view.findViewById(R.id.tab_user_card).setOnClickListener(this);
		view.findViewById(R.id.tab_team_moment).setOnClickListener(this);
		view.findViewById(R.id.tab_team_match).setOnClickListener(this);
		view.findViewById(R.id.tab_set).setOnClickListener(this);
		view.findViewById(R.id.tab_team_share).setOnClickListener(this);
		view.findViewById(R.id.tab_team_message).setOnClickListener(this);
		avatarView = ((CircleImageView) view.findViewById(R.id.civ_icon));
		avatarView.setOnClickListener(this);
		nameText = ((TextView) view.findViewById(R.id.tv_name));
		unreadText = (TextView) view.findViewById(R.id.tv_msg_num);
		idText = ((TextView) view.findViewById(R.id.tv_id));

		matchCountText = ((TextView) view.findViewById(R.id.tv_user_match));
		trainCountText = ((TextView) view.findViewById(R.id.tv_user_train));
		respondRateText = ((TextView) view
				.findViewById(R.id.tv_user_respond_rate));
		winRateText = ((TextView) view.findViewById(R.id.tv_user_win_rate));
		coverImage = (ImageView) view.findViewById(R.id.tab_user);
		shadowView = view.findViewById(R.id.v_shadow);

		mainActivity = (MainActivity) getActivity();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setUnreadCount(unreadCount);
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
		// Null, empty and "0" all hide the badge; INVISIBLE keeps its layout space reserved.
		if (!TextUtils.isEmpty(unreadCount) && !"0".equals(unreadCount)) {
			// unreadText is null before onCreateView, in which case only the value is stored.
			if (unreadText != null) {
				unreadText.setText(unreadCount);
				unreadText.setVisibility(View.VISIBLE);
			}
		} else if (unreadText != null)
			unreadText.setVisibility(View.INVISIBLE);
	}

	private void loadUserInfo() {
		// Nothing is loaded when logged out, so the views keep whatever they showed before.
		if (AppSession.getInstance().isLogined())
			try {
				JSONObject user = AppSession.getInstance().getClient().getUserInfo();
				// The medium face image is scaled to 90x90, with the default face shown until it
				// loads.
				Singletons
						.get(ImageLoader.class)
						.getRequest(user.getString("face_m"))
						.into(avatarView).fitSize(90, 90)
						.placeholder(R.drawable.face_default).commit();
				Singletons
						.get(ImageLoader.class)
						.getRequest(user.getString("cover"))
						.load(new LoadHook() {
							@Override
							public boolean onStartLoading() {
								return true;
							}

							@Override
							public void onShow(Bitmap bitmap) {
								// The loaded cover is shown first, and then loadCover copies it
								// into the shadow bitmap.
								coverImage.setImageBitmap(bitmap);
								loadCover();
							}

							@Override
							public void onError() {
							}

							@Override
							public boolean isAbort() {
								return false;
							}
						}).fitSize(1f, 200f).placeholder(R.drawable.bg_user)
						.commit();
				nameText.setText(user.getString("nick"));
				idText.setText("绿茵ID："
						+ user.optString("user_number"));
				matchCountText.setText(user.getString("format_num"));
				trainCountText.setText(user.getString("train_num"));
				// The rates are shown with a percent sign appended, e.g. "85" is displayed as
				// "85%".
				respondRateText.setText(user.getString("respond_rate")
						+ "%");
				winRateText.setText(user.getString("win_rate") + "%");
			} catch (CheckedNullPointerException e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
	}

	private void loadCover() {
		// The rendering waits for the next pre-draw pass so shadowView has been measured by then.
		coverImage.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself first, so each loadCover call renders only
						// once.
						coverImage.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// After an unspecified measure, the view is laid out to shadowView's
						// measured size, so the drawing cache has the same dimensions as the
						// shadow area.
						coverImage.measure(
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED));
						coverImage.layout(0, 0,
								shadowView.getMeasuredWidth(),
								shadowView.getMeasuredHeight());

						coverImage.buildDrawingCache();

						Bitmap bitmap = coverImage.getDrawingCache();
						mainActivity.setShadowBitmap(bitmap, shadowView);
						// Returning true lets the pending draw go ahead.
						return true;
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		loadUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_icon:
			// The hook is set again on each tap, so results come back here even if the shared
			// handler's hook was replaced after onCreateView.
			Singletons.get(BackgroundImageSelectHandler.class)
					.setImageSelectHook(this);
			startActivity(new Intent(getActivity(), BaseSelectImageActivity.class));
			break;
		case R.id.tab_edit:
			startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
			break;
		case R.id.tab_user_data:
			startActivity(new Intent(getActivity(), UserDataActivity.class));
			break;
		case R.id.tab_user_card:
			startActivity(new Intent(getActivity(), MemberCardActivity.class));
			break;
		case R.id.tab_team_match:
			startActivity(new Intent(getActivity(), MatchListActivity.class)
					.putExtra(IntentKeys.TYPE, 0).putExtra(IntentKeys.IS_MINE, true));
			break;
		case R.id.tab_team_moment:
			startActivity(new Intent(getActivity(), UserTimeActivity.class));
			break;
		case R.id.tab_team_message:
			// The badge extra is the total unread count minus the chat unread count, e.g. "12"
			// with 5 unread chats gives 7; an empty count starts from 0. The request code is 9.
			startActivityForResult(new Intent(getActivity(),
					MessageActivity.class).putExtra(IntentKeys.NOTICE_BADGE,
					(TextUtils.isEmpty(unreadCount) ? 0 : Integer.parseInt(unreadCount))
							- Singletons.get(ChatModel.class)
									.getTotalUnreadCount()), 9);
			break;
		case R.id.tab_team_share:
			ShareDialog dialog = new ShareDialog(getActivity());
			dialog.setShareContent(
					getString(R.string.app_name),
					"业余球员也能踢出职业范！我和队友们在绿茵时刻等你，不见不散。",
					null,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.logo_r),
					"http://www.pitchmoments.example/");
			dialog.show();
			break;
		case R.id.tab_set:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		}

	}

	@Override
	public void onSelectImage(File image) {
		// The picked file is shown at once, before recordFiles uploads it under the three face
		// size keys.
		Singletons.get(ImageLoader.class).getRequest(image).into(avatarView)
				.fitSize(90, 90).placeholder(R.drawable.face_default).commit();

		try {
			AppSession.getInstance().getClient().recordFiles(1, image,
					"face_b", "face_m", "face_s");
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
	}

	@Override
	public void onSelectImages(List<File> images) {
	}

	@Override
	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public ImageCrop customizeImageCrop(ImageCrop crop) {
		// The crop is forced to a square and written out at 1125x1125 without face detection.
		return crop.keepScale().noFaceDetection().setAspect(1, 1).setOutput(1125, 1125);
	}
}
