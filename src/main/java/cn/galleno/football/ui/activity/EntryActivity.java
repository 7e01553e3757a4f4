package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.event.ActivityListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;

/**
 * The landing screen of a logged-out user (first start after the guide, logout, expired
 * session): log in or register. It closes once a login finishes.
 */
public class EntryActivity extends BaseActivity implements View.OnClickListener, ActivityListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSession.getInstance().isLogined()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_entry);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.bt_register).setOnClickListener(this);
        // LoginNavigator posts the ActivityEvent once a login has opened the next screen.
        MatchHelper.registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        AppSession.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.bt_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivity(ActivityListener.ActivityEvent event) {
        finish();
    }
}
