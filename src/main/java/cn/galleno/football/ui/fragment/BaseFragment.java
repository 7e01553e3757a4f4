/*
 * Abstract base fragment declaring the contract for fragments that supply request params and bind
 * and report their data, with no-op defaults for time locking, lazy loading and refresh, and
 * isUnchanged returning false.
 */
package cn.galleno.football.ui.fragment;

import android.support.v4.app.Fragment;

import lib.android.util.ViewUtil;
import lib.common.model.json.JSONObject;

public abstract class BaseFragment extends Fragment {

	public abstract JSONObject getParams();

	public abstract void bindData(Object data);

	public boolean isUnchanged() {
		return false;
	}

	public abstract boolean hasData();

	public abstract Object getData();

	public void hideKeyboard() {
		ViewUtil.hideKeyboard(getActivity());
	}

	public void setTimeLocked(boolean locked) {

	}

	public void onLazyLoad() {

	}

	public void onRefreshData() {

	}
}
