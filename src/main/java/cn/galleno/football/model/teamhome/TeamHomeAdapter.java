/*
 * Feeds a team home list from two abstract sources, the team JSON and the feed array, as a fixed
 * run of prefix rows followed by one row per feed item. refreshState turns the team JSON into
 * flags: invite, birthday, unconfirmed matches and upcoming matches. getCount uses those flags to
 * place the rows and records where the header and the feed begin and end. getItemViewType and
 * getItemAt read those recorded positions, so getCount must run after each data change before rows
 * are typed or bound. getView binds each row by type, with the ViewHolderHook methods naming a
 * layout per type or the prebuilt header view, and clicks share invitations or open the full match
 * list.
 */
package cn.galleno.football.model.teamhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppInstallChecker;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.CreateMatchActivity;
import cn.galleno.football.ui.activity.MatchListActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.dialog.MatchSignDialog;
import cn.galleno.football.ui.widget.TeamLogoSmall;

import com.galleno.android.lib.sharesdk.ShareManager;

import lib.android.entity.SpannableText;
import lib.android.model.adapter.ViewHolder;
import lib.android.model.adapter.ViewHolderHook;
import lib.android.widget.CircleImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 球队首页列表适配器
 */
public abstract class TeamHomeAdapter extends BaseAdapter implements OnClickListener, ShareManager.ShareCallback, ViewHolderHook {
	/**
	 * Passed in at construction; getItemView returns this same instance for TYPE_HEADER instead of
	 * a layout resource.
	 */
	private View headerView; // 头部视图
	/**
	 * Position of the header row, written only by getCount; feed item i sits at itemStartIndex + 1
	 * + i.
	 */
	private int itemStartIndex; // 动态开始标识
	/**
	 * Total row count written by getCount, so itemEndIndex - 1 is the last feed row; bindItem uses
	 * it to hide the lower connector line.
	 */
	private int itemEndIndex; // 动态结束标识

	/**
	 * True when birthday_member_list exists and has at least one entry; gates the birthday row in
	 * both getCount and getItemViewType.
	 */
	private boolean hasBirthday = false; // 生日集合

	/**
	 * Set when member_count is below 6, e.g. 5 members shows the invite row at position 0 and 6
	 * members does not.
	 */
	private boolean showInvite; // 邀请好友队员标识
	/**
	 * Adds the confirm-match reminder row to the prefix.
	 */
	private boolean hasNoCountMatch; // 未录入成绩的比赛
	/**
	 * Chooses TYPE_MATCH over TYPE_NO_MATCH for the single match row.
	 */
	private boolean hasNotStartedMatch; // 未开始的比赛

	/**
	 * Type values must stay distinct and inside 0 to getViewTypeCount() - 1, since the list
	 * recycles views by type; TYPE_CONFIRM_MATCH and TYPE_BIRTHDAY take 8 and 9 out of order.
	 */
	public static final int TYPE_INVITE = 0; // 邀请好友队员
	public static final int TYPE_HEADER = 1; // 头部
	public static final int TYPE_NO_MATCH = 2; // 无比赛信息
	public static final int TYPE_MATCH = 3; // 比赛信息
	public static final int TYPE_CONFIRM_MATCH = 8; // 确认比赛
	public static final int TYPE_TEXT = 4; // 文字
	public static final int TYPE_MEMBER_TEXT = 5; // 队员文字
	public static final int TYPE_PICTURE = 6; // 图片
	public static final int TYPE_VIDEO = 7; // 视频
	public static final int TYPE_BIRTHDAY = 9; // 生日集合

	/**
	 * refreshState runs here so the flags exist before the first getCount; it calls the abstract
	 * getTeamData, so the subclass implementation runs before the subclass constructor body.
	 */
	public TeamHomeAdapter(View headerView) {
		this.headerView = headerView;
		refreshState();
	}

	/**
	 * 获取球队数据
	 */
	protected abstract JSONObject getTeamData();

	/**
	 * 获取动态列表
	 */
	protected abstract JSONArray getItems();

