/*
 * Shows a place passed in the intent on a map and lets the user open route directions to it in
 * Baidu Map or Amap. onCreate reads the Location, fills in the name and address, hands the MapView
 * to the shared MapManager, marks the point and starts the Baidu locator. The lifecycle methods
 * forward pause, resume and destroy to the same MapManager. Clicking the guide icon takes the
 * current fix as the origin and offers a two-button dialog, one button per map app.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.Location;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppInstallChecker;
import cn.galleno.football.model.AppSession;
import cn.galleno.map.MapManager;

import com.baidu.mapapi.map.MapView;
import com.galleno.android.lib.baidusdk.BaiduLocator;
import com.galleno.lib.dialog.TwoButtonDialog;

/**
 * 地图
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// With no Location extra, the map, the labels and the guide click are all left unset, so
		// the screen shows no point.
		location = (Location) getIntent().getSerializableExtra(IntentKeys.LOCATION);
		if (location != null) {
			findViewById(R.id.iv_guide).setOnClickListener(this);
			TextView addressNameText = (TextView) findViewById(R.id.tv_address_name);
			TextView addressInfoText = (TextView) findViewById(R.id.tv_address_info);
			MapView mapView = (MapView) findViewById(R.id.map);
			addressNameText.setText(location.getName());
			addressInfoText.setText(location.getAddress());
			// MapManager is shared through getInstance, so onPause, onResume and onDestroy forward
			// to it to keep it in step with this activity's MapView.
			MapManager.getInstance().attachMapView(mapView);
			MapManager.getInstance().showLocation(location.getLatitude(),
					location.getLongitude(), R.drawable.icon_p);
			// The locator runs from here on so that a fix may be ready when the guide icon is
			// clicked.
			BaiduLocator.getInstance().start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapManager is destroyed even when no location was shown.
		MapManager.getInstance().destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapManager.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MapManager.getInstance().onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_guide:
			// Directions need a valid fix from the locator; otherwise only a location-failed error
			// is shown.
			if (BaiduLocator.getInstance().isValidLocation()) {
				// Coordinates are captured once here, so both buttons use the fix from the moment
				// of the click.
				final double latitude = BaiduLocator.getInstance()
						.getLatitude();
				final double longitude = BaiduLocator.getInstance()
						.getLongitude();

				new TwoButtonDialog(this) {

					@Override
					protected void onSecond() {
						if (isAmapInstalled()) {
							try {
								// In the Amap route URI, slat and slon are the current fix and
								// dlat and dlon the destination, and the destination name is
								// URI-encoded; the doubles are appended as Java prints them, e.g.
								// 39.9.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("androidamap://route?sourceApplication=91钓鱼&slat="
												+ latitude
												+ "&slon="
												+ longitude
												+ "&sname=我的位置&dlat="
												+ location.getLatitude()
												+ "&dlon="
												+ location.getLongitude()
												+ "&dname="
												+ Uri.encode(location.getName())
												+ "&dev=0&m=0&t=2"));
								// The package limits the intent to Amap; any failure to start it
								// is printed and swallowed.
								intent.setPackage("com.autonavi.minimap");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								startActivity(intent);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						} else {
							AppSession.getInstance().getInfoHandler().showError("未安装该应用！");
						}

					}

					@Override
					protected void onFirst() {
						if (isBaiduMapInstalled()) {
							try {
								// The Baidu Map direction URI gives origin and destination as
								// latitude,longitude pairs plus the encoded place name, in driving
								// mode.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("bdapp://map/direction?origin=name:我的位置|latlng:"
												+ latitude
												+ ","
												+ longitude
												+ "&destination=latlng:"
												+ location.getLatitude()
												+ ","
												+ location.getLongitude()
												+ "|name:"
												+ Uri.encode(location.getName())
												+ "&mode=driving&src=绿茵时刻"));
								intent.setPackage("com.baidu.BaiduMap");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								startActivity(intent);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						} else {
							AppSession.getInstance().getInfoHandler().showError("未安装该应用！");
						}
					}

					@Override
					protected void bindButtons(Button first, Button second,
							Button cancel) {
						// The first button opens Baidu Map and the second opens Amap, matching
						// onFirst and onSecond.
						first.setText("百度地图");
						second.setText("高德地图");
					}

					@Override
					protected boolean isCancelVisible() {
						return true;
					}

				}.show();
			} else {
				AppSession.getInstance().getInfoHandler().showError("定位失败！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Installation is judged by AppInstallChecker, as for the apps that shares go through.
	 */
	private boolean isBaiduMapInstalled() {
		return AppInstallChecker.getInstance().isInstalled("com.baidu.BaiduMap");
	}

	/**
	 * Checks the same package name that the Amap intent is bound to.
	 */
	private boolean isAmapInstalled() {
		return AppInstallChecker.getInstance().isInstalled("com.autonavi.minimap");
	}

}
