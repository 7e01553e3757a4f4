/*
 * Runs a paged comment list under a detail screen's comment bar. The constructor builds one params
 * object holding type and father_id. The paging hooks add page_limit and max_id to that object,
 * and getParam hands it out. The adapter reads straight from getListData, and onDataPrepared
 * redraws it and toggles the empty view. Row taps go through ListedComment into the inner
 * Controller. Its success handlers, like the like handler, set commented, and those for comments
 * also call refresh.
 */
package cn.galleno.football.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.widget.DetailCommentBar;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.JsonResponseParser;
import com.galleno.lib.dialog.LoadingDialog;
import com.teldetec.api.lib.comment.Comment;
import com.teldetec.api.lib.comment.CommentController;
import com.teldetec.api.lib.login.LoginHelper;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.model.request.cache.list.PagingParamWrapper;
import lib.android.model.request.cache.list.PullListPageHandler;
import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * The comments of a moment (type "1") or a match (type "2"), newest first, a page at a time, over
 * the comment bar. The list comes from comment/lists {type, father_id, page_limit, max_id}, items
 * {c_id, u_id, nick, face_s, t_u_id, t_u_nick, contents}. The bar's input sends a comment, or a
 * reply to the comment tapped; tapping a comment replies to it or offers its delete as
 * CommentController decides, getSubmitter being the post's owner. With likable, the bar's like
 * button likes or unlikes the post (like type = comment type). The sub-requests appended go along
 * with each first page, and a sent comment, a delete or a like loads it again.
 */
public class CommentListPage extends PullListPageHandler implements PagingParamWrapper, ErrorListener {

    private final String type;
    private final String fatherId;
    private final String hint;
    private final JSONObject params;
    private final View noDataView;
    private final ImageView likeView;
    private final EditText input;
    private final BaseAdapter adapter;
    private final Controller controller;
    /**
     * Set by the first refresh, so only that call goes through loadPage(this); later calls use the
     * superclass refresh.
     */
    private boolean started;
    /**
     * like() sends the opposite of this value, and the icon follows it only through setLiked, so
     * the two stay in step as long as setLiked is the only writer besides the constructor default.
     */
    private boolean liked;
    private boolean commented;

