/*
 * Takes the session client's Loader and its current Selectable, then builds a list of the loader's
 * rows with a check mark on one id. A tap on a real row passes that row to loader.select and
 * closes the screen.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;
import cn.galleno.lib.ui.activity.BaseListActivity;

import com.teldetec.api.lib.core.loader.Loader;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.select.SelectorHolder.Selectable;

import java.util.List;

import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;

/**
 * Lists the rows of the dictionary table of the selection registered with the client's Loader,
 * checks the chosen row and hands the row tapped back to the selection.
 */
public class SelectListActivity extends BaseListActivity {

    private Loader loader;
    private Selectable selectable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loader = AppSession.getInstance().getClient().getLoader();
        selectable = loader.getSelectable();
        // Called after both fields are set, because getTitleText and setupList read them and may
        // run from the base onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence getTitleText() {
        return selectable.getDialogTitle();
    }

    @Override
    protected void setupList(final ListView listView) {
        final List<IdName> items = loader.getList();
        int selectedId = selectable.getSelectedId();
        Integer defaultId = selectable.getDefaultId();
        // A selected id of 0 means nothing is chosen yet, so the default is checked if there is
        // one. For example, selected 0 with default 3 checks the row with id 3, while selected 5
        // checks id 5 whatever the default. With 0 and no default, only a row whose id is 0 is
        // checked.
        final int checkedId = selectedId == 0 && defaultId != null ? defaultId : selectedId;
        listView.setAdapter(new ListAdapter<IdName>() {
            @Override
            protected void display(ViewHolder holder, IdName row, int position) {
                holder.getTextView(R.id.tv_content).setText(row.getName());
                holder.getView(R.id.iv_check).setVisibility(row.getId() == checkedId ? View.VISIBLE : View.GONE);
            }

            @Override
            protected List<IdName> getData() {
                return items;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.selectlist_item;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            // The row's own id, not its index, is the adapter's item id.
            @Override
            public long getItemId(int position) {
                return items.get(position).getId();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include header views, so they are shifted back to item indexes.
                // Taps on headers or footers then fall outside 0..size-1 and are ignored.
                position -= listView.getHeaderViewsCount();
                if (0 <= position && position < items.size()) {
                    // Only a real row reaches the loader and closes the list.
                    loader.select(items.get(position));
                    finish();
                }
            }
        });
    }
}
