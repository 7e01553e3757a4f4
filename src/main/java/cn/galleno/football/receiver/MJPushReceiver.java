/*
 * Turns JPush broadcasts into navigation. An opened notification clears all notifications, and its
 * extra JSON gives m_type, c_id, c_type and url for jumpActivity. With the app in the foreground
 * and a logged-in MainActivity, it switches team or opens a detail screen from MainActivity.
 * Otherwise it restarts MainActivity, or SplashScreenActivity in the background, in a cleared
 * task. A received notification posts an UpdateEvent; a received custom message is ignored.
 */
package cn.galleno.football.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
import cn.jpush.android.api.JPushInterface;

import lib.common.model.json.JSONObject;

public class MJPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPushInterface.clearAllNotifications(context);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject json = null;
			try {
				// Catching Throwable prints a malformed payload or a failed activity start instead
				// of crashing the receiver.
				json = new JSONObject(extra);
				int mType = json.optInt("m_type");
				int cId = json.optInt("c_id");
				int cType = json.optInt("c_type");
				String url = json.optString("url");
				jumpActivity(context, mType, cId, cType, url);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			try {
				AppSession.getInstance().getEventBus().post(new UpdateListener.UpdateEvent());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private void jumpActivity(Context context, int mType, int cId, int cType, String url) {
		if (BaseActivity.isAppInForeground(context)) {
			BaseActivity.finishAllExcept(MainActivity.class);
			Activity mainActivity = BaseActivity.findActivity(MainActivity.class);
			if(mainActivity != null && AppSession.getInstance().isLogined()) {
				// c_type 2 only saves c_id as MainActivity's current team; nothing is launched.
				if(cType == 2){
					if(!mainActivity.isFinishing() && mainActivity instanceof MainActivity){
						((MainActivity)mainActivity).saveCurrentTeam(cId);
					}
				}else {
					// Example: m_type 3, c_type 4, c_id 17 start MomentDetailActivity with
					// ACTION_OPEN_MOMENT and 17 as launch target; m_type 6 launches nothing.
					if (mType == 6) {

					} else {
						Intent intent = new Intent();
						setIntentAction(intent, cType);
						setIntentActivity(context, intent, cType);
						setIntentData(intent, cType, cId, url);
						// Started from an Activity, so no FLAG_ACTIVITY_NEW_TASK is needed, unlike
						// the receiver-context intents below.
						mainActivity.startActivity(intent);
					}
				}
			}else {
				// Without login or a MainActivity, the action and extras ride on MainActivity's
				// intent instead of a detail class.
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
	 * other values set no action.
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
