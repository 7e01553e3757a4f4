/*
 * Hosts a video list. onCreate builds a pull-down list with an auto load-more footer, a loading
 * refresh handler and a no-data view, and hands them to VideoListPage together with this activity.
 * Each lifecycle step below reaches EuroSessionTracker before the superclass handles it.
 */
package cn.galleno.football.ui.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.model.euro.temp.EuroSessionTracker;
import cn.galleno.football.model.euro.temp.VideoListPage;
import cn.galleno.football.model.LoadingRefreshHandler;

import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.json.JSONObject;

public class VideoActivity extends BaseActivity {

    private VideoListPage euroListController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent window format is set before the content view is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.fragment_euro_list);

        RequestListenPage page = (RequestListenPage) findViewById(R.id.page);
        ListView listView = (ListView) findViewById(R.id.lv);
        PullDownAdapterView refreshView = new PullDownAdapterView(listView);
        LoadingRefreshHandler refreshHandler = new LoadingRefreshHandler(findViewById(R.id.refresh_view));
        AutoLoadMore loadMoreTool = new AutoLoadMore((LoadMoreView) findViewById(R.id.more), listView);

        View noData = findViewById(R.id.no_data);
        euroListController = new VideoListPage(page, refreshView, refreshHandler, loadMoreTool, listView, noData,this);
        // The parameters are an empty JSONObject, so no key is sent, unlike the user screens that
        // pass t_u_id.
        euroListController.setParams(new JSONObject());
    }

    @Override
    protected void onPause() {
        EuroSessionTracker.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        EuroSessionTracker.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The tracker is released here, the last of its three lifecycle calls.
        EuroSessionTracker.release();
        super.onDestroy();
    }
}