	/**
	 * 保存必要状态 方便getItemViewType等方法多次调用
	 */
	private void refreshState() {
		// With null team data every flag keeps its previous value, but getCount then returns 0 and
		// no row reads them.
		JSONObject jsonObject = getTeamData();
		if (jsonObject != null) {
			showInvite = jsonObject.optInt("member_count") < 6;
			// 生日信息
			hasBirthday = jsonObject.optJSONArray("birthday_member_list") != null
					&& jsonObject.optJSONArray("birthday_member_list").length() > 0;

			hasNoCountMatch = jsonObject.optInt("no_count_match_count") > 0;
			// no_start_match_count is read again in getView to count the other scheduled matches.
			hasNotStartedMatch = jsonObject.optInt("no_start_match_count") > 0;
		}
	}

	@Override
	public int getCount() {
		// Traced with every flag set: the match row gives 1, invite 2, birthday 3, confirm 4, so
		// the header lands at 4; with 3 feed items the count ends at 8, giving 0 invite, 1
		// birthday, 2 confirm, 3 match, 4 header, 5 to 7 feed.
		int count = 0;
		if (getTeamData() != null) {
			count = 1; // 比赛信息
			if (showInvite)
				count++;
			if (hasBirthday)
				count++;// 生日提醒
			if (hasNoCountMatch)
				count++;// 确认比赛提醒
			// The post-increment stores the header position before counting the header itself, so
			// the header always follows every prefix row.
			itemStartIndex = count++; // 头部位置
			if (getItems() != null && getItems().length() > 0) {
				count += getItems().length(); // + items.count
			}
			// Equals the total; with no feed items it is itemStartIndex + 1 and the header is the
			// last row.
			itemEndIndex = count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; feed data is read through getItemAt instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取位置项动态
	 * 
	 * @param position
	 *            视图位置
	 * @return 动态项
	 */
	public JSONObject getItemAt(int position) {
		// Skips the prefix rows and the header: with itemStartIndex 4, position 5 reads index 0.
		// Only meaningful for positions above itemStartIndex.
		return getItems().getJSONObject(position - itemStartIndex - 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This adapter is handed over as the ViewHolderHook, whose getItemViewId and getItemView
		// map view types to a layout or to the header view.
		ViewHolder holder = ViewHolder.get(convertView, parent, position, this);
		JSONObject jsonObject;
		final Activity activity = (Activity) parent.getContext();
		// When pending files exist for this team, the first entry's first string replaces the
		// server logo_s in the no-match and match rows.
		final JSONArray team_logo_list = AppSession.getInstance().getClient().getPendingFiles(3,
				getTeamData().optInt("t_id"));
		// Looked up for every type but used only by the no-match row.
		ImageView ivLogo = holder.getImageView(R.id.iv_logo);
		switch (getItemViewType(position)) {
		case TYPE_INVITE:// 球队介绍,邀请好友队员
			// The invite code comes from join_password; both share buttons route to this adapter's
			// onClick.
			holder.getTextView(R.id.tv_team_password).setText(getTeamData().getString("join_password"));// 邀请口令
			holder.getView(R.id.iv_wechat).setOnClickListener(this); // 微信邀请
			holder.getView(R.id.iv_qq).setOnClickListener(this); // QQ邀请
			break;
		case TYPE_HEADER:// 头部
			// 当前用户头像
			holder.getImageView(R.id.iv_head).setImageResource(R.drawable.face_default);
			try {
				Singletons
						.get(ImageLoader.class)
						.getRequest(
								AppSession.getInstance().getClient().getUserInfo()
										.optString("face_s"))
						.into(holder.getImageView(R.id.iv_head))
						.placeholder(R.drawable.face_default)
						.fitSize(36f, 36f).commit();
			} catch (CheckedNullPointerException e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
			break;
		case TYPE_NO_MATCH:// 没有比赛
			// %tm gives a two-digit month and %<te the unpadded day of the same timestamp, e.g.
			// 03月7日; %<ta adds the short weekday name in the default locale.
			holder.getTextView(R.id.tv_time).setText(
					String.format("今天是%tm月%<te日 %<ta", System.currentTimeMillis()));

			String logourl;
			if (team_logo_list == null) {
				logourl = getTeamData().getString("logo_s");
			} else {
				logourl = team_logo_list.getJSONArray(0).getString(0);
			}
			Singletons.get(ImageLoader.class)
					.getRequest(logourl).into(ivLogo)
					.placeholder(R.drawable.teamlogo)
					.fitSize(33f, 40f)
					.commit();
			holder.getView(R.id.iv_add).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.startActivity(new Intent(activity,
									CreateMatchActivity.class));
						}
					});
			break;
		case TYPE_MATCH:// 未开始的比赛
			jsonObject = getTeamData().optJSONObject("no_start_match_info");
			if (jsonObject != null) {
				// Type 3 hides both team logos; 2 and 4 get their own labels and any other value
				// falls back to 比赛.
				final int match_type_id = jsonObject.optInt("match_type_id");
				boolean showBattle = true;
				String typeName = null;
				switch (match_type_id) {
				case 3:
					showBattle = false;
					typeName = "队内训练赛";
					break;
				case 2:
					typeName = "友谊赛";
					break;
				case 4:
					typeName = "多队擂台赛";
					break;
				default:
					typeName = "比赛";
					break;
				}

				// A non-empty event_name replaces the label chosen from match_type_id.
				if(jsonObject.getString("event_name").isEmpty()){
					holder.getTextView(R.id.tv_type).setText(typeName);
				}else {
					holder.getTextView(R.id.tv_type).setText(jsonObject.getString("event_name"));
				}

				// 自己的球队
				TeamLogoSmall team_logo_left = (TeamLogoSmall) holder
						.getView(R.id.team_logo_left);
				TeamLogoSmall team_logo_right = (TeamLogoSmall) holder
						.getView(R.id.team_logo_right);
				// The left side takes logo_s, clothes_color_id and full_name; the right side takes
				// the battle_ counterparts.
				if (showBattle) {
					team_logo_left.setVisibility(View.VISIBLE);
					team_logo_right.setVisibility(View.VISIBLE);
					// Same precedence as the no-match row: a pending logo wins over the match's
					// logo_s.
					if (team_logo_list == null) {
						Singletons
								.get(ImageLoader.class)
								.getRequest(jsonObject.getString("logo_s"))
								.into(team_logo_left.getIvLogo())
								.placeholder(R.drawable.teamlogo)
								.fitSize(41f, 41f).commit();
					} else {
						Singletons
								.get(ImageLoader.class)
								.getRequest(
										team_logo_list.getJSONArray(0)
												.getString(0))
								.into(team_logo_left.getIvLogo())
								.placeholder(R.drawable.teamlogo)
								.fitSize(41f, 41f).commit();
					}
					team_logo_left.getIvClothes().setImageResource(
							ClothColorHelper
									.getInstance()
									.getClothDrawable(
											jsonObject
													.optInt("clothes_color_id")));
					team_logo_left.getTvName().setText(
							jsonObject.getString("full_name"));
					team_logo_left.getTvName().setTextColor(Color.parseColor("#000000"));

					// 对战球队
					String opponentName = null;
					Singletons
							.get(ImageLoader.class)
							.getRequest(jsonObject.getString("battle_logo_s"))
							.into(team_logo_right.getIvLogo())
							.placeholder(R.drawable.teamlogo)
							.fitSize(41f, 41f).commit();
					team_logo_right
							.getIvClothes()
							.setImageResource(
									ClothColorHelper
											.getInstance()
											.getClothDrawable(
													jsonObject
															.optInt("battle_clothes_color_id")));
					opponentName = jsonObject.optString("battle_full_name");
					team_logo_right
							.getTvName().setText(opponentName);
					team_logo_right
							.getTvName().setTextColor(Color.parseColor("#000000"));
				} else {
					// INVISIBLE keeps the space the logos occupy, whereas GONE would collapse the
					// row.
					team_logo_left.setVisibility(View.INVISIBLE);
					team_logo_right.setVisibility(View.INVISIBLE);
				}

				// 时间，场地
				holder.getTextView(R.id.tv_time).setText(
						String.format(
								"%tm月%<te日 %<ta %<tR",
								Long.parseLong(jsonObject
										.getString("match_time")) * 1000L));
				holder.getTextView(R.id.tv_ground).setText(
						jsonObject.getString("court_name"));

				// 已经报名
				JSONArray joinUserList = jsonObject
						.getJSONArray("sign_user_list");
				// The signed-up count and the face grid show only when at least one player has
				// signed up.
				if (joinUserList.length() > 0) {
					holder.getView(R.id.tv_sign).setVisibility(View.VISIBLE);
					holder.getTextView(R.id.tv_sign).setText(
							joinUserList.length() + "位球员已报名");
					// 报名列表
					GridAutoLayout signedGrid = (GridAutoLayout) holder
							.getView(R.id.grid_signed);
					signedGrid.setVisibility(View.VISIBLE);
					// FaceGridAdapter is given the signed user list and the grid; no reference to
					// it is kept here.
					new FaceGridAdapter(joinUserList, signedGrid);
				} else {
					holder.getView(R.id.tv_sign).setVisibility(View.GONE);
					holder.getView(R.id.grid_signed).setVisibility(View.GONE);
				}

				// 待定
				int foreUserCount = jsonObject.optInt("tbd_user_count");
				if (foreUserCount > 0) {
					holder.getView(R.id.tv_pending).setVisibility(View.VISIBLE);
					holder.getTextView(R.id.tv_pending).setText(
							foreUserCount + "位球员待定");
				} else {
					holder.getView(R.id.tv_pending).setVisibility(View.GONE);
				}

				// 缺席
				int leaveUserCount = jsonObject.optInt("absence_user_count");
				if (leaveUserCount > 0) {
					holder.getView(R.id.tv_absent).setVisibility(View.VISIBLE);
					holder.getTextView(R.id.tv_absent).setText(
							leaveUserCount + "位球员缺席");
				} else {
					holder.getView(R.id.tv_absent).setVisibility(View.GONE);
				}

				// 我已报名
				final TextView tvApply = holder.getTextView(R.id.tv_applied);
				// The reply is answered from the card in the match's sign-up sheet.
				final JSONObject signMatch = jsonObject;
				// The listener is reattached on every bind so a recycled row opens the dialog for
				// the match it now shows.
				tvApply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MatchSignDialog signDialog = new MatchSignDialog(activity);
						signDialog.bind(signMatch);
						signDialog.show();
					}
				});
				// sign_state picks the button text and icon; values outside 0 to 3 hide the
				// button.
				switch (jsonObject.optInt("sign_state")) {
				case 0: // 未报名
					tvApply.setVisibility(View.VISIBLE);
					// Cleared because a recycled row may still carry the icon set by the signed-up
					// case.
					tvApply.setCompoundDrawables(null, null, null, null);
					tvApply.setText("立即报名");
					tvApply.setTextColor(Color.parseColor("#0089e0"));
					break;
				case 1: // 成功
					tvApply.setVisibility(View.VISIBLE);
					Drawable leftDrawable = activity.getResources()
							.getDrawable(R.drawable.ico_apply);
					// setCompoundDrawables draws with the drawable's existing bounds, so they are
					// set from its minimum size first; without them the icon has zero size.
					leftDrawable
							.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
					tvApply.setCompoundDrawables(leftDrawable, null, null, null);
					tvApply.setText("我已报名");
					tvApply.setTextColor(Color.parseColor("#000000"));
					break;
				case 2: // 缺
					tvApply.setVisibility(View.VISIBLE);
					tvApply.setCompoundDrawables(null, null, null, null);
					tvApply.setText("遗憾缺席");
					tvApply.setTextColor(Color.parseColor("#000000"));
					break;
				case 3: // 待定
					tvApply.setVisibility(View.VISIBLE);
					tvApply.setCompoundDrawables(null, null, null, null);
					tvApply.setText("待定中");
					tvApply.setTextColor(Color.parseColor("#000000"));
					break;
				default: // 不需报名
					tvApply.setVisibility(View.GONE);
					break;
				}
				// With no signed, pending or absent players the button and v_apply are hidden
				// whatever sign_state chose above.
				if (leaveUserCount == 0 && foreUserCount == 0
						&& joinUserList.length() == 0) {
					tvApply.setVisibility(View.GONE);
					holder.getView(R.id.v_apply).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.v_apply).setVisibility(View.VISIBLE);
				}

