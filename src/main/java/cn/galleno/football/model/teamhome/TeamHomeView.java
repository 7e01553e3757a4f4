/*
 * Builds and drives the team home screen inside MainActivity. The screen is a paged list of team
 * moments with a collapsing cover header, a tab row of team tools, a floating share bar and
 * pull-to-refresh. The constructor wires all of it. The cover header and the tab view become list
 * headers, and the scroll callback of the AutoLoadMore helper animates the cover, shadow, info
 * mask and share bar. A PullPagingListView loads "moment/lists" into a TeamHomeAdapter, and a
 * prepended "team/show" sub-cache request fills teamData, which feeds the header texts, the
 * adapter and the choice between the menu and back buttons. Clicks from every wired view go to
 * onClick, and a chosen cover image comes back through the ImageSelectHook methods.
 */
package cn.galleno.football.model.teamhome;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.BaseSelectImageActivity;
import cn.galleno.football.ui.activity.MainActivity;
import cn.galleno.football.ui.activity.MatchDetailActivity;
import cn.galleno.football.ui.activity.MatchListActivity;
import cn.galleno.football.ui.activity.MemberListActivity;
import cn.galleno.football.ui.activity.MomentDetailActivity;
import cn.galleno.football.ui.activity.PublishActivity;
import cn.galleno.football.ui.activity.TacticalBoardActivity;
import cn.galleno.football.ui.activity.TeamCardActivity;
import cn.galleno.football.ui.activity.TeamDataActivity;
import cn.galleno.football.ui.activity.TeamMsgActivity;
import cn.galleno.football.ui.activity.TeamPhotoListActivity;
import cn.galleno.football.ui.activity.TopBoardActivity;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.lib.ui.widget.RequestPage;
import cn.talrolor.net.publish.client.ErrorListener;
import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;
import com.galleno.lib.dialog.OneButtonDialog;
import com.teldetec.api.lib.paging.PullPagingListView;

