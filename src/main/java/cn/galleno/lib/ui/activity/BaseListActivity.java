package cn.galleno.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.lib.ui.R;

/**
 * A screen of one list under a title bar with a back button (layout selectlist_activity). The
 * subclass names the title and fills the list.
 */
public abstract class BaseListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectlist_activity);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
        setupList((ListView) findViewById(R.id.lv));
    }

    /**
     * The back button's click target: closes the screen.
     */
    public void back(View view) {
        finish();
    }

    protected abstract CharSequence getTitleText();

    /**
     * Sets the list's adapter and item clicks; items use layout selectlist_item.
     */
    protected abstract void setupList(ListView listView);
}
