/*
 * Asks the server whether a newer app version exists and, when it does, skips versions the user
 * ignored or postponed. It checks the current connection against the network type the server
 * allows, downloads the package and passes it to showUpdateTip. Choices are kept in shared
 * preferences as a JSON map from version to the server time until which that version is
 * suppressed. Subclasses supply the application, the clock, the file access and the tip UI.
 */
package com.teldetec.api.lib.core;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.galleno.lib.core.AppEnvironment;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.ResponseDispatcher;

import java.io.File;

import lib.common.model.communication.IntegratedCommunicationClient;
import lib.common.model.json.JSONObject;
import lib.common.model.resourceaccess.UrlFileAccess;
import lib.common.model.resourceaccess.UrlFileRequest;

public abstract class VersionUpdater {

	private long intervalMillis;
	private static final String IGNORED_VERSION_KEY = CacheManager.class
			.getSimpleName() + ".ignored.version";

	/**
	 * Hours become milliseconds in long arithmetic; for example, 24 gives 86,400,000. Zero or a
	 * negative value turns checkUpdate into a no-op.
	 */
	public VersionUpdater(int intervalHours) {
		this.intervalMillis = intervalHours * 60L * 60 * 1000;
	}

	protected abstract BaseAppSuite getApplication();

	protected abstract AppEnvironment getClock();

	protected abstract boolean isUpdateEnabled();

	protected abstract UrlFileAccess getFileAccess();

	protected abstract void showUpdateTip(int type, String content,
			String version, File tempFile);

	/**
	 * ignore=true stores Long.MAX_VALUE, which suppresses the version for good; false postpones it
	 * until the server time plus the interval. Neither choice removes the entry.
	 */
	public void ignoreVersion(String version, boolean ignore) {
		String ignoredVersions = getApplication().getSharedPreferences()
				.getString(IGNORED_VERSION_KEY, null);
		JSONObject json;
		if (ignoredVersions == null) {
			json = new JSONObject();
		} else {
			json = new JSONObject(ignoredVersions);
		}
		json.put(version, ignore ? Long.MAX_VALUE : getClock().getServerTime()
				+ intervalMillis);
		getApplication().getSharedPreferences().edit()
				.putString(IGNORED_VERSION_KEY, json.toString()).commit();
	}

	/**
	 * The check is appended to the caller's request and sent with it.
	 */
	public void checkUpdate(
			IntegratedCommunicationClient.TextRequest textRequest) {
		if (intervalMillis > 0) {
			textRequest.append("common/version_update", null,
					new ResponseDispatcher() {

						@Override
						protected void handleBusinessData(Object responseData) {
							JSONObject data = (JSONObject) responseData;
							if (data.optInt("is_update") != 0) {
								final String serverVersion = data
										.getString("server_version");
								String ignoredVersions = getApplication()
										.getSharedPreferences().getString(
												IGNORED_VERSION_KEY, null);
								boolean toBeIgnored = false;
								if (ignoredVersions != null) {
									JSONObject json = new JSONObject(
											ignoredVersions);
									// optLong gives 0 for an unrecorded version, so such a version
									// is never suppressed.
									if (json.optLong(serverVersion) > getClock()
											.getServerTime()) {
										toBeIgnored = true;
									}
								}
								if (!toBeIgnored) {
									NetworkInfo networkInfo = getApplication()
											.getNetworkConnectionManager()
											.getCurrentConnectedNetworkInfo();
									boolean canUpdate;
									// net_type 1: Wi-Fi or LTE, 2: Wi-Fi only, otherwise any network
									switch (data.optInt("net_type")) {
									case 1:
										canUpdate = networkInfo.isAvailable()
												&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo
														.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE);
										break;
									case 2:
										canUpdate = networkInfo.isAvailable()
												&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
										break;
									default:
										canUpdate = networkInfo.isAvailable();
										break;
									}
									if (canUpdate) {
										new UrlFileRequest() {

											@Override
											protected void onFileAvailable(
													File file) {
												showUpdateTip(data
														.optInt("tip_type"),
														data.getString("content"),
														serverVersion, file);
											}

											@Override
											public int getUpdateInterval() {
												return Integer.MAX_VALUE;
											}

											@Override
											protected void onUpdate(
													long readBytes,
													long totalBytes) {

											}

											@Override
											public void onGenerateException(
													Exception e) {
												if (e != null) {
													getApplication()
															.getInfoHandler()
															.handleException(e);
												}
											}

										}.start(getFileAccess(),
												data.getString("download"));
									}
								}
							}
						}

					}).send(null);
		}
	}

}
