/*
 * Guide shown after sign-up, where a new user sets a nickname, a shirt number, an avatar and a
 * field position before entering the app. The form is prefilled from the client's cached user
 * info. An avatar picked in BaseSelectImageActivity comes back through the
 * BackgroundImageSelectHandler hook to onSelectImage. A position picked in SelectListActivity
 * arrives in setValue, because this activity registers itself with the client's loader as the
 * Selectable. Submitting validates the name and number, sends user/set and then user/profile in
 * one request, and on success opens MainActivity. Any login change sends the user to EntryActivity
 * instead.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoginNavigator;
import cn.galleno.football.table.fb_dict_field_position;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.event.LoginSubscriber;
import com.galleno.lib.core.AsyncResponseHandler;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.select.SelectorHolder.Selectable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import lib.android.model.EditTextChecker;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.widget.CircleImageView;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.json.JSONObject;

public class RegisterGuideActivity extends BaseActivity implements View.OnClickListener,
		ErrorListener, ImageSelectHook,
		LoginSubscriber,
		Selectable {
	private EditText clothesNumberInput;
	private EditText nameInput;
	private CircleImageView headImage;
	private TextView positionText;
	/**
	 * Position chosen through the dict list. It is null until setValue runs; while it is null, no
	 * field_position_id is sent and getSelectedId reports 0.
	 */
	private IdName selectedPosition;

	/**
	 * nameMatcher allows 1 to 20 characters and numberMatcher 0 to 2 characters; each one shows
	 * its own error when violated.
	 */
	private StringMatcher nameMatcher, numberMatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_guide);
		MatchHelper.registerEventBus(this);

		nameInput = (EditText) findViewById(R.id.et_name);
		headImage = (CircleImageView) findViewById(R.id.iv_head);
		headImage.setOnClickListener(this);

		// Registers this activity as the hook, so an image picked in BaseSelectImageActivity comes
		// back through onSelectImage; the hook is removed again in onDestroy.
		Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(this);
		findViewById(R.id.enter_football_time).setOnClickListener(this);
		positionText = (TextView) findViewById(R.id.tv_position);
		positionText.setOnClickListener(this);
		clothesNumberInput = (EditText) findViewById(R.id.et_clothes_number);

		try {
			// Prefills the form from the cached user info. A CheckedNullPointerException anywhere
			// in this block is handed to the InfoHandler, and the fields not yet filled stay
			// empty.
			JSONObject json = AppSession.getInstance().getClient().getUserInfo();
			if (json.has("nick"))
				nameInput.setText(json.getString("nick"));
			// When a face URL is present, the camera badge is hidden and the avatar loads at 90x90
			// with the default face as its placeholder.
			String faceUrl = json.optString("face_s");
			if (faceUrl != null && faceUrl.length() > 0) {
				findViewById(R.id.iv_camera).setVisibility(View.GONE);
				Singletons.get(ImageLoader.class).getRequest(faceUrl)
						.into(headImage)
						.placeholder(R.drawable.face_default)
						.fitSize(90, 90)
						.commit();
			}
			if (json.has("field_position"))
				positionText.setText(json.getString("field_position"));
			// The number is copied only when it reads as a positive int, so a value of 0 or a
			// missing value leaves the field empty.
			if (json.optInt("number") > 0)
				clothesNumberInput.setText(json.getString("number"));
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		nameMatcher = new StringMatcher().length(1, 20, new StringMatcher.OnViolationListener() {
			@Override
			public void onViolate() {
				AppSession.getInstance().getInfoHandler().showError("用户名不能为空且长度不超过20");
			}
		});
		numberMatcher = new StringMatcher().length(0, 2, new StringMatcher.OnViolationListener() {
			@Override
			public void onViolate() {
				AppSession.getInstance().getInfoHandler().showError("球衣号码不能多于2位数");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the event-bus registration made in onCreate and detaches the image hook, so this
		// destroyed activity receives no further events or images.
		AppSession.getInstance().getEventBus().unregister(this);
		Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_head:
				startActivity(new Intent(this, BaseSelectImageActivity.class));
				break;
			case R.id.tv_position:
				// The dict selector must point at this activity before the list opens, so the pick
				// arrives in setValue.
				AppSession.getInstance().getClient().getLoader().register(this);
				startActivity(new Intent(this, SelectListActivity.class));
				break;
			case R.id.enter_football_time:
				// Both checks must pass; a failing check ends the click here and nothing is sent.
				if (!Singletons.get(EditTextChecker.class).check(nameInput, nameMatcher).isPass() ||
						!Singletons.get(EditTextChecker.class).check(clothesNumberInput, numberMatcher).isPass())
					return;
				String nickname = nameInput.getText().toString();
				JSONObject jsonObject = new JSONObject()
						.put("nick", nickname)
						.put("number", clothesNumberInput.getText());
				if (selectedPosition != null)
					jsonObject.put("field_position_id", selectedPosition.getId());
				// Queues user/set with the new profile, followed by user/profile, in one request
				// sent behind a loading dialog; only user/set has a response handler.
				AppSession.getInstance().getClient().new TextRequest()
						.append("user/set", jsonObject, (RequestDataHook) new AsyncResponseHandler() {
							// On success this logs the NewUserRegister analytics event, dismisses
							// the guide in the navigator, opens MainActivity and finishes this
							// screen.
							@Override
							protected void handleBusinessData(Object responseData) {
								MobclickAgent.onEvent(RegisterGuideActivity.this, "NewUserRegister");
								Singletons.get(LoginNavigator.class).dismissGuide();
								RegisterGuideActivity.this.startActivity(new Intent(RegisterGuideActivity.this, MainActivity.class));
								RegisterGuideActivity.this.finish();
							}
						}.bindTo(this).setErrorCallback(this))
						.append("user/profile", null, null)
						.send(new LoadingView(this).setMessage("正在提交信息"));
				break;
		}
	}

	@Override
	public void onSelectImage(File file) {
		// Shows the picked file at once and hides the camera badge, then passes it to the client's
		// recordFiles with the name array {"face"}.
		Singletons.get(ImageLoader.class).getRequest(file).into(headImage)
				.placeholder(R.drawable.face_default).fitSize(90, 90).commit();
		findViewById(R.id.iv_camera).setVisibility(View.GONE);

		try {
			AppSession.getInstance().getClient().recordFiles(1, file, new String[]{"face"});
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
	}

	@Override
	public void onSelectImages(List<File> list) {

	}

	@Override
	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
		// The crop is forced square at a 1:1 aspect, with a 1125 by 1125 output.
		return imageCrop.keepScale().noFaceDetection().setAspect(1, 1).setOutput(1125, 1125);
	}

	@Override
	public Integer getDefaultId() {
		return null;
	}

	@Override
	public Class<?> getDictTable() {
		// These Selectable methods configure the list opened from tv_position: the field-position
		// dict table, the dialog title and the current id.
		return fb_dict_field_position.class;
	}

	@Override
	public CharSequence getDialogTitle() {
		return "场上位置";
	}

	@Override
	public void setValue(IdName position) {
		selectedPosition = position;
		positionText.setText(position.getName());
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		AppSession.getInstance().getInfoHandler().showError(errorMessage);
	}

	@Override
	public int getSelectedId() {
		// 0 stands for no position selected yet.
		return selectedPosition == null ? 0 : selectedPosition.getId();
	}

	@Override
	public void onLoginChanged(LoginSubscriber.LoginEvent event) {
		// Any login change sends the user back to EntryActivity and closes this guide.
		startActivity(new Intent(this, EntryActivity.class));
		finish();
	}
}
