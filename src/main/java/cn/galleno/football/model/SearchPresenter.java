/*
 * Drives a search list from an edit box. Every text change looks up the current text in a
 * per-keyword cache and either shows the cached array at once or requests it. Empty text fetches
 * from getApiPath with getBaseParams, and other text from getListApi with buildParams(keyword);
 * subclasses supply these and renderResults. A response is cached, and it is shown only if it
 * still matches the box's text. An optional SearchListener hears text edits and item clicks.
 */
package cn.galleno.football.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.AsyncResponseHandler;

import java.util.HashMap;
import java.util.Map;

import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public abstract class SearchPresenter
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText inputField;
    private ListView listView;
    private BaseAdapter adapter;
    private RequestPage requestPage;
    private SearchListener listener;
    /**
     * Maps the exact input text, including the empty string, to its result array; entries are only
     * ever added, so once a keyword's response arrives it is served from memory.
     */
    private Map<String, JSONArray> resultCache;
    /**
     * True while the latest search went to the server; a cache hit clears it, and response
     * handlers show their results only while it is set.
     */
    private boolean loadingFromServer;

    public interface SearchListener {

        void onTextEdited(Editable message);

        void onItemSelected(int position, View view);
    }

    public SearchPresenter(EditText inputField, RequestPage requestPage,
            ListView listView, BaseAdapter adapter) {
        this.inputField = inputField;
        this.requestPage = requestPage;
        this.listView = listView;
        this.adapter = adapter;
        inputField.addTextChangedListener(this);
        this.listView.setOnItemClickListener(this);
        this.requestPage.setOnClickRetryListener(this);
        this.listView.setAdapter(adapter);
        resultCache = new HashMap<>();
        // requestPage is passed on as the request listener, but only the empty-keyword request
        // hands it to send; the keyword request always sends with null.
        search(requestPage);
    }

    private void search(RequestLiveListener listener) {
        final String keyword = inputField.getText().toString();
        JSONArray results = resultCache.get(keyword);
        if (results == null) {
            loadingFromServer = true;
            // Empty text gets the unfiltered base list and hands on the caller's listener; typing
            // passes null, so keystroke searches attach no listener.
            if (keyword.length() == 0) {
                AppSession.getInstance().getClient()
                        .new TextRequest()
                        .append(getApiPath(), getBaseParams(),
                                new AsyncResponseHandler() {

                                    @Override
                                    protected void handleBusinessData(Object response) {
                                        JSONArray result = (JSONArray) response;
                                        resultCache.put(keyword, result);
                                        // The keyword was captured when the request started; if
                                        // the box text has changed since, the array is still
                                        // cached but not shown.
                                        if (loadingFromServer && keyword
                                                .equals(inputField.getText().toString())) {
                                            showResults(result, false);
                                        }
                                    }
                                }).send(listener);
            } else {
                AppSession.getInstance().getClient()
                        .new TextRequest()
                        .append(getListApi(), buildParams(keyword),
                                new AsyncResponseHandler() {

                                    @Override
                                    protected void handleBusinessData(Object response) {
                                        JSONArray result = (JSONArray) response;
                                        // For the team/lists endpoint each team object gets
                                        // battle_t_name copied from full_name before caching, so
                                        // cached and fresh results carry the same field.
                                        if (getListApi().equals("team/lists")) {
                                            for (int i = 0; i < result
                                                    .length(); i++) {
                                                JSONObject team = result
                                                        .getJSONObject(i);
                                                team.put("battle_t_name",
                                                        team.getString(
                                                                "full_name"));
                                            }
                                        }
                                        resultCache.put(keyword, result);
                                        if (loadingFromServer && keyword
                                                .equals(inputField.getText().toString())) {
                                            showResults(result, true);
                                        }
                                    }
                                }).send(null);
            }
        } else {
            loadingFromServer = false;
            // A cache hit shows at once, with filtered true for any non-empty keyword, matching
            // the flag the server path would pass.
            showResults(results, keyword.length() > 0);
        }
    }

    protected abstract String getApiPath();

    protected abstract JSONObject getBaseParams();

    protected abstract String getListApi();

    protected abstract JSONObject buildParams(String keyword);

    public void showResults(JSONArray result, boolean filtered) {
        renderResults(result, filtered);
        // The request page advances only for a non-empty array; an empty result leaves it as it
        // was, though the adapter is still notified.
        if (result.length() > 0) {
            requestPage.showNext();
        }
        adapter.notifyDataSetChanged();
    }

    public abstract void renderResults(JSONArray result, boolean filtered);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onTextEdited(s);
        }
        // Runs after the SearchListener is told, so each keystroke looks up the whole current
        // text.
        search(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (listener != null) {
            listener.onItemSelected(position, view);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry reruns the search for the current text with requestPage as listener.
        search(requestPage);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }
}
