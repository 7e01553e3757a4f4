/*
 * Lets the user pick one of nine built-in team logos. A click on a logo view returns its drawable
 * resource id under IntentKeys.LOGO_RES with RESULT_OK and closes the screen at once. The back
 * view closes the screen without setting a result.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;

/**
 * 选择默认logo
 */
public class SelectDefaultLogoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Drawable id of the current pick. It is written just before the result intent is built from
     * it and is not read anywhere else.
     */
    private int selectedLogoRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_team_logo);

        bindClickListeners();

    }

    /**
     * Every view handled in onClick must be registered here; a logo view left out would never
     * return its drawable.
     */
    private void bindClickListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_logo1).setOnClickListener(this);
        findViewById(R.id.iv_logo2).setOnClickListener(this);
        findViewById(R.id.iv_logo3).setOnClickListener(this);
        findViewById(R.id.iv_logo4).setOnClickListener(this);
        findViewById(R.id.iv_logo5).setOnClickListener(this);
        findViewById(R.id.iv_logo6).setOnClickListener(this);
        findViewById(R.id.iv_logo7).setOnClickListener(this);
        findViewById(R.id.iv_logo8).setOnClickListener(this);
        findViewById(R.id.iv_logo9).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back leaves without calling setResult, so the caller receives the default canceled
            // result.
            case R.id.iv_back:
                finish();
                break;
            // Each logo case sets the result and finishes in the same click, so one pick is
            // returned per visit.
            case R.id.iv_logo1:
                selectedLogoRes = R.drawable.team1;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo2:
                selectedLogoRes = R.drawable.team2;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo3:
                selectedLogoRes = R.drawable.team3;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo4:
                selectedLogoRes = R.drawable.team4;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo5:
                selectedLogoRes = R.drawable.team5;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo6:
                selectedLogoRes = R.drawable.team6;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            // Views 7 to 9 map to team8, team9 and team7 respectively, so from here on the view
            // number and the drawable number differ.
            case R.id.iv_logo7:
                selectedLogoRes = R.drawable.team8;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo8:
                selectedLogoRes = R.drawable.team9;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
            case R.id.iv_logo9:
                selectedLogoRes = R.drawable.team7;
                setResult(RESULT_OK, new Intent().putExtra(IntentKeys.LOGO_RES, selectedLogoRes));
                finish();
                break;
        }
    }
}
