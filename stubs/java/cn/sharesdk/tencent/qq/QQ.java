/* Stand-in for the ShareSDK QQ platform, which no registry serves; behaves as Platform says
 * (signs in with the account of the setting stubs.share.account). */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The QQ platform.
 */
public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
