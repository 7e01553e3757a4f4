/*
 * Drives an event's home screen: a moment list for the event id taken from the launching intent,
 * with a cover header and a tab header above it. The constructor wires all the views. A paging
 * controller loads "moment/lists" filtered by that id, and after each load or empty result it
 * fires a cached "event/get" request whose data fills the title and the info rows. A scroll
 * listener moves the cover view between the list header and a slot behind the title bar, and shows
 * or hides a top copy of the share row.
 */
package cn.galleno.football.model.event;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.FootballDataModel;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.event.list.BaseCacheRequest;
import cn.galleno.football.model.teamhome.TeamHomeRefreshHandler;
import cn.galleno.football.ui.activity.EventInfoActivity;
import cn.galleno.football.ui.activity.EventTeamActivity;
import cn.galleno.football.ui.activity.EventWebActivity;
import cn.galleno.football.ui.activity.MomentDetailActivity;
import cn.galleno.football.ui.activity.PublishActivity;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.paging.PullPagingListView;
import com.teldetec.api.lib.region.RegionNode;

import lib.android.entity.enums.DataSource;
import lib.android.util.CommonUtils;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.ZoomHandler;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

public class EventHomePresenter implements View.OnClickListener, TreeNodeDisplayHook {

    private Activity activity;

    private String eventId;

    private TextView titleView;

    private PullPagingListView pageController;

    private TeamHomeAdapter adapter;

    private ListView listView;

    private FrameLayout coverPlaceholder;

    private View coverView;

    private ImageView coverImage;

    /**
     * Cover height in pixels (200dp through dip2px). It and headHeight together decide where the
     * cover view sits while scrolling.
     */
    private int coverHeight;

    private int headHeight;

    private View tabHeader;

    private View eventInfoView;

    private TextView regionText;

    private TextView courtText;

    private TextView timeText;

    private TextView systemText;

    /**
     * Last event JSON delivered by the event request. It is set only in onData and read when the
     * more-detail link is clicked.
     */
    private JSONObject eventInfo;

    private View shareView;

    public EventHomePresenter(Activity activity) {
        this.activity = activity;
        this.eventId = activity.getIntent().getStringExtra(IntentKeys.EVENT_ID);

        FrameLayout bgHeadPlaceholder = (FrameLayout) activity.findViewById(R.id.bg_head_placeholder);
        titleView = (TextView) activity.findViewById(R.id.tv_title);

        final RequestPage page = (RequestPage) activity.findViewById(R.id.page);
        LoadMoreView loadMoreView = (LoadMoreView) activity.findViewById(R.id.more);

        activity.findViewById(R.id.iv_back).setOnClickListener(this);

        listView = (ListView) activity.findViewById(R.id.lv);

        coverHeight = CommonUtils.dip2px(200);
        headHeight = listView.getResources().getDimensionPixelSize(R.dimen.head_height);
        // Shifts the background slot up by coverHeight minus headHeight. For example, 600px and
        // 144px move it up 456px. The cover view is placed there once it scrolls out of the list.
        bgHeadPlaceholder.setTranslationY(headHeight - coverHeight);
        final View headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.header_event_home, listView, false);

        coverPlaceholder = (FrameLayout) headerView.findViewById(R.id.cover_placeholder);
        // The header starts out holding the cover view as its first child. This reference is the
        // view later moved between the two placeholders.
        coverView = coverPlaceholder.getChildAt(0);
        coverImage = (ImageView) coverView.findViewById(R.id.iv_event_cover);
        listView.addHeaderView(headerView);

        tabHeader = LayoutInflater.from(activity).inflate(R.layout.header_event_home_tab, listView, false);
        tabHeader.findViewById(R.id.event_schedule).setOnClickListener(this);
        tabHeader.findViewById(R.id.event_team).setOnClickListener(this);
        tabHeader.findViewById(R.id.event_rule).setOnClickListener(this);

        eventInfoView = tabHeader.findViewById(R.id.item_event_info);
        regionText = (TextView) eventInfoView.findViewById(R.id.tv_event_region);
        courtText = (TextView) eventInfoView.findViewById(R.id.tv_event_court);
        timeText = (TextView) eventInfoView.findViewById(R.id.tv_event_time);
        systemText = (TextView) eventInfoView.findViewById(R.id.tv_event_system);

        // Inline share row inside the tab header. The activity has a top copy with the same id, so
        // both reach the share_view case in onClick.
        shareView = tabHeader.findViewById(R.id.share_view);
        shareView.setOnClickListener(this);
        ((TextView)shareView.findViewById(R.id.tv_content)).setText("分享赛事时刻");

