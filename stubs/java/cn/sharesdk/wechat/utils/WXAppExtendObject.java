/* Stand-in for the ShareSDK WeChat utilities, which no registry serves: an app-extend payload
 * of a WXMediaMessage. Reads no setting. */
package cn.sharesdk.wechat.utils;

/**
 * App-defined data carried by a WeChat message.
 */
public class WXAppExtendObject {
    public String extInfo;
}
