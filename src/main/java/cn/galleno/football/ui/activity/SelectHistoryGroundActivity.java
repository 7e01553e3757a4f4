/*
 * Lets the user pick a ground from a searchable list or name a new one, then closes and hands the
 * choice to the callback held by ResultHolder. A SearchPresenter receives the search box, page,
 * list and adapter, and is given two API paths plus parameter builders: the team id from
 * MatchHelper and the typed keyword. The presenter's renderResults replaces the shared data field,
 * which both the adapter and onItemSelected read, so a tapped position indexes the same array that
 * is on screen. Typed text is mirrored into a tab that returns true with the text, while a list
 * tap returns false with the row's JSON object.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.ResultHolder;
import cn.galleno.football.model.SearchPresenter;
import cn.galleno.lib.ui.widget.RequestPage;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 历史场地(搜索)选择界面
 */
public class SelectHistoryGroundActivity extends BaseActivity implements
        View.OnClickListener, SearchPresenter.SearchListener {

    private TextView tipView;
    /**
     * Mirrors the search box text; its trimmed contents are what a tap on the new-ground tab
     * returns.
     */
    private TextView newTextView;
    /**
     * Shown only while the search box holds text; the same tab_new view is also the click target
     * registered above.
     */
    private View newTabView;

    /**
     * Latest results from renderResults; null until the presenter first delivers results.
     */
    private JSONArray data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_history_ground);

        findViewById(R.id.tab_new).setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tv_tip);
        newTextView = (TextView) findViewById(R.id.tv_new_text);
        newTabView = findViewById(R.id.tab_new);

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        RequestPage page = (RequestPage) findViewById(R.id.page);
        ListView lvResult = (ListView) findViewById(R.id.lv);

        // getData returns the field's current value on each call rather than a captured array, so
        // replacing data is enough to change what the adapter sees.
        JsonArrayAdapter adapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return data;
            }

            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject json = (JSONObject) item;
                holder.getTextView(R.id.tv_name).setText(json.getString("court_name"));

                // An empty address shows the fixed label 创建 in place of an address.
                String address = json.optString("address");
                if (!address.isEmpty()) {
                    holder.getTextView(R.id.tv_address).setText(address);
                } else {
                    holder.getTextView(R.id.tv_address).setText("创建");
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_select_ground;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }
        };

        // setListener(this) routes text edits and item taps on this presenter back to onTextEdited
        // and onItemSelected below.
        new SearchPresenter(etSearch, page, lvResult, adapter) {

            @Override
            protected String getApiPath() {
                return "team/kicked_court";
            }

            @Override
            protected JSONObject getBaseParams() {
                // Base parameters carry the current team id, independent of the keyword.
                return new JSONObject()
                        .put("t_id", MatchHelper.getTeamId());
            }

            @Override
            protected String getListApi() {
                return "courts/lists";
            }

            @Override
            protected JSONObject buildParams(String keyword) {
                return new JSONObject()
                        .put("keyword", keyword);
            }

            @Override
            public void renderResults(JSONArray results, boolean hasMore) {
                // Only stores the array; the adapter and onItemSelected both read it from data.
                data = results;
            }
        }.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_new:
                // true marks a newly typed name, sent as trimmed text, so "  North Field " arrives
                // as "North Field".
                ResultHolder.getInstance().getCallback().onResult(true, newTextView.getText().toString().trim());
                // The keyboard is hidden before finish so it does not stay up over the screen
                // underneath.
                hideKeyboard(v);
                finish();
                break;
        }
    }

    @Override
    public void onItemSelected(int position, View itemView) {
        // false marks an existing entry and sends the whole JSONObject at that position of data.
        ResultHolder.getInstance().getCallback().onResult(false, data.getJSONObject(position));
        hideKeyboard(itemView);
        finish();
    }

    @Override
    public void onTextEdited(Editable s) {
        if (s.length() > 0) {         //显示新建的场地名称
            newTabView.setVisibility(View.VISIBLE);
        } else {
            newTabView.setVisibility(View.GONE);
        }
        // The text is copied even when empty, so the hidden tab then holds an empty string.
        newTextView.setText(s.toString());
    }
}
