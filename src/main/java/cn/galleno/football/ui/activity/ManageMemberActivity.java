/*
 * Edits one team member's role, field position, shirt number, star flag and admin right, or
 * removes the member, starting from the member JSON passed in the intent. onCreate fills the views
 * and wraps the role, position and (for other members) admin text views in SelectorItem pickers,
 * and onClick builds the request for the finish or delete action. Both actions go through
 * submitMemberUpdate. It batches the change with a refetch of the member list and, for the user's
 * own record, the team info, and closes with RESULT_OK once the change has succeeded. Error code
 * 330 from the change request is shown through run() on the UI thread.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.SelectorItem;
import cn.galleno.football.table.TbAuth;
import cn.galleno.football.table.fb_dict_field_position;
import cn.galleno.football.table.fb_dict_team_role;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.ResponseDispatcher;

import lib.android.util.ViewUtil;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

/**
 * 球员管理
 */
public class ManageMemberActivity extends BaseActivity implements
		View.OnClickListener, ErrorListener, Runnable {

	private Button deleteButton;
	private ImageView starIcon;
	/**
	 * Toggled locally by the star icon and sent as 1 or 0; it starts true only when the member
	 * JSON has star equal to "1".
	 */
	private boolean isStar;
	private TextView authText;
	private SelectorItem roleSelector, positionSelector;
	private EditText numberInput;
	/**
	 * Set by the change request's handler and read by the team/members handler in the same batch,
	 * so caching the list and finishing depend on the change having succeeded first.
	 */
	private boolean setMemberSucceeded;
	/**
	 * Member record parsed from the intent extra; its u_id is the target of every request and
	 * decides which controls are shown.
	 */
	private JSONObject memberInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_member);

		memberInfo = new JSONObject(getIntent().getStringExtra(IntentKeys.EXTRA_MEMBER_JSON));

		ImageView imageView = (ImageView) findViewById(R.id.iv_head);
		// The avatar loads from the face_m URL into a 90 by 90 fit, with the default face as
		// placeholder.
		Singletons.get(ImageLoader.class).getRequest(memberInfo.getString("face_m")).into(imageView)
				.placeholder(R.drawable.face_default).fitSize(90.0F, 90.0F).commit();

		((TextView) findViewById(R.id.tv_name)).setText(memberInfo.getString("nick"));

		TextView textView = (TextView) findViewById(R.id.tv_role);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		// Role and position pickers start from the member's current id and label and offer no
		// default id; their current value is read back at submit time.
		roleSelector = new SelectorItem(textView, memberInfo.optInt("role_id"),
				memberInfo.getString("role")) {
			@Override
			public Class<?> getDictTable() {
				return fb_dict_team_role.class;
			}

			@Override
			public Integer getDefaultId() {
				return null;
			}

			@Override
			public CharSequence getDialogTitle() {
				return "选择球队角色";
			}
		};
		textView = (TextView) findViewById(R.id.tv_position);
		positionSelector = new SelectorItem(textView,
				memberInfo.optInt("field_position_id"),
				memberInfo.getString("field_position")) {

			@Override
			public Class<?> getDictTable() {
				return fb_dict_field_position.class;
			}

			@Override
			public Integer getDefaultId() {
				return null;
			}

			@Override
			public CharSequence getDialogTitle() {
				return "选择场上位置";
			}
		};
		numberInput = (EditText) findViewById(R.id.et_number);
		numberInput.setText(memberInfo.getString("number"));

		starIcon = (ImageView) findViewById(R.id.iv_star);
		isStar = memberInfo.getString("star").equals("1");
		refreshStarIcon();
		starIcon.setOnClickListener(this);

		authText = (TextView) findViewById(R.id.tv_auth);
		// 不能编辑自己的权限与创建者权限
		boolean isMgr = memberInfo.getString("is_admin").equals("1");
		// user stays null if the session has no user info, which makes the next check fall into
		// the branch for editing another member.
		JSONObject user = null;
		try {
			user = AppSession.getInstance().getClient().getUserInfo();
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		// For the user's own record the admin label is fixed, the drawables are removed from the
		// text so it no longer looks pickable, the creator flag shows and deleting is hidden.
		if (user != null && memberInfo.getString("u_id").equals(user.getString("u_id"))) {// 当前用户要改自己权限
			authText.setText("管理员");
			authText.setCompoundDrawables(null, null, null, null);
			findViewById(R.id.tv_create_flag).setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		} else {
			// Picker for the admin right, starting at id 1 with the admin label or id 2 with the
			// ordinary label; it is not kept in a field because submit reads the label from
			// authText instead.
			new SelectorItem(authText,
					isMgr ? 1 : 2, isMgr ? "管理员" : "普通") {
				@Override
				public Class<?> getDictTable() {
					return TbAuth.class;
				}

				@Override
				public Integer getDefaultId() {
					return null;
				}

				@Override
				public CharSequence getDialogTitle() {
					return "选择权限";
				}
			};
			findViewById(R.id.tv_create_flag).setVisibility(View.GONE);

			// Delete is hidden when the target is the current user and shown otherwise.
			try {
				if (memberInfo.getString("u_id").equals(
						AppSession.getInstance().getClient().getUserInfo()
								.getString("u_id"))) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			} catch (CheckedNullPointerException e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
		}
		findViewById(R.id.tv_finish).setOnClickListener(this);
	}

	private void refreshStarIcon() {
		starIcon.setImageResource(isStar ? R.drawable.ico_isstar
				: R.drawable.ico_star);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:// 提交
			// is_admin is 1 only when authText reads exactly the admin label, so it follows
			// whatever text the picker left there; star is sent as 1 or 0.
			JSONObject param = new JSONObject().put("t_id",
					MatchHelper.getTeamId())
					.put("target_uid", memberInfo.get("u_id"))
					.put("role_id", roleSelector.getValue().getId())
					.put("field_position_id", positionSelector.getValue().getId())
					.put("number", numberInput.getText().toString())
					.put("is_admin",
							authText.getText().toString().equals("管理员") ? 1
									: 0).put("star", isStar ? 1 : 0);
			submitMemberUpdate("team/set_member", param);
			break;
		case R.id.iv_star:
			isStar = !isStar;
			refreshStarIcon();
			break;
		case R.id.btn_delete:// 删除
			// Deleting asks for confirmation first: cancel just closes the dialog, while confirm
			// sends team/del_member with only the team and target ids.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setNegativeButton("取消",
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton("确定",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONObject param = new JSONObject().put("t_id",
									MatchHelper.getTeamId()).put("target_uid",
									memberInfo.get("u_id"));
							submitMemberUpdate("team/del_member", param);

						}
					});
			builder.setTitle("提示")
					.setMessage("你确定删除该成员吗?").show();
			break;
		}
	}

	private void submitMemberUpdate(final String url, Object param) {
		// The request goes out unless the number field is non-empty and above 99: "" and "12"
		// pass, while "100" is rejected with an error. The delete path passes through this same
		// check.
		if (!(numberInput.getText().length() > 0
				&& Integer.parseInt(numberInput.getText().toString()) > 99)) {// 只判断大于2位
			final JSONObject showParams = new JSONObject().put("t_id",
					MatchHelper.getTeamId());
			// One text request carries the change, then team/members, and optionally team/show;
			// only the change dispatcher has this activity as its error callback, so onError sees
			// codes from it alone.
			RequestPack requestPack = AppSession.getInstance()
					.getClient()
					.new TextRequest()
					.append(url, param,
							(RequestDataHook) new ResponseDispatcher() {
								@Override
								protected void handleBusinessData(Object result) {
									setMemberSucceeded = true;
								}
							}.setErrorCallback(this))
					.append(
							"team/members",
							showParams,
							new ResponseDispatcher() {
								@Override
								protected void handleBusinessData(Object result) {
									// Without a successful change, the refreshed list is not
									// cached and the screen stays open.
									if (setMemberSucceeded) {
										AppSession
												.getInstance()
												.getCacheManager()
												.saveCache(
														NetworkErrorMessages
																.formatPair(
																		"team/members",
																		showParams
																				.toString()),
														result, false);
										setResult(RESULT_OK);
										finish();
									}
								}
							});
			try {
				// team/show is also refetched and cached when the edited member is the current
				// user, compared by integer u_id.
				if (memberInfo.optInt("u_id") == AppSession.getInstance()
						.getClient().getUserInfo().optInt("u_id")) {
					requestPack.append("team/show", showParams,
							new ResponseDispatcher() {
								@Override
								protected void handleBusinessData(Object result) {
									AppSession
											.getInstance()
											.getCacheManager()
											.saveCache(
													NetworkErrorMessages
															.formatPair(
																	"team/show",
																	showParams
																			.toString()),
													result, true);

								}
							});
				}
			} catch (CheckedNullPointerException e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
			// A loading view with a submitting message is shown while the batch runs.
			requestPack.send(new LoadingView(this).setMessage("正在提交修改"));
		} else {
			AppSession.getInstance().getInfoHandler().showError("输入的球衣号码最多为两位");
		}
	}

	@Override
	public void hideKeyboard(View view) {
		ViewUtil.hideKeyboard(view);
	}

	@Override
	public void onError(int errorCode, String error) {
		// Only code 330 is reported and other codes are ignored here; runOnUiThread lets the
		// message show even when the callback comes from another thread.
		if (errorCode == 330) {
			runOnUiThread(this);
		}
	}

	/**
	 * Shows the message that a team cannot have more than three admins.
	 */
	@Override
	public void run() {
		AppSession.getInstance().getInfoHandler().showError("球队管理员不能超过三人");
	}
}
