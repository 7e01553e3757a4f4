package cn.galleno.football.ui.activity;

import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;
import cn.galleno.lib.ui.activity.BaseListActivity;

import com.teldetec.api.lib.region.RegionNode;
import com.teldetec.api.lib.region.RegionSelector;

/**
 * One level of the region picker opened by RegionSelector.open: lists the children of the region
 * picked on the level before (the top regions at first). RegionSelector opens the next level, or
 * ends the pick and closes every level.
 */
public class SelectRegionActivity extends BaseListActivity {

    @Override
    protected CharSequence getTitleText() {
        RegionNode parent = getSelector().getSelected();
        return parent == null ? "选择地区" : parent.getName();
    }

    @Override
    protected void setupList(ListView listView) {
        getSelector().bindList(listView, R.layout.selectlist_item, R.id.tv_content, R.id.iv_check);
    }

    private RegionSelector getSelector() {
        return AppSession.getInstance().getClient().getTableCache();
    }
}
