/*
 * Shows a video list whose paging, pull-to-refresh, automatic load-more and empty view are all run
 * by VideoListPage. The fragment only gathers those views from its layout, hands them over with
 * the main activity, and sets empty params. Its lifecycle is mirrored into EuroSessionTracker:
 * pause and resume follow the fragment's own, and release runs when the view is destroyed.
 */
package cn.galleno.football.ui.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.euro.temp.EuroSessionTracker;
import cn.galleno.football.model.euro.temp.VideoListPage;
import cn.galleno.football.ui.activity.MainActivity;

import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.json.JSONObject;

public class EuroVideoListFragment extends Fragment {

	private VideoListPage listController;
	private MainActivity mainActivity;

	/**
	 * The activity given here is passed on to VideoListPage in onCreateView.
	 */
	public EuroVideoListFragment(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Sets the host window to a translucent pixel format before super.onCreate; getActivity()
		// is non-null here because onCreate runs only after the fragment is attached.
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_euro_list, container,
				false);

		RequestListenPage pageView = (RequestListenPage) root
				.findViewById(R.id.page);
		ListView listView = (ListView) root.findViewById(R.id.lv);
		PullDownAdapterView pull2refresh = new PullDownAdapterView(listView);
		LoadingRefreshHandler refresh = new LoadingRefreshHandler(
				root.findViewById(R.id.refresh_view));
		AutoLoadMore autoMore = new AutoLoadMore(
				(LoadMoreView) root.findViewById(R.id.more), listView);
		View noData = root.findViewById(R.id.no_data);

		// Each widget is wired to the list before being handed over, so VideoListPage gets
		// ready-to-use controls along with the empty-state view.
		listController = new VideoListPage(pageView, pull2refresh, refresh,
				autoMore, listView, noData, mainActivity);
		listController.setParams(new JSONObject());
		return root;
	}

	@Override
	public void onPause() {
		EuroSessionTracker.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		EuroSessionTracker.resume();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Release runs before super.onDestroyView, while the fragment's views still exist.
		EuroSessionTracker.release();
		super.onDestroyView();
	}


}
