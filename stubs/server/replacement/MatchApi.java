package replacement;

import static replacement.Store.orEmpty;
import static replacement.Store.same;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * match/*: a team's matches and trainings, sign-ups, attendance and results. A match's state follows its time
 * (1 sign-up open until kick-off, 2 in progress, 3 finished and waiting for its result) until the result is
 * recorded (4). Members of the team take part; the match's creator and the team's admins may change it.
 */
final class MatchApi {

    /** How long a match is in progress after kick-off, in seconds. */
    private static final long DURATION = 2 * 3600;

    private MatchApi() {
    }

    static void register(ApiServer server) {
        server.route("match/create", MatchApi::create);
        server.route("match/set", call -> {
            fill(call, editable(call));
            return null;
        });
        server.route("match/cancel", call -> {
            Map<String, Object> match = editable(call);
            match.put("cancelled", "1");
            notify(call, match, memberIds(call.store, match.get("t_id")), "2", "取消了球赛");
            return null;
        });
        server.route("match/show", call -> {
            Map<String, Object> match = match(call);
            @SuppressWarnings("unchecked")
            List<String> readers = (List<String>) match.get("read_u_ids");
            if (!viewer(call).isEmpty() && !readers.contains(viewer(call))) {
                readers.add(viewer(call));
            }
            return show(call, match);
        });
        server.route("match/lists", MatchApi::lists);
        server.route("match/sign_up", MatchApi::signUp);
        server.route("match/get_sign_up_info", MatchApi::signUpInfo);
        server.route("match/get_join_info", MatchApi::joinInfo);
        server.route("match/get_count", MatchApi::count);
        server.route("match/confirm_join", MatchApi::confirmJoin);
        server.route("match/report_count", MatchApi::report);
        server.page("match", call -> {
            Map<String, Object> m = show(call, match(call));
            String title = html(m.get("full_name")) + ("3".equals(m.get("match_type_id")) ? ""
                    : " VS " + html(m.get("battle_full_name")));
            return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + html(m.get("match_type")) + " " + html(m.get("event_name")) + "</p><p>"
                    + String.format("%tF %<tR", Long.parseLong(Store.text(m.get("match_time"))) * 1000)
                    + " " + html(m.get("court_name")) + "</p><p>" + html(m.get("remarks")) + "</p></body></html>";
        });
    }

    /**
     * The match's state now: 4 once its result is recorded, else 1 before kick-off, 2 while in progress and 3
     * after; kept in the row.
     */
    static String state(Map<String, Object> match) {
        if (!"4".equals(match.get("state"))) {
            long start = time(match);
            long now = Store.now();
            match.put("state", now < start ? "1" : now < start + DURATION ? "2" : "3");
        }
        return (String) match.get("state");
    }

    /**
     * The team's next match still open for sign-up, as team/show's no_start_match_info is read: the match, the
     * faces of who signed up, the undetermined and absent counts and the viewer's answer; null when none.
     */
    static Map<String, Object> noStartMatchInfo(Call call, Object teamId) {
        Map<String, Object> next = null;
        for (Map<String, Object> m : call.store.find("matches", m -> same(m.get("t_id"), teamId)
                && !"1".equals(m.get("cancelled")) && "1".equals(state(m)))) {
            if (next == null || time(m) < time(next)) {
                next = m;
            }
        }
        if (next == null) {
            return null;
        }
        Map<String, Object> info = show(call, next);
        List<Map<String, Object>> signed = new ArrayList<Map<String, Object>>();
        int undetermined = 0;
        int absent = 0;
        for (Map<String, Object> s : signups(call.store, next.get("match_id"))) {
            if ("1".equals(s.get("state"))) {
                signed.add(brief(call.store, s.get("u_id")));
            } else if ("2".equals(s.get("state"))) {
                absent++;
            } else {
                undetermined++;
            }
        }
        Map<String, Object> own = signup(call.store, next.get("match_id"), viewer(call));
        info.put("sign_user_list", signed);
        info.put("tbd_user_count", undetermined);
        info.put("absence_user_count", absent);
        info.put("sign_state", own == null ? "0" : own.get("state"));
        return info;
    }

