/* Stand-in for the ShareSDK share and sign-in SDK, which no registry serves: the account a
 * Platform signed in with (see Platform for the setting it comes from). */
package cn.sharesdk.framework;

/**
 * The signed-in account of one platform; null fields mean no account.
 */
public class PlatformDb {
    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
