package replacement;

import static replacement.Store.average;
import static replacement.Store.number;
import static replacement.Store.percent;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The user/* paths: accounts by phone with SMS codes, third-party bindings, sessions, profiles with the stats
 * derived from matches, sign-ups and match stats, notices, and the avatar (upload type 1) and cover (type 2).
 */
final class UserApi {

    /** Seconds before an SMS code may be requested again for the same phone. */
    private static final long SMS_INTERVAL = 60;
    /** Seconds an SMS code stays valid. */
    private static final long SMS_VALIDITY = 600;
    /** Account fields of a third-party login type (2 WeChat, 3 QQ, 4 Weibo); bind types are one less. */
    private static final String[] BINDINGS = {"weixin_uid", "qq_uid", "weibo_uid"};
    private static final String[] NOTICES = {"moment_notice", "match_notice", "chat_notice"};

    private UserApi() {
    }

    static void register(ApiServer server) {
        server.route("user/sms", UserApi::sms);
        server.route("user/check_phone", call -> {
            checkPhone(call, true);
            return null;
        });
        server.route("user/register", UserApi::register);
        server.route("user/login", UserApi::login);
        server.route("user/change_password", call -> {
            Map<String, Object> user = checkPhone(call, false);
            checkCode(call);
            user.put("password", call.need("password"));
            return null;
        });
        server.route("user/logout", call -> {
            call.store.delete("sessions", call.sessionId);
            return null;
        });
        server.route("user/profile", call -> profile(call.store, call.has("t_u_id")
                ? call.store.need("users", call.str("t_u_id"), 320, "用户不存在") : call.user()));
        server.route("user/set", UserApi::set);
        server.route("user/set_notice", call -> {
            int type = call.integer("type", 0);
            if (type < 1 || type > 3) {
                throw new ApiError(400, "type 错误");
            }
            member(call, call.need("t_id")).put(NOTICES[type - 1], call.integer("notice", 0) == 1 ? "1" : "0");
            return null;
        });
        server.route("user/set_sort", UserApi::setSort);
        server.route("user/bind_account", call -> {
            String key = binding(call.integer("type", 0) + 1);
            String uid = call.need("o_uid");
            Map<String, Object> other = call.store.first("users", u -> uid.equals(u.get(key)));
            if (other != null && other != call.user()) {
                throw new ApiError(327, "该用户已存在");
            }
            call.user().put(key, uid);
            return null;
        });
        server.route("user/cancel_bind_account", call -> {
            call.user().put(binding(call.integer("type", 0) + 1), "");
            return null;
        });
        server.route("user/information", call -> {
            String number = call.need("user_number");
            Map<String, Object> user = call.store.first("users", u -> number.equals(u.get("user_number")));
            if (user == null) {
                throw new ApiError(320, "用户不存在");
            }
            return brief(user);
        });
        server.route("user/msgs", UserApi::msgs);
        server.route("user/active_user", UserApi::activeUsers);
        server.route("user/SMS_notification", UserApi::smsNotification);
        server.onUpload(1, (call, ownerId, index, url) -> {
            call.user().put("face_s", url);
            call.user().put("face_m", url);
            call.user().put("face_b", url);
        });
        server.onUpload(2, (call, ownerId, index, url) -> call.user().put("cover", url));
    }

    /** A user as embedded in other answers. */
    static Map<String, Object> brief(Map<String, Object> user) {
        return Store.row("u_id", user.get("u_id"), "user_number", user.get("user_number"), "nick", user.get("nick"),
                "face_s", user.get("face_s"));
    }

