/*
 * Collects a new team's name, region, type, match system, home ground, kit colours, founding year
 * and logo, then posts team/create. Each value comes from its own picker. Ground, colours, year
 * and default logo return through onActivityResult by request code. Type and match system come
 * through a Selectable registered with the loader before SelectListActivity opens, and the region
 * through this activity acting as RegionListener. Album images arrive via the image-select hook,
 * which is registered in onCreate and removed in onDestroy. On success any logo file is uploaded
 * against the returned t_id, a ConfirmEvent is posted and the activity finishes.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.AppEvents;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.table.fb_dict_match_system;
import cn.galleno.football.table.fb_dict_team_type;
import cn.galleno.football.ui.dialog.LoadingView;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.dialog.TwoButtonDialog;

import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.select.SelectorHolder.Selectable;
import com.teldetec.api.lib.region.RegionListener;
import com.teldetec.api.lib.region.RegionNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lib.android.model.EditTextChecker;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.android.widget.CustomImageView;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

public class CreateTeamActivity extends BaseActivity implements
	View.OnClickListener, ErrorListener, RegionListener, ImageSelectHook,
	TreeNodeDisplayHook<String> {

	private CustomImageView iconView;
	private EditText teamNameEdit;
	private TextView addressView;
	private TextView natureView;
	private TextView locationView;
	private TextView leadingView;
	private TextView establishTimeView;
	private ImageView[] colorViews;
	private RegionNode region;
	private IdName teamType;
	private IdName matchSystem;
	/**
	 * Non-zero entries serve both as image resources for the colour views and as keys passed to
	 * ClothColorHelper. 0 marks an empty slot, and the array is null until the picker first
	 * returns.
	 */
	private int[] clothesColorIds;
	/**
	 * 0 means no year is chosen, and the year is sent only when greater than 0.
	 */
	private int createYear;
	/**
	 * Ground JSON from SelectGroundActivity; court_name is read from it for the label and the
	 * request.
	 */
	private JSONObject court;
	/**
	 * Set either by an album pick or by saving a chosen default icon. It is uploaded only after
	 * the team is created.
	 */
	private File logoFile;

	private StringMatcher nameMatcher;
	private int logoResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team);

		// One slot per kit colour view; onActivityResult fills them from the left.
		colorViews = new ImageView[3];

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_finish).setOnClickListener(this);
		findViewById(R.id.iv_address_go).setOnClickListener(this);
		findViewById(R.id.iv_nature_go).setOnClickListener(this);
		findViewById(R.id.iv_location_go).setOnClickListener(this);
		findViewById(R.id.iv_leading_go).setOnClickListener(this);
		findViewById(R.id.iv_color_go).setOnClickListener(this);
		findViewById(R.id.iv_establish_go).setOnClickListener(this);

		iconView = (CustomImageView) findViewById(R.id.iv_icon);
		iconView.setOnClickListener(this);
		teamNameEdit = (EditText) findViewById(R.id.et_team_name);
		addressView = (TextView) findViewById(R.id.tv_address);
		natureView = (TextView) findViewById(R.id.tv_nature);
		locationView = (TextView) findViewById(R.id.tv_location);
		leadingView = (TextView) findViewById(R.id.tv_leading);
		establishTimeView = (TextView) findViewById(R.id.tv_establish_time);
		colorViews[0] = (ImageView) findViewById(R.id.iv_color1);
		colorViews[1] = (ImageView) findViewById(R.id.iv_color2);
		colorViews[2] = (ImageView) findViewById(R.id.iv_color3);

		// With this hook registered, album picks made in BaseSelectImageActivity reach
		// onSelectImage.
		Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(
			this);

		// An empty name or one of 21 characters shows the error; 1 to 20 characters pass.
		nameMatcher = new StringMatcher()
			.length(1, 20, new StringMatcher.OnViolationListener() {
				@Override
				public void onViolate() {
					AppSession.getInstance().getInfoHandler().showError("球队名不能为空且长度不超过20");
				}
			});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the hook so album results no longer reach this finished activity.
		Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(
			this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_back:
			// The back icon always asks for confirmation, whatever has been entered.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("取消创建")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CreateTeamActivity.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			break;

		case R.id.tv_finish:
			// Checks run in the order name, region, type. The first failure shows its message and
			// stops.
			if (Singletons.get(EditTextChecker.class)
				.check(teamNameEdit, nameMatcher).isPass()) {
				if (region == null) {
					AppSession.getInstance().getInfoHandler().showError("必须选择所在地");
					return;
				}
				if (teamType == null) {
					AppSession.getInstance().getInfoHandler().showError("必须选择球队性质");
					return;
				}

				JSONObject params = new JSONObject()
					.put("full_name", teamNameEdit.getText().toString())
					.put("region_id", region.getId())
					.put("team_type_id", teamType.getId());

				// Builds the comma-joined colour list. For example, ids {a, 0, b} append "A," and
				// "B,", and trimming the last comma leaves "A,B". If every entry is 0, the field
				// is omitted.
				StringBuilder builder = new StringBuilder();
				if (clothesColorIds != null) {
					for (int color : clothesColorIds) {
						if (color != 0)
							builder.append(ClothColorHelper.getInstance()
								.getClothColor(color).getId())
								.append(',');
					}
					if (builder.length() > 0) {
						builder.deleteCharAt(builder.length() - 1);
						params.put("clothes_color_id", builder.toString());
					}
				}
				// When a ground was picked, its name and id are sent with the request.
				if (court != null) {
					params.put("court_name", court.getString("court_name"));
					if (court.optString("court_id") == null)
						params.put("court_id", 0);
					else
						params.put("court_id", court.optInt("court_id"));
				}
				if (matchSystem != null)
					params.put("match_system_id", matchSystem.getId());
				// The year is sent as a string, and only when one was chosen.
				if (createYear > 0)
					params.put("create_year", createYear + "");

				AppSession.getInstance().getClient().new TextRequest()
					.append("team/create", params, new AsyncResponseHandler() {
						@Override
						protected void handleBusinessData(Object res) {
							JSONObject info = (JSONObject) res;
							// The upload has to wait for the response because it needs the new
							// team's t_id, which is parsed from a string.
							if (logoFile != null)
								AppSession.getInstance().getClient().publishFiles(3,
									Integer.parseInt(info.getString("t_id")),
									new File[] { logoFile });

							try {
								AppSession.getInstance().getEventBus().post(new AppEvents.ConfirmEvent());
							} catch (Exception e) {
								AppSession.getInstance().getInfoHandler().handleException(e);
							}
							CreateTeamActivity.this.finish();
						}

						@Override
						public void onError(int errCode, String errMsg) {
							CreateTeamActivity.this.onError(errCode, errMsg);
						}
					}).send(new LoadingView(this).setMessage("正在创建球队"));
			}

			break;
		case R.id.iv_icon:
			// Default icons return through request 7 in onActivityResult. An album image instead
			// arrives through onSelectImage, so that activity is started without a request code.
			new TwoButtonDialog(this) {

				@Override
				protected void bindButtons(Button first, Button second,
					Button third) {
					first.setText("从默认图标选择");
					second.setText("从本地相册选择");
				}

				@Override
				protected boolean isCancelVisible() {
					return true;
				}

				@Override
				protected void onFirst() {
					CreateTeamActivity.this.startActivityForResult(new Intent(CreateTeamActivity.this,
						SelectDefaultLogoActivity.class), 7);
				}

				@Override
				protected void onSecond() {
					CreateTeamActivity.this.startActivity(new Intent(CreateTeamActivity.this,
						BaseSelectImageActivity.class));
				}
			}.show();

			break;
		// The activity passes itself as RegionListener, and the choice arrives in onSelected.
		case R.id.iv_address_go:
			// 所在地选择
			AppSession.getInstance().getClient().getTableCache()
				.open(this, SelectRegionActivity.class, this, null);
			break;
		case R.id.iv_nature_go:
			// The callback is registered before the list screen opens. The chosen item comes back
			// through setValue.
			AppSession.getInstance().getClient().getLoader()
				.register(new Selectable() {
					@Override
					public void setValue(IdName selectedItem) {
						teamType = selectedItem;
						natureView.setText(selectedItem.getName());
					}

					@Override
					public Class<?> getDictTable() {
						return fb_dict_team_type.class;
					}

					@Override
					public CharSequence getDialogTitle() {
						return "性质";
					}

					@Override
					public int getSelectedId() {
						return teamType == null ? 0 : teamType.getId();
					}

					@Override
					public Integer getDefaultId() {
						return null;
					}
				});
			startActivity(new Intent(this, SelectListActivity.class));
			break;
		// Request code 5; the chosen ground comes back as a JSON string.
		case R.id.iv_location_go:
			// 默认球场选择
			startActivityForResult(new Intent(this, SelectGroundActivity.class),
				5);

			break;
		case R.id.iv_leading_go:
			// Same pattern as the type picker: the choice comes back through setValue, and
			// getSelectedId reports 0 when nothing is chosen.
			AppSession.getInstance().getClient().getLoader()
				.register(new Selectable() {
					@Override
					public void setValue(IdName selectedItem) {
						matchSystem = selectedItem;
						leadingView.setText(selectedItem.getName());
					}

					@Override
					public Class<?> getDictTable() {
						return fb_dict_match_system.class;
					}

					@Override
					public CharSequence getDialogTitle() {
						return "主打赛制";
					}

					@Override
					public int getSelectedId() {
						return matchSystem == null ? 0 : matchSystem.getId();
					}

					@Override
					public Integer getDefaultId() {
						return null;
					}
				});
			startActivity(new Intent(this, SelectListActivity.class));
			break;
		case R.id.iv_color_go:
			// 球队服颜色
			Intent intent = new Intent(this, SelectClothesActivity.class);
			// Passes the current ids so the picker starts from them; on first open this is null.
			intent.putExtra(IntentKeys.CLOTHES_IDS, clothesColorIds);
			startActivityForResult(intent, 3);
			break;

		// Request code 4, with the current year passed in (0 when unset).
		case R.id.iv_establish_go:
			// 成立时间选择
			startActivityForResult(
				new Intent(this, SelectYearActivity.class).putExtra(
					IntentKeys.SELECTED_YEAR, createYear), 4);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The codes here match those used in onClick: 3 colours, 4 year, 5 ground, 7 default logo.
		// A result other than RESULT_OK leaves the state unchanged.
		if (requestCode == 3) {
			// 返回队服选项
			if (resultCode == RESULT_OK) {
				clothesColorIds = data
					.getIntArrayExtra(IntentKeys.CLOTHES_IDS);
				// Positive ids are packed to the left and the remaining views are cleared. For
				// example, {0, a, b} shows a, b and an empty third view. This relies on at most
				// three positive entries.
				int index = 0;
				for (int color : clothesColorIds) {
					if (color > 0) {
						colorViews[index].setImageResource(color);
						index++;
					}
				}
				for (; index < colorViews.length; index++)
					colorViews[index].setImageResource(0);
			}
		} else if (requestCode == 4) {
			// 成立时间
			if (resultCode == RESULT_OK) {
				// The label shows the year followed by 年.
				createYear = data.getIntExtra(IntentKeys.SELECTED_YEAR, 0);
				establishTimeView.setText(createYear + "年");
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				court = new JSONObject(data.getStringExtra(IntentKeys.COURT));
				locationView.setText(court.getString("court_name"));
			}
		} else if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
				// 0 means no icon was returned, and then nothing changes.
				logoResId = data.getIntExtra(IntentKeys.LOGO_RES, 0);
				if (logoResId != 0) {
					iconView.setImageResource(logoResId);
					// 默认图标存为文件
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
						logoResId);
					// The default icon is written as logo.png under getStoragePath, replacing any
					// earlier copy, so it can be uploaded like an album image.
					String path = getStoragePath() + "/";
					File file = new File(path, "logo.png");
					if (file.exists())
						file.delete();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						boolean written;
						try {
							// logoFile is set only when compress reports success. On failure or an
							// exception, any earlier logoFile stays.
							written = bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.flush();
						} finally {
							fos.close();
						}
						if (written)
							logoFile = new File(path + "logo.png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onSelectImage(File file) {
		// An album pick replaces any saved default icon and is previewed at 60 by 60.
		this.logoFile = file;
		Singletons.get(ImageLoader.class).getRequest(file).into(iconView)
			.fitSize(60f, 60f).commit();
	}

	@Override
	public void onSelectImages(List<File> files) {
	}

	@Override
	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
		// The crop is square, with output at 180 by 180.
		return imageCrop.keepScale().noFaceDetection().setAspect(1, 1)
			.setOutput(180, 180);
	}

	@Override
	public void onSelected(RegionNode data) {
		region = data;
		// getFullName receives this activity as its display hook, so getJoint and getNodeText
		// shape the text shown.
		addressView.setText(data.getFullName(this));
	}

	@Override
	public String getSelectedId() {
		// Null while no region is chosen.
		return region == null ? null : region.getId();
	}

	@Override
	public String getJoint() {
		// Node names are joined with a single space.
		return " ";
	}

	@Override
	public String getNodeText(Node<String> node) {
		return ((RegionNode) node).getName();
	}

	@Override
	public void onError(int errCode, String errMsg) {
		AppSession.getInstance().getInfoHandler().showError(errMsg);
	}

	// 获取外部存储根目录的路径，不可用时取应用内部目录
	public String getStoragePath() {
		File sdcardDir = null;

		// 判断sdcard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);

		// When external storage is not mounted, the app's internal files directory is used.
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}

		return sdcardDir == null ? getFilesDir().toString() : sdcardDir.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press always asks for confirmation and is consumed. Repeats and other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("取消创建")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CreateTeamActivity.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
