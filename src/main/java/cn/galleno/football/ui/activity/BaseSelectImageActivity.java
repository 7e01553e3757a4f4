/*
 * Hosts the image picker. An AbstractImagePicker presenter built in onCreate takes the activity
 * results and finishes this screen through its onFinish callback, and the back button also
 * finishes it. Where the picked images go is set up by whoever starts it, as ChatActivity does
 * through BackgroundImageSelectHandler.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.model.AbstractImagePicker;
import cn.galleno.lib.ui.image.select.ImageSelectPresenter;

public class BaseSelectImageActivity extends BaseActivity implements View.OnClickListener {

	private ImageSelectPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageselect_activity_default);
		presenter = new AbstractImagePicker(this) {
			@Override
			protected void onFinish() {
				BaseSelectImageActivity.this.finish();
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the presenter; super.onActivityResult is not called.
		presenter.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}
}
