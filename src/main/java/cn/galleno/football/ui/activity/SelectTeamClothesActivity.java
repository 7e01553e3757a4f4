/*
 * Lets the user pick a team kit colour, either from up to three swatches handed in through
 * ResultHolder's data or from a full ColorPanelView. When that data is null, only the panel is
 * shown. Otherwise each string is parsed to an int and drawn as a block drawable from
 * ClothColorHelper, and the other-colour view toggles between the swatch tab and the panel. Either
 * kind of pick sends false with the colour int to the ResultHolder callback and closes. The class
 * extends Activity directly rather than BaseActivity.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ResultHolder;
import cn.galleno.football.ui.widget.ColorPanelView;

/**
 * 选择球队，队服
 */
public class SelectTeamClothesActivity extends Activity implements View.OnClickListener,
        ColorPanelView.OnSelectColorListener {

    /**
     * Three fixed slots, so the colour data must have at most three entries, or clothImages[i]
     * goes out of bounds.
     */
    private ImageView[] clothImages;
    /**
     * Parsed colours where index i matches clothImages[i]; null when no colour data was supplied.
     */
    private int[] selectedColors;
    private ColorPanelView colorPanel;
    private TextView otherColorView;
    private View colorTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_team_clothes);

        clothImages = new ImageView[3];
        findViewById(R.id.iv_back).setOnClickListener(this);
        otherColorView = (TextView) findViewById(R.id.tv_other_color);
        otherColorView.setOnClickListener(this);
        colorTab = findViewById(R.id.tab_color);

        colorPanel = (ColorPanelView) findViewById(R.id.more);
        colorPanel.setOnSelectColorListener(this);     //选择其他颜色
        clothImages[0] = (ImageView) findViewById(R.id.iv_one);
        clothImages[1] = (ImageView) findViewById(R.id.iv_two);
        clothImages[2] = (ImageView) findViewById(R.id.iv_three);
        for (ImageView imageView : clothImages) {
            imageView.setOnClickListener(this);
        }

        // Must be a String[] of decimal integers: "255" parses to 255, while a non-numeric entry
        // throws NumberFormatException.
        String[] colors = (String[]) ResultHolder.getInstance().getData();

        if (colors == null) {
            colorTab.setVisibility(View.GONE);
            otherColorView.setVisibility(View.GONE);
            colorPanel.setVisibility(View.VISIBLE);
        } else {
            selectedColors = new int[colors.length];
            for (int i = 0; i < selectedColors.length; i++) {
                // Only the first colors.length swatches are made visible; any others keep the
                // visibility set in the layout.
                clothImages[i].setVisibility(View.VISIBLE);
                selectedColors[i] = Integer.parseInt(colors[i]);
                clothImages[i].setImageResource(ClothColorHelper.getInstance()
                        .getBlockDrawable(selectedColors[i]));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_other_color:               //点击更多颜色
                // Each tap flips between the panel and the swatch tab, so exactly one of the two
                // is visible afterwards.
                if (colorPanel.getVisibility() != View.VISIBLE) {   //当前板块显示颜色选择
                    colorPanel.setVisibility(View.VISIBLE);
                    colorTab.setVisibility(View.GONE);          //隐藏原颜色区域
                } else {
                    colorPanel.setVisibility(View.GONE);
                    colorTab.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_back:
                finish();
                break;
            default:
                // Unlisted ids are matched against the swatches; break leaves only the for loop,
                // and the switch ends there anyway.
                for (int i = 0; i < clothImages.length; i++) {
                    if (v.getId() == clothImages[i].getId()) {
                        // Sends the parsed colour stored at the same index as the tapped swatch.
                        ResultHolder.getInstance().getCallback().onResult(false, selectedColors[i]);
                        finish();
                        break;
                    }
                }
        }
    }

    @Override
    public void onColorSelected(int color) {                    //点击更多颜色中的颜色
        ResultHolder.getInstance().getCallback().onResult(false, color);
        finish();
    }
}
