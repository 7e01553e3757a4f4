/*
 * Fetches the event's teams through a BaseCacheRequest that reports loading and errors to the
 * RequestPage. The reply is stored in the field the adapter reads, and a clicked team opens
 * TeamCardActivity with its t_id. The page's retry button resends the same request, and onDestroy
 * cancels it so no reply reaches the finished screen.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.event.list.BaseCacheRequest;
import cn.galleno.lib.ui.widget.RequestPage;

import lib.android.entity.enums.DataSource;
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * The teams of a cup event (EVENT_ID extra), from the cup server's event/teams; a team opens its
 * team card.
 */
public class EventTeamActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts empty so the adapter shows no rows before the first reply; onData replaces it rather
     * than filling it.
     */
    private JSONArray teams = new JSONArray();

    private JsonArrayAdapter adapter;

    private BaseCacheRequest teamRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_team);
        final String eventId = getIntent().getStringExtra(IntentKeys.EVENT_ID);
        final RequestPage page = (RequestPage) findViewById(R.id.page);
        ListView listView = (ListView) findViewById(R.id.lv_team_list);
        adapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                // Reads the field on each call, so swapping teams in onData and notifying the
                // adapter is enough to show the new list.
                return teams;
            }

            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                holder.getTextView(android.R.id.text1).setText(((JSONObject) item).optString("full_name"));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewId(int viewType) {
                // The platform's one-line row; display fills its text1 with the team's full_name.
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        teamRequest = new BaseCacheRequest() {
            @Override
            protected RequestLiveListener getPageLoading() {
                return page;
            }

            @Override
            protected String getApiTag() {
                return "event/teams";
            }

            @Override
            protected Object getRequestParam() {
                // The cup server looks the event up by id; eventId is the EVENT_ID extra, null if
                // the intent did not carry it.
                return new JSONObject().put("id", eventId);
            }

            @Override
            protected boolean onData(Object data, DataSource source) {
                // deserializeData below builds a JSONArray from the reply text, hence the cast.
                teams = (JSONArray) data;
                adapter.notifyDataSetChanged();
                // An empty list shows a message on the page instead of the list; any teams switch
                // the page to its content.
                if (teams.length() == 0) {
                    page.showMessage("暂无参赛球队");
                } else {
                    page.showNext();
                }
                return true;
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONArray(data);
            }
        };
        page.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamRequest.send();
            }
        });
        teamRequest.send();
    }

    @Override
    protected void onDestroy() {
        teamRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes teams through the adapter, and the team's t_id is passed to the
        // team card as an int.
        JSONObject team = (JSONObject) adapter.getItem(position);
        startActivity(new Intent(this, TeamCardActivity.class).putExtra(IntentKeys.TEAM_ID, team.optInt("t_id")));
    }
}
