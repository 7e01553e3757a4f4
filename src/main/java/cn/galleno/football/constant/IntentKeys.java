package cn.galleno.football.constant;

/**
 * Names of the app's Intent actions, Intent extras and user preference keys. A sender and its
 * receiver use the same constant; an extra's or preference's value is its name in lower case.
 */
public interface IntentKeys {

    /*
     * Push routing. MJPushReceiver and MPushMessageReceiver set one of these actions with the
     * push's c_id under LAUNCH_TARGET and its url under URL. The intent goes to
     * SplashScreenActivity (which forwards the action and LAUNCH_TARGET to MainActivity), to
     * MainActivity, or straight to the target screen. MainActivity reads the action and forwards
     * the same action and extras: ACTION_OPEN_USER_CARD to MemberCardActivity, ACTION_OPEN_MOMENT
     * to MomentDetailActivity, ACTION_OPEN_MATCH to MatchDetailActivity (each reads its own action
     * and LAUNCH_TARGET), ACTION_SWITCH_TEAM switches to team LAUNCH_TARGET (saveCurrentTeam),
     * ACTION_OPEN_WEB opens URL in WebActivity.
     */

    /** Action: open the user card of user LAUNCH_TARGET (push c_type 1). */
    String ACTION_OPEN_USER_CARD = "cn.galleno.football.action.OPEN_USER_CARD";
    /** Action: open moment LAUNCH_TARGET (push c_type 4). */
    String ACTION_OPEN_MOMENT = "cn.galleno.football.action.OPEN_MOMENT";
    /** Action: open match LAUNCH_TARGET (push c_type 3). */
    String ACTION_OPEN_MATCH = "cn.galleno.football.action.OPEN_MATCH";
    /** Action: make team LAUNCH_TARGET the current team (push c_type 2). */
    String ACTION_SWITCH_TEAM = "cn.galleno.football.action.SWITCH_TEAM";
    /** Action: open URL in a web page (push c_type 5). */
    String ACTION_OPEN_WEB = "cn.galleno.football.action.OPEN_WEB";
    /** int: the id the push action targets; set by the receivers, passed on by Splash and Main. */
    String LAUNCH_TARGET = "launch_target";
    /** String: the page to show; set by the receivers, EventHomePresenter, DiscoverFragment. */
    String URL = "url";

    /*
     * Preference keys of AppSession.getUserPreferences().
     */

    /** int: how often the app was started; AppSession counts it. */
    String LAUNCH_COUNT = "launch_count";
    /**
     * int: the current team id. Written by MainActivity.saveCurrentTeam and UpdateTeamActivity,
     * removed by SettingTeamActivity on leaving that team, read by MatchHelper.getTeamId().
     */
    String CURRENT_TEAM = "current_team";
    /**
     * boolean: set by TeamGuideFragment on joining the experience team, removed by TeamHomeView
     * on leaving it.
     */
    String EXPERIENCE_JOINED = "experience_joined";

    /*
     * Ids passed to the screens that show one record.
     */

    /**
     * int team id, read by TeamCard, TeamData, MatchList, MemberList, TeamPhotoList and
     * SettingTeam; a String for TopBoardActivity and TeamMsgActivity.
     */
    String TEAM_ID = "team_id";
    /**
     * int user id for MemberCardActivity; a String for UserDataActivity, UserTimeActivity,
     * PrivateChatActivity (ChatModel.openPrivateChat) and TeamMsgActivity.
     */
    String USER_ID = "user_id";
    /** String match id, read by MatchDetailActivity. */
    String MATCH_ID = "match_id";
    /** String moment id, read by MomentDetailActivity. */
    String MOMENT_ID = "moment_id";
    /** String article id, read by NewsDetailActivity (from NewsList and DiscoverFragment). */
    String EXTRA_ARTICLE_ID = "extra_article_id";
    /** String cup event id, read by EventHomePresenter and PublishActivity. */
    String EVENT_ID = "event_id";
    /** int team id, read by UpdateTeamActivity. */
    String icT_id = "ict_id";

    /*
     * Modes, counts and flags.
     */

    /** int match list type, read by MatchListActivity. */
    String TYPE = "type";
    /** int 1 team or 2 cup event, read by MomentDetailActivity and PublishActivity. */
    String EXTRA_TYPE = "extra_type";
    /** int photo total, read by TeamPhotoListActivity (TeamHomeView, TeamMsg send it). */
    String PHOTO_COUNT = "photo_count";
    /** int result: pictures of the deleted moment, MomentDetail via ViewPic to TeamPhotoList. */
    String DELETED_COUNT = "deleted_count";
    /** boolean result of MomentDetailActivity, read by UserTimeActivity. */
    String NEED_REFRESH = "need_refresh";
    /** int unread notices; MeFragment sends it to MessageActivity, NoticeFragment reads it. */
    String NOTICE_BADGE = "notice_badge";
    /** boolean, present when MatchListActivity lists the user's own matches (MeFragment). */
    String IS_MINE = "is_mine";
    /** boolean, SettingActivity to SettingTeamActivity: the user created the team. */
    String IS_CREATOR = "is_creator";
    /** boolean, read by MemberListActivity (TeamMsg sends false). */
    String SHOW_PHONE = "show_phone";
    /** boolean: ChatActivity opens CreateMatch, Field or TacticalBoard to send into the chat. */
    String FROM_CHAT = "from_chat";
    /** boolean, EventHomePresenter to EventWebActivity. */
    String WEB_FLAG = "web_flag";
    /** boolean, read by MatchDetailActivity: build the page from server data only. */
    String EXTRA_SERVER_ONLY = "extra_server_only";

    /*
     * Records passed whole (JSON strings or Serializable objects).
     */

    /** String match JSON, read by UpdateMatchActivity (MatchDetailPanel, MatchDetailShowHelper). */
    String MATCH_JSON = "match_json";
    /** String match JSON, read by RecordDataActivity (MatchDetailShowHelper). */
    String EXTRA_MATCH_JSON = "extra_match_json";
    /** MatchInfo, read by RecordDataActivity (MatchDetailPanel). */
    String EXTRA_MATCH = "extra_match";
    /** Location, read by MapActivity. */
    String LOCATION = "location";
    /** String member JSON, MemberListActivity to ManageMemberActivity. */
    String EXTRA_MEMBER_JSON = "extra_member_json";
    /** String cup event JSON, EventHomePresenter to EventInfoActivity. */
    String EVENT_INFO = "event_info";
    /** String team list JSON, read by SortTeamActivity. */
    String TEAM_LIST = "team_list";
    /** EventSubscriberI.ApkDownloadEvent, read by TipDialogActivity. */
    String TIP_EVENT = "tip_event";

    /*
     * Pickers: the caller passes the current value and reads the result under the same key.
     */

    /** int drawable id returned by SelectDefaultLogoActivity (to CreateTeam, UpdateTeam). */
    String LOGO_RES = "logo_res";
    /** String court JSON returned by SelectGroundActivity (to CreateTeam, UpdateTeam, Publish). */
    String COURT = "court";
    /** int[] clothes drawables, in and out of SelectClothesActivity. */
    String CLOTHES_IDS = "clothes_ids";
    /** int year, in and out of SelectYearActivity. */
    String SELECTED_YEAR = "selected_year";
    /** List of IdName tags, in and out of SelectTagActivity. */
    String SELECTED_TAGS = "selected_tags";
    /** int tag dictionary type for SelectTagActivity (3 user tags, 6 team tags). */
    String TAG_TYPE = "tag_type";
}
