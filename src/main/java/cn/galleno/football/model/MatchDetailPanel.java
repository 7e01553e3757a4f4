/*
 * Binds one match's detail screen to the JSON it was given and lets the current user answer the
 * sign-up. The constructor wires the clicks, fills the header and info rows from matchInfo, and
 * sends a cached request for the sign-up lists. Each response, and each later signUp call, passes
 * through parseSignUpInfo, which stores the user's own signState and redraws the bottom controls
 * through refreshStateViews before the four lists reach the apply panel. A location callback may
 * then trigger a weather request, and a posted Runnable tells the panel where the bottom bar sits
 * once layout has run.
 */
package cn.galleno.football.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ad.Location;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.activity.MapActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.activity.RecordDataActivity;
import cn.galleno.football.ui.activity.TeamCardActivity;
import cn.galleno.football.ui.activity.UpdateMatchActivity;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.widget.ApplyPanelView;
import cn.galleno.football.ui.widget.TeamLogo;
import cn.galleno.football.ui.widget.tacticalboardview.BitmapUtils;
import cn.galleno.football.util.IconFontHelper;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.android.lib.baidusdk.BaiduLocator;
import com.galleno.android.lib.sharesdk.ShareManager;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.cache.CachePageRequest;
import com.galleno.lib.dialog.OneButtonDialog;
import com.galleno.lib.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Calendar;

