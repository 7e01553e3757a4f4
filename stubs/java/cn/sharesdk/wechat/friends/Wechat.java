/* Stand-in for the ShareSDK WeChat platform, which no registry serves; behaves as Platform says
 * (signs in with the account of the setting stubs.share.account). */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat platform.
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
