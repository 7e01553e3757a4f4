/*
 * Loads one team by the id passed in the starting intent from the "team/show" API and fills an
 * edit form with it. The user then changes fields through picker screens and submits them in one
 * "team/set" request. The fields region, teamType, matchSystem, court, clothesColors, year,
 * logoFile and tags hold the current choices. fillTeam sets them first, and the picker callbacks
 * (onActivityResult, onSelected, the Selectable.setValue overrides and onSelectImage) overwrite
 * them later. The finish button reads all of them to build the request. The activity registers
 * itself with the shared BackgroundImageSelectHandler in initViews and removes itself in
 * onDestroy.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.ConfirmEvent;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.table.fb_dict_match_system;
import cn.galleno.football.table.fb_dict_team_type;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.dialog.TwoButtonDialog;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.region.RegionListener;
import com.teldetec.api.lib.region.RegionNode;
import com.teldetec.api.lib.select.SelectorHolder.Selectable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.model.EditTextChecker;
import lib.android.util.CommonUtils;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.widget.CustomImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

/**
 * @description: 修改球队
 */
public class UpdateTeamActivity extends BaseActivity implements View.OnClickListener, ErrorListener, RegionListener,
        ImageSelectHook, GridAutoLayout.ContentHook, TreeNodeDisplayHook<String> {

    /**
     * Shows the team's join password; tapping join_pw copies this text to the clipboard.
     */
    private TextView passwordView;
    private TextView locationView;
    private TextView typeView;
    private TextView courtView;
    private TextView systemView;
    private TextView yearView;
    private EditText nameInput;
    private EditText sloganInput;
    private CustomImageView logoView;
    private GridAutoLayout labelLayout;
    /**
     * Three colour slots, filled left to right by fillTeam and by the clothes picker result.
     */
    private ImageView[] clothViews;
    private RequestPage pageLoader;

    /**
     * Team id from the starting intent, 0 when the extra is absent; sent as t_id by both requests
     * and also used in the cached logo file name.
     */
    private int teamId;
    /**
     * Set from the table cache lookup in fillTeam or by onSelected; its id is submitted as
     * region_id.
     */
    private RegionNode region;
    /**
     * Holds drawable resource ids, not colour ids. fillTeam maps colour ids to drawables and
     * submit maps them back with getClothColor; 0 marks an empty slot.
     */
    private int[] clothesColors;
    /**
     * 0 means no founding year; it is only submitted and only shown when greater than 0.
     */
    private int year;
    /**
     * Logo to upload on submit; set either by onSelectImage or by writing a chosen default logo
     * resource to a cache file.
     */
    private File logoFile;
    private int logoResId;
    private IdName teamType;
    private IdName matchSystem;
    /**
     * Court JSON returned by SelectGroundActivity, holding court_name and an optional court_id;
     * stays null until a court is picked here.
     */
    private JSONObject court;
    //剪切版
    private ClipboardManager clipboard;
    /**
     * Last clip handed to the clipboard; only used when copying the join password.
     */
    private ClipData clip;
    //验证名称是否合法
    private StringMatcher nameChecker;
    //标签
    private List<IdName> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_team);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
        findViewById(R.id.join_pw).setOnClickListener(this);
        findViewById(R.id.layout_logo_go).setOnClickListener(this);
        findViewById(R.id.layout_location_go).setOnClickListener(this);
        findViewById(R.id.layout_type_go).setOnClickListener(this);
        findViewById(R.id.layout_court_go).setOnClickListener(this);
        findViewById(R.id.layout_system_go).setOnClickListener(this);
        findViewById(R.id.layout_cloth_go).setOnClickListener(this);
        findViewById(R.id.layout_year_go).setOnClickListener(this);
        findViewById(R.id.layout_label_go).setOnClickListener(this);

        passwordView = (TextView) findViewById(R.id.tv_team_password);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        locationView = (TextView) findViewById(R.id.tv_team_location);
        typeView = (TextView) findViewById(R.id.tv_team_type);
        courtView = (TextView) findViewById(R.id.tv_team_court);
        systemView = (TextView) findViewById(R.id.tv_team_system);
        yearView = (TextView) findViewById(R.id.tv_team_year);
        nameInput = (EditText) findViewById(R.id.et_team_name);
        sloganInput = (EditText) findViewById(R.id.tv_team_slogan);
        logoView = (CustomImageView) findViewById(R.id.civ_team_logo);
        labelLayout = (GridAutoLayout) findViewById(R.id.gal_team_label_layout);
        clothViews = new ImageView[3];
        clothViews[0] = (ImageView) findViewById(R.id.iv_team_cloth1);
        clothViews[1] = (ImageView) findViewById(R.id.iv_team_cloth2);
        clothViews[2] = (ImageView) findViewById(R.id.iv_team_cloth3);

        // Must be read before the PageDataModel below is sent, because buildParams reads teamId
        // when the request is built.
        teamId = getIntent().getIntExtra(IntentKeys.icT_id, 0);
        this.pageLoader = (RequestPage) findViewById(R.id.rp_load);

        // send() starts the "team/show" request right away. The raw response goes through
        // deserializeData into a JSONObject, and onData hands it to fillTeam.
        new PageDataModel(pageLoader) {
            @Override
            public Object getRequestParam() {
                return buildParams();
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                // Returns null, so no separate small loading listener is supplied to the page
                // model.
                return null;
            }

            @Override
            public String getApiTag() {
                return "team/show";
            }

            public JSONObject buildParams() {
                return new JSONObject().put("t_id", teamId);
            }

            @Override
            public boolean onData(Object data, DataSource dataSource) {
                    // The dataSource argument is ignored, so cached and fresh data fill the form
                    // in the same way. The cast holds because deserializeData always builds a
                    // JSONObject.
                    fillTeam((JSONObject) data);
                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                // Returning true asks the page model to drop this cached team data when the user
                // logs out.
                return true;
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public Object deserializeData(String rawData) {
                // Parses the raw response text into the JSONObject that onData expects.
                return new JSONObject(rawData);
            }
        }.send();
        // Accepts names of 1 to 20 characters. A violation shows the error "team name must not be
        // empty and not longer than 20".
        nameChecker = new StringMatcher().length(1, 20, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                AppSession.getInstance().getInfoHandler().showError("球队名不能为空且长度不超过20");
            }
        });
        // The shared handler delivers images picked in BaseSelectImageActivity to onSelectImage.
        // onDestroy removes the hook so the singleton stops calling a finished activity.
        Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(this);
    }

    @Override
    protected void onDestroy() {
        Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one row of the form; the finish, back and password rows act here, the
        // others open a picker.
        switch (v.getId()) {
            case R.id.tv_finish:
                //提交
                if (Singletons.get(EditTextChecker.class).check(nameInput, nameChecker).isPass()) {
                    // Only runs when nameChecker passes. The request body always carries t_id and
                    // full_name; every other field is added only when it has a value.
                    JSONObject jo = new JSONObject().put("t_id", teamId)
                            .put("full_name", nameInput.getText().toString());
                    if (region != null) {
                        jo.put("region_id", region.getId());
                    } else {
                        AppSession.getInstance().getInfoHandler().showMessage("球队所在地不能为空");
                    }
                    if (teamType != null) {
                        jo.put("team_type_id", teamType.getId());
                    } else {
                        AppSession.getInstance().getInfoHandler().showMessage("球队类型不能为空");
                    }
                    // court_name is read with getString, and court_id is read with optInt. A court
                    // picked without an id is therefore submitted with its name alone.
                    if (court != null) {
                        jo.put("court_name", court.getString("court_name"));
                        if (court.optString("court_id") == null) {
                            jo.put("court_id", 0);
                        } else {
                            jo.put("court_id", court.optInt("court_id"));
                        }

                    }
                    if (matchSystem != null) {
                        jo.put("match_system_id", matchSystem.getId());
                    }
                    // Joins the colour ids of the non-empty slots with commas. For example, if
                    // slots map to colour ids 2 and 5 and the third slot is 0, the builder holds
                    // "2,5," and the last comma is removed to give "2,5".
                    StringBuilder colors = new StringBuilder();
                    if (clothesColors != null) {
                        for (int color : clothesColors) {
                            if (color != 0) {
                                colors.append(ClothColorHelper.getInstance().getClothColor(color).getId())
                                        .append(",");
                            }
                        }
                        // Leaves the clothes_color_id key out when every slot is 0.
                        if (colors.length() > 0) {
                            colors.deleteCharAt(colors.length() - 1);
                            jo.put("clothes_color_id", colors);
                        }
                    }
                    // The year is sent as a string, for example "2015".
                    if (year > 0) {
                        jo.put("create_year", year + "");
                    }
                    //选择的标签
                    StringBuilder labels = new StringBuilder();
                    // Uses the same comma join as the colours, for example tag ids 3 and 7 give
                    // "3,7". An empty tag list leaves the tag_ids key out.
                    if (tags.size() > 0) {
                        for (int i = 0; i < tags.size(); i++) {
                            labels.append(tags.get(i).getId()).append(",");
                        }
                        if (labels.length()>0) {
                            labels.deleteCharAt(labels.length() - 1);
                            jo.put("tag_ids", labels);
                        }
                    }
                    //球队口号
                    if(sloganInput.getText().length()>140) {
                        // A slogan of 141 or more characters stops the whole submit here. In that
                        // case neither the logo upload nor the team/set request is made.
                        AppSession.getInstance().getInfoHandler().showError("球队口号不能超过140个字符");
                        return;
                    } else {
                        if(sloganInput.getText().toString() != ""){
                            jo.put("description",sloganInput.getText().toString());
                        }
                    }
                    //logo
                    if (logoFile != null) {
                        // The logo goes through its own publishFiles call, issued before the
                        // team/set request; the arguments 3 and teamId are passed as they stand.
                        AppSession.getInstance().getClient().publishFiles(3, teamId, new File[]{logoFile});
                    }

                    //修改球队
                    AppSession.getInstance().getClient().new TextRequest().append("team/set",
                            jo,
                            new AsyncResponseHandler() {
                                // The team/set request is bound to this activity and sent with a
                                // LoadingView saying "updating team info". On success, the team id
                                // is committed as the current team and a ConfirmEvent is posted so
                                // other screens can refresh. The activity then finishes.
                                @Override
                                protected void handleBusinessData(Object data) {
                                    //更新SharedPreference
                                    AppSession.getInstance().getUserPreferences().edit()
                                            .putInt(IntentKeys.CURRENT_TEAM, teamId).commit();
                                    try {
                                        //通知界面更新
                                        AppSession.getInstance().getEventBus().post(new ConfirmEvent());
                                    } catch (Exception e) {
                                        // A failing event post is only reported; the activity
                                        // still finishes below.
                                        AppSession.getInstance().getInfoHandler().handleException(e);
                                    }

                                    UpdateTeamActivity.this.finish();
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    // Passes failures to the activity's onError, which shows the
                                    // message. The screen stays open so the user can submit again.
                                    UpdateTeamActivity.this.onError(code, msg);
                                }
                            }.bindTo(this))
                            .send(new LoadingView(this).setMessage("正在修改球队信息"));
                }
                break;
            // Asks "cancel editing" before leaving, the same dialog that onKeyDown shows for the
            // hardware back key.
            case R.id.ibtn_back:
                new AlertDialog.Builder(this).setTitle("提示").setMessage("取消编辑")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.join_pw:
                // Copies the shown password as plain text; the confirmation message is shown
                // through showError.
                clip = ClipData.newPlainText("text", passwordView.getText().toString());
                clipboard.setPrimaryClip(clip);
                AppSession.getInstance().getInfoHandler().showError("球队密码已复制到剪贴板");
                break;
            case R.id.layout_logo_go:
                // The first button opens the default logo list for result code 7, which is handled
                // in onActivityResult. The second opens the album picker without a result, because
                // the image comes back through the onSelectImage hook registered in initViews.
                final TwoButtonDialog dialog = new TwoButtonDialog(this) {
                    @Override
                    protected void bindButtons(Button btn_first, Button btn_second, Button btn_cancel) {
                        btn_first.setText("从默认图标选择");
                        btn_second.setText("从本地相册选择");
                    }

                    @Override
                    protected boolean isCancelVisible() {
                        return true;
                    }

                    @Override
                    protected void onFirst() {
                        UpdateTeamActivity.this.startActivityForResult(
                                new Intent(UpdateTeamActivity.this, SelectDefaultLogoActivity.class), 7);
                    }

                    @Override
                    protected void onSecond() {
                        UpdateTeamActivity.this.startActivity(
                                new Intent(UpdateTeamActivity.this, BaseSelectImageActivity.class));
                    }
                };
                dialog.show();
                break;
            case R.id.layout_location_go:
                // Opens the region picker with this activity as its RegionListener. The picker
                // reads getSelectedId to preselect the current region and reports the choice to
                // onSelected.
                AppSession.getInstance().getClient().getTableCache().open(this, SelectRegionActivity.class, this, null);
                break;
            case R.id.layout_type_go:
                // The list source is set before the list screen starts. The chosen item arrives in
                // setValue, which replaces teamType and its label.
                AppSession.getInstance().getClient().getLoader().register(new Selectable() {

                    @Override
                    public Class<?> getDictTable() {
                        return fb_dict_team_type.class;
                    }

                    @Override
                    public CharSequence getDialogTitle() {
                        return "球队类型";
                    }

                    @Override
                    public void setValue(IdName selectedItem) {
                        teamType = selectedItem;
                        typeView.setText(teamType.getName());
                    }

                    @Override
                    public int getSelectedId() {
                        // Returns 0 when no type has been chosen, so the list starts with nothing
                        // selected.
                        return (teamType == null) ? 0 : teamType.getId();
                    }

                    @Override
                    public Integer getDefaultId() {
                        return null;
                    }
                });
                startActivity(new Intent(this, SelectListActivity.class));
                break;
            case R.id.layout_court_go:
                startActivityForResult(new Intent(this, SelectGroundActivity.class), 5);
                break;
            case R.id.layout_system_go:
                // Same pattern as the team type: the Selectable is registered first, then the list
                // screen opens, and setValue replaces matchSystem and its label.
                AppSession.getInstance().getClient().getLoader().register(new Selectable() {

                    @Override
                    public Class<?> getDictTable() {
                        return fb_dict_match_system.class;
                    }

                    @Override
                    public CharSequence getDialogTitle() {
                        return "主打赛制";
                    }

                    @Override
                    public void setValue(IdName selectedItem) {
                        matchSystem = selectedItem;
                        systemView.setText(matchSystem.getName());
                    }

                    @Override
                    public int getSelectedId() {
                        return (matchSystem == null) ? 0 : matchSystem.getId();
                    }

                    @Override
                    public Integer getDefaultId() {
                        return null;
                    }
                });
                startActivity(new Intent(this, SelectListActivity.class));

                break;
            case R.id.layout_cloth_go:
                // Passes the current drawable ids so the picker starts from them. The array is
                // null when the team has no colours and none have been picked yet.
                startActivityForResult(new Intent(this, SelectClothesActivity.class)
                        .putExtra(IntentKeys.CLOTHES_IDS, clothesColors), 3);

                break;
            case R.id.layout_year_go:
                // Passes the current year, 0 when none is set; the picked year returns under the
                // same key with request code 4.
                startActivityForResult(new Intent(this, SelectYearActivity.class)
                        .putExtra(IntentKeys.SELECTED_YEAR, year), 4);
                break;
            case R.id.layout_label_go:
                // Sends the current tags so the tag picker can start with them selected. The tag
                // type 6 is passed as it stands, and the result comes back with request code 8.
                Intent it = new Intent(this, SelectTagActivity.class);
                it.putExtra(IntentKeys.TAG_TYPE, 6);
                it.putExtra(IntentKeys.SELECTED_TAGS, (Serializable) tags);
                startActivityForResult(it, 8);
                break;
        }
    }

    private void fillTeam(JSONObject data) {
        // Every key here is read from the team/show response. The password, logo, name, region,
        // type and slogan are always applied, and the other fields only when present.
        passwordView.setText(data.getString("join_password"));
        Singletons.get(ImageLoader.class)
                .getRequest(data.getString("logo_s"))
                .into(logoView)
                .placeholder(R.drawable.teamlogo)
                .fitSize(60.0F, 60.0F)
                .commit();
        nameInput.setText(data.getString("full_name"));
        // The response gives the region as zone_id, and the matching node from the local table
        // cache becomes region, whose id is later submitted as region_id.
        region = AppSession.getInstance().getClient().getTableCache().findNode(data.getString("zone_id"));
        locationView.setText(region.getFullName(this));
        teamType = new IdName(data.getInt("team_type_id"), data.getString("team_type"));
        typeView.setText(teamType.getName());
        // Only the label is set. court stays null, so court fields are submitted only after a
        // court is picked on this screen.
        if (data.getString("court_name") != "") {
            courtView.setText(data.getString("court_name"));
        }
        // A match system is built only when both its id and its name are non-empty; otherwise
        // matchSystem stays null and is left out of the submit.
        if (!"".equals(data.getString("match_system_id"))
                && !"".equals(data.getString("match_system"))) {
            matchSystem = new IdName(data.getInt("match_system_id"), data.getString("match_system"));
            systemView.setText(matchSystem.getName());
        }
        if (!"".equals(data.getString("clothes_color_id"))) {
            // Sized to the three colour slots of clothViews.
            clothesColors = new int[3];
            String[] colorIds = data.getString("clothes_color_id").split(",");
            for (int i = 0; i < colorIds.length; i++) {
                // Each colour id becomes a drawable id stored at the same index and shown in that
                // slot. For example, "2,5" fills slots 0 and 1 and leaves slot 2 at 0.
                clothesColors[i] = ClothColorHelper.getInstance().getClothDrawable(Integer.parseInt(colorIds[i]));
                clothViews[i].setImageResource(clothesColors[i]);
            }
        }

        // year takes the response value even when it is 0, but the label is only set for a
        // positive year.
        if ((year = data.getInt("create_year")) > 0) {
            yearView.setText(year + "年");
        }
        // Setting the content hook makes labelLayout pull its items from getItemCount and getView,
        // which read tags.
        tags = parseTags(data.getJSONArray("tags"));
        if (tags.size() > 0) {
            labelLayout.removeAllViews();
            labelLayout.setContentHook(this);
        }
        // The saved slogan is loaded into the input, where the 140-character check runs again on
        // submit.
        sloganInput.setText(data.getString("description"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those used in onClick: 5 is the court, 3 the clothes, 4 the year, 7
        // a default logo and 8 the tags. Results that are not RESULT_OK leave the current values
        // unchanged.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // The court comes back as a JSON string extra and is parsed into court.
                court = new JSONObject(data.getStringExtra(IntentKeys.COURT));
                courtView.setText(court.getString("court_name"));
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                clothesColors = data.getIntArrayExtra(IntentKeys.CLOTHES_IDS);
                // dis counts the filled slots, so non-empty colours are packed to the left. For
                // example, [0, a, b] shows a in slot 0 and b in slot 1, and the loop below clears
                // slot 2. clothesColors itself keeps the picker's order.
                int dis = 0;
                for (int cc : clothesColors) {
                    if (cc > 0) {
                        clothViews[dis++].setImageResource(cc);
                    }
                }
                for (int i = dis; i < clothViews.length; i++) {
                    clothViews[i].setImageResource(0);
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                year = data.getIntExtra(IntentKeys.SELECTED_YEAR, 0);
                yearView.setText(year + "年");
            }
        } else if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                // The default logo is shown at once, then decoded and written as PNG to
                // logo<teamId>.png in the cache root, replacing any earlier file. This gives
                // submit a File to upload, the same as for an album image.
                logoResId = data.getIntExtra(IntentKeys.LOGO_RES, 0);
                if (logoResId != 0) {
                    logoView.setImageResource(logoResId);
                    //转成bitmap
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), logoResId);
                    //转成file
                    logoFile = new File(AppSession.getInstance().getCacheRoot(), String.format("logo%s.png", teamId));
                    // The outer catch reports any decode or write failure through the info handler
                    // instead of crashing.
                    try {
                        FileOutputStream os = new FileOutputStream(logoFile, false);
                        // The inner finally closes the stream even when compress or flush throws.
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                    } catch (Exception e) {
                        AppSession.getInstance().getInfoHandler().handleException(e);
                    }
                }
            }
        } else if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's list replaces tags. The grid is told to rebuild through the content
                // hook only when the list is non-empty.
                tags = (List<IdName>) data.getSerializableExtra(IntentKeys.SELECTED_TAGS);
                if (tags.size() > 0)
                    labelLayout.setContentHook(this);
            }
        }
    }

    @Override
    public void onSelected(RegionNode node) {
        // Called by the region picker opened from layout_location_go; the label shows the node's
        // full name.
        region = node;
        locationView.setText(region.getFullName(UpdateTeamActivity.this));
    }

    @Override
    public String getSelectedId() {
        // Returns null when no region is known, which gives the picker no preselection.
        return region == null ? null : region.getId();
    }

    @Override
    public String getJoint() {
        // A single space is returned as the joint string for the tree display hook.
        return " ";
    }

    @Override
    public String getNodeText(Node<String> node) {
        // Casts each node to RegionNode, so every node given to this hook must be a RegionNode.
        return ((RegionNode) node).getName();
    }

    @Override
    public void onSelectImage(File image) {
        // Receives a single image from the shared handler after cropping by customizeImageCrop. It
        // replaces any default logo file and is shown at 60 by 60.
        logoFile = image;
        Singletons.get(ImageLoader.class).getRequest(logoFile).into(logoView).fitSize(60.0F, 60.0F).commit();
    }

    /**
     * Left empty because isMultiSelect returns false, so images arrive one at a time through
     * onSelectImage.
     */
    @Override
    public void onSelectImages(List<File> images) {

    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public ImageCrop customizeImageCrop(ImageCrop builder) {
        // Crops to a square, keeping scale and skipping face detection, and outputs 180 by 180
        // pixels.
        return builder.keepScale().noFaceDetection().setAspect(1, 1).setOutput(180, 180);
    }

    @Override
    public void onError(int code, String message) {
        // Serves both ErrorListener errors and team/set failures by showing the server message.
        AppSession.getInstance().getInfoHandler().showError(message);
    }

    /**
     * The grid's measure callback is not used.
     */
    @Override
    public void onMeasured(int type, int value) {
    }

    @Override
    public int getItemHeight(int itemWidth) {
        // Each label cell is 22 dp high, converted to pixels for the current screen density.
        return CommonUtils.dip2px(22.0F);
    }

    @Override
    public int getItemCount() {
        // The grid shows one cell per entry in tags, so replacing tags and resetting the hook
        // refreshes it.
        return tags.size();
    }

    @Override
    public View getView(ViewGroup parent, int itemWidth, int position) {
        // Inflated with attachToRoot false because GridAutoLayout adds the returned view itself;
        // the cell shows the tag name at position.
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.view_team_label, labelLayout, false);
        tv.setText(tags.get(position).getName());
        return tv;
    }
    //解析标签
    private List<IdName> parseTags(JSONArray data) {
        // A null array gives an empty list. Each element's tag_id and tag become one IdName, kept
        // in the response order.
        List<IdName> tags = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                tags.add(new IdName(data.optJSONObject(i).optInt("tag_id"), data.optJSONObject(i).optString("tag")));
            }
        }
        return tags;
    }

    public String getStoragePath() {

        // 判断外部存储是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Returns the external storage root while storage is mounted, otherwise null.
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
    //拦截按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press (repeat count 0) shows the "cancel editing" dialog and returns
        // true, so the activity finishes only if the user confirms. Held repeats and other keys go
        // to the default handling.
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("取消编辑")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();

        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
}
