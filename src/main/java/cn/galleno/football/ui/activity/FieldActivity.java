/*
 * Shows a searchable, pull-to-refresh, paged list of football courts fetched from the
 * "courts/lists" API. Requests are driven by setting parameters on the list controller: loadCourts
 * builds them from the search box and, when a RequestPage listener is passed, from the last
 * location reported by BaiduLocator. Location fixes, edits to the search text and the retry button
 * on the RequestPage each call loadCourts. Tapping a court either sends it as a chat message and
 * closes, when the screen was opened with the FROM_CHAT extra, or opens a FieldInfoDialog for it.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.PullRefreshListPage;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.dialog.FieldInfoDialog;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.android.lib.baidusdk.BaiduLocator;
import com.teldetec.api.lib.paging.PullPagingListView;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 球场页面
 * 
 */
public class FieldActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, BaiduLocator.LocationCallback {

    private PullPagingListView listController;
    private EditText searchInput;
    private RequestPage requestPage;
    /**
     * Last coordinates received in onLocation; both stay 0.0 until the first fix arrives.
     */
    private double longitude, latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field);

        // initViews must run first: it assigns requestPage, which the next line and the list
        // controller both use.
        initViews();
        requestPage.showNext();
        // Starts locating and registers this activity, so each fix reaches onLocation and reloads
        // the list with coordinates; the listener is removed again in onDestroy.
        BaiduLocator.getInstance().start();
        BaiduLocator.getInstance().setListener(this);

        ListView lv = (ListView) findViewById(R.id.lv);
        PullDownAdapterView pullView = new PullDownAdapterView(lv);
        LoadMoreView loadMore = (LoadMoreView) findViewById(R.id.more);
        View refreshView = findViewById(R.id.refresh_view);

        View noDataView = findViewById(R.id.no_data);
        // The controller ties the RequestPage, pull-down refresh, auto load-more, the ListView and
        // the empty view to one paged request; the overrides below supply the API tag, adapter,
        // caching rules and tap handling.
        listController = new PullRefreshListPage(requestPage, pullView,
                new LoadingRefreshHandler(refreshView), new AutoLoadMore(
                        loadMore, lv), lv, noDataView) {

            @Override
            protected boolean ifRefreshWhenCacheExists(boolean cached) {
                // Returns true for every cached state, asking for a fresh fetch even when a cached
                // list exists.
                return true;
            }

            @Override
            protected JSONArray getListFromSuccessData(Object fetchedObject) {
                // The successful response is expected to be the court array itself; it is cast
                // without any check.
                return (JSONArray) fetchedObject;
            }

            @Override
            protected void onItemSelected(JSONObject item) {
                // A missing FROM_CHAT extra defaults to false, so only callers that set it get the
                // chat path.
                if (FieldActivity.this.getIntent().getBooleanExtra(IntentKeys.FROM_CHAT, false)) {
                    Singletons.get(ChatManager.class).sendTextMessage(
                            item.toString(), 2);
                    FieldActivity.this.finish();
                } else {
                    FieldInfoDialog infoDialog = new FieldInfoDialog(
                            FieldActivity.this);
                    infoDialog.bind(item);
                    infoDialog.show();
                }
            }

            @Override
            protected BaseAdapter createAdapter() {
                return new JsonArrayAdapter() {
                    @Override
                    public int getItemViewId(int viewType) {
                        return R.layout.item_field;
                    }

                    @Override
                    public View getItemView(int viewType) {
                        return null;
                    }

                    @Override
                    protected JSONArray getData() {
                        // Rows are read straight from the controller's current list data, so the
                        // adapter keeps no list of its own.
                        return getListData();
                    }

                    @Override
                    public long getItemId(int position) {
                        // The row id is the court's court_id field.
                        return getListData().getJSONObject(position).optLong(
                                "court_id");
                    }

                    @Override
                    protected void display(ViewHolder vh, Object item,
                            int position) {
                        JSONObject jo = (JSONObject) item;
                        vh.getTextView(R.id.tv_ground).setText(
                                jo.getString("court_name"));
                        vh.getTextView(R.id.tv_address).setText(
                                jo.getString("address"));

                        // 加载球场图片
                        Singletons.get(ImageLoader.class)
                                .getRequest(jo.getString("cover"))
                                .into(vh.getImageView(R.id.iv_field))
                                .placeholder(R.drawable.p_default)
                                .fitSize(60.0F, 60.0F).commit();

                        // Each format badge shows when the category string contains its digits;
                        // e.g. a category of "3,7" shows the three and seven badges and hides five
                        // and eleven.
                        vh.getTextView(R.id.tv_three).setVisibility(
                                jo.getString("category").contains("3") ? View.VISIBLE
                                        : View.GONE);
                        vh.getTextView(R.id.tv_five).setVisibility(
                                jo.getString("category").contains("5") ? View.VISIBLE
                                        : View.GONE);
                        vh.getTextView(R.id.tv_seven).setVisibility(
                                jo.getString("category").contains("7") ? View.VISIBLE
                                        : View.GONE);
                        vh.getTextView(R.id.tv_eleven).setVisibility(
                                jo.getString("category").contains("11") ? View.VISIBLE
                                        : View.GONE);
                    }
                };
            }

            @Override
            protected String getApiTag() {
                return "courts/lists";
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                // Returns false, so the cached court list is kept when the user logs out.
                return false;
            }

            @Override
            protected String getIdKey() {
                return null;
            }

            @Override
            public String getCacheKey() {
                // When the request carries coordinates the cache key is just "courts/lists";
                // keyword-only requests use the superclass's default key.
                return ((JSONObject) getRequestParam()).has("lng") ? getApiTag()
                        : super.getCacheKey();
            }
        };
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(this);
        requestPage = (RequestPage) findViewById(R.id.page);
        requestPage.setOnClickRetryListener(this);
    }

    /**
     * Builds the request params and hands them to the controller; the listener is only tested for
     * null, and non-null adds lng and lat. E.g. an empty search after a fix gives {lng, lat},
     * while typing "park" gives {keyword: "park"} with no coordinates.
     */
    private void loadCourts(RequestLiveListener requestListener) {
        String keyword = searchInput.getText().toString();
        JSONObject params = new JSONObject();
        if (!keyword.isEmpty()) {
            params.put("keyword", keyword);
        }
        if (requestListener != null) {
            params.put("lng", longitude).put("lat", latitude);// 经纬度
        }
        listController.setParams(params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the search goes back to the location-based list, while any typed keyword
        // searches without coordinates because null is passed.
        String keyword = searchInput.getText().toString();
        if (keyword.isEmpty()) {
            loadCourts(requestPage);
        } else {
            loadCourts(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The retry button reloads with the current keyword only, since null means no coordinates
        // are added.
        loadCourts(null);
    }

    @Override
    public void onLocation(double lat, double lng) {
        longitude = lng;
        latitude = lat;
        // Stores the fix and reloads with coordinates; the current keyword is also added if the
        // box is not empty.
        loadCourts(requestPage);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so later location fixes no longer call into this
        // activity.
        BaiduLocator.getInstance().removeListener(this);
        super.onDestroy();
    }
}
