/*
 * Court picker that searches courts by keyword and returns the chosen court as a JSON string under
 * IntentKeys.COURT. Typing fires a plain keyword search. A location fix or a retry on the
 * RequestPage fires a search that also carries coordinates and is tracked by the page. Results are
 * cached per keyword and shown in a JsonArrayAdapter over the courts field. When the user has
 * typed a name, a "new court" tab can return that text as a court_name instead of a listed court.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.android.lib.baidusdk.BaiduLocator;
import com.galleno.lib.core.AsyncResponseHandler;

import java.util.HashMap;
import java.util.Map;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.util.ViewUtil;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 选择球场
 */
public class SelectGroundActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, BaiduLocator.LocationCallback, Runnable {
    private EditText searchInput;
    private BaseAdapter courtAdapter;
    private View newCourtTab;
    private TextView newCourtNameText;
    /**
     * Server results keyed by the search keyword alone. A keyword fetched once is answered from
     * here afterwards, even if coordinates have arrived since.
     */
    private Map<String, JSONArray> courtCache;
    private RequestPage requestPage;
    private JSONArray courts;
    /**
     * True while the latest fetch waits on the server. A cache hit clears it, so a late server
     * response cannot replace the cached results now on screen.
     */
    private boolean awaitingServerResult;

    private double longitude, latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ground);

        requestPage = (RequestPage) findViewById(R.id.page);
        requestPage.setOnClickRetryListener(this);
        requestPage.showNext();

        // Location fixes arrive in onLocation, which triggers a located fetch; the listener is
        // removed in onDestroy.
        BaiduLocator.getInstance().start();
        BaiduLocator.getInstance().setListener(this);

        searchInput = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tab_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-court tab returns a JSON object holding only court_name, taken from the
                // text mirrored from the search box.
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.COURT, new JSONObject().put("court_name", newCourtNameText.getText().toString()).toString()));
                finish();
            }
        });
        newCourtNameText = (TextView) findViewById(R.id.tv_new_text);
        newCourtTab = findViewById(R.id.tab_new);

        ListView listView = (ListView) findViewById(R.id.lv);
        courtCache = new HashMap<>();
        listView.setAdapter(courtAdapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return courts;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_select_ground;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            protected void display(ViewHolder holder, Object data, int index) {
                JSONObject jsonObject = (JSONObject) data;
                holder.getTextView(R.id.tv_name).setText(jsonObject.getString("court_name"));
                holder.getTextView(R.id.tv_address).setText(jsonObject.getString("address"));
            }
        });
        listView.setOnItemClickListener(this);
        // The text watcher is attached from run(), which is posted to the decor view, so typing
        // only triggers searches after onCreate has finished.
        getWindow().getDecorView().post(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewUtil.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        BaiduLocator.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Passing a listener marks a located, tracked fetch: coordinates are added and the listener
     * follows the request. Typing passes null, so those searches carry only the keyword.
     */
    private void fetchCourts(RequestLiveListener requestLiveListener) {
        final String keyword = searchInput.getText().toString();
        JSONArray cachedArray = courtCache.get(keyword);
        if (cachedArray == null) {
            awaitingServerResult = true;
            JSONObject params = new JSONObject().put("keyword", keyword);
            if (requestLiveListener != null) {
                params.put("lng", longitude).put("lat", latitude);
            }
            AppSession.getInstance().getClient().new TextRequest()
                    .append("courts/lists", params, new AsyncResponseHandler() {
                        @Override
                        protected void handleBusinessData(Object responseData) {
                            // The response is always cached, but it is shown only if no cache hit
                            // has happened since and the box still holds the same keyword. For
                            // example, typing "ab" then "abc" caches a late "ab" reply without
                            // showing it.
                            courtCache.put(keyword, ((JSONArray) responseData));
                            if (awaitingServerResult && keyword.equals(searchInput.getText().toString()))
                                showCourts(((JSONArray) responseData));
                        }
                    })
                    .send(requestLiveListener);
        } else {
            awaitingServerResult = false;
            showCourts(cachedArray);
        }
    }

    private void showCourts(JSONArray courts) {
        this.courts = courts;
        // An empty array leaves the page as it is, while the adapter is still refreshed so no rows
        // are shown.
        if (courts.length() > 0)
            requestPage.showNext();
        courtAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        fetchCourts(null);
        // The new-court tab is visible only while the box has text, and its label always mirrors
        // that text.
        if (editable.length() > 0)
            newCourtTab.setVisibility(View.VISIBLE);
        else
            newCourtTab.setVisibility(View.GONE);
        newCourtNameText.setText(editable.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the courts array that the adapter is currently showing.
        setResult(RESULT_OK, new Intent().putExtra(IntentKeys.COURT, courts.getJSONObject(position).toString()));
        finish();
    }

    @Override
    public void onClick(View v) {
        // The RequestPage retry click reruns the located fetch for the current keyword.
        fetchCourts(requestPage);
    }

    @Override
    public void onLocation(double latitude, double longitude) {
        // The callback receives latitude first; the fields are assigned by name, so params still
        // gets lng and lat correctly.
        this.longitude = longitude;
        this.latitude = latitude;
        fetchCourts(requestPage);
    }

    @Override
    public void run() {
        searchInput.addTextChangedListener(this);
    }
}
