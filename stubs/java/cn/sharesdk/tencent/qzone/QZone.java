/* Stand-in for the ShareSDK QZone platform, which no registry serves; behaves as Platform says
 * (signs in with the account of the setting stubs.share.account). */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * The QZone platform.
 */
public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
