/*
 * Lets the user fill in a formal match challenge: the rival, the time, the court, the colors for
 * both teams, an event name and a note. Each "go" icon first registers a callback in the
 * ResultHolder singleton and then starts a selection activity. That callback writes the chosen
 * value into the matching view and into an id field. The fields rivalId, courtId, teamClothesId,
 * rivalClothesId and matchTime (in seconds) are the shared state: getParams turns them into
 * request JSON and getData copies them into a BattleInfo. bindData fills the form from a
 * BattleInfo, but only once the views exist. setTimeLocked must run before onCreateView to lock
 * the time row.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.BattleInfo;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ResultHolder;
import cn.galleno.football.ui.activity.SelectHistoryGroundActivity;
import cn.galleno.football.ui.activity.SelectHistoryRivalActivity;
import cn.galleno.football.ui.activity.SelectRivalClothesActivity;
import cn.galleno.football.ui.activity.SelectTeamClothesActivity;

import com.lzj.iostiempicker.TimePickerDialog;

import java.util.Calendar;

import lib.common.entity.CheckedNullPointerException;
import lib.common.model.json.JSONObject;

/**
 * 邀战
 */
public class MatchFormalFragment extends BaseFragment implements View.OnClickListener, TimePickerDialog.OnTimeChangedListener {

    /**
     * Set only through setTimeLocked(). It is read when the view is created and when the time row
     * is tapped.
     */
    private TextView rivalText;
    private TextView timeText;
    private TextView addressText;
    private EditText matchNameEdit;
    private EditText noteEdit;
    /**
     * Zero means the rival name was typed by the user rather than picked from history, and
     * getParams then sends 0 as battle_t_id.
     */
    private int rivalId;
    /**
     * getParams sends court_id only when this is positive; otherwise it sends the typed court
     * name.
     */
    private int courtId;
    private ImageView teamClothesImage;
    private ImageView rivalClothesImage;
    private BattleInfo matchData;
    /**
     * Stays 0 until a color is chosen; bindData overwrites it only with a positive id.
     */
    private int teamClothesId;
    private int rivalClothesId;
    private View timeArrow;
    /**
     * Set by setTimeLocked. When true, onCreateView hides the time arrow and onClick ignores taps
     * on the time row.
     */
    private boolean readOnly;
    /**
     * Stored in seconds since the epoch. onTimeChanged divides the picker's milliseconds by 1000,
     * and the value is multiplied back by 1000 before it is given to the picker or formatted.
     */
    private long matchTime;
    private View rootView;

