package cn.galleno.football.model;

import android.content.Context;
import android.content.Intent;

import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.EventSubscriberI;
import cn.galleno.football.ui.activity.TipDialogActivity;

import com.galleno.lib.core.AppEnvironment;
import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.core.VersionUpdater;

import java.io.File;

import lib.common.model.resourceaccess.FileHashMapper;
import lib.common.model.resourceaccess.UrlFileAccess;

/**
 * Downloads the APK of a new version that VersionUpdater finds, into the cache root's "apk"
 * folder, then opens TipDialogActivity to offer its install. A version put off ("later") is not
 * offered again for a day; an ignored one never.
 */
public class ApkDownloader extends VersionUpdater {

    private UrlFileAccess fileAccess;

    public ApkDownloader() {
        super(24);
    }

    /**
     * Ends the tip of version downloadKey: ignored for good, or put off for a day.
     */
    public void dismiss(String downloadKey, boolean ignore) {
        ignoreVersion(downloadKey, ignore);
    }

    @Override
    protected BaseAppSuite getApplication() {
        return AppSession.getInstance();
    }

    @Override
    protected AppEnvironment getClock() {
        return AppSession.getInstance().getClient();
    }

    @Override
    protected boolean isUpdateEnabled() {
        return true;
    }

    @Override
    protected synchronized UrlFileAccess getFileAccess() {
        if (fileAccess == null) {
            fileAccess = new UrlFileAccess(new FileHashMapper(
                    new File(getApplication().getCacheRoot(), "apk")));
        }
        return fileAccess;
    }

    @Override
    protected void showUpdateTip(int type, String content, String version, File tempFile) {
        Context context = getApplication().getContext();
        context.startActivity(new Intent(context, TipDialogActivity.class)
                .putExtra(IntentKeys.TIP_EVENT, new EventSubscriberI.ApkDownloadEvent(type, content,
                        tempFile.getAbsolutePath(), version))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
