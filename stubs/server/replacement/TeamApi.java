package replacement;

import static replacement.Store.average;
import static replacement.Store.number;
import static replacement.Store.orEmpty;
import static replacement.Store.percent;
import static replacement.Store.same;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The team/* paths: teams, their members with roles, admins and join passwords, the team's figures derived from
 * its matches, sign-ups and match stats, the rankings, and the team's logo (upload type 3) and cover (type 4).
 * Joining by password admits at once and leaves a notice to each admin (c_type 2, m_type 1); joining, quitting
 * and removal each leave a member row (moment type 3 or 4) in the team feed. team/respond is the
 * response-rate ranking; team/goals, team/assists, team/attend, team/plain and team/cards the other boards. The seed's
 * experience team, with its people, matches and moment, is there from the start.
 */
final class TeamApi {

    /** A team has at most this many admins, its creator included. */
    private static final int MAX_ADMINS = 3;
    /** SMS match notices a team may send; user/SMS_notification counts them in sms_sent. */
    private static final int SMS_QUOTA = 100;
    /** Team fields team/create and team/set take as sent; numbers default to "0". */
    private static final String[] TEXTS = {"full_name", "court_name", "clothes_color_id", "tag_ids", "description"};
    private static final String[] NUMBERS = {"team_type_id", "match_system_id", "court_id", "create_year"};
    private static final String[] NOTICES = {"moment_notice", "match_notice", "chat_notice"};
    /** The seed's lists of the experience team (the one TeamGuideFragment joins), as tables and their id keys. */
    private static final String[][] SEEDED = {{"users", "u_id"}, {"teams", "t_id"}, {"members", "id"},
            {"matches", "match_id"}, {"moments", "m_id"}};

    private TeamApi() {
    }

