/*
 * Shows a team's photos in a pull-to-refresh grid that loads 24 at a time and also supplies the
 * data for the full-screen preview. onCreate reads the team id and photo count from the intent and
 * wires the grid, pull-down, loading and load-more views into an anonymous PullRefreshListPage
 * that requests "team/pics" with t_id set to the team id. Tapping a cell stores its position,
 * registers this activity with the FbImagePreviewHandler singleton and starts ViewPicActivity with
 * request code 13. The preview then calls the MatchImagePreviewData methods, which index into the
 * controller's current list. When the preview returns OK, the list is reloaded, the shown count
 * drops by the number deleted, and an event is posted.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.FbImagePreviewHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.MatchImagePreviewData;
import cn.galleno.football.model.PullRefreshListPage;

import com.umeng.analytics.MobclickAgent;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Lists the photos of a team.
 */
public class TeamPhotoListActivity extends BaseActivity implements MatchImagePreviewData {

    /**
     * Holds the loaded photo list; the grid adapter and every preview getter below read positions
     * from its getListData().
     */
    private PullRefreshListPage listController;
    private int teamId;
    private TextView picNumText;
    /**
     * Starts as the count passed at launch and is not re-read from the server, so it only changes
     * by subtracting each preview's deletions.
     */
    private int totalPicCount;
    /**
     * Written when a cell is tapped and read by the preview through getInitialPosition, so it must
     * be set before the preview starts.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_photo);

        MobclickAgent.onEvent(this,"TeamPhotoEvent");

        // Falls back to 0 when the extra is missing, and that value is then sent as t_id.
        teamId = getIntent().getIntExtra(IntentKeys.TEAM_ID, 0);
        picNumText = (TextView) findViewById(R.id.tv_pic_num);
        totalPicCount = getIntent().getIntExtra(IntentKeys.PHOTO_COUNT, 0);
        // Appending "" turns the int into a CharSequence; setText(int) would treat the number as a
        // string resource id.
        picNumText.setText(totalPicCount + "");

        RequestListenPage requestPage = (RequestListenPage) findViewById(R.id.page);
        GridView gridView = (GridView) findViewById(R.id.gv);
        PullDownAdapterView pullDownView = new PullDownAdapterView(gridView);
        LoadingRefreshHandler loadingHandler = new LoadingRefreshHandler(findViewById(R.id.refresh_view));
        AutoLoadMore loadMore = new AutoLoadMore((LoadMoreView) findViewById(R.id.more), gridView);

        View noDataView = findViewById(R.id.no_data);

        listController = new PullRefreshListPage(requestPage, pullDownView, loadingHandler, loadMore, gridView, noDataView) {

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            @Override
            public String getApiTag() {
                return "team/pics";
            }

            // Order matters here: the position and the handler data are set before
            // startActivityForResult so the preview can read both as soon as it opens.
            @Override
            protected boolean canClickPosition(int position) {
                clickedPosition = position;
                Singletons.get(FbImagePreviewHandler.class).setData(TeamPhotoListActivity.this);
                // Request code 13 is the value onActivityResult checks.
                startActivityForResult(new Intent(TeamPhotoListActivity.this, ViewPicActivity.class), 13);
                return false;
            }

            @Override
            protected void onItemSelected(JSONObject res) {

            }

            @Override
            protected boolean ifRefreshWhenCacheExists(boolean cached) {
                return true;
            }


            // Casts the success data straight to JSONArray, so the response for this tag must be
            // an array of photo objects.
            @Override
            protected JSONArray getListFromSuccessData(Object data) {
                return (JSONArray) data;
            }

            @Override
            protected BaseAdapter createAdapter() {
                return new JsonArrayAdapter() {

                    // Uses each photo's p_id as its row id; together with hasStableIds this lets
                    // the grid match cells to photos across reloads.
                    @Override
                    public long getItemId(int position) {
                        JSONObject item = getListData().getJSONObject(position);
                        return item.getLong("p_id");
                    }

                    @Override
                    public boolean hasStableIds() {
                        return true;
                    }

                    @Override
                    public int getItemViewId(int viewType) {
                        return R.layout.item_team_photo;
                    }

                    @Override
                    public View getItemView(int viewType) {
                        return null;
                    }

                    @Override
                    protected JSONArray getData() {
                        return getListData();
                    }

                    // Loads the small picture URL into the cell's image view, showing the white
                    // placeholder until it arrives and fitting it to 116 by 116.
                    @Override
                    protected void display(ViewHolder vh, Object tag, int position) {
                        JSONObject item = (JSONObject) tag;

                        Singletons.get(ImageLoader.class)
                                .getRequest(item.getString("pic_small"))
                                .into(vh.getImageView(R.id.iv))
                                .placeholder(R.drawable.icon_block_white)
                                .fitSize(116.0F, 116.0F)
                                .commit();
                    }
                };
            }

            // The same p_id key that getItemId reads.
            @Override
            protected String getIdKey() {
                return "p_id";
            }

            @Override
            protected int getPageSize() {
                return 24;
            }

        };
        // t_id carries the team id; onActivityResult sets the same params again to reload.
        listController.setParams(new JSONObject().put("t_id", teamId));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 13 matches the request code used when the preview is started from a tapped cell.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                listController.setParams(new JSONObject().put("t_id", teamId));
                // The shown count is computed from the launch count, e.g. 30 received and 2
                // deleted shows 28. totalPicCount is reduced by each preview's deletions.
                totalPicCount -= data.getIntExtra(IntentKeys.DELETED_COUNT, 0);
                picNumText.setText(totalPicCount + "");
                try {
                    // A failure while posting the event is passed to the info handler, so the
                    // count and list updates above stay in place.
                    AppSession.getInstance().getEventBus().post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
                } catch (Exception e) {
                    AppSession.getInstance().getInfoHandler().handleException(e);
                }
            }
        }
    }

    /**
     * Positions here refer only to the pages loaded so far, not to totalPicCount.
     */
    @Override
    public int getCount() {
        return listController.getListData().length();
    }

    @Override
    public int getInitialPosition() {
        return clickedPosition;
    }

    @Override
    public String getThumb(int position) {
        JSONObject item = listController.getListData().getJSONObject(position);
        return item.getString("pic_small");
    }

    /**
     * The preview shows pic_big at full size, while getThumb returns pic_small, the same field
     * used for the grid cells.
     */
    @Override
    public String getImage(int position) {
        JSONObject item = listController.getListData().getJSONObject(position);
        return item.getString("pic_big");
    }

    @Override
    public void delete(int position) {

    }

    @Override
    public void initPhotoView(PhotoView photoView, int position, Activity owner) {

    }

    /**
     * Read as a long from create_time in the photo's JSON object.
     */
    @Override
    public long getStartTime(int position) {
        JSONObject item = listController.getListData().getJSONObject(position);
        return item.getLong("create_time");
    }

    @Override
    public String getCaption(int position) {
        JSONObject item = listController.getListData().getJSONObject(position);
        return item.getString("content");
    }

    @Override
    public String getMomentId(int position) {
        JSONObject item = listController.getListData().getJSONObject(position);
        return item.getString("m_id");
    }
}
