/*
 * Shows a team's info page. onCreate wires seven clickable areas, reads the team and user ids as
 * string extras, binds views and calls loadData. loadData builds a PageDataModel for "team/show",
 * appends SubCacheRequests for "team/members" and "team/pics", then calls send() once. The main
 * response fills the logo, name, region and recent result icons, stores picCount, and hides the
 * contact button when the team's u_id matches the session uid. The member response shows up to
 * five avatars, with the viewing user's avatar outlined. The pics response shows up to three
 * thumbnails. onClick later reads teamInfo and picCount to navigate to related screens.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.model.chat.ChatModel;
import cn.galleno.football.ui.widget.MatchResultView;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.JsonResponseParser;
import com.teldetec.api.lib.region.RegionNode;

import lib.android.entity.enums.DataSource;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.util.CommonUtils;
import lib.android.widget.CircleImageView;
import lib.android.widget.CustomImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

/**
 * 球队信息页面
 */
public class TeamMsgActivity extends BaseActivity implements View.OnClickListener, TreeNodeDisplayHook {

    private RequestPage requestPage;

    private LinearLayout memberGrid;

    private LinearLayout resultGrid;

    /**
     * A String extra compared with each member's u_id in the members callback, so a null value
     * there would throw.
     */
    private String userId;

    private LinearLayout photoGrid;

    /**
     * A String extra sent as-is in every request and converted with Integer.parseInt in most
     * onClick branches, so it must be numeric text.
     */
    private String teamId;

    private CustomImageView logoView;

    private TextView teamNameView;

    private TextView teamRegionView;

    private TextView memberCountView;

    /**
     * Set from pic_count by the main response and forwarded to the photo list; it stays 0 until
     * then.
     */
    private int picCount;

