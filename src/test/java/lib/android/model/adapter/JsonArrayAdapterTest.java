/*
 * Binds a JsonArrayAdapter to a ListView the way a picker screen would, with the data read from a
 * field through getData that starts null and is filled later. The list is measured and laid out by
 * hand so that it creates its rows. The test then checks the row text, and checks that getView
 * reuses the child views of a recycled row even when something else has set the row's tag.
 */
package lib.android.model.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonArrayAdapterTest {

    /**
     * Null until the test assigns it; getData reads it on each call, so the adapter shows no rows
     * first and shows the rows after notifyDataSetChanged.
     */
    private JSONArray courts;

    @Test
    public void listBindsJsonRowsAndReusesHolderOfConvertView() {
        // As the ground-picking screens: rows of court name and address, data assigned later.
        JsonArrayAdapter adapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return courts;
            }

            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject json = (JSONObject) item;
                holder.getTextView(android.R.id.text1).setText(json.getString("court_name"));
                holder.getTextView(android.R.id.text2).setText(json.optString("address"));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewId(int position) {
                // Each row comes from the platform two-line layout, which supplies text1 and
                // text2.
                return android.R.layout.simple_list_item_2;
            }

            @Override
            public View getItemView(int position) {
                return null;
            }
        };
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        // With courts still null the adapter reports no rows, so layout adds no children.
        layout(list);
        assertEquals(0, list.getChildCount());

        courts = new JSONArray("[{\"court_name\":\"North\",\"address\":\"1 Road\"},{\"court_name\":\"South\"}]");
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("North", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("1 Road", text(list.getChildAt(0), android.R.id.text2));
        assertEquals("South", text(list.getChildAt(1), android.R.id.text1));

        // The image loader tags views with its request; a recycled row keeps its holder all the same.
        View row = list.getChildAt(0);
        row.setTag("request");
        TextView name = (TextView) row.findViewById(android.R.id.text1);
        assertSame(row, adapter.getView(1, row, list));
        assertSame(name, row.findViewById(android.R.id.text1));
        assertEquals("South", name.getText().toString());
        // The South item has no address, and optString gives an empty string that overwrites the
        // earlier "1 Road".
        assertEquals("", text(row, android.R.id.text2));
        // getView left the row's own tag untouched, yet it still found the same child views.
        assertEquals("request", row.getTag());
    }

    /**
     * ListView creates its child rows only during layout, so each check first measures the list at
     * exactly 480 by 800 and lays it out at that size.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
