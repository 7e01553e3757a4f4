/*
 * Shirt picker with 20 colour views feeding three result slots. Each slot's tag records which
 * colour view occupies it. Selecting a colour fills the first free slot, and deselecting it
 * empties the slot that holds it. Ids passed in through IntentKeys.CLOTHES_IDS pre-select the
 * matching colour views. Finishing returns one bound id per slot, with 0 for an empty slot.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.ui.widget.ColorImageView;

/**
 * 选择球衣
 */
public class SelectClothesActivity extends BaseActivity
        implements View.OnClickListener, ColorImageView.SelectStateListener {
    /**
     * Three result slots; each slot's tag holds the ColorImageView placed in it, or null when the
     * slot is empty.
     */
    private ImageView[] clothesSlots;
    private ColorImageView[] colorViews;
    /**
     * Clothes ids, one per slot in order. The array is taken from the intent, or is a fresh array
     * of three zeros, and is rewritten when the user finishes.
     */
    private int[] selectedClothesIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_clothes);
        initViews();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public boolean onSelectStateChanged(View view, boolean isSelect, int loadId) {
        // Slots are scanned in order: a selection fills the first empty slot, and a deselection
        // clears the slot holding that view. A return value of true means a slot changed.
        for (ImageView iv : clothesSlots) {
            if (isSelect && iv.getTag() == null) {
                iv.setTag(view);
                // ico_t_s1 is not shown in the slot itself; icon_cloth_white is shown there
                // instead.
                if (loadId == R.drawable.ico_t_s1) {
                    iv.setImageResource(R.drawable.icon_cloth_white);
                } else {
                    iv.setImageResource(loadId);
                }
                return true;
            } else if (!isSelect && view.equals(iv.getTag())) {
                iv.setTag(null);
                iv.setImageResource(R.drawable.icon_cloth_blank);
                return true;
            }
        }
        // Reached when selecting while all three slots are taken, or when deselecting a view that
        // holds no slot.
        return false;
    }

    private void initViews() {
        clothesSlots = new ImageView[3]; // 3 clothes
        colorViews = new ColorImageView[20]; // 20 clothes
        clothesSlots[0] = (ImageView) findViewById(R.id.iv_color_one);
        clothesSlots[1] = (ImageView) findViewById(R.id.iv_color_two);
        clothesSlots[2] = (ImageView) findViewById(R.id.iv_color_three);
        colorViews[0] = (ColorImageView) findViewById(R.id.cv_1);
        colorViews[1] = (ColorImageView) findViewById(R.id.cv_2);
        colorViews[2] = (ColorImageView) findViewById(R.id.cv_3);
        colorViews[3] = (ColorImageView) findViewById(R.id.cv_4);
        colorViews[4] = (ColorImageView) findViewById(R.id.cv_5);
        colorViews[5] = (ColorImageView) findViewById(R.id.cv_6);
        colorViews[6] = (ColorImageView) findViewById(R.id.cv_7);
        colorViews[7] = (ColorImageView) findViewById(R.id.cv_8);
        colorViews[8] = (ColorImageView) findViewById(R.id.cv_9);
        colorViews[9] = (ColorImageView) findViewById(R.id.cv_10);
        colorViews[10] = (ColorImageView) findViewById(R.id.cv_11);
        colorViews[11] = (ColorImageView) findViewById(R.id.cv_12);
        colorViews[12] = (ColorImageView) findViewById(R.id.cv_13);
        colorViews[13] = (ColorImageView) findViewById(R.id.cv_14);
        colorViews[14] = (ColorImageView) findViewById(R.id.cv_15);
        colorViews[15] = (ColorImageView) findViewById(R.id.cv_16);
        colorViews[16] = (ColorImageView) findViewById(R.id.cv_17);
        colorViews[17] = (ColorImageView) findViewById(R.id.cv_18);
        colorViews[18] = (ColorImageView) findViewById(R.id.cv_19);
        colorViews[19] = (ColorImageView) findViewById(R.id.cv_20);

        // Listeners are attached before select() is called below, so any state change that
        // select() reports reaches this activity.
        for (ColorImageView cv : colorViews) {
            cv.setOnSelectStateChangeListener(this);
        }
        int[] selectedClothesIds = getIntent().getIntArrayExtra(IntentKeys.CLOTHES_IDS);
        if (selectedClothesIds != null){
            this.selectedClothesIds = selectedClothesIds;
            for (int i = 0; i < this.selectedClothesIds.length; i++) {
                int clothesId =this.selectedClothesIds[i];
                // An id of 0 marks an empty slot, and ids for which ClothColorHelper returns -1
                // are skipped; neither pre-selects anything.
                if (clothesId == 0) continue;
                int index = ClothColorHelper.getInstance().getClothIndex(clothesId);
                if (index != -1)
                    colorViews[index].select();
            }
        } else {
            this.selectedClothesIds = new int[3];
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_finish:
                Intent data = new Intent();
                int index = 0;
                // Writes each slot's bound id, or 0 when the slot is empty, at that slot's index.
                // For example, slots holding views bound to 5 and 9 with the middle one empty give
                // {5, 0, 9}.
                for (ImageView iv : clothesSlots) {
                    ColorImageView cv = (ColorImageView) iv.getTag();
                    if (cv != null)
                        selectedClothesIds[index] = cv.getBindId();
                    else
                        selectedClothesIds[index] = 0;
                    index++;
                }
                data.putExtra(IntentKeys.CLOTHES_IDS, selectedClothesIds);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
