/*
 * Lays out the screen, creates its EventHomePresenter and registers on the app's event bus until
 * onDestroy; each bus message is handed to the UI thread, and only TYPE_THIRD ones reach the
 * presenter's refresh.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;

import cn.galleno.football.R;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.event.EventHomePresenter;

/**
 * A cup event's home (EVENT_ID extra), run by EventHomePresenter: its info, moments, schedule,
 * teams and rules. A moment posted meanwhile (TypeEvent 3) refreshes the moments.
 */
public class EventHomeActivity extends BaseActivity implements SelectListener {

    private EventHomePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_home);
        presenter = new EventHomePresenter(this);
        // Registered only after the presenter exists, so a message delivered at once already finds
        // it set.
        MatchHelper.registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        AppSession.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMessage(final TypeEvent event) {
        // presenter.refresh runs on the UI thread, whatever thread delivers the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getValue() == TypeEvent.TYPE_THIRD) {
                    presenter.refresh();
                }
            }
        });
    }

    /**
     * Cancel and confirm events are ignored by this screen.
     */
    @Override
    public void handleCancelEvent(CancelEvent event) {
    }

    @Override
    public void handleConfirmEvent(ConfirmEvent event) {
    }
}
