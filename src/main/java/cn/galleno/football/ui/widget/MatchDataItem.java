/*
 * Shows one player row in the match statistics: a circular avatar, a name, and after them a run of
 * small event icons chosen by the event type. bindData sets the type first, then the name and
 * avatar, then adds the icons. The icon step depends on that order because it switches on the
 * stored type. One margin-params object, with a 10dp right margin, is reused for every icon the
 * row adds.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.model.ImageLoader;

import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;

public class MatchDataItem extends LinearLayout {
    // 事件类型
    public static final int TYPE_CARD = 0; // 卡片（黄、红）
    public static final int TYPE_GOAL = 1; // 进球
    public static final int TYPE_ASSIST = 2; // 助攻
    
    // 卡片类型
    public static final int CARD_YELLOW = 0; // 黄牌
    public static final int CARD_RED = 1; // 红牌

    private CircleImageView dataIcon;
    private TextView dataNameText;
    private ViewGroup.MarginLayoutParams iconLayoutParams;
    /**
     * Selects the branch in addEventIcons, so it must be set before that call.
     */
    private int dataType;

    public MatchDataItem(Context context) {
            this(context, null, 0);
    }

    public MatchDataItem(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
    }

    public MatchDataItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            LayoutInflater.from(context).inflate(R.layout.item_match_data_member, this, true);
        
            this.dataNameText = (TextView) findViewById(R.id.tv_name);
            this.dataIcon = (CircleImageView) findViewById(R.id.civ_icon);
            
            // Every icon is added with these params, giving it a gap on its right; width and
            // height start as wrap content.
            this.iconLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, 
                    getResources().getDisplayMetrics()); // icon上的右边预留空间
    }

    /**
     * 数据绑定
     * @param dataType 数据类型（卡片、进球、助攻）
     * @param dataName 名字
     * @param iconUrl 头像地址
     * @param eventCount 事件数量（进球数、助攻次数）
     * @param cardType 卡片类型（黄、红）
     */
    public void bindData(int dataType, String dataName, String iconUrl, int eventCount, int cardType) {
           setDataType(dataType);
           setDataName(dataName);
           setDataIcon(iconUrl);
           addEventIcons(eventCount, cardType);
    }

    public void setDataType(int type) {
            this.dataType = type;
    }

    public void setDataName(String name) {
            dataNameText.setText(name);
    }

    public void setDataIcon(String iconUrl) {
            Singletons.get(ImageLoader.class).getRequest(iconUrl).into(dataIcon)
                            .fitSize(35.0F, 35.0F).placeholder(R.drawable.face_default) // 默认头像
                            .commit();
    }

    /**
     * 添加事件图标
     * @param eventCount 事件次数
     * @param cardType 卡片类型
     */
    public void addEventIcons(int eventCount, int cardType) {
        // Icons are appended after the inflated children and nothing here removes earlier ones, so
        // binding the same row twice shows both sets.
        ImageView imgView = null;

        switch (dataType) {
        case TYPE_CARD:
            imgView = new ImageView(getContext());
            // A card type other than yellow or red still adds the 14 by 16 dp block, just with no
            // image; eventCount is ignored for cards.
            if (cardType == CARD_YELLOW) imgView.setImageResource(R.drawable.bg_rounded_rectangle_yellow); 
            else if (cardType == CARD_RED) imgView.setImageResource(R.drawable.bg_rounded_rectangle_red); 
            
            // These sizes are written into the shared params object, so any icon added to this row
            // later with it also gets 14 by 16 dp.
            iconLayoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, 
                    getResources().getDisplayMetrics());
            iconLayoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, 
                    getResources().getDisplayMetrics());

            addView(imgView, iconLayoutParams);
            break;
        case TYPE_GOAL:
        	// For eventCount 3 this adds three goal icons in a row; zero or less adds none.
        	addRepeatedIcons(eventCount, R.drawable.ico_goals);
            break;
        case TYPE_ASSIST:
        	addRepeatedIcons(eventCount, R.drawable.ico_assists);
            break;
        }
    }
    
    /**
     * Each pass creates a new ImageView with the same drawable and the shared params.
     */
    private void addRepeatedIcons(int repeat, int iconId) {
        ImageView imgView = null;
        
        for (int i = 0; i < repeat; i++) {
            imgView = new ImageView(getContext());
            imgView.setImageResource(iconId);
            addView(imgView, iconLayoutParams);
        }
    }
}
