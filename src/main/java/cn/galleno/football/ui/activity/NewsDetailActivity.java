/*
 * Shows one news article in a `WebView` and offers sharing to four targets. `loadNews` wires the
 * back and share buttons, reads the article id from the intent, and sends `article/show` through a
 * `PageDataModel`. `onData` stores the title, URL and cover, then loads the URL into the
 * `WebView`. The share handlers read those three fields, which stay null until that data has
 * arrived. Each handler first checks that the target app is installed. The share callbacks report
 * the outcome through the info handler.
 */
package cn.galleno.football.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppInstallChecker;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.android.lib.sharesdk.ShareManager;

import lib.android.entity.enums.DataSource;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, ShareManager.ShareCallback {
	private String newsId;
	private WebView webView;
	private String newsTitle;
	private String newsUrl;
	private RequestPage requestPage;
	private String newsCover;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		loadNews();
	}

	private void loadNews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv_news_content);
		findViewById(R.id.iv_share_weixin).setOnClickListener(this);
		findViewById(R.id.iv_share_wxmoment).setOnClickListener(this);
		findViewById(R.id.iv_share_weibo).setOnClickListener(this);
		findViewById(R.id.iv_share_qq).setOnClickListener(this);
		requestPage = (RequestPage) findViewById(R.id.requestpage);
		// `NewsListActivity` supplies this id as a string extra.
		newsId=getIntent().getStringExtra(IntentKeys.EXTRA_ARTICLE_ID);


		// Created and sent at once; the activity keeps no reference to the model.
		new PageDataModel(requestPage) {

			@Override
			public Object getRequestParam() {
				return buildParams();
			}

			@Override
			protected RequestLiveListener getSmallLoading() {
				return null;
			}

			@Override
			public String getApiTag() {
				return "article/show";
			}

			public JSONObject buildParams() {
				return new JSONObject().put("a_id", newsId);
			}

			@Override
			public boolean onData(Object o, DataSource source) {
				JSONObject jsonObject = (JSONObject) o;
				newsTitle = jsonObject.optString("title");
				newsUrl = jsonObject.optString("url");
				newsCover = jsonObject.optString("cover");
				// JavaScript and network images are enabled before `loadUrl`, so the page's first
				// load runs with both.
				webView.getSettings().setJavaScriptEnabled(true);

				webView.getSettings().setBlockNetworkImage(false);
				webView.loadUrl(newsUrl);

				return true;
			}

			@Override
			public void onError(int i, String s) {

			}

			@Override
			public boolean ifRemoveCacheOnLogout() {
				// The cached article is removed on logout.
				return true;
			}

			@Override
			public Object deserializeData(String json) {
				return new JSONObject(json);
			}
		}.send();


	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_share_weixin:
				// When the app is missing, the handler shows a message and returns before any
				// share call.
				if (!AppInstallChecker.getInstance().isWechatInstalled()) {
					AppSession.getInstance().getInfoHandler().showError("请先在手机上安装微信");
					return;
				}
				// An empty title becomes a single space. In this branch the URL is passed
				// unchanged, whereas the moments branch also replaces an empty URL.
				if (TextUtils.isEmpty(newsTitle)) {
					newsTitle = " ";
				}
				// The thumbnail is `bg_user`, scaled with arguments 480 and 800; the other
				// bitmap-based shares pass it unscaled.
				ShareManager.getInstance().shareToWechat(newsTitle, " ",
						newsCover, newsUrl,
						ShareManager.scaleBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.bg_user),480, 800), this);
				break;
			case R.id.iv_share_wxmoment:
				if (!AppInstallChecker.getInstance().isWechatInstalled()) {
					AppSession.getInstance().getInfoHandler().showError("请先在手机上安装微信");
					return;
				}
				if (TextUtils.isEmpty(newsTitle)) {
					newsTitle = " ";
				}
				if (TextUtils.isEmpty(newsUrl)) {
					newsUrl = " ";
				}
				ShareManager.getInstance().shareToWechatMoments(newsTitle, " ",newsCover, newsUrl, BitmapFactory.decodeResource(view.getResources(), R.drawable.bg_user), this);
				break;
			case R.id.iv_share_weibo:
				if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
					AppSession.getInstance().getInfoHandler().showError("请先在手机上安装新浪微博");
					return;
				}
				// The Weibo text is the title directly followed by the URL, with no separator, and
				// no bitmap is passed.
				ShareManager.getInstance().shareTextToWeibo(newsTitle + newsUrl,  newsCover, null, this);

				break;
			case R.id.iv_share_qq:
				if (!AppInstallChecker.getInstance().isQqInstalled()) {
					AppSession.getInstance().getInfoHandler().showError("请先在手机上安装QQ");
					return;
				}
				ShareManager.getInstance().shareToQQ(newsTitle, " ", newsCover, newsUrl, BitmapFactory.decodeResource(view.getResources(), R.drawable.bg_user), this);
				break;
		}
	}


	@Override
	public void onShareComplete() {
		// Success and cancel both go through `showError`, with different messages.
		AppSession.getInstance().getInfoHandler().showError("分享成功");
	}

	@Override
	public void onShareCancel() {
		AppSession.getInstance().getInfoHandler().showError("分享失败");
	}


}
