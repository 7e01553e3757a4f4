package replacement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The replacement server for the app's own tests, on a free loopback port, with the accounts they
 * need made over the wire.
 */
public class TestServer {

    private static final String PASSWORD = "e10adc3949ba59abbe56e057f20f883e";
    /** A 1x1 PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final ServerCalls calls;

    public TestServer() throws Exception {
        calls = new ServerCalls();
    }

    /** The value for the app's server_url setting. */
    public String getBaseUrl() {
        return calls.server.getBaseUrl();
    }

    public void stop() {
        calls.stop();
    }

    /**
     * Registers the phone with the SMS code the server keeps, names the user, creates a team for
     * them (with the further team/create fields given, e.g. "court_id", 2), then logs in; returns
     * the login's data as the app receives it (JSON).
     */
    public String registerWithTeam(String phone, String nick, String teamName, Object... teamFields)
            throws Exception {
        List<Object> create = new ArrayList<Object>(List.of("full_name", teamName));
        create.addAll(Arrays.asList(teamFields));
        calls.data(signUp(phone, nick), "team/create", create.toArray());
        return login(phone);
    }

    /** As registerWithTeam, but the user has no team. */
    public String register(String phone, String nick) throws Exception {
        signUp(phone, nick);
        return login(phone);
    }

    /** The data the server answers to the path with the params, asked with the session (JSON). */
    public String ask(String sessionId, String path, Object... params) {
        try {
            return Json.write(calls.data(sessionId, path, params));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many items the server lists for the path with the params, asked with the session. */
    public int count(String sessionId, String path, Object... params) {
        return ((List<?>) Json.parse(ask(sessionId, path, params))).size();
    }

    /** Uploads a small picture as the app does, e.g. type 5 picture index (from 1) of moment ownerId. */
    public void upload(String sessionId, int type, String ownerId, int index) throws Exception {
        Map<String, Object> reply = calls.upload(sessionId, type, ownerId, index, PICTURE);
        if (!"200".equals(String.valueOf(reply.get("ret_code")))) {
            throw new AssertionError("upload: " + reply);
        }
    }

    /** Registers the phone with the SMS code the server keeps and names the user; returns the session id. */
    private String signUp(String phone, String nick) throws Exception {
        calls.data("", "user/sms", "username", phone, "type", 1);
        Object code = calls.server.store.get("sms_codes", phone).get("code");
        Map<String, Object> account = calls.data("", "user/register", "type", 1, "username", phone,
                "password", PASSWORD, "sms", code);
        String session = (String) account.get("session_id");
        calls.data(session, "user/set", "nick", nick);
        return session;
    }

    /** Logs the phone in with the password of the accounts here (123456); returns the login's data (JSON). */
    public String login(String phone) throws Exception {
        return Json.write(calls.data("", "user/login", "type", 1, "username", phone, "password", PASSWORD));
    }

    /** The SMS code the server last sent to the phone, or null. */
    public String smsCode(String phone) {
        Map<String, Object> sent = calls.server.store.get("sms_codes", phone);
        return sent == null ? null : (String) sent.get("code");
    }

    /**
     * Makes common/version_update offer version 9.9 with the text and tip type (2 "later", 3 "ignore"), its
     * download being a file of the server.
     */
    public void offerUpdate(int tipType, String content) {
        calls.server.store.seed.put("version", Map.of("is_update", 1, "server_version", "9.9", "net_type", 0,
                "tip_type", tipType, "content", content, "download", calls.server.fileUrl("cover.png")));
    }

    /** Whether the server still knows the session. */
    public boolean hasSession(String sessionId) {
        return calls.server.store.get("sessions", sessionId) != null;
    }

    /** Forgets the session, as a server does when a session expires. */
    public void forgetSession(String sessionId) {
        calls.server.store.delete("sessions", sessionId);
    }
}
