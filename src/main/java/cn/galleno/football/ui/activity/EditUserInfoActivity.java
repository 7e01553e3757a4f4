/*
 * Screen that loads the signed-in user's profile from the client session, shows it in editable
 * rows, and sends only the changed fields to the server. Each picker (gender, foot, birthday,
 * regions, position, job, boots, tags) writes its choice into the shared fieldsToSave object when
 * it differs from the loaded profile, and most of them also write it to the client's local info at
 * once. Nick, number, height and weight are compared with the profile only when the finish button
 * runs saveProfile. saveProfile sends fieldsToSave to user/set followed by user/profile, and on
 * success stores those four values locally and closes the screen. Height and weight show a cm or
 * kg suffix while unfocused; onFocusChange strips the suffix and attaches a one-decimal input
 * watcher while they are edited. A new avatar arrives through the image select hook, which
 * onCreate registers and onDestroy removes.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.table.fb_dict_boots;
import cn.galleno.football.table.fb_dict_field_position;
import cn.galleno.football.table.fb_dict_jobs;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.core.AsyncResponseHandler;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.select.SelectorHolder.Selectable;
import com.teldetec.api.lib.region.RegionListener;
import com.teldetec.api.lib.region.RegionNode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib.android.model.EditTextChecker;
import lib.android.util.CommonUtils;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.widget.CircleImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

/**
 * 编辑用户资料
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,
        ErrorListener,ImageSelectHook {
    /**
     * Round avatar view; shows the profile's face_s image at load and the newly cropped file after
     * a pick.
     */
    private CircleImageView avatarImage;
    /**
     * Free-text inputs; height and weight carry a unit suffix outside editing, and their focus
     * changes go to onFocusChange.
     */
    private EditText nameEdit,heightEdit,weightEdit,numberEdit;
    /**
     * Read-only rows filled from the profile and rewritten by the pickers; sexText and footText
     * are also read back to preselect their dialogs.
     */
    private TextView positionText,hometownText,addressText,sexText,
            birthdayText,footText,shoeText,professionText;
    /**
     * profile is the user info snapshot taken in fillUserInfo and is the baseline for every change
     * check; fieldsToSave collects only values that differ from it and is the body sent to
     * user/set. When profile is null the change checks are skipped.
     */
    private JSONObject profile,fieldsToSave;

    /**
     * Choices made on this screen, reported through getSelectedId; each stays null until picked,
     * and is reported as 0 then.
     */
    private IdName selectedPosition,selectedBoots,selectedJob;


    /**
     * Wrapping grid that lays out the tag labels through the hook installed in refreshTags.
     */
    private GridAutoLayout tagLayout;
    /**
     * Current tag list; replaced by parseTags at load and by the SelectTagActivity result, and
     * read on each call by the grid hook.
     */
    private List<IdName> tags = new ArrayList<>();
    /**
     * Root container that takes focus on touch so the inputs lose it.
     */
    private LinearLayout rootLayout;

    /**
     * Regions picked on this screen for the address (type 1) and the hometown (type 2); null until
     * picked.
     */
    private RegionNode selectedRegion,selectedHometownRegion;
    /**
     * Dialog selections kept between item taps and the confirm button: genderIndex 0 = 男, 1 = 女,
     * stored as m/f; kickIndex 0 = 左脚, 1 = 右脚, 2 = 左右脚, stored as 1/2/3.
     */
    private int genderIndex,kickIndex;
    /**
     * Nick length rule of 1 to 20 characters, built in bindViews and checked in saveProfile.
     */
    private StringMatcher nameMatcher;
    /**
     * Watcher added when height or weight gains focus; the field keeps the last one added so
     * onFocusChange can remove that same instance when focus is lost.
     */
    private TextWatcher decimalWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // 监听选取图像的结果
        Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(this);
        // bindViews must run first: fillUserInfo writes into the views it looks up, and
        // addNameFocusCheck needs nameEdit.
        bindViews();
        try {
            // A null client or user info surfaces as CheckedNullPointerException and goes to the
            // session's info handler; the screen still opens, with unfilled rows.
            fillUserInfo();
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
        addNameFocusCheck();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the hook set in onCreate so image results stop reaching this activity once
        // it is destroyed.
        Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(this);
        super.onDestroy();
    }


    /**
     * Wires every tappable row and the finish button to onClick, looks up the views, and builds
     * the nick rule.
     */
    private void bindViews() {
        findViewById(R.id.tab_user_position).setOnClickListener(this);
        findViewById(R.id.tab_user_color).setOnClickListener(this);
        findViewById(R.id.tab_user_hometown).setOnClickListener(this);
        findViewById(R.id.tab_user_address).setOnClickListener(this);
        findViewById(R.id.tab_user_sex).setOnClickListener(this);
        findViewById(R.id.tab_user_birthday).setOnClickListener(this);
        findViewById(R.id.tab_user_height).setOnClickListener(this);
        findViewById(R.id.tab_user_weight).setOnClickListener(this);
        findViewById(R.id.tab_user_foot).setOnClickListener(this);
        findViewById(R.id.tab_user_shoe).setOnClickListener(this);
        findViewById(R.id.tab_user_profession).setOnClickListener(this);
        findViewById(R.id.tab_user_tabs).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);

        avatarImage = (CircleImageView)findViewById(R.id.civ_icon);
        // Tapping the avatar starts image selection from onClick.
        avatarImage.setOnClickListener(this);
        nameEdit = (EditText)findViewById(R.id.et_user_name);
        heightEdit = (EditText)findViewById(R.id.et_user_height);
        // Height and weight report focus to this activity; onFocusChange uses it to swap the unit
        // suffix and the decimal watcher.
        heightEdit.setOnFocusChangeListener(this);
        weightEdit = (EditText)findViewById(R.id.et_user_weight);
        weightEdit.setOnFocusChangeListener(this);
        numberEdit = (EditText)findViewById(R.id.et_user_num);
        positionText = (TextView)findViewById(R.id.tv_user_position);
        hometownText = (TextView)findViewById(R.id.tv_user_hometown);
        addressText = (TextView)findViewById(R.id.tv_user_address);
        sexText = (TextView)findViewById(R.id.tv_user_sex);
        birthdayText =(TextView)findViewById(R.id.tv_user_birthday);
        footText = (TextView)findViewById(R.id.tv_user_foot);
        shoeText = (TextView)findViewById(R.id.tv_user_shoe);
        professionText = (TextView)findViewById(R.id.tv_user_profession);
        tagLayout = (GridAutoLayout)findViewById(R.id.gl_user_label);
        // On violation the listener shows the length error; saveProfile returns early when the
        // check does not pass.
        nameMatcher = new StringMatcher().length(1, 20, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                AppSession.getInstance().getInfoHandler().showError("用户名不能为空且长度不超过20");
            }
        });
        rootLayout = (LinearLayout)findViewById(R.id.layout);
        // Touching empty space makes the root layout focusable and moves focus to it, which fires
        // the focus listeners (unit suffix restored, blank nick check); returning false leaves the
        // touch unconsumed.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rootLayout.setFocusable(true);
                rootLayout.setFocusableInTouchMode(true);
                rootLayout.requestFocus();
                return false;
            }
        });
    }
    /**
     * Scratch text shared by fillUserInfo and onFocusChange while a value is reformatted; nothing
     * relies on it between calls.
     */
    private String inputValue;
    /**
     * Reads the user info snapshot, starts fieldsToSave empty and fills each row from the
     * profile's keys.
     */
    private void fillUserInfo() throws CheckedNullPointerException {
        profile = AppSession.getInstance().getClient().getUserInfo();
        // fieldsToSave is created before the null check so saveProfile has an object to send and
        // the tag result can write into it even when profile is null.
        fieldsToSave = new JSONObject();
        if (profile != null){
            // 头像
            Singletons.get(ImageLoader.class).getRequest(profile.optString("face_s")).into(avatarImage).fitSize(60, 60).commit();
            // 基本属性
            positionText.setText(profile.optString("field_position"));
            // Address and hometown show province, city and zone joined by single spaces, the same
            // layout pickRegion builds from a region node.
            addressText.setText(profile.optString("province_name")+" "+profile.optString("city_name")+" "+profile.optString("zone_name"));
            hometownText.setText(profile.optString("home_town_province_name")+" "+profile.optString("home_town_city_name")+" "+profile.optString("home_town_zone_name"));
            // Stored codes become labels: gender m/f to 男/女, kick 1/2/3 to 左脚/右脚/左右脚; any other
            // value shows blank.
            sexText.setText(genderLabel(profile.optString("gender")));
            birthdayText.setText(profile.optString("birthday"));
            footText.setText(kickLabel(profile.optString("kick")));
            shoeText.setText(profile.optString("boots"));
            professionText.setText(profile.optString("job"));
            // The unit is added only to a non-empty value: a body_height of 175 shows as 175cm,
            // while an empty one stays empty.
            heightEdit.setText((inputValue=profile.optString("body_height")).equals("")?inputValue:(inputValue+"cm"));
            weightEdit.setText((inputValue=profile.optString("body_weight")).equals("")?inputValue:(inputValue+"kg"));
            // 昵称与号码
            nameEdit.setText(profile.optString("nick"));
            numberEdit.setText(profile.optString("number"));
            // The profile keeps tags as a JSON array string of tag_id and tag objects; parseTags
            // turns it into IdName items before the grid is refreshed.
            tags = parseTags(new JSONArray(profile.optString("tags")));
            refreshTags();
        }
    }

    /**
     * Shows an error when the nick field loses focus while blank or only spaces; leaving the field
     * is not blocked, the save path enforces the rule.
     */
    private void  addNameFocusCheck(){
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && TextUtils.isEmpty(nameEdit.getText().toString().trim())){
                    AppSession.getInstance().getInfoHandler().showError("用户名不能为空");
                }
            }
        });
    }

    /**
     * Adds a watcher that rewrites the field as the user types so it keeps at most one digit after
     * the point and no leading zero before another digit; the three rules follow.
     */
    private void addDecimalWatcher(final EditText editText){
        decimalWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (s.toString().contains(".")) {
                    // More than one digit after the point is cut to one: for 65.37 the length 5
                    // minus 1 minus point index 2 is 2, so the text becomes its first 4
                    // characters, 65.3, with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        // setText here runs this watcher again on the shortened text before the
                        // rules below are checked on it.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone point becomes 0.; typing . gives 0. with the cursor placed after the 0.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(1);
                }

                // A leading zero may only be followed by a point: 05 is reset to 0 while 0.5 is
                // kept; the cursor moves to the start.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(0);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        // Because a watcher is added on each focus gain, it must be removed on focus loss, which
        // onFocusChange does through the decimalWatcher field.
        editText.addTextChangedListener(decimalWatcher);
    }


    /**
     * Builds a centred single-line tag label in code: full width with weight 1, margins of 4dp top
     * and bottom and 5dp right converted to pixels for the screen density, 2dp padding and 13dp
     * text.
     */
    public TextView createTagView(String text){
        TextView view = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        int left = 0;
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        lp.setMargins(left,top,right,bottom);
        view.setLayoutParams(lp);
        view.setBackgroundResource(R.drawable.bg_gray_d9e2e5);
        view.setGravity(Gravity.CENTER);
        view.setPadding(CommonUtils.dip2px(2),CommonUtils.dip2px(2),CommonUtils.dip2px(2),CommonUtils.dip2px(2));
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setTextColor(getResources().getColor(R.color.COLOR_FF333333));
        view.setText(text);
        return view;
    }

    /**
     * Only request code 8, the tag picker started from onClick, is handled; a result other than
     * RESULT_OK leaves tags unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 8:
                if(resultCode == RESULT_OK){
                    // The picker returns the whole new tag list, which replaces tags outright.
                    tags = (List<IdName>) data.getSerializableExtra(IntentKeys.SELECTED_TAGS);
                    // jsonArray rebuilds the tag_id and tag array stored locally, tagIds the comma
                    // list for the server, and shuliang counts how many new tags already appear in
                    // the profile.
                    JSONArray jsonArray = new JSONArray();
                    List<IdName> profileTagList = new ArrayList<>();
                    StringBuffer tagIds = new StringBuffer();
                    int shuliang=0;
                    if (profile!=null) {
                        // Baseline tags come from the loaded profile; with no profile the baseline
                        // is empty.
                        profileTagList = parseTags(new JSONArray(profile.optString("tags")));
                    }
                    for (int i = 0; i < tags.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("tag_id", tags.get(i).getId());
                        jsonObject.put("tag", tags.get(i).getName());
                        tagIds.append(tags.get(i).getId() + ",");
                        jsonArray.put(jsonObject);
                        // Matches are counted by int id, so a tag counts as kept when its id is in
                        // the baseline regardless of its name.
                        for (int j = 0; j < profileTagList.size(); j++) {
                            if (tags.get(i).getId() == profileTagList.get(j).getId()) {
                                shuliang += 1;
                            }
                        }
                    }
                    // Drops the trailing comma: ids 3 and 7 give 3,7, and an empty selection
                    // leaves an empty string.
                    if (tagIds.length()>0) {
                        tagIds.delete(tagIds.length() - 1, tagIds.length());
                    }
                    try {
                        // The new tag list goes to local info at once, before any save request.
                        AppSession.getInstance().getClient().putInfo("tags",jsonArray.toString());
                    } catch (CheckedNullPointerException e) {
                        AppSession.getInstance().getInfoHandler().handleException(e);
                    }
                    // tag_ids is queued when the set changed: baseline [3,5] and new [3,7] have
                    // equal size but only 1 match, not 2, so 3,7 is queued, while new [5,3]
                    // matches both and is not. An emptied list against a non-empty baseline
                    // differs in size and is queued as an empty string.
                    if (tags.size()!=profileTagList.size()) {
                        fieldsToSave.put("tag_ids", tagIds.toString());
                    }else{
                        if(shuliang!=profileTagList.size()) {
                            fieldsToSave.put("tag_ids", tagIds.toString());
                        }
                    }
                    // Reinstalls the grid hook so the grid lays out the new list.
                    refreshTags();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a JSON array of tag_id and tag objects into IdName items in order, reading each with
     * optInt and optString; a null array gives an empty list.
     */
    private List<IdName> parseTags(JSONArray jsonArray){
        List<IdName> profileTagList = new ArrayList<>();
        if(jsonArray != null){
            for (int i=0;i<jsonArray.length();i++) {
                profileTagList.add(new IdName(jsonArray.optJSONObject(i).optInt("tag_id"), jsonArray.optJSONObject(i).optString("tag")));
            }
        }
        return profileTagList;
    }
    /**
     * Installs a content hook that reads the tags field on each call, so later replacements of the
     * list are picked up; every item is 22dp high and is inflated from view_team_label.
     */
    private void refreshTags(){
        tagLayout.setContentHook(new GridAutoLayout.ContentHook() {
            @Override
            public void onMeasured(int type, int value) {

            }

            @Override
            public int getItemHeight(int itemWidth) {
                return CommonUtils.dip2px(22);
            }

            @Override
            public int getItemCount() {
                return tags.size();
            }

            @Override
            public View getView(ViewGroup parent, int itemWidth, int position) {
                // Inflated with tagLayout for layout params but not attached, so the view is
                // returned unattached to the grid.
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.view_team_label, tagLayout, false);
                textView.setText(tags.get(position).getName());
                return textView;
            }
        });
    }

    /**
     * Each listed branch clears input focus first, so the height and weight units are restored and
     * the blank nick check runs before any dialog or screen opens.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.tv_finish :
                clearAllFocus();
                // saveProfile runs after focus is cleared, so it reads height and weight with
                // their unit suffix, which it then strips.
                saveProfile();
                break;
            case R.id.civ_icon:
                clearAllFocus();
                // The chosen image comes back through onSelectImage, not onActivityResult.
                startActivity(new Intent(this,BaseSelectImageActivity.class));
                break;
            case R.id.tab_user_position :
                clearAllFocus();
                pickFieldPosition();
                break;
            case R.id.tab_user_color :
                clearAllFocus();
                // The colour row only clears focus.
                break;
            case R.id.tab_user_hometown :
                clearAllFocus();
                // pickRegion type 2 edits the hometown; type 1 below edits the current address.
                pickRegion(2);
                break;
            case R.id.tab_user_address :
                clearAllFocus();
                pickRegion(1);
                break;
            case R.id.tab_user_sex :
                clearAllFocus();
                showGenderDialog();
                break;
            case R.id.tab_user_birthday:
                clearAllFocus();
                showBirthdayDialog();
                break;
            case R.id.tab_user_foot:
                clearAllFocus();
                showKickDialog();
                break;
            case R.id.tab_user_shoe:
                clearAllFocus();
                pickBoots();
                break;
            case R.id.tab_user_profession:
                clearAllFocus();
                pickJob();
                break;
            case R.id.tab_user_tabs:
                clearAllFocus();
                intent = new Intent(this,SelectTagActivity.class);
                // Passes tag type 3 and the current list to the tag picker; request code 8 must
                // match the case handled in onActivityResult.
                intent.putExtra(IntentKeys.TAG_TYPE, 3);
                intent.putExtra(IntentKeys.SELECTED_TAGS,(Serializable)tags);
                startActivityForResult(intent,8);
                break;
            default :
                break;
        }
    }
    /**
     * Checks nick, height and weight, adds any that differ from the loaded profile to fieldsToSave
     * next to the picks queued earlier, then sends the batch; a failed check returns without
     * sending.
     */
    private void saveProfile(){
        // 验证昵称
        if (!Singletons.get(EditTextChecker.class).check(nameEdit, nameMatcher).isPass()) {
            // A nick outside 1 to 20 characters stops the save here.
            return;
        }
        // Values are trimmed before comparing; number may be empty and is not checked.
        String nick = nameEdit.getText().toString().trim(),number = numberEdit.getText().toString().trim(),
                height,weight;
        // 验证身高，提取数字
        String inputNumber = heightEdit.getText().toString();
        // Strips the unit by cutting at the first c: 175.5cm gives 175.5; text without the suffix
        // is used as typed.
        if(inputNumber.endsWith("cm")){
            int position = inputNumber.indexOf("c");
            height = inputNumber.substring(0,position);
        }else {
            height = inputNumber;
        }
        // 验证体重，提取数字
        String inputweight = weightEdit.getText().toString();
        // Same for weight, cutting at the first k: 65kg gives 65.
        if(inputweight.endsWith("kg")){
            int position = inputweight.indexOf("k");
            weight = inputweight.substring(0,position);
        }else {
            weight = inputweight;
        }
        // A nick of only spaces is blank after trim and is rejected here.
        if (TextUtils.isEmpty(nick)){
            AppSession.getInstance().getInfoHandler().showMessage("昵称不能为空");
            return;
        }
        // Height must be 100 to 299 or 10 to 99, each with at most one digit after the point:
        // 175.5 and 95 pass, while 9, 300 and 175.55 fail. An empty height skips the check.
        Pattern height_p = Pattern.compile("^[12]\\d{2}(\\.\\d)?|[1-9]\\d(\\.\\d)?$");
        if (!TextUtils.isEmpty(height) && !height_p.matcher(height).matches()) {
            AppSession.getInstance().getInfoHandler().showMessage("身高设置应在10～299.9");
            // A rejected value is cleared from the field and the save stops.
            heightEdit.setText("");
            return;
        }
        // Weight must be 10 to 999 with at most two digits after the point: 65.25 passes, 9 and
        // 1000 fail, and empty skips the check. While typing, the decimal watcher already keeps
        // input to one digit after the point.
        Pattern weight_p = Pattern.compile("^[1-9]\\d{1,2}(\\.\\d{1,2})?$");
        if (!TextUtils.isEmpty(weight) && !weight_p.matcher(weight).matches()) {
            AppSession.getInstance().getInfoHandler().showMessage("体重范围应在10～999.9");
            weightEdit.setText("");
            return;
        }

        // The four typed values are compared with the profile only when one was loaded; height and
        // weight are compared as text without units, so 175 against a stored 175 is no change but
        // 175.0 is.
        if (profile!=null){
            // 号码检查比较
            if (!TextUtils.equals(profile.optString("number"),number)) {
                fieldsToSave.put("number", number);
            }
            // nick检查比较
            if (!TextUtils.equals(profile.optString("nick"),nick)) {
                fieldsToSave.put("nick", nick);
            }
            // height检查比较
            if (!TextUtils.equals(profile.optString("body_height"),height)) {
                fieldsToSave.put("body_height", height);
            }
            // weight检查比较
            if (!TextUtils.equals(profile.optString("body_weight"),weight)) {
                fieldsToSave.put("body_weight", weight);
            }
        }
        // user/set carries fieldsToSave, which is sent even when empty; user/profile is appended
        // with no body or handler, and the batch is sent with a loading view.
        AppSession.getInstance().getClient().new TextRequest().append("user/set",fieldsToSave,new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object object) {
                        try {
                            // On success the four typed values are stored locally whether or not
                            // they changed; picker values were stored when chosen. The screen then
                            // closes.
                            AppSession.getInstance().getClient().putInfo("number",number);
                            AppSession.getInstance().getClient().putInfo("body_height",height);
                            AppSession.getInstance().getClient().putInfo("body_weight",weight);
                            AppSession.getInstance().getClient().putInfo("nick",nick);
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                        EditUserInfoActivity.this.finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Errors go to this activity's onError, which shows the message and leaves
                        // the screen open.
                        EditUserInfoActivity.this.onError(code, message);
                    }
                })
                .append("user/profile",null,null
                ).send(new LoadingView(this).setMessage("正在提交信息"));
    }


    private void showGenderDialog() {
        // Preselects from the shown label: anything but 男, including blank, starts on 女.
        if (sexText.getText().equals("男")){
            genderIndex = 0;
        }else {
            genderIndex = 1;
        }
        AlertDialog.Builder genderDialog =new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        genderDialog.setTitle("请选择性别");
        String[] genders = {"男", "女"};
        // Tapping an item only records the index; the confirm button applies it.
        genderDialog.setSingleChoiceItems(genders, genderIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                genderIndex=which;
            }
        });
        genderDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm always updates the label; fieldsToSave and local info change only when a
                // profile exists and its gender code differs, so choosing 男 with a stored m
                // changes nothing else.
                dialog.cancel();
                if (genderIndex == 0){
                    sexText.setText("男");
                    // 提交修改
                    if (profile!=null) {
                        if (!TextUtils.equals(profile.optString("gender"), "m")) {
                            fieldsToSave.put("gender", "m");
                            // 修改本地信息
                            try {
                                AppSession.getInstance().getClient().putInfo("gender", "m");
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                }else{
                    sexText.setText("女");
                    // 提交修改
                    if (profile!=null) {
                        if (!TextUtils.equals(profile.optString("gender"), "f")) {
                            fieldsToSave.put("gender", "f");
                            // 修改本地信息
                            try {
                                AppSession.getInstance().getClient().putInfo("gender", "f");
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                }

            }
        });
        genderDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the label and fieldsToSave as they were; genderIndex is recomputed
                // from the label when the dialog next opens.
                dialog.cancel();
            }
        });
        genderDialog.create().show();
    }

    private void showKickDialog() {
        // Preselects from the label; blank or unknown text starts on 左右脚.
        if (footText.getText().equals("左脚")){
            kickIndex = 0;
        }else if (footText.getText().equals("右脚")){
            kickIndex = 1;
        }else{
            kickIndex = 2;
        }
        AlertDialog.Builder footDialog =new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        footDialog.setTitle("请选择擅长脚");
        String[] feet = {"左脚", "右脚","左右脚"};
        footDialog.setSingleChoiceItems(feet, kickIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                kickIndex=which;
            }
        });
        footDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Index to stored code: 0 to 1 (左脚), 1 to 2 (右脚), 2 to 3 (左右脚), the mapping
                // kickLabel reverses; a code already stored is not queued.
                if (kickIndex == 0){
                    footText.setText("左脚");
                    if (profile!=null) {
                        if (!TextUtils.equals(profile.optString("kick"),"1")) {
                            fieldsToSave.put("kick", "1");
                            // 修改本地信息kick
                            try {
                                AppSession.getInstance().getClient().putInfo("kick", "1");
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                }else if (kickIndex == 1){
                    footText.setText("右脚");
                    if (profile!=null) {
                        if (!TextUtils.equals(profile.optString("kick"),"2")) {
                            fieldsToSave.put("kick", "2");
                            // 修改本地信息kick
                            try {
                                AppSession.getInstance().getClient().putInfo("kick", "2");
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                }else{
                    footText.setText("左右脚");
                    if (profile!=null) {
                        if (!TextUtils.equals(profile.optString("kick"),"3")) {
                            fieldsToSave.put("kick", "3");
                            // 修改本地信息kick
                            try {
                                AppSession.getInstance().getClient().putInfo("kick", "3");
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                }

            }
        });
        footDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        footDialog.create().show();
    }

    /**
     * Maps the stored gender code to its label, the reverse of the m/f written by
     * showGenderDialog; any other value gives blank.
     */
    private String genderLabel(String gender){
        if (gender.equals("m")){
            return "男";
        }else if(gender.equals("f")){
            return "女";
        }
        return "";
    }
    /**
     * Maps the stored kick code 1/2/3 to its label, the reverse of showKickDialog; any other value
     * gives blank.
     */
    private String kickLabel(String kick){
        if (kick.equals("1")){
            return "左脚";
        }else if(kick.equals("2")){
            return "右脚";
        }else if(kick.equals("3")){
            return "左右脚";
        }
        return "";
    }


    private void showBirthdayDialog() {
        AlertDialog.Builder birthdayDialog =new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        View view = View.inflate(this, R.layout.dialog_select_time, null);
        final DatePicker picker = (DatePicker) view.findViewById(R.id.date_picker);
        // The picker always starts at 1 January 1990 (months are zero-based), not at the stored
        // birthday, and cannot go past the current time.
        picker.init(1990, 0, 1, null);
        picker.setCalendarViewShown(false);
        picker.setMaxDate(System.currentTimeMillis());
        birthdayDialog.setView(view);
        birthdayDialog.setTitle("请选择日期");
        birthdayDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer date = new StringBuffer();
                // DatePicker months are zero-based, hence the +1: the start date 1990, 0, 1
                // formats as 1990-01-01, and the text is compared as is with the stored birthday.
                date.append(String.format("%d-%02d-%02d", picker.getYear(),picker.getMonth() + 1, picker.getDayOfMonth()));
                birthdayText.setText(date.toString());
                if (profile!=null){
                    if (!TextUtils.equals(profile.optString("birthday"),date.toString())) {
                        fieldsToSave.put("birthday", date.toString());
                        // 修改本地
                        try {
                            AppSession.getInstance().getClient().putInfo("birthday",date.toString());
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                }
                dialog.cancel();
            }
        });
        birthdayDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        birthdayDialog.show();
    }

    /**
     * Opens SelectRegionActivity through the client's table cache with a listener that receives
     * the picked node; type 1 edits the current address, type 2 the hometown.
     */
    private void pickRegion(final int type) {
        AppSession.getInstance().getClient().getTableCache().open(this, SelectRegionActivity.class, new RegionListener() {

            @Override
            public void onSelected(RegionNode node) {
                if (type==1) {
                    // 地址
                    selectedRegion = node;
                    if (profile!=null){
                        // The node id is compared with the profile's zone_id; a change is sent as
                        // region_id and stored locally under zone_id.
                        if (!TextUtils.equals(node.getId(),profile.optString("zone_id"))) {
                            fieldsToSave.put("region_id", node.getId());
                            // 修改本地
                            try {
                                AppSession.getInstance().getClient().putInfo("zone_id",node.getId());
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                    // Names from getFullName are joined with single spaces, as fillUserInfo lays
                    // them out.
                    addressText.setText(node.getFullName(new TreeNodeDisplayHook<String>() {
                        @Override
                        public String getNodeText(Node<String> node) {
                            return ((RegionNode)node).getName();
                        }

                        @Override
                        public String getJoint() {
                            return " ";
                        }
                    }));
                }else if(type==2){
                    // 老家
                    selectedHometownRegion = node;
                    if (profile!=null){
                        // The hometown node id is compared with home_town_zone_id, sent as
                        // home_region_id and stored locally under home_town_zone_id.
                        if (!TextUtils.equals(node.getId(),profile.optString("home_town_zone_id"))) {
                            fieldsToSave.put("home_region_id", node.getId());
                            // 修改本地
                            try {
                                AppSession.getInstance().getClient().putInfo("home_town_zone_id",node.getId());
                            } catch (CheckedNullPointerException e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                        }
                    }
                    hometownText.setText(node.getFullName(new TreeNodeDisplayHook<String>() {
                        @Override
                        public String getNodeText(Node<String> node) {
                            return ((RegionNode)node).getName();
                        }

                        @Override
                        public String getJoint() {
                            return " ";
                        }
                    }));
                }
            }

            @Override
            public String getSelectedId() {
                // Returns the region picked earlier on this screen for the same type; null before
                // any pick and for any type other than 1 or 2.
                return type==1 ? (selectedRegion==null ? null: selectedRegion.getId()) : ((type==2) ? (selectedHometownRegion==null ? null: selectedHometownRegion
                        .getId()): null);
            }
        }, null);
    }


    /**
     * Registers a selector over the field position table with the client's loader, then opens
     * SelectListActivity; the registration is done before the list screen is started.
     */
    private void pickFieldPosition(){
        AppSession.getInstance().getClient().getLoader().register(new Selectable() {
            @Override
            public Class<?> getDictTable() {
                return fb_dict_field_position.class;
            }

            @Override
            public CharSequence getDialogTitle() {
                return "场上位置";
            }

            @Override
            public void setValue(IdName selected) {
                selectedPosition = selected;
                if (profile!=null){
                    // Position is compared by id through optInt; the id is queued as a number but
                    // stored locally as text.
                    if (profile.optInt("field_position_id")!=selected.getId()) {
                        fieldsToSave.put("field_position_id", selected.getId());
                        // 修改本地
                        try {
                            AppSession.getInstance().getClient().putInfo("field_position_id", ""+selected.getId());
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }

                    }
                }
                positionText.setText(selected.getName());
            }

            @Override
            public int getSelectedId() {
                // Returns 0 before any position is picked on this screen.
                return selectedPosition == null ? 0 : selectedPosition.getId();
            }

            @Override
            public Integer getDefaultId() {
                return null;
            }
        });
        startActivity(new Intent(this, SelectListActivity.class));
    }
    /**
     * Same flow as pickFieldPosition over the jobs table, but the change check and the sent value
     * use the job name, not its id.
     */
    private void pickJob(){
        AppSession.getInstance().getClient().getLoader().register(new Selectable() {
            @Override
            public Class<?> getDictTable() {
                return fb_dict_jobs.class;
            }

            @Override
            public CharSequence getDialogTitle() {
                return "职业";
            }

            @Override
            public void setValue(IdName selected) {
                selectedJob = selected;
                if (profile!=null){
                    if (!TextUtils.equals(selected.getName(),profile.optString("job"))) {
                        fieldsToSave.put("job", selected.getName());
                        // 修改本地
                        try {
                            AppSession.getInstance().getClient().putInfo("job", selected.getName());
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                }
                professionText.setText(selected.getName());
            }

            @Override
            public int getSelectedId() {
                return selectedJob == null ? 0 : selectedJob.getId();
            }

            @Override
            public Integer getDefaultId() {
                return null;
            }
        });
        startActivity(new Intent(this, SelectListActivity.class));
    }

    /**
     * Same flow as pickJob over the boots table: the name is compared with the stored boots and
     * sent as text.
     */
    private void pickBoots(){
        AppSession.getInstance().getClient().getLoader().register(new Selectable() {
            @Override
            public Class<?> getDictTable() {
                return fb_dict_boots.class;
            }

            @Override
            public CharSequence getDialogTitle() {
                return "战靴";
            }

            @Override
            public void setValue(IdName selected) {
                selectedBoots = selected;
                if (profile!=null){
                    if (!TextUtils.equals(selected.getName(),profile.optString("boots"))) {
                        fieldsToSave.put("boots", selected.getName());
                        // 修改本地
                        try {
                            AppSession.getInstance().getClient().putInfo("boots", selected.getName());
                        } catch (CheckedNullPointerException e) {
                            AppSession.getInstance().getInfoHandler().handleException(e);
                        }
                    }
                }
                shoeText.setText(selected.getName());
            }

            @Override
            public int getSelectedId() {
                return selectedBoots == null ? 0 : selectedBoots.getId();
            }

            @Override
            public Integer getDefaultId() {
                return null;
            }
        });
        startActivity(new Intent(this, SelectListActivity.class));
    }



    /**
     * 清除输入框焦点
     */
    private void clearAllFocus(){
        // Clearing focus fires the focus listeners: height and weight lose the watcher and get
        // their unit back, and a blank nick shows its error.
        nameEdit.clearFocus();
        weightEdit.clearFocus();
        heightEdit.clearFocus();
    }


    @Override
    public void onSelectImage(File image) {
        // Shows the cropped file in the avatar at 60 by 60, then passes it to the client's
        // recordFiles under the face_s, face_m and face_b keys.
        Singletons.get(ImageLoader.class).getRequest(image).into(avatarImage).fitSize(60, 60).commit();
        try {
            AppSession.getInstance().getClient().recordFiles(1, image,"face_s","face_m","face_b");
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
    }

    @Override
    public void onSelectImages(List<File> images) {

    }

    @Override
    public boolean isMultiSelect() {
        // Single image only, so onSelectImages is left empty.
        return false;
    }

    @Override
    public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
        // Crop is square (aspect 1:1) with a 1125 by 1125 pixel output, keeping scale and skipping
        // face detection.
        return imageCrop.keepScale().noFaceDetection().setAspect(1,1).setOutput(1125, 1125);
    }

    @Override
    public void onError(int code, String message) {
        // Serves both as the ErrorListener callback and as the save request's error path, showing
        // the message through the info handler.
        AppSession.getInstance().getInfoHandler().showError(message);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Swaps between the display form with a unit and the edit form without: on gain the
        // watcher is added and the text cut at the first k or c, so 65kg becomes 65; on loss the
        // watcher is removed and the unit appended to non-empty text, so 175.5 becomes 175.5cm.
        switch (view.getId()){
            case R.id.et_user_weight:
                if (hasFocus){
                    addDecimalWatcher(weightEdit);
                    inputValue=weightEdit.getText().toString();
                    if (!inputValue.equals("")) {
                        int position = inputValue.indexOf("k");
                        weightEdit.setText(inputValue.substring(0, position));
                    }
                }else{
                    // The watcher is removed before kg is appended, so the suffix is added without
                    // passing through it.
                    weightEdit.removeTextChangedListener(decimalWatcher);
                    inputValue=weightEdit.getText().toString();
                    if (!inputValue.equals("")){
                        weightEdit.setText(inputValue+"kg");
                    }
                }
                break;
            case R.id.et_user_height:
                if (hasFocus){
                    addDecimalWatcher(heightEdit);
                    inputValue=heightEdit.getText().toString();
                    if (!inputValue.equals("")) {
                        int position = inputValue.indexOf("c");
                        heightEdit.setText(inputValue.substring(0, position));
                    }
                }else{
                    // The watcher is removed before cm is appended, as for weight.
                    heightEdit.removeTextChangedListener(decimalWatcher);
                    inputValue=heightEdit.getText().toString();
                    if (!inputValue.equals("")){
                        heightEdit.setText(inputValue+"cm");
                    }
                }

                break;
            default:
                break;
        }
    }
}
