/*
 * Handles requests that WeChat sends through ShareSDK's handler activity. A "get message" request
 * relaunches this app's launch intent. A "show message" request carrying an app-extend payload
 * displays its extInfo in a toast.
 */
package cn.galleno.football.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity{
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage message) {
		startActivity(this.getPackageManager()
				.getLaunchIntentForPackage(getPackageName()));
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage message) {
		if (message != null && message.mediaObject != null && (message.mediaObject instanceof WXAppExtendObject))
		{
			WXAppExtendObject extendObject = (WXAppExtendObject)message.mediaObject;
			// Only app-extend payloads are shown, as a short toast.
			Toast.makeText(WXEntryActivity.this, extendObject.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
