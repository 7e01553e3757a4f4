/*
 * Shows a colour panel and, when a colour is tapped, sends it to the ResultHolder callback and
 * closes.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;

import cn.galleno.football.R;
import cn.galleno.football.model.ResultHolder;
import cn.galleno.football.ui.widget.ColorPanelView;

/**
 * <p>
 * 选择对手颜色
 */
public class SelectRivalClothesActivity extends BaseActivity implements ColorPanelView.OnSelectColorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_rival_clothes);

        ColorPanelView moreColor = (ColorPanelView) findViewById(R.id.more);
        moreColor.setOnSelectColorListener(this);
    }

    @Override
    public void onColorSelected(int color) {                    //点击更多颜色中的颜色
        // The flag is false here because this screen has no free-text entry; the colour int is
        // passed unchanged.
        ResultHolder.getInstance().getCallback().onResult(false, color);
        finish();
    }
}
