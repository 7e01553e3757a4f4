package cn.galleno.football.media;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.chat.ChatMessageAdapter;

import com.hyphenate.chat.EMMessage;

import java.io.File;

import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;
import lib.common.model.resourceaccess.UrlFileRequest;

/**
 * Shared rules of the team screens: the current team and the user's place in it, the labels of
 * match states, member roles and positions, the kind of a chat row, the event bus, the file cache
 * and saving a picture to the gallery.
 */
public final class MatchHelper {

    /** The role_id of a plain member, who gets no role badge. */
    private static final int ROLE_MEMBER = 5;

    private MatchHelper() {
    }

    /**
     * The id of the current team, as the user's preferences hold it under CURRENT_TEAM; 0 when
     * none is chosen.
     */
    public static int getTeamId() {
        return AppSession.getInstance().getUserPreferences().getInt(IntentKeys.CURRENT_TEAM, 0);
    }

    /**
     * The team/show parameters of the current team, {"t_id": id}; with the path they also key the
     * cached copy.
     */
    public static JSONObject buildTeamQuery() {
        return new JSONObject().put("t_id", getTeamId());
    }

    /**
     * Whether the logged-in user is an admin of the current team (is_admin 1 in its cached
     * team/show); false while that is not loaded.
     */
    public static boolean isAdmin() {
        try {
            return AppSession.getInstance().getClient().getTeamInfo().optInt("is_admin") == 1;
        } catch (CheckedNullPointerException e) {
            return false;
        }
    }

    /**
     * Whether the team is the experience team the user entered from the team guide
     * (EXPERIENCE_JOINED), which they leave with the back button. A team the user administers,
     * such as one they created, never is.
     */
    public static boolean isJoinVerified(JSONObject teamData) {
        return AppSession.getInstance().getUserPreferences().getBoolean(IntentKeys.EXPERIENCE_JOINED, false)
                && teamData.optInt("is_admin") != 1;
    }

    /**
     * Registers the subscriber on the event bus; its caller unregisters it when it closes. A
     * failure goes to the info handler.
     */
    public static void registerEventBus(Object subscriber) {
        try {
            AppSession.getInstance().getEventBus().register(subscriber);
        } catch (Exception e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
    }

    /**
     * Shows the label of a match state: 1 sign-up open, 2 in progress, 3 finished and waiting for
     * its result, 4 result recorded. Other states hide the label.
     */
    public static void setMatchStatus(TextView view, int state) {
        String[] labels = {"报名中", "进行中", "待确认", "已结束"};
        if (state >= 1 && state <= labels.length) {
            view.setText(labels[state - 1]);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a member's team role on the badge of that role: captain and vice-captain, coach,
     * team leader, any other role as fans. A plain member (role 5), no role or no name hides the
     * badge.
     */
    public static void setRoleBadge(TextView view, int roleId, String roleName) {
        if (roleId <= 0 || roleId == ROLE_MEMBER || TextUtils.isEmpty(roleName)) {
            view.setVisibility(View.GONE);
            return;
        }
        switch (roleId) {
            case 1:
            case 2:
                view.setBackgroundResource(R.drawable.bg_role_captain);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.bg_role_coach);
                break;
            case 4:
                view.setBackgroundResource(R.drawable.bg_role_leader);
                break;
            default:
                view.setBackgroundResource(R.drawable.bg_role_fans);
                break;
        }
        view.setText(roleName);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a member's field position; no position (id 0) or no name hides the badge.
     */
    public static void setGroupBadge(TextView view, int groupId, String groupName) {
        if (groupId <= 0 || TextUtils.isEmpty(groupName)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(groupName);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The row kind of a chat message, odd when the user sent it and even when received: 0/1 text,
     * 2/3 match card (attribute type 1), 4/5 court card (type 2), 6/7 picture.
     */
    public static int getMessageViewType(EMMessage message) {
        int side = message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
        if (message.getType() == EMMessage.Type.IMAGE) {
            return ChatMessageAdapter.VIEW_TYPE_PIC_LEFT + side;
        }
        switch (message.getIntAttribute("type", 0)) {
            case 1:
                return ChatMessageAdapter.VIEW_TYPE_APPLY_LEFT + side;
            case 2:
                return ChatMessageAdapter.VIEW_TYPE_FIELD_LEFT + side;
            default:
                return ChatMessageAdapter.VIEW_TYPE_MSG_LEFT + side;
        }
    }

    /**
     * The bytes of the files under the app's cache directory; with clear the files are deleted
     * too (the directories stay).
     */
    public static long getCacheSize(boolean clear) {
        return sizeOf(AppSession.getInstance().getCacheRoot(), clear);
    }

    private static long sizeOf(File file, boolean delete) {
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child, delete);
            }
        } else if (file.isFile()) {
            size = file.length();
            if (delete) {
                file.delete();
            }
        }
        return size;
    }

    /**
     * Saves a picture, a local file or a URL (fetched through the image cache), to the gallery
     * and tells the user how it went.
     */
    public static void saveImage(String url) {
        File local = new File(url);
        if (local.isFile()) {
            insertIntoGallery(local);
            return;
        }
        new UrlFileRequest() {

            @Override
            protected void onFileAvailable(File file) {
                insertIntoGallery(file);
            }

            @Override
            protected void onUpdate(long readBytes, long totalBytes) {
            }

            @Override
            public int getUpdateInterval() {
                return Integer.MAX_VALUE;
            }

            @Override
            public void onGenerateException(Exception e) {
                if (e != null) {
                    AppSession.getInstance().getInfoHandler().showError("图片保存失败");
                }
            }
        }.start(Singletons.get(ImageLoader.class).getLevel2FileAccess(), url);
    }

    private static void insertIntoGallery(File file) {
        AppSession session = AppSession.getInstance();
        try {
            if (MediaStore.Images.Media.insertImage(session.getContext().getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null) != null) {
                session.getInfoHandler().showMessage("图片已保存到相册");
                return;
            }
        } catch (Exception e) {
            session.getInfoHandler().handleException(e);
        }
        session.getInfoHandler().showError("图片保存失败");
    }
}
