/*
 * Composes a post of text, picked images and an optional court, then publishes it with a
 * "moment/publish" request, uploading the images once the reply supplies the new post's m_id. A
 * DragLayout slides the AbstractImagePicker panel up; its callbacks and the picker's callbacks
 * switch between the tool row and the bar/footer layouts and adjust the photo strip's bottom
 * margin. Picked images arrive through onSelectImages because the activity registers itself with
 * BackgroundImageSelectHandler from onCreate until onDestroy. The activity also supplies preview
 * data to ImagePreviewActivity and shares the text and first image through ShareManager.
 */
package cn.galleno.football.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AbstractImagePicker;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.FbImagePreviewHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.widget.DragLayout;
import cn.sharesdk.framework.Platform;

import com.galleno.android.lib.sharesdk.ShareManager;
import com.galleno.lib.core.AsyncResponseHandler;

import java.io.File;
import java.util.List;

import lib.android.util.CommonUtils;
import lib.android.util.ViewUtil;
import lib.android.view.image.preview.PreviewImageData;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PublishActivity extends BaseActivity
		implements TextWatcher, View.OnClickListener, View.OnTouchListener, ShareManager.ShareCallback, PreviewImageData,ImageSelectHook {
	
	//Widget
	private LinearLayout selectedPhotoContainer;
	private HorizontalScrollView photoScrollView;
	private EditText contentInput;
	private ImageView groundIcon;
	private DragLayout dragLayout;
	private RelativeLayout barLayout, footerLayout;
	private LinearLayout toolLayout,bottomLayout;
	private TextView publishButton;

	/**
	 * Index of the thumbnail last tapped; getInitialPosition hands it to the preview.
	 */
	private int selectedImagePosition;
	private AbstractImagePicker mediaSelector;
	/**
	 * Null until the first selection; each onSelectImages call replaces the whole list.
	 */
	private List<File> selectedFiles;
	/**
	 * Set only by a successful result for request code 5; sent as court_id when non-empty.
	 */
	private String courtId;
	/**
	 * 1 adds t_id and uploads with kind 5, 2 adds e_id and uploads with kind 7; any other value
	 * (default 0) adds neither and uploads no files.
	 */
	private int publishType;
	private String eventId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		publishType = getIntent().getIntExtra(IntentKeys.EXTRA_TYPE, 0);
		eventId = getIntent().getStringExtra(IntentKeys.EVENT_ID);
		ImageView headView = (ImageView) findViewById(R.id.iv_head);
		// The avatar comes from the current user's face_s; a CheckedNullPointerException from
		// missing user info is reported and the screen continues without it.
		try {
			Singletons.get(ImageLoader.class)
					.getRequest(AppSession.getInstance().getClient().getUserInfo().getString("face_s"))
					.into(headView).placeholder(R.drawable.face_default).fitSize(31, 31).commit();
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		findViewById(R.id.iv_camera).setOnClickListener(this);
		dragLayout = ((DragLayout) findViewById(R.id.my_drag_layout));
		// onOpen shows the bar and footer and hides the tool row; onClose only clears the
		// photo-strip margin, because the tool row is restored by restoreToolbar or onTouch.
		dragLayout.setDragStatusListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
				barLayout.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
				toolLayout.setVisibility(View.GONE);

			}

			@Override
			public void onClose() {
				resetScrollMargin();
			}

			@Override
			public void onDrag(float percent) {
			}
		});

		barLayout = (RelativeLayout) findViewById(R.id.bar_layout);
		barLayout.setVisibility(View.GONE);
		footerLayout = (RelativeLayout) findViewById(R.id.footer);
		footerLayout.setVisibility(View.GONE);
		toolLayout = (LinearLayout) findViewById(R.id.tool_ll);

		groundIcon = (ImageView) findViewById(R.id.iv_ground);
		groundIcon.setOnClickListener(this);
		findViewById(R.id.iv_sync_wb).setOnClickListener(this);
		findViewById(R.id.iv_sync_wx).setOnClickListener(this);

		publishButton = (TextView) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		selectedPhotoContainer = (LinearLayout) findViewById(R.id.selected_photo_container);
		contentInput = (EditText) findViewById(R.id.et_content);
		contentInput.addTextChangedListener(this);
		contentInput.setOnTouchListener(this);
		photoScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
		Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(this);;
		// onPanelHeightChanged sets the drag range to the window dimension minus twice the panel
		// height and lifts the photo strip by the same doubled height, e.g. 1920 and 300 give
		// range 1320 and margin 600.
		mediaSelector = new AbstractImagePicker(this) {

			@Override
			protected void onPanelHeightChanged(int scrollHeight) {
				dragLayout.setRange(CommonUtils.getWindowDimension(false) - scrollHeight * 2);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) photoScrollView
						.getLayoutParams();
				params.bottomMargin = scrollHeight * 2;
				photoScrollView.setLayoutParams(params);
			}

			@Override
			protected void onPickerShown() {
				// A picker shown while the drag layout is not fully open is dismissed at once.
				if (dragLayout.getStatus() != DragLayout.DragStatus.OPEN)
					mediaSelector.dismissPicker();

			}

			@Override
			protected void onPickerDismissed() {
				// Dismissing the picker while the layout is open returns the screen to the tool
				// row.
				if (dragLayout.getStatus() == DragLayout.DragStatus.OPEN) {
					restoreToolbar();
				}

			}

		};

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Confirmation is asked only when text or thumbnails would be lost.
			if (!contentInput.getText().toString().isEmpty() || selectedPhotoContainer.getChildCount() != 0) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("取消创建发布信息")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewUtil.hideKeyboard(PublishActivity.this);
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
				finish();
				ViewUtil.hideKeyboard(this);
			}
			break;
		case R.id.iv_camera:
			hideKeyboard(v);
			dragLayout.open();
			break;
		case R.id.iv_ground:
			// Request code 5 is the one onActivityResult reads the court from.
			startActivityForResult(new Intent(PublishActivity.this, SelectGroundActivity.class), 5);
			break;
		case R.id.iv_sync_wx:
			// Blank text becomes a single space; the first selected file is shared as the image,
			// otherwise the image URL is a single space.
			String text = contentInput.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				text = " ";
			}

			Platform.ShareParams param = new Platform.ShareParams();
			param.setTitle(text);
			param.setText(text);
			if (selectedFiles != null && selectedFiles.size() > 0)
				param.setImagePath(selectedFiles.get(0).getPath());
			else
				param.setImageUrl(" ");
			param.setShareType(Platform.SHARE_IMAGE);
			ShareManager.getInstance().shareParamsToWechatMoments(param, this);
			break;
		case R.id.iv_sync_wb:
			String weiboText = contentInput.getText().toString().trim();
			if (TextUtils.isEmpty(weiboText)) {
				weiboText = " ";
			}
			Platform.ShareParams paramwb = new Platform.ShareParams();
			paramwb.setText(weiboText);
			if (selectedFiles != null && selectedFiles.size() > 0)
				paramwb.setImagePath(selectedFiles.get(0).getPath());
			ShareManager.getInstance().shareParamsToWeibo(paramwb, this);
			break;
		case R.id.btn_publish:
			JSONObject object = new JSONObject();
			// The 140-character limit is checked first; longer text shows an error and sends no
			// request.
			if (contentInput.getText().length() > 140) {
				AppSession.getInstance().getInfoHandler().showError("发布文字不能超过140个字符");
				return;
			}
			if (contentInput.getText().length() > 0)
				object.put("content", contentInput.getText().toString());
			if (selectedFiles != null && selectedFiles.size() > 0)
				object.put("pic_num", selectedFiles.size());
			if (courtId != null && courtId.length() > 0)
				object.put("court_id", courtId);
			// A post needs text or at least one picture; a court alone sends nothing and shows no
			// message.
			if (object.has("pic_num") || object.has("content")) {
				object.put("type", 1);
				if (publishType == 1)
					object.put("t_id", MatchHelper.getTeamId());
				else if (publishType == 2)
					object.put("e_id", eventId);
				// A LoadingView is shown while the request runs. On success m_id is parsed with
				// Integer.parseInt, which throws NumberFormatException on a non-numeric id; the
				// TypeEvent is then posted and the activity closes.
				AppSession.getInstance().getClient().new TextRequest().append("moment/publish", object,
						new AsyncResponseHandler() {
							@Override
							protected void handleBusinessData(Object obj) {
								if (selectedFiles != null && selectedFiles.size() > 0) {
									JSONObject object = (JSONObject) obj;
									if (publishType == 1)
										AppSession.getInstance().getClient().publishFiles(5,
												Integer.parseInt(object.getString("m_id")),
												selectedFiles.toArray(new File[selectedFiles.size()]));
									else if (publishType == 2)
										AppSession.getInstance().getClient().publishFiles(7,
												Integer.parseInt(object.getString("m_id")),
												selectedFiles.toArray(new File[selectedFiles.size()]));
								}

								try {
									AppSession.getInstance().getEventBus().post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
								} catch (Exception e) {
									AppSession.getInstance().getInfoHandler().handleException(e);
								}
								PublishActivity.this.finish();
							}
						}).send(new LoadingView(this).setMessage("正在发布"));
			}
			break;
		case R.id.btn_back:
			restoreToolbar();
			break;
		}

	}

	/**
	 * Shared by btn_back, the picker-dismiss callback and the back key to return from the picker
	 * to the tool row.
	 */
	private void restoreToolbar() {
		resetScrollMargin();
		barLayout.setVisibility(View.GONE);
		toolLayout.setVisibility(View.VISIBLE);
		dragLayout.close();

	}

	private void resetScrollMargin() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (photoScrollView.getLayoutParams());
		// The layout params are set again only when the margin actually changes, so a margin
		// already at zero triggers no relayout.
		if (params.bottomMargin != 0) {
			params.bottomMargin = 0;
			photoScrollView.setLayoutParams(params);
		}
	}

	@Override
	public void onSelectImage(File image) {
	}

	@Override
	public void onSelectImages(List<File> images) {
		// Each call rebuilds every thumbnail; the loop index is copied into a final local so each
		// click listener opens the preview at its own image.
		selectedFiles = images;
		selectedPhotoContainer.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.view_publish_selected_image, selectedPhotoContainer,
					false);
			selectedPhotoContainer.addView(view);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedImagePosition = position;
					// The preview reads from this activity: getCount counts thumbnails and
					// getImage reads selectedFiles, which agree because both are filled here.
					Singletons.get(FbImagePreviewHandler.class).setData(PublishActivity.this);
					startActivity(new Intent(PublishActivity.this, ImagePreviewActivity.class));
	            }
			});
			Singletons.get(ImageLoader.class).getRequest(images.get(i)).into(imageView)
					.placeholder(R.drawable.p_default).fitSize(50, 50).commit();
		}
		// The thumbnail count changed, so the publish button state may change too.
		updatePublishButton();
	}

	@Override
	public boolean isMultiSelect() {
		return true;
	}

	@Override
	public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open picker first; otherwise it finishes directly or asks to confirm
		// discarding. Returning true keeps the default back handling from running.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (dragLayout.getStatus() == DragLayout.DragStatus.OPEN) {
				restoreToolbar();
			} else {
				if (contentInput.getText().toString().isEmpty() && selectedPhotoContainer.getChildCount() == 0)
					finish();
				else
					new AlertDialog.Builder(this).setTitle("提示").setMessage("取消发布")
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
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updatePublishButton();
	}

	private void updatePublishButton() {
		// Enabled only when there is text or at least one thumbnail; otherwise greyed and made
		// non-clickable.
		if (contentInput.getText().toString().isEmpty() && selectedPhotoContainer.getChildCount() == 0) {
			publishButton.setBackgroundResource(R.drawable.bg_gray_boarder272a2d);
			publishButton.setTextColor(getResources().getColor(R.color.COLOR_GRAY45484d));
			publishButton.setClickable(false);
		} else {
			publishButton.setBackgroundResource(R.drawable.bg_blue);
			publishButton.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
			publishButton.setClickable(true);
		}
	}

	@Override
	public int getCount() {
		return selectedPhotoContainer.getChildCount();
	}

	@Override
	public int getInitialPosition() {
		return selectedImagePosition;
	}

	@Override
	public String getThumb(int position) {
		return null;
	}

	@Override
	public String getImage(int position) {
		return selectedFiles.get(position).getAbsolutePath();
	}

	@Override
	public void delete(int position) {
	}

	@Override
	public void initPhotoView(PhotoView view, int position, Activity activity) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The court arrives as a JSON string in the COURT extra. Every result is then also passed
		// to the picker, so its camera or gallery results still reach it.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			groundIcon.setImageResource(R.drawable.ico_field_s2);
			courtId = new JSONObject(data.getStringExtra(IntentKeys.COURT))
					.getString("court_id");
		}
		mediaSelector.handleActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onShareComplete() {
		AppSession.getInstance().getInfoHandler().showMessage("分享成功");
		
	}

	@Override
	public void onShareCancel() {
		AppSession.getInstance().getInfoHandler().showMessage("分享失败");
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dragLayout.getStatus() != DragLayout.DragStatus.CLOSE) {
			dragLayout.setStatus(DragLayout.DragStatus.CLOSE);
			resetScrollMargin();
			barLayout.setVisibility(View.GONE);
			toolLayout.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			return true;
		}
		return false;
	}

}