    private static Object create(Call call) throws ApiError {
        String teamId = call.need("t_id");
        call.store.need("teams", teamId, 400, "球队不存在");
        if (call.store.member(teamId, call.uid()) == null) {
            throw new ApiError(403, "只有球队成员才能创建球赛");
        }
        call.need("match_time");
        Map<String, Object> match = Store.row("t_id", teamId, "match_type_id", call.need("match_type_id"),
                "state", "1", "create_u_id", call.uid(), "match_time", 0L, "court_id", "0", "court_name", "",
                "address", "", "remarks", "", "event_name", "", "clothes_color_id", "0", "battle_t_id", "0",
                "battle_t_name", "", "battle_clothes_color_id", "0", "goals_count", "", "battle_goals_count", "",
                "foreign_goals_count", "0", "foreign_assist_goals_count", "0", "own_goals_count", "0",
                "create_time", Store.now(), "cancelled", "0", "read_u_ids", new ArrayList<String>());
        fill(call, match);
        String id = call.store.insert("matches", "match_id", match);
        if ("1".equals(state(match))) {
            notify(call, match, memberIds(call.store, teamId), "1",
                    "发起了" + type(call.store, match) + "，快来报名吧");
        }
        return Store.row("match_id", id);
    }

    /** Takes the form fields that were sent: time (0 keeps it), court by id or by name, colours, rival, texts. */
    private static void fill(Call call, Map<String, Object> match) {
        long time = (long) call.number("match_time", 0);
        if (time > 0) {
            match.put("match_time", time);
        }
        if (call.integer("court_id", 0) > 0) {
            Map<String, Object> court = court(call.store, call.str("court_id"));
            match.put("court_id", call.str("court_id"));
            match.put("court_name", court == null ? "" : Store.text(court.get("court_name")));
            match.put("address", court == null ? "" : Store.text(court.get("address")));
        } else if (call.params.containsKey("court_name")) {
            match.put("court_id", "0");
            match.put("court_name", call.str("court_name"));
            match.put("address", "");
        }
        for (String key : new String[] {"clothes_color_id", "battle_clothes_color_id", "remarks", "event_name",
                "battle_t_name"}) {
            if (call.params.containsKey(key)) {
                match.put(key, call.str(key));
            }
        }
        if (call.params.containsKey("battle_t_id")) {
            match.put("battle_t_id", String.valueOf(call.integer("battle_t_id", 0)));
        }
    }

    /** The match as match/show answers it, for the viewer of the call. */
    private static Map<String, Object> show(Call call, Map<String, Object> m) {
        Store store = call.store;
        String uid = viewer(call);
        String id = Store.text(m.get("match_id"));
        Map<String, Object> show = new LinkedHashMap<String, Object>(m);
        show.remove("read_u_ids");
        show.remove("cancelled");
        show.put("state", state(m));
        show.put("match_type", type(store, m));
        show.put("auth", auth(store, m, uid) ? 1 : 0);
        show.put("create_face_s", orEmpty(store.get("users", m.get("create_u_id"))).get("face_s"));
        Map<String, Object> court = orEmpty(court(store, m.get("court_id")));
        show.put("court_lat", Store.text(court.get("lat")));
        show.put("court_lng", Store.text(court.get("lng")));
        Map<String, Object> team = orEmpty(store.get("teams", m.get("t_id")));
        show.put("logo_s", Store.text(team.get("logo_s")));
        show.put("full_name", Store.text(team.get("full_name")));
        Map<String, Object> rival = store.get("teams", m.get("battle_t_id"));
        show.put("battle_full_name", rival != null ? rival.get("full_name") : m.get("battle_t_name"));
        show.put("battle_logo_s", rival != null ? Store.text(rival.get("logo_s")) : "");
        show.put("url", call.server.getBaseUrl() + "web/match?match_id=" + id);
        Map<String, Object> own = signup(store, id, uid);
        show.put("sign_up_state", own == null ? "4" : own.get("state"));
        show.put("comment_count", store.find("comments", c -> "2".equals(Store.text(c.get("type")))
                && same(c.get("father_id"), id)).size());
        show.put("is_like", store.first("likes", l -> "2".equals(Store.text(l.get("type")))
                && same(l.get("father_id"), id) && same(l.get("u_id"), uid)) == null ? 0 : 1);
        return show;
    }

