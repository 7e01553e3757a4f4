/*
 * Hosts a two-tab match creation screen, with one form fragment per tab, and submits the active
 * tab's form to the server. On create it fetches the team roster and keeps only members who have a
 * phone number and are not the signed-in user; these feed the member picker, and the message row
 * counts how many are picked. Switching tabs copies the current tab's data into the new tab.
 * Create checks the params and posts match/create. On success it may send SMS notices to the
 * picked members, then either sends a chat message or opens the match detail screen, posts an
 * event and finishes.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.AppEvents;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.dialog.MemberSelectDialog2;
import cn.galleno.football.ui.fragment.BaseFragment;
import cn.galleno.football.ui.fragment.MatchFormalFragment;
import cn.galleno.football.ui.fragment.MatchTrainFragment;
import cn.galleno.lib.ui.activity.AbstractTabPagerActivity;
import com.galleno.lib.core.AsyncResponseHandler;

import com.bugtags.library.Bugtags;

import java.util.ArrayList;

import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class CreateMatchActivity extends AbstractTabPagerActivity implements
	View.OnClickListener, ErrorListener, MemberSelectDialog2.MemberSelectListener {

	/**
	 * Indexed by tab position. createFragment hands out these same instances, so the pager and
	 * this activity work on the same fragment objects.
	 */
	private BaseFragment[] fragments;
	/**
	 * The tab whose fragment is used for change checks, params and data hand-over. It starts at 0
	 * and is updated only in onPageSelected.
	 */
	private int currentPage;
	private TextView msgCountView;
	private LinearLayout messageLayout;
	/**
	 * Replaced as a whole by onSelected. It is read after a match is created to build the SMS
	 * recipient list.
	 */
	private ArrayList<MatchInfo> selectedMembers = new ArrayList<>();
	/**
	 * Filled only by loadTeamMembers. Its length is the second number of the message counter.
	 */
	private JSONArray members = new JSONArray();

	@Override
	protected View getPagerView() {
		return getViewPager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragments = new BaseFragment[3];
		fragments[0] = new MatchTrainFragment();
		fragments[1] = new MatchFormalFragment();

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_create).setOnClickListener(this);

		messageLayout = (LinearLayout) findViewById(R.id.layout_message);
		messageLayout.setOnClickListener(this);

		msgCountView = (TextView) findViewById(R.id.tv_msg_count);
		// The request is asynchronous, and the message row is made visible only in its success
		// callback.
		loadTeamMembers();
	}

	private void loadTeamMembers() {
		AppSession.getInstance().getClient().new TextRequest()
			.append("team/members",
				new JSONObject().put("t_id", MatchHelper.getTeamId()),
				new AsyncResponseHandler() {
					@Override
					protected void handleBusinessData(Object res) {
						JSONArray array = (JSONArray) res;
						try {
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								// A member is skipped if its phone is empty or its u_id equals the
								// signed-in user's. For example, six entries, one with no phone
								// and one being the user, leave four, and the counter reads (0/4).
								if (!o.optString("phone").isEmpty() && !o
									.optString("u_id")
									.equals(
										AppSession.getInstance()
											.getClient()
											.getUserInfo()
											.getString("u_id")))
									members.put(o);
							}
							messageLayout.setVisibility(View.VISIBLE);
							msgCountView.setText("(0/"
								+ members.length() + ")");
						} catch (Exception e) {
							// Members added before the exception stay in the list, but the row and
							// counter are not updated.
							AppSession.getInstance().getInfoHandler().handleException(e);
						}
					}
				}).send(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				// isUnchanged decides between closing at once and asking for confirmation first.
				if (fragments[currentPage].isUnchanged()) {
					finish();
				} else {
					// Confirming finishes the activity. Cancelling only dismisses the dialog and
					// keeps the form as it is.
					new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("取消创建")
						.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									CreateMatchActivity.this.finish();
								}
							})
						.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
				break;
			case R.id.tv_create:
				// Nothing is sent unless the active fragment reports data and returns non-null
				// params; otherwise the tap does nothing.
				if (fragments[currentPage].hasData()) {
					final JSONObject params = fragments[currentPage].getParams();
					if (params != null) {
						if (params.has("event_name")) {
							// The length is taken from the string form of the value. A
							// 30-character name passes, while 31 shows an error and returns before
							// any request is made.
							if (params.opt("event_name").toString().length() > 30) {
								AppSession.getInstance().getInfoHandler().showError("赛事名称不能超过30个字符");
								return;
							}
						}
						if (params.has("remarks")) {
							// Same rule for remarks with a limit of 140: 140 characters pass and
							// 141 abort.
							if (params.get("remarks").toString().length() > 140) {
								AppSession.getInstance().getInfoHandler().showError("备注内容不能超过140个字符");
								return;
							}
						}
						AppSession.getInstance().getClient().new TextRequest()
							.append("match/create",
								params,
								new AsyncResponseHandler() {
									@Override
									protected void handleBusinessData(Object res) {
										JSONObject object = (JSONObject) res;
										final String matchId = object
											.getString("match_id");

										// True only when the team's join_password equals the fixed
										// literal. If the lookup fails, the failure is reported
										// and the flag is treated as false, so notices can still
										// be sent.
										boolean isDefaultPassword;
										try {
											isDefaultPassword = "649331".equals(AppSession.getInstance().getClient().getTeamInfo()
												.get("join_password"));
										} catch (CheckedNullPointerException e) {
											AppSession.getInstance().getInfoHandler().handleException(e);
											isDefaultPassword = false;
										}

										// 比赛时间在将来时，给选中的队员发送短信通知
										if (params.has("match_time") && params.getLong("match_time") > System.currentTimeMillis() / 1000 && !isDefaultPassword) {
											// match_time is compared in seconds. A
											// currentTimeMillis of 1,700,000,000,000 ms becomes
											// 1,700,000,000, and only a larger match_time counts
											// as future.
											JSONObject jsonObject = new JSONObject();
											JSONArray array = new JSONArray();

											jsonObject.put("match_id", matchId);
											if (selectedMembers != null && selectedMembers.size() > 0) {
												for (MatchInfo info : selectedMembers) {
													JSONObject object1 = new JSONObject();
													object1.put("u_id", info.getUserId());
													array.put(object1);
												}

												jsonObject.put("member_selected", array);

												// Sent only when at least one member is picked. Its
												// success is ignored, and a failure only shows an
												// error, so the flow below continues either way.
												AppSession.getInstance().getClient().new TextRequest()
													.append("user/SMS_notification",
														jsonObject,
														new AsyncResponseHandler() {
															@Override
															protected void handleBusinessData(Object res) {
															}

															@Override
															public void onError(int errCode, String errMsg) {
																AppSession.getInstance().getInfoHandler().showError("发送短信失败");
															}
														}).send(null);
											}
										}

										// When the screen was opened from chat, the new match id
										// goes to the chat manager instead of opening the detail
										// screen.
										if (CreateMatchActivity.this.getIntent().getBooleanExtra(IntentKeys.FROM_CHAT, false))
											Singletons.get(ChatManager.class).sendTextMessage(matchId, 1);
										else
											CreateMatchActivity.this.startActivity(new Intent(
												CreateMatchActivity.this,
												MatchDetailActivity.class)
												.putExtra(
													IntentKeys.MATCH_ID,
													matchId));
										// A failure to post the event is reported but does not
										// stop the activity from finishing.
										try {
											AppSession.getInstance().getEventBus().post(
												new AppEvents.TypeEvent(AppEvents.TypeEvent.TYPE_THIRD));
										} catch (Exception e) {
											AppSession.getInstance().getInfoHandler().handleException(e);
										}

										CreateMatchActivity.this.finish();
									}

									@Override
									public void onError(int errCode, String errMsg) {
										// Server errors go through this activity's onError, which
										// shows errMsg.
										CreateMatchActivity.this.onError(errCode, errMsg);
									}
								})
							.send(
								new LoadingView(this)
									.setMessage("正在创建比赛"));
					}
				}
				break;
			case R.id.layout_message:
				// The dialog gets the current selection and the filtered roster, and its result
				// comes back through onSelected.
				MemberSelectDialog2 dialog = new MemberSelectDialog2(this, selectedMembers, members);
				dialog.setListener(this);
				dialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_match_container;
	}

	@Override
	protected int getTabViewId() {
		return R.id.tab_title;
	}

	protected ViewPager getViewPager() {
		return (ViewPager) findViewById(R.id.viewpager_container);
	}

	@Override
	protected String[] getTabTitles() {
		return new String[] { "队内训练赛", "比赛" };
	}

	@Override
	protected Fragment createFragment(int position) {
		// Returning the instance made in onCreate keeps fragments[currentPage] the same object the
		// pager shows.
		return fragments[position];
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Bugtags library is told about resume and pause so its lifecycle tracking matches
		// this activity.
		Bugtags.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch event is reported to Bugtags before normal dispatch, and the dispatch result
		// is returned unchanged.
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		// The old page's data must be read before currentPage changes, since currentPage still
		// indexes the fragment being left.
		fragments[position].bindData(fragments[currentPage].getData());
		currentPage = position;
	}

	@Override
	public void onError(int errCode, String errMsg) {
		AppSession.getInstance().getInfoHandler().showError(errMsg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed, and it follows the same change-check and confirm
		// logic as the back icon. Repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (fragments[currentPage].isUnchanged()) {
				finish();
			} else {
				new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("取消创建")
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								CreateMatchActivity.this.finish();
							}
						})
					.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSelected(ArrayList<MatchInfo> selected) {
		selectedMembers = selected;
		// The count shows picked over eligible members; for example, picking 2 of 5 shows (2/5).
		msgCountView.setText("(" + selectedMembers.size() + "/" + members.length() + ")");
	}
}
