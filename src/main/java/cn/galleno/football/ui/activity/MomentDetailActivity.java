/*
 * Shows one moment as a list: a header with the author, text, pictures, time and delete control, a
 * like strip below it, then comments handled by `CommentListPage`. The moment id comes from the
 * intent and feeds every request. Two sub-cache requests are attached to `listPage`. The
 * `moment/show` request fills the header and sets `momentData` and `authorId`. The `like/lists`
 * request fills the like strip. `listPage.refresh()` runs last in `onCreate`, after both requests
 * are appended. A confirmed delete sets `deleted` and returns a result to the caller, and
 * `onDestroy` posts an event when a delete or a new comment happened.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.CommentListPage;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.teamhome.ColoredClickableSpan;
import cn.galleno.football.model.teamhome.PicturePreviewData;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.widget.DetailCommentBar;
import cn.galleno.football.ui.widget.DetailLikeView;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.JsonResponseParser;

import lib.android.entity.SpannableText;
import lib.android.entity.enums.DataSource;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.GridAutoLayout;
import lib.android.widget.RequestListenPage;
import lib.android.widget.TextViewFixTouchConsume;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 动态详情
 */
public class MomentDetailActivity extends BaseActivity implements View.OnClickListener, ErrorListener {
	private TextView nameView;
	private TextView timeView;

	private TextView contentView;
	private GridAutoLayout imageGrid;
	private ImageView singleImageView;

	private ImageView avatarView;
	private CommentListPage listPage;


