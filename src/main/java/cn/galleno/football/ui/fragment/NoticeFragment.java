/*
 * Shows the signed-in user's notices as a pull-to-refresh, auto-load-more list fetched from the
 * "user/msgs" API, and lets the user open the match or moment that a notice refers to.
 * onCreateView inflates the layout, copies a badge count from the host activity's intent onto tab
 * 1 of the shared TabView, and calls setupPage. setupPage builds an anonymous PullRefreshListPage
 * whose adapter picks one of four row layouts from each item's "c_type", "m_type" and "pic"
 * fields. Tapping a row first asks the server whether the match or moment still exists, and only
 * then starts its detail activity. setUserVisibleHint clears the badge and reloads each time the
 * tab is shown, but only after setupPage has run.
 */
package cn.galleno.football.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.PullRefreshListPage;
import cn.galleno.football.model.teamhome.ColoredClickableSpan;
import cn.galleno.football.ui.activity.MatchDetailActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.activity.MomentDetailActivity;
import cn.galleno.lib.ui.widget.TabView;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.android.entity.SpannableText;
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.android.widget.TextViewFixTouchConsume;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * The TabView comes in through the constructor, and only its badge at index 1 is touched, by
 * onCreateView and setUserVisibleHint.
 */
public class NoticeFragment extends Fragment{

    /**
     * Stays null until onCreateView runs setupPage, which is why setUserVisibleHint checks it
     * before use.
     */
    private PullRefreshListPage pageController;
    private TabView tabView;

    private View rootView;


    public NoticeFragment(TabView tabView){
        this.tabView = tabView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own layout is inflated with attachToRoot false, because the caller adds
        // the returned view to the container.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notice, container, false);
        // Read from the host activity's intent, with a default of 0 when the extra is missing;
        // zero or negative values leave the badge unchanged.
        int badge = getActivity().getIntent().getIntExtra(IntentKeys.NOTICE_BADGE, 0);
        if(badge > 0){
            tabView.setBadgeCount(1, badge);
        }

        // Must run after rootView is assigned, since every findViewById inside setupPage goes
        // through rootView.
        setupPage();
        return rootView;
    }

