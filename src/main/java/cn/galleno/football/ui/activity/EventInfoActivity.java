package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;

import com.teldetec.api.lib.region.RegionNode;

import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

/**
 * Details of a cup event, from the event JSON extra (EVENT_INFO, as event/get returns it): name,
 * region, venue and dates.
 */
public class EventInfoActivity extends BaseActivity implements TreeNodeDisplayHook<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_info);
        JSONObject event = new JSONObject(getIntent().getStringExtra(IntentKeys.EVENT_INFO));
        ((TextView) findViewById(R.id.tv_event_name)).setText(event.optString("full_name"));
        // A region missing from the local region table leaves the row empty.
        RegionNode region = AppSession.getInstance().getClient().getTableCache()
                .findNode(event.optString("zone_id"));
        if (region != null) {
            ((TextView) findViewById(R.id.tv_event_region)).setText(region.getFullName(this));
        }
        ((TextView) findViewById(R.id.tv_event_court)).setText(event.optString("host_place"));
        // The event's dates come in milliseconds.
        ((TextView) findViewById(R.id.tv_event_time)).setText(
                String.format("%tY.%<tm.%<td", event.optLong("event_start_time")) + " ~ "
                        + String.format("%tY.%<tm.%<td", event.optLong("event_end_time")));
    }

    @Override
    public String getNodeText(Node<String> node) {
        return ((RegionNode) node).getName();
    }

    @Override
    public String getJoint() {
        return " ";
    }
}
