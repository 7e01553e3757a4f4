/*
 * Stand-in for the ShareSDK share and third-party sign-in SDK, which no registry serves. A plain
 * stand-in: showUser signs in at once with the account from the setting stubs.share.account
 * ("<uid>,<name>[,<token>]", default "10001,Tester"; the token defaults to "token-<uid>") and
 * share completes with the params it was given. Results reach the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One sign-in and share target. The account is kept in memory until removeAccount.
 */
public abstract class Platform {
    /** Action code of showUser results. */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of share results. */
    public static final int ACTION_SHARE = 9;
    /** Share type of an image share. */
    public static final int SHARE_IMAGE = 2;
    /** Share type of a web page share. */
    public static final int SHARE_WEBPAGE = 4;

    private static final String ACCOUNT_SETTING = "stubs.share.account";
    private static final String DEFAULT_ACCOUNT = "10001,Tester";

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private String userName;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The signed-in account; its fields are null while there is none. */
    public PlatformDb getDb() {
        return db;
    }

    /** Whether an account is signed in. */
    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount() {
        db.userId = null;
        db.token = null;
        userName = null;
    }

    /** There is no client app to hand sign-in to, so this changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in with the setting's account if none is signed in, then reports the user info
     * ("id" and "nickname") as ACTION_USER_INFOR. The account argument is ignored.
     */
    public void showUser(String account) {
        if (!isValid()) {
            String[] parts = System.getProperty(ACCOUNT_SETTING, DEFAULT_ACCOUNT).split(",", 3);
            db.userId = parts[0].trim();
            userName = parts.length > 1 ? parts[1].trim() : db.userId;
            db.token = parts.length > 2 ? parts[2].trim() : "token-" + db.userId;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("id", db.userId);
        info.put("nickname", userName);
        complete(ACTION_USER_INFOR, info);
    }

    /** Reports ACTION_SHARE with the values that were set on params. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>(params.values));
    }

    private void complete(final int action, final HashMap<String, Object> result) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, action, result);
            }
        });
    }

    /**
     * What to share, kept by key ("text", "title", "imageUrl", ...).
     */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
