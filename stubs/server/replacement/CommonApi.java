package replacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common/* paths (dictionary sync, search, version, feedback, launch image, ads), articles, videos, courts, nearby
 * users and teams, weather, the cup API's event/get and event/teams (the seed's team_ids) and the event's web
 * pages. Courts, articles and videos are copied from the seed into tables at start, keeping the seed's order as
 * ids; the rest is read from the seed.
 */
final class CommonApi {

    /** The seed's lists that common/cache syncs, named as the app's tables. */
    private static final String[] TABLES = {"fb_dict_field_position", "fb_dict_team_type", "fb_dict_match_system",
            "fb_dict_match_type", "fb_dict_clothes_color", "fb_dict_team_tags", "fb_dict_user_tags",
            "fb_dict_team_role", "fb_dict_jobs", "fb_dict_boots", "fb_dict_moment_states", "TbAuth", "fb_region"};
    /** Search sections: answer key, the type a paged search sends, table, id key and the field searched. */
    private static final String[][] SECTIONS = {{"team", "1", "teams", "t_id", "full_name"},
            {"user", "2", "users", "u_id", "nick"}, {"court", "3", "courts", "court_id", "court_name"}};
    /** How far away, in km, users, teams and courts still count as near. */
    private static final double NEARBY_KM = 50;
    private static final int PAGE_LIMIT = 20;

    private CommonApi() {
    }

