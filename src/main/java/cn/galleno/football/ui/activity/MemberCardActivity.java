/*
 * Shows a user profile card, either for another user whose id comes in the intent or for the
 * signed-in user. With a USER_ID extra, the profile JSON is fetched from "user/profile"; without
 * it, the cached user info from the client is used. Both paths assign profile and then call
 * initViews, bindProfile, setupClickListeners and loadTeams in that order, because each later step
 * reads fields that the earlier ones set. The activity also supplies the single face image to the
 * preview screen and receives the picked file when the cover is changed. It also names the region
 * tree levels when the hometown and zone text is built.
 */
package cn.galleno.football.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.FbImagePreviewHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.chat.ChatModel;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.widget.CardScrollView;
import cn.galleno.football.ui.widget.RoundProgressBar;
import cn.galleno.football.ui.widget.tacticalboardview.BitmapUtils;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.dialog.OneButtonDialog;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.region.RegionNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.android.model.bitmap.BitmapLoader;
import lib.android.util.CommonUtils;
import lib.android.view.image.preview.PreviewImageData;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.widget.CircleImageView;
import lib.android.widget.CustomImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

import uk.co.senab.photoview.PhotoView;

/**
 * 个人名片
 *
 */
public class MemberCardActivity extends BaseActivity implements View.OnClickListener
    , PreviewImageData, ImageSelectHook, TreeNodeDisplayHook<String>{

    private TextView nameText;
    private ImageView background, smallBackground, kickIcon;
    private TextView nickText, userNumberText, numberText, fieldPositionText, ageText, heightText, weightText, homeTownText,zoneText, jobText, bootsText;
    private CardScrollView cardScroll;

    private TextView matchCountText, trainCountText, respondRateText, winRateText;
    /**
     * Assigned before initViews on both paths; every binder, click handler and preview callback
     * reads it, so none of them may run before the profile is set.
     */
    private JSONObject profile;
    /**
     * Built on the first tap of the cover and reused for later taps.
     */
    private Dialog coverDialog;
    private CircleImageView faceImage;
    private CustomImageView teamLogo;
    private LinearLayout teamLayout;
    /**
     * Overwritten for every team row in addTeams, so after the loop it holds only the last row's
     * views.
     */
    private View teamItemView;
    private GridAutoLayout tagLayout;
    private TextView teamNameText, teamCityText, teamZoneText;
    /**
     * Set only on the USER_ID path and null otherwise; onClick passes it unchanged to the data and
     * time screens.
     */
    private String userId;
    /**
     * Replaced by bindTags; the tag grid's item count and labels read this field, not a local
     * copy.
     */
    private List<IdName> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Opening through ACTION_OPEN_USER_CARD copies LAUNCH_TARGET into USER_ID, so the rest of the
        // activity takes the other-user path. A missing LAUNCH_TARGET still adds USER_ID, with value
        // 0.
        if(IntentKeys.ACTION_OPEN_USER_CARD.equals(getIntent().getAction())){
            getIntent().putExtra(IntentKeys.USER_ID, getIntent().getIntExtra(IntentKeys.LAUNCH_TARGET, 0));
        }
        if (getIntent().hasExtra(IntentKeys.USER_ID)) {
            JSONObject jsonData = new JSONObject();
            userId = "" + getIntent().getIntExtra(IntentKeys.USER_ID, 1);
            // Viewing your own id through USER_ID hides the same three views as the no-extra path,
            // though the data still comes from the server.
            if(userId.equals(AppSession.getInstance().getUid())){
                findViewById(R.id.layout_user_statistics).setVisibility(View.GONE);
                findViewById(R.id.tv_send_message).setVisibility(View.GONE);
                findViewById(R.id.view_b).setVisibility(View.GONE);
            }
            // The server takes the target user id under "t_u_id"; loadTeams sends the same key.
            jsonData.put("t_u_id", getIntent().getIntExtra(IntentKeys.USER_ID, 1));
            AppSession.getInstance().getClient().new TextRequest().append("user/profile", jsonData, new
                AsyncResponseHandler() {

                    @Override
                    protected void handleBusinessData(Object res) {
                        // The response body is cast directly to a JSONObject, and the views are
                        // built only after it arrives.
                        profile = (JSONObject) res;
                        // Only the server path hides view_s; the local path leaves it as the
                        // layout sets it.
                        findViewById(R.id.view_s).setVisibility(View.GONE);
                        initViews();
                        bindProfile();
                        setupClickListeners();
                        loadTeams();
                    }

                }).send(null);
        }else{
            try{
                // If getUserInfo throws, nothing is bound and no teams are loaded; the exception
                // goes to the session's info handler.
                profile = AppSession.getInstance().getClient().getUserInfo();
                findViewById(R.id.layout_user_statistics).setVisibility(View.GONE);
                findViewById(R.id.tv_send_message).setVisibility(View.GONE);
                findViewById(R.id.view_b).setVisibility(View.GONE);
                initViews();
                bindProfile();
                setupClickListeners();
                loadTeams();
            }catch (CheckedNullPointerException e){
                AppSession.getInstance().getInfoHandler().handleException(e);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with setImageSelectHook in the cover dialog, and runs whether or not the hook was
        // ever set.
        Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(this);
        super.onDestroy();
    }

    /**
     * Must run before bindProfile and setupClickListeners, which dereference these fields; it also
     * registers the four views whose clicks onClick dispatches by id.
     */
    private void initViews() {
        teamLayout = (LinearLayout) findViewById(R.id.my_team);
        smallBackground = (ImageView) findViewById(R.id.iv_background_s);
        background = (ImageView) findViewById(R.id.iv_background);
        kickIcon = (ImageView) findViewById(R.id.iv_kick);
        nameText = (TextView) findViewById(R.id.tv_name);
        nickText = (TextView) findViewById(R.id.tv_name_2);
        userNumberText = (TextView) findViewById(R.id.tv_id_num);
        numberText = (TextView) findViewById(R.id.tv_num);
        fieldPositionText = (TextView) findViewById(R.id.tv_field_position);
        ageText = (TextView) findViewById(R.id.tv_age);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        homeTownText = (TextView) findViewById(R.id.tv_home_town_zone);
        zoneText = (TextView)findViewById(R.id.tv_zone);
        jobText = (TextView) findViewById(R.id.tv_job);
        bootsText = (TextView) findViewById(R.id.tv_my_shoes);
        faceImage = (CircleImageView) findViewById(R.id.civ_face);
        teamLogo = (CustomImageView) findViewById(R.id.civ_team_logo);
        cardScroll = (CardScrollView) findViewById(R.id.card_scroll);
        tagLayout = (GridAutoLayout) findViewById(R.id.ga_layout);

        matchCountText = (TextView) findViewById(R.id.tv_user_match);
        trainCountText = (TextView) findViewById(R.id.tv_user_train);
        respondRateText = (TextView) findViewById(R.id.tv_user_respond_rate);
        winRateText = (TextView) findViewById(R.id.tv_user_win_rate);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.layout_user_data).setOnClickListener(this);
        findViewById(R.id.layout_user_time).setOnClickListener(this);
        findViewById(R.id.tv_send_message).setOnClickListener(this);
    }

    /**
     * Fills every view from the profile JSON. Both cover images load from the same "cover" URL,
     * each with its own placeholder. Empty body values become "0", and hometown and zone ids
     * resolve to names through the client's region table cache.
     */
    private void bindProfile(){
        BitmapLoader imageLoader = Singletons.get(ImageLoader.class);

        imageLoader.getRequest(profile.getString("cover")).into(background)
                .placeholder(R.drawable.bg_user).fitSize(1.0F, 200.0F).commit();
        imageLoader.getRequest(profile.getString("cover")).into(smallBackground)
                .placeholder(R.drawable.bg_user_m).fitSize(1.0F, 200.0F).commit();
        imageLoader.getRequest(profile.getString("face_s")).into(faceImage).placeholder(R.drawable.face_default)
                .fitSize(85.0F, 85.0F).commit();
        nameText.setText(profile.getString("nick"));
        nickText.setText(profile.getString("nick"));
        userNumberText.setText(profile.getString("user_number"));
        numberText.setText(profile.getString("number"));
        MatchHelper.setGroupBadge(fieldPositionText, profile.getInt("field_position_id"), profile.getString("field_position"));
        bindBodyStats();
        bindKickIcon();

        RegionNode homeTownNode = AppSession.getInstance().getClient().getTableCache().findNode(profile.getString("home_town_zone_id"));
        // An id the cache does not know leaves the text at its layout default rather than clearing
        // it.
        if (homeTownNode != null) {
            homeTownText.setText(homeTownNode.getFullName(this));
        }
        RegionNode regionNode = AppSession.getInstance().getClient().getTableCache().findNode(profile.getString("zone_id"));
        if (regionNode != null) {
            zoneText.setText(regionNode.getFullName(this));
        }
        jobText.setText(profile.getString("job"));
        bootsText.setText(profile.getString("boots"));
        bindTags();
        matchCountText.setText(profile.getString("format_num"));
        trainCountText.setText(profile.getString("train_num"));
        // The rates arrive as bare numbers and get a percent sign here, so a value of 75 is shown
        // as "75%".
        respondRateText.setText(profile.getString("respond_rate")+"%");
        winRateText.setText(profile.getString("win_rate")+"%");
        cardScroll.bindViews(nameText, smallBackground, findViewById(R.id.line_animate), nickText, findViewById(R.id.v_mask), findViewById(R.id.v_bg_mask));
        cardScroll.setListener(new CardScrollView.ScrollListener() {
            @Override
            public void onAnchorReached() {
            }
        });
        cardScroll.setHeight(212.0F);
        // Converts 150 dp to pixels for the current screen; at a density of 2.0 this is 300 px,
        // while setHeight above takes the raw 212.0F.
        cardScroll.setIvInScrollHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
    }

    /**
     * A tap on the face opens the preview only when a large image URL ("face_b") is present. This
     * activity then serves as the preview data: one image at position 0, with face_s as the
     * thumbnail and face_b as the full image. Tapping the cover offers a change only on the
     * own-card path, when the intent has no USER_ID.
     */
    private void setupClickListeners(){
        faceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile.getString("face_b").length() > 0) {
                    Singletons.get(FbImagePreviewHandler.class).setData(MemberCardActivity.this);
                    startActivity(new Intent(MemberCardActivity.this, ImagePreviewActivity.class));
                }
            }
        });

        if (!getIntent().hasExtra(IntentKeys.USER_ID)) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coverDialog == null) {
                        coverDialog = new OneButtonDialog(MemberCardActivity.this) {
                            @Override
                            protected boolean isCancelVisible() {
                                return true;
                            }

                            @Override
                            protected void onConfirm() {
                                // The hook is registered before the selector starts so that the
                                // picked file reaches onSelectImage; onDestroy removes it.
                                Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(MemberCardActivity.this);
                                MemberCardActivity.this.startActivity(new Intent(MemberCardActivity.this, BaseSelectImageActivity.class));
                            }

                            @Override
                            protected void bindButtons(Button actionButton, Button otherButton) {
                                actionButton.setText("更换个人封面");
                            }

                        };
                    }
                    coverDialog.show();
                }
            });
        }
    }

    /**
     * Requests "team/lists" with type 1, adding "t_u_id" only when another user's card is shown.
     * Without that key, only the type is sent. The returned array is handed to addTeams.
     */
    private void loadTeams() {
        JSONObject data = new JSONObject();
        data.put("type", 1);
        if (getIntent().hasExtra(IntentKeys.USER_ID)) {
            data.put("t_u_id", getIntent().getIntExtra(IntentKeys.USER_ID, 1));
        }
        AppSession.getInstance().getClient().new TextRequest().append("team/lists", data, new AsyncResponseHandler() {

            @Override
            protected void handleBusinessData(Object res) {
                addTeams((JSONArray) res);
            }

        }).send(null);
    }

    /**
     * ObjectAnimator drives the "MatchNum" property from 0 to matchNum over 2000 ms, through the
     * matching setter on RoundProgressBar.
     */
    private void animateProgress(int matchNum, RoundProgressBar roundProgressBar) {
        ObjectAnimator animator = ObjectAnimator.ofInt(roundProgressBar, "MatchNum", 0, matchNum);
        animator.setDuration(2000);
        animator.start();
    }

    /**
     * Any empty value is shown as "0": an empty "age" with "182" height gives "0" and "182".
     */
    private void bindBodyStats() {
        if (profile.getString("age").equals("")) {
            ageText.setText("0");
        } else {
            ageText.setText(profile.getString("age"));
        }
        if (profile.getString("body_height").equals("")) {
            heightText.setText("0");
        } else {
            heightText.setText(profile.getString("body_height"));
        }
        if (profile.getString("body_weight").equals("")) {
            weightText.setText("0");
        } else {
            weightText.setText(profile.getString("body_weight"));
        }
    }

    /**
     * Parses the "tags" array. The grid is cleared and given a new content hook only when there is
     * at least one tag, so an empty list leaves it untouched. Each item is 22 dp high and inflated
     * from view_team_label with the tag name.
     */
    private void bindTags() {
        tags = parseTags(profile.getJSONArray("tags"));
        if (tags.size() > 0) {
            tagLayout.removeAllViews();
            tagLayout.setContentHook(new GridAutoLayout.ContentHook() {
                @Override
                public void onMeasured(int type, int value) {

                }

                @Override
                public int getItemHeight(int width) {
                    return CommonUtils.dip2px(22.0F);
                }

                @Override
                public int getItemCount() {
                    return tags.size();
                }

                @Override
                public View getView(ViewGroup root, int width, int position) {
                    TextView v = (TextView) getLayoutInflater().inflate(R.layout.view_team_label, tagLayout, false);
                    v.setText(tags.get(position).getName());
                    return v;
                }

            });
        }
    }

    /**
     * Maps the "kick" value to an icon: "" to foot, "1" to foot_l, "2" to foot_r and "3" to
     * foot_lr. Any other value leaves the icon from the layout.
     */
    private void bindKickIcon() {
        if (profile.getString("kick").equals("")) {
            kickIcon.setImageResource(R.drawable.foot);
        } else if (profile.getString("kick").equals("1")) {
            kickIcon.setImageResource(R.drawable.foot_l);
        } else if (profile.getString("kick").equals("2")) {
            kickIcon.setImageResource(R.drawable.foot_r);
        } else if (profile.getString("kick").equals("3")) {
            kickIcon.setImageResource(R.drawable.foot_lr);
        }
    }

    /**
     * Inflates one row per team and appends it to teamLayout without removing existing rows. A tap
     * on a row's logo opens TeamCardActivity with the team's "t_id", which is 0 when the key is
     * missing.
     */
    private void addTeams(JSONArray teams) {
        for (int i = 0; i < teams.length(); i++) {
            final JSONObject team = (JSONObject) teams.get(i);
            teamItemView = View.inflate(this, R.layout.item_userprofile_team, null);
            teamLogo = (CustomImageView) teamItemView.findViewById(R.id.civ_team_logo);
            teamNameText = (TextView) teamItemView.findViewById(R.id.tv_team_name);
            teamCityText = (TextView) teamItemView.findViewById(R.id.tv_team_city);
            teamZoneText = (TextView) teamItemView.findViewById(R.id.tv_team_zone);
            teamNameText.setText(team.getString("full_name"));
            teamCityText.setText(team.getString("province_name"));
            teamZoneText.setText(team.getString("city_name"));
            Singletons.get(ImageLoader.class).getRequest(team.getString("logo_s")).into(teamLogo)
                    .placeholder(R.drawable.teamlogo).fitSize(1.0F, 70.0F).commit();
            teamLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) v.getContext();
                    activity.startActivity(new Intent(activity, TeamCardActivity.class).putExtra(IntentKeys.TEAM_ID, team.optInt("t_id")));
                }
            });
            teamLayout.addView(teamItemView);
        }
    }

    /**
     * A null array yields an empty list; each element adds its "tag_id" (0 if absent) and "tag".
     */
    private List<IdName> parseTags(JSONArray jsonArray) {
        List<IdName> tags = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                tags.add(new IdName(jsonArray.optJSONObject(i).optInt("tag_id"), jsonArray.optJSONObject(i).optString("tag")));
            }
        }
        return tags;
    }

    /**
     * getFullName(this) in bindProfile uses this hook, which joins the region levels with a single
     * space and takes each level's own name.
     */
    @Override
    public String getJoint() {
        return " ";
    }

    @Override
    public String getNodeText(Node<String> node) {
        return ((RegionNode)node).getName();
    }

    /**
     * Shows the picked file in both cover views at once, then uploads it through publishFiles with
     * type 2 and the own "u_id". It also stores the local path under "cover". If getUserInfo
     * throws, the new cover stays visible but is neither uploaded nor stored.
     */
    @Override
    public void onSelectImage(File image) {
        Singletons.get(ImageLoader.class).getRequest(image).into(background)
                .placeholder(R.drawable.bg_user).fitSize(1.0F, 200.0F).commit();
        Singletons.get(ImageLoader.class).getRequest(image).into(smallBackground)
                .placeholder(R.drawable.bg_user_m).fitSize(1.0F, 200.0F).commit();
        try {
            AppSession.getInstance().getClient().publishFiles(2, AppSession.getInstance().getClient().getUserInfo().getInt("u_id")
                , new File[]{image});
            AppSession.getInstance().getClient().putInfo("cover", image.getAbsolutePath());
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
    }

    @Override
    public void onSelectImages(List<File> images) {
    }

    /**
     * With single select, the picker reports through onSelectImage, so onSelectImages can stay
     * empty.
     */
    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
        // Crops with face detection off to a 1125:846 aspect and a 1125×846 output, keeping the
        // scale.
        return imageCrop.noFaceDetection().setAspect(1125, 846).setOutput(1125, 846).keepScale();
    }

    /**
     * The share option captures the whole cardScroll as a bitmap and shares it as an image only.
     * The data and time screens receive userId. The message button opens a private chat keyed by
     * "user_number".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_share) {
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.setImageOnly(true);
            shareDialog.setShareContent(null, null, null, BitmapUtils.captureView(cardScroll), null);
            shareDialog.show();
        }else if(v.getId() == R.id.layout_user_data){
            startActivity(new Intent(this,UserDataActivity.class).putExtra(IntentKeys.USER_ID,userId));
        }else if(v.getId() == R.id.layout_user_time){
            startActivity(new Intent(this,UserTimeActivity.class).putExtra(IntentKeys.USER_ID,userId));
        }else if(v.getId() == R.id.tv_send_message){
            Singletons.get(ChatModel.class).openPrivateChat(this, profile.getString("user_number"));
        }
    }

    /**
     * The preview shows exactly one image, the profile face, starting at position 0.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getInitialPosition() {
        return 0;
    }

    @Override
    public String getThumb(int position) {
        return profile.getString("face_s");
    }

    @Override
    public String getImage(int position) {
        return profile.getString("face_b");
    }

    @Override
    public void delete(int position) {

    }

    @Override
    public void initPhotoView(PhotoView p, int position, Activity act) {

    }
}
