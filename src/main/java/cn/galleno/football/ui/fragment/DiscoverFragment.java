/*
 * Builds the discover tab: six entry icons that open news, fields, events, teams, members and
 * videos, plus an ad banner. The banner is fed from two sources that share one cache key. The
 * cache manager calls back into onDataLoaded with stored ads, and a network request for common/ads
 * updates the banner and rewrites the cache. Both paths go through updateBanner, which keeps
 * adList in step with what the banner shows so a tap at a given position maps to the matching
 * AdItem. The view is built once and kept, so later view creations reuse it without fetching
 * again.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galleno.football.R;
import cn.galleno.football.ad.AdItem;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.activity.EventHomeActivity;
import cn.galleno.football.ui.activity.FieldActivity;
import cn.galleno.football.ui.activity.FindMemberActivity;
import cn.galleno.football.ui.activity.FindTeamActivity;
import cn.galleno.football.ui.activity.MatchDetailActivity;
import cn.galleno.football.ui.activity.MomentDetailActivity;
import cn.galleno.football.ui.activity.NewsDetailActivity;
import cn.galleno.football.ui.activity.NewsListActivity;
import cn.galleno.football.ui.activity.TeamCardActivity;
import cn.galleno.football.ui.activity.VideoActivity;
import cn.galleno.football.ui.activity.WebActivity;
import cn.galleno.football.ui.widget.FbBanner;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;

import lib.android.widget.AdRotator;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class DiscoverFragment extends Fragment implements View.OnClickListener,
        AdRotator.OnAdRotatorItemClickListener, CacheDataHook {

    private FbBanner banner;
    private View rootView;
    /**
     * Parsed from the same array the banner displays; onAdRotatorItemClick indexes it by banner
     * position.
     */
    private List<AdItem> adList = new ArrayList<AdItem>();
    /**
     * Built from the endpoint name and the request params, so the cache read, the cache write and
     * the network request all refer to one entry.
     */
    private String cacheKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, wires clicks and fetches ads; later calls return the kept
        // view as is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);
            banner = (FbBanner) rootView.findViewById(R.id.fb_banner);
            initViews();
            // One params object serves both the cache key and the network request, keeping them
            // matched.
            JSONObject params = new JSONObject().put("pos_id", 1);
            cacheKey = NetworkErrorMessages.formatPair("common/ads", params.toString());
            // 获取缓存中的数据并显示
            AppSession.getInstance().getCacheManager().getData(cacheKey, this);

            // 获取网络最新数据
            AppSession.getInstance().getClient()
                    .new TextRequest()
                    .append("common/ads", params, new AsyncResponseHandler() {

                        @Override
                        protected void handleBusinessData(Object data) {
                            // The payload is cast to JSONArray, the same shape deserializeData
                            // rebuilds from cache. The banner is updated before the cache is
                            // written.
                            JSONArray result = (JSONArray) data;
                            updateBanner(result);
                            AppSession.getInstance().getCacheManager().saveCache(cacheKey, data, false);
                        }
                    }).send(null);
        }
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.civ_news).setOnClickListener(this);
        rootView.findViewById(R.id.civ_discover).setOnClickListener(this);
        rootView.findViewById(R.id.civ_event).setOnClickListener(this);
        rootView.findViewById(R.id.civ_team).setOnClickListener(this);
        rootView.findViewById(R.id.civ_member).setOnClickListener(this);
        rootView.findViewById(R.id.civ_video).setOnClickListener(this);

        banner.getAdRotator().setOnAdRotatorItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_discover:
                startActivity(new Intent(getActivity(), FieldActivity.class));
                break;

            case R.id.civ_news:
                startActivity(new Intent(getActivity(), NewsListActivity.class));
                break;

            case R.id.civ_team:
                startActivity(new Intent(getActivity(), FindTeamActivity.class));
                break;

            case R.id.civ_member:
                startActivity(new Intent(getActivity(), FindMemberActivity.class));
                break;

            case R.id.civ_video:
                startActivity(new Intent(getActivity(), VideoActivity.class));
                break;

            case R.id.civ_event:
                // The event screen always opens with event id "7".
                startActivity(new Intent(getActivity(), EventHomeActivity.class).putExtra(IntentKeys.EVENT_ID, "7"));
                break;
        }
    }

    /**
     * adList is replaced on every update. An empty parse hides the whole banner; otherwise the
     * banner gets the raw array while adList keeps the parsed items for click lookups.
     */
    private void updateBanner(JSONArray array) {
        adList = AdItem.parseList(array);
        if (adList.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setData(array);
        }
    }

    @Override
    public void onAdRotatorItemClick(int position) {
        AdItem data = null;
        if (adList != null && adList.size() > 0) {
            data = adList.get(position);
        }

        // Type "2" opens the ad URL in a web view. Other types route by getTargetType: "1" news, "2"
        // match, "3" team, "4" moment, each taking its id from getTargetId. Any other value opens
        // nothing.
        if (TextUtils.equals(data.getType(), "2")) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra(IntentKeys.URL, data.getUrl());
            startActivity(intent);
        } else {
            if (TextUtils.equals(data.getTargetType(), "1")) {
                startActivity(new Intent(getActivity(), NewsDetailActivity.class)
                        .putExtra(IntentKeys.EXTRA_ARTICLE_ID, data.getTargetId()));
            }
            if (TextUtils.equals(data.getTargetType(), "2")) {
                startActivity(new Intent(getActivity(),
                        MatchDetailActivity.class).putExtra(IntentKeys.MATCH_ID, data.getTargetId()));
            }
            if (TextUtils.equals(data.getTargetType(), "3")) {
                // Team ids are passed as int, so getTargetId must be numeric here, or parseInt
                // throws NumberFormatException.
                startActivity(new Intent(getActivity(), TeamCardActivity.class).putExtra(IntentKeys.TEAM_ID, Integer.parseInt(data.getTargetId())));
            }
            if (TextUtils.equals(data.getTargetType(), "4")) {
                startActivity(new Intent(getActivity(), MomentDetailActivity.class).putExtra(IntentKeys.MOMENT_ID, data.getTargetId()));
            }
        }
    }

    /**
     * Cached ads go through updateBanner exactly like network data; the fresh flag is not used
     * here.
     */
    @Override
    public void onDataLoaded(boolean fresh, Object result) {
        updateBanner((JSONArray) result);
    }

    /**
     * With nothing cached, the banner keeps its layout state until the network response arrives.
     */
    @Override
    public void onNoData() {
    }

    /**
     * Rebuilds the cached text as a JSONArray, matching the cast in onDataLoaded.
     */
    @Override
    public Object deserializeData(String pulledData) {
        return new JSONArray(pulledData);
    }
}