    /**
     * type 0 without t_id: the matches the user signed up for or played in; with t_id: 1 upcoming (state 1-2),
     * 3 waiting for the result, other types all of the team's. Newest first, paged on match_id.
     */
    private static Object lists(Call call) throws ApiError {
        String uid = call.uid();
        int type = call.integer("type", 0);
        String teamId = call.str("t_id");
        long maxId = (long) call.number("max_id", Long.MAX_VALUE);
        int limit = call.integer("page_limit", Integer.MAX_VALUE);
        List<Map<String, Object>> rows = call.store.find("matches", m -> {
            if ("1".equals(m.get("cancelled")) || Long.parseLong((String) m.get("match_id")) >= maxId) {
                return false;
            }
            if (!call.has("t_id")) {
                Map<String, Object> own = signup(call.store, m.get("match_id"), uid);
                Map<String, Object> stat = call.store.stat(m.get("match_id"), uid);
                return own != null && "1".equals(own.get("state")) || stat != null && "1".equals(stat.get("joined"));
            }
            String state = state(m);
            return same(m.get("t_id"), teamId) && (type == 1 ? state.equals("1") || state.equals("2")
                    : type != 3 || state.equals("3"));
        });
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (int i = rows.size() - 1; i >= 0 && page.size() < limit; i--) {
            page.add(show(call, rows.get(i)));
        }
        return page;
    }

    private static Object signUp(Call call) throws ApiError {
        Map<String, Object> match = match(call);
        int type = call.integer("type", 0);
        if (type < 1 || type > 3) {
            throw new ApiError(400, "报名类型错误");
        }
        if (!"1".equals(state(match))) {
            throw new ApiError(400, "报名已截止");
        }
        if (call.store.member(match.get("t_id"), call.uid()) == null) {
            throw new ApiError(403, "只有球队成员才能报名");
        }
        Map<String, Object> own = signup(call.store, match.get("match_id"), call.uid());
        if (own == null) {
            own = Store.row("match_id", match.get("match_id"), "u_id", call.uid());
            call.store.insert("signups", "id", own);
        }
        own.put("state", String.valueOf(type));
        own.put("create_time", Store.now());
        return null;
    }

    private static Object signUpInfo(Call call) throws ApiError {
        Map<String, Object> match = match(call);
        Map<String, List<Map<String, Object>>> lists = new LinkedHashMap<String, List<Map<String, Object>>>();
        String[] keys = {"", "sign_info", "absence_info", "tbd_info"};
        for (int i = 1; i < keys.length; i++) {
            lists.put(keys[i], new ArrayList<Map<String, Object>>());
        }
        Set<String> answered = new LinkedHashSet<String>();
        for (Map<String, Object> s : signups(call.store, match.get("match_id"))) {
            answered.add(Store.text(s.get("u_id")));
            lists.get(keys[Integer.parseInt((String) s.get("state"))]).add(brief(call.store, s.get("u_id")));
        }
        List<Map<String, Object>> unanswered = new ArrayList<Map<String, Object>>();
        @SuppressWarnings("unchecked")
        List<String> readers = (List<String>) match.get("read_u_ids");
        for (String uid : memberIds(call.store, match.get("t_id"))) {
            if (!answered.contains(uid)) {
                Map<String, Object> user = brief(call.store, uid);
                user.put("is_read", readers.contains(uid) ? "1" : "0");
                unanswered.add(user);
            }
        }
        Map<String, Object> own = signup(call.store, match.get("match_id"), call.uid());
        Map<String, Object> info = Store.row("state", own == null ? "0" : own.get("state"));
        info.putAll(lists);
        info.put("unrespond_info", unanswered);
        return info;
    }