        // Loads the user's small avatar at 36x36 with a default face as placeholder. A
        // CheckedNullPointerException from the user-info lookup goes to the info handler instead
        // of aborting the constructor.
        try {
            Singletons.get(ImageLoader.class).getRequest(AppSession.getInstance().getClient().getUserInfo().getString("face_s"))
                    .into((ImageView) shareView.findViewById(R.id.iv_head)).fitSize(36, 36).placeholder(R.drawable.face_default).commit();
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }

        listView.addHeaderView(tabHeader);

        // Both hooks receive the list's pull-down gestures. One is bound to the cover image with a
        // 0.15 factor; the other is bound to the refresh view, which is also handed to the paging
        // controller.
        PullDownAdapterView pullDownView = new PullDownAdapterView(listView);
        pullDownView.addHook(new ZoomHandler(coverImage, 0.15f));

        TeamHomeRefreshHandler refreshHandler = new TeamHomeRefreshHandler(activity.findViewById(R.id.refresh_view));
        pullDownView.addHook(refreshHandler);

        final View topShareView = activity.findViewById(R.id.share_view);
        topShareView.setOnClickListener(this);
        ((TextView)topShareView.findViewById(R.id.tv_content)).setText("分享赛事时刻");
        topShareView.setOnClickListener(this);

