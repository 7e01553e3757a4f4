/*
 * Shows a four-tab panel: each tab has an underline, a count and a label, and each has a page in a
 * ViewPager. Each page is an ApplyPageFragment that fills a grid with member avatars from one of
 * four groups. setData stores the groups, updates the counts and refreshes the pages. The pager's
 * height is shared state: setData resets it from bottomOffset, and the pages grow it as their
 * grids are measured. setBottomLocation must run before setData for that reset to use the offset.
 * Tab clicks and page swipes both go through updateTabStyle to keep the highlighted tab matched to
 * the page.
 */
package cn.galleno.football.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MemberCardActivity;

import java.util.ArrayList;

import lib.android.util.CommonUtils;
import lib.android.util.ViewUtil;
import lib.android.widget.CircleImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.model.Singletons;

public class ApplyPanelView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    /**
     * The four arrays below are parallel and indexed by tab, 0 to 3, in the same order as the
     * pages and the groups.
     */
    private View[] lineViews = new View[4];
    private TextView[] numTexts = new TextView[4];
    private TextView[] labelTexts = new TextView[4];
    private int[] lineIds = new int[]{R.id.v_line1, R.id.v_line2, R.id.v_line3, R.id.v_line4};
    private int[] numIds = new int[]{R.id.tv_num_apply, R.id.tv_num_undetermined, R.id.tv_num_absent, R.id.tv_num_no_respond};
    private int[] labelIds = new int[]{R.id.tv_text_apply, R.id.tv_text_undetermined, R.id.tv_text_absent, R.id.tv_text_no_respond};
    private int[] tabIds = new int[]{R.id.tab_apply, R.id.tab_undetermined, R.id.tab_absent, R.id.tab_no_respond};
    private ArrayList<ArrayList<MatchInfo>> memberGroups;
    /**
     * Index of the highlighted tab; it starts at 0, and updateTabStyle relies on it to
     * un-highlight the previous tab.
     */
    private int currentTab;
    /**
     * The pager height the pages apply; setData resets it and measurement only raises it.
     */
    private int panelHeight;
    private int bottomOffset;
    /**
     * Created once and handed out by the adapter's getItem, so each page always maps to the same
     * fragment object.
     */
    private ApplyPageFragment[] pageFragments = new ApplyPageFragment[4];

    public ApplyPanelView(Context context) {
        this(context, null);
    }

    public ApplyPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before any findViewById call below.
        inflate(context, R.layout.widget_apply_panel, this);

        for(int i = 0; i < 4;  i++){
            pageFragments[i] = new ApplyPageFragment(this, i);
        }

        pager = (ViewPager) findViewById(R.id.vp_match);
        pager.addOnPageChangeListener(this);
        // The context must be a FragmentActivity, or this cast throws.
        pager.setAdapter(new FragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragments[position];
            }
        });


        for (int i = 0; i < lineViews.length; i++) {
            lineViews[i] = findViewById(lineIds[i]);
            numTexts[i] = (TextView) findViewById(numIds[i]);
            labelTexts[i] = (TextView) findViewById(labelIds[i]);
            findViewById(tabIds[i]).setOnClickListener(this);
        }
    }

    /**
     * Example: if the given array holds y = 1800 and the pager is at y = 600 on screen,
     * bottomOffset becomes 1200.
     */
    public void setBottomLocation(int[] heightInWindow) {
        // the given array is reused as the output of the pager's screen location
        bottomOffset = heightInWindow[1] - ViewUtil.getLocationOnScreen(pager, heightInWindow)[1];
    }

    public void setData(ArrayList<ArrayList<MatchInfo>> otherMemberData) {
        memberGroups = otherMemberData;
        // A negative offset clamps to 0, and resetting here lets the panel shrink for new data
        // before the pages measure again.
        panelHeight = Math.max(bottomOffset, 0);
        for (int i = 0; i < 4; i++) {
            // The groups list must hold at least four entries, one per tab, or get(i) throws.
            int len = otherMemberData.get(i).size();
            numTexts[i].setText("" + len);
        }

        // Pages whose view has not been created yet skip the refresh and read the new data when
        // their grid is built.
        for(ApplyPageFragment f: pageFragments){
            f.refresh();
        }
    }

    /**
     * Styling first keeps the tabs right even if the pager does not report a page change; a repeat
     * call with the same index gives the same result.
     */
    public void selectTab(int i) {
        updateTabStyle(i);
        pager.setCurrentItem(i);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views that are not one of the four tabs are ignored.
        for (int i = 0; i < tabIds.length; i++) {
            if(tabIds[i] == v.getId()){
                selectTab(i);
                break;
            }
        }
    }

    /**
     * Only the previous and new tabs are changed: the previous one turns grey (#666666) with its
     * underline hidden, and the new one turns black with its underline shown.
     */
    private void updateTabStyle(int position) {
        lineViews[currentTab].setVisibility(View.INVISIBLE);
        numTexts[currentTab].setTextColor(Color.parseColor("#ff666666"));
        labelTexts[currentTab].setTextColor(Color.parseColor("#ff666666"));
        lineViews[position].setVisibility(View.VISIBLE);
        numTexts[position].setTextColor(Color.parseColor("#ff000000"));
        labelTexts[position].setTextColor(Color.parseColor("#ff000000"));
        currentTab = position;
    }

    @Override
    public void onPageSelected(int position) {
        updateTabStyle(position);
    }

    /**
     * Public and static, as the fragment manager requires of the fragments it adds; the panel it
     * belongs to is passed in.
     */
    public static class ApplyPageFragment extends Fragment implements GridAutoLayout.ContentHook {
        /**
         * Reads the panel's pager, panelHeight and memberGroups directly, since it is nested in
         * the panel.
         */
        private ApplyPanelView panel;
        private GridAutoLayout gridLayout;
        private int groupIndex;

        ApplyPageFragment(ApplyPanelView panel, int index){
            this.panel = panel;
            this.groupIndex = index;
        }

        /**
         * Before onCreateView the grid is null and there is nothing to redraw.
         */
        void refresh(){
            if(gridLayout != null){
                gridLayout.notifyContentChange();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The grid asks this fragment for its items through the content hook. The pager height
            // is set to the height reached so far, so a rebuilt page starts at that height.
            gridLayout = (GridAutoLayout) inflater.inflate(R.layout.fragment_sign_info, container, false);
            gridLayout.setContentHook(this);
            ViewGroup.LayoutParams lp = panel.pager.getLayoutParams();
            lp.height = panel.panelHeight;
            panel.pager.setLayoutParams(lp);
            return gridLayout;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public View getView(ViewGroup parent, int itemWidth, int position) {
            // itemWidth is used below as the avatar fit size, and position indexes this page's group.
            final MatchInfo user = panel.memberGroups.get(groupIndex).get(position);
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_member_cover, parent, false);

            CircleImageView face = (CircleImageView) itemView.findViewById(R.id.cv_cover);
            TextView name = (TextView) itemView.findViewById(R.id.tv_name);

            // Loads the avatar as a square of itemWidth on each side, with the default face shown
            // until it arrives.
            Singletons.get(ImageLoader.class).getRequest(user.getFaceUrl())
                    .into(face)
                    .fitHeight(itemWidth)
                    .fitWidth(itemWidth)
                    .placeholder(R.drawable.face_default)
                    .commit();

            // The id is copied into a final local so the click listener can open that member's
            // card.
            final int userId = user.getUserId();
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity a = (Activity) v.getContext();
                    a.startActivity(new Intent(a, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, userId));
                }
            });

            // The tv_read marker is shown only for checked members and removed from layout
            // otherwise.
            if(user.isChecked()){
                itemView.findViewById(R.id.tv_read).setVisibility(View.VISIBLE);
            }else {
                itemView.findViewById(R.id.tv_read).setVisibility(View.GONE);
            }
            name.setText(user.getNickname());
            return itemView;
        }

        @Override
        public int getItemHeight(int col) {
            // Every row is a fixed 82dp in pixels, whatever the column.
            return CommonUtils.dip2px(82);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setData has supplied the groups, so the grid can be built before
            // data arrives.
            return panel.memberGroups == null ? 0 : panel.memberGroups.get(groupIndex).size();
        }

        @Override
        public void onMeasured(int type, int totalHeight) {
            // Only a measurement with type == 3 resizes the pager. Within one setData the height
            // only grows, e.g. measurements of 400 then 300 keep it at 400.
            if(type == 3){
                panel.panelHeight = Math.max(panel.panelHeight, totalHeight);
                ViewGroup.LayoutParams lp = panel.pager.getLayoutParams();
                lp.height = panel.panelHeight;
                panel.pager.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