    /** Who played (confirmed, or before that who signed up) and the other members, with position and role. */
    private static Object joinInfo(Call call) throws ApiError {
        Map<String, Object> match = match(call);
        Set<String> joined = new LinkedHashSet<String>();
        for (Map<String, Object> s : stats(call.store, match.get("match_id"))) {
            joined.add(Store.text(s.get("u_id")));
        }
        if (joined.isEmpty()) {
            for (Map<String, Object> s : signups(call.store, match.get("match_id"))) {
                if ("1".equals(s.get("state"))) {
                    joined.add(Store.text(s.get("u_id")));
                }
            }
        }
        List<Map<String, Object>> join = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> noJoin = new ArrayList<Map<String, Object>>();
        for (String uid : joined) {
            join.add(player(call.store, match.get("t_id"), uid));
        }
        for (String uid : memberIds(call.store, match.get("t_id"))) {
            if (!joined.contains(uid)) {
                noJoin.add(player(call.store, match.get("t_id"), uid));
            }
        }
        return Store.row("join_user_info", join, "no_join_user_info", noJoin);
    }

    private static Object count(Call call) throws ApiError {
        Map<String, Object> match = match(call);
        List<Map<String, Object>> goals = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> assists = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> stats = stats(call.store, match.get("match_id"));
        for (Map<String, Object> s : stats) {
            if (number(s, "goals_count") > 0) {
                goals.add(with(brief(call.store, s.get("u_id")), s, "goals_count"));
            }
            if (number(s, "assists_count") > 0) {
                assists.add(with(brief(call.store, s.get("u_id")), s, "assists_count"));
            }
            if (number(s, "red_card_count") + number(s, "yellow_card_count") > 0) {
                cards.add(with(brief(call.store, s.get("u_id")), s, "red_card_count", "yellow_card_count"));
            }
        }
        int members = memberIds(call.store, match.get("t_id")).size();
        long rate = members == 0 ? 0 : Math.round(stats.size() * 100.0 / members);
        Map<String, Object> count = Store.row("join_rate", rate + "%", "joined_member_count", stats.size(),
                "member_count", members);
        with(count, match, "foreign_goals_count", "own_goals_count", "foreign_assist_goals_count");
        count.put("goals_user_info", goals);
        count.put("assists_user_info", assists);
        count.put("red_yellow_card_user_info", cards);
        return count;
    }

    /** Who played: one match_stats row per confirmed player; others lose theirs. A training is then recorded. */
    private static Object confirmJoin(Call call) throws ApiError {
        Map<String, Object> match = editable(call);
        Set<String> confirmed = new LinkedHashSet<String>();
        for (Map<String, Object> item : list(call, "member_confirm")) {
            confirmed.add(Store.text(item.get("u_id")));
        }
        for (Map<String, Object> s : stats(call.store, match.get("match_id"))) {
            if (!confirmed.contains(Store.text(s.get("u_id")))) {
                call.store.delete("match_stats", s.get("id"));
            }
        }
        for (String uid : confirmed) {
            stat(call, match, uid);
        }
        if ("3".equals(match.get("match_type_id"))) {
            match.put("state", "4");
            moment(call, match, "5", "完成了一场队内训练赛，" + confirmed.size() + "人到场");
        }
        return null;
    }

