/*
 * Presents a match as a full-width sheet at the bottom of the screen and lets the user answer it.
 * bind() stores the match id and fills the type label, both team logos, the time, the pitch and
 * the signed, pending and absent counts from one JSONObject. Each answer button stores its code in
 * signType and calls submitSign(), which sends both fields to match/sign_up. Only when the
 * response callback runs does the dialog post a TypeEvent and close.
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.teamhome.FaceGridAdapter;
import cn.galleno.football.ui.widget.TeamLogoSmall;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.android.widget.GridAutoLayout;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MatchSignDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TeamLogoSmall logoLeft, logoRight;
    private TextView typeText, timeText, groundText, signText, pendingText, absentText;
    private GridAutoLayout signedGrid;
    /**
     * Set only by bind(). It stays null if bind() never ran or got null, and submitSign() sends it
     * as it is.
     */
    private String matchId;
    /**
     * Stays 0 until a button is tapped. Every path to submitSign() sets it first, so 0 is never
     * sent.
     */
    private int signType = 0; // 1 - 报名;  2 - 缺席;  3 - 待定

    public MatchSignDialog(Context context) {
        super(context, R.style.ShareDialogStyle);
        setContentView(R.layout.dialog_match_sign_remind);
        setCanceledOnTouchOutside(true);

        setCancelable(true);
        Window window = getWindow();
        // The width is set to the screen's full pixel width, and the gravity anchors the window at
        // the bottom, so the dialog opens as a sheet across the screen.
        window.getAttributes().width = context.getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.BOTTOM);
        this.context = context;
        bindViews();
    }

    private void bindViews() {
        // This label is hidden on every dialog and never shown again here.
        findViewById(R.id.tv_applied).setVisibility(View.GONE);
        logoLeft = (TeamLogoSmall) findViewById(R.id.team_logo_left);
        logoRight = (TeamLogoSmall) findViewById(R.id.team_logo_right);
        typeText = (TextView) findViewById(R.id.tv_type);
        timeText = (TextView) findViewById(R.id.tv_time);
        groundText = (TextView) findViewById(R.id.tv_ground);
        signText = (TextView) findViewById(R.id.tv_sign);
        pendingText = (TextView) findViewById(R.id.tv_pending);
        absentText = (TextView) findViewById(R.id.tv_absent);
        signedGrid = (GridAutoLayout) findViewById(R.id.grid_signed);

        findViewById(R.id.bt_absent).setOnClickListener(this);
        findViewById(R.id.bt_apply).setOnClickListener(this);
        findViewById(R.id.bt_undetermined).setOnClickListener(this);
    }

    public void bind(JSONObject jsonObject) {
        // A null object leaves every view and matchId as they were from any earlier bind.
        if (jsonObject != null) {
            // Any match_type_id other than 2, 3 or 4 keeps the generic label and shows both logos.
            // Only 3 hides them. Cases 2 and 4 set showOpponent to the default again.
            boolean showOpponent = true;
            matchId = jsonObject.getString("match_id");
            String typeString = "比赛";
            switch (jsonObject.optInt("match_type_id")) {
                case 2:
                    showOpponent = true;
                    typeString = "友谊赛";
                    break;
                case 3:
                    showOpponent = false;
                    typeString = "队内训练赛";
                    break;
                case 4:
                    showOpponent = true;
                    typeString = "多队擂台赛";
                    break;
            }
            typeText.setText(typeString);

            if (showOpponent) {
                logoLeft.setVisibility(View.VISIBLE);
                logoRight.setVisibility(View.VISIBLE);
                Singletons.get(ImageLoader.class).getRequest(jsonObject.getString("logo_s")).into(logoLeft.getIvLogo())
                        .placeholder(R.drawable.teamlogo).fitSize(41, 41).commit();
                // The numeric clothes colour id is mapped to a drawable by ClothColorHelper. The
                // right side does the same with the battle_ keys.
                logoLeft.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(jsonObject.optInt("clothes_color_id")));
                logoLeft.getTvName().setText(jsonObject.getString("full_name"));
                logoLeft.getTvName().setTextColor(Color.parseColor("#000000"));

                Singletons.get(ImageLoader.class).getRequest(jsonObject.getString("battle_logo_s")).into(logoRight.getIvLogo())
                        .placeholder(R.drawable.teamlogo).fitSize(41, 41).commit();
                logoRight.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(jsonObject.optInt("battle_clothes_color_id")));
                logoRight.getTvName().setText(jsonObject.optString("battle_full_name"));
                logoRight.getTvName().setTextColor(Color.parseColor("#000000"));

            } else {
                // INVISIBLE rather than GONE keeps the logos' space, so the rest of the layout
                // does not shift for training matches.
                logoLeft.setVisibility(View.INVISIBLE);
                logoRight.setVisibility(View.INVISIBLE);
            }

            // match_time is in seconds and is multiplied by 1000 to give the milliseconds the
            // formatter expects. The pattern gives a two-digit month (%tm), an unpadded day
            // (%<te), a short weekday in the default locale (%<ta) and a 24-hour HH:MM (%<tR).
            // Each %< reuses the one argument. A non-numeric value makes parseLong throw.
            timeText.setText(String.format("%tm月%<te日 %<ta %<tR", Long.parseLong(jsonObject.getString("match_time")) * 1000L));
            groundText.setText(jsonObject.getString("court_name"));
            // The signed count comes from the list's length. The grid is shown and passed to a new
            // FaceGridAdapter only when the list is non-empty; no reference to the adapter is kept
            // here.
            JSONArray signedUsers = jsonObject.getJSONArray("sign_user_list");
            if (signedUsers.length() > 0) {
                signText.setVisibility(View.VISIBLE);
                signText.setText(signedUsers.length() + "位球员已报名");
                signedGrid.setVisibility(View.VISIBLE);
                new FaceGridAdapter(signedUsers, signedGrid);
            } else {
                signText.setVisibility(View.GONE);
                signedGrid.setVisibility(View.GONE);
            }
            // count is reused for the absent total below. A zero or missing value hides each
            // label. For example, tbd_user_count 2 gives "2位球员待定".
            int count = jsonObject.optInt("tbd_user_count");
            if (count > 0) {
                pendingText.setVisibility(View.VISIBLE);
                pendingText.setText(count + "位球员待定");
            } else {
                pendingText.setVisibility(View.GONE);
            }

            count = jsonObject.optInt("absence_user_count");
            if (count > 0) {
                absentText.setVisibility(View.VISIBLE);
                absentText.setText(count + "位球员缺席");
            } else {
                absentText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // submitSign() takes no argument and reads signType instead, so each case must set the
        // field before calling it. Taps on other views are ignored.
        switch (v.getId()) {
            case R.id.bt_absent:
                signType = 2;
                submitSign();
                break;
            case R.id.bt_apply:
                signType = 1;
                submitSign();
                break;
            case R.id.bt_undetermined:
                signType = 3;
                submitSign();
                break;
        }

    }


    private void submitSign() {
        // Sends the type code and match id to match/sign_up through the session's client.
        AppSession.getInstance().getClient().new TextRequest()
                .append("match/sign_up", new JSONObject().put("type", signType)
                        .put("match_id", matchId), new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object o) {
                        // The response object is not read. A failure while posting the event is
                        // passed to the info handler, and the dialog still closes.
                        try {
                            // Posts TYPE_THIRD on the session event bus so that other listeners
                            // can react to the answer.
                            AppSession.getInstance().getEventBus().post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
                        } catch (Exception e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                        // The outer class name is needed because a plain this here would refer to
                        // the response handler. Dismissal happens only in this callback, so the
                        // dialog stays open until the callback runs.
                        MatchSignDialog.this.dismiss();
                    }
                }).send(null);

    }
}
