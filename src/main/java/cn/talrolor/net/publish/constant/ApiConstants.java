/*
 * Shared names and codes for the publish client: header and JSON key names, server return codes
 * 300 and 303, and entry states.
 */
package cn.talrolor.net.publish.constant;

public interface ApiConstants {

    String CHARSET_UTF8 = "UTF-8";

    String TYPE_TEXT = "text";

    String TYPE_FILE = "file";

    String HEADER_APP_KEY = "LC-Appkey";

    String HEADER_TIMESTAMP = "LC-Timestamp";

    String HEADER_SIGN = "LC-Sign";

    String HEADER_CLIENT_VERSION = "LC-ClientVersion";

    String HEADER_CLIENT_OS_VERSION = "LC-ClientOSVersion";

    String HEADER_CLIENT_BRAND = "LC-ClientBrand";

    String KEY_DATA = "data";

    String KEY_RET_CODE = "ret_code";

    String KEY_ERR = "err";

    int CODE_SIGNATURE_RETRY = 300;

    int CODE_SESSION_INVALID = 303;

    /**
     * Entry states stored at index 1 of a publish entry; 0, which has no constant, means waiting
     * to upload.
     */
    int STATE_UPLOADED = 1;

    int STATE_FAILED = 2;

}