    /** The result: scores and each player's goals, assists and cards; the match is recorded (state 4). */
    private static Object report(Call call) throws ApiError {
        Map<String, Object> match = editable(call);
        int goals = call.integer("goals_count", 0);
        int rivalGoals = call.integer("battle_goals_count", 0);
        match.put("goals_count", String.valueOf(goals));
        match.put("battle_goals_count", String.valueOf(rivalGoals));
        for (String key : new String[] {"foreign_goals_count", "foreign_assist_goals_count", "own_goals_count"}) {
            match.put(key, String.valueOf(call.integer(key, 0)));
        }
        match.put("state", "4");
        for (Map<String, Object> s : stats(call.store, match.get("match_id"))) {
            s.putAll(Store.row("goals_count", "0", "assists_count", "0", "red_card_count", "0",
                    "yellow_card_count", "0"));
        }
        String[][] lists = {{"member_goal_count", "goal", "goals_count"},
                {"member_assists_count", "assist", "assists_count"},
                {"member_yellow_card_count", "count", "yellow_card_count"},
                {"member_red_card_count", "count", "red_card_count"}};
        for (String[] list : lists) {
            for (Map<String, Object> item : list(call, list[0])) {
                stat(call, match, Store.text(item.get("u_id"))).put(list[2], Store.text(item.get(list[1])));
            }
        }
        String rival = Store.text(show(call, match).get("battle_full_name"));
        String score = goals + ":" + rivalGoals;
        if (goals != rivalGoals) {
            String verb = goals > rivalGoals ? "战胜" : "不敌";
            moment(call, match, goals > rivalGoals ? "6" : "8", "以" + score + verb + rival);
        } else {
            moment(call, match, "7", "与" + rival + "以" + score + "战平");
        }
        List<String> players = new ArrayList<String>();
        for (Map<String, Object> s : stats(call.store, match.get("match_id"))) {
            players.add(Store.text(s.get("u_id")));
        }
        notify(call, match, players, "9", "比赛结束 " + score);
        return null;
    }

    /** The system moment of a recorded match (5 training, 6 win, 7 draw, 8 loss); a new result replaces it. */
    private static void moment(Call call, Map<String, Object> match, String type, String content) throws ApiError {
        Map<String, Object> moment = call.store.first("moments", m -> same(m.get("match_id"), match.get("match_id")));
        if (moment == null) {
            moment = Store.row("t_id", match.get("t_id"), "u_id", call.uid(), "locate", match.get("court_name"),
                    "court_id", match.get("court_id"), "create_time", Store.now(), "pic_num", "0",
                    "pics", new ArrayList<Object>(), "match_id", match.get("match_id"));
            call.store.insert("moments", "m_id", moment);
        }
        moment.put("type", type);
        moment.put("content", content);
    }

    /** A notice about the match (c_type 3) to each of the users but the one who caused it. */
    private static void notify(Call call, Map<String, Object> match, List<String> to, String type, String message)
            throws ApiError {
        Map<String, Object> team = orEmpty(call.store.get("teams", match.get("t_id")));
        for (String uid : to) {
            if (!uid.equals(call.uid())) {
                call.store.insert("notices", "m_id", Store.row("to_u_id", uid, "c_type", "3", "m_type", type,
                        "c_id", match.get("match_id"), "pic", Store.text(team.get("logo_s")),
                        "content", type(call.store, match), "message", message, "u_id", call.uid(),
                        "create_time", Store.now()));
            }
        }
    }

    /** The match of the call's match_id; an unknown or cancelled one is refused. */
    private static Map<String, Object> match(Call call) throws ApiError {
        Map<String, Object> match = call.store.need("matches", call.need("match_id"), 404, "球赛不存在");
        if ("1".equals(match.get("cancelled"))) {
            throw new ApiError(404, "球赛已取消");
        }
        return match;
    }

    /** The match of the call, which the user may change. */
    private static Map<String, Object> editable(Call call) throws ApiError {
        Map<String, Object> match = match(call);
        if (!auth(call.store, match, call.uid())) {
            throw new ApiError(403, "没有权限");
        }
        return match;
    }

    /** The match's creator, the team's creator and its admins may change the match. */
    private static boolean auth(Store store, Map<String, Object> match, String uid) {
        Map<String, Object> member = store.member(match.get("t_id"), uid);
        return same(match.get("create_u_id"), uid) || member != null && "1".equals(Store.text(member.get("is_admin")))
                || same(orEmpty(store.get("teams", match.get("t_id"))).get("u_id"), uid);
    }

