/*
 * Collects the time, court, clothes colour and remarks for a training match and hands them back as
 * request parameters or as a BattleInfo. onCreateView builds the views and pre-fills the court
 * from the team info. onClick either opens the time picker or registers a ResultHolder callback
 * and then starts a selection activity, whose result is written back into the fields. bindData
 * loads an existing BattleInfo into the views, while hasData, getParams, getData and isUnchanged
 * read the current state back out. matchTime is stored in seconds, and a courtId of 0 means the
 * typed court name is used instead of an id.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import cn.galleno.football.ui.activity.SelectTeamClothesActivity;

import com.lzj.iostiempicker.TimePickerPopup;

import java.util.Calendar;

import lib.common.entity.CheckedNullPointerException;
import lib.common.model.json.JSONObject;

public class MatchTrainFragment extends BaseFragment implements View.OnClickListener,
		TimePickerPopup.OnTimeChangedListener {

	private View rootView;
	private ImageView clothesImage;
	private TextView timeText;
	private EditText noteEdit;
	private TextView addressText;

	private View timeRow;

	private BattleInfo model;
	private TimePickerPopup timePicker;

	/**
	 * Seconds since the epoch; stays 0 until the picker reports a time or bindData supplies a
	 * positive one.
	 */
	private long matchTime;
	/**
	 * Stays 0 until a colour is picked or bound; bindData only overwrites it with a positive id.
	 */
	private int clothesColorId;
	/**
	 * A positive value is a court chosen from history; 0 means the court is the free text shown in
	 * addressText.
	 */
	private int courtId;
	private boolean timeFixed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_training_match, container, false);
		clothesImage = (ImageView) rootView.findViewById(R.id.iv_color1);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		addressText = (TextView) rootView.findViewById(R.id.tv_address);

		try {
			// If the team info lookup fails, the failure goes to the info handler and the address
			// is left empty.
			String courtName = AppSession.getInstance().getClient().getTeamInfo()
					.getString("court_name");
			addressText.setText(courtName);
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		noteEdit = (EditText) rootView.findViewById(R.id.et_note);

		timeRow = rootView.findViewById(R.id.iv_time);

		rootView.findViewById(R.id.iv_time_go).setOnClickListener(this);
		rootView.findViewById(R.id.iv_address_go).setOnClickListener(this);
		rootView.findViewById(R.id.iv_clothes_go).setOnClickListener(this);

		timePicker = new TimePickerPopup(getActivity());

		// Visibility is applied only here, so setTimeLocked must run before the view is created
		// to hide the row. onClick checks timeFixed again.
		if (timeFixed)
			timeRow.setVisibility(View.GONE);
		else
			timeRow.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_time_go:
			if (timeFixed)
				return;

			timePicker.setOnTimeChangedListener(this);
			timePicker.setCyclic(true);
			// Non-empty time text means a time was picked or bound, so the picker reopens at that
			// time, converted back from seconds to milliseconds.
			if (timeText.getText().length() > 0)
				timePicker.setTime(matchTime * 1000);
			else {
				// after 20:00 the picker starts at 20:00 of the next day
				Calendar calendar = Calendar.getInstance();
				// Only hours 21 to 23 qualify: at 21:15 the picker opens at 20:00 the next day,
				// but at 20:30 the hour equals 20 and the picker keeps its own default.
				if (calendar.get(Calendar.HOUR_OF_DAY) > 20) {
					calendar.add(Calendar.DATE, 1);
					calendar.set(Calendar.HOUR_OF_DAY, 20);
					calendar.set(Calendar.MINUTE, 0);
					timePicker.setTime(calendar.getTimeInMillis());
				}
			}

			timePicker.show();

			break;
		case R.id.iv_address_go: {
			// The callback is stored before startActivity so the selection screen can deliver its
			// result here; no option list is passed for courts.
			ResultHolder.getInstance().setResult(null,
					new ResultHolder.ResultCallback() {
				@Override
				public void onResult(boolean fromUser, Object selected) {
					if (fromUser) {
						addressText.setText((String) selected);
						// When fromUser is true, selected is taken as free text. courtId is reset
						// to 0 so getParams sends court_name instead of a stale court_id.
						courtId = 0;
					} else {
						// A non-user result is a history entry carrying both the court name and
						// its id.
						JSONObject jsonObject = (JSONObject) selected;
						addressText.setText(jsonObject
								.getString("court_name"));
						courtId = jsonObject.getInt("court_id");
					}
					hideKeyboard();
				}
			});
			startActivity(new Intent(getActivity(),
					SelectHistoryGroundActivity.class));
		}
			break;
		case R.id.iv_clothes_go:

			String clothesIds = null;
			try {
				clothesIds = AppSession.getInstance().getClient().getTeamInfo()
						.getString("clothes_color_id");
			} catch (CheckedNullPointerException e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}

			// The team's colour ids arrive as one comma-separated string, e.g. "2,5" becomes
			// {"2","5"}; an empty or missing string passes null.
			ResultHolder.getInstance().setResult(TextUtils.isEmpty(clothesIds) ? null
                    : clothesIds.split(","), new ResultHolder.ResultCallback() {
						@Override
						public void onResult(boolean fromUser, Object selected) {
							// The selection screen reports the chosen colour as an Integer id.
							clothesColorId = (Integer) selected;
							clothesImage.setImageResource(ClothColorHelper.getInstance()
									.getClothDrawable(clothesColorId));
						}
					});
			startActivity(new Intent(getActivity(),
					SelectTeamClothesActivity.class));

			break;
		}
	}

	@Override
	public JSONObject getParams() {
		// match_type_id is always "3" here; match_time goes out in seconds.
		JSONObject params = new JSONObject().put("t_id",
				MatchHelper.getTeamId()).put("match_type_id",
						"3").put("match_time",
								matchTime).put("clothes_color_id", clothesColorId)
				.put("remarks", noteEdit.getText().toString());
		// Exactly one of court_id or court_name is sent, depending on whether a history court is
		// selected.
		if (courtId > 0)
			params.put("court_id", courtId);
		else
			params.put("court_name", addressText.getText().toString()
					.trim());

		return params;
	}

	@Override
	public void bindData(Object data) {
		// A null argument still yields a model, so getData and isUnchanged never see a null model
		// after binding.
		if (data == null)
			model = new BattleInfo();
		else
			model = (BattleInfo) data;

		addressText.setText(model.getCourtName());

		// A model without a court id keeps any courtId already set in this fragment.
		if (model.getCourtId() > 0)
			courtId = model.getCourtId();

		noteEdit.setText(model.getRemarks());

		long matchTime = model.getMatchTime();
		if (matchTime > 0) {
			this.matchTime = matchTime;
			// The seconds are scaled to milliseconds for the formatter, giving month, day and
			// 24-hour time, e.g. "03月15日 19:30".
			timeText.setText(String.format("%tm月%<td日 %<tR", matchTime * 1000));
		}

		int colorId = model.getClothesColorId();
		if (colorId > 0) {
			clothesColorId = colorId;
			clothesImage
			.setImageResource(ClothColorHelper.getInstance()
					.getClothDrawable(colorId));
		}
	}

	@Override
	public boolean hasData() {
		// Time is checked before court, so only the first missing field is reported.
		if (timeText.getText().length() > 0) {
			if (addressText.getText().toString().trim().length() > 0)
				return true;
			else {
				AppSession.getInstance().getInfoHandler().showError("请选择场地！");
				return false;
			}
		} else {
			AppSession.getInstance().getInfoHandler().showError("请选择时间！");
			return false;
		}
	}

	@Override
	public Object getData() {
		// Also creates the model when bindData was never called; the null checks cover calls made
		// before the views exist.
		if (model == null)
			model = new BattleInfo();
		model.setMatchTime(matchTime);
		if (addressText == null)
			model.setCourtName("");
		else
			model.setCourtName(addressText.getText().toString().trim());
		model.setCourtId(courtId);
		model.setClothesColorId(clothesColorId);
		if (noteEdit == null)
			model.setRemarks("");
		else
			model.setRemarks(noteEdit.getText().toString().trim());

		return model;
	}

	@Override
	public void onTimeChanged(Long time) {
		// The host activity's message layout is shown only for times still in the future.
		if (getActivity().findViewById(R.id.layout_message) != null)
			getActivity().findViewById(R.id.layout_message).setVisibility(
					time <= System.currentTimeMillis() ? View.GONE : View.VISIBLE);
		// The picker reports milliseconds, but matchTime is kept in seconds, e.g.
		// 1,700,000,000,000 ms is stored as 1,700,000,000; onClick multiplies it back by 1000
		// before reopening the picker.
		matchTime = time / 1000;
		timeText.setText(String.format("%tm月%<td日 %<tR", time));
	}

	@Override
	public boolean isUnchanged() {
		// getData first copies the current fields into the model, which is then compared with a
		// freshly built BattleInfo.
		getData();
		return model.isSameBattle(new BattleInfo());
	}

	@Override
	public void setTimeLocked(boolean locked) {
		timeFixed = locked;
	}

}