    static void register(ApiServer server) {
        load(server.store, "courts", "court_id");
        load(server.store, "articles", "a_id");
        load(server.store, "videos", "v_id");
        server.route("common/cache", CommonApi::cache);
        server.route("common/search", CommonApi::search);
        server.route("common/version_update", call -> call.store.seed.get("version"));
        server.route("common/feedback", call -> {
            call.store.insert("feedback", "f_id", Store.row("u_id", call.uid(), "contents", call.need("contents"),
                    "phone", call.str("phone"), "create_time", Store.now()));
            return null;
        });
        server.route("common/launch", call -> Store.row("url", link(call, seedMap(call, "launch").get("url"))));
        server.route("common/ads", call -> {
            List<Object> ads = new ArrayList<Object>();
            for (Map<String, Object> ad : call.store.seedList("ads")) {
                if (Store.text(ad.get("pos_id")).equals(call.str("pos_id"))) {
                    ads.add(linked(call, ad, "pic", "url"));
                }
            }
            return ads;
        });
        server.route("article/lists", call -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> article : page(call, call.store.rows("articles"), "a_id")) {
                list.add(article(call, article));
            }
            return list;
        });
        server.route("article/show", call -> article(call, call.store.need("articles", call.need("a_id"), 404, "文章不存在")));
        server.route("video/lists", call -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> video : page(call, call.store.rows("videos"), "v_id")) {
                list.add(video(call, video));
            }
            return list;
        });
        server.route("video/play", call -> {
            Map<String, Object> video = call.store.need("videos", call.need("v_id"), 404, "视频不存在");
            video.put("play_times", (long) decimal(video.get("play_times")) + 1);
            return null;
        });
        server.route("courts/lists", CommonApi::courts);
        server.route("nearby/users", CommonApi::nearbyUsers);
        server.route("nearby/teams", CommonApi::nearbyTeams);
        server.route("weather/show", CommonApi::weather);
        server.cupRoute("event/get", call -> {
            Map<String, Object> event = new LinkedHashMap<String, Object>(event(call, "id"));
            event.remove("schedule");
            event.remove("rules");
            event.remove("team_ids");
            return event;
        });
        server.cupRoute("event/teams", call -> {
            List<Object> teams = new ArrayList<Object>();
            for (Object tid : (List<?>) event(call, "id").get("team_ids")) {
                Map<String, Object> team = call.store.get("teams", tid);
                if (team != null) {
                    teams.add(Store.row("t_id", team.get("t_id"), "full_name", team.get("full_name")));
                }
            }
            return teams;
        });
        server.page("event/match", call -> eventPage(event(call, "event_id"), "赛程", "schedule"));
        server.page("event/constitution", call -> eventPage(event(call, "event_id"), "规程", "rules"));
        server.page("article", call -> {
            Map<String, Object> article = call.store.need("articles", call.need("a_id"), 404, "文章不存在");
            return html(Store.text(article.get("title")), Store.text(article.get("content")));
        });
    }

    /**
     * The dictionary and region rows changed after the client's update_time, by table. A row the seed doesn't
     * date is dated cache_time; status "2" marks a deleted row (its id only), any other row is "1" and gets its
     * position as sort unless it has one.
     */
    private static Object cache(Call call) {
        long since = (long) call.number("update_time", 0);
        long dated = (long) decimal(call.store.seed.get("cache_time"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String table : TABLES) {
            List<Object> rows = new ArrayList<Object>();
            List<Map<String, Object>> seed = call.store.seedList(table);
            for (int i = 0; i < seed.size(); i++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(seed.get(i));
                row.putIfAbsent("status", "1");
                row.putIfAbsent("update_time", dated);
                if (!"2".equals(Store.text(row.get("status")))) {
                    row.putIfAbsent("sort", i + 1);
                }
                if (decimal(row.get("update_time")) > since) {
                    rows.add(row);
                }
            }
            if (!rows.isEmpty()) {
                data.put(table, rows);
            }
        }
        return data;
    }

    /** Teams, users and courts whose name holds the key, by section; with type, only that section's page. */
    private static Object search(Call call) {
        String key = call.str("key");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String[] section : SECTIONS) {
            if (call.has("type") && !section[1].equals(call.str("type"))) {
                continue;
            }
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> row : page(call,
                    call.store.find(section[2], r -> Store.text(r.get(section[4])).contains(key)), section[3])) {
                items.add(section[2].equals("teams") ? team(call.store, row)
                        : section[2].equals("users") ? UserApi.brief(row) : linked(call, row, "cover"));
            }
            data.put(section[0], items);
        }
        return data;
    }

    /** Courts whose name or address holds the keyword; with lat/lng nearest first (without a keyword, near only). */
    private static Object courts(Call call) {
        String keyword = call.str("keyword");
        List<Map<String, Object>> courts = call.store.find("courts", c -> keyword.isEmpty()
                || Store.text(c.get("court_name")).contains(keyword) || Store.text(c.get("address")).contains(keyword));
        if (call.has("lat") && call.has("lng")) {
            double lat = call.number("lat", 0);
            double lng = call.number("lng", 0);
            if (keyword.isEmpty()) {
                courts.removeIf(c -> !(km(c, lat, lng) <= NEARBY_KM));
            }
            courts.sort(Comparator.comparingDouble(c -> km(c, lat, lng)));
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> court : limit(call, courts)) {
            list.add(linked(call, court, "cover"));
        }
        return list;
    }

    /** Other users last seen near the caller, nearest first; the caller's lat/lng is stored as its own. */
    private static Object nearbyUsers(Call call) throws ApiError {
        Map<String, Object> me = locate(call);
        double lat = decimal(me.get("lat"));
        double lng = decimal(me.get("lng"));
        List<Map<String, Object>> users = call.store.find("users", u -> u != me && km(u, lat, lng) <= NEARBY_KM);
        users.sort(Comparator.comparingDouble(u -> km(u, lat, lng)));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> user : limit(call, users)) {
            list.add(UserApi.card(call.store, user, me));
        }
        return list;
    }

    /** Teams near the caller (by the team's lat/lng, else its home court's), nearest first. */
    private static Object nearbyTeams(Call call) throws ApiError {
        Map<String, Object> me = locate(call);
        double lat = decimal(me.get("lat"));
        double lng = decimal(me.get("lng"));
        List<Map<String, Object>> teams = call.store.find("teams", t -> km(place(call.store, t), lat, lng) <= NEARBY_KM);
        teams.sort(Comparator.comparingDouble(t -> km(place(call.store, t), lat, lng)));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> team : limit(call, teams)) {
            list.add(team(call.store, team));
        }
        return list;
    }

    /** The weather of the seed's place nearest to lat/lng (the first place without them). */
    private static Object weather(Call call) throws ApiError {
        double lat = call.number("lat", Double.NaN);
        double lng = call.number("lng", Double.NaN);
        Map<String, Object> nearest = null;
        for (Map<String, Object> place : call.store.seedList("weather")) {
            if (nearest == null || km(place, lat, lng) < km(nearest, lat, lng)) {
                nearest = place;
            }
        }
        if (nearest == null) {
            throw new ApiError(404, "暂无天气");
        }
        return Store.row("temp", nearest.get("temp"), "code", nearest.get("code"), "desc", nearest.get("desc"));
    }

    /** The logged-in user, its lat/lng set to the ones sent. */
    private static Map<String, Object> locate(Call call) throws ApiError {
        Map<String, Object> me = call.user();
        me.put("lat", call.need("lat"));
        me.put("lng", call.need("lng"));
        return me;
    }

    /** A team in a list: its fields but the join password, with type and system names and its member count. */
    private static Map<String, Object> team(Store store, Map<String, Object> team) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(team);
        view.remove("join_password");
        view.put("team_type", dictName(store, "fb_dict_team_type", team.get("team_type_id")));
        view.put("match_system", dictName(store, "fb_dict_match_system", team.get("match_system_id")));
        String tid = Store.text(team.get("t_id"));
        view.put("member_count", store.find("members", m -> tid.equals(Store.text(m.get("t_id")))).size());
        return view;
    }

    /** Where a team is: its own lat/lng, else its home court; an empty row when neither is known. */
    private static Map<String, Object> place(Store store, Map<String, Object> team) {
        Map<String, Object> court = store.get("courts", team.get("court_id"));
        return team.get("lat") != null ? team : court != null ? court : Store.row();
    }

    private static Map<String, Object> article(Call call, Map<String, Object> article) {
        return Store.row("a_id", article.get("a_id"), "title", article.get("title"),
                "cover", link(call, article.get("cover")), "create_time", article.get("create_time"),
                "url", link(call, "web/article?a_id=" + article.get("a_id")));
    }

    /** A video with its likes (type 3) counted and whether the caller is among them. */
    private static Map<String, Object> video(Call call, Map<String, Object> video) {
        Map<String, Object> view = linked(call, video, "cover", "url");
        String vid = Store.text(video.get("v_id"));
        String me = call.userOrNull() == null ? null : Store.text(call.userOrNull().get("u_id"));
        List<Map<String, Object>> likes = call.store.find("likes",
                l -> "3".equals(Store.text(l.get("type"))) && vid.equals(Store.text(l.get("father_id"))));
        view.put("like_count", likes.size());
        view.put("is_like", likes.stream().anyMatch(l -> Store.text(l.get("u_id")).equals(me)) ? 1 : 0);
        return view;
    }

    private static Map<String, Object> event(Call call, String idKey) throws ApiError {
        String id = call.need(idKey);
        for (Map<String, Object> event : call.store.seedList("events")) {
            if (Store.text(event.get("id")).equals(id)) {
                return event;
            }
        }
        throw new ApiError(404, "赛事不存在");
    }

    private static String eventPage(Map<String, Object> event, String title, String key) {
        return html(event.get("full_name") + " " + title, Store.text(event.get(key)));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** Rows by id, highest first, below max_id when given, at most page_limit. */
    private static List<Map<String, Object>> page(Call call, List<Map<String, Object>> rows, String idKey) {
        double max = call.number("max_id", Double.MAX_VALUE);
        rows.removeIf(r -> decimal(r.get(idKey)) >= max);
        rows.sort(Comparator.comparingDouble(r -> -decimal(r.get(idKey))));
        return limit(call, rows);
    }

    private static List<Map<String, Object>> limit(Call call, List<Map<String, Object>> rows) {
        return rows.subList(0, Math.min(rows.size(), call.integer("page_limit", PAGE_LIMIT)));
    }

    /** A copy of the row with its links made fetchable. */
    private static Map<String, Object> linked(Call call, Map<String, Object> row, String... keys) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
        for (String key : keys) {
            copy.put(key, link(call, row.get(key)));
        }
        return copy;
    }

    /** A seed link as the app fetches it: a media file name becomes its URL, a web/ path a page of this server. */
    private static String link(Call call, Object value) {
        String text = Store.text(value);
        if (text.isEmpty() || text.contains("://")) {
            return text;
        }
        return text.startsWith("web/") ? call.server.getBaseUrl() + text : call.server.fileUrl(text);
    }

    /** Great-circle distance in km from lat/lng to the row's lat/lng; NaN when either is unknown. */
    private static double km(Map<String, Object> row, double lat, double lng) {
        double lat2 = Math.toRadians(decimal(row.get("lat")));
        double lat1 = Math.toRadians(lat);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(decimal(row.get("lng")) - lng) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** The name (second field) of the seed dictionary row whose id (first field) is given; "" when none. */
    private static String dictName(Store store, String table, Object id) {
        for (Map<String, Object> row : store.seedList(table)) {
            Iterator<Object> values = row.values().iterator();
            if (Store.text(values.next()).equals(Store.text(id)) && values.hasNext()) {
                return Store.text(values.next());
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seedMap(Call call, String key) {
        Object value = call.store.seed.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Store.row();
    }

    private static double decimal(Object value) {
        try {
            return Double.parseDouble(Store.text(value));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Copies the seed's list into a table; ids count from 1 in the seed's order, as the seed numbers them. */
    private static void load(Store store, String table, String idKey) {
        for (Map<String, Object> row : store.seedList(table)) {
            store.insert(table, idKey, new LinkedHashMap<String, Object>(row));
        }
    }
}
