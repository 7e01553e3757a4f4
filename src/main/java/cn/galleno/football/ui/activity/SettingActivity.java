/*
 * Settings screen that lists the user's teams, shows and toggles QQ, WeChat and Weibo account
 * binding, clears the cache, and handles feedback, rating, about, update and logout. loadData
 * builds one PageDataModel for the team list and appends a sub-request for the user profile, so a
 * single send fills both the team rows and the three binding flags. The bound flags are the shared
 * state: the profile response sets them, onClick reads them to choose bind or unbind, and the bind
 * and unbind callbacks change them on success. Tapping a team opens SettingTeamActivity for a
 * result, and an OK result re-sends the same request to refresh the list.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ApkDownloader;
import cn.galleno.football.model.AppInstallChecker;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.lib.ui.widget.RequestPage;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galleno.android.lib.sharesdk.ShareManager;
import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.JsonResponseParser;

import java.util.HashMap;

import lib.android.entity.enums.DataSource;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.widget.CustomImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ErrorListener {

    /**
     * Sends the team list with the profile sub-request attached; kept in a field so
     * onActivityResult can send it again.
     */
    private PageDataModel teamRequest;
    private LinearLayout teamContainer;
    private TextView cacheText;
    private RequestPage settingPage;

    private ImageView qqIcon;
    private ImageView weixinIcon;
    private ImageView weiboIcon;

    /**
     * Current binding per platform, set from the profile's uid fields and after each successful
     * bind or unbind; onClick reads them to decide which call to make.
     */
    private boolean qqBound;
    private boolean weixinBound;
    private boolean weiboBound;

    /**
     * Sent as the "type" field to the bind and unbind endpoints, and compared in bindAccount to
     * pick the install check and which flag to set.
     */
    private final int weixinType = 1;
    private final int qqType = 2;
    private final int weiboType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Views are looked up before loadData, since its callbacks write to the icons and the team
        // container.
        initViews();
        loadData();
    }

    private void initViews() {
        teamContainer = (LinearLayout) findViewById(R.id.my_team);
        cacheText = (TextView) findViewById(R.id.tv_cache);
        // getCacheSize(false) gives a byte count, shown in megabytes with two decimals; for
        // example 3,145,728 bytes becomes 3.00M.
        cacheText.setText(String.format("%.2fM", (float) MatchHelper.getCacheSize(false) / 1024 / 1024));

        settingPage = (RequestPage) findViewById(R.id.page_setting);

        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.ly_clean).setOnClickListener(this);
        findViewById(R.id.ly_about).setOnClickListener(this);
        findViewById(R.id.btn_quit).setOnClickListener(this);
        findViewById(R.id.ly_reputably).setOnClickListener(this);
        findViewById(R.id.ly_update).setOnClickListener(this);

        qqIcon = (ImageView) findViewById(R.id.iv_bind_qq);
        qqIcon.setOnClickListener(this);
        weixinIcon = (ImageView) findViewById(R.id.iv_bind_weixin);
        weixinIcon.setOnClickListener(this);
        weiboIcon = (ImageView) findViewById(R.id.iv_bind_weibo);
        weiboIcon.setOnClickListener(this);
    }

    private void loadData() {
        // The team list is asked for with type 1 and cached under a key built from the api tag and
        // the parameter JSON; no small loading indicator is supplied.
        teamRequest = new PageDataModel(settingPage) {
            @Override
            public Object getRequestParam() {
                return buildTeamParams();
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            public String getCacheKey() {
                return NetworkErrorMessages.formatPair("team/lists", buildTeamParams().toString());
            }

            @Override
            public String getApiTag() {
                return "team/lists";
            }

            public JSONObject buildTeamParams() {
                return new JSONObject()
                        .put("type", 1);
            }

            // Each delivered array rebuilds the team rows through showTeams.
            @Override
            public boolean onData(Object data, DataSource from) {
                showTeams((JSONArray) data);
                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public Object deserializeData(String json) {
                return new JSONArray(json);
            }
        };
        // The profile request rides along with the team request, so one send fetches both; its
        // empty parameter object still forms part of its cache key.
        teamRequest.appendSubCacheRequest(new SubCacheRequest() {
            @Override
            protected Object getRequestParam() {
                return buildProfileParams();
            }

            @Override
            protected String getApiTag() {
                return "user/profile";
            }

            protected JSONObject buildProfileParams() {
                return new JSONObject();
            }

            @Override
            protected boolean onData(Object data, DataSource from) {
                // A platform counts as bound when its uid string is non-empty; setBindState sets
                // the icon and returns the same boolean for the flag.
                if (data != null) {
                    JSONObject object = (JSONObject) data;
                    qqBound = setBindState(qqIcon, !object.getString("qq_uid").isEmpty());
                    weixinBound = setBindState(weixinIcon, !object.getString("weixin_uid").isEmpty());
                    weiboBound = setBindState(weiboIcon, !object.getString("weibo_uid").isEmpty());
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public Object deserializeData(String json) {
                return new JSONObject(json);
            }

            @Override
            public Object getBusinessSuccessData(Object remoteData) {
                // Business errors in the profile reply are shown through the info handler while
                // the parsed data is extracted.
                return new JsonResponseParser().setErrorCallback(new ErrorListener() {
                    @Override
                    public void onError(int code, String errorMessage) {
                        AppSession.getInstance().getInfoHandler().showError(errorMessage);
                    }
                }).getBusinessSuccessData(remoteData);
            }

            @Override
            protected String getCacheKey() {
                return NetworkErrorMessages.formatPair(getApiTag(), buildProfileParams().toString());
            }
        });
        // Sends the team list and the appended profile request together.
        teamRequest.send();
    }

    /**
     * Header and container show only when the array has entries; the container is emptied first so
     * a reload after onActivityResult does not stack duplicate rows.
     */
    private void showTeams(JSONArray data) {
        if (data.length() > 0) {
            findViewById(R.id.tv_my_team).setVisibility(View.VISIBLE);
            teamContainer.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_my_team).setVisibility(View.GONE);
            teamContainer.setVisibility(View.GONE);
        }

        teamContainer.removeAllViews();
        for (int i = 0; i < data.length(); i++) {
            final JSONObject teamObject = data.getJSONObject(i);
            View item = View.inflate(this, R.layout.item_setting_team, null);
            View divider = item.findViewById(R.id.line);
            // The last row hides its divider with INVISIBLE, which keeps its space so every row
            // keeps the same height.
            if (i == data.length() - 1) {
                divider.setVisibility(View.INVISIBLE);
            }
            CustomImageView logo = (CustomImageView) item.findViewById(R.id.civ_team_logo);

            // The logo falls back to the default team image and is fitted to 23 by 23.
            Singletons.get(ImageLoader.class).getRequest(teamObject.getString("logo_s"))
                    .into(logo)
                    .placeholder(R.drawable.teamlogo)
                    .fitSize(23f, 23f)
                    .commit();
            TextView fullName = (TextView) item.findViewById(R.id.tv_team_name);
            fullName.setText(teamObject.getString("full_name"));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SettingActivity.this, SettingTeamActivity.class);
                    // is_creator equal to 1 becomes the flag that lets SettingTeamActivity choose
                    // dissolve over quit; request code 14 is matched in onActivityResult.
                    intent.putExtra(IntentKeys.TEAM_ID, teamObject.optInt("t_id"))
                            .putExtra(IntentKeys.IS_CREATOR, teamObject.optInt("is_creator") == 1);
                    startActivityForResult(intent, 14);
                }
            });
            teamContainer.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SettingTeamActivity returns OK after a quit or dissolve succeeds, so the list is
        // reloaded to drop that team; any other result leaves it as is.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            teamRequest.send();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each platform icon toggles: when unbound it starts authorization and binding, when
            // bound it sends an unbind.
            case R.id.iv_bind_weixin:
                if (!weixinBound) {
                    bindAccount(weixinIcon, Wechat.NAME, weixinType);
                } else {
                    unbindAccount(weixinIcon, Wechat.NAME, weixinType);
                }
                break;
            case R.id.iv_bind_qq:
                if (!qqBound) {
                    bindAccount(qqIcon, QQ.NAME, qqType);
                } else {
                    unbindAccount(qqIcon, QQ.NAME, qqType);
                }
                break;
            case R.id.iv_bind_weibo:
                if (!weiboBound) {
                    bindAccount(weiboIcon, SinaWeibo.NAME, weiboType);
                } else {
                    unbindAccount(weiboIcon, SinaWeibo.NAME, weiboType);
                }
                break;
            case R.id.ly_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.ly_reputably:
                // The market URI names this app's package; if no app can open it, startActivity
                // throws and the user gets an error message instead.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    AppSession.getInstance().getInfoHandler().showError("软件市场里暂时没有找到Coding");
                }
                break;
            case R.id.ly_clean:
                // Confirming calls getCacheSize(true), then reads the size again with false to
                // refresh the label before reporting success.
                new AlertDialog.Builder(this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MatchHelper.getCacheSize(true);
                        cacheText.setText(String.format("%.2fM", (float) MatchHelper.getCacheSize(false) / 1024 / 1024));
                        AppSession.getInstance().getInfoHandler().showMessage("缓存清除成功！");
                        dialog.cancel();
                    }
                }).setTitle("提示").setMessage("你确定要清除缓存吗？").show();
                break;
            case R.id.ly_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.ly_update:
                // The update check gets its own new text request from the client.
                Singletons.get(ApkDownloader.class).checkUpdate(AppSession.getInstance().getClient().new TextRequest());
                break;
            case R.id.btn_quit:
                new AlertDialog.Builder(this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The server logout is sent without a handler and not awaited. The local
                        // session is cleared next; on its event the main screen opens the entry screen.
                        AppSession.getInstance().getClient().new TextRequest().append("user/logout", null, null).send(null);
                        AppSession.getInstance().logoutWithEvent(false);
                        finish();
                    }
                }).setTitle("提示").setMessage("你确定要退出登录吗？").show();
                break;
        }
    }

    /**
     * Sets the on or off image and returns flag unchanged, so callers update the icon and the
     * stored state in one expression.
     */
    private boolean setBindState(ImageView view, boolean flag) {
        if (flag) {
            view.setImageResource(R.drawable.btn_on);
            return true;
        } else {
            view.setImageResource(R.drawable.btn_off);
            return false;
        }
    }

    /**
     * Stops early with a message when the matching client app is not installed, then authorizes
     * through ShareSDK and sends the platform token and user id with the type to
     * user/bind_account.
     */
    private void bindAccount(final ImageView imageView, final String platformName, final int type) {
        if (type == weixinType) {
            if (!AppInstallChecker.getInstance().isWechatInstalled()) {
                AppSession.getInstance().getInfoHandler().showError("请先在手机上安装微信");
                return;
            }
        } else if (type == qqType) {
            if (!AppInstallChecker.getInstance().isQqInstalled()) {
                AppSession.getInstance().getInfoHandler().showError("请先在手机上安装QQ");
                return;
            }
        } else if (type == weiboType) {
            if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                AppSession.getInstance().getInfoHandler().showError("请先在手机上安装新浪微博");
                return;
            }
        }

        ShareManager.getInstance().authorize(ShareSDK.getPlatform(platformName), new ShareManager.AuthCallback() {
            @Override
            public void onAuthComplete(Platform platform, HashMap<String, Object> userInfo) {
                // Token and uid come from the platform's stored auth data after authorization; the
                // userInfo map is not read.
                JSONObject params = new JSONObject()
                        .put("type", type)
                        .put("o_token", platform.getDb().getToken())
                        .put("o_uid", platform.getDb().getUserId());
                // Icon and flag change only once the server accepts the bind, so a failed request
                // leaves the old state.
                AppSession.getInstance().getClient().new TextRequest().append("user/bind_account", params, (RequestDataHook) new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object data) {
                        AppSession.getInstance().getInfoHandler().showMessage(platformName + "绑定成功");
                        imageView.setImageResource(R.drawable.btn_on);
                        if (type == weixinType) {
                            weixinBound = true;
                        } else if (type == qqType) {
                            qqBound = true;
                        } else if (type == weiboType) {
                            weiboBound = true;
                        }
                    }
                }.setErrorCallback(new ErrorListener() {

                    @Override
                    public void onError(int code, String msg) {
                        // Only error code 327 produces a message here; other codes show nothing
                        // from this callback.
                        if (code == 327) {
                            AppSession.getInstance().getInfoHandler().showError("该用户已存在");
                        }
                    }
                })).send(null);
            }

            @Override
            public void onAuthCancel() {
                // Cancelling authorization reports a bind failure and sends nothing to the server.
                AppSession.getInstance().getInfoHandler().showError(platformName + "绑定失败");
            }
        });
    }

    /**
     * No install check or authorization is needed here: only the type goes to
     * user/cancel_bind_account with a loading view shown while it runs, and the icon and flag
     * switch off only on success.
     */
    private void unbindAccount(final ImageView imageView, final String platformName, final int type) {
        AppSession.getInstance().getClient().new TextRequest().append(
                "user/cancel_bind_account",
                new JSONObject().put("type", type),
                new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object data) {
                        imageView.setImageResource(R.drawable.btn_off);
                        AppSession.getInstance().getInfoHandler().showMessage(platformName + "解除绑定成功");
                        if (type == weixinType) {
                            weixinBound = false;
                        } else if (type == qqType) {
                            qqBound = false;
                        } else if (type == weiboType) {
                            weiboBound = false;
                        }
                    }
                })
                .send(new LoadingView(this).setMessage("正在解除绑定"));
    }

    /**
     * Errors delivered to the activity as an ErrorListener are not shown.
     */
    @Override
    public void onError(int code, String message) {

    }
}
