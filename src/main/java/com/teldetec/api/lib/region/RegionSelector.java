/*
 * Loads a region table into a RegionTree and runs a drill-down picker over repeated launches of
 * one Activity class. open resets the session and launches the first screen, and each screen then
 * calls bindList to list the current node's children ordered by sort. Clicking a parent records
 * the current screen and launches another instance, whose bindList lists that parent's children
 * because the click updated selected. Clicking a leaf finishes every recorded screen and reports
 * the leaf.
 */
package com.teldetec.api.lib.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.model.dao.AndroidBaseDao;
import lib.common.model.tree.Node;

public class RegionSelector {
	private RegionTree tree;
	private RegionListener listener;
	private RegionNode selected;
	// 按照操作层级顺序保存所有需要销毁的 Activity
	private List<Activity> activities;


	/**
	 * 需要查询指定表名为 tableName 的表，
	 * 该表需要包含 region_id、region_name、parent_id、sort 这 4 个字段
	 */
	public RegionSelector(AndroidBaseDao dao, String tableName) {

		tree = new RegionTree();
		Cursor cursor = dao.getDatabase(false).query(
				tableName,
				new String[]{
						"region_id",
						"region_name",
						"parent_id",
						"sort"
				},
				null,
				null,
				null,
				null,
				null);
		String id;
		// Each row becomes a node. getNode with true obtains it, and the cast holds because
		// RegionTree builds RegionNode instances. update stores the name and sort from columns 1
		// and 3, and build links the node under the parent_id in column 2.
		while (cursor.moveToNext()) {
			id = cursor.getString(0);
			((RegionNode) tree.getNode(id, true)).update(cursor.getString(1), cursor.getInt(3));
			tree.build(id, cursor.getString(2));
		}
		cursor.close();
	}

	public RegionNode findNode(String id) {
		return (RegionNode) tree.getNode(id, false);
	}

	public void open(Context context, Class<? extends Activity> clazz, RegionListener listener, String selected) {
		this.listener = listener;
		this.activities = new ArrayList<Activity>();
		// A null id starts the picker at the tree root. A given id starts it one level below that
		// region, because bindList lists the children of selected.
		this.selected = selected == null ? null : findNode(selected);
		context.startActivity(new Intent(context, clazz));
	}

	public RegionNode getSelected() {
		return selected;
	}

	public void bindList(ListView list, final int containerId, final int nameTextViewId, final int selectedMarkId) {
		RegionNode current = selected == null ? (RegionNode) tree.getRoot() : selected;
		final ArrayList<Node<String>> nodes = new ArrayList<Node<String>>(current.getChildren());
		// Orders children ascending by sort: sorts 3 and 1 give 3 - 1 = 2, so the node with sort 1
		// comes first.
		Collections.sort(nodes, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareBySort((Node<String>) lhs, (Node<String>) rhs);
			}

			public int compareBySort(Node<String> lhs, Node<String> rhs) {
				return ((RegionNode) lhs).getSort() - ((RegionNode) rhs).getSort();
			}
		});

		list.setAdapter(new ListAdapter() {
			@Override
			protected void display(ViewHolder holder, Object item, int position) {
				bindItem(holder, (Node<String>) item, position);
			}

			@Override
			protected List getData() {
				return getNodes();
			}

			protected ArrayList<Node<String>> getNodes() {
				return nodes;
			}

			protected void bindItem(ViewHolder holder, Node<String> item, int position) {
				RegionNode node = (RegionNode) item;
				holder.getTextView(nameTextViewId).setText(node.getName());
				// A row gets the mark when the listener's selected id is that row or one of its
				// descendants, so every ancestor on the path to the current choice is marked. A
				// selectedMarkId of 0 or less disables marking.
				if (selectedMarkId > 0 && listener.getSelectedId() != null) {
					RegionNode n = (RegionNode) tree.getNode(listener.getSelectedId(), false);
					if (n != null && (n.equals(item) || n.isDescendentOf(item.getId()))) {
						holder.getView(selectedMarkId).setVisibility(View.VISIBLE);
						return;
					}
				}
				if (selectedMarkId > 0) {
					holder.getView(selectedMarkId).setVisibility(View.GONE);
				}
			}

			@Override
			public int getItemViewId(int viewType) {
				return containerId;
			}

			@Override
			public View getItemView(int viewType) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				// Region ids must be decimal strings because each is parsed to a long item id; any
				// other id throws NumberFormatException.
				return Long.parseLong(nodes.get(position).getId());
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift click positions, so they are subtracted before nodes is
				// indexed. Clicks that land on headers or past the last node fall outside the
				// range and are ignored.
				position -= list.getHeaderViewsCount();
				if (position < 0 || position >= nodes.size()) {
					return;
				}
				selected = (RegionNode) nodes.get(position);
				Activity activity = (Activity) parent.getContext();
				if (selected.getChildren().size() > 0) {
					// 还有下一级，启动一个新的 Activity
					activities.add(activity);
					activity.startActivity(new Intent(activity, activity.getClass()));
				} else {
					// 不存在下一级，选择结束
					// 销毁所有操作过程中的 Activity
					for (Activity a : activities) {
						a.finish();
					}
					activity.finish();
					activities.clear();
					listener.onSelected(selected);
				}
			}
		});
	}
}
