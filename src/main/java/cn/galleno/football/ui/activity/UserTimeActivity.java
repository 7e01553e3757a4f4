/*
 * Shows one user's moments as a pull-to-refresh, auto-paging list under a large header with a
 * cover image, avatar and name. initViews wires the pieces together. The header view is added to
 * the ListView, pulling zooms the cover and drives a refresh handler, and a PullPagingListView
 * loads "user/moments" for the t_u_id from the intent and renders each entry through an anonymous
 * JsonArrayAdapter. The header binds either a fetched profile or the session user's info, then
 * captures the cover for blurring onto the shadow view. While scrolling, the cover layout moves
 * between the header and a fixed placeholder and the name switches to the title view; returning
 * from a moment with RESULT_OK resets the list parameters.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.teamhome.ColoredClickableSpan;
import cn.galleno.football.model.teamhome.PicturePreviewData;
import cn.galleno.football.model.teamhome.TeamHomeRefreshHandler;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.paging.PullPagingListView;

import lib.android.entity.SpannableText;
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.util.CommonUtils;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.ZoomHandler;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.CircleImageView;
import lib.android.widget.TextViewFixTouchConsume;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class UserTimeActivity extends BaseActivity {

    // 用户ID
    private String userId;

    // 页面控制
    private FrameLayout headPlaceholder, backgroundLayout;
    private PullPagingListView refreshController;
    /**
     * headOffset is 190 passed through dip2px and headHeight is the head_height dimension;
     * onScroll compares the header's bottom against both.
     */
    private int headOffset, headHeight;
    private TextView nameTextSmall, titleTextShown;
    private ImageView backgroundImage;
    private View shadowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_time);
        initViews();
    }

    private void initViews() {
        FrameLayout placeholder = (FrameLayout) findViewById(R.id.bg_head_placeholder);
        RequestPage requestPage = (RequestPage) findViewById(R.id.page);
        LoadMoreView loadMore = (LoadMoreView) findViewById(R.id.more);
        final ListView listView = (ListView) findViewById(R.id.lv);

        headOffset = CommonUtils.dip2px(190.0F);
        headHeight = listView.getResources().getDimensionPixelSize(R.dimen.head_height);
        // The fixed placeholder is lifted by headOffset - headHeight, for example 570 - 150 = 420
        // px; that same difference is where onScroll hands the cover over between parents.
        placeholder.setTranslationY(headHeight - headOffset);

        // Inflated with the list as parent but not attached, so it gets list layout params and can
        // be added as a header afterwards.
        View headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.header_user_time, listView, false);
        headPlaceholder = (FrameLayout) headerView.findViewById(R.id.cover_placeholder);
        CircleImageView faceImage = (CircleImageView) headerView.findViewById(R.id.civ_face);
        nameTextSmall = (TextView) headerView.findViewById(R.id.tv_name);
        titleTextShown = (TextView) findViewById(R.id.tv_name_2);
        // backgroundLayout is the first child of the header's cover placeholder; it holds the
        // cover image and the shadow, and it is the view that onScroll moves between parents.
        backgroundLayout = (FrameLayout) headPlaceholder.getChildAt(0);
        backgroundImage = (ImageView) backgroundLayout.findViewById(R.id.iv_background);
        shadowView = backgroundLayout.findViewById(R.id.v_shadow);

        try {
            // The header shows the user of the userId extra, or the session user without one. A
            // failure is reported and the rest of the setup still runs.
            bindHeader(faceImage, nameTextSmall, titleTextShown);
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }

        listView.addHeaderView(headerView);

        PullDownAdapterView refreshView = new PullDownAdapterView(listView);
        // Pulling down zooms the cover image with factor 0.3 and also drives the refresh indicator
        // through refreshHandler.
        refreshView.addHook(new ZoomHandler(backgroundImage, 0.3f));
        TeamHomeRefreshHandler refreshHandler = new TeamHomeRefreshHandler(findViewById(R.id.refresh_view));
        refreshView.addHook(refreshHandler);
        LoadMore loadMoreTool = createLoadMore(placeholder, loadMore, listView, headerView);

        // Paging controller that combines the page state, the pull view, the refresh handler and
        // the load-more tool; its overrides supply the response format, the rows and the api.
        refreshController = new PullPagingListView(requestPage, refreshView, refreshHandler, loadMoreTool, listView) {
            @Override
            protected boolean ifRefreshWhenCacheExists(boolean cached) {
                return true;
            }

            @Override
            protected JSONArray getListFromSuccessData(Object data) {
                // The success data is expected to be the moments array itself; anything else fails
                // this cast.
                return (JSONArray) data;
            }

            @Override
            protected BaseAdapter createAdapter() {
                return new JsonArrayAdapter() {
                    @Override
                    protected JSONArray getData() {
                        return getListData();
                    }

                    @Override
                    public long getItemId(int position) {
                        // Row ids come from each moment's m_id, or 0 when it is missing, and
                        // hasStableIds reports them as stable.
                        return getListData().getJSONObject(position).optLong("m_id");
                    }

                    @Override
                    public int getItemViewId(int viewType) {
                        // Every row uses this one layout, which matches the single view type
                        // below.
                        return R.layout.item_team_moment_picture;
                    }

                    @Override
                    public int getViewTypeCount() { // 一种Item状态
                        return 1;
                    }

                    @Override
                    public int getCount() {
                        return getListData().length();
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
                    protected void display(ViewHolder holder, Object data, int position) {
                        final JSONObject moment = (JSONObject) data;

                        // Both the avatar and the nick open MemberCardActivity for the moment's
                        // author, passing u_id as an int extra.
                        holder.getImageView(R.id.civ_face).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Activity context = (Activity) v.getContext();
                                context.startActivity(new Intent(context, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, moment.getInt("u_id")));
                            }
                        });

                        SpannableText text = new SpannableText();
                        text.append(moment.getString("nick"), new ColoredClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Activity context = (Activity) widget.getContext();
                                context.startActivity(new Intent(context, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, moment.getInt("u_id")));
                            }
                        });

                        text.buildTo(holder.getTextView(R.id.tv_name));
                        // A link movement method is needed for the clickable span on the nick to
                        // receive taps.
                        holder.getTextView(R.id.tv_name).setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        holder.getTextView(R.id.tv_team_name).setText(moment.getString("team_name"));
                        holder.getTextView(R.id.tv_content).setText(moment.getString("content"));

                        Singletons.get(ImageLoader.class).getRequest(moment.getString("face_s"))
                                .into(holder.getImageView(R.id.civ_face))
                                .placeholder(R.drawable.face_default)
                                .fitSize(40.0F, 40.0F)
                                .commit();

                        String locate = moment.getString("locate");
                        // The time line is the relative create time followed by "· locate" when
                        // locate is non-empty; an empty locate leaves the time with a trailing
                        // space.
                        holder.getTextView(R.id.tv_time).setText(String.format("%s %s",
                                AppSession.getInstance().getClient().formatRelativeTime(moment.optLong("create_time")),
                                locate.length() > 0 ? "· " + locate : ""));

                        // Empty content hides the text view so the row collapses; otherwise the
                        // view is shown and filled.
                        if (moment.getString("content").length() > 0) {
                            holder.getTextView(R.id.tv_content).setVisibility(View.VISIBLE);
                            holder.getTextView(R.id.tv_content).setText(moment.getString("content"));
                        } else {
                            holder.getTextView(R.id.tv_content).setVisibility(View.GONE);
                        }

                        updateDividers(holder, position);
                        new PicturePreviewData(moment, holder);
                    }

                    // Hides the upper connecting line on the first row and the lower one on the
                    // last row; with a single row, both lines are hidden.
                    private void updateDividers(ViewHolder holder, int position) {
                        if (position == 0) {
                            holder.getView(R.id.line_up).setVisibility(View.GONE);
                        } else {
                            holder.getView(R.id.line_up).setVisibility(View.VISIBLE);
                        }
                        if (position == getCount() - 1) {
                            holder.getView(R.id.line_down).setVisibility(View.GONE);
                        } else {
                            holder.getView(R.id.line_down).setVisibility(View.VISIBLE);
                        }
                    }
                };
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public String getApiTag() {
                return "user/moments";
            }

            @Override
            protected BaseAppSuite getApiClient() {
                return AppSession.getInstance();
            }

            @Override
            protected String getIdKey() {
                return null;
            }

            @Override
            protected void onItemSelected(JSONObject data) {
                // Request code 11 is checked in onActivityResult, which resets the list parameters
                // when the detail screen reports a change.
                UserTimeActivity.this.startActivityForResult(new Intent(UserTimeActivity.this, MomentDetailActivity.class)
                        .putExtra(IntentKeys.MOMENT_ID, data.optString("m_id")), 11);
            }

        };

        userId = getIntent().getStringExtra(IntentKeys.USER_ID);
        // The user id from the intent becomes the t_u_id parameter; a missing extra puts null
        // there.
        refreshController.setParams(new JSONObject().put("t_u_id", userId));
    }

    @NonNull
    private LoadMore createLoadMore(final FrameLayout placeholder, LoadMoreView loadMore, final ListView listView, final View headerView) {
        return new AutoLoadMore(loadMore, listView) {
            private ViewGroup.LayoutParams createLayoutParams() {
                return new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // headOverflow grows as the header's bottom rises above headOffset and is 0 before
                // the header has a height. With headOffset 570, a bottom at 570 gives 0 and a
                // bottom at 100 gives 470.
                int headOverflow = headerView.getHeight() > 0 ? headOffset - headerView.getBottom() : 0;
                // From 125, passed through dip2px, of overflow onward, the name is shown only in
                // the title view, and below that only in the header.
                if (headOverflow >= CommonUtils.dip2px(125.0F)) {
                    nameTextSmall.setVisibility(View.INVISIBLE);
                    titleTextShown.setVisibility(View.VISIBLE);
                } else {
                    titleTextShown.setVisibility(View.INVISIBLE);
                    nameTextSmall.setVisibility(View.VISIBLE);
                }
                // While the first row is visible and headHeight + headOverflow stays under
                // headOffset, the cover belongs in the header and scrolls with it; with 150 and
                // 570 this holds for overflow 0 to 419. The child-count checks make each move
                // happen once per crossing.
                if (headOverflow >= 0 && headHeight + headOverflow < headOffset && firstVisibleItem == 0) {
                    if (headPlaceholder.getChildCount() == 0) {
                        // The old parent is emptied first because addView throws when the child
                        // still has a parent.
                        placeholder.removeAllViews();
                        headPlaceholder.addView(backgroundLayout, createLayoutParams());
                    }
                } else if (headHeight + headOverflow > headOffset && headPlaceholder.getChildCount() > 0) {
                    headPlaceholder.removeAllViews();
                    placeholder.addView(backgroundLayout, createLayoutParams());
                }
            }
        };
    }

    private void setupBlurBackground() {
        // Runs once, before the next draw; the listener removes itself first so later frames do
        // not repeat the capture.
        backgroundImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                backgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);

                // The image is measured unconstrained and laid out at the shadow view's measured
                // size, so the cached bitmap has the shadow view's dimensions when it is passed to
                // blurBackground.
                backgroundImage.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                backgroundImage.layout(
                        0, 0,
                        shadowView.getMeasuredWidth(), shadowView.getMeasuredHeight());
                backgroundImage.buildDrawingCache();
                Bitmap b = backgroundImage.getDrawingCache();
                blurBackground(b, shadowView);

                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    private void bindHeader(final CircleImageView faceImage, final TextView nameText, final TextView titleText) throws CheckedNullPointerException {
        // A different user's id triggers an async profile request that binds in its callback; no
        // id, or the session user's own id, binds the locally held user info at once.
        String otherId = getIntent().getStringExtra(IntentKeys.USER_ID);
        if (otherId != null && !otherId.equals(AppSession.getInstance().getUid())) {
            AppSession.getInstance().getClient().new TextRequest().append("user/profile", new JSONObject().put("t_u_id", otherId), new AsyncResponseHandler() {
                @Override
                protected void handleBusinessData(Object res) {
                    bindUser((JSONObject) res, faceImage, nameText, titleText);
                }
            }).send(null);
        } else {
            bindUser(AppSession.getInstance().getClient().getUserInfo(), faceImage, nameText, titleText);
        }
    }

    private void bindUser(JSONObject user, CircleImageView faceImage, TextView nameText, TextView titleText) {
        nameText.setText(user.getString("nick"));
        titleText.setText(user.getString("nick"));
        // The cover goes into backgroundImage, the view that both the zoom hook and the blur
        // capture use; setupBlurBackground is called only after both image requests are queued.
        Singletons.get(ImageLoader.class).getRequest(user.getString("cover"))
                .into(backgroundImage)
                .placeholder(R.drawable.bg_user)
                .fitSize(1.0F, 190.0F)
                .commit();
        Singletons.get(ImageLoader.class).getRequest(user.getString("face_s"))
                .into(faceImage)
                .placeholder(R.drawable.face_default)
                .fitSize(90.0F, 90.0F)
                .commit();
        setupBlurBackground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code from onItemSelected; a missing NEED_REFRESH extra counts as
        // true, so the parameters are reset unless the detail screen sends false.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            boolean isRemove = data.getBooleanExtra(IntentKeys.NEED_REFRESH, true);
            if (isRemove) {
                refreshController.setParams(new JSONObject().put("t_u_id", userId));
            }
        }
    }
}
