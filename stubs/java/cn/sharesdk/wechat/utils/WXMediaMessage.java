/* Stand-in for the ShareSDK WeChat utilities, which no registry serves: the message that
 * WeChat hands to WechatHandlerActivity. Reads no setting. */
package cn.sharesdk.wechat.utils;

/**
 * A message from WeChat; mediaObject holds its payload, e.g. a WXAppExtendObject.
 */
public class WXMediaMessage {
    public Object mediaObject;
}
