/*
 * Lists the members of the team given by TEAM_ID (0 if absent). A cached, paged request to
 * "team/members" with "t_id" fills the shared members array, which the adapter reads on every
 * redraw. Each row shows face, nick, jersey number, position and role badges, plus a call button
 * shown according to the phone, SHOW_PHONE and own-row conditions. When an admin taps a row,
 * ManageMemberActivity opens for a result; a RESULT_OK reply sets refreshPending and sends the
 * request again.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;

import com.galleno.lib.cache.CachePageRequest;
import com.umeng.analytics.MobclickAgent;

import lib.android.entity.enums.DataSource;
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.widget.RequestListenPage;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 成员列表
 *
 */
public class MemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private int teamId;
    /**
     * Null until the first onData; the adapter's getData and getItemId read it directly.
     */
    private JSONArray members;
    private CachePageRequest memberRequest;
    /**
     * Set after a successful manage result and never cleared; from then on, onData's return
     * depends on the data source.
     */
    private boolean refreshPending;
    /**
     * Defaults to true when the SHOW_PHONE extra is missing; false hides every call button.
     */
    private boolean showPhone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member_list);
        MobclickAgent.onEvent(MemberListActivity.this, "TeamMemberListEvent");
        teamId = getIntent().getIntExtra(IntentKeys.TEAM_ID, 0);
        showPhone = getIntent().getBooleanExtra(IntentKeys.SHOW_PHONE, true);

        RequestListenPage page = (RequestListenPage) findViewById(R.id.page);

        ListView lv = (ListView) findViewById(R.id.lv);
        final JsonArrayAdapter adapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return members;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_team_member;
            }

            // Rows come from the layout id in getItemViewId, so no prebuilt view is supplied.
            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            protected void display(ViewHolder p, Object dat, int position) {
                final JSONObject member = (JSONObject) dat;
                Singletons.get(ImageLoader.class).getRequest(member.getString("face_s"))
                    .into(p.getImageView(R.id.iv_head)).placeholder(R.drawable.face_default).fitSize(45.0F, 45.0F).commit();
                p.getTextView(R.id.tv_name).setText(member.getString("nick"));
                p.getImageView(R.id.iv_head).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) v.getContext();
                        // Opens the other-user path of MemberCardActivity, because USER_ID is set.
                        activity.startActivity(new Intent(activity, MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
                            member.getInt("u_id")));
                    }

                });
                // An "is_admin" value of "1" colours the name amber; every other value sets it
                // back to black, which matters when a row view is reused.
                if (member.getString("is_admin").equals("1")) {
                    p.getTextView(R.id.tv_name).setTextColor(Color.parseColor("#d6840e"));
                } else {
                    p.getTextView(R.id.tv_name).setTextColor(Color.parseColor("#000000"));
                }
                JSONObject profile = null;
                // When no one is logged in, the creator marker's visibility is left as it is.
                if(AppSession.getInstance().isLogined()){
                    try{
                        profile = AppSession.getInstance().getClient().getUserInfo();
                    }catch (CheckedNullPointerException e){
                        AppSession.getInstance().getInfoHandler().handleException(e);
                    }
                    if (profile != null && member.getString("u_id").equals(profile.getString("u_id"))) {
                        p.getImageView(R.id.iv_is_creat).setVisibility(View.VISIBLE);
                    } else {
                        p.getImageView(R.id.iv_is_creat).setVisibility(View.GONE);
                    }
                }
                if (member.getString("star").equals("0")) {
                    p.getView(R.id.iv_star).setVisibility(View.GONE);
                } else {
                    p.getView(R.id.iv_star).setVisibility(View.VISIBLE);
                }
                // An empty number uses INVISIBLE, keeping the row's layout space, whereas position
                // and role use GONE.
                if (member.getString("number").length() > 0) {
                    p.getView(R.id.tv_clothes_no).setVisibility(View.VISIBLE);
                    p.getTextView(R.id.tv_clothes_no).setText(member.getString("number"));
                } else {
                    p.getView(R.id.tv_clothes_no).setVisibility(View.INVISIBLE);
                }
                if (member.getString("field_position").length() > 0) {
                    MatchHelper.setGroupBadge(p.getTextView(R.id.tv_position), member.optInt("field_position_id")
                        , member.getString("field_position"));
                } else {
                    p.getView(R.id.tv_position).setVisibility(View.GONE);
                }
                // A "role_id" of "5" shows no role badge; other ids get a badge from setRoleBadge.
                if (member.getString("role_id").equals("5")) {
                    p.getView(R.id.tv_role).setVisibility(View.GONE);
                } else {
                    MatchHelper.setRoleBadge(p.getTextView(R.id.tv_role), member.optInt("role_id"), member.getString("role"));
                }

                // The call button is hidden when the member has no phone, when phones are turned
                // off for this screen, or when the row is the signed-in user.
                if (member.getString("phone").isEmpty() || !showPhone || member.getString("u_id").equals(AppSession.getInstance().getUid())) {
                    p.getView(R.id.iv_phone).setVisibility(View.GONE);
                } else {
                    p.getView(R.id.iv_phone).setVisibility(View.VISIBLE);
                }
                p.getView(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        // ACTION_CALL dials "tel:" plus the stored phone directly, which Android
                        // allows only with the CALL_PHONE permission.
                        intent.setData(Uri.parse("tel:" + member.getString("phone")));
                        startActivity(intent);
                    }
                });
                p.getView(R.id.iv_enter).setVisibility(MatchHelper.isAdmin() ? View.VISIBLE : View.GONE);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are member "u_id" values, which allows hasStableIds to report true.
                return members.getJSONObject(position).optLong("u_id");
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

        };
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(this);

        memberRequest = new PageDataModel(page) {
            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            public Object getRequestParam() {
                return buildRequestParams();
            }

            @Override
            public Object deserializeData(String dat) {
                return new JSONArray(dat);
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                members = (JSONArray)data;
                adapter.notifyDataSetChanged();
                // Returns true for every source until refreshPending is set, and afterwards only
                // for DataSource.SERVER, so a cached page delivered after an edit gives false.
                return !refreshPending || source == DataSource.SERVER;
            }

            @Override
            public void onError(int statusCode, String error) {
            }

            @Override
            public String getApiTag() {
                return "team/members";
            }

            public JSONObject buildRequestParams() {
                return new JSONObject().put("t_id", teamId);
            }
        };
        memberRequest.send();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Non-admins get no response to row taps; request code 6 must match the check in
        // onActivityResult.
        if(MatchHelper.isAdmin()) {
            JSONObject member = members.getJSONObject(i);
            startActivityForResult(new Intent(this, ManageMemberActivity.class).putExtra(IntentKeys.EXTRA_MEMBER_JSON, member.toString())
                ,6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            refreshPending = true;
            // Re-sends the same "team/members" request; members and the list update when onData
            // runs again.
            memberRequest.send();
        }
    }

}
