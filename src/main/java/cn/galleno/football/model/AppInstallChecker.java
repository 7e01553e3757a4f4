/*
 * Holds one shared instance that answers whether a package is installed by asking the session
 * context's package manager for that package's info; the three named checks pass fixed package
 * names to isInstalled.
 */
package cn.galleno.football.model;

import android.content.pm.PackageManager;

/**
 * Tells whether the apps that shares, third-party logins and map routes go through are installed.
 */
public class AppInstallChecker {

    private static final AppInstallChecker INSTANCE = new AppInstallChecker();

    public static AppInstallChecker getInstance() {
        return INSTANCE;
    }

    public boolean isWechatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public boolean isQqInstalled() {
        return isInstalled("com.tencent.mobileqq");
    }

    public boolean isWeiboInstalled() {
        return isInstalled("com.sina.weibo");
    }

    public boolean isInstalled(String packageName) {
        try {
            AppSession.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
