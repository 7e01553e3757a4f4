/*
 * Lets the user reorder teams by dragging and saves the order. The team list arrives as a JSON
 * string extra, is parsed into TeamInfo items and shown in a DragListView. Each item carries a
 * sort value equal to size minus one minus its position, so the top row has the highest number.
 * onOrderChange moves items and rewrites those values, and the finish button sends every team id
 * with its sort to user/set_sort, posts a ConfirmEvent and closes.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.adapter.TeamAdapter;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ad.TeamInfo;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.widget.DragListView;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 球队排序界面
 */
public class SortTeamActivity extends BaseActivity implements View.OnClickListener, DragListView.OnOrderChangeListener {
    private DragListView list;
    /**
     * Starts empty so the adapter has a list when nothing is parsed; it is replaced by the parsed
     * list otherwise.
     */
    private List<TeamInfo> teams = new ArrayList<TeamInfo>();
    private TeamAdapter adapter;
    private JSONArray jsonArray;
    private TextView sortFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_team);

        list = (DragListView) findViewById(R.id.lv_sort_team);
        sortFinish = (TextView) findViewById(R.id.tv_sort_finish);

        sortFinish.setOnClickListener(this);
        loadTeams();
    }

    private void loadTeams() {
        // An empty or missing extra returns before the adapter is set up; a parse error is only
        // logged and leaves jsonArray null, which gives an empty list.
        String team = getIntent().getStringExtra(IntentKeys.TEAM_LIST);
        try {
            if (TextUtils.isEmpty(team)) {
                return;
            }
            jsonArray = new JSONArray(team);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            teams = TeamInfo.parseList(jsonArray);
            // With three teams the sorts become 2, 1, 0 from top to bottom.
            for (int i = 0; i < teams.size(); i++) {
                teams.get(i).setSort(Integer.toString(teams.size() - 1 - i));
            }
        }
        adapter = new TeamAdapter(teams);
        list.setAdapter(adapter);
        list.setOnChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sort_finish:
                buildSortArray();
                saveSort();
                break;
        }
    }

    /**
     * Pairs each team's id with its current sort string, in list order.
     */
    private JSONArray buildSortArray() {
        JSONArray sortArray = new JSONArray();
        for (int i = 0; i < teams.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("t_id", teams.get(i).getTeamId());
            object.put("sort", teams.get(i).getSort());
            sortArray.put(object);
        }
        return sortArray;
    }

    private void saveSort() {
        RequestPage page = (RequestPage) findViewById(R.id.page);
        JSONArray sortArray = buildSortArray();
        // The request uses the page as its loading listener; on success a ConfirmEvent goes out,
        // with posting errors passed to the info handler, and the screen closes; server errors are
        // shown to the user.
        AppSession.getInstance().getClient().new TextRequest()
                .append("user/set_sort",
                        new JSONObject().put("team_sort", sortArray),
                        new AsyncResponseHandler() {
                            @Override
                            protected void handleBusinessData(Object data) {
                                try {
                                    AppSession.getInstance().getEventBus().post(
                                            new SelectListener.ConfirmEvent());
                                } catch (Exception e) {
                                    AppSession.getInstance().getInfoHandler().handleException(e);
                                }
                                finish();
                            }

                            @Override
                            public void onError(int code, String message) {
                                AppSession.getInstance().getInfoHandler().showError(message);
                            }
                        })
                .send(page);

    }

    @Override
    public void onOrderChange(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                teams.get(i).setSort(Integer.toString(teams.size() - 1 - (i + 1)));
                teams.get(i + 1).setSort(Integer.toString(teams.size() - 1 - i));
                Collections.swap(teams, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                teams.get(i).setSort(Integer.toString(teams.size() - 1 - (i - 1)));
                teams.get(i - 1).setSort(Integer.toString(teams.size() - 1 - i));
                Collections.swap(teams, i, i - 1);
            }
        }
        // Redraws the rows from the reordered list.
        adapter.notifyDataSetChanged();
    }
}