    /**
     * setTimeLocked() must be called before the view is created. The time arrow is only toggled
     * here and is not updated afterwards.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_formal_match, container, false);
        rivalText  = (TextView) rootView.findViewById(R.id.tv_rival);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        // The team's home court fills the address only for a logged-in user. A
        // CheckedNullPointerException from getString goes to the info handler, so view creation
        // still completes.
        if(AppSession.getInstance().isLogined()){
            try {
                String courtName = AppSession.getInstance().getClient().getTeamInfo().getString("court_name");
                addressText.setText(courtName);
            } catch (CheckedNullPointerException e) {
                AppSession.getInstance().getInfoHandler().handleException(e);
            }
        }
        matchNameEdit = (EditText) rootView.findViewById(R.id.et_match_name);
        noteEdit = (EditText) rootView.findViewById(R.id.et_note);
        timeArrow = rootView.findViewById(R.id.iv_time);
        teamClothesImage = (ImageView) rootView.findViewById(R.id.iv_color1);
        rivalClothesImage = (ImageView) rootView.findViewById(R.id.iv_color1_rival);
        rootView.findViewById(R.id.iv_rival_go).setOnClickListener(this);
        rootView.findViewById(R.id.iv_time_go).setOnClickListener(this);
        rootView.findViewById(R.id.iv_address_go).setOnClickListener(this);
        rootView.findViewById(R.id.iv_clothes_go).setOnClickListener(this);
        rootView.findViewById(R.id.iv_clothes_rival_go).setOnClickListener(this);

        // This is evaluated once, so a later setTimeLocked call does not change the arrow.
        if(readOnly){
            timeArrow.setVisibility(View.GONE);
        }else{
            timeArrow.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rival_go:
                // The callback must be registered before the activity starts so the selection
                // screen can deliver its result. When fromUser is true, data is a typed String and
                // rivalId is reset to 0, so an earlier id is not sent with the new name; otherwise
                // data is a history record.
                ResultHolder.getInstance().setResult(null, new ResultHolder.ResultCallback() {
                    @Override
                    public void onResult(boolean fromUser, Object data) {
                        if (fromUser) {
                            String rivalTeamName = (String) data;
                            rivalText.setText(rivalTeamName);
                            rivalId = 0;
                        } else {
                            JSONObject object = (JSONObject) data;
                            rivalText.setText(object.getString("battle_t_name"));
                            // Prefers t_id and falls back to battle_t_id when optInt returns 0 for
                            // t_id.
                            rivalId = object.optInt("t_id");
                            if (rivalId == 0) {
                                rivalId = object.optInt("battle_t_id");
                            }
                        }
                        hideKeyboard();
                    }
                });
                Intent intent = new Intent(getActivity(), SelectHistoryRivalActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_time_go:
                if(!readOnly){
                    TimePickerDialog picker = new TimePickerDialog(
                            getActivity());
                    picker.setOnTimeChangedListener(this);
                    picker.setCyclic(true);
                    // Non-empty time text means matchTime was already set by onTimeChanged or
                    // bindData, so the picker reopens at that time in milliseconds.
                    if (timeText.getText().length() > 0) {
                        picker.setTime(matchTime * 1000);
                    }else{
                        // late in the evening: default to 20:00 of the next day
                        Calendar tempCal = Calendar.getInstance();
                        // The test matches 21:00 and later. For example, at 21:30 the picker opens
                        // at 20:00 the next day. At 20:59 or earlier, setTime is not called and
                        // the picker keeps its own default.
                        if(tempCal.get(Calendar.HOUR_OF_DAY) > 20){
                            tempCal.add(Calendar.DATE,1);
                            tempCal.set(Calendar.HOUR_OF_DAY,20);
                            tempCal.set(Calendar.MINUTE,0);
                            picker.setTime(tempCal.getTimeInMillis());
                        }
                    }
                    picker.show();
                }
                break;
            case R.id.iv_address_go:
                // Same pattern as the rival row. A typed place (fromUser) resets courtId to 0, so
                // getParams falls back to court_name; a history record supplies both the name and
                // court_id.
                ResultHolder.getInstance().setResult(null, new ResultHolder.ResultCallback() {
                    @Override
                    public void onResult(boolean fromUser, Object data) {
                        if (fromUser) {
                            String poi = (String) data;
                            addressText.setText(poi);
                            courtId = 0;
                        } else {
                            JSONObject object = (JSONObject) data;
                            addressText.setText(object.getString("court_name"));
                            courtId = object.getInt("court_id");
                        }
                        hideKeyboard();
                    }
                });
                Intent intent2 = new Intent(getActivity(), SelectHistoryGroundActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_clothes_go:
                // Stays null if team info is missing or clothes_color_id is empty; for example
                // "3,5" becomes {"3","5"}. This array is the payload handed to the team-color
                // screen through ResultHolder.
                String[] colorId = null;
                try {
                    String colors = AppSession.getInstance().getClient().getTeamInfo().getString("clothes_color_id");
                    if(!TextUtils.isEmpty(colors)){
                        colorId = colors.split(",");
                    }
                } catch (CheckedNullPointerException e) {
                    AppSession.getInstance().getInfoHandler().handleException(e);
                }
                ResultHolder.getInstance().setResult(colorId, new ResultHolder.ResultCallback() {
                    @Override
                    public void onResult(boolean fromUser, Object data) {
                        // The result is unboxed to an int id, and ClothColorHelper maps it to a
                        // drawable resource.
                        teamClothesId = (int)data;
                        teamClothesImage.setImageResource(ClothColorHelper.getInstance().getClothDrawable(teamClothesId));
                    }
                });
                Intent intent3 = new Intent(getActivity(), SelectTeamClothesActivity.class);
                startActivity(intent3);
                break;
            case R.id.iv_clothes_rival_go:
                ResultHolder.getInstance().setResult(null, new ResultHolder.ResultCallback() {
                    @Override
                    public void onResult(boolean fromUser, Object data) {
                        rivalClothesId = (int) data;
                        System.out.println("cloth="+rivalClothesId);
                        rivalClothesImage.setImageResource(ClothColorHelper.getInstance().getClothDrawable(rivalClothesId));
                    }
                });
                Intent intent4 = new Intent(getActivity(), SelectRivalClothesActivity.class);
                startActivity(intent4);
                break;
        }
    }
    @Override
    public JSONObject getParams() {
        // match_type_id is always "1" here. The clothes ids are sent even when they are still 0.
        JSONObject o = new JSONObject().put("t_id", MatchHelper.getTeamId())
                .put("match_type_id", "1")
                .put("match_time", matchTime)
                .put("clothes_color_id", teamClothesId)
                .put("remarks", noteEdit.getText().toString())
                .put("battle_clothes_color_id", rivalClothesId)
                .put("event_name",matchNameEdit.getText().toString().trim());
        // Exactly one of court_id or court_name is put into the request.
        if(courtId > 0){
            o.put("court_id", courtId);
        }else{
            o.put("court_name", addressText.getText().toString().trim());
        }
        // Both ids are compared as strings, so the check does not depend on the numeric type
        // returned by getTeamId. On a match the error is shown and null is returned in place of
        // the params built above.
        if((rivalId+"").equals(MatchHelper.getTeamId()+"")){
            AppSession.getInstance().getInfoHandler().showError("不能选择自己为对手");
            return null;
        }
        o.put("battle_t_id",rivalId);
        o.put("battle_t_name",rivalText.getText().toString().trim());
        return o;
    }

    @Override
    public void bindData(Object object){
        // A null argument is replaced by an empty BattleInfo, so the getters below always have an
        // object to read from.
        if(object == null){
            matchData = new BattleInfo();
        }else{
            matchData = (BattleInfo)object;
        }
        // rivalText is null before onCreateView has run; in that case only matchData is stored and
        // no view is filled.
        if(rivalText != null){
            rivalText.setText(matchData.getBattleTeamName());
            // Only positive ids replace the current rivalId, courtId and clothes ids, so a
            // BattleInfo without them keeps the earlier values.
            if(matchData.getBattleTeamId() > 0){
                rivalId = matchData.getBattleTeamId();
            }
            addressText.setText(matchData.getCourtName());
            if(matchData.getCourtId() > 0){
                courtId = matchData.getCourtId();
            }
            noteEdit.setText(matchData.getRemarks());
            long tempMatchTime = matchData.getMatchTime();
            if(tempMatchTime > 0){
                matchTime = tempMatchTime;
                // The pattern gives a two-digit month and day followed by 24-hour HH:MM. %< reuses
                // the same millisecond argument for each part.
                timeText.setText(String.format("%tm月%<td日 %<tR", tempMatchTime * 1000));
            }
            int tempClothesId = matchData.getClothesColorId();
            if(tempClothesId > 0){
                teamClothesId = tempClothesId;
                teamClothesImage.setImageResource(ClothColorHelper.getInstance().getClothDrawable(teamClothesId));
            }
            int tempBattleClothesId = matchData.getBattleClothesColorId();
            if(tempBattleClothesId > 0){
                rivalClothesId = tempBattleClothesId;
                rivalClothesImage.setImageResource(ClothColorHelper.getInstance().getClothDrawable(rivalClothesId));
            }
            matchNameEdit.setText(matchData.getEventName());
        }
    }

    @Override
    public boolean hasData() {
        // Checks run in order: rival, then time, then address. Only the first missing one shows
        // its error before false is returned.
        String rival = rivalText.getText().toString().trim();
        if(rival.length() > 0){
            String time = timeText.getText().toString();
            if(time.length() > 0){
                String address = addressText.getText().toString().trim();
                if(address.length() > 0){
                    return true;
                }else{
                    AppSession.getInstance().getInfoHandler().showError("请选择场地！");
                }
            }else{
                AppSession.getInstance().getInfoHandler().showError("请选择时间！");
            }
        }else{
            AppSession.getInstance().getInfoHandler().showError("请选择对手！");
        }

        return false;
    }

    @Override
    public boolean isUnchanged() {
        // getData first copies the current fields into matchData. The form counts as unchanged
        // when the result equals a freshly built empty BattleInfo.
        getData();
        return matchData.isSameBattle(new BattleInfo());
    }

    @Override
    public Object getData() {
        // Creates matchData when bindData was never called.
        if(matchData == null){
            matchData = new BattleInfo();
        }
        matchData.setRemarks(noteEdit.getText().toString().trim());
        matchData.setEventName(matchNameEdit.getText().toString().trim());
        matchData.setBattleClothesColorId(rivalClothesId);
        matchData.setClothesColorId(teamClothesId);
        matchData.setCourtName(addressText.getText().toString().trim());
        matchData.setCourtId(courtId);
        matchData.setBattleTeamName(rivalText.getText().toString().trim());
        matchData.setMatchTime(matchTime);
        matchData.setBattleTeamId(rivalId);
        return matchData;
    }

    @Override
    public void onTimeChanged(Long time) {
        // layout_message is looked up in the host activity. It is visible only when the chosen
        // time is later than now; a past or current time hides it.
        if(getActivity().findViewById(R.id.layout_message) != null){
            getActivity().findViewById(R.id.layout_message).setVisibility(
                    time <= System.currentTimeMillis() ? View.GONE : View.VISIBLE);
        }
        // Truncates to whole seconds; for example 1,700,000,000,999 ms becomes 1,700,000,000 s.
        matchTime = time/1000;
        timeText.setText(String.format("%tm月%<td日 %<tR", time));
    }

    @Override
    public void setTimeLocked(boolean readOnly){
        // Only stores the flag; onCreateView and onClick read it later.
        this.readOnly = readOnly;
    }
}
