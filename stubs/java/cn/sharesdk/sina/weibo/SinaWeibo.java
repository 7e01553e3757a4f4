/* Stand-in for the ShareSDK Sina Weibo platform, which no registry serves; behaves as Platform says
 * (signs in with the account of the setting stubs.share.account). */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo platform.
 */
public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
