/*
 * Opens the detail of one match for a logged-in user, taking the match id from a link's id query
 * parameter or, when that throws, from intent extras. A PageDataModel requests match/show into the
 * RequestPage and, on data, puts a MatchDetailFragment into the fragment container. Errors show
 * the message, refresh the match in ChatManager and close the screen. Login events either close
 * the screen or resend the request.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.LoginListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.fragment.MatchDetailFragment;
import cn.galleno.lib.ui.widget.RequestPage;

import lib.android.entity.enums.DataSource;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONObject;

/**
 * 赛事详情
 */
public class MatchDetailActivity extends BaseActivity implements LoginListener {
	private PageDataModel matchRequest;
	private String matchId;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// matchRequest is null when onCreate sent the user to login and returned early.
		if (matchRequest != null) {
			matchRequest.cancel();
		}
		AppSession.getInstance().getEventBus().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MatchHelper.registerEventBus(this);
		setContentView(R.layout.activity_match_detail_container);
		try {
			// When the user is not logged in, login opens and onCreate stops here, so no request
			// is built.
			if (AppSession.getInstance().isLogined()) {
				// Uri.parse throws on a null data string, as for a launch without a link, which
				// drops into the extras below.
				matchId = Uri.parse(getIntent().getDataString())
						.getQueryParameter("id");
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				return;
			}
		} catch (Exception ex) {
			if (IntentKeys.ACTION_OPEN_MATCH.equals(getIntent().getAction())) {
				// From the open-match action the id is an int extra turned into text, "0" when
				// absent.
				matchId = "" + getIntent().getIntExtra(IntentKeys.LAUNCH_TARGET, 0);
			} else {
				matchId = getIntent().getStringExtra(IntentKeys.MATCH_ID);
			}
		}
		RequestPage matchPage = (RequestPage) findViewById(R.id.page_match);
		final boolean serverOnly = getIntent().getBooleanExtra(IntentKeys.EXTRA_SERVER_ONLY, false);
		matchRequest = new PageDataModel(matchPage) {
			public JSONObject buildParams() {
				return new JSONObject().put("match_id", matchId);
			}

			@Override
			public String getApiTag() {
				return "match/show";
			}

			@Override
			public boolean onData(Object data, DataSource source) {
				// With serverOnly set, cached data is ignored and only server data builds the
				// fragment; the handler returns true either way.
				if (!serverOnly || source == DataSource.SERVER) {
					JSONObject jsonObject = (JSONObject) data;
					int state = jsonObject.getInt("state");
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					// State 4 gives a fragment created with false as its third argument, and any
					// other state gives true: state 4 yields false, state 2 yields true.
					transaction.replace(
							R.id.fragment,
							state == 4 ? new MatchDetailFragment(matchId,
									jsonObject, false)
									: new MatchDetailFragment(matchId,
											jsonObject, true));
					try {
						// Allowing state loss lets the swap go through if data arrives after the
						// activity has saved its state; any exception is passed to the info
						// handler.
						transaction.commitAllowingStateLoss();
					} catch (Exception ex) {
						AppSession.getInstance().getInfoHandler().handleException(ex);
					}
				}
				return true;
			}

			@Override
			public boolean ifRemoveCacheOnLogout() {
				return false;
			}

			@Override
			public void onRequestError(int code, String message) {
				AppSession.getInstance().getInfoHandler().showError(message);
				Singletons
						.get(ChatManager.class)
						.refreshMatch(
								matchId);
				finish();
			}

			@Override
			protected RequestLiveListener getSmallLoading() {
				return null;
			}

			@Override
			public Object getRequestParam() {
				return buildParams();
			}

			@Override
			public Object deserializeData(String j) {
				return new JSONObject(j);
			}

			@Override
			public String getCacheKey() {
				return null;
			}
		};
		matchRequest.send();
	}

	@Override
	public void onMessage(LoginListener.LoginEvent message) {
		// A true flag closes the screen; otherwise the match is requested again.
		if (message.isFlag()) {
			finish();
		} else {
			matchRequest.send();
		}
	}
}
