/*
 * Binds paged data from PagingDataHandler to an AbsListView. Item clicks from the list and retry
 * clicks from the status page both come to this object. The adapter is created on the first data
 * and only notified after that. Subclasses supply the adapter and handle the JSON of a selected
 * item.
 */
package com.teldetec.api.lib.paging;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import lib.android.model.request.cache.list.PagingDataHandler;
import lib.android.widget.RequestListenPage;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONObject;

public abstract class ListViewPagingHandler extends PagingDataHandler implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RequestListenPage pageView;
    private AbsListView listView;
    private BaseAdapter adapter;

    public ListViewPagingHandler(RequestListenPage requestListenView, AbsListView listView) {
        /**带有header和footer的listView，在onItemClick中需要处理position*/
        listView.setOnItemClickListener(this);
        this.listView = listView;
        this.pageView = requestListenView;
        // A retry tap on the status page calls onClick, which reloads the data through refresh().
        this.pageView.setOnClickRetryListener(this);
    }

    /**
     * 获取列表
     */
    public AbsListView getListView() {
        return listView;
    }

    /**
     * item是否可点，默认全都可点
     */
    protected boolean canClickPosition(int position){
        return true;
    }

    /**
     * 获取API列表页面状态
     */
    @Override
    protected RequestLiveListener getPageLoading() {
        return pageView;
    }

    /**
     * 数据准备好之后创建或刷新adapter
     */
    @Override
    protected void onDataPrepared() {
        if (adapter == null) {
            adapter = createAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击列表子项
     *
     * @param position item位置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows; with one header, a tap at position 1 becomes 0,
        // the first data item.
        if(parent instanceof ListView){
            position-=((ListView) parent).getHeaderViewsCount();
        }
        // Negative positions (headers) and positions at or past the data length, such as footers,
        // are ignored.
        if (position >= 0 && canClickPosition(position) && position<getListData().length()) {
            onItemSelected(getListData().getJSONObject(position));
        }
    }

    /**
     * 点击状态页子视图
     */
    @Override
    public void onClick(View view) {
        refresh();
    }

    protected abstract void onItemSelected(JSONObject item);

    protected abstract BaseAdapter createAdapter();

}
