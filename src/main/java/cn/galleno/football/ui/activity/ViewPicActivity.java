/*
 * Shows a swipeable preview of match images held by the shared FbImagePreviewHandler singleton,
 * with the time and caption of the page on screen. The handler supplies the data, fills the pager
 * and tracks the current position. onPageSelected refreshes the labels for whichever page is
 * showing. The buttons go back, save the current image, or open the moment that the image belongs
 * to. When that moment screen returns RESULT_OK, its result is passed straight back to this
 * activity's caller.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.FbImagePreviewHandler;
import cn.galleno.football.model.MatchImagePreviewData;

import lib.android.view.image.preview.HackyViewPager;
import lib.common.model.Singletons;

public class ViewPicActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView timeView;
	private TextView contentView;
	private HackyViewPager pager;
	/**
	 * Fetched once in initViews from the handler; onPageSelected and the moment button read times,
	 * captions and moment ids from it by pager position.
	 */
	private MatchImagePreviewData previewData;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_view_pic);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_moment).setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.tv_time);
		contentView = (TextView) findViewById(R.id.tv_pic_content);

		// Must be set before the manual onPageSelected call below, which reads from it.
		previewData = (MatchImagePreviewData) Singletons.get(FbImagePreviewHandler.class).getData();

		pager = (HackyViewPager) findViewById(R.id.vp);
		pager.addOnPageChangeListener(this);
		// The handler gets the pager and the fragment manager so it can build the pages itself;
		// the listener is attached first so later swipes update the labels.
		Singletons.get(FbImagePreviewHandler.class).setView(pager, getSupportFragmentManager());
		// Called by hand so the time and caption match the page the handler starts on without
		// waiting for a swipe.
		onPageSelected(Singletons.get(FbImagePreviewHandler.class).getCurrentPosition());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			// Uses the handler's current position at click time, so the saved image is the one on
			// screen.
			MatchHelper.saveImage(Singletons.get(FbImagePreviewHandler.class).getData().getImage(Singletons.get(FbImagePreviewHandler.class).getCurrentPosition()));
			break;

		case R.id.tv_moment:
			// Request code 12 is the one onActivityResult checks for.
			startActivityForResult(new Intent(this, MomentDetailActivity.class)
					.putExtra(IntentKeys.MOMENT_ID, previewData.getMomentId(Singletons.get(FbImagePreviewHandler.class).getCurrentPosition())), 12);
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// getStartTime is treated as seconds and multiplied by 1000 to give the milliseconds %t
		// expects; the output is year.month.day followed by 24-hour hour:minute.
		timeView.setText(String.format("%tY.%<tm.%<td %<tR", previewData.getStartTime(arg0) * 1000L));
		// Only an exact empty caption hides the view, using GONE so it takes no space; any other
		// value is shown.
		if(!"".equals(previewData.getCaption(arg0))){
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(previewData.getCaption(arg0));
		}else{
			contentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Returns the external storage root path, checked against the mounted state first.
	 */
	public String getStorageDir() {
		File dir = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : null;
		return dir.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the moment screen started with code 12 and finishing with RESULT_OK closes this
		// screen, handing its data on unchanged.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
