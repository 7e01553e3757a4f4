/*
 * Builds a match's discussion page: a comment list with a like-summary header. CommentListPage
 * drives paging, pull-down refresh and load-more. Two sub-requests are appended to it before the
 * first refresh: match/show, which fills the comment count and liked state, and like/lists, which
 * fills the header's list of likers. The whole request is cancelled when the view is destroyed.
 */
package cn.galleno.football.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.CommentListPage;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.ui.widget.DetailCommentBar;
import cn.galleno.football.ui.widget.MatchLikeView;

import cn.talrolor.net.publish.client.ErrorListener;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.JsonResponseParser;

import lib.android.entity.enums.DataSource;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 比赛讨论
 *
 */
public class MatchDiscussFragment extends BaseFragment {
    
    private String matchId;

    private CommentListPage commentRequest;

    public MatchDiscussFragment(String matchId) {
        super();
        this.matchId = matchId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_comment, container, false);
        // The like view is added as a list header, so it scrolls together with the comments.
        final MatchLikeView likeView = new MatchLikeView(getContext());
        final RequestListenPage page = (RequestListenPage)view.findViewById(R.id.page);
        ListView listView = (ListView)view.findViewById(R.id.lv);
        listView.addHeaderView(likeView);
        PullDownAdapterView pullDown = new PullDownAdapterView(listView);
        LoadingRefreshHandler loadingHandler = new LoadingRefreshHandler(view.findViewById(R.id.refresh_view));
        AutoLoadMore more = new AutoLoadMore((LoadMoreView)view.findViewById(R.id.more), listView);
        View noData = view.findViewById(R.id.no_data);
        // The string "2" and matchId identify the comment thread; the like sub-request below also
        // sends type 2 with matchId as father_id. The Chinese text is the comment bar's prompt.
        commentRequest = new CommentListPage(page, pullDown, loadingHandler, more, listView, noData, "2",
                matchId, (DetailCommentBar)view.findViewById(R.id.bar),
                "谈谈你对这场比赛的看法", false) {
            @Override
            public String getExtraParam() {
                return null;
            }
        };
        // The header gets the comment request before any data arrives, so the header can work
        // through it.
        likeView.setData(commentRequest, matchId);
        commentRequest.appendSubCacheRequest(new SubCacheRequest() {

            @Override
            public String getCacheKey() {
                // The cache key pairs the api tag with the match id, keeping one entry per match.
                return NetworkErrorMessages.formatPair(getApiTag(), matchId);
            }

            @Override
            public String getApiTag() {
                return "match/show";
            }
            
            @Override
            public Object getBusinessSuccessData(Object jResult) {
                // Business errors in the match/show response are shown to the user through the
                // session's info handler.
                return new JsonResponseParser()
                .setErrorCallback(new ErrorListener() {
					@Override
					public void onError(int errorCode, String errorMessage) {
						AppSession.getInstance().getInfoHandler().showError(errorMessage);
						
					}
				})
                .getBusinessSuccessData(jResult);
            }

            @Override
            public Object getRequestParam() {
                return buildParams();
            }
            
            public JSONObject buildParams(){
                return new JSONObject().put("match_id", matchId);
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                // A null result leaves the header's count and liked state unchanged.
                if(data != null){
                    JSONObject matchInfo = (JSONObject)data;
                    likeView.setCommentCount(matchInfo.optInt("comment_count"));
                    // Only an is_like value of exactly 1 counts as liked; 0 or a missing value
                    // counts as not liked.
                    commentRequest.setLiked(matchInfo.optInt("is_like") == 1);
                }
                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            @Override
            public Object deserializeData(String jString) {
               return new JSONObject(jString);
            }
        });
        // Fetches the users who liked this match, for display in the header.
        commentRequest.appendSubCacheRequest(new SubCacheRequest() {

            @Override
            public String getCacheKey() {
                // The key is built from the same type and father_id as the request, leaving out
                // page_limit.
                return NetworkErrorMessages.formatPair(getApiTag(),
                        new JSONObject().put("type", 2).put("father_id", matchId).toString());
            }

            @Override
            public String getApiTag() {
                return "like/lists";
            }

            @Override
            public Object getRequestParam() {
                return buildParams();
            }
            
            public JSONObject buildParams(){
                // A page_limit of Integer.MAX_VALUE asks for every like in one response.
                return new JSONObject()
                .put("type", 2)
                .put("father_id", matchId)
                .put("page_limit", Integer.MAX_VALUE);
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                // The page is passed along with the array so the like view can use it while
                // showing the likers.
                likeView.showLikes((JSONArray)data,page);
                return true;
            }
            
            @Override
            public Object getBusinessSuccessData(Object jResult) {
                // No error callback is set on this parser, unlike match/show.
                return new JsonResponseParser()
                .getBusinessSuccessData(jResult);
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            @Override
            public Object deserializeData(String jString) {
                return new JSONArray(jString);
            }
        });
        // The first refresh runs after both sub-requests are appended.
        commentRequest.refresh();
        return view;
    }
    
    @Override
    public void onDestroyView() {
        // Cancelling the shared request stops pending responses from reaching detached views.
        commentRequest.cancel();
        super.onDestroyView();
    }

    /**
     * These base-class hooks are inert; loading goes through commentRequest.
     */
    @Override
    public JSONObject getParams() {
        return null;
    }

    @Override
    public void bindData(Object data) {
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public Object getData() {
        return null;
    }
}
