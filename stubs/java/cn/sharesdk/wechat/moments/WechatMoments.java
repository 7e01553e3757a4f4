/* Stand-in for the ShareSDK WeChat Moments platform, which no registry serves; behaves as Platform says
 * (signs in with the account of the setting stubs.share.account). */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat Moments platform.
 */
public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