    private static List<String> memberIds(Store store, Object teamId) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> m : store.find("members", m -> same(m.get("t_id"), teamId))) {
            ids.add(Store.text(m.get("u_id")));
        }
        return ids;
    }

    private static List<Map<String, Object>> signups(Store store, Object matchId) {
        return store.find("signups", s -> same(s.get("match_id"), matchId));
    }

    private static Map<String, Object> signup(Store store, Object matchId, Object uid) {
        return store.first("signups", s -> same(s.get("match_id"), matchId) && same(s.get("u_id"), uid));
    }

    private static List<Map<String, Object>> stats(Store store, Object matchId) {
        return store.find("match_stats", s -> same(s.get("match_id"), matchId) && "1".equals(s.get("joined")));
    }

    /** The player's match_stats row, made (as played) when missing. */
    private static Map<String, Object> stat(Call call, Map<String, Object> match, String uid) {
        Map<String, Object> stat = call.store.stat(match.get("match_id"), uid);
        if (stat == null) {
            stat = Store.row("match_id", match.get("match_id"), "u_id", uid, "joined", "1", "goals_count", "0",
                    "assists_count", "0", "red_card_count", "0", "yellow_card_count", "0");
            call.store.insert("match_stats", "id", stat);
        }
        return stat;
    }

    /** A user as embedded in lists: u_id, nick, face_s, user_number. */
    private static Map<String, Object> brief(Store store, Object uid) {
        Map<String, Object> user = orEmpty(store.get("users", uid));
        return Store.row("u_id", Store.text(uid), "nick", Store.text(user.get("nick")),
                "face_s", Store.text(user.get("face_s")), "user_number", Store.text(user.get("user_number")));
    }

    /** A user with the field position and role the team gave them, with their names from the dictionaries. */
    private static Map<String, Object> player(Store store, Object teamId, String uid) {
        Map<String, Object> player = brief(store, uid);
        Map<String, Object> member = orEmpty(store.member(teamId, uid));
        Object position = member.get("field_position_id") != null ? member.get("field_position_id")
                : orEmpty(store.get("users", uid)).get("field_position_id");
        String positionId = position == null ? "0" : Store.text(position);
        String roleId = member.get("role_id") == null ? "5" : Store.text(member.get("role_id"));
        player.put("field_position_id", positionId);
        player.put("field_position", name(store, "fb_dict_field_position", "field_position_id", positionId,
                "field_position"));
        player.put("role_id", roleId);
        player.put("role", name(store, "fb_dict_team_role", "role_id", roleId, "role"));
        return player;
    }

    /** The name of a dictionary row of the seed, or "". */
    private static String name(Store store, String table, String idKey, String id, String nameKey) {
        for (Map<String, Object> row : store.seedList(table)) {
            if (same(row.get(idKey), id)) {
                return Store.text(row.get(nameKey));
            }
        }
        return "";
    }

    private static Map<String, Object> court(Store store, Object courtId) {
        for (Map<String, Object> court : store.seedList("courts")) {
            if (same(court.get("court_id"), courtId)) {
                return court;
            }
        }
        return null;
    }

    /** The logged-in user's id, or "" when none. */
    private static String viewer(Call call) {
        return call.userOrNull() == null ? "" : Store.text(call.userOrNull().get("u_id"));
    }

    private static long time(Map<String, Object> match) {
        return Long.parseLong(Store.text(match.get("match_time")));
    }

    /** The name of the match's type, from the dictionary. */
    private static String type(Store store, Map<String, Object> match) {
        return name(store, "fb_dict_match_type", "match_type_id", Store.text(match.get("match_type_id")), "match_type");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Call call, String key) {
        Object list = call.params.get(key);
        return list instanceof List ? (List<Map<String, Object>>) list : new ArrayList<Map<String, Object>>();
    }

    /** Copies the keys' values from a row into the target, "0" for missing ones; returns the target. */
    private static Map<String, Object> with(Map<String, Object> target, Map<String, Object> row, String... keys) {
        for (String key : keys) {
            target.put(key, row.get(key) == null ? "0" : Store.text(row.get(key)));
        }
        return target;
    }

    private static int number(Map<String, Object> row, String key) {
        return Integer.parseInt(Store.text(row.get(key)));
    }


    private static String html(Object value) {
        return Store.text(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
