/*
 * Handles Xiaomi push notifications with the same routing as MJPushReceiver. A clicked
 * notification's extra map may hold a "custom" JSON string with m_type, c_id, c_type and url. When
 * that data is missing or cannot be parsed, 0 and null are used and routing still runs. An arrived
 * notification posts an UpdateEvent on the app event bus.
 */
package cn.galleno.football.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.UpdateListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.activity.BaseActivity;
import cn.galleno.football.ui.activity.MainActivity;
import cn.galleno.football.ui.activity.MatchDetailActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.activity.MomentDetailActivity;
import cn.galleno.football.ui.activity.SplashScreenActivity;
import cn.galleno.football.ui.activity.WebActivity;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.d;

import java.util.Map;

import lib.common.model.json.JSONObject;

public class MPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		d.i(context);
		// Defaults for a null extra map, an empty "custom" or a failed parse; e.g. with no payload
		// in the background, SplashScreenActivity starts with no action, launch target 0 and a
		// null url.
		int mType = 0;
		int cId = 0;
		int cType = 0;
		String url = null;
		Map<String, String> extra = message.getExtra();
		if(extra != null){
			String customStr = extra.get("custom");
			if(!TextUtils.isEmpty(customStr)){
				try {
					JSONObject json = new JSONObject(customStr);
					mType = json.optInt("m_type", 0);
					cId = json.optInt("c_id", 0);
					cType = json.optInt("c_type", 0);
					url = json.optString("url");
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// Routed in its own try, so a failing start is caught even when the payload parsed.
		try {
			jumpActivity(context, mType, cId, cType, url);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		try {
			// Posted on every arrival, whatever the payload.
			AppSession.getInstance().getEventBus().post(new UpdateListener.UpdateEvent());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Example: in the foreground and logged in, c_type 5 with a url starts WebActivity from
	 * MainActivity with ACTION_OPEN_WEB and that url; logged out, the same data relaunches
	 * MainActivity in a cleared task with that action.
	 */
	private void jumpActivity(Context context, int mType, int cId, int cType, String url) {
		if (BaseActivity.isAppInForeground(context)) {
			BaseActivity.finishAllExcept(MainActivity.class);
			Activity mainActivity = BaseActivity.findActivity(MainActivity.class);
			if(mainActivity != null && AppSession.getInstance().isLogined()) {
				// c_type 2 saves c_id as the current team only if MainActivity is not finishing,
				// and launches nothing.
				if(cType == 2){
					if(!mainActivity.isFinishing() && mainActivity instanceof MainActivity){
						((MainActivity)mainActivity).saveCurrentTeam(cId);
					}
				}else {
					// m_type 6 launches nothing, though other activities were already finished
					// above.
					if (mType == 6) {

					} else {
						Intent intent = new Intent();
						setIntentAction(intent, cType);
						setIntentActivity(context, intent, cType);
						setIntentData(intent, cType, cId, url);
						// Started from an Activity, so no FLAG_ACTIVITY_NEW_TASK; the
						// receiver-context intents below need it.
						mainActivity.startActivity(intent);
					}
				}
			}else {
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				setIntentAction(intent, cType);
				setIntentData(intent, cType, cId, url);
				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(context, SplashScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			setIntentAction(intent, cType);
			setIntentData(intent, cType, cId, url);
			context.startActivity(intent);
		}
	}

	/**
	 * Reached only when c_type is not 2; unmatched values leave the component unset.
	 */
	private void setIntentActivity(Context context, Intent intent, int cType) {
		if(cType == 1){
			intent.setClass(context, MemberCardActivity.class);
		}else if(cType == 4){
			intent.setClass(context, MomentDetailActivity.class);
		}else if(cType == 3) {
			intent.setClass(context, MatchDetailActivity.class);
		}else if(cType == 2){
		}else if(cType ==5){
			intent.setClass(context, WebActivity.class);
		}
	}

	/**
	 * c_type 1, 3, 4, 2 and 5 map to the user card, match, moment, team switch and web actions;
	 * others set no action.
	 */
	private void setIntentAction(Intent intent, int cType) {
		if(cType == 1){
			intent.setAction(IntentKeys.ACTION_OPEN_USER_CARD);
		}else if(cType == 4){
			intent.setAction(IntentKeys.ACTION_OPEN_MOMENT);
		}else if(cType == 3) {
			intent.setAction(IntentKeys.ACTION_OPEN_MATCH);
		}else if(cType == 2){
			intent.setAction(IntentKeys.ACTION_SWITCH_TEAM);
		}else if(cType ==5){
			intent.setAction(IntentKeys.ACTION_OPEN_WEB);
		}
	}

	/**
	 * c_id and url are added on every launching path, whatever c_type is.
	 */
	private void setIntentData(Intent intent, int cType, int cId, String url) {
		intent.putExtra(IntentKeys.LAUNCH_TARGET, cId);
		intent.putExtra(IntentKeys.URL, url);
	}
}
