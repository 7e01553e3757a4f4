/* Stand-in for the ShareSDK share and sign-in SDK, which no registry serves: the result callback
 * of a Platform (see Platform for what the stand-in reports). Reads no setting. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Receives the result of a platform action (Platform.ACTION_*).
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
