/*
 * Full-screen image pager whose pages and data come from the shared FbImagePreviewHandler, with a
 * "current/total" text indicator kept in step with the page shown.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.model.FbImagePreviewHandler;

import lib.android.view.image.preview.HackyViewPager;
import lib.common.model.Singletons;

/**
 * 图片预览页面
 * 
 */
public class ImagePreviewActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    private TextView indicatorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        indicatorText = (TextView) findViewById(R.id.tv_page_indicator);

        HackyViewPager hvp = (HackyViewPager) findViewById(R.id.vp);
        hvp.addOnPageChangeListener(this);

        // The handler fills the pager; this activity only supplies the view and its fragment
        // manager.
        Singletons.get(FbImagePreviewHandler.class).setView(hvp,
                getSupportFragmentManager());
        // Sets the indicator once for the starting page; later changes arrive through
        // onPageSelected.
        updateIndicator(Singletons.get(FbImagePreviewHandler.class).getData()
                .getInitialPosition());
    }

    private void updateIndicator(int index) {
        // Positions are 0-based, so position 0 of 5 images shows "1/5".
        indicatorText.setText(String.format("%s/%s", index + 1,
                Singletons.get(FbImagePreviewHandler.class).getData()
                        .getCount()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
