/*
 * Shared constants for the API layer: relative request paths grouped by area (user, common,
 * comment), paging parameter names, three default integer settings and two generic key and value
 * names. As interface fields they are implicitly public, static and final, so callers can read
 * them directly without implementing the interface.
 */
package com.teldetec.api.lib;

public interface ApiConstants {
    //user
    public static final String USER_LOGIN_PATH = "user/login";
    public static final String USER_SMS_PATH = "user/sms";
    public static final String USER_CHECK_PHONE_PATH = "user/check_phone";
    public static final String USER_REGISTER_PATH = "user/register";
    public static final String USER_CHANGE_PASSWORD_PATH = "user/change_password";
    public static final String USER_PROFILE_PATH = "user/profile";

    public static final String COMMON_SEARCH_PATH = "common/search";
    public static final String COMMON_CACHE_PATH = "common/cache";


    //app

    public static final String COMMON_VERSION_UPDATE_PATH = "common/version_update";

    //paging parameters
    public static final String PAGE_LIMIT = "page_limit";
    /**
     * These two are parameter names, not request paths, so unlike the path constants they contain
     * no slash.
     */
    public static final String MAX_ID = "max_id";

    //comment

    public static final String COMMENT_CREATE_PATH = "comment/create";
    public static final String COMMENT_DELETE_PATH = "comment/delete";

    public static final int DEFAULT_FLAG = 1;
    public static final int DEFAULT_MODE = 1;
    public static final int DEFAULT_TIMEOUT = 316;

    public static final String KEY="key";
    public static final String VALUE="value";



}