    /**
     * Wraps the list view in pull-down, refresh-indicator and auto-load-more helpers that all
     * share the same ListView, then hands them with the page and no-data views to the controller.
     */
    private void setupPage() {
        RequestListenPage broadcastPage = (RequestListenPage) rootView.findViewById(R.id.page);
        final ListView listView = (ListView) rootView.findViewById(R.id.lv);
        PullDownAdapterView pullDownAdapterView = new PullDownAdapterView(listView);
        LoadingRefreshHandler loadingRefreshHandler = new LoadingRefreshHandler(rootView.findViewById(R.id.refresh_view));
        AutoLoadMore autoLoadMore = new AutoLoadMore((LoadMoreView) rootView.findViewById(R.id.more), listView);
        View noDataView = rootView.findViewById(R.id.no_data);
        pageController = new PullRefreshListPage(broadcastPage, pullDownAdapterView, loadingRefreshHandler, autoLoadMore,
                listView, noDataView) {

            // False until ifRefreshWhenCacheExists first runs, so the first load always hits the
            // network even when a cache exists.
            private boolean loaded = false;
            @Override
            public String getApiTag() {
                return "user/msgs";
            }

            @Override
            protected BaseAdapter createAdapter() {
                // The adapter holds no list of its own; every call reads getListData(), so it
                // always reflects the controller's current list.
                return new JsonArrayAdapter() {
                    @Override
                    protected JSONArray getData() {
                        return getListData();
                    }

                    // Mapping: c_type 3 with m_type 9 gives 3 and other c_type 3 items give 2;
                    // c_type 4 with an empty "pic" gives 1 and with a picture gives 0; any other
                    // c_type falls back to 0. A missing "pic" reads as "" through optString, so
                    // {c_type:4} yields 1, and a missing c_type reads as 0 and yields 0.
                    @Override
                    public int getItemViewType(int position) {
                        // 根据消息类型区分条目类型 0 - 3

                        //球队消息
                        if(getListData().getJSONObject(position).optInt("c_type") == 3){
                            if(getListData().getJSONObject(position).optInt("m_type") == 9) {
                                return 3;
                            } else {
                                return 2;
                            }
                        } else if (getListData().getJSONObject(position).optInt("c_type") == 4) {
                            if( getListData().getJSONObject(position).optString("pic").isEmpty()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }

                    }

                    @Override
                    public int getViewTypeCount() {
                        // Must equal the number of distinct values getItemViewType can return
                        // (0–3), or recycled rows could be handed a view of the wrong layout.
                        return 4;
                    }

                    @Override
                    public long getItemId(int position) {
                        // Ids come from "m_id"; optLong yields 0 when the key is missing, so such
                        // rows share id 0 even though hasStableIds reports true.
                        return getListData().getJSONObject(position).optLong("m_id");
                    }

                    @Override
                    public int getItemViewId(int viewType) {
                        // The switch has no default, so layoutId would stay 0 only for a type
                        // outside 0–3, which getItemViewType never returns.
                        int layoutId = 0;
                        switch (viewType){
                            case 0:
                                layoutId = R.layout.item_msg_moment_pic;
                                break;
                            case 1:
                                layoutId = R.layout.item_msg_moment_word;
                                break;
                            case 2:
                                layoutId = R.layout.item_msg_match;
                                break;
                            case 3:
                                layoutId = R.layout.item_msg_match_over;
                        }
                        return layoutId;
                    }

                    @Override
                    public View getItemView(int viewType) {
                        return null;
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }

                    @Override
                    protected void display(ViewHolder viewHolder, Object data, final int position) {
                        final JSONObject item = (JSONObject) data;
                        // System notices with m_type 9 use the match-over layout, which gets no
                        // avatar click or avatar image here.
                        if (item.optInt("m_type") != 9) {
                            viewHolder.getImageView(R.id.civ_face).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Activity activity = (Activity) v.getContext();
                                    activity.startActivity(new Intent(activity, MemberCardActivity.class)
                                            .putExtra(IntentKeys.USER_ID, item.getInt("u_id")));
                                }
                            });
                        }
                        switch (getItemViewType(position)) {
                                case 0:
                                    // Type 0 also covers items whose c_type is neither 3 nor 4,
                                    // and all of them load "pic" into a 45x45 thumbnail.
                                    bindMessage(viewHolder, item);

                                    Singletons.get(ImageLoader.class).getRequest(item.getString("pic"))
                                            .into(viewHolder.getImageView(R.id.iv))
                                            .fitSize(45, 45)
                                            .placeholder(R.drawable.p_default).commit();

                                    break;
                                case 1:
                                    bindMessage(viewHolder, item);
                                    // A word-only moment has no picture, so its text goes into
                                    // tv_content in place of a thumbnail.
                                    viewHolder.getTextView(R.id.tv_content).setText(item.getString("content"));
                                    break;
                                case 2:
                                    bindMessage(viewHolder, item);
                                    // Match notices show the "pic" value as a team logo at 40x45,
                                    // with the team-logo drawable as placeholder; type 3 below
                                    // does the same in its own layout.
                                    Singletons.get(ImageLoader.class).getRequest(item.getString("pic"))
                                            .into(viewHolder.getImageView(R.id.civ_logo))
                                            .fitSize(40, 45)
                                            .placeholder(R.drawable.teamlogo).commit();
                                    break;
                                case 3:
                                    bindMessage(viewHolder, item);
                                    Singletons.get(ImageLoader.class).getRequest(item.getString("pic"))
                                            .into(viewHolder.getImageView(R.id.civ_logo))
                                            .fitSize(40, 45)
                                            .placeholder(R.drawable.teamlogo).commit();
                                    break;
                        }
                    }

                    // Writes the sender's nick as a clickable span that opens their member card,
                    // followed by the message, into tv_name. An m_type 3 item whose message lacks
                    // the substring tested below gets a ":" between nick and message; every other
                    // item is joined with no separator.
                    private void bindMessage(ViewHolder viewHolder, final JSONObject item) {
                        if (item.optInt("m_type") == 3
                                && !(item.optString("message").contains("回复"))) {
                            new SpannableText()
                                    .append(item.getString("nick"), new ColoredClickableSpan() {
                                        @Override
                                        public void onClick(View v) {
                                            Activity activity = (Activity) v.getContext();
                                            activity.startActivity(new Intent(activity, MemberCardActivity.class)
                                                    .putExtra(IntentKeys.USER_ID, item.getInt("u_id")));
                                        }
                                    })
                                    .append(":")
                                    .append(item.getString("message"))
                                    .buildTo(viewHolder.getTextView(R.id.tv_name));
                        } else {
                            new SpannableText()
                                    .append(item.getString("nick"), new ColoredClickableSpan() {
                                        @Override
                                        public void onClick(View v) {
                                            Activity activity = (Activity) v.getContext();
                                            activity.startActivity(new Intent(activity, MemberCardActivity.class)
                                                    .putExtra(IntentKeys.USER_ID, item.getInt("u_id")));
                                        }
                                    })
                                    .append(item.optString("message"))
                                    .buildTo(viewHolder.getTextView(R.id.tv_name));
                        }

                        // Without this movement method the ClickableSpan on the nick would not
                        // receive taps.
                        viewHolder.getTextView(R.id.tv_name).setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        // "create_time" holds seconds and defaults to 0 when missing; formatTime
                        // converts it.
                        viewHolder.getTextView(R.id.tv_time).setText(formatTime(item.optLong("create_time")));

                        // m_type 9 rows skip the avatar load, matching the skipped click listener
                        // in display.
                        if (item.optInt("m_type") != 9) {
                            Singletons.get(ImageLoader.class).getRequest(item.getString("face_s"))
                                    .into(viewHolder.getImageView(R.id.civ_face))
                                    .fitSize(45, 45)
                                    .placeholder(R.drawable.face_default).commit();
                        }
                    }

                    private String formatTime(long timestamp) {
                        // Seconds become milliseconds for the %t conversions, and "<" reuses that
                        // one argument for every field. %tm gives a zero-padded month, %te an
                        // unpadded day, %ta the abbreviated weekday and %tR the 24-hour HH:MM
                        // time. For example, day 5 of month 3 at 14:07 renders as "03月5日", then
                        // the weekday, then "14:07", using the default locale and time zone.
                        return String.format("%tm月%<te日 %<ta %<tR", 1000L * timestamp);
                    }
                };
            }