	private String momentId;
	private JSONObject momentData;
	private TextView roleView;
	private TextView deleteView;
	private int momentType;
	private boolean deleted;
	private String authorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment_detail);

		// Defaults to 0 when the extra is absent. It is sent as `type` to `moment/show`. In the
		// like request, 1 selects like type 1 and any other value selects type 3.
		momentType = getIntent().getIntExtra(IntentKeys.EXTRA_TYPE, 0);

		findViewById(R.id.iv_share).setOnClickListener(this);

		// Final so the anonymous request callbacks below can update it. It becomes the second list
		// header, under the moment header.
		final DetailLikeView likeHeaderView = new DetailLikeView(this);

		if (IntentKeys.ACTION_OPEN_MOMENT.equals(getIntent().getAction())) {
			// Opened through this action, the id arrives as an int and is turned into a string; a
			// missing extra gives "0".
			momentId = "" + getIntent().getIntExtra(IntentKeys.LAUNCH_TARGET, 0);
		} else {
			momentId = getIntent().getStringExtra(IntentKeys.MOMENT_ID);
		}

		ListView lv = (ListView) findViewById(R.id.lv);
		View headerView = getLayoutInflater().inflate(R.layout.header_moment_detail, lv, false);

		avatarView = (ImageView) headerView.findViewById(R.id.iv_head);
		nameView = (TextView) headerView.findViewById(R.id.tv_name);
		// Lets the clickable span that `onData` later builds into the name receive taps.
		nameView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		roleView = (TextView) headerView.findViewById(R.id.tv_member_title);
		contentView = (TextView) headerView.findViewById(R.id.tv_content);
		imageGrid = (GridAutoLayout) headerView.findViewById(R.id.image_grid);
		timeView = (TextView) headerView.findViewById(R.id.tv_time);
		deleteView = (TextView) headerView.findViewById(R.id.tv_delete_moment);
		deleteView.setOnClickListener(this);
		// A tap only opens a confirmation dialog; the delete request is sent only from the
		// positive button.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(MomentDetailActivity.this).setTitle("提示")
						.setMessage("是否删除本条时刻")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								JSONObject deleteParams = new JSONObject();
								deleteParams.put("m_id", momentId);

								// The dialog is closed before the request starts, and the request
								// shows its own `LoadingView` while it runs.
								dialog.dismiss();
								AppSession.getInstance().getClient().new TextRequest().append("moment/delete", deleteParams, new AsyncResponseHandler() {
									@Override
									protected void handleBusinessData(Object data) {
										// Success sets `deleted` so `onDestroy` posts the refresh
										// event. The result carries `NEED_REFRESH` and
										// `DELETED_COUNT`, which is the length of the loaded
										// moment's `pics` array, so three pictures give 3. This
										// reads `momentData`, which the `moment/show` `onData`
										// fills.
										MomentDetailActivity.this.deleted = true;
										MomentDetailActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra(IntentKeys.NEED_REFRESH, true)
												.putExtra(IntentKeys.DELETED_COUNT, momentData.getJSONArray("pics").length()));
										// Runs after `setResult`, so the caller receives the
										// refresh flag and the count.
										MomentDetailActivity.this.finish();
									}
								}.bindTo(MomentDetailActivity.this)).send(new LoadingView(MomentDetailActivity.this).setMessage("删除详情"));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		singleImageView = (ImageView) headerView.findViewById(R.id.iv_single);

		headerView.findViewById(R.id.iv_active).setVisibility(View.GONE);

		// Header order decides the layout: the moment header comes first, then the like strip,
		// then the comments.
		lv.addHeaderView(headerView);
		lv.addHeaderView(likeHeaderView);

		RequestListenPage requestPage = (RequestListenPage) findViewById(R.id.page);

		PullDownAdapterView pullDownAdapterView = new PullDownAdapterView(lv);
		LoadingRefreshHandler refreshHandler = new LoadingRefreshHandler(findViewById(R.id.refresh_view));
		AutoLoadMore loadMore = new AutoLoadMore((LoadMoreView) findViewById(R.id.more), lv);

		View noDataView = findViewById(R.id.no_data);

		DetailCommentBar bar = (DetailCommentBar) findViewById(R.id.bar);
		// `getSubmitter` returns `authorId`, which stays null until `moment/show` data has
		// arrived.
		listPage = new CommentListPage(requestPage, pullDownAdapterView, refreshHandler,
				loadMore, lv, null, "1", momentId, bar, "谈谈你对这场比赛的看法", true) {
			@Override
			public String getSubmitter() {
				return authorId;
			}
		};

		listPage.appendSubCacheRequest(new SubCacheRequest() {
			@Override
			public Object getRequestParam() {
				return buildParams();
			}

			@Override
			public Object deserializeData(String json) {
				return new JSONObject(json);
			}

			// The cached moment is dropped on logout, unlike the like list, which keeps its cache.
			@Override
			public boolean ifRemoveCacheOnLogout() {
				return true;
			}

			@Override
			public boolean onData(Object o, DataSource source) {
				// With null data, every header update is skipped, but true is still returned.
				if (o != null) {
					momentData = (JSONObject) o;
					System.out.println("error=" + momentData);
					authorId = momentData.getString("u_id");

					try {
						// The delete control is visible only when the current user's `u_id` string
						// equals the author's, or when `MatchHelper.isAdmin()` is true. INVISIBLE
						// keeps its space in the layout.
						if (authorId.equals(AppSession.getInstance().getClient().getUserInfo().getString("u_id")) || MatchHelper.isAdmin()) {
							deleteView.setVisibility(View.VISIBLE);
						} else {
							deleteView.setVisibility(View.INVISIBLE);
						}
					} catch (CheckedNullPointerException e) {
						deleteView.setVisibility(View.INVISIBLE);
						AppSession.getInstance().getInfoHandler().handleException(e);
					}
					// Built only for its effect on the grid and the single-image view; the
					// instance is not kept.
					new PicturePreviewData(momentData, imageGrid, singleImageView);

					// The avatar and, below, the name span both open `MemberCardActivity` with
					// `u_id` read as an int.
					avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Activity context = (Activity) view.getContext();

							context.startActivity(new Intent(context, MemberCardActivity.class).
									putExtra(IntentKeys.USER_ID, momentData.getInt("u_id")));
						}
					});
					// The avatar is loaded from `face_s` into a 36×36 fit, showing `face_default`
					// until it loads.
					Singletons.get(ImageLoader.class).getRequest(momentData.getString("face_s")).into(avatarView)
							.placeholder(R.drawable.face_default).fitSize(36.0F, 36.0F).commit();

					new SpannableText().append(momentData.getString("nick"),
							new ColoredClickableSpan() {
								@Override
								public void onClick(View widget) {
									Activity context = (Activity) widget.getContext();
									context.startActivity(new Intent(context, MemberCardActivity.class).
											putExtra(IntentKeys.USER_ID, momentData.getInt("u_id")));
								}
							})
							.buildTo(nameView);
					nameView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
					// The badge is set only when both `role_id` and `role` exist; otherwise
					// `roleView` keeps its layout default.
					if (momentData.has("role_id") && momentData.has("role")) {
						System.out.println("jo=" + momentData);
						MatchHelper.setRoleBadge(roleView, momentData.getInt("role_id"), momentData.getString("role"));
					}
					contentView.setText(momentData.getString("content"));

					// The time line is the relative `create_time` (0 if missing), then "•" and
					// `locate` when that is non-empty. For example, `locate` "Park" gives "<time>
					// •Park". An empty `locate` leaves only a trailing space after the time.
					String local = momentData.getString("locate");
					timeView.setText(String.format("%s %s", AppSession.getInstance().getClient().formatRelativeTime(momentData.optLong("create_time")), local.length() > 0 ? "•" + local : ""));


					// Only `liked` equal to 1 counts as liked; a missing field reads as 0, which
					// is false.
					listPage.setLiked(momentData.optInt("liked") == 1);

					likeHeaderView.setCommentCount(momentData.optInt("comment_count"));

				}
				return true;
			}

			// The same params are used for the request and for `getCacheKey`, so the cache is per
			// moment id and type.
			public JSONObject buildParams() {

				return new JSONObject().put("m_id", momentId)
						.put("type", momentType);
			}

			@Override
			public String getApiTag() {
				return "moment/show";
			}

			@Override
			public Object getBusinessSuccessData(Object data) {
				// Every business error is shown. Result code 360 also closes the activity.
				return new JsonResponseParser().setErrorCallback(new ErrorListener() {
					@Override
					public void onError(int resultCode, String msg) {
						AppSession.getInstance().getInfoHandler().showError(msg);
						if (resultCode == 360) {
							MomentDetailActivity.this.finish();
						}
					}
				}).getBusinessSuccessData(data);
			}

			@Override
			protected String getCacheKey() {
				// The cache key joins the API tag with the params' JSON text.
				return NetworkErrorMessages.formatPair(getApiTag(), buildParams().toString());
			}
		});

		// This request loads the moment's like list into the like strip.
		listPage.appendSubCacheRequest(new SubCacheRequest() {
			@Override
			public Object getRequestParam() {
				return buildParams();
			}

			@Override
			public Object deserializeData(String json) {
				return new JSONArray(json);
			}

			@Override
			public boolean ifRemoveCacheOnLogout() {
				return false;
			}

			@Override
			public boolean onData(Object o, DataSource source) {
				// The `requestPage` is passed along with the array, so the like strip can use it.
				likeHeaderView.showLikes((JSONArray) o, requestPage);
				return true;
			}

			public JSONObject buildParams() {
				// `page_limit` `Integer.MAX_VALUE` requests every like in a single page.
				return momentType == 1 ?
						new JSONObject().put("type", 1).put("father_id", momentId).put("page_limit", Integer.MAX_VALUE) :
						new JSONObject().put("type", 3).put("father_id", momentId).put("page_limit", Integer.MAX_VALUE);
			}

			@Override
			public String getCacheKey() {
				// Built without `page_limit`, so the key depends only on `type` and `father_id`.
				return momentType == 1 ? NetworkErrorMessages.formatPair(getApiTag(), new JSONObject().put("type", 1)
						.put("father_id", momentId).toString()) :
						NetworkErrorMessages.formatPair(getApiTag(), new JSONObject().put("type", 3).
								put("father_id", momentId).toString());
			}

			@Override
			public String getApiTag() {
				return "like/lists";
			}

			@Override
			public Object getBusinessSuccessData(Object data) {
				return new JsonResponseParser().setErrorCallback(new ErrorListener() {
					@Override
					public void onError(int resultCode, String msg) {
						// Errors are only shown; unlike `moment/show`, no result code closes the
						// activity here.
						AppSession.getInstance().getInfoHandler().showError(msg);
					}
				}).getBusinessSuccessData(data);
			}
		});
		// Starts loading; both sub-requests must be appended before this call to take part.
		listPage.refresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_share:

				break;
		}
	}


	@Override
	public void onError(final int resultCode, final String msg) {
	}

	@Override
	protected void onDestroy() {
		// A deletion or a new comment posts TypeEvent(TYPE_THIRD). A failed post is reported rather than
		// thrown, so super.onDestroy still runs.
		if (deleted || listPage.isCommented()) {
			try {
				AppSession.getInstance().getEventBus().post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
			} catch (Exception e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
		}
		super.onDestroy();
	}
}
