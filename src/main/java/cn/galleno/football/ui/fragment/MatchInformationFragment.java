/*
 * Shows the details and attendance of one match, identified by the id passed to the constructor.
 * onCreateView builds a PageDataModel request for "match/get_join_info", appends a sub-request for
 * "match/show", sends them and registers with the event bus. The join-info response fills the
 * attending and absent member lists; the match/show response and later DetailEvents fill the time,
 * court, event name and remarks. A positive court id makes the court row open a map. onDestroyView
 * unregisters from the bus and cancels the request. The form methods inherited from BaseFragment
 * return empty values.
 */
package cn.galleno.football.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.Location;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.DetailListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.activity.MapActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.JsonResponseParser;
import com.galleno.lib.cache.CachePageRequest;

import cn.talrolor.net.publish.client.ErrorListener;

import lib.android.entity.enums.DataSource;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MatchInformationFragment extends BaseFragment implements View.OnClickListener, DetailListener{

    /**
     * Used as the match_id request parameter and inside both cache keys.
     */
    private String matchId;

    private CachePageRequest mInfoRequest;

    private LinearLayout joinLayout;

    private LinearLayout absentLayout;
    private int courtId;
    private String courtLng;

    /**
     * Kept, together with container, so addMemberViews can inflate rows when data arrives after
     * onCreateView.
     */
    private LayoutInflater inflater;

    private ViewGroup container;

    /**
     * The last bound match info; onClick reads the court's coordinates and address from it.
     */
    private JSONObject matchInfo;

    private View rootView;

    public MatchInformationFragment(String matchId){
        this.matchId = matchId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_match_information,container,false);
        joinLayout = (LinearLayout)rootView.findViewById(R.id.ly_join);
        absentLayout = (LinearLayout)rootView.findViewById(R.id.ly_absent);
        RequestPage requestPage = (RequestPage)rootView.findViewById(R.id.page_information);
        // Bound to the RequestPage in the layout. Its params, cache key and callbacks are all
        // built from matchId.
        mInfoRequest = new PageDataModel(requestPage) {
            @Override
            public Object getRequestParam() {
                return buildParams();
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            public Object deserializeData(String json) {
                return new JSONObject(json);
            }

            @Override
            public String getCacheKey() {
                // One cache entry per match; for example match id "42" gives
                // "match/get_join_info42".
                return "match/get_join_info"+matchId;
            }

            @Override
            public String getApiTag() {
                return "match/get_join_info";
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                JSONObject objData = (JSONObject) data;
                bindMemberLists(objData);
                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            @Override
            public void onRequestError(int errorCode, String message) {

            }

            public JSONObject buildParams() {
                return new JSONObject().put("match_id",matchId);
            }

        };
        // Appended before send() is called below, alongside the join-info request.
        mInfoRequest.appendSubCacheRequest(new SubCacheRequest() {
            @Override
            protected Object getRequestParam() {
                return buildParams();
            }

            @Override
            public Object deserializeData(String json) {
                return new JSONObject(json);
            }

            @Override
            protected boolean onData(Object data, DataSource source) {
                JSONObject response = (JSONObject) data;
                bindMatchInfo(response);
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            protected JSONObject buildParams() {
                JSONObject data = new JSONObject().put("match_id",matchId);
                return data;
            }

            @Override
            protected String getApiTag() {
                return "match/show";
            }

            @Override
            public Object getBusinessSuccessData(Object data) {
                // The raw response goes through JsonResponseParser; a business error is shown
                // through the info handler, and the parsed result is returned as the data.
                data = new JsonResponseParser().setErrorCallback(new ErrorListener(){

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        AppSession.getInstance().getInfoHandler().showError(errorMessage);
                    }
                }).getBusinessSuccessData(data);
                return data;
            }

            @Override
            protected String getCacheKey() {
                // The cache key combines the API tag with the serialized params, so it differs per
                // match id.
                return NetworkErrorMessages.formatPair(getApiTag(),buildParams().toString());
            }
        });
        mInfoRequest.send();
        // Registered through MatchHelper; onDestroyView unregisters through the session's event
        // bus.
        MatchHelper.registerEventBus(this);
        return rootView;
    }

    private void bindMemberLists(JSONObject data){
        // For each list, the title, the two divider lines and the container are shown only when
        // the array is non-empty and hidden otherwise.
        JSONArray joinMembers = data.getJSONArray("join_user_info");
        JSONArray absentMembers = data.getJSONArray("no_join_user_info");
        if(joinMembers.length() > 0){
            rootView.findViewById(R.id.tv_join).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_join_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_join_2).setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.VISIBLE);
            addMemberViews(joinMembers, joinLayout);
        }else{
            rootView.findViewById(R.id.tv_join).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_join_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_join_2).setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
        }
        if(absentMembers.length() > 0){
            rootView.findViewById(R.id.line_absent_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_absent_2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_absent).setVisibility(View.VISIBLE);
            absentLayout.setVisibility(View.VISIBLE);
            addMemberViews(absentMembers, absentLayout);
        }else{
            rootView.findViewById(R.id.line_absent_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_absent_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_absent).setVisibility(View.GONE);
            absentLayout.setVisibility(View.GONE);
        }
    }

    private void addMemberViews(JSONArray array, LinearLayout layout){
        // Clears earlier rows so a rebind does not duplicate members.
        layout.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            // Declared final so the click listener can capture it; tapping the avatar opens that
            // member's card with its u_id.
            final JSONObject member = array.getJSONObject(i);
            View view = inflater.inflate(R.layout.item_match_inform_member, container, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.civ_icon);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar's context is cast to an Activity, which is then used to start
                    // MemberCardActivity.
                    Activity activity = (Activity)v.getContext();
                    Intent intent = new Intent(activity, MemberCardActivity.class);
                    intent.putExtra(IntentKeys.USER_ID,member.getInt("u_id"));
                    activity.startActivity(intent);
                }
            });
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            TextView tipOne = (TextView) view.findViewById(R.id.tv_tip_one);
            TextView tipTwo = (TextView) view.findViewById(R.id.tv_tip_two);
            ImageLoader loader = Singletons.get(ImageLoader.class);
            loader.getRequest(member.optString("face_s")).into(imageView).
            fitSize(35.0F,35.0F).placeholder(R.drawable.face_default).commit();
            name.setText(member.getString("nick"));
            // optInt is used so a missing field_position_id yields 0.
            MatchHelper.setGroupBadge(tipOne,member.optInt("field_position_id"),member.getString("field_position"));

            // The role badge appears only for a role with non-blank text; otherwise the second tip
            // is hidden.
            if (!TextUtils.isEmpty(member.getString("role").trim())) {
                MatchHelper.setRoleBadge(tipTwo,member.getInt("role_id"),member.getString("role"));
            } else {
                tipTwo.setVisibility(View.GONE);
            }
            layout.addView(view);
        }
    }

    private void bindMatchInfo(JSONObject matchInfo){
        // Skips a null response from the parser or from a DetailEvent.
        if(matchInfo == null){
            return;
        }
        // Stored so onClick can build the map location later.
        this.matchInfo = matchInfo;
        ((TextView) rootView.findViewById(R.id.tv_time)).setText(
                String.format("%tm月%<td日 %<tR", matchInfo.getLong("match_time") * 1000));
        // The arrow and the click listener are set up only for a positive court_id; a court given
        // only by name is not tappable.
        courtId = matchInfo.optInt("court_id");
        if(courtId > 0){
            rootView.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tab_field).setOnClickListener(this);
            courtLng = matchInfo.optString("court_lng");
        }
        ((TextView) rootView.findViewById(R.id.tv_field)).setText(
                matchInfo.getString("court_name"));
        // The event row and its divider are hidden when there is no event name; remarks below
        // follow the same rule.
        String eventName = matchInfo.optString("event_name");
        if (!TextUtils.isEmpty(eventName)){
            rootView.findViewById(R.id.tab_event).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tab_event_line).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_event_name)).setText(eventName);
        }else{
            rootView.findViewById(R.id.tab_event_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.tab_event).setVisibility(View.GONE);
        }
        String remarks = matchInfo.optString("remarks");
        if(!TextUtils.isEmpty(remarks)){
            rootView.findViewById(R.id.tab_remark).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tab_remark_line).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.tv_mark)).setText(remarks);
        }else{
            rootView.findViewById(R.id.tab_remark).setVisibility(View.GONE);
            rootView.findViewById(R.id.tab_remark_line).setVisibility(View.GONE);
        }
    }

    /**
     * This detail screen has no editable form, so the BaseFragment data methods return false, null
     * or do nothing.
     */
    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void bindData(Object object) {

    }

    @Override
    public JSONObject getParams() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_field:
                // Builds the map target from the stored match info: latitude, longitude, court
                // name and address.
                Location location = new Location(
                        matchInfo.optString("court_lat"),
                        matchInfo.optString("court_lng"),
                        matchInfo.getString("court_name"),
                        matchInfo.optString("address"));
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra(IntentKeys.LOCATION, location);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppSession.getInstance().getEventBus().unregister(this);
        // Stops the request once the view is gone, after unregistering from the bus.
        mInfoRequest.cancel();
    }

    @Override
    public void onDetail(DetailEvent detail) {
        // A detail event rebinds the top section through the same path as the match/show response.
        bindMatchInfo(detail.getJson());
    }
}