        // Besides loading more at the list end, this listener repositions the cover and the top
        // share row on every scroll.
        AutoLoadMore autoLoadMore = new AutoLoadMore(loadMoreView, listView) {

            private ViewGroup.LayoutParams createLayoutParams() {
                return new ViewGroup.LayoutParams(-1, -1);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // top is how far the cover header has scrolled up: coverHeight minus the header's
                // bottom edge, or 0 before the header is laid out.
                int top;
                if (headerView.getHeight() > 0) {
                    top = coverHeight - headerView.getBottom();
                } else {
                    top = 0;
                }
                // Example with coverHeight 600 and headHeight 144. A header bottom of 500 gives
                // top 100, and 244 < 600, so the cover stays in the list. A bottom of 100 gives
                // top 500, and 644 >= 600, so the cover moves behind the title bar. A negative top
                // changes nothing.
                if (top >= 0 && headHeight + top < coverHeight && firstVisibleItem == 0) {
                    // The child-count checks make each move happen once per crossing. The removals
                    // come before the adds because a view can have only one parent.
                    if (coverPlaceholder.getChildCount() == 0) {
                        bgHeadPlaceholder.removeAllViews();

                        coverPlaceholder.addView(coverView, createLayoutParams());
                    }
                } else if (top >= 0) {
                    if (coverPlaceholder.getChildCount() > 0) {
                        coverPlaceholder.removeAllViews();
                        bgHeadPlaceholder.addView(coverView, createLayoutParams());
                    }
                }

                // The top row is shown once the tab header's bottom rises above shareHeight plus
                // headHeight, and hidden once it falls below that. At exactly that value neither
                // branch runs. The height check skips all of this before layout.
                int shareHeight = shareView.getHeight();
                if (shareHeight > 0) {
                    if (topShareView.getVisibility() == View.VISIBLE && tabHeader.getBottom() > shareHeight + headHeight) {
                        topShareView.setVisibility(View.GONE);
                    } else if (topShareView.getVisibility() == View.GONE && tabHeader.getBottom() < shareHeight + headHeight) {
                        topShareView.setVisibility(View.VISIBLE);
                        try {
                            Singletons.get(ImageLoader.class).getRequest(AppSession.getInstance().getClient().getUserInfo().getString("face_s"))
                                    .into((ImageView) topShareView.findViewById(R.id.iv_head)).fitSize(36, 36).placeholder(R.drawable.face_default).commit();
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                }
            }
        };
        listView.addFooterView(LayoutInflater.from(activity).inflate(R.layout.footer_team_home, listView, false));

        // Fetches the event details for the same id through the cached request path, with no page
        // loading indicator. Null data is ignored, but onData still returns true.
        final BaseCacheRequest eventRequest = new BaseCacheRequest() {

            @Override
            protected RequestLiveListener getPageLoading() {
                return null;
            }

            @Override
            protected String getApiTag() {
                return "event/get";
            }

            @Override
            protected Object getRequestParam() {
                return new JSONObject().put("id", eventId);
            }

            @Override
            protected boolean onData(Object data, DataSource source) {
                if (data != null) {
                    eventInfo = (JSONObject) data;
                    bindEventInfo((JSONObject) data);
                }
                return true;
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONObject(data);
            }

        };

        // Pages the moments of this event. The adapter it builds is stored in the adapter field,
        // which canClickPosition reads.
        pageController = new PullPagingListView(page, pullDownView, refreshHandler, autoLoadMore, listView) {

            @Override
            public void onDataLoaded(boolean isNetworkData, Object data) {
                super.onDataLoaded(isNetworkData, data);
                // Event details are requested after every list load and every empty result, so
                // refreshing the list also refreshes the header info.
                eventRequest.send();
            }

            @Override
            public void onNoData() {
                super.onNoData();
                eventRequest.send();
            }

            @Override
            protected void onItemSelected(JSONObject json) {
            }

            @Override
            protected boolean canClickPosition(int position) {
                // Only picture items open anything: the moment detail, with the item's m_id and
                // extra type 2. True is returned for every position.
                switch (adapter.getItemViewType(position)) {
                    case TeamHomeAdapter.TYPE_PICTURE:
                        activity.startActivity(new Intent(activity, MomentDetailActivity.class)
                                .putExtra(IntentKeys.MOMENT_ID, adapter.getItemObject(position).getString("m_id"))
                                .putExtra(IntentKeys.EXTRA_TYPE, 2));
                        break;
                }
                return true;
            }

            @Override
            protected BaseAdapter createAdapter() {
                // Assigning the field here makes adapter non-null before any click can happen.
                // Items come straight from the controller's list data.
                return adapter = new TeamHomeAdapter(shareView) {
                    @Override
                    public JSONArray getItemArray() {
                        return getListData();
                    }
                };
            }

            @Override
            protected boolean ifRefreshWhenCacheExists(boolean cached) {
                return true;
            }

            @Override
            protected JSONArray getListFromSuccessData(Object data) {
                return (JSONArray) data;
            }

            @Override
            protected String getIdKey() {
                return "m_id";
            }

            @Override
            protected String getApiTag() {
                return "moment/lists";
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                // Unlike the base request classes, this list's cache is dropped on logout.
                return true;
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONArray(data);
            }

            @Override
            protected BaseAppSuite getApiClient() {
                return AppSession.getInstance();
            }

        };

        // Filters the list by event id under the key e_id. The event request uses the key id
        // instead.
        pageController.setParams(new JSONObject().put("e_id", eventId));
    }

    private void bindEventInfo(JSONObject event) {
        // An event whose string form is empty is skipped entirely, leaving the info rows and the
        // more-detail link unset.
        if (!event.toString().isEmpty()) {
            titleView.setText(event.getString("full_name"));

            // Looks up the region by zone_id in the client's table cache. With no match, the
            // region text keeps its layout value. This presenter is passed as the display hook,
            // supplying the joint and each node's text.
            RegionNode region = AppSession.getInstance().getClient().getTableCache().findNode(event.getString("zone_id"));
            if (region != null) {
                regionText.setText(region.getFullName(this));
            }
            courtText.setText(event.getString("host_place"));

            // Each time is formatted with %t as year.month.day (four-digit year, two-digit month
            // and day), with the Long read as epoch milliseconds. The two dates are joined by " ~
            // ".
            Long starTime = event.getLong("event_start_time");
            Long endTime = event.getLong("event_end_time");
            timeText.setText(String.format("%tY.%<tm.%<td", starTime) + " ~ " + String.format("%tY.%<tm.%<td", endTime));

            // The link is wired only here, after eventInfo was set in onData.
            eventInfoView.findViewById(R.id.tv_more_detail).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Both share rows have one id, so a single case serves them. The schedule and rule tabs
        // open the same web screen with different paths and WEB_FLAG values.
        switch (v.getId()) {
            case R.id.iv_back:
                activity.finish();
                break;
            case R.id.share_view:
                activity.startActivity(new Intent(activity, PublishActivity.class)
                        .putExtra(IntentKeys.EVENT_ID, eventId)
                        .putExtra(IntentKeys.EXTRA_TYPE, 2));
                break;
            case R.id.event_schedule:
                activity.startActivity(new Intent(activity, EventWebActivity.class)
                        .putExtra(IntentKeys.WEB_FLAG, false)
                        .putExtra(IntentKeys.URL, FootballDataModel.getServerUrl() + "web/event/match?event_id=" + eventId));
                break;
            case R.id.event_team:
                activity.startActivity(new Intent(activity, EventTeamActivity.class)
                        .putExtra(IntentKeys.EVENT_ID, eventId));
                break;
            case R.id.event_rule:
                activity.startActivity(new Intent(activity, EventWebActivity.class)
                        .putExtra(IntentKeys.WEB_FLAG, true)
                        .putExtra(IntentKeys.URL, FootballDataModel.getServerUrl() + "web/event/constitution?event_id=" + eventId));
                break;
            case R.id.tv_more_detail:
                activity.startActivity(new Intent(activity, EventInfoActivity.class)
                        .putExtra(IntentKeys.EVENT_INFO, eventInfo.toString()));
                break;
        }
    }

    /**
     * Reloads the moment list. The event request then follows from onDataLoaded or onNoData.
     */
    public void refresh() {
        pageController.refresh(300);
    }

    @Override
    public String getJoint() {
        return " ";
    }

    @Override
    public String getNodeText(Node node) {
        RegionNode regionNode = (RegionNode) node;
        return regionNode.getName();
    }

}