            @Override
            protected boolean ifRefreshWhenCacheExists(boolean cached) {
                boolean flag = false;
                if(loaded) {
                    if(getRefreshHandler().isStartedByPulling() || !cached) {
                        flag = true;
                    }
                } else {
                    loaded = true;
                    flag = true;
                }

                return flag;
            }



            @Override
            public boolean ifRemoveCacheOnLogout() {
                // Cached notices belong to one user, so the cache is dropped when the user logs
                // out.
                return true;
            }

            @Override
            protected void onItemSelected(final JSONObject item) {
                if (item.optInt("c_type") == 3) {
                    AppSession.getInstance().getClient().new TextRequest()
                            .append("match/show", new JSONObject().put("match_id", item.optString("c_id")),
                                    (RequestDataHook) new AsyncResponseHandler() {
                                        @Override
                                        protected void handleBusinessData(Object data) {
                                            NoticeFragment.this.startActivity(new Intent(NoticeFragment.this.getActivity(), MatchDetailActivity.class)
                                                    .putExtra(IntentKeys.MATCH_ID, item.optString("c_id")));
                                        }
                                    }.setErrorCallback(new ErrorListener() {
                                        @Override
                                        public void onError(int status, String message) {
                                            new AlertDialog.Builder(NoticeFragment.this.getActivity())
                                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Cancelling only closes the dialog; the user stays
                                                            // on the notice list.
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    .setTitle("提示")
                                                    .setMessage("该比赛已取消")
                                                    .show();
                                        }
                                    }))
                            .send(null);
                } else if (item.optInt("c_type") == 4){
                    AppSession.getInstance().getClient().new TextRequest()
                            .append("moment/show", new JSONObject().put("m_id", item.optString("c_id")),
                                    new AsyncResponseHandler() {
                                        @Override
                                        protected void handleBusinessData(Object data) {
                                            NoticeFragment.this.startActivity(new Intent(NoticeFragment.this.getActivity(), MomentDetailActivity.class)
                                                    .putExtra(IntentKeys.MOMENT_ID, item.optString("c_id")));
                                        }

                                        @Override
                                        public void onError(int statusCode, String description) {
                                            new AlertDialog.Builder(NoticeFragment.this.getActivity())
                                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    .setTitle("提示")
                                                    .setMessage("该时刻已取消")
                                                    .show();
                                        }
                                    })
                            .send(null);
                }
            }

            @Override
            protected JSONArray getListFromSuccessData(Object data) {
                // The success payload is cast directly, so anything other than a JSONArray throws
                // ClassCastException here.
                return (JSONArray) data;
            }

            @Override
            protected String getIdKey() {
                return null;
            }
        };
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && pageController != null) {
            tabView.setBadgeCount(1, 0);
            pageController.setParams(new JSONObject());
            getActivity().setResult(Activity.RESULT_OK);
        }
    }
}
