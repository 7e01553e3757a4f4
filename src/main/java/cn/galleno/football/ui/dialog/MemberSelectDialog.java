/*
 * Lets the user pick team members from a face grid, starting from a list the caller passes in. The
 * constructor copies that list and its user ids, then at once requests team/members for
 * MatchHelper's team id. Each response rebuilds the FlowLayout with the chosen members first and
 * the rest after them, and each face toggles on tap. selectedMembers and selectedIds must change
 * together: the list is what the confirm listener receives, and the set decides how each face is
 * drawn.
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.widget.FlowLayout;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.cache.CachePageRequest;

import java.util.ArrayList;
import java.util.HashSet;

import lib.android.entity.enums.DataSource;
import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MemberSelectDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * The dialog's own list of chosen members, kept in tap order after the caller's entries. This
     * same list object is handed to the listener on confirm.
     */
    private ArrayList<MatchInfo> selectedMembers = new ArrayList<>();
    /**
     * User ids of the chosen members as strings, used to test membership and matched against the
     * u_id text in the response. For example, user 42 is stored as "42".
     */
    private HashSet<String> selectedIds = new HashSet<>();
    private FlowLayout flowLayout;
    private CachePageRequest request;
    private OnConfirmListener listener;
    private RequestPage page;

    public MemberSelectDialog(Context context, ArrayList<MatchInfo> selectedMembers) {
        super(context, R.style.EntryDataDialogStyle);
        setContentView(R.layout.dialog_confirm_member);

        findViewById(R.id.v_mask).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        this.context = context;
        page = (RequestPage) findViewById(R.id.page);
        flowLayout = (FlowLayout) findViewById(R.id.fl_member);

        // The caller's list is copied, so taps change this copy and not the caller's list. The
        // MatchInfo objects themselves are shared, not copied.
        for (int i = 0; i < selectedMembers.size(); i++) {

            this.selectedMembers.add(selectedMembers.get(i));
            this.selectedIds.add(selectedMembers.get(i).getUserId() + "");
        }

        // The request starts from the constructor, before the dialog is shown.
        loadMembers();

    }

    private void loadMembers() {

        request = new PageDataModel(page) {

            @Override
            protected Object getRequestParam() {
                return buildParams();
            }

            @Override
            protected String getApiTag() {
                return "team/members";
            }

            protected JSONObject buildParams() {

                // The team id is read when the parameters are built, not when the dialog is
                // created.
                return new JSONObject()
                        .put("t_id", MatchHelper.getTeamId());

            }

            @Override
            protected boolean onData(Object response, DataSource source) {

                // A null response leaves the current views untouched, yet still returns true.
                if (response != null) {


                    //清空之前的view
                    flowLayout.removeAllViews();

                    //在界面上先找选中的人的头像
                    for (MatchInfo info : selectedMembers) {

                        addMemberView(info);

                    }

                    JSONArray memberList = (JSONArray) response;
                    String userId;

                    for (int i = 0; i < memberList.length(); i++) {
                        final JSONObject jsonObject = memberList.getJSONObject(i);

                        userId = jsonObject.optString("u_id");

                        // Skipping ids already drawn above keeps each selected member to one face.
                        // Because selectedIds follows the taps, someone deselected before a reload
                        // shows up again here, masked.
                        if (selectedIds.contains(userId)) {
                            continue;
                        }

                        final MatchInfo matchInfo = new MatchInfo(
                                jsonObject.getString("face_s"),
                                jsonObject.getString("nick"),
                                false
                        );
                        // The id is read here with getInt, while the skip check above reads the
                        // same key with optString.
                        matchInfo.setUserId(jsonObject.getInt("u_id"));

                        addMemberView(matchInfo);

                    }

                }


                return true;
            }

            // Builds one face. A visible mask marks the member as unselected, and a blue border
            // marks them as selected. Both start from selectedIds, and after that the mask's
            // visibility is the per-view state that each tap flips.
            private void addMemberView(final MatchInfo info) {

                View view = LayoutInflater.from(context).inflate(R.layout.widget_mask_circle_iv, flowLayout, false);

                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                tvName.setText(info.getNickname());

                final CircleImageView civ = (CircleImageView) view.findViewById(R.id.civ);
                Singletons.get(ImageLoader.class).

                        getRequest(info.getFaceUrl()).

                        into(civ).

                        fitSize(45F, 45F).

                        placeholder(R.drawable.face_default).

                        commit();

                final View mask = view.findViewById(R.id.mask);

                final String userIdStr = info.getUserId() + "";


                civ.setBorderColor(selectedIds.contains(userIdStr) ? Color.parseColor("#ff0089e0") : Color.parseColor("#00000000"));
                mask.setVisibility(selectedIds.contains(userIdStr) ? View.GONE : View.VISIBLE);


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 没选中状态主动点击变为选中状态
                        if (mask.getVisibility() == View.VISIBLE) {


                            mask.setVisibility(View.GONE);
                            civ.setBorderColor(Color.parseColor("#ff0089e0"));

                            selectedMembers.add(info);

                            selectedIds.add(userIdStr);
                        } else {
                            mask.setVisibility(View.VISIBLE);
                            civ.setBorderColor(Color.parseColor("#00000000"));

                            // remove() matches by equals(), and info is the very object that was
                            // added, whether it came from the caller's list or from an earlier
                            // tap.
                            selectedMembers.remove(info);

                            selectedIds.remove(userIdStr);
                        }

                    }
                });
                flowLayout.addView(view);

            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public Object deserializeData(String data) {
                // onData casts the response to JSONArray, which relies on the data being parsed
                // here as an array.
                return new JSONArray(data);
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }
        };
        request.send();
    }


    @Override
    public void onClick(View v) {
        // The mask closes without calling the listener, so changes since the dialog opened never
        // reach the caller.
        switch (v.getId()) {
            case R.id.v_mask:
                dismiss();
                break;
            case R.id.btn_submit:
                if (listener != null) {
                    // The listener receives the internal list itself, not a copy. The dialog
                    // closes whether or not a listener is set.
                    listener.onConfirm(selectedMembers);
                }
                dismiss();
                break;
        }

    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener{
        public void onConfirm(ArrayList<MatchInfo> selectedMembers);
    }

}
