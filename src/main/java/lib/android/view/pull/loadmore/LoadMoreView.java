package lib.android.view.pull.loadmore;

/**
 * Shows that a next page is loading.
 */
public interface LoadMoreView {

    void onStartLoading();

    void onStopLoading();
}
