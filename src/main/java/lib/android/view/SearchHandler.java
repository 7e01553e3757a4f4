package lib.android.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.android.util.ViewUtil;

/**
 * Drives a search input with a history of past keywords kept in shared preferences. While the
 * input has focus, the history entries that contain its text are offered as a list (the temp
 * list); the search key of the keyboard, or a click on an entry, starts a search.
 */
public abstract class SearchHandler implements TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener {

    private static final String HISTORY_KEY = "search_history";
    private static final int HISTORY_SIZE = 10;

    private final EditText input;
    private final SharedPreferences preferences;
    private final boolean saveHistory;
    private final Activity activity;
    private final List<String> history = new ArrayList<String>();
    private final List<String> tempList = new ArrayList<String>();

    /**
     * saveHistory: whether searched keywords are added to the history, newest first, at most ten.
     * activity is the screen whose keyboard is hidden on a search.
     */
    public SearchHandler(EditText input, SharedPreferences preferences, boolean saveHistory, Activity activity) {
        this.input = input;
        this.preferences = preferences;
        this.saveHistory = saveHistory;
        this.activity = activity;
        String saved = preferences.getString(HISTORY_KEY, "");
        if (saved.length() > 0) {
            history.addAll(Arrays.asList(saved.split("\n")));
        }
        tempList.addAll(history);
        input.addTextChangedListener(this);
        input.setOnEditorActionListener(this);
        input.setOnFocusChangeListener(this);
    }

    /**
     * The history entries offered now.
     */
    public List<String> getTempList() {
        return tempList;
    }

    /**
     * Shows or hides the list of the temp list's entries.
     */
    public abstract void showList(boolean listShow);

    /**
     * A search for key was asked for.
     */
    protected abstract void onSearch(String key);

    /**
     * The temp list has changed.
     */
    protected abstract void onListContentChange();

    /**
     * Puts text in the input, with the cursor at its end.
     */
    public void setSearchText(String text) {
        input.setText(text);
        input.setSelection(input.length());
    }

    /**
     * Searches for the input's trimmed text, if any: records it in the history, hides the list
     * and the keyboard, then calls onSearch.
     */
    public void clickSearch() {
        String key = input.getText().toString().trim();
        if (key.length() == 0) {
            return;
        }
        if (saveHistory) {
            history.remove(key);
            history.add(0, key);
            while (history.size() > HISTORY_SIZE) {
                history.remove(history.size() - 1);
            }
            saveHistory();
        }
        ViewUtil.hideKeyboard(activity);
        showList(false);
        onSearch(key);
    }

    /**
     * Searches for the temp list's entry at position.
     */
    public void clickListItem(int position) {
        setSearchText(tempList.get(position));
        clickSearch();
    }

    /**
     * Forgets the whole history.
     */
    public void clearList() {
        history.clear();
        saveHistory();
        showList(false);
    }

    private void saveHistory() {
        preferences.edit().putString(HISTORY_KEY, TextUtils.join("\n", history)).apply();
        filter();
    }

    /**
     * Refills the temp list with the history entries that contain the input's text.
     */
    private void filter() {
        String text = input.getText().toString().trim();
        tempList.clear();
        for (String entry : history) {
            if (entry.contains(text)) {
                tempList.add(entry);
            }
        }
        onListContentChange();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        filter();
        showList(input.hasFocus() && !tempList.isEmpty());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        showList(hasFocus && !tempList.isEmpty());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL
                && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            clickSearch();
            return true;
        }
        return false;
    }
}