import java.io.File;
import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.util.CommonUtils;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.ZoomHandler;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class TeamHomeView implements View.OnClickListener, ImageSelectHook {

    /**
     * Largest shadow alpha reached while the cover collapses, reapplied once the header has
     * scrolled out of view. It is static, so it is shared by every instance and never reset.
     */
    private static float maxShadowAlpha;
    /**
     * Expanded header height, 262dp converted to pixels.
     */
    private int headerMaxHeight;
    /**
     * Collapsed header height; the range between the two heights is the span over which the cover
     * and info fade.
     */
    private int headerMinHeight;
    private MainActivity activity;
    private PullPagingListView listLoader;
    private FrameLayout coverContainer;
    private ImageView coverImage;
    private TextView picCountView;
    private Dialog coverDialog;
    private ListView listView;
    private View menuButton;
    private View backButton;
    private ClipData clipData;
    private ClipboardManager clipboardManager;
    private TeamHomeAdapter adapter;
    /**
     * Adapter row shown at the share position; its on-screen bottom decides whether the floating
     * share bar is visible.
     */
    private View shareItemView;
    private View shadowView;
    /**
     * 封面视图, 滚动时在列表头部与顶部占位容器之间移动
     */
    private View coverView;
    /**
     * Team details from "team/show". It is null until the first onData, and it is read by the
     * adapter, canClickPosition and onClick.
     */
    private JSONObject teamData;

    /**
     * Every view is looked up from root, so root must contain all the ids used here.
     */
    public TeamHomeView(MainActivity activity, View root) {
        this.activity = activity;
        final FrameLayout placeholderView = (FrameLayout) root.findViewById(R.id.bg_head_placeholder);
        final TextView titleTextView = (TextView) root.findViewById(R.id.tv_title);
        titleTextView.setOnClickListener(this);
        RequestPage requestPage = (RequestPage) root.findViewById(R.id.page);
        final View shareView = root.findViewById(R.id.share_view);
        ((TextView) shareView.findViewById(R.id.tv_content)).setText("分享球队时刻");
        shareView.setOnClickListener(this);
        LoadMoreView moreView = (LoadMoreView) root.findViewById(R.id.more);
        backButton = root.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        menuButton = root.findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(this);
        listView = (ListView) root.findViewById(R.id.lv);
        headerMaxHeight = CommonUtils.dip2px(262);
        headerMinHeight = listView.getResources()
            .getDimensionPixelSize(R.dimen.head_height);
        // Moves the top placeholder up by the collapse range (min minus max, a negative value), so
        // that a cover moved into it lines up with a fully collapsed header.
        placeholderView.setTranslationY(headerMinHeight - headerMaxHeight);
        final View headerView = LayoutInflater.from(listView.getContext()).
            inflate(R.layout.header_team_home, listView, false);
        coverContainer = (FrameLayout) headerView.findViewById(R.id.cover_placeholder);
        final View infoLayout = headerView.findViewById(R.id.layout_info);
        final View maskView = headerView.findViewById(R.id.mask_info);
        // The cover starts as the only child of the header container; the scroll callback later
        // moves this same view between that container and the placeholder.
        coverView = coverContainer.getChildAt(0);
        coverImage = (ImageView) coverView.findViewById(R.id.iv_team_cover);
        shadowView = coverView.findViewById(R.id.v_shadow);
        coverImage.setOnClickListener(this);
        final TextView playerNumView = (TextView) infoLayout.findViewById(R.id.tv_player_num);
        final TextView matchNumView = (TextView) infoLayout.findViewById(R.id.tv_match_num);
        picCountView = (TextView) infoLayout.findViewById(R.id.tv_pic_num);
        infoLayout.findViewById(R.id.player).setOnClickListener(this);
        infoLayout.findViewById(R.id.match).setOnClickListener(this);
        infoLayout.findViewById(R.id.pic).setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");

        // Inflated once here and handed to the adapter, so the scroll callback can measure the
        // exact view the list shows.
        shareItemView = LayoutInflater.from(activity).
            inflate(R.layout.item_team_home_share, listView, false);
        // The cover header is added before the tab view, so it sits at list position 0 and the
        // tabs at position 1.
        listView.
            addHeaderView(headerView);
        final PullDownAdapterView pullDownView = new PullDownAdapterView(listView);
        // Pulling the list down zooms the cover image through this hook.
        pullDownView.addHook(new ZoomHandler(coverImage, 0.15f));
        final TeamHomeRefreshHandler refreshHandler = new TeamHomeRefreshHandler(root.findViewById(R.id.refresh_view));
        // onScroll first calls super so load-more keeps working, then derives every header effect
        // from how far the header has scrolled.
        AutoLoadMore autoLoadMore = new AutoLoadMore(moreView, listView) {
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                int scrollY = 0;
                if (headerView.getHeight() > 0) {// lazy init, may be zero at the first time
                    // Example: with a max of 786px and a header bottom of 600, scrollY is 186.
                    scrollY = headerMaxHeight - headerView.getBottom();// total scroll distance
                }
                if (firstVisibleItem == 0) {
                    // Both fades are linear across the collapse range. With max 786 and min 186
                    // the range is 600, so scrollY 300 gives a mask alpha of 0.25 and an info
                    // alpha of 0.5.
                    float maskViewAlpha = 0.5f - scrollY * 0.5f / (headerMaxHeight - headerMinHeight);
                    maskView.setAlpha(maskViewAlpha);// max alpha is 0.5
                    float alpha = 1 - scrollY * 1f / (headerMaxHeight - headerMinHeight);
                    infoLayout.setAlpha(alpha);
                }
                // Reached while the header is only partly collapsed. If the cover was moved to the
                // placeholder, it is moved back into the header container so that it scrolls with
                // the list again.
                if (scrollY >= 0 && headerMinHeight + scrollY < headerMaxHeight && firstVisibleItem == 0) {// work at [0, maxHeight-minHeight]
                    if (coverContainer.getChildCount() == 0) {// 改变父容器
                        placeholderView.removeAllViews();
                        coverContainer.addView(coverView, createLayoutParams());
                    }
                    // Shadow alpha equals scrollY × 2 / (3 × max). Example: max 786 and scrollY
                    // 393 give 1/3, so it stays below 2/3 within the range.
                    float alpha = scrollY * 2f / headerMaxHeight / 3;
                    shadowView.setAlpha(alpha);
                    if (alpha > maxShadowAlpha) {
                        maxShadowAlpha = alpha;
                    }
                } else if (scrollY >= 0 && coverContainer.getChildCount() > 0) {
                    coverContainer.removeAllViews();
                    placeholderView.addView(coverView, createLayoutParams());
                }
                if (firstVisibleItem > 0) {// always show maximum shadow
                    shadowView.setAlpha(maxShadowAlpha);
                }
                // The share bar is hidden while the share row is below min plus its own height and
                // shown once it rises above that line. The strict comparisons leave the bar
                // unchanged at exactly that bottom.
                int shareItemViewHeight = shareItemView.getHeight();
                if (shareItemViewHeight > 0) {// listview itemHeight only gets after 'getView', can't get in advance
                    if (shareView.getVisibility() == View.VISIBLE &&
                        shareItemView.getBottom() > headerMinHeight + shareItemViewHeight) {
                        shareView.setVisibility(View.GONE);
                    } else if (shareView.getVisibility() == View.GONE &&
                        shareItemView.getBottom() < headerMinHeight + shareItemViewHeight) {
                        shareView.setVisibility(View.VISIBLE);
                        // Each time the bar reappears, the current user's "face_s" avatar is
                        // loaded into it. A CheckedNullPointerException from the user info is
                        // passed to the info handler rather than thrown.
                        try {
                            Singletons.get(ImageLoader.class).
                                getRequest(AppSession.getInstance().
                                getClient().getUserInfo().getString("face_s")).into((ImageView) shareView.
                                findViewById(R.id.iv_head)) .fitSize(36,36).placeholder(R.drawable.face_default)
                                .commit();
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                }
            }

            // MATCH_PARENT in both directions lets the cover fill whichever parent currently holds
            // it.
            private ViewGroup.LayoutParams createLayoutParams() {
                return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        };
        final View tabView = LayoutInflater.from(activity).
            inflate(R.layout.header_team_home_tab, listView, false);
        tabView.findViewById(R.id.tv_top_board).setOnClickListener(this);
        tabView.findViewById(R.id.tv_team_card).setOnClickListener(this);
        tabView.findViewById(R.id.tv_tatic_board).setOnClickListener(this);
        tabView.findViewById(R.id.tv_team_data).setOnClickListener(this);
        listView.addHeaderView(tabView);

        listView.addFooterView(LayoutInflater.from(activity).
            inflate(R.layout.footer_team_home, listView, false));
        // Combines the request page, the pull-down view, the refresh icon handler, load-more and
        // the list into one paged loader.
        listLoader = new PullPagingListView(requestPage, pullDownView, refreshHandler, autoLoadMore, listView) {

            @Override protected BaseAdapter createAdapter() {
                // The overrides read teamData and the loaded list each time they are called, so
                // notifyDataSetChanged picks up new team data without rebuilding the adapter.
                adapter = new TeamHomeAdapter(shareItemView) {
                    @Override protected JSONObject getTeamData() {
                        return teamData;
                    }

                    @Override protected JSONArray getItems() {
                        return getListData();
                    }
                };
                return adapter;
            }


            // Dispatches by row view type and returns false for every position. TYPE_NO_MATCH,
            // TYPE_MEMBER_TEXT, TYPE_VIDEO and any others do nothing.
            @Override protected boolean canClickPosition(int position) {
                switch (adapter.getItemViewType(position)) {
                    case TeamHomeAdapter.TYPE_INVITE:
                        // The invite row copies the team's join_password to the clipboard and
                        // confirms this with a message.
                        clipData = ClipData.newPlainText("text", teamData.getString("join_password"));
                        clipboardManager.setPrimaryClip(clipData);
                        AppSession.getInstance().getInfoHandler().showMessage("球队密码已复制到剪贴板");
                        break;
                    case TeamHomeAdapter.TYPE_HEADER:
                        activity.startActivity(new Intent(activity, PublishActivity.class).
                            putExtra(IntentKeys.EXTRA_TYPE, 1));
                        break;
                    // TYPE_MATCH reads the upcoming match from teamData, not from the list item at
                    // this position as TYPE_TEXT does.
                    case TeamHomeAdapter.TYPE_MATCH:
                        activity.startActivity(new Intent(activity, MatchDetailActivity.class).
                            putExtra(IntentKeys.MATCH_ID, teamData.getJSONObject("no_start_match_info").
                                getString("match_id")));
                        break;
                    case TeamHomeAdapter.TYPE_TEXT:
                        activity.startActivity(new Intent(activity, MatchDetailActivity.class).
                            putExtra(IntentKeys.MATCH_ID, adapter.getItemAt(position).getString("match_id")));
                        break;
                    case TeamHomeAdapter.TYPE_PICTURE:
                        activity.startActivity(new Intent(activity, MomentDetailActivity.class).
                            putExtra(IntentKeys.MOMENT_ID,
                                adapter.getItemAt(position).getString("m_id")).
                            putExtra(IntentKeys.EXTRA_TYPE, 1));
                        break;
                    case TeamHomeAdapter.TYPE_CONFIRM_MATCH:
                        // The confirm-match row opens the match list with type 3 for the current
                        // team.
                        activity.startActivity(new Intent(activity, MatchListActivity.class).
                            putExtra(IntentKeys.TYPE, 3).
                            putExtra(IntentKeys.TEAM_ID, MatchHelper.getTeamId()));
                        break;
                }
                return false;
            }

            // Endpoint for the paged moment list.
            @Override public String getApiTag() {
                return "moment/lists";
            }

            @Override protected JSONArray getListFromSuccessData(Object responseData) {
                // The successful response must be a JSONArray; any other shape fails this cast.
                return (JSONArray) responseData;
            }

            // The moment list cache is kept on logout, unlike the team cache below.
            @Override public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            // List items are keyed by their m_id field, the same field used to open a moment's
            // details.
            @Override protected String getIdKey() {
                return "m_id";
            }

            @Override protected void onItemSelected(JSONObject data) {

            }

            // Returning true for both values asks for a network refresh whether or not cached data
            // exists.
            @Override protected boolean ifRefreshWhenCacheExists(boolean cached) {
                return true;
            }

            @Override protected BaseAppSuite getApiClient() {
                return AppSession.getInstance();
            }
        };
        // Attaches the "team/show" request, whose data fills teamData and the header.
        listLoader.preposeSubCacheRequest(new SubCacheRequest() {
            @Override protected CacheDataManager getCacheDataManager() {
                return AppSession.getInstance().getCacheManager();
            }

            @Override public String getApiTag() {
                return "team/show";
            }

            @Override public Object deserializeData(String content) {
                return new JSONObject(content);
            }

            @Override public boolean onData(Object data, DataSource dataSource) {
                // teamData is assigned even when the data is null, and a null value skips all view
                // updates.
                teamData = (JSONObject) data;
                if(teamData != null){
                    titleTextView.setText(teamData.getString("full_name"));
                    String coverUrl = teamData.getString("cover");
                    Singletons.get(ImageLoader.class).getRequest(coverUrl).into(coverImage)
                    .placeholder(R.drawable.head_team) .fitSize(1, 262).commit();
                    playerNumView.setText(teamData.getString("member_count"));
                    matchNumView.setText(teamData.getString("match_count"));
                    picCountView.setText(teamData.getString("pic_count"));
                    // The adapter may not exist yet if the list has not created it when team data
                    // arrives.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // When isJoinVerified holds, the back button replaces the menu button and
                    // drawer dragging is disabled; otherwise the menu is shown and dragging is
                    // enabled.
                    if (MatchHelper.isJoinVerified(teamData)) {
                        menuButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        activity.getDragLayout().setEnableDrag(false);
                    } else {
                        menuButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                        activity.getDragLayout().setEnableDrag(true);
                    }
                }
                // Returns true whether or not the data was null.
                return true;
            }

            // Team data is cleared from the cache on logout.
            @Override public boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override public Object getRequestParam() {
                return buildParams();
            }

            @Override protected String getCacheKey() {
                // The cache key pairs the API tag with the query's string form, so each distinct
                // team query is cached separately.
                return NetworkErrorMessages.formatPair(getApiTag(), buildParams().toString());
            }

            @Override
            public Object getBusinessSuccessData(Object responseData) {
                // Server business errors are shown as messages through the info handler while the
                // success data is extracted.
                return new JsonResponseParser().setErrorCallback(new ErrorListener(){
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        AppSession.getInstance().getInfoHandler().showError(errorMsg);
                    }
                }).getBusinessSuccessData(responseData);
            }

            public JSONObject buildParams() {
                return MatchHelper.buildTeamQuery();
            }
        });
        // Sets the list query to the current team id; refreshPage(1) repeats the same call.
        listLoader.setParams(new JSONObject().put("t_id", MatchHelper.getTeamId()));
    }

    /**
     * Action 1 resets the query to the current team id, 2 scrolls to the top and then refreshes,
     * and 3 only refreshes; any other value does nothing.
     */
    public void refreshPage(int pageAction){
        switch (pageAction){
            case 1:
                listLoader.setParams(new JSONObject().put("t_id", MatchHelper.getTeamId()));
                break;
            case 2:
                listView.smoothScrollToPosition(0);
                listLoader.refresh(300);
                break;
            case 3:
                listLoader.refresh(300);
                break;
            default:
                break;

        }

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //退出体验模式
                AppSession.getInstance().getClient().new TextRequest().append("team/quit",
                    new JSONObject().put("t_id", teamData.getString("t_id")), new AsyncResponseHandler() {
                    @Override protected void handleBusinessData(Object parsedData) {
                        AppSession.getInstance().getUserPreferences().edit().remove(IntentKeys.EXPERIENCE_JOINED).commit();
                    }
                }).send(new LoadingView(activity) {
                    // After the loading view's own finish handling, this drops the cached
                    // "team/lists" entry built with type 1 and posts a ConfirmEvent. Any exception
                    // from posting is passed to the info handler.
                    @Override public void onFinish(Object data) {
                        super.onFinish(data);
                        AppSession.getInstance().getCacheManager().removeCache(NetworkErrorMessages.formatPair("team/lists",
                            new JSONObject().put("type", 1).toString()));
                        try {// 通知退出体验模式
                            AppSession.getInstance().getEventBus().post(new SelectListener.ConfirmEvent());
                        } catch (Exception e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                }.setMessage(" 退出体验模式"));
                break;
            case R.id.tv_title:
                // Tapping the title scrolls the list back to the top.
                listView.smoothScrollToPosition(0);
                break;
            case R.id.layout_info:
                activity.startActivity(new Intent(activity, TeamMsgActivity.class).
                    putExtra(IntentKeys.TEAM_ID, "" + MatchHelper.getTeamId()).
                    putExtra(IntentKeys.USER_ID, AppSession.getInstance().getUid()));
                break;
            case R.id.share_view:
                activity.startActivity(new Intent(activity, PublishActivity.class).
                    putExtra(IntentKeys.EXTRA_TYPE, 1));
                break;
            case R.id.iv_menu:
                activity.getDragLayout().toggleMenu();
                break;
            case R.id.iv_team_cover:
                // Only admins (is_admin equal to 1) may change the cover, and taps before team
                // data has loaded are ignored.
                if (teamData == null || teamData.optInt("is_admin") != 1) {
                    return;
                }
                // The dialog is built on the first tap and reused afterwards.
                if (coverDialog == null) {
                    coverDialog = new OneButtonDialog(activity) {
                        @Override protected boolean isCancelVisible() {
                            return true;
                        }

                        @Override protected void onConfirm() {
                            // This view is registered as the hook on the shared
                            // BackgroundImageSelectHandler before the picker opens, so the chosen
                            // image returns to onSelectImage.
                            Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(TeamHomeView.this);
                            activity.startActivity(new Intent(activity, BaseSelectImageActivity.class));
                        }

                        @Override protected void bindButtons(Button confirmButton, Button cancelButton) {
                            confirmButton.setText("更换球队封面");
                        }
                    };
                }
                coverDialog.show();
                break;
            case R.id.player:
                activity.startActivity(new Intent(activity, MemberListActivity.class).
                    putExtra(IntentKeys.TEAM_ID, MatchHelper.getTeamId()));
                break;
            case R.id.match:
                activity.startActivity(new Intent(activity, MatchListActivity.class).
                    putExtra(IntentKeys.TEAM_ID, MatchHelper.getTeamId()));
                break;
            case R.id.pic:
                activity.startActivity(new Intent(activity, TeamPhotoListActivity.class).
                    putExtra(IntentKeys.PHOTO_COUNT, Integer.parseInt(picCountView.getText().toString())).
                    putExtra(IntentKeys.TEAM_ID, MatchHelper.getTeamId()));
                break;
            case R.id.tv_tatic_board:
                activity.startActivity(new Intent(activity, TacticalBoardActivity.class));
                break;
            case R.id.tv_top_board:
                // The team id is passed here as a string, as in the layout_info case; the other
                // screens get getTeamId's value directly.
                activity.startActivity(new Intent(activity, TopBoardActivity.class).putExtra(IntentKeys.TEAM_ID, "" + MatchHelper.getTeamId()));
                break;
            case R.id.tv_team_data:
                activity.startActivity(new Intent(activity, TeamDataActivity.class).putExtra(IntentKeys.TEAM_ID,MatchHelper.getTeamId()));

                break;
            case R.id.tv_team_card:
                activity.startActivity(new Intent(activity, TeamCardActivity.class).putExtra(IntentKeys.TEAM_ID, MatchHelper.getTeamId()));
                break;
        }
    }

    /**
     * The picked file is shown on the cover at once, then uploaded with publishFiles for the
     * current team.
     */
    @Override public void onSelectImage(File image) {
        Singletons.get(ImageLoader.class).getRequest(image).into(coverImage)
            .placeholder(R.drawable.head_team) .fitSize(1, 262).commit();
        AppSession.getInstance().getClient().publishFiles(4,
            MatchHelper.getTeamId(), new File[] { image });
    }

    /**
     * Does nothing; isMultiSelect returns false, so this hook asks for a single selection.
     */
    @Override public void onSelectImages(List<File> images) {

    }

    @Override public boolean isMultiSelect() {
        return false;
    }

    @Override public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
        // Crops to a fixed 1125:846 aspect, outputs that exact size and turns off face detection.
        return imageCrop.noFaceDetection().setAspect(1125,846)
            .setOutput(1125,846).keepScale();
    }
}
