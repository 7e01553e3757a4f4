/*
 * Shows a bottom sheet of member avatars that the user can toggle into a selection, starting from
 * a caller-supplied preselected list plus eligible members from a JSON array. The selection lives
 * in two parallel collections, selectedMembers for the MatchInfo objects and selectedIds for their
 * user ids as strings, and every toggle updates both together with the counter text and
 * selectState. Building the views also starts a request for the team's remaining message count.
 * Submit hands selectedMembers to the listener and dismisses the dialog.
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.widget.FlowLayout;
import cn.galleno.lib.ui.widget.RequestPage;

import java.util.ArrayList;
import java.util.HashSet;

import lib.android.entity.enums.DataSource;
import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MemberSelectDialog2 extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView tvMsgNum;
    private TextView tvMsgCount;
    private TextView tvSelectAll;
    private RequestPage page;

    /**
     * The dialog's own copy of the caller's list, so toggling never changes the list passed to the
     * constructor.
     */
    private ArrayList<MatchInfo> selectedMembers;
    /**
     * User ids kept as decimal strings, because JSON ids are read with optString and must compare
     * equal to Integer.toString of MatchInfo ids.
     */
    private HashSet<String> selectedIds;
    private FlowLayout memberLayout;
    private int selectState;  //1:全选 2：全不选
    private PageDataModel smsRequest;
    private MemberSelectListener listener;
    /**
     * A single loop counter shared by the constructor, setupViews and the select-all handler; none
     * of those loops run at the same time.
     */
    private int i;
    private JSONArray members;

    public MemberSelectDialog2(Context context, ArrayList<MatchInfo> seletedM, JSONArray members) {
        super(context, R.style.ShareDialogStyle);
        setContentView(R.layout.dialog_message);

        this.context = context;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        Window window = this.getWindow();
        // Sets the window to the full screen width and anchors it to the bottom, so it opens as a
        // sheet.
        window.getAttributes().width = context.getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.BOTTOM);

        selectedMembers = new ArrayList<>();
        selectedIds = new HashSet<>();
        // Both collections have to be filled before setupViews, because addMemberView reads
        // selectedIds to draw each avatar as selected or not.
        for (i = 0; i < seletedM.size(); i++) {
            selectedMembers.add(seletedM.get(i));
            selectedIds.add(Integer.toString(seletedM.get(i).getUserId()));
        }
        this.members = members;
        setupViews();
    }

    private void setupViews() {
        tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
        tvMsgNum = (TextView) findViewById(R.id.tv_msg_num);
        this.tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        this.tvSelectAll.setOnClickListener(this);
        this.page = (RequestPage) findViewById(R.id.page);
        this.memberLayout = (FlowLayout) this.findViewById(R.id.fl_member);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Preselected members are added first, so they appear at the front of the layout.
        memberLayout.removeAllViews();
        for (MatchInfo matchInfo : selectedMembers)
            addMemberView(matchInfo);

        //选择范围内的参赛者
        for ( i = 0; i < members.length(); i++) {
            JSONObject json = members.getJSONObject(i);
            String id = json.optString("u_id");
            // Skips members that are already preselected, which would otherwise appear twice, and
            // members with an empty phone field.
            if (!selectedIds.contains(id) && !json.optString("phone").isEmpty()) {
                MatchInfo m = new MatchInfo(json.getString("face_s"), json.getString("nick"), false);
                m.setUserId(json.getInt("u_id"));
                addMemberView(m);
            }
        }

        // addMemberView adds no view for the signed-in user, so the layout can be empty even when
        // input was given; the select-all control is then hidden and the empty hint is shown.
        if (memberLayout.getChildCount() == 0) {
            tvSelectAll.setVisibility(View.GONE);
            findViewById(R.id.tv_member_empty).setVisibility(View.VISIBLE);
        }

        // State 2 is chosen only when the number of views equals the number selected. For example,
        // 3 preselected and 2 more eligible members give 5 views and 3 selected, so the state is 1
        // and the counter reads "(3/5)".
        selectState = memberLayout.getChildCount() == selectedMembers.size() ? 2 : 1;
        tvSelectAll.setText(memberLayout.getChildCount() == selectedMembers.size() ? "取消全选" : "全选");
        this.tvMsgCount.setText("(" + selectedMembers.size() + "/" + memberLayout.getChildCount() + ")");

        // Posts t_id to team/remaining_sms, parses the reply as a JSONObject and writes
        // remaining_count into tvMsgNum. Errors are ignored and leave that text as it is.
        smsRequest = new PageDataModel(page) {
            @Override
            protected Object getRequestParam() {
                return buildParams();
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            protected String getApiTag() {
                return "team/remaining_sms";
            }

            @Override
            public Object deserializeData(String content) {
                return new JSONObject(content);
            }

            protected JSONObject buildParams() {
                return new JSONObject().put("t_id", MatchHelper.getTeamId());
            }

            @Override
            protected boolean onData(Object data, DataSource source) {
                if (data != null) {
                    JSONObject json = (JSONObject) data;
                    tvMsgNum.setText(json.getString("remaining_count") + "条");
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public void onError(int code, String errMsg) {

            }
        };
        // The request is sent while the dialog is being built, before it is shown.
        smsRequest.send();
    }

    /**
     * Builds one avatar view and appends it to memberLayout. The view's tag holds its MatchInfo so
     * the select-all handler can read it back. Nothing is added for the signed-in user's own id.
     */
    private void addMemberView(final MatchInfo matchInfo) {
        String id = matchInfo.getUserId() + "";
        if (id.equals(AppSession.getInstance().getUid()))
            return;
        View view = LayoutInflater.from(context).inflate(R.layout.widget_mask_circle_iv, memberLayout, false);
        view.setTag(matchInfo);
        TextView tv = (TextView) view.findViewById(R.id.tv_name);
        tv.setText(matchInfo.getNickname());

        final CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.civ);
        Singletons.get(ImageLoader.class).getRequest(matchInfo.getFaceUrl())
                .into(circleImageView)
                .fitSize(45, 45)
                .placeholder(R.drawable.face_default)
                .commit();
        final View mask = view.findViewById(R.id.mask);

        // A selected member has a hidden mask and a coloured border; an unselected one has a
        // visible mask and a transparent border.
        if (selectedIds.contains(id))
            circleImageView.setBorderColor(Color.parseColor("#ff0089e0"));
        else
            circleImageView.setBorderColor(Color.parseColor("#00000000"));

        if (selectedIds.contains(id))
            mask.setVisibility(View.GONE);
        else
            mask.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask's visibility is what records whether this view is selected, so a click
                // flips it and adds or removes the member in both collections.
                if (mask.getVisibility() == View.VISIBLE) {
                    mask.setVisibility(View.GONE);
                    circleImageView.setBorderColor(Color.parseColor("#ff0089e0"));
                    selectedMembers.add(matchInfo);
                    selectedIds.add(id);
                } else {
                    mask.setVisibility(View.VISIBLE);
                    circleImageView.setBorderColor(Color.parseColor("#00000000"));
                    selectedMembers.remove(matchInfo);
                    selectedIds.remove(id);
                }
                tvMsgCount.setText("(" + selectedMembers.size() + "/" + memberLayout.getChildCount() + ")");
                tvSelectAll.setText(memberLayout.getChildCount() == selectedMembers.size() ? "全不选" : "全选");
                selectState = memberLayout.getChildCount() == selectedMembers.size()? 2 : 1;
            }
        });
        memberLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_select_all:
                // State 1 adds only the views not yet in selectedIds, which keeps the two
                // collections free of duplicates; the counter then shows the view count on both
                // sides.
                if (selectState == 1) {
                    View view;
                    for (i = 0; i < memberLayout.getChildCount(); i++) {
                        view = memberLayout.getChildAt(i);
                        MatchInfo m = (MatchInfo) view.getTag();
                        if (!selectedIds.contains("" + m.getUserId())) {
                            (view.findViewById(R.id.mask)).setVisibility(View.GONE);
                            ((CircleImageView) view.findViewById(R.id.civ)).setBorderColor(Color.parseColor("#ff0089e0"));
                            selectedMembers.add(m);
                            selectedIds.add("" + m.getUserId());
                        }
                    }
                    selectState = 2;
                    tvSelectAll.setText("取消全选");
                    tvMsgCount.setText("(" + memberLayout.getChildCount() + "/" + memberLayout.getChildCount() + ")");

                } else {
                    View view;
                    for (i = 0; i < memberLayout.getChildCount(); i++) {
                        view = memberLayout.getChildAt(i);
                        view.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                        ((CircleImageView) view.findViewById(R.id.civ)).setBorderColor(Color.parseColor("#00000000"));
                    }
                    // Clearing empties both collections completely, including any preselected
                    // entry that has no view, such as the signed-in user.
                    selectedMembers.clear();
                    selectedIds.clear();
                    selectState = 1;
                    tvSelectAll.setText("全选");
                    tvMsgCount.setText("(0/" + memberLayout.getChildCount() + ")");
                }
                break;
            case R.id.btn_submit:
                if (listener != null) {
                    // The listener gets the dialog's internal list. With no listener set, the
                    // button only dismisses the dialog.
                    listener.onSelected(selectedMembers);
                }
                dismiss();
                break;
        }
    }

    public void setListener(MemberSelectListener listener) {
        this.listener = listener;
    }

    public interface MemberSelectListener{
        public void onSelected(ArrayList<MatchInfo> matchInfos);
    }
}