    public CommentListPage(RequestListenPage page, PullDownSource pullDownSource,
            RefreshHandler refreshHandler, LoadMore loadMore, final ListView listView,
            View noDataView, String type, String fatherId, DetailCommentBar bar, String hint,
            boolean likable) {
        super(pullDownSource, refreshHandler, loadMore, page, listView);
        this.type = type;
        this.fatherId = fatherId;
        this.hint = hint;
        this.noDataView = noDataView;
        params = new JSONObject().put("type", type).put("father_id", fatherId);
        // The list view's context is cast to Activity, so this list must live in an Activity's
        // view hierarchy or the cast fails.
        controller = new Controller((Activity) listView.getContext());

        // The bar's input, send button and like icon are found by id, so the DetailCommentBar
        // layout must contain et_comment, btn_comment and iv_zan.
        input = (EditText) bar.findViewById(R.id.et_comment);
        input.setHint(hint);
        bar.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.submitComment(input);
            }
        });
        likeView = (ImageView) bar.findViewById(R.id.iv_zan);
        // Without likable the icon is hidden and gets no listener, so like() can only be reached
        // when likable is true.
        if (likable) {
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like();
                }
            });
        } else {
            likeView.setVisibility(View.GONE);
        }

        // The adapter keeps no copy of its own: getData returns the handler's current list on each
        // call, so notifyDataSetChanged in onDataPrepared is enough to show new pages.
        adapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return getListData();
            }

            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject comment = (JSONObject) item;
                Singletons.get(ImageLoader.class).getRequest(comment.optString("face_s"))
                        .into(holder.getImageView(R.id.iv_head))
                        .placeholder(R.drawable.face_default).fitSize(36, 36).commit();
                // A t_u_id above 0 marks a reply. For example, nick A with t_u_nick B shows "A 回复
                // B". Otherwise only the nick is shown.
                holder.getTextView(R.id.tv_name).setText(comment.optInt("t_u_id") > 0
                        ? comment.optString("nick") + " 回复 " + comment.optString("t_u_nick")
                        : comment.optString("nick"));
                holder.getTextView(R.id.tv_content).setText(comment.optString("contents"));
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_detail_comment;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift adapter positions, so they are subtracted. A tap on a header
                // then gives a negative index, and a tap past the data gives an index at or beyond
                // its length; both are ignored.
                position -= listView.getHeaderViewsCount();
                if (0 <= position && position < getListData().length()) {
                    try {
                        controller.onCommentClicked(new ListedComment(getListData().getJSONObject(position)));
                    } catch (CheckedNullPointerException e) {
                        AppSession.getInstance().getInfoHandler().handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Loads the first page with the sub-requests; the first call starts the list.
     */
    @Override
    public void refresh() {
        if (started) {
            super.refresh();
        } else {
            started = true;
            loadPage(this);
        }
    }

    /**
     * The u_id of the post's owner, who may delete any of its comments; null when nobody may.
     */
    public String getSubmitter() {
        return null;
    }

    /**
     * Overridden by MatchDiscussFragment with null; the list sends no extra parameter.
     */
    public String getExtraParam() {
        return null;
    }

    /**
     * Shows whether the user likes the post.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        likeView.setImageResource(liked ? R.drawable.ico_praise_s2 : R.drawable.ico_praise_s1);
    }

    /**
     * Whether the user commented, deleted a comment or liked here.
     */
    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    private void like() {
        // When requireLogin returns false, nothing is sent and the like state stays as it is.
        if (!Singletons.get(LoginNavigator.class).requireLogin((Activity) likeView.getContext())) {
            return;
        }
        // The target state is fixed before sending, and the icon and liked change only in the
        // success handler, so a failed request leaves both unchanged.
        final boolean like = !liked;
        JSONObject likeParams = new JSONObject().put("type", type).put("father_id", fatherId);
        RequestPack pack = createRequest().append(like ? "like/create" : "like/cancel", likeParams,
                new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object data) {
                        setLiked(like);
                        commented = true;
                    }
                });
        // batchAppendTo lets the list handler append its own requests to the same pack, so
        // everything goes out in one send behind the loading view.
        batchAppendTo(pack);
        pack.send(new LoadingView(likeView.getContext()).setMessage(like ? "正在点赞" : "正在取消点赞"));
    }

    @Override
    protected String getApiTag() {
        return "comment/lists";
    }

    @Override
    protected boolean ifRemoveCacheOnLogout() {
        // Returning false keeps cached comment pages when the user logs out.
        return false;
    }

    @Override
    protected RequestPack createRequest() {
        return AppSession.getInstance().getClient().new TextRequest();
    }

    @Override
    protected CacheDataManager getCacheDataManager() {
        return AppSession.getInstance().getCacheManager();
    }

    @Override
    public Object getBusinessSuccessData(Object response) {
        // The parser gets this page as its error callback, so the failures it reports reach
        // onRequestError, which shows their message.
        return new JsonResponseParser().setErrorCallback(this).getBusinessSuccessData(response);
    }

    @Override
    protected void onRequestError(int code, String message) {
        AppSession.getInstance().getInfoHandler().showError(message);
    }

    @Override
    protected boolean hasStableOrder() {
        return true;
    }

    @Override
    protected JSONArray getListFromSuccessData(Object data) {
        // The success data is cast to JSONArray without a check, so comment/lists must answer with
        // an array of comment objects.
        return (JSONArray) data;
    }

    @Override
    protected void onDataPrepared() {
        adapter.notifyDataSetChanged();
        if (noDataView != null) {
            // The empty view shows only when the loaded list has no items; a null noDataView skips
            // this step.
            noDataView.setVisibility(getListData().length() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPageSize(int count) {
        params.put("page_limit", count);
    }

    @Override
    public void setMaxIdByTailItem(Object last) {
        // Paging continues from the tail item's c_id. For example, if the last comment's c_id is
        // 120, the next request carries max_id 120; removeMaxId drops that key again.
        params.put("max_id", ((JSONObject) last).get("c_id"));
    }

    @Override
    public void removeMaxId() {
        params.remove("max_id");
    }

    @Override
    public Object getParam() {
        return params;
    }

    /**
     * A comment of the list, as CommentController sees it.
     */
    private class ListedComment implements Comment {

        private final JSONObject comment;

        ListedComment(JSONObject comment) {
            this.comment = comment;
        }

        @Override
        public String getUserId() {
            return comment.optString("u_id");
        }

        @Override
        public AsyncResponseHandler getRequestListener() {
            // A request bound to this comment, on success, marks the page as commented and reloads
            // the list from its first page.
            return new AsyncResponseHandler() {
                @Override
                protected void handleBusinessData(Object data) {
                    commented = true;
                    refresh();
                }
            };
        }

        @Override
        public void bindRequest(RequestPack request) {
        }

        @Override
        public String getPostOwnerId() {
            // Hands CommentController the post owner to compare with the comment's author; while
            // getSubmitter returns null, nobody counts as the owner.
            return getSubmitter();
        }

        /**
         * The author's nick, which the reply hint shows.
         */
        @Override
        public String getContent() {
            return comment.optString("nick");
        }

        @Override
        public String getCommentId() {
            return comment.optString("c_id");
        }
    }

    /**
     * Sends the bar's comment or reply, and the deletes, for this list.
     */
    private class Controller extends CommentController {

        Controller(Activity activity) {
            super(activity, AppSession.getInstance().getClient());
        }

        @Override
        protected String getFatherId() {
            return fatherId;
        }

        @Override
        protected String getCommentType() {
            return type;
        }

        @Override
        protected void showEmptyError() {
            AppSession.getInstance().getInfoHandler().showError("评论不能为空");
        }

        @Override
        protected void onSubmitStart() {
        }

        @Override
        protected AsyncResponseHandler createResponseListener(Comment comment) {
            return new AsyncResponseHandler() {
                @Override
                protected void handleBusinessData(Object data) {
                    commented = true;
                    // clearSelection runs before refresh, so the next send no longer targets the
                    // comment that was just answered.
                    clearSelection();
                    refresh();
                }
            };
        }

        @Override
        protected void attachRequest(RequestPack request) {
        }

        @Override
        protected void startReplyTo(Comment comment) {
            // The draft is cleared on every switch. A null comment restores the page's own hint
            // without taking focus. A reply target shows 回复 plus its author's nick, such as "回复A",
            // and focuses the input.
            input.getText().clear();
            input.setHint(comment == null ? hint : "回复" + comment.getContent());
            if (comment != null) {
                input.requestFocus();
            }
        }

        @Override
        protected LoginHelper getLoginHelper() {
            return Singletons.get(LoginNavigator.class);
        }

        @Override
        protected LoadingDialog createProgressDialog(Context context, String message) {
            // The controller's progress dialogs are the app's LoadingView, showing the message the
            // controller passes in.
            return new LoadingView(context).setMessage(message);
        }

        @Override
        protected void styleCancelButton(Button cancelButton) {
        }

        @Override
        protected void styleReplyButton(Button replyButton) {
            replyButton.setText("回复");
        }

        @Override
        protected void styleDeleteButton(Button deleteButton) {
            deleteButton.setText("删除");
        }
    }
}
