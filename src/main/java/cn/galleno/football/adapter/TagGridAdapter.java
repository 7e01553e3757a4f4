package cn.galleno.football.adapter;

import android.view.View;
import android.widget.CheckBox;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;

import com.teldetec.api.lib.model.IdName;

import java.util.ArrayList;
import java.util.List;

import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;

/**
 * Grid of tags (item_gridview_tag), each a check box that selects or unselects it. At most
 * maxCount tags can be selected; beyond that the box stays unchecked and the limit is shown.
 * Tags are told apart by id, so the selection given may hold copies of the tags listed.
 */
public class TagGridAdapter extends ListAdapter<IdName> {

    private final List<IdName> tags;
    private final int maxCount;
    private final List<IdName> selectedItems = new ArrayList<IdName>();

    /**
     * selected (may be null) are the tags checked at first.
     */
    public TagGridAdapter(List<IdName> tags, int maxCount, List<IdName> selected) {
        this.tags = tags;
        this.maxCount = maxCount;
        if (selected != null) {
            selectedItems.addAll(selected);
        }
    }

    /**
     * The tags selected, those given first, then the others in the order they were checked.
     */
    public List<IdName> getSelectedItems() {
        return selectedItems;
    }

    @Override
    protected List<IdName> getData() {
        return tags;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewId(int viewType) {
        return R.layout.item_gridview_tag;
    }

    @Override
    public View getItemView(int viewType) {
        return null;
    }

    @Override
    protected void display(ViewHolder holder, final IdName item, int position) {
        final CheckBox box = (CheckBox) holder.getView(R.id.cb_girdview_tag);
        box.setText(item.getName());
        box.setChecked(indexOf(item) >= 0);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOf(item);
                if (index >= 0) {
                    selectedItems.remove(index);
                } else if (selectedItems.size() < maxCount) {
                    selectedItems.add(item);
                } else {
                    AppSession.getInstance().getInfoHandler().showMessage("最多选择" + maxCount + "个标签");
                }
                box.setChecked(indexOf(item) >= 0);
            }
        });
    }

    private int indexOf(IdName tag) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getId() == tag.getId()) {
                return i;
            }
        }
        return -1;
    }
}
