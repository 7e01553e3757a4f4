package cn.galleno.football.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.galleno.football.App;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.table.TbAuth;
import cn.galleno.football.table.fb_dict_boots;
import cn.galleno.football.table.fb_dict_clothes_color;
import cn.galleno.football.table.fb_dict_field_position;
import cn.galleno.football.table.fb_dict_jobs;
import cn.galleno.football.table.fb_dict_match_system;
import cn.galleno.football.table.fb_dict_match_type;
import cn.galleno.football.table.fb_dict_moment_states;
import cn.galleno.football.table.fb_dict_team_role;
import cn.galleno.football.table.fb_dict_team_tags;
import cn.galleno.football.table.fb_dict_team_type;
import cn.galleno.football.table.fb_dict_user_tags;
import cn.galleno.football.table.fb_region;

import com.galleno.lib.util.NetworkErrorMessages;
import com.teldetec.api.lib.core.CacheManager;
import com.teldetec.api.lib.model.TableSpec;

import java.io.File;
import java.util.concurrent.Executor;

import lib.android.entity.DefaultExecutor;
import lib.android.model.dao.DaoCreator;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.json.JSONObject;
import lib.common.model.task.Tache;

/**
 * The app's client of its server, the environment of AppSession: signed requests to
 * getServerUrl() + "api", background uploads, the cached own profile, and the dictionary and
 * region tables kept in sync by common/cache.
 */
public class FootballDataModel extends CacheManager {

    private static final String APP_KEY = "football-android";
    private static final String APP_SECRET = "football-replacement-secret";
    private static final String DICT_DB = "football.dict.db";
    private static final int DICT_DB_VERSION = 1;

    private static final Class<?>[] TABLES = { fb_dict_boots.class, fb_dict_clothes_color.class,
            fb_dict_field_position.class, fb_dict_jobs.class, fb_dict_match_system.class,
            fb_dict_match_type.class, fb_dict_moment_states.class, fb_dict_team_role.class,
            fb_dict_team_tags.class, fb_dict_team_type.class, fb_dict_user_tags.class, TbAuth.class,
            fb_region.class };

    /**
     * Restores what the last run left (server-time offset, guaranteed requests, uploads), then
     * opens the local tables and asks the server for their changes.
     */
    public FootballDataModel() {
        super(AppSession.getInstance());
        restoreState();
        // initCache fills the tables' static column names, which the specs below read.
        initCache(new DaoCreator(suite.getContext(), DICT_DB, DICT_DB_VERSION, TABLES), TABLES);
        registerTables(new TableSpec(fb_dict_boots.class, fb_dict_boots.boots_id, fb_dict_boots.boots),
                new TableSpec(fb_dict_clothes_color.class, fb_dict_clothes_color.clothes_color_id,
                        fb_dict_clothes_color.clothes_color),
                new TableSpec(fb_dict_field_position.class, fb_dict_field_position.field_position_id,
                        fb_dict_field_position.field_position),
                new TableSpec(fb_dict_jobs.class, fb_dict_jobs.job_id, fb_dict_jobs.job),
                new TableSpec(fb_dict_match_system.class, fb_dict_match_system.match_system_id,
                        fb_dict_match_system.match_system),
                new TableSpec(fb_dict_match_type.class, fb_dict_match_type.match_type_id,
                        fb_dict_match_type.match_type),
                new TableSpec(fb_dict_moment_states.class, fb_dict_moment_states.moment_states_id,
                        fb_dict_moment_states.moment_states),
                new TableSpec(fb_dict_team_role.class, fb_dict_team_role.role_id, fb_dict_team_role.role),
                new TableSpec(fb_dict_team_tags.class, fb_dict_team_tags.tag_id, fb_dict_team_tags.tag),
                new TableSpec(fb_dict_team_type.class, fb_dict_team_type.team_type_id,
                        fb_dict_team_type.team_type),
                new TableSpec(fb_dict_user_tags.class, fb_dict_user_tags.tag_id, fb_dict_user_tags.tag),
                new TableSpec(TbAuth.class, TbAuth.ID, TbAuth.NAME));
        bindTableCache(fb_region.class);
    }

    /**
     * The server's base URL, the manifest meta-data "server_url" (ending in "/"). The main API is
     * this + "api", the cup event API this + "cup/api/".
     */
    public static String getServerUrl() {
        Context context = App.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("server_url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The own profile as cached: the login data, then each user/profile reply.
     *
     * @throws CheckedNullPointerException when no user was logged in as this client was made
     */
    public JSONObject getUserInfo() throws CheckedNullPointerException {
        return getInfo();
    }

    /**
     * The current team (MatchHelper.getTeamId()) as its cached team/show reply holds it: home
     * court, kit colours, join password, chat group.
     *
     * @throws CheckedNullPointerException when the team has not been loaded yet
     */
    public JSONObject getTeamInfo() throws CheckedNullPointerException {
        final JSONObject[] team = new JSONObject[1];
        suite.getCacheManager().getData(
                NetworkErrorMessages.formatPair("team/show", MatchHelper.buildTeamQuery().toString()),
                new CacheDataHook() {

                    @Override
                    public void onDataLoaded(boolean isNetworkData, Object data) {
                        team[0] = (JSONObject) data;
                    }

                    @Override
                    public void onNoData() {
                    }

                    @Override
                    public Object deserializeData(String data) {
                        return new JSONObject(data);
                    }
                });
        CheckedNullPointerException.check(team[0]);
        return team[0];
    }

    @Override
    protected Executor getExecutor() {
        return Singletons.get(DefaultExecutor.class);
    }

    @Override
    protected String getBaseUrl() {
        return getServerUrl() + "api";
    }

    @Override
    protected String getAppKey() {
        return APP_KEY;
    }

    @Override
    protected String getAppSecret() {
        return APP_SECRET;
    }

    /**
     * None: uploads go through the built-in task.
     */
    @Override
    protected Tache<PublishFileListener> createUploadTask(PublishFileListener dummyListener) {
        return null;
    }

    /**
     * None: files are sent as they are on disk.
     */
    @Override
    public byte[] readFileBytes(int fileType, int position, File input) {
        return null;
    }
}
