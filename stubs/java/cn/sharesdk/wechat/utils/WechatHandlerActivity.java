/* Stand-in for the ShareSDK WeChat utilities, which no registry serves: the activity WeChat
 * opens with its requests. There is no WeChat client here, so nothing calls the hooks. Reads no
 * setting. */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Base of the app's WeChat entry activity.
 */
public class WechatHandlerActivity extends Activity {
    /** WeChat asks the app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    /** WeChat asks the app to show a message. */
    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