    private static Object sms(Call call) throws ApiError {
        String phone = call.need("username");
        checkPhone(call, call.integer("type", 1) == 1);
        Map<String, Object> last = call.store.get("sms_codes", phone);
        if (last != null && Store.now() - (Long) last.get("create_time") < SMS_INTERVAL) {
            throw new ApiError(314, "验证码获取少于60秒");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        call.store.put("sms_codes", phone, Store.row("phone", phone, "code", code, "create_time", Store.now()));
        // The code only goes to standard output here, unlike the service this imitates, which
        // sends it to the phone as a text message; the code stored above is still what checkCode
        // later compares against.
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    /**
     * Checks the phone's format and whether it is registered: for a new account it must not be (311), else
     * it must be (320); returns its user, if any.
     */
    private static Map<String, Object> checkPhone(Call call, boolean forNewAccount) throws ApiError {
        String phone = call.need("username");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new ApiError(310, "手机号码格式错误");
        }
        Map<String, Object> user = call.store.first("users", u -> phone.equals(u.get("phone")));
        if (forNewAccount && user != null) {
            throw new ApiError(311, "该手机号码已注册过了");
        }
        if (!forNewAccount && user == null) {
            throw new ApiError(320, "用户不存在");
        }
        return user;
    }

    /** Checks and uses up the SMS code sent to the phone: a missing or wrong code is 312, an old one 313. */
    private static void checkCode(Call call) throws ApiError {
        Map<String, Object> sent = call.store.get("sms_codes", call.str("username"));
        if (sent == null) {
            throw new ApiError(312, "验证码验证失败");
        }
        if (Store.now() - (Long) sent.get("create_time") > SMS_VALIDITY) {
            throw new ApiError(313, "验证码已过期");
        }
        if (!sent.get("code").equals(call.str("sms"))) {
            throw new ApiError(312, "验证码验证失败");
        }
        call.store.delete("sms_codes", call.str("username"));
    }

    private static Object register(Call call) throws ApiError {
        checkPhone(call, true);
        String phone = call.str("username");
        int type = call.integer("type", 1);
        String bindKey = type == 1 ? null : binding(type);
        String oUid = bindKey == null ? "" : call.need("o_uid");
        if (bindKey != null && call.store.first("users", u -> oUid.equals(u.get(bindKey))) != null) {
            throw new ApiError(323, "该第三方账号已被其他用户绑定");
        }
        String password = call.need("password");
        checkCode(call);
        Map<String, Object> user = Store.row("phone", phone, "password", password);
        for (String key : new String[] {"nick", "face_s", "face_m", "face_b", "cover", "gender", "birthday",
                "body_height", "body_weight", "kick", "boots", "job", "number", "zone_id", "home_town_zone_id",
                "tag_ids", "weixin_uid", "qq_uid", "weibo_uid", "lat", "lng"}) {
            user.put(key, "");
        }
        user.put("field_position_id", "0");
        user.put("is_first", "1");
        user.put("create_time", Store.now());
        if (bindKey != null) {
            user.put(bindKey, oUid);
        }
        String uid = call.store.insert("users", "u_id", user);
        user.put("user_number", String.valueOf(100000 + Long.parseLong(uid)));
        return session(call, user);
    }

    private static Object login(Call call) throws ApiError {
        int type = call.integer("type", 1);
        Map<String, Object> user;
        if (type == 1) {
            user = checkPhone(call, false);
            if (!call.need("password").equals(user.get("password"))) {
                throw new ApiError(322, "用户名或者密码错误");
            }
        } else {
            String key = binding(type);
            String oUid = call.need("o_uid");
            user = call.store.first("users", u -> oUid.equals(u.get(key)));
            if (user == null) {
                throw new ApiError(316, "用户未注册");
            }
        }
        return session(call, user);
    }

    /** Opens a new session for the user; answers the profile with session_id and is_first. */
    private static Object session(Call call, Map<String, Object> user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        call.store.put("sessions", sessionId, Store.row("session_id", sessionId, "u_id", user.get("u_id")));
        user.put("device_id", call.str("device_id"));
        user.put("active_time", Store.now());
        Map<String, Object> data = profile(call.store, user);
        data.put("session_id", sessionId);
        return data;
    }

    /** The user's field of a third-party login type (2 WeChat, 3 QQ, 4 Weibo). */
    private static String binding(int loginType) throws ApiError {
        if (loginType < 2 || loginType > 4) {
            throw new ApiError(400, "type 错误");
        }
        return BINDINGS[loginType - 2];
    }

    private static Object set(Call call) throws ApiError {
        Map<String, Object> user = call.user();
        for (String key : new String[] {"number", "nick", "body_height", "body_weight", "gender", "kick", "birthday",
                "field_position_id", "job", "boots", "tag_ids"}) {
            if (call.params.containsKey(key)) {
                user.put(key, call.str(key));
            }
        }
        if (call.params.containsKey("region_id")) {
            user.put("zone_id", call.str("region_id"));
        }
        if (call.params.containsKey("home_region_id")) {
            user.put("home_town_zone_id", call.str("home_region_id"));
        }
        if (!Store.text(user.get("nick")).isEmpty()) {
            user.put("is_first", "0");
        }
        return null;
    }

    private static Object setSort(Call call) throws ApiError {
        Object sorts = call.params.get("team_sort");
        if (!(sorts instanceof List)) {
            throw new ApiError(400, "缺少参数 team_sort");
        }
        for (Object item : (List<?>) sorts) {
            Map<?, ?> sort = (Map<?, ?>) item;
            member(call, Store.text(sort.get("t_id"))).put("sort", Store.text(sort.get("sort")));
        }
        return null;
    }

    /** The caller's membership row of the team. */
    private static Map<String, Object> member(Call call, String teamId) throws ApiError {
        String uid = call.uid();
        Map<String, Object> member = call.store.first("members",
                m -> teamId.equals(Store.text(m.get("t_id"))) && uid.equals(Store.text(m.get("u_id"))));
        if (member == null) {
            throw new ApiError(400, "不是该球队成员");
        }
        return member;
    }

    /** The user's memberships, the first (highest sort, then earliest) being the current team. */
    private static List<Map<String, Object>> memberships(Store store, Object uid) {
        List<Map<String, Object>> list = store.find("members", m -> Store.text(uid).equals(Store.text(m.get("u_id"))));
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> -number(m.get("sort"))));
        return list;
    }

    /** The user as user/profile and user/login answer it: stored fields, names from the seed, and stats. */
    static Map<String, Object> profile(Store store, Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<String, Object>(user);
        data.remove("password");
        data.put("field_position", name(store, "fb_dict_field_position", "field_position_id",
                user.get("field_position_id"), "field_position"));
        regionNames(store, data, Store.text(user.get("zone_id")), "");
        regionNames(store, data, Store.text(user.get("home_town_zone_id")), "home_town_");
        List<Object> tags = new ArrayList<Object>();
        for (String id : Store.text(user.get("tag_ids")).split(",")) {
            String tag = name(store, "fb_dict_user_tags", "tag_id", id, "tag");
            if (!tag.isEmpty()) {
                tags.add(Store.row("tag_id", id, "tag", tag));
            }
        }
        data.put("tags", tags);
        data.put("age", age(Store.text(user.get("birthday"))));
        List<Map<String, Object>> teams = memberships(store, user.get("u_id"));
        Map<String, Object> team = teams.isEmpty() ? null : store.get("teams", teams.get(0).get("t_id"));
        data.put("full_name", team == null ? "" : team.get("full_name"));
        stats(store, user, teams, data);
        return data;
    }

    /** Puts the play, response and result stats of the user, over the matches of the user's teams. */
    private static void stats(Store store, Map<String, Object> user, List<Map<String, Object>> teams,
            Map<String, Object> data) {
        String uid = Store.text(user.get("u_id"));
        Set<String> teamIds = new HashSet<String>();
        for (Map<String, Object> member : teams) {
            teamIds.add(Store.text(member.get("t_id")));
        }
        Set<String> all = new HashSet<String>();
        for (Map<String, Object> match : store.find("matches", m -> live(m) && teamIds.contains(Store.text(m.get("t_id"))))) {
            all.add(Store.text(match.get("match_id")));
        }
        int responded = 0;
        Set<String> signed = new HashSet<String>();
        for (Map<String, Object> signup : store.find("signups", s -> uid.equals(Store.text(s.get("u_id"))))) {
            String matchId = Store.text(signup.get("match_id"));
            if (all.contains(matchId)) {
                responded++;
                if ("1".equals(Store.text(signup.get("state")))) {
                    signed.add(matchId);
                }
            }
        }
        long now = Store.now();
        int played = 0, formal = 0, confirmed = 0, month = 0, week = 0, win = 0, draw = 0, lose = 0;
        long goals = 0, assists = 0, yellow = 0, red = 0;
        for (Map<String, Object> stat : store.find("match_stats", s -> uid.equals(Store.text(s.get("u_id"))))) {
            Map<String, Object> match = store.get("matches", stat.get("match_id"));
            if (match == null || !live(match)) {
                continue;
            }
            goals += number(stat.get("goals_count"));
            assists += number(stat.get("assists_count"));
            yellow += number(stat.get("yellow_card_count"));
            red += number(stat.get("red_card_count"));
            if (!"1".equals(Store.text(stat.get("joined")))) {
                continue;
            }
            played++;
            confirmed += signed.contains(Store.text(match.get("match_id"))) ? 1 : 0;
            long time = number(match.get("match_time"));
            month += time > now - 30 * 86400L ? 1 : 0;
            week += time > now - 7 * 86400L ? 1 : 0;
            if (!"3".equals(Store.text(match.get("match_type_id")))) {
                formal++;
                if ("4".equals(Store.text(match.get("state")))) {
                    long diff = number(match.get("goals_count")) - number(match.get("battle_goals_count"));
                    win += diff > 0 ? 1 : 0;
                    draw += diff == 0 ? 1 : 0;
                    lose += diff < 0 ? 1 : 0;
                }
            }
        }
        long weeks = Math.max(1, (now - number(user.get("create_time"))) / (7 * 86400L) + 1);
        data.put("match_count", played);
        data.put("format_num", formal);
        data.put("train_num", played - formal);
        data.put("all_match_count", all.size());
        data.put("respond_num", responded);
        data.put("respond_rate", percent(responded, all.size()));
        data.put("sign_num", signed.size());
        data.put("confirm_num", confirmed);
        data.put("appointment_rate", percent(confirmed, signed.size()));
        data.put("attendence_rate", percent(played, all.size()));
        data.put("win_count", win);
        data.put("draw_count", draw);
        data.put("lose_count", lose);
        data.put("win_rate", percent(win, formal));
        data.put("goal_count", goals);
        data.put("assists_count", assists);
        data.put("yellow_card_count", yellow);
        data.put("red_card_count", red);
        data.put("avg_goal_count", average(goals, played));
        data.put("avg_assists_count", average(assists, played));
        data.put("latest_month_play", month);
        data.put("latest_week_play", week);
        data.put("weekly_play", average(played, weeks));
    }

    private static boolean live(Map<String, Object> match) {
        return !"1".equals(Store.text(match.get("cancelled")));
    }

    private static String age(String birthday) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The name of a seed dictionary row by id; "" when none. */
    private static String name(Store store, String table, String idKey, Object id, String nameKey) {
        Map<String, Object> row = seedRow(store, table, idKey, id);
        return row == null ? "" : Store.text(row.get(nameKey));
    }

    private static Map<String, Object> seedRow(Store store, String table, String idKey, Object id) {
        String key = Store.text(id);
        for (Map<String, Object> row : store.seedList(table)) {
            if (key.equals(Store.text(row.get(idKey)))) {
                return row;
            }
        }
        return null;
    }

    /** Puts PREFIXprovince_name, PREFIXcity_name and PREFIXzone_name of a region, from the root down. */
    private static void regionNames(Store store, Map<String, Object> data, String regionId, String prefix) {
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> region = seedRow(store, "fb_region", "region_id", regionId); region != null
                && names.size() < 3; region = seedRow(store, "fb_region", "region_id", region.get("parent_id"))) {
            names.add(0, Store.text(region.get("region_name")));
        }
        String[] keys = {"province_name", "city_name", "zone_name"};
        for (int i = 0; i < keys.length; i++) {
            data.put(prefix + keys[i], i < names.size() ? names.get(i) : "");
        }
    }

    /** The caller's notices, newest first, with who caused each. */
    private static Object msgs(Call call) throws ApiError {
        String uid = call.uid();
        long maxId = call.has("max_id") ? number(call.str("max_id")) : Long.MAX_VALUE;
        List<Map<String, Object>> notices = call.store.find("notices",
                n -> uid.equals(Store.text(n.get("to_u_id"))) && number(n.get("m_id")) < maxId);
        notices.sort(Comparator.comparingLong((Map<String, Object> n) -> -number(n.get("m_id"))));
        List<Object> page = new ArrayList<Object>();
        for (Map<String, Object> notice : notices.subList(0, Math.min(notices.size(), call.integer("page_limit", 20)))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>(notice);
            Map<String, Object> from = call.store.get("users", notice.get("u_id"));
            item.put("nick", from == null ? "" : from.get("nick"));
            item.put("face_s", from == null ? "" : from.get("face_s"));
            page.add(item);
        }
        return page;
    }

    /** Other users, most recently logged in first, with what they share with the caller. */
    private static Object activeUsers(Call call) throws ApiError {
        Map<String, Object> me = call.user();
        List<Map<String, Object>> users = call.store.find("users", u -> u != me);
        users.sort(Comparator.comparingLong((Map<String, Object> u) -> -number(u.get("active_time"))));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> user : users.subList(0, Math.min(users.size(), call.integer("page_limit", 20)))) {
            list.add(card(call.store, user, me));
        }
        return list;
    }

    /** A user in a list of players to meet: current team, position, and what they share with the viewer. */
    static Map<String, Object> card(Store store, Map<String, Object> user, Map<String, Object> viewer) {
        Map<String, Object> card = brief(user);
        List<Map<String, Object>> teams = memberships(store, user.get("u_id"));
        Map<String, Object> team = teams.isEmpty() ? null : store.get("teams", teams.get(0).get("t_id"));
        card.put("full_name", team == null ? "" : team.get("full_name"));
        card.put("field_position_id", user.get("field_position_id"));
        card.put("field_position", name(store, "fb_dict_field_position", "field_position_id",
                user.get("field_position_id"), "field_position"));
        card.put("same_town", same(user, viewer, "home_town_zone_id"));
        card.put("same_job", same(user, viewer, "job"));
        card.put("same_boots", same(user, viewer, "boots"));
        return card;
    }

    private static String same(Map<String, Object> a, Map<String, Object> b, String key) {
        String value = Store.text(a.get(key));
        return !value.isEmpty() && value.equals(Store.text(b.get(key))) ? "1" : "0";
    }

    /** "Sends" the selected members an SMS about the match: printed to stdout, counted on the team. */
    private static Object smsNotification(Call call) throws ApiError {
        Map<String, Object> match = call.store.need("matches", call.need("match_id"), 400, "比赛不存在");
        Map<String, Object> team = call.store.need("teams", match.get("t_id"), 400, "球队不存在");
        Object selected = call.params.get("member_selected");
        String text = String.format("%s 约你 %tF %<tR 在 %s 踢球", team.get("full_name"),
                number(match.get("match_time")) * 1000, match.get("court_name"));
        int sent = 0;
        for (Object item : selected instanceof List ? (List<?>) selected : new ArrayList<Object>()) {
            Map<String, Object> user = call.store.get("users", ((Map<?, ?>) item).get("u_id"));
            if (user != null && !Store.text(user.get("phone")).isEmpty()) {
                System.out.println("SMS to " + user.get("phone") + ": " + text);
                sent++;
            }
        }
        team.put("sms_sent", number(team.get("sms_sent")) + sent);
        return null;
    }
}
