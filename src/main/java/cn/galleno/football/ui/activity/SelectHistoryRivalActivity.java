/*
 * Lets the user pick an opposing team from a searchable list or enter a new one by name, then
 * reports the choice through ResultHolder's callback and closes. A SearchPresenter, kept in a
 * field, is configured with two API paths, a base parameter with the current team id, and search
 * parameters that add a fixed type to the keyword. Its renderResults stores results in data, which
 * the adapter shows as a logo and name per row and which onItemSelected indexes by position. The
 * typed text is mirrored into a view that is itself the button for a new team: a tap there sends
 * true with the trimmed text, and a row tap sends false with the row's JSON object.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.ResultHolder;
import cn.galleno.football.model.SearchPresenter;
import cn.galleno.lib.ui.widget.RequestPage;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 历史对手(搜索)选择界面
 */
public class SelectHistoryRivalActivity extends BaseActivity implements
        View.OnClickListener, SearchPresenter.SearchListener {

    /**
     * Kept so the presenter set up in onCreate stays reachable from this activity.
     */
    private SearchPresenter presenter;
    /**
     * Result array written by renderResults and read by the adapter and onItemSelected; null
     * before the first results arrive.
     */
    private JSONArray data;
    /**
     * Both the mirror of the search text and the button that submits it as a new team.
     */
    private TextView newTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_history_rival);

        newTextView = (TextView) findViewById(R.id.tv_new_text);
        // The text view itself takes the click, so tapping the typed name submits it.
        newTextView.setOnClickListener(this);
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        RequestPage page = (RequestPage) findViewById(R.id.page);
        ListView lvResult = (ListView) findViewById(R.id.lv);

        JsonArrayAdapter adapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return data;
            }

            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject json = (JSONObject) item;
                TextView name = holder.getTextView(R.id.tv_name);
                // The name colour is set on every bind to opaque black (ARGB 0xff000000).
                name.setTextColor(0xff000000);
                ImageView logo = holder.getImageView(R.id.iv_logo);
                // The logo request is built from the logo_s field, shows the teamlogo drawable as
                // a placeholder, and is fitted to 28 by 28.
                Singletons.get(ImageLoader.class)
                        .getRequest(json.getString("logo_s"))
                        .into(logo)
                        .placeholder(R.drawable.teamlogo)
                        .fitSize(28f, 28f)
                        .commit();
                // The name uses optString, while logo_s above uses getString.
                name.setText(json.optString("battle_t_name"));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_left_drawer;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }
        };

        presenter = new SearchPresenter(etSearch, page, lvResult, adapter) {

            @Override
            protected String getApiPath() {
                return "team/battle_team";
            }

            @Override
            protected JSONObject getBaseParams() {
                return new JSONObject()
                        .put("t_id", MatchHelper.getTeamId());
            }

            @Override
            protected String getListApi() {
                return "team/lists";
            }

            @Override
            protected JSONObject buildParams(String keyword) {
                // Search parameters add a fixed type value of 2 beside the keyword; only the
                // keyword changes from call to call.
                return new JSONObject()
                        .put("type", 2)
                        .put("keyword", keyword);
            }

            @Override
            public void renderResults(JSONArray results, boolean hasMore) {
                // Only stores the array; what shows and what a tap returns both come from data.
                data = results;
            }
        };
        // Routes text edits and row taps to onTextEdited and onItemSelected below.
        presenter.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_text:
                // true marks a new team name, sent trimmed, so " Tigers " arrives as "Tigers".
                ResultHolder.getInstance().getCallback().onResult(true, newTextView.getText().toString().trim());
                hideKeyboard(v);
                finish();
                break;
        }
    }

    @Override
    public void onItemSelected(int position, View itemView) {
        // false marks an existing team and sends the full JSONObject at that position.
        ResultHolder.getInstance().getCallback().onResult(false, data.getJSONObject(position));
        hideKeyboard(itemView);
        finish();
    }


    @Override
    public void onTextEdited(Editable s) {
        // The new-team button is visible only while the search box is non-empty.
        if (s.length() > 0) {
            newTextView.setVisibility(View.VISIBLE);
        } else {
            newTextView.setVisibility(View.GONE);
        }
        // The text is copied even when empty, leaving the hidden button blank.
        newTextView.setText(s.toString());
    }
}
