/*
 * Shows a bottom sheet with four share targets built on ShareManager. Each target first checks
 * that its app is installed, and if not shows an error and returns while the dialog stays open.
 * Otherwise it sends the content stored by setShareContent, with this dialog as the result
 * callback, and the dialog dismisses. setShareContent has to be called before a target is tapped,
 * or null fields are shared.
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.galleno.football.R;
import cn.galleno.football.model.AppInstallChecker;
import cn.galleno.football.model.AppSession;

import com.galleno.android.lib.sharesdk.ShareManager;

public class ShareDialog extends Dialog implements View.OnClickListener, ShareManager.ShareCallback{

    private String title, summary, url, content;
    private Bitmap thumbnail;
    private boolean imageOnly = false;

    public ShareDialog(Context context) {
        super(context, R.style.ShareDialogStyle);
        setContentView(R.layout.dialog_share);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        findViewById(R.id.iv_share_weixin).setOnClickListener(this);
        findViewById(R.id.iv_share_wxmoment).setOnClickListener(this);
        findViewById(R.id.iv_share_weibo).setOnClickListener(this);
        findViewById(R.id.iv_share_qq).setOnClickListener(this);

        Window window = this.getWindow();
        window.getAttributes().width = context.getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_share_weixin:
                if (!AppInstallChecker.getInstance().isWechatInstalled()) {
                    AppSession.getInstance().getInfoHandler().showError("请先在手机上安装微信");
                    return;
                }

                // An empty title or summary is replaced with a single space. The fields themselves
                // are overwritten, so later shares also see the space.
                if (TextUtils.isEmpty(title)) title = " ";
                if (TextUtils.isEmpty(summary)) summary = " ";

                ShareManager.getInstance().shareToWechat(title, summary, url, content, thumbnail, this);
                break;
            case R.id.iv_share_wxmoment:

                if (!AppInstallChecker.getInstance().isWechatInstalled()) {
                    AppSession.getInstance().getInfoHandler().showError("请先在手机上安装微信");
                    return;
                }
                if (TextUtils.isEmpty(title)) title = " ";
                if (TextUtils.isEmpty(summary)) summary = " ";
                ShareManager.getInstance().shareToWechatMoments(title, summary, url, content,thumbnail, this);
                break;
            case R.id.iv_share_weibo:

                if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                    AppSession.getInstance().getInfoHandler().showError("请先在手机上安装新浪微博");
                    return;
                }
                // Weibo text is summary, a space, then content, skipping any empty part. With a
                // thumbnail only the image and text are shared and url is dropped.
                String text = "";
                if (!TextUtils.isEmpty(summary)) text += summary;
                text += " ";
                if (!TextUtils.isEmpty(content)) text += content;
                if (thumbnail != null) {
                    ShareManager.getInstance().shareBitmapToWeibo(text, thumbnail, this);
                    break;
                }
                ShareManager.getInstance().shareTextToWeibo(text, url, null, this);
                break;
            case R.id.iv_share_qq:
                if (!AppInstallChecker.getInstance().isQqInstalled()) {
                    AppSession.getInstance().getInfoHandler().showError("请先在手机上安装QQ");
                    return;
                }

                // In image-only mode only the thumbnail goes to QQ, with no title, summary or url.
                if (imageOnly) {
                    ShareManager.getInstance().shareImageToQQ(null, null, thumbnail, this);
                    break;
                }
                if (TextUtils.isEmpty(title)) title = " ";
                if (TextUtils.isEmpty(summary)) summary = " ";
                ShareManager.getInstance().shareToQQ(title, summary, url, content, thumbnail, this);
                break;
        }
        // Reached only after a share call was made. The not-installed branches return early and
        // skip this.
        dismiss();
    }

    public void setShareContent(String title, String summary, String url, Bitmap thumbnail, String content){
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.thumbnail = thumbnail;
        this.content = content;
    }

    public void setImageOnly(boolean onlyImage) {
        this.imageOnly = onlyImage;
    }

    /**
     * ShareManager calls these callbacks after a share finishes or is cancelled, and each shows a
     * message through the session's info handler.
     */
    @Override
    public void onShareComplete() {
        AppSession.getInstance().getInfoHandler().showMessage("分享成功");
    }

    @Override
    public void onShareCancel() {
        AppSession.getInstance().getInfoHandler().showMessage("分享失败");
    }
}