import lib.android.entity.enums.DataSource;
import lib.android.util.ViewUtil;
import lib.android.widget.CircleImageView;
import lib.common.model.EventBus;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MatchDetailPanel implements View.OnClickListener, BaiduLocator.LocationCallback, Runnable {

    /**
     * Values of the match's "state" field that matchState is compared against; any other value
     * hides the bottom button and shows v_apply_bottom instead.
     */
    private static final String STATE_SIGNING_UP = "1";
    private static final String STATE_IN_PROGRESS = "2";
    private static final String STATE_FINISHED = "3";
    private TeamLogo rivalLogo, homeLogo;
    private View rootView;
    private TwoButtonDialog signUpDialog;
    /**
     * The user's own answer from the latest sign-up response, using the same 1, 2 and 3 as
     * signUp's type; it stays 0 until the first response, and refreshStateViews has no case for 0.
     */
    private int signState;
    private String matchId, matchTypeId, createUserId, remarks, courtName, homeTeamName, awayTeamName, matchState;
    private TextView matchTypeText, timeText, fieldText, trainTeamName;
    private Button bottomButton, undeterminedButton;
    private View bottomBar, dividerLine;
    private CircleImageView faceImage;
    private ImageView clothesImage, trainTeamLogo;
    private TwoButtonDialog absenceDialog;
    /**
     * matchInfo is the JSON passed in; signUpInfo is the cached request's latest response and
     * stays null until it arrives, which keeps the record screen for a finished match from
     * opening.
     */
    private JSONObject matchInfo, signUpInfo;
    private FragmentActivity activity;
    private boolean isAuthorized, hasCourt;
    /**
     * Match start in milliseconds, set in bindMatchData from the seconds in match_time.
     */
    private Long matchTime;
    /**
     * Empty strings mark missing court coordinates, so onLocation can substitute the device
     * position; bindMatchData replaces them only when both court values are non-empty.
     */
    private String courtLat = "", courtLng = "";
    private ApplyPanelView applyPanel;
    private CachePageRequest signUpRequest;

    public MatchDetailPanel(FragmentActivity activity, String matchId, JSONObject matchInfo, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.matchId = matchId;
        this.matchInfo = matchInfo;

        ImageView chat = (ImageView) rootView.findViewById(R.id.iv_send_chat);
        chat.setOnClickListener(this);

        ImageView shareButton = (ImageView) rootView.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        RequestPage page = (RequestPage) rootView.findViewById(R.id.page_panel);
        applyPanel = (ApplyPanelView) rootView.findViewById(R.id.apv);
        fieldText = (TextView) rootView.findViewById(R.id.tv_field);

        // matchState must be set before refreshStateViews runs below, which returns early while it
        // is null.
        matchState = this.matchInfo.getString("state");
        // Sharing is only offered while the match is signing up.
        shareButton.setVisibility(matchState.equals(STATE_SIGNING_UP) ? View.VISIBLE : View.GONE);

        matchTypeId = this.matchInfo.getString("match_type_id");
        // auth equal to 1 gates both the more menu and the record screen for a finished match.
        isAuthorized = this.matchInfo.getInt("auth") == 1;

        // Type "3" inflates the single-team header and every other type inflates the two-team
        // header, so only one group of header fields is non-null and later code checks matchTypeId
        // again before touching them.
        if (matchTypeId.equals("3")) {
            ((ViewStub) rootView.findViewById(R.id.vs_train_head)).inflate();
            trainTeamLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
            clothesImage = (ImageView) rootView.findViewById(R.id.iv_clothes);
            trainTeamName = (TextView) rootView.findViewById(R.id.tv_team_name);
        } else {
            ((ViewStub) rootView.findViewById(R.id.vs_head)).inflate();
            homeLogo = (TeamLogo) rootView.findViewById(R.id.tl_logo);
            rivalLogo = (TeamLogo) rootView.findViewById(R.id.tl_rival_logo);
            rivalLogo.setOnClickListener(this);

            matchTypeText = (TextView) rootView.findViewById(R.id.tv_match_type);
            matchTypeText.setText(matchTypeId.equals("1") ? "比赛" : "友谊赛");
            matchTypeText.setTextColor(Color.parseColor("#0089e0"));

            rivalLogo.getTvName().setTextColor(0xff000000);
            homeLogo.getTvName().setTextColor(0xff000000);
        }

        View moreButton = rootView.findViewById(R.id.iv_more);
        if (isAuthorized) {
            moreButton.setOnClickListener(this);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        faceImage = (CircleImageView) rootView.findViewById(R.id.civ_face);
        faceImage.setOnClickListener(this);

        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        bottomBar = rootView.findViewById(R.id.tab_apply_bottom);
        rootView.findViewById(R.id.bt_apply).setOnClickListener(this);
        rootView.findViewById(R.id.bt_absent).setOnClickListener(this);
        undeterminedButton = (Button) rootView.findViewById(R.id.bt_undetermined);
        undeterminedButton.setOnClickListener(this);

        dividerLine = rootView.findViewById(R.id.v_line);
        bottomButton = (Button) rootView.findViewById(R.id.bt_apply_bottom);
        bottomButton.setOnClickListener(this);

        // signState is still 0 here, so while signing up nothing changes yet; the other states are
        // drawn now, and the bottom controls are redrawn once the sign-up response arrives.
        refreshStateViews();
        bindMatchData();

        // Registering this panel means onLocation may fire later and read matchTime, which
        // bindMatchData has already set.
        BaiduLocator.getInstance().start();
        BaiduLocator.getInstance().setListener(this);

        // onData is handed a DataSource saying whether the data came from the cache or elsewhere
        // and treats both alike: every delivery replaces signUpInfo and redraws the lists and
        // bottom controls.
        signUpRequest = new CachePageRequest(page) {

            @Override
            public Object getRequestParam() {
                return buildParams();
            }

            @Override
            public boolean onData(Object o, DataSource from) {
                signUpInfo = (JSONObject) o;
                applyPanel.setData(parseSignUpInfo((JSONObject) o));
                return true;
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            public String getCacheKey() {
                // The match id is appended so each match has its own cache entry; match 42 uses
                // match/get_sign_up_info42.
                return "match/get_sign_up_info" + matchId;
            }

            @Override
            public void onRequestError(int code, String message) {

            }

            @Override
            public Object deserializeData(String s) {
                return new JSONObject(s);
            }

            @Override
            public String getApiTag() {
                return "match/get_sign_up_info";
            }

            public JSONObject buildParams() {
                return new JSONObject().put("match_id", matchId);
            }

            @Override
            protected BaseAppSuite getComponent() {
                return AppSession.getInstance();
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                // Asks the base request to drop the cached lists on logout, because signState is
                // read from them and belongs to the user who was logged in.
                return true;
            }
        };
        signUpRequest.send();

        // Posting to the decor view defers run() until after the pending layout pass, so bottomBar
        // has a real position on screen when it is read.
        activity.getWindow().getDecorView().post(this);
    }

    public void cancelRequest() {
        // Stops only the request sent by the constructor; requests from signUp and loadWeather are
        // not cancelled here.
        signUpRequest.cancel();
    }

    @Override
    public void run() {
        applyPanel.setBottomLocation(ViewUtil.getLocationOnScreen(bottomBar, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send_chat:
                Singletons.get(ChatManager.class).sendTextMessage(matchId, 1);
                Singletons.get(ChatManager.class).loadGroupInfo(activity);
                break;
            case R.id.iv_share:
                // Tab 0 is selected before the capture, so the shared image shows the first list.
                applyPanel.selectTab(0);

                String shareTitle = matchTypeId.equals("3") ? "队内训练赛" : homeTeamName + " VS " + awayTeamName;
                // match_time is in seconds, so it is multiplied by 1000 for the %t conversions,
                // which print the abbreviated weekday and the 24-hour time as HH:MM, followed by
                // the court name on a new line.
                String shareRemarks = String.format("%ta %<tR", matchInfo.getLong("match_time") * 1000L) + "\n" + courtName;
                ShareDialog shareDialog = new ShareDialog(v.getContext());
                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.view_match_sv);
                Bitmap bitmap = BitmapUtils.captureScrollView(scrollView);
                bitmap = ShareManager.scaleBitmap(bitmap, 480, 800);
                String renderUrl = matchInfo.getString("url");
                shareDialog.setShareContent(shareTitle, shareRemarks, "", bitmap, renderUrl);
                shareDialog.show();
                break;
            case R.id.iv_more:
                showEditMenu();
                break;
            case R.id.bt_apply_bottom:
                // In-progress matches do nothing here; while signing up, the dialog offers the two
                // answers the user has not given, and a finished match opens the record screen.
                if (!matchState.equals(STATE_IN_PROGRESS)) {
                    if (matchState.equals(STATE_SIGNING_UP)) {
                        // Already answered 1: the dialog offers type 2 or type 3. With answer 3
                        // the three-button bar is showing instead of this button, so no dialog is
                        // needed.
                        if (signState == 1) {
                            absenceDialog = new TwoButtonDialog(activity) {
                                @Override
                                protected boolean isCancelVisible() {
                                    return true;
                                }

                                @Override
                                protected void bindButtons(Button first, Button second, Button cancel) {
                                    first.setText("遗憾缺席");
                                    first.setTextColor(0xff000000);
                                    second.setText("待定");
                                    second.setTextColor(0xff000000);
                                }

                                @Override
                                protected void onFirst() {
                                    signUp(2);
                                }

                                @Override
                                protected void onSecond() {
                                    signUp(3);
                                }
                            };
                            absenceDialog.show();
                        } else if (signState == 2) {
                            signUpDialog = new TwoButtonDialog(activity) {

                                @Override
                                protected boolean isCancelVisible() {
                                    return true;
                                }

                                @Override
                                protected void bindButtons(Button first, Button second, Button cancel) {
                                    first.setText("报名");
                                    first.setTextColor(0xfff17e18);
                                    second.setText("待定");
                                    second.setTextColor(0xff000000);
                                }

                                @Override
                                protected void onFirst() {
                                    signUp(1);
                                }

                                @Override
                                protected void onSecond() {
                                    signUp(3);
                                }
                            };
                            signUpDialog.show();
                        }
                    } else if (matchState.equals(STATE_FINISHED)) {
                        // Both objects are needed because the MatchInfo handed to the record
                        // screen is built from matchInfo and then filled from signUpInfo.
                        if (isAuthorized && signUpInfo != null) {
                            Intent recordIntent = new Intent(activity, RecordDataActivity.class);
                            MatchInfo mInfo = new MatchInfo(matchInfo);
                            mInfo.parseSignUpInfo(signUpInfo);
                            recordIntent.putExtra(IntentKeys.EXTRA_MATCH, mInfo);
                            activity.startActivity(recordIntent);
                        }
                    }
                }
                break;
            // The bar buttons send their answer directly, without a confirm dialog.
            case R.id.bt_absent:
                signUp(2);
                break;
            case R.id.bt_apply:
                signUp(1);
                break;
            case R.id.bt_undetermined:
                // A second tap after answering 3 sends nothing.
                if (signState == 3) {
                    return;
                }
                if (matchState.equals(STATE_SIGNING_UP)) {
                    signUp(3);
                }
                break;
            case R.id.tl_rival_logo:
                // Only a positive battle_t_id opens the team card.
                if (matchInfo.getInt("battle_t_id") > 0) {
                    activity.startActivity(new Intent(activity, TeamCardActivity.class).putExtra(IntentKeys.TEAM_ID, matchInfo.optInt("battle_t_id")));
                }
                break;
            // tab_field only gets this listener when bindMatchData found a court, so this case
            // runs only then.
            case R.id.tab_field:
                Location location = new Location(matchInfo.optString("court_lat"), matchInfo.optString("court_lng"), matchInfo.optString("court_name"), matchInfo.optString("address"));
                Intent intent = new Intent(activity, MapActivity.class);
                intent.putExtra(IntentKeys.LOCATION, location);
                activity.startActivity(intent);
                break;
            case R.id.civ_face:
                // createUserId comes from bindMatchData; Integer.parseInt throws
                // NumberFormatException if create_u_id is not numeric.
                activity.startActivity(new Intent(activity, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, Integer.parseInt(createUserId)));
                break;
        }
    }

    /**
     * Sends one batched request: match/sign_up with the chosen type, then a fresh
     * match/get_sign_up_info. Only the second part has a handler, so the UI is updated from lists
     * fetched after the answer was sent. The LoadingView passed to send shows the progress message
     * while the batch runs.
     */
    private void signUp(final int type) {
        JSONObject getSignUpInfoParams = new JSONObject().put("match_id", matchId);
        AppSession.getInstance().getClient()
                .new TextRequest()
                .append("match/sign_up", new JSONObject()
                        .put("match_id", matchId)
                        .put("type", type), null)
                .append("match/get_sign_up_info", getSignUpInfoParams, new AsyncResponseHandler() {

                    @Override
                    protected void handleBusinessData(Object o) {
                        // Maps the type to the tab holding that list, following the order in
                        // parseSignUpInfo: type 1 to tab 0 (sign_info), type 3 to tab 1
                        // (tbd_info), type 2 to tab 2 (absence_info); any other type falls back to
                        // tab 0.
                        int tabIndex;
                        switch (type) {
                            case 1:
                                tabIndex = 0;
                                break;
                            case 2:
                                tabIndex = 2;
                                break;
                            case 3:
                                tabIndex = 1;
                                break;
                            default:
                                tabIndex = 0;
                                break;
                        }
                        applyPanel.selectTab(tabIndex);
                        applyPanel.setData(parseSignUpInfo((JSONObject) o));
                        // Failures while notifying the rest of the app go to the app's exception
                        // handler instead of leaving this handler, so the panel update above stays
                        // in place.
                        try {
                            Singletons.get(EventBus.class).post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
                            Singletons.get(ChatManager.class).refreshMatch(matchId);
                        } catch (Exception e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                })
                .send(new LoadingView(activity).setMessage("正在请求"));
    }

    /**
     * Copies matchInfo into the header, time, event, remarks and court rows, and sets the fields
     * later read by sharing, clicks and weather: createUserId, the team names, courtName,
     * hasCourt, the court coordinates and matchTime. It relies on the constructor having inflated
     * the header that matches matchTypeId.
     */
    private void bindMatchData() {
        int defaultPlaceHolder = R.drawable.face_default;
        int defaultLogo = R.drawable.teamlogo;

        Singletons.get(ImageLoader.class)
                .getRequest(matchInfo.getString("create_face_s"))
                .into(faceImage)
                .fitSize(30f, 30f)
                .placeholder(defaultPlaceHolder)
                .commit();
        createUserId = matchInfo.getString("create_u_id");

        this.remarks = matchInfo.optString("remarks");
        // A positive court_id marks a known court, which turns on the arrow and the map tap
        // further down.
        this.hasCourt = matchInfo.optInt("court_id") > 0;

        String homeLogoUrl = matchInfo.getString("logo_s");
        homeTeamName = matchInfo.getString("full_name");
        int homeClothesColorId = matchInfo.getInt("clothes_color_id");
        if (matchTypeId.equals("3")) {
            Singletons.get(ImageLoader.class)
                    .getRequest(homeLogoUrl)
                    .into(trainTeamLogo)
                    .fitSize(50f, 50f)
                    .placeholder(defaultLogo)
                    .commit();

            trainTeamName.setText(homeTeamName);
            // A colour id of 0 or below leaves the clothes image as it is; the same rule holds for
            // both teams below.
            if (homeClothesColorId > 0) {
                clothesImage.setImageResource(ClothColorHelper.getInstance().getClothDrawable(homeClothesColorId));
            }
        } else {
            Singletons.get(ImageLoader.class)
                    .getRequest(homeLogoUrl)
                    .into(homeLogo.getIvLogo())
                    .fitSize(50f, 60f)
                    .placeholder(defaultLogo)
                    .commit();
            if (homeClothesColorId > 0) {
                homeLogo.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(homeClothesColorId));
            }
            homeLogo.getTvName().setText(homeTeamName);

            String rivalLogoUrl = matchInfo.getString("battle_logo_s");
            Singletons.get(ImageLoader.class)
                    .getRequest(rivalLogoUrl)
                    .into(rivalLogo.getIvLogo())
                    .fitSize(50f, 60f)
                    .placeholder(defaultLogo)
                    .commit();
            int rivalClothesColorId = matchInfo.getInt("battle_clothes_color_id");
            if (rivalClothesColorId > 0) {
                rivalLogo.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(rivalClothesColorId));
            }
            awayTeamName = matchInfo.getString("battle_full_name");
            rivalLogo.getTvName().setText(awayTeamName);
        }

        // getLong keeps the product in long, so 1700000000 seconds becomes 1700000000000
        // milliseconds without int overflow.
        matchTime = matchInfo.getLong("match_time") * 1000;
        // Prints the month and day of month, then the abbreviated weekday and the 24-hour HH:MM
        // time.
        timeText.setText(String.format("%tm月%<te日 %<ta %<tR", matchTime));

        String event = matchInfo.getString("event_name");

        // Only type "1" with a non-empty event_name shows the event row; every other case hides
        // the row and its divider.
        if (matchTypeId.equals("1")) {
            if (!event.isEmpty()) {
                TextView text = (TextView) rootView.findViewById(R.id.tv_event_name);
                rootView.findViewById(R.id.tab_event).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tab_event_line).setVisibility(View.VISIBLE);
                text.setText(event);
            } else {
                rootView.findViewById(R.id.tab_event).setVisibility(View.GONE);
                rootView.findViewById(R.id.tab_event_line).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.tab_event).setVisibility(View.GONE);
            rootView.findViewById(R.id.tab_event_line).setVisibility(View.GONE);
        }

        if (!remarks.isEmpty()) {
            TextView mark = (TextView) rootView.findViewById(R.id.tv_mark);
            rootView.findViewById(R.id.tab_remark).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tab_remark_line).setVisibility(View.VISIBLE);
            mark.setText(remarks);
        } else {
            rootView.findViewById(R.id.tab_remark).setVisibility(View.GONE);
            rootView.findViewById(R.id.tab_remark_line).setVisibility(View.GONE);
        }

        this.courtName = matchInfo.getString("court_name");
        fieldText.setText(courtName);

        // Both coordinates must be non-empty to be kept; otherwise the empty defaults stay and
        // onLocation fills in the device position.
        if (!matchInfo.getString("court_lat").isEmpty() && !matchInfo.getString("court_lng").isEmpty()) {
            this.courtLat = matchInfo.getString("court_lat");
            this.courtLng = matchInfo.getString("court_lng");
        }

        if (hasCourt) {
            rootView.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tab_field).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the bottom controls from matchState and, while signing up, from signState. The
     * constructor calls it, and so does parseSignUpInfo after every response.
     */
    private void refreshStateViews() {
        if (matchState == null) {
            return;
        }

        if (matchState.equals(STATE_SIGNING_UP)) {
            // Answers 1 and 2 replace the bar with one grey-text button that opens the change
            // dialog when tapped; answer 3 keeps the three-button bar with the undetermined button
            // greyed; any other value leaves the views untouched.
            switch (signState) {
                case 1:
                    bottomBar.setVisibility(View.GONE);
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText("已报名");
                    bottomButton.setTextColor(Color.parseColor("#ff999999"));
                    break;
                case 2:
                    bottomBar.setVisibility(View.GONE);
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText("遗憾缺席");
                    bottomButton.setTextColor(Color.parseColor("#ff999999"));
                    break;
                case 3:
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomButton.setVisibility(View.GONE);
                    undeterminedButton.setBackgroundResource(R.drawable.bg_gray_e5e5e5);
                    undeterminedButton.setTextColor(Color.parseColor("#999999"));
                    undeterminedButton.setText("待定中");
                    break;
            }
        } else {
            // Outside signing-up, the three-button bar and v_apply_bottom are hidden before the
            // per-state choice below.
            bottomBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.v_apply_bottom).setVisibility(View.GONE);
            if (matchState.equals(STATE_IN_PROGRESS)) {
                dividerLine.setVisibility(View.VISIBLE);
                bottomButton.setVisibility(View.VISIBLE);
                bottomButton.setText("球赛进行中");
                bottomButton.setTextColor(Color.parseColor("#ff999999"));
            } else if (matchState.equals(STATE_FINISHED)) {
                dividerLine.setVisibility(View.VISIBLE);
                // Only users with auth get the prompt colour, matching the tap handler, which
                // opens the record screen only for them.
                if (isAuthorized) {
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText("球赛已结束，请确认");
                    bottomButton.setTextColor(Color.parseColor("#fff25f26"));
                } else {
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText("球赛已结束");
                    bottomButton.setTextColor(Color.parseColor("#000000"));
                }
            } else {
                // An unknown state hides the divider and the button and shows v_apply_bottom
                // again.
                dividerLine.setVisibility(View.GONE);
                bottomButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.v_apply_bottom).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Offers one edit action; confirming hands the full match JSON as a string to
     * UpdateMatchActivity.
     */
    private void showEditMenu() {
        new OneButtonDialog(activity){

            @Override
            protected void bindButtons(Button confirmButton, Button cancelButton) {
                confirmButton.setText("修改球赛");
            }

            @Override
            protected boolean isCancelVisible() {
                return true;
            }

            @Override
            protected void onConfirm() {
                Intent intent = new Intent(activity, UpdateMatchActivity.class);
                intent.putExtra(IntentKeys.MATCH_JSON, matchInfo.toString());
                activity.startActivity(intent);
            }
        }.show();
    }

    /**
     * Turns a sign-up response into four lists in the fixed order sign_info, tbd_info,
     * absence_info, unrespond_info, which the tab mapping in signUp depends on. It also stores the
     * response's state as signState and redraws the bottom controls, so every caller refreshes
     * both. Only unrespond_info entries carry is_read, where "1" means read; the other three lists
     * pass false.
     */
    private ArrayList<ArrayList<MatchInfo>> parseSignUpInfo(JSONObject object) {
        ArrayList<ArrayList<MatchInfo>> list = new ArrayList<>();

        this.signState = object.optInt("state");
        refreshStateViews();

        ArrayList<MatchInfo> signUp = new ArrayList<>();
        JSONArray item = object.getJSONArray("sign_info");
        // This local shadows the matchInfo field inside this method.
        MatchInfo matchInfo;
        for (int i = 0; i < item.length(); i++) {
            matchInfo = new MatchInfo(item.getJSONObject(i).getString("face_s"), item.getJSONObject(i).getString("nick"), false);
            matchInfo.setUserId(item.getJSONObject(i).getInt("u_id"));
            signUp.add(matchInfo);
        }
        ArrayList<MatchInfo> absent = new ArrayList<>();
        item = object.getJSONArray("absence_info");
        for (int i = 0; i < item.length(); i++) {
            matchInfo = new MatchInfo(item.getJSONObject(i).getString("face_s"), item.getJSONObject(i).getString("nick"), false);
            matchInfo.setUserId(item.getJSONObject(i).getInt("u_id"));
            absent.add(matchInfo);
        }
        ArrayList<MatchInfo> undetermined = new ArrayList<>();
        item = object.getJSONArray("tbd_info");
        for (int i = 0; i < item.length(); i++) {
            matchInfo = new MatchInfo(item.getJSONObject(i).getString("face_s"), item.getJSONObject(i).getString("nick"), false);
            matchInfo.setUserId(item.getJSONObject(i).getInt("u_id"));
            undetermined.add(matchInfo);
        }
        ArrayList<MatchInfo> notify = new ArrayList<>();
        item = object.getJSONArray("unrespond_info");
        for (int i = 0; i < item.length(); i++) {
            matchInfo = new MatchInfo(item.getJSONObject(i).getString("face_s"), item.getJSONObject(i).getString("nick"), item.getJSONObject(i).getString("is_read").equals("1"));
            matchInfo.setUserId(item.getJSONObject(i).getInt("u_id"));
            notify.add(matchInfo);
        }
        list.add(signUp);
        list.add(undetermined);
        list.add(absent);
        list.add(notify);

        return list;
    }

    /**
     * Asks for the weather at the match start, sent in seconds, at courtLat and courtLng, which
     * hold either the court's coordinates or the device's from onLocation.
     */
    private void loadWeather() {
        AppSession.getInstance().getClient().new TextRequest()
                .append("weather/show", new JSONObject()
                        .put("start_time", matchTime / 1000)
                        .put("lng", courtLng)
                        .put("lat", courtLat), new AsyncResponseHandler() {

                    @Override
                    protected void handleBusinessData(Object o) {
                        JSONObject jsonObject = (JSONObject) o;
                        if (jsonObject != null) {
                            TextView weather = (TextView) rootView.findViewById(R.id.tv_weather_temp);
                            DisplayMetrics metrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // On screens 540 pixels wide or narrower the temperature view is
                            // hidden, but its text is still set.
                            if (metrics.widthPixels <= 540) {
                                weather.setVisibility(View.GONE);
                            }
                            weather.setText(jsonObject.getString("temp"));
                            TextView weatherLogo = (TextView) rootView.findViewById(R.id.tv_weather_logo);
                            IconFontHelper.applyIconFont(weatherLogo);

                            // The font is applied first so that the character IconFontHelper
                            // derives from code is drawn as an icon.
                            weatherLogo.setText(IconFontHelper.hexToIconChar(jsonObject.getString("code")));
                            ((TextView) rootView.findViewById(R.id.tv_weather_text)).setText(jsonObject.getString("desc"));
                        }
                    }
                }).send(null);
    }

    /**
     * Called by the locator with the device position. Weather is loaded only while the match is
     * signing up and starts less than 120 hours from now, which includes matches whose time has
     * already passed; each callback that passes this check sends another weather request.
     */
    @Override
    public void onLocation(double lat, double lng) {
        // With no court coordinates, the device position is stored as text, so a latitude of 31.2
        // becomes "31.2".
        if (courtLat.equals("") && courtLng.equals("")) {
            courtLat = lat + "";
            courtLng = lng + "";
        }

        if (courtLat != null && courtLng != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, 120); // 5 days
            boolean isSigningUp = matchState.equals(STATE_SIGNING_UP);
            if (matchTime < calendar.getTimeInMillis() & isSigningUp) {
                loadWeather();
            }
        }
    }
}
