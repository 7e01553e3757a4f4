package replacement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request of a batch: its path, its params and the logged-in user, if any.
 */
public class Call {

    public final ApiServer server;
    public final Store store;
    public final String tag;
    public final Map<String, Object> params;
    public final String sessionId;
    private final Map<String, Object> user;

    Call(ApiServer server, String tag, Map<String, Object> params, String sessionId, Map<String, Object> user) {
        this.server = server;
        this.store = server.store;
        this.tag = tag;
        this.params = params == null ? new LinkedHashMap<String, Object>() : params;
        this.sessionId = sessionId;
        this.user = user;
    }

    /** The logged-in user; a call without one ends the batch with 303. */
    public Map<String, Object> user() throws ApiError {
        if (user == null) {
            throw new ApiError(ApiError.SESSION_INVALID, "请先登录");
        }
        return user;
    }

    public Map<String, Object> userOrNull() {
        return user;
    }

    /** The logged-in user's id. */
    public String uid() throws ApiError {
        return (String) user().get("u_id");
    }

    public boolean has(String key) {
        return params.get(key) != null && !str(key).isEmpty();
    }

    /** The param as text; "" when missing. Whole numbers print without a fraction. */
    public String str(String key) {
        return Store.text(params.get(key));
    }

    /** The param as text; a missing or empty one is refused. */
    public String need(String key) throws ApiError {
        if (!has(key)) {
            throw new ApiError(400, "缺少参数 " + key);
        }
        return str(key);
    }

    public int integer(String key, int fallback) {
        try {
            return has(key) ? (int) Double.parseDouble(str(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double number(String key, double fallback) {
        try {
            return has(key) ? Double.parseDouble(str(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