    static void register(ApiServer server) {
        for (String[] table : SEEDED) {
            for (Map<String, Object> row : server.store.seedList(table[0])) {
                server.store.put(table[0], Store.text(row.get(table[1])), new LinkedHashMap<String, Object>(row));
            }
        }
        server.route("team/create", TeamApi::create);
        server.route("team/set", call -> {
            edit(call, admin(call, call.need("t_id")));
            return null;
        });
        server.route("team/show", call -> show(call, team(call, call.need("t_id"))));
        server.route("team/lists", TeamApi::lists);
        server.route("team/members", call -> {
            String tid = team(call, call.need("t_id")).get("t_id").toString();
            boolean insider = call.userOrNull() != null && call.store.member(tid, call.uid()) != null;
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> m : members(call.store, tid)) {
                if (call.integer("is_star", 0) != 1 || "1".equals(m.get("star"))) {
                    list.add(player(call.store, m, insider));
                }
            }
            return list;
        });
        server.route("team/set_member", TeamApi::setMember);
        server.route("team/del_member", call -> {
            Map<String, Object> team = admin(call, call.need("t_id"));
            Map<String, Object> target = target(call);
            if (same(team.get("u_id"), target.get("u_id"))) {
                throw new ApiError(403, "不能删除球队创建者");
            }
            call.store.delete("members", target.get("id"));
            memberMoment(call.store, team.get("t_id"), target.get("u_id"), "4", "离开了球队");
            return null;
        });
        server.route("team/join", TeamApi::join);
        server.route("team/respond", TeamApi::respondRanking);
        server.route("team/quit", call -> {
            Map<String, Object> team = team(call, call.need("t_id"));
            Map<String, Object> own = call.store.member(team.get("t_id"), call.uid());
            if (own == null) {
                throw new ApiError(400, "你不是该球队成员");
            }
            if (same(team.get("u_id"), call.uid())) {
                throw new ApiError(403, "创建者不能退出球队，请解散球队");
            }
            call.store.delete("members", own.get("id"));
            memberMoment(call.store, team.get("t_id"), call.uid(), "4", "退出了球队");
            return null;
        });
        server.route("team/dissolve", call -> {
            Map<String, Object> team = team(call, call.need("t_id"));
            if (!same(team.get("u_id"), call.uid())) {
                throw new ApiError(403, "只有创建者可以解散球队");
            }
            for (Map<String, Object> row : call.store.find("members", r -> same(r.get("t_id"), team.get("t_id")))) {
                call.store.delete("members", row.get("id"));
            }
            call.store.delete("teams", team.get("t_id"));
            return null;
        });
        server.route("team/goals", call -> total(call, "goals_count", "all_goals_count"));
        server.route("team/assists", call -> total(call, "assists_count", "all_assists_count"));
        server.route("team/attend", TeamApi::attendRanking);
        server.route("team/plain", TeamApi::plainRanking);
        server.route("team/cards", TeamApi::cardRanking);
        server.route("team/remaining_sms", call -> Store.row("remaining_count",
                Math.max(0, SMS_QUOTA - number(team(call, call.need("t_id")).get("sms_sent")))));
        server.route("team/battle_team", TeamApi::battleTeams);
        server.route("team/kicked_court", TeamApi::courts);
        server.route("team/active_team", TeamApi::activeTeams);
        server.onUpload(3, (call, ownerId, index, url) -> admin(call, ownerId).put("logo_s", url));
        server.onUpload(4, (call, ownerId, index, url) -> admin(call, ownerId).put("cover", url));
    }

    /** A new team with a unique join password and a chat group; its creator is its first member and admin. */
    private static Object create(Call call) throws ApiError {
        Map<String, Object> team = Store.row("full_name", call.need("full_name"), "logo_s", "", "cover", "",
                "u_id", call.uid(), "zone_id", "", "join_password", password(call.store), "create_time", Store.now());
        for (String key : TEXTS) {
            team.put(key, call.str(key));
        }
        for (String key : NUMBERS) {
            team.put(key, "0");
        }
        edit(call, team);
        String tid = call.store.insert("teams", "t_id", team);
        team.put("chat_group_id", String.valueOf(1000000000L + Long.parseLong(tid)));
        addMember(call.store, tid, call.user(), "1");
        return Store.row("t_id", tid);
    }

    /** Takes the team fields that were sent; region_id is stored as zone_id. */
    private static void edit(Call call, Map<String, Object> team) {
        for (String key : TEXTS) {
            if (call.params.containsKey(key)) {
                team.put(key, call.str(key));
            }
        }
        for (String key : NUMBERS) {
            if (call.params.containsKey(key)) {
                team.put(key, String.valueOf(call.integer(key, 0)));
            }
        }
        if (call.params.containsKey("region_id")) {
            team.put("zone_id", call.str("region_id"));
        }
    }

    /** Six digits no other team uses. */
    private static String password(Store store) {
        while (true) {
            String password = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            if (store.first("teams", t -> password.equals(t.get("join_password"))) == null) {
                return password;
            }
        }
    }

    private static void addMember(Store store, Object tid, Map<String, Object> user, String admin) {
        String position = Store.text(user.get("field_position_id"));
        store.insert("members", "id", Store.row("t_id", Store.text(tid), "u_id", Store.text(user.get("u_id")),
                "role_id", "5", "is_admin", admin, "star", "0", "number", Store.text(user.get("number")),
                "field_position_id", position.isEmpty() ? "0" : position, "moment_notice", "1",
                "match_notice", "1", "chat_notice", "1", "sort", "0", "create_time", Store.now()));
    }

    /** The team as team/show answers it to the caller: its summary, people, feed header and figures. */
    private static Object show(Call call, Map<String, Object> team) {
        Store store = call.store;
        String tid = Store.text(team.get("t_id"));
        Map<String, Object> view = summary(call, team);
        Map<String, Object> own = call.userOrNull() == null ? null : store.member(tid, call.userOrNull().get("u_id"));
        for (String key : NOTICES) {
            view.put(key, own == null ? "0" : own.get(key));
        }
        view.put("user_number", Store.text(orEmpty(store.get("users", team.get("u_id"))).get("user_number")));
        long year = number(team.get("create_year"));
        view.put("create_year_count", year > 0 ? String.valueOf(Math.max(0, LocalDate.now().getYear() - year)) : "");
        List<Object> tags = new ArrayList<Object>();
        for (String id : Store.text(team.get("tag_ids")).split(",")) {
            String tag = name(store, "fb_dict_team_tags", "tag_id", id, "tag");
            if (!tag.isEmpty()) {
                tags.add(Store.row("tag_id", id, "tag", tag));
            }
        }
        view.put("tags", tags);
        List<Double> ages = new ArrayList<Double>();
        List<Double> weights = new ArrayList<Double>();
        List<Double> heights = new ArrayList<Double>();
        List<Object> birthdays = new ArrayList<Object>();
        String today = LocalDate.now().toString().substring(4);
        List<Map<String, Object>> members = members(store, tid);
        for (Map<String, Object> m : members) {
            Map<String, Object> user = orEmpty(store.get("users", m.get("u_id")));
            String birthday = Store.text(user.get("birthday"));
            if (birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                ages.add((double) Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
                if (birthday.substring(4).equals(today)) {
                    birthdays.add(UserApi.brief(user));
                }
            }
            weights.add(decimal(user.get("body_weight")));
            heights.add(decimal(user.get("body_height")));
        }
        view.put("averge_age", mean(ages));
        view.put("average_weight", mean(weights));
        view.put("average_height", mean(heights));
        view.put("birthday_member_list", birthdays);
        view.put("pic_count", store.find("pictures", p -> same(p.get("t_id"), tid)).size());
        List<Map<String, Object>> matches = matches(store, tid);
        view.put("no_start_match_count", matches.stream().filter(m -> "1".equals(MatchApi.state(m))).count());
        view.put("no_count_match_count", matches.stream().filter(m -> "3".equals(MatchApi.state(m))).count());
        Map<String, Object> next = MatchApi.noStartMatchInfo(call, tid);
        if (next != null) {
            view.put("no_start_match_info", next);
        }
        Map<String, Object> count = count(store, team, matches, members);
        view.put("match_count", count.get("match_count"));
        view.put("count", count);
        return view;
    }

    /**
     * The team's figures over its recorded matches (state 4): played, trainings, recent ones, response,
     * attendance, results, goals, and its best scorer, assistant and most present member.
     */
    private static Map<String, Object> count(Store store, Map<String, Object> team, List<Map<String, Object>> matches,
            List<Map<String, Object>> members) {
        long now = Store.now();
        Set<String> all = ids(matches);
        List<Map<String, Object>> recorded = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : matches) {
            if ("4".equals(MatchApi.state(m))) {
                recorded.add(m);
            }
        }
        recorded.sort(Comparator.comparingLong((Map<String, Object> m) -> -number(m.get("match_time"))));
        Set<String> played = ids(recorded);
        int formal = 0, month = 0, week = 0, win = 0, draw = 0, lose = 0;
        long goals = 0, lost = 0;
        List<String> newest = new ArrayList<String>();
        for (Map<String, Object> m : recorded) {
            long time = number(m.get("match_time"));
            month += time > now - 30 * 86400L ? 1 : 0;
            week += time > now - 7 * 86400L ? 1 : 0;
            if ("3".equals(Store.text(m.get("match_type_id")))) {
                continue;
            }
            formal++;
            long diff = number(m.get("goals_count")) - number(m.get("battle_goals_count"));
            goals += number(m.get("goals_count"));
            lost += number(m.get("battle_goals_count"));
            win += diff > 0 ? 1 : 0;
            draw += diff == 0 ? 1 : 0;
            lose += diff < 0 ? 1 : 0;
            if (newest.size() < 5) {
                newest.add(diff > 0 ? "1" : diff == 0 ? "2" : "3");
            }
        }
        int responses = 0, signed = 0, kept = 0;
        for (Map<String, Object> s : store.find("signups", s -> all.contains(Store.text(s.get("match_id"))))) {
            responses++;
            if ("1".equals(s.get("state")) && played.contains(Store.text(s.get("match_id")))) {
                signed++;
                kept += store.stat(s.get("match_id"), s.get("u_id")) != null ? 1 : 0;
            }
        }
        int appearances = store.find("match_stats", s -> played.contains(Store.text(s.get("match_id")))).size();
        long weeks = Math.max(1, (now - number(team.get("create_time"))) / (7 * 86400L) + 1);
        Map<String, Object> count = Store.row("match_count", recorded.size(), "format_num", formal,
                "train_num", recorded.size() - formal, "latest_month_match", month, "latest_week_match", week,
                "weekly_match", average(recorded.size(), weeks),
                "respond_rate", percent(responses, (long) all.size() * members.size()),
                "appointment_rate", percent(kept, signed),
                "appearance_rate", percent(appearances, (long) played.size() * members.size()),
                "win_count", win, "draw_count", draw, "lose_count", lose, "win_rate", percent(win, formal),
                "goal_count", goals, "loss_count", lost, "avg_goal_count", average(goals, formal),
                "avg_loss_count", average(lost, formal), "newest_win_lose_info", String.join(",", newest));
        String[][] kings = {{"goal_king", "goals_count"}, {"assists_king", "assists_count"},
                {"attendance_king", "joined"}};
        for (String[] king : kings) {
            Map<String, Object> best = null;
            long most = 0;
            for (Map<String, Object> m : members) {
                long sum = sum(store, played, m.get("u_id"), king[1]);
                if (sum > most) {
                    most = sum;
                    best = m;
                }
            }
            if (best != null) {
                Map<String, Object> user = UserApi.brief(orEmpty(store.get("users", best.get("u_id"))));
                user.put("u_id", best.get("u_id"));
                user.put("number", best.get("number"));
                count.put(king[0], user);
            }
        }
        return count;
    }

    /** type 2: teams whose name holds the keyword; else the teams of t_u_id (or the caller) in that user's order. */
    private static Object lists(Call call) throws ApiError {
        List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
        if (call.integer("type", 1) == 2) {
            String keyword = call.str("keyword").toLowerCase(Locale.ROOT);
            teams = call.store.find("teams",
                    t -> Store.text(t.get("full_name")).toLowerCase(Locale.ROOT).contains(keyword));
        } else {
            String uid = call.has("t_u_id") ? call.str("t_u_id") : call.uid();
            List<Map<String, Object>> own = call.store.find("members", m -> same(m.get("u_id"), uid));
            own.sort(Comparator.comparingLong((Map<String, Object> m) -> -number(m.get("sort"))));
            for (Map<String, Object> m : own) {
                teams.add(call.store.get("teams", m.get("t_id")));
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> team : teams) {
            list.add(summary(call, team));
        }
        return list;
    }

    /** Teams with the latest activity (created, or a match or moment added) first. */
    private static Object activeTeams(Call call) {
        List<Map<String, Object>> teams = call.store.rows("teams");
        Map<Object, Long> active = new LinkedHashMap<Object, Long>();
        for (Map<String, Object> team : teams) {
            long last = number(team.get("create_time"));
            for (String table : new String[] {"matches", "moments"}) {
                for (Map<String, Object> row : call.store.find(table, r -> same(r.get("t_id"), team.get("t_id")))) {
                    last = Math.max(last, number(row.get("create_time")));
                }
            }
            active.put(team.get("t_id"), last);
        }
        teams.sort(Comparator.comparingLong((Map<String, Object> t) -> -active.get(t.get("t_id"))));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> team : teams.subList(0, Math.min(teams.size(), call.integer("page_limit", 20)))) {
            list.add(summary(call, team));
        }
        return list;
    }

    /**
     * The team as lists show it: its fields (the join password only to members), dictionary and region names,
     * member count, and the caller's place in it (is_creator, is_admin, sort).
     */
    private static Map<String, Object> summary(Call call, Map<String, Object> team) {
        Store store = call.store;
        String tid = Store.text(team.get("t_id"));
        Map<String, Object> own = call.userOrNull() == null ? null : store.member(tid, call.userOrNull().get("u_id"));
        Map<String, Object> view = new LinkedHashMap<String, Object>(team);
        view.remove("sms_sent");
        if (own == null) {
            view.put("join_password", "");
        }
        view.put("team_type", name(store, "fb_dict_team_type", "team_type_id", team.get("team_type_id"), "team_type"));
        view.put("match_system", name(store, "fb_dict_match_system", "match_system_id", team.get("match_system_id"),
                "match_system"));
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> region = row(store, "fb_region", "region_id", team.get("zone_id")); region != null
                && names.size() < 3; region = row(store, "fb_region", "region_id", region.get("parent_id"))) {
            names.add(0, Store.text(region.get("region_name")));
        }
        String[] keys = {"province_name", "city_name", "zone_name"};
        for (int i = 0; i < keys.length; i++) {
            view.put(keys[i], i < names.size() ? names.get(i) : "");
        }
        view.put("member_count", store.find("members", m -> same(m.get("t_id"), tid)).size());
        view.put("is_creator", own != null && same(own.get("u_id"), team.get("u_id")) ? "1" : "0");
        view.put("is_admin", own != null && "1".equals(own.get("is_admin")) ? "1" : "0");
        view.put("sort", own == null ? "0" : own.get("sort"));
        return view;
    }

    /** An admin changes a member's role, position, number, star and admin right (at most 3 admins: 330). */
    private static Object setMember(Call call) throws ApiError {
        Map<String, Object> team = admin(call, call.need("t_id"));
        Map<String, Object> target = target(call);
        if (call.has("is_admin")) {
            boolean admin = call.integer("is_admin", 0) == 1 || same(team.get("u_id"), target.get("u_id"));
            if (admin && !"1".equals(target.get("is_admin")) && call.store.find("members",
                    m -> same(m.get("t_id"), team.get("t_id")) && "1".equals(m.get("is_admin"))).size() >= MAX_ADMINS) {
                throw new ApiError(330, "球队管理员不能超过三人");
            }
            target.put("is_admin", admin ? "1" : "0");
        }
        for (String key : new String[] {"role_id", "field_position_id"}) {
            if (call.has(key)) {
                target.put(key, String.valueOf(call.integer(key, 0)));
            }
        }
        if (call.params.containsKey("number")) {
            target.put("number", call.str("number"));
        }
        if (call.has("star")) {
            target.put("star", call.integer("star", 0) == 1 ? "1" : "0");
        }
        return null;
    }

    /**
     * Joins the team of the password: the password, which members share, admits at once, as the join screens
     * expect (the app has no screen where an admin answers a request). Each admin gets a notice.
     */
    private static Object join(Call call) throws ApiError {
        String password = call.need("join_password");
        Map<String, Object> team = call.store.first("teams", t -> password.equals(t.get("join_password")));
        if (team == null) {
            throw new ApiError(404, "输入的密码无效");
        }
        Object tid = team.get("t_id");
        if (call.store.member(tid, call.uid()) != null) {
            throw new ApiError(418, "你已加入该球队");
        }
        addMember(call.store, tid, call.user(), "0");
        memberMoment(call.store, tid, call.uid(), "3", "加入了球队");
        for (Map<String, Object> m : call.store.find("members",
                m -> same(m.get("t_id"), tid) && "1".equals(m.get("is_admin")))) {
            notice(call, m.get("u_id"), team, "1", "加入了" + team.get("full_name"));
        }
        return null;
    }

    /**
     * The team feed's row for a change of members, as the team home shows types 3 and 4: the member's nick
     * followed by the content (3 joined, 4 left or removed).
     */
    private static void memberMoment(Store store, Object tid, Object uid, String type, String content) {
        store.insert("moments", "m_id", Store.row("type", type, "t_id", Store.text(tid), "u_id", Store.text(uid),
                "content", content, "locate", "", "court_id", "", "create_time", Store.now(), "pic_num", "0",
                "pics", new ArrayList<Object>()));
    }

    /** A notice about the team (c_type 2) from the caller to the user. */
    private static void notice(Call call, Object to, Map<String, Object> team, String type, String message)
            throws ApiError {
        call.store.insert("notices", "m_id", Store.row("to_u_id", Store.text(to), "c_type", "2", "m_type", type,
                "c_id", team.get("t_id"), "pic", team.get("logo_s"), "content", team.get("full_name"),
                "message", message, "u_id", call.uid(), "create_time", Store.now()));
    }

    /** Members by response rate: the share of the team's matches each answered (signed up, absent or undetermined). */
    private static Object respondRanking(Call call) throws ApiError {
        String tid = Store.text(team(call, call.need("t_id")).get("t_id"));
        Set<String> matches = ids(matches(call.store, tid));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : members(call.store, tid)) {
            int answered = call.store.find("signups", s -> same(s.get("u_id"), m.get("u_id"))
                    && matches.contains(Store.text(s.get("match_id")))).size();
            Map<String, Object> row = player(call.store, m, false);
            row.put("match_count", matches.size());
            row.put("respond", percent(answered, matches.size()));
            list.add(row);
        }
        list.sort(Comparator.comparingLong((Map<String, Object> r) -> -number(r.get("respond"))));
        return list;
    }

    /** Members with a total of the match_stats field over the team's matches (as key), highest first. */
    private static Object total(Call call, String field, String key) throws ApiError {
        String tid = Store.text(team(call, call.need("t_id")).get("t_id"));
        Set<String> matches = ids(matches(call.store, tid));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : members(call.store, tid)) {
            long total = sum(call.store, matches, m.get("u_id"), field);
            if (total > 0) {
                Map<String, Object> row = player(call.store, m, false);
                row.put(key, total);
                list.add(row);
            }
        }
        return ranked(list, key);
    }

    /** Members by attendance: the share of the team's recorded matches each played in. */
    private static Object attendRanking(Call call) throws ApiError {
        String tid = Store.text(team(call, call.need("t_id")).get("t_id"));
        Set<String> played = ids(recorded(call.store, tid));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : members(call.store, tid)) {
            Map<String, Object> row = player(call.store, m, false);
            row.put("match_count", played.size());
            row.put("attend", percent(sum(call.store, played, m.get("u_id"), "joined"), played.size()));
            list.add(row);
        }
        return ranked(list, "attend");
    }

    /** Members who signed up for recorded matches they then did not play, most such matches first. */
    private static Object plainRanking(Call call) throws ApiError {
        String tid = Store.text(team(call, call.need("t_id")).get("t_id"));
        Set<String> played = ids(recorded(call.store, tid));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : members(call.store, tid)) {
            int plain = call.store.find("signups", s -> same(s.get("u_id"), m.get("u_id")) && "1".equals(s.get("state"))
                    && played.contains(Store.text(s.get("match_id")))
                    && call.store.stat(s.get("match_id"), s.get("u_id")) == null).size();
            if (plain > 0) {
                Map<String, Object> row = player(call.store, m, false);
                row.put("plain_count", plain);
                list.add(row);
            }
        }
        return ranked(list, "plain_count");
    }

    /** Members booked in the team's matches, most red cards first, then most yellow ones. */
    private static Object cardRanking(Call call) throws ApiError {
        String tid = Store.text(team(call, call.need("t_id")).get("t_id"));
        Set<String> matches = ids(matches(call.store, tid));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : members(call.store, tid)) {
            long yellow = sum(call.store, matches, m.get("u_id"), "yellow_card_count");
            long red = sum(call.store, matches, m.get("u_id"), "red_card_count");
            if (yellow + red > 0) {
                Map<String, Object> row = player(call.store, m, false);
                row.put("all_yellow_card_count", yellow);
                row.put("all_red_card_count", red);
                list.add(row);
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> r) -> -number(r.get("all_red_card_count")))
                .thenComparingLong(r -> -number(r.get("all_yellow_card_count"))));
        return list;
    }

    /** Sorts the rows by the number under the key, highest first; ties keep their order. */
    private static List<Map<String, Object>> ranked(List<Map<String, Object>> list, String key) {
        list.sort(Comparator.comparingLong((Map<String, Object> r) -> -number(r.get(key))));
        return list;
    }

    /** The rivals of the team's matches, latest first, once each. */
    private static Object battleTeams(Call call) throws ApiError {
        List<Map<String, Object>> matches = matches(call.store, Store.text(team(call, call.need("t_id")).get("t_id")));
        Map<String, Object> rivals = new LinkedHashMap<String, Object>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            Map<String, Object> m = matches.get(i);
            Map<String, Object> rival = call.store.get("teams", m.get("battle_t_id"));
            String name = rival != null ? Store.text(rival.get("full_name")) : Store.text(m.get("battle_t_name"));
            if (!name.isEmpty()) {
                rivals.putIfAbsent(rival != null ? "t" + rival.get("t_id") : "n" + name, Store.row(
                        "battle_t_id", rival != null ? rival.get("t_id") : "0", "battle_t_name", name,
                        "logo_s", rival != null ? rival.get("logo_s") : ""));
            }
        }
        return new ArrayList<Object>(rivals.values());
    }

    /** The courts of the team's matches, latest first, once each. */
    private static Object courts(Call call) throws ApiError {
        List<Map<String, Object>> matches = matches(call.store, Store.text(team(call, call.need("t_id")).get("t_id")));
        Map<String, Object> courts = new LinkedHashMap<String, Object>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            Map<String, Object> m = matches.get(i);
            String name = Store.text(m.get("court_name"));
            String id = Store.text(m.get("court_id")).isEmpty() ? "0" : Store.text(m.get("court_id"));
            if (!name.isEmpty()) {
                courts.putIfAbsent(id.equals("0") ? "n" + name : "c" + id,
                        Store.row("court_id", id, "court_name", name, "address", Store.text(m.get("address"))));
            }
        }
        return new ArrayList<Object>(courts.values());
    }

    /** A member as member lists and rankings show it; the phone only to the team's own members. */
    private static Map<String, Object> player(Store store, Map<String, Object> m, boolean withPhone) {
        Map<String, Object> user = orEmpty(store.get("users", m.get("u_id")));
        Map<String, Object> view = UserApi.brief(user);
        view.put("u_id", m.get("u_id"));
        view.put("face_m", Store.text(user.get("face_m")));
        view.put("face_b", Store.text(user.get("face_b")));
        view.put("phone", withPhone ? Store.text(user.get("phone")) : "");
        view.put("role_id", m.get("role_id"));
        view.put("fole_id", m.get("role_id"));
        view.put("role", name(store, "fb_dict_team_role", "role_id", m.get("role_id"), "role"));
        view.put("field_position_id", m.get("field_position_id"));
        view.put("field_position", name(store, "fb_dict_field_position", "field_position_id",
                m.get("field_position_id"), "field_position"));
        for (String key : new String[] {"number", "is_admin", "star"}) {
            view.put(key, m.get(key));
        }
        return view;
    }

    /** The team's members: the creator first, then the admins, then the others, each in joining order. */
    private static List<Map<String, Object>> members(Store store, Object tid) {
        Map<String, Object> team = orEmpty(store.get("teams", tid));
        List<Map<String, Object>> members = store.find("members", m -> same(m.get("t_id"), tid));
        members.sort(Comparator.comparingInt((Map<String, Object> m) ->
                same(m.get("u_id"), team.get("u_id")) ? 0 : "1".equals(m.get("is_admin")) ? 1 : 2));
        return members;
    }

    /** The member target_uid of the call's team. */
    private static Map<String, Object> target(Call call) throws ApiError {
        Map<String, Object> target = call.store.member(call.str("t_id"), call.need("target_uid"));
        if (target == null) {
            throw new ApiError(400, "该用户不是球队成员");
        }
        return target;
    }

    private static Map<String, Object> team(Call call, String tid) throws ApiError {
        return call.store.need("teams", tid, 404, "球队不存在");
    }

    /** The team, which the caller must be an admin of. */
    private static Map<String, Object> admin(Call call, String tid) throws ApiError {
        Map<String, Object> team = team(call, tid);
        Map<String, Object> own = call.store.member(tid, call.uid());
        if (own == null || !"1".equals(own.get("is_admin"))) {
            throw new ApiError(403, "只有管理员可以操作");
        }
        return team;
    }

    /** The team's matches that are not cancelled, in creation order. */
    private static List<Map<String, Object>> matches(Store store, String tid) {
        return store.find("matches", m -> same(m.get("t_id"), tid) && !"1".equals(m.get("cancelled")));
    }

    /** The team's matches whose result is recorded (state 4). */
    private static List<Map<String, Object>> recorded(Store store, String tid) {
        List<Map<String, Object>> recorded = matches(store, tid);
        recorded.removeIf(m -> !"4".equals(MatchApi.state(m)));
        return recorded;
    }

    private static Set<String> ids(List<Map<String, Object>> matches) {
        Set<String> ids = new HashSet<String>();
        for (Map<String, Object> m : matches) {
            ids.add(Store.text(m.get("match_id")));
        }
        return ids;
    }

    /** The user's total of a match_stats field over the matches. */
    private static long sum(Store store, Set<String> matches, Object uid, String key) {
        long sum = 0;
        for (Map<String, Object> s : store.find("match_stats", s -> same(s.get("u_id"), uid)
                && matches.contains(Store.text(s.get("match_id"))))) {
            sum += number(s.get(key));
        }
        return sum;
    }

    /** The name of a seed dictionary row by id; "" when none. */
    private static String name(Store store, String table, String idKey, Object id, String nameKey) {
        return Store.text(orEmpty(row(store, table, idKey, id)).get(nameKey));
    }

    private static Map<String, Object> row(Store store, String table, String idKey, Object id) {
        for (Map<String, Object> row : store.seedList(table)) {
            if (same(row.get(idKey), id)) {
                return row;
            }
        }
        return null;
    }

    /** The whole mean of the positive values; "" when none. */
    private static String mean(List<Double> values) {
        double sum = 0;
        int n = 0;
        for (double value : values) {
            if (value > 0) {
                sum += value;
                n++;
            }
        }
        return n == 0 ? "" : String.valueOf(Math.round(sum / n));
    }

    private static double decimal(Object value) {
        try {
            return Double.parseDouble(Store.text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