    /**
     * Null until the main response arrives; the contact-creator click reads user_number from it.
     */
    private JSONObject teamInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_msg);

        requestPage = (RequestPage) findViewById(R.id.page);

        findViewById(R.id.layout_team_card_go).setOnClickListener(this);
        findViewById(R.id.layout_member_go).setOnClickListener(this);
        findViewById(R.id.layout_match_go).setOnClickListener(this);
        findViewById(R.id.layout_photo_go).setOnClickListener(this);
        findViewById(R.id.layout_team_data_go).setOnClickListener(this);
        findViewById(R.id.layout_top_board_go).setOnClickListener(this);
        findViewById(R.id.tv_connect_creator).setOnClickListener(this);

        // Unlike TeamDataActivity, which reads TEAM_ID as an int, this page reads it as a String;
        // onClick converts it back to an int for most targets.
        teamId = getIntent().getStringExtra(IntentKeys.TEAM_ID);
        userId = getIntent().getStringExtra(IntentKeys.USER_ID);

        memberGrid = (LinearLayout) findViewById(R.id.grid_team_member);
        resultGrid = (LinearLayout) findViewById(R.id.grid_team_result);
        photoGrid = (LinearLayout) findViewById(R.id.grid_team_photo);

        logoView = (CustomImageView) findViewById(R.id.civ_team_logo);
        teamNameView = (TextView) findViewById(R.id.tv_team_name);
        teamRegionView = (TextView) findViewById(R.id.tv_team_region);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);

        loadData();
    }

    private void loadData() {
        PageDataModel requestModel = new PageDataModel(requestPage) {

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            protected String getApiTag() {
                return "team/show";
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            protected Object getRequestParam() {
                // The string teamId is sent as t_id, with count set to 1.
                return new JSONObject().put("t_id", teamId).put("count", 1);
            }

            @Override
            protected boolean onData(Object dataObject, DataSource dataSource) {
                if (dataObject != null) {
                    teamInfo = (JSONObject) dataObject;

                    //判断是否是自己，自己不能联系自己
                    if (teamInfo.getString("u_id").equals(AppSession.getInstance().getUid())) {
                        findViewById(R.id.tv_connect_creator).setVisibility(View.GONE);
                    }

                    Singletons.get(ImageLoader.class)
                            .getRequest(teamInfo.getString("logo_s"))
                            .into(logoView)
                            .placeholder(R.drawable.teamlogo)
                            .commit();

                    teamNameView.setText(teamInfo.getString("full_name"));

                    RegionNode regionNode = AppSession.getInstance().getClient().getTableCache().findNode(teamInfo.getString("zone_id"));
                    if (regionNode != null) {
                        teamRegionView.setText(regionNode.getFullName(TeamMsgActivity.this));
                    }

                    picCount = teamInfo.getInt("pic_count");

                    // newest_win_lose_info is a comma-separated list of codes: "1" adds a win
                    // icon, "2" a draw and "3" a loss, in order, and other tokens are skipped.
                    // Example: "1,3,2" gives win, loss, draw. An empty string splits into one
                    // empty token, which adds no icon.
                    String resultString = teamInfo.getJSONObject("count").optString("newest_win_lose_info");
                    String[] resultArray = resultString.split(",");

                    // Clearing first makes a repeated onData call replace the icons instead of
                    // appending duplicates.
                    resultGrid.removeAllViews();
                    if (resultArray.length > 0) {
                        for (String s : resultArray) {
                            if ("1".equals(s)) {
                                MatchResultView view = new MatchResultView(TeamMsgActivity.this, null);
                                view.setImage(R.drawable.ico_w);
                                resultGrid.addView(view);
                            } else if ("2".equals(s)) {
                                MatchResultView view = new MatchResultView(TeamMsgActivity.this, null);
                                view.setImage(R.drawable.ico_d);
                                resultGrid.addView(view);
                            } else if ("3".equals(s)) {
                                MatchResultView view = new MatchResultView(TeamMsgActivity.this, null);
                                view.setImage(R.drawable.ico_l);
                                resultGrid.addView(view);
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONObject(data);
            }
        };

        // Both sub-requests must be appended before requestModel.send() below. Each one parses its
        // body as a JSONArray and extracts the success payload through JsonResponseParser.
        requestModel.appendSubCacheRequest(new SubCacheRequest() {

            @Override
            protected String getApiTag() {
                return "team/members";
            }

            @Override
            protected Object getRequestParam() {
                return new JSONObject().put("t_id", teamId);
            }

            @Override
            protected boolean onData(Object dataObject, DataSource dataSource) {
                if (null != dataObject) {
                    JSONArray jsonArray = (JSONArray) dataObject;

                    // The grid is cleared before refilling, so repeated callbacks do not duplicate
                    // avatars.
                    memberGrid.removeAllViews();
                    // The count label shows the full member total, even though only the first five
                    // avatars are drawn.
                    memberCountView.setText("成员  (" + jsonArray.length() + ")");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The loop walks the whole array, but only indexes 0–4 inflate a view.
                        if (i < 5) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            View memberView = LayoutInflater.from(TeamMsgActivity.this).inflate(R.layout.widget_member_head, null, false);
                            CircleImageView civ_head = (CircleImageView) memberView.findViewById(R.id.civ_head);

                            Singletons.get(ImageLoader.class)
                                    .getRequest(jsonObject.getString("face_s"))
                                    .into(civ_head)
                                    .placeholder(R.drawable.face_default)
                                    .commit();

                            // The member whose u_id equals the USER_ID extra gets a blue border 1
                            // dp wide, converted to pixels.
                            if (userId.equals(jsonObject.getString("u_id"))) {
                                civ_head.setBorderColor(Color.parseColor("#0089e0"));
                                civ_head.setBorderWidth(CommonUtils.dip2px(1.0f));
                            }
                            memberGrid.addView(memberView);
                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONArray(data);
            }

            @Override
            public Object getBusinessSuccessData(Object jsonData) {
                return new JsonResponseParser().getBusinessSuccessData(jsonData);
            }
        });

        requestModel.appendSubCacheRequest(new SubCacheRequest() {

            @Override
            protected String getApiTag() {
                return "team/pics";
            }

            @Override
            protected Object getRequestParam() {
                return new JSONObject().put("t_id", teamId);
            }

            @Override
            protected boolean onData(Object dataObject, DataSource dataSource) {
                if (null != dataObject) {
                    JSONArray jsonArray = (JSONArray) dataObject;

                    // Clearing first keeps repeated callbacks from stacking thumbnails.
                    photoGrid.removeAllViews();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Only the first three photos are shown, using each entry's pic_small
                        // image.
                        if (i < 3) {
                            View photoView = LayoutInflater.from(TeamMsgActivity.this).inflate(R.layout.widget_photo_pic, null, false);
                            CustomImageView civ_pic = (CustomImageView) photoView.findViewById(R.id.civ_pic);

                            Singletons.get(ImageLoader.class)
                                    .getRequest(jsonArray.getJSONObject(i).getString("pic_small"))
                                    .into(civ_pic)
                                    .placeholder(R.drawable.icon_block_white)
                                    .commit();
                            photoGrid.addView(photoView);
                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONArray(data);
            }

            @Override
            public Object getBusinessSuccessData(Object jsonData) {
                return new JsonResponseParser().getBusinessSuccessData(jsonData);
            }
        });

        requestModel.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_team_card_go:
                // Integer.parseInt throws NumberFormatException if teamId is null or non-numeric;
                // the same applies to the other parsed branches.
                startActivity(new Intent(this, TeamCardActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, Integer.parseInt(teamId)));
                break;

            case R.id.layout_member_go:
                startActivity(new Intent(this, MemberListActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, Integer.parseInt(teamId))
                        .putExtra(IntentKeys.SHOW_PHONE, false));
                break;

            case R.id.layout_match_go:
                startActivity(new Intent(this, MatchListActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, Integer.parseInt(teamId))
                        .putExtra(IntentKeys.TYPE, 4));
                break;

            case R.id.layout_team_data_go:
                startActivity(new Intent(this, TeamDataActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, Integer.parseInt(teamId)));
                break;

            case R.id.layout_top_board_go:
                // The top board is the only target that receives teamId as the raw String.
                startActivity(new Intent(this, TopBoardActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, teamId));
                break;

            case R.id.layout_photo_go:
                startActivity(new Intent(this, TeamPhotoListActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, Integer.parseInt(teamId))
                        .putExtra(IntentKeys.PHOTO_COUNT, picCount));
                break;

            case R.id.tv_connect_creator:
                // Opens a private chat with the user_number from the team record; teamInfo must
                // have been set by the main response.
                Singletons.get(ChatModel.class).openPrivateChat(this, teamInfo.getString("user_number"));
                break;


        }
    }

    /**
     * Same display hook as TeamDataActivity, here on the raw interface type. getFullName in onData
     * receives this activity, and getNodeText casts every node to RegionNode.
     */
    @Override
    public String getJoint() {
        return " ";
    }

    @Override
    public String getNodeText(Node node) {
        return ((RegionNode) node).getName();
    }
}