				// 还有场赛事安排
				int match_count = getTeamData()
						.optInt("no_start_match_count") - 1;
				if (match_count > 0) {
					holder.getView(R.id.tv_more_match).setVisibility(
							View.VISIBLE);
					holder.getView(R.id.tv_more_match).setOnClickListener(this);
					holder.getView(R.id.line_more_match)
							.setVisibility(View.VISIBLE);
					holder.getTextView(R.id.tv_more_match).setText(
							String.format("还有%s场球赛安排", match_count));
				} else {
					holder.getView(R.id.tv_more_match).setVisibility(View.GONE);
					holder.getView(R.id.line_more_match)
							.setVisibility(View.GONE);
				}
			}
			break;
		case TYPE_CONFIRM_MATCH:// 确认已结束的比赛
			// Uses the same count that made hasNoCountMatch true.
			holder.getTextView(R.id.tv).setText(String.format("有%s场比赛已结束，请确认", getTeamData().optInt("no_count_match_count")));
			break;
		case TYPE_BIRTHDAY:// 队员生日条目
			final LinearLayout gal_member = (LinearLayout) holder
					.getView(R.id.gal_member);
			// Cleared first because a recycled row still holds the heads added by an earlier bind.
			gal_member.removeAllViews();
			JSONArray list = getTeamData().optJSONArray("birthday_member_list");
			StringBuilder sb = new StringBuilder();
			// Each member gets an inflated head that opens their member card by u_id, and each
			// nick is appended followed by a comma.
			for (int i = 0; i < list.length(); i++) {
				JSONObject js = list.getJSONObject(i);
				final int uid = js.getInt("u_id");
				View rootView = activity.getLayoutInflater().inflate(
						R.layout.view_member_head, null, false);
				CircleImageView iv_head = (CircleImageView) rootView
						.findViewById(R.id.civ_head);
				Singletons.get(ImageLoader.class)
						.getRequest(js.getString("face_s"))
						.into(iv_head)
						.placeholder(R.drawable.face_default).commit();
				iv_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						activity.startActivity(new Intent(activity,
								MemberCardActivity.class).putExtra(
								IntentKeys.USER_ID, uid));
					}
				});
				gal_member.addView(rootView);
				sb.append(js.getString("nick")).append(",");
			}
			// Drops the trailing comma: nicks A and B give "A,B," and then "A,B". This relies on
			// the list being non-empty, which hasBirthday required when refreshState last ran.
			sb.deleteCharAt(sb.length() - 1);
			holder.getTextView(R.id.tv_birthday).setText(
					activity.getString(R.string.text_birthday, sb.toString()));
			break;
		case TYPE_TEXT:// 文字
			// bindItem loads the face and sets the connector lines; this branch then overrides the
			// face visibility.
			jsonObject = bindItem(position, holder);
			int textImg = 0;
			// Feed types 5 to 8 pick an icon; any other type leaves textImg at 0.
			switch (Integer.parseInt(jsonObject.getString("type"))) {
			case 5:// 训练
				textImg = R.drawable.ico_training;
				break;
			case 6:// 比赛胜利
				textImg = R.drawable.ico_w;
				break;
			case 7:// 比赛平
				textImg = R.drawable.ico_d;
				break;
			case 8:// 比赛失败
				textImg = R.drawable.ico_l;
				break;
			}
			// Set after bindItem so text rows show the type icon in iv_face rather than a member
			// head, even when the item has face_s.
			holder.getView(R.id.iv_head).setVisibility(View.INVISIBLE);
			holder.getImageView(R.id.iv_face).setVisibility(View.VISIBLE);
			holder.getImageView(R.id.iv_face).setImageResource(textImg);
			holder.getTextView(R.id.tv_content).setText(
					jsonObject.getString("content"));
			holder.getTextView(R.id.tv_time).setText(
					AppSession
							.getInstance()
							.getClient()
							.formatRelativeTime(jsonObject.optLong(
									"create_time")));
			holder.getView(R.id.iv_active).setVisibility(View.GONE);
			break;
		case TYPE_MEMBER_TEXT:// 队员文字
			// Captured as final so both click handlers read this item's u_id at click time.
			final JSONObject data = bindItem(position, holder);
			holder.getImageView(R.id.civ_face).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							Activity act = (Activity) view.getContext();
							act.startActivity(new Intent(act,
									MemberCardActivity.class).putExtra(
									IntentKeys.USER_ID, data.getInt("u_id")));
						}
					});
			// Only the nick becomes a clickable span opening the member card; the content follows
			// as plain text.
			new SpannableText().append(data.getString("nick"),
					new ColoredClickableSpan() {
						@Override
						public void onClick(View view) {
							Activity act = (Activity) view.getContext();
							act.startActivity(new Intent(act,
									MemberCardActivity.class).putExtra(
									IntentKeys.USER_ID, data.getInt("u_id")));
						}
					}).append(data.getString("content")).buildTo(
					holder.getTextView(R.id.tv_content));
			holder.getView(R.id.iv_active).setVisibility(View.GONE);
			holder.getTextView(R.id.tv_time).setText(AppSession.getInstance().getClient().formatRelativeTime(data.optLong("create_time")));
			break;
		case TYPE_PICTURE:// 图片
			final JSONObject jsonObjectImage = bindItem(position, holder);
			holder.getImageView(R.id.civ_face).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							Activity act = (Activity) view.getContext();
							act.startActivity(new Intent(act,
									MemberCardActivity.class).putExtra(
									IntentKeys.USER_ID,
									jsonObjectImage.getInt("u_id")));
						}
					});
			holder.getTextView(R.id.tv_name).setText(
					jsonObjectImage.getString("nick"));
			holder.getTextView(R.id.tv_name).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							Activity act = (Activity) view.getContext();
							act.startActivity(new Intent(act,
									MemberCardActivity.class).putExtra(
									IntentKeys.USER_ID,
									jsonObjectImage.getInt("u_id")));
						}
					});
			MatchHelper.setGroupBadge(
					holder.getTextView(R.id.tv_member_position),
					jsonObjectImage.getInt("field_position_id"),
					jsonObjectImage.getString("field_position"));
			MatchHelper.setRoleBadge(holder.getTextView(R.id.tv_member_title),
					jsonObjectImage.getInt("role_id"),
					jsonObjectImage.getString("role"));

			String poi = jsonObjectImage.getString("locate");

			// E.g. relative time T and locate "L" give "T • L"; an empty locate leaves "T " with a
			// trailing space.
			StringBuilder time_poi = new StringBuilder();
			time_poi.append(AppSession
					.getInstance()
					.getClient()
					.formatRelativeTime(jsonObjectImage
							.optLong("create_time")));
			time_poi.append(" ");
			if (poi.length() > 0) {
				time_poi.append("• ").append(poi);
			}

			holder.getTextView(R.id.tv_time).setText(time_poi.toString());

			// Empty content hides tv_content so no blank text line remains.
			if (jsonObjectImage.getString("content").length() > 0) {
				holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
				holder.getTextView(R.id.tv_content).setText(
						jsonObjectImage.getString("content"));
			} else {
				holder.getView(R.id.tv_content).setVisibility(View.GONE);
			}
			ActiveCommentPopup.bind(holder, jsonObjectImage);
			new PicturePreviewData(jsonObjectImage, holder);
			break;
		case TYPE_VIDEO:// 视频
			// Video rows bind only the comment popup.
			ActiveCommentPopup.bind(holder, getItemAt(position));
			break;
		}
		return holder.getConvertView();
	}

	/**
	 * Shared by the text, member-text and picture rows: it loads the poster's face when face_s
	 * exists, toggles the timeline connector lines by position, and returns the item for the
	 * caller.
	 */
	private JSONObject bindItem(int position, ViewHolder holder) {
		final JSONObject jsonObject = getItemAt(position);
		if (jsonObject.has("face_s")) {
			holder.getImageView(R.id.iv_face).setVisibility(View.INVISIBLE);
			holder.getView(R.id.iv_head).setVisibility(View.VISIBLE);
			Singletons
					.get(ImageLoader.class)
					.getRequest(jsonObject.getString("face_s"))
					.into(holder.getImageView(R.id.civ_face))
					.placeholder(R.drawable.face_default)
					.fitSize(40f, 40f).commit();
		}
		// The first feed row, itemStartIndex + 1, hides the upper line and the last, itemEndIndex
		// - 1, hides the lower; a single feed item hides both.
		if (position == itemStartIndex + 1) {
			holder.getView(R.id.line_up).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.line_up).setVisibility(View.VISIBLE);
		}
		if (position == itemEndIndex - 1) {
			holder.getView(R.id.line_down).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.line_down).setVisibility(View.VISIBLE);
		}
		return jsonObject;
	}

	@Override
	public int getItemViewType(int position) {
		// Checked in order: invite at 0 first, then the prefix rows below itemStartIndex, then
		// feed rows above it; the header is the only position left.
		int type;
		if (position == 0 && showInvite) {
			type = TYPE_INVITE;
		} else if (position < itemStartIndex) {
			// 生日提醒 & position
			if ( hasBirthday && position == (showInvite ? 1 : 0)) {
				type = TYPE_BIRTHDAY;
			} else {
				// 确认比赛
				if (hasNoCountMatch
						&& position == (showInvite ? (hasBirthday?2:1)
								: (hasBirthday?1:0))) {
					type = TYPE_CONFIRM_MATCH;
				} else {
					// Any other prefix position is the match row, typed by whether any match has
					// not started.
					type = hasNotStartedMatch ? TYPE_MATCH : TYPE_NO_MATCH;
				}
			}
		} else if (position > itemStartIndex) {
			// Feed "type" 0 and 1 are pictures, 2 is video, 3 and 4 are member posts, and
			// everything else is a text row.
			switch (Integer.parseInt(getItemAt(position).getString("type"))) {
			case 0:
			case 1:
				type = TYPE_PICTURE;
				break;
			case 2:
				type = TYPE_VIDEO;
				break;
			case 3:
			case 4:
				type = TYPE_MEMBER_TEXT;
				break;
			default:
				type = TYPE_TEXT;
				break;
			}
		} else {
			type = TYPE_HEADER;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type constant, 9, because view types count from 0.
		return 10;
	}

	@Override
	public int getItemViewId(int viewType) {
		// TYPE_HEADER has no case and returns 0; getItemView supplies headerView for it instead.
		int layoutId = 0;
		switch (viewType) {
		case TYPE_INVITE:
			layoutId = R.layout.item_team_home_invite;
			break;
		case TYPE_NO_MATCH:
			layoutId = R.layout.item_team_home_no_match;
			break;
		case TYPE_MATCH:
			layoutId = R.layout.item_team_home_match;
			break;
		case TYPE_CONFIRM_MATCH:
			layoutId=R.layout.item_team_home_confirm_match;
			break;
		case TYPE_TEXT:
			layoutId = R.layout.item_team_home_text;
			break;
		case TYPE_MEMBER_TEXT:
			layoutId = R.layout.item_team_home_member_text;
			break;
		case TYPE_PICTURE:
			layoutId = R.layout.item_team_home_picture;
			break;
		case TYPE_VIDEO:
			layoutId = R.layout.item_team_home_video;
			break;
		case TYPE_BIRTHDAY:
			layoutId = R.layout.item_birthday;
			break;
		}
		return layoutId;
	}

	@Override
	public View getItemView(int viewType) {
		View rootView = null;
		if (viewType == TYPE_HEADER) {
			rootView = headerView;
		}
		return rootView;
	}

	@Override
	public boolean onRebind(ViewHolder holder, int position) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// Flags are refreshed before observers are notified, so the list's next getCount sees the
		// current values.
		refreshState();
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// One listener serves both invite share buttons and the more-matches link; the view id
		// picks the action.
		final Activity activity = (Activity) v.getContext();
		switch (v.getId()) {
		case R.id.iv_wechat:
			// If the target app is missing, an error message is shown and nothing is shared.
			if (AppInstallChecker.getInstance().isWechatInstalled()) {
				// The app logo is scaled to 480 by 800 before sharing; the result comes back to
				// onShareComplete or onShareCancel.
				ShareManager
						.getInstance()
						.shareToWechat("绿茵时刻",
								"业余球员也能踢出职业范！我和队友们在绿茵时刻等你，不见不散。",
								null,
								"http://www.share.example/",
								ShareManager.scaleBitmap(
										BitmapFactory.decodeResource(
												v.getResources(),
												R.drawable.logo_r), 480, 800),
								TeamHomeAdapter.this);
			} else {
				AppSession.getInstance().getInfoHandler().showError("请先在手机上安装微信");
			}
			break;
		case R.id.iv_qq:
			if (AppInstallChecker.getInstance().isQqInstalled()) {
				ShareManager
						.getInstance()
						.shareToQQ("绿茵时刻",
								"业余球员也能踢出职业范！我和队友们在绿茵时刻等你，不见不散。",
								null,
								"http://www.share.example/",
								ShareManager.scaleBitmap(
										BitmapFactory.decodeResource(
												v.getResources(),
												R.drawable.logo_r), 480, 800),
								TeamHomeAdapter.this);
			} else {
				AppSession.getInstance().getInfoHandler().showError("请先在手机上安装QQ");
			}
			break;
		case R.id.tv_more_match:
			// The team id comes from MatchHelper.getTeamId(), not from t_id in the team data.
			activity.startActivity(new Intent(activity, MatchListActivity.class)
					.putExtra(IntentKeys.TEAM_ID, MatchHelper.getTeamId()).putExtra(
							IntentKeys.TYPE, 1));
			break;
		}
	}

	@Override
	public void onShareComplete() {
		// Both share callbacks report through showError, the success text included.
		AppSession.getInstance().getInfoHandler().showError("分享成功");
	}

	@Override
	public void onShareCancel() {
		AppSession.getInstance().getInfoHandler().showError("分享失败");
	}
}
