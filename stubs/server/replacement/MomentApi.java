package replacement;

import static replacement.Store.same;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moments of a team or an event with their pictures, comments on moments and matches (comment/lists pages them
 * newest first), and likes of moments, matches and videos. Pictures arrive after moment/publish as uploads of
 * type 5 (team) or 7 (event) and are kept both in the moment's pics and in the table pictures (p_id), which
 * team/pics pages through. Comments and likes on someone's moment leave that user a notice (c_type 4; m_type 3
 * comment, 4 like).
 */
final class MomentApi {

    /** Comment and like types of a moment and a match. */
    private static final String MOMENT = "1";
    private static final String MATCH = "2";

    private MomentApi() {
    }

    static void register(ApiServer server) {
        server.route("moment/publish", MomentApi::publish);
        server.route("moment/lists", call -> {
            String key = call.has("t_id") ? "t_id" : "e_id";
            String owner = call.need(key);
            return views(call, page(call, call.store.find("moments", m -> same(m.get(key), owner)), "m_id"));
        });
        server.route("moment/show", call -> view(call, moment(call, call.need("m_id"))));
        server.route("moment/delete", MomentApi::delete);
        server.route("user/moments", call -> {
            String uid = call.has("t_u_id") ? call.str("t_u_id") : call.uid();
            return views(call, page(call, call.store.find("moments", m -> same(m.get("u_id"), uid)), "m_id"));
        });
        server.route("team/pics", call -> {
            String tid = call.need("t_id");
            List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> all = call.store.find("pictures", p -> same(p.get("t_id"), tid));
            for (Map<String, Object> pic : page(call, all, "p_id")) {
                pics.add(Store.row("p_id", pic.get("p_id"), "pic_small", pic.get("pic_small"),
                        "pic_big", pic.get("pic_big"), "create_time", pic.get("create_time"),
                        "content", call.store.get("moments", pic.get("m_id")).get("content"), "m_id", pic.get("m_id")));
            }
            return pics;
        });
        server.route("comment/create", MomentApi::comment);
        server.route("comment/lists", call -> {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            String type = call.need("type");
            for (Map<String, Object> comment : page(call, comments(call.store, type, call.need("father_id")), "c_id")) {
                items.add(commentItem(call.store, comment));
            }
            return items;
        });
        server.route("comment/delete", call -> {
            Map<String, Object> comment = call.store.need("comments", call.need("c_id"), 400, "评论不存在");
            boolean match = MATCH.equals(comment.get("type"));
            Map<String, Object> post = call.store.get(match ? "matches" : "moments", comment.get("father_id"));
            Object postOwner = post == null ? null : post.get(match ? "create_u_id" : "u_id");
            if (!same(comment.get("u_id"), call.uid()) && !same(postOwner, call.uid())) {
                throw new ApiError(400, "只能删除自己的评论");
            }
            call.store.delete("comments", comment.get("c_id"));
            return null;
        });
        server.route("like/create", MomentApi::like);
        server.route("like/cancel", call -> {
            Map<String, Object> like = ownLike(call);
            if (like != null) {
                call.store.delete("likes", like.get("id"));
            }
            return null;
        });
        server.route("like/lists", call -> {
            String type = call.need("type");
            String father = call.need("father_id");
            List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> all = call.store.find("likes",
                    l -> same(l.get("type"), type) && same(l.get("father_id"), father));
            for (Map<String, Object> like : page(call, all, "id")) {
                Map<String, Object> item = user(call.store, like.get("u_id"));
                item.put("mood", like.get("mood"));
                item.put("create_time", like.get("create_time"));
                likes.add(item);
            }
            return likes;
        });
        ApiServer.Upload picture = MomentApi::picture;
        server.onUpload(5, picture);
        server.onUpload(7, picture);
    }

    private static Object publish(Call call) throws ApiError {
        Map<String, Object> moment = Store.row("type", call.has("type") ? call.str("type") : "1", "u_id", call.uid(),
                "content", call.str("content"), "locate", courtName(call.store, call.str("court_id")),
                "court_id", call.str("court_id"), "create_time", Store.now(), "pic_num", call.integer("pic_num", 0),
                "pics", new ArrayList<Map<String, Object>>());
        if (call.has("t_id")) {
            moment.put("t_id", call.str("t_id"));
        } else {
            moment.put("e_id", call.need("e_id"));
        }
        return Store.row("m_id", call.store.insert("moments", "m_id", moment));
    }

    private static Object delete(Call call) throws ApiError {
        Map<String, Object> moment = moment(call, call.need("m_id"));
        String uid = call.uid();
        Map<String, Object> member = call.store.member(moment.get("t_id"), uid);
        if (!same(moment.get("u_id"), uid) && (member == null || !same(member.get("is_admin"), "1"))) {
            throw new ApiError(400, "只能删除自己的动态");
        }
        String mid = Store.text(moment.get("m_id"));
        call.store.delete("moments", mid);
        for (Map<String, Object> pic : call.store.find("pictures", p -> same(p.get("m_id"), mid))) {
            call.store.delete("pictures", pic.get("p_id"));
        }
        for (Map<String, Object> comment : comments(call.store, MOMENT, mid)) {
            call.store.delete("comments", comment.get("c_id"));
        }
        for (Map<String, Object> like : likes(call.store, mid)) {
            call.store.delete("likes", like.get("id"));
        }
        return null;
    }

    /** comment/create: a comment on a moment (type "1", the default) or a match ("2"), or a reply to t_u_id. */
    private static Object comment(Call call) throws ApiError {
        String type = call.has("type") ? call.str("type") : MOMENT;
        String father = call.need("father_id");
        Map<String, Object> post = MOMENT.equals(type) ? moment(call, father)
                : call.store.need("matches", father, 400, "比赛不存在");
        String replyTo = call.has("t_u_id") && !"0".equals(call.str("t_u_id")) ? call.str("t_u_id") : "0";
        String contents = call.need("contents");
        String cid = call.store.insert("comments", "c_id", Store.row("type", type, "father_id", father,
                "u_id", call.uid(), "t_u_id", replyTo, "contents", contents, "create_time", Store.now()));
        if (MOMENT.equals(type)) {
            String message = "0".equals(replyTo) ? contents
                    : "回复" + Store.text(user(call.store, replyTo).get("nick")) + "：" + contents;
            Set<String> to = new LinkedHashSet<String>(List.of(Store.text(post.get("u_id")), replyTo));
            for (String uid : to) {
                notice(call, post, uid, "3", message);
            }
        }
        return Store.row("c_id", cid);
    }

    /** like/create: likes a moment (type 1), a match (2, mood 1–4; a new mood replaces the old) or a video (3). */
    private static Object like(Call call) throws ApiError {
        Map<String, Object> like = ownLike(call);
        if (like == null) {
            like = Store.row("type", call.str("type"), "father_id", call.str("father_id"), "u_id", call.uid(),
                    "create_time", Store.now());
            call.store.insert("likes", "id", like);
            Map<String, Object> moment = MOMENT.equals(like.get("type"))
                    ? call.store.get("moments", like.get("father_id")) : null;
            if (moment != null) {
                notice(call, moment, Store.text(moment.get("u_id")), "4", "赞了你的动态");
            }
        }
        like.put("mood", call.str("mood"));
        return null;
    }

    private static Map<String, Object> ownLike(Call call) throws ApiError {
        String type = call.need("type");
        String father = call.need("father_id");
        String uid = call.uid();
        return call.store.first("likes", l -> same(l.get("type"), type) && same(l.get("father_id"), father)
                && same(l.get("u_id"), uid));
    }

    /** An upload of type 5 or 7: picture number index (1..pic_num) of the uploader's moment ownerId. */
    private static void picture(Call call, String ownerId, int index, String url) throws ApiError {
        Map<String, Object> moment = moment(call, ownerId);
        int picNum = Integer.parseInt("0" + Store.text(moment.get("pic_num")));
        if (!same(moment.get("u_id"), call.uid()) || index < 1 || index > picNum) {
            throw new ApiError(400, "图片不属于该动态");
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pics = (List<Map<String, Object>>) moment.get("pics");
        for (Map<String, Object> old : new ArrayList<Map<String, Object>>(pics)) {
            if (old.get("indice").equals(index)) {
                pics.remove(old);
                call.store.delete("pictures", old.get("p_id"));
            }
        }
        Map<String, Object> pic = Store.row("m_id", moment.get("m_id"), "t_id", moment.get("t_id"), "indice", index,
                "pic_small", url, "pic_middle", url, "pic_big", url, "create_time", Store.now());
        call.store.insert("pictures", "p_id", pic);
        pics.add(pic);
        pics.sort((a, b) -> (Integer) a.get("indice") - (Integer) b.get("indice"));
    }

    private static Map<String, Object> moment(Call call, String mid) throws ApiError {
        return call.store.need("moments", mid, 360, "该动态已删除");
    }

    /** A notice to a user about their moment, unless they caused it. */
    private static void notice(Call call, Map<String, Object> moment, String to, String mType, String message)
            throws ApiError {
        if (to.equals("0") || to.equals(call.uid())) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pics = (List<Map<String, Object>>) moment.get("pics");
        call.store.insert("notices", "m_id", Store.row("to_u_id", to, "c_type", "4", "m_type", mType,
                "c_id", moment.get("m_id"), "pic", pics == null || pics.isEmpty() ? "" : pics.get(0).get("pic_small"),
                "content", moment.get("content"), "message", message, "u_id", call.uid(), "create_time", Store.now()));
    }

    /** Rows newest first by idKey, after max_id if given, at most page_limit of them. */
    private static List<Map<String, Object>> page(Call call, List<Map<String, Object>> rows, String idKey) {
        long maxId = call.has("max_id") ? (long) call.number("max_id", 0) : Long.MAX_VALUE;
        int limit = call.integer("page_limit", Integer.MAX_VALUE);
        Collections.reverse(rows);
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (Long.parseLong(Store.text(row.get(idKey))) < maxId && page.size() < limit) {
                page.add(row);
            }
        }
        return page;
    }

    private static List<Map<String, Object>> views(Call call, List<Map<String, Object>> moments) throws ApiError {
        List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> moment : moments) {
            views.add(view(call, moment));
        }
        return views;
    }

    /** A moment as the app reads it: its author, the author's role in the team, pictures, comments and likes. */
    private static Map<String, Object> view(Call call, Map<String, Object> moment) throws ApiError {
        Store store = call.store;
        String mid = Store.text(moment.get("m_id"));
        Map<String, Object> view = new LinkedHashMap<String, Object>(moment);
        view.putAll(user(store, moment.get("u_id")));
        Map<String, Object> author = store.get("users", moment.get("u_id"));
        Map<String, Object> member = store.member(moment.get("t_id"), moment.get("u_id"));
        String roleId = Store.text(member == null ? null : member.get("role_id"));
        roleId = roleId.isEmpty() ? "5" : roleId;
        Object position = (member != null ? member : author == null ? Store.row() : author).get("field_position_id");
        String positionId = Store.text(position).isEmpty() ? "0" : Store.text(position);
        view.put("role_id", roleId);
        view.put("role", dictName(store, "fb_dict_team_role", "role_id", roleId, "role"));
        view.put("field_position_id", positionId);
        view.put("field_position",
                dictName(store, "fb_dict_field_position", "field_position_id", positionId, "field_position"));
        view.put("team_name", teamName(store, moment));
        if (!view.containsKey("pics")) {
            view.put("pics", new ArrayList<Object>());
        }
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : comments(store, MOMENT, mid)) {
            comments.add(0, commentItem(store, comment));
        }
        view.put("comments", comments);
        view.put("comment_count", comments.size());
        String viewer = call.userOrNull() == null ? "" : call.uid();
        List<Map<String, Object>> likes = likes(store, mid);
        view.put("like_count", likes.size());
        view.put("liked", likes.stream().anyMatch(l -> same(l.get("u_id"), viewer)) ? "1" : "0");
        return view;
    }

    /** A comment as the app shows it: its author, the user it replies to (t_u_id "0" for none), its text. */
    private static Map<String, Object> commentItem(Store store, Map<String, Object> comment) {
        Map<String, Object> item = user(store, comment.get("u_id"));
        item.put("c_id", comment.get("c_id"));
        item.put("t_u_id", comment.get("t_u_id"));
        boolean reply = !same(comment.get("t_u_id"), "0");
        item.put("t_u_nick", reply ? user(store, comment.get("t_u_id")).get("nick") : "");
        item.put("contents", comment.get("contents"));
        item.put("create_time", comment.get("create_time"));
        return item;
    }

    private static List<Map<String, Object>> comments(Store store, String type, String father) {
        return store.find("comments", c -> same(c.get("type"), type) && same(c.get("father_id"), father));
    }

    private static List<Map<String, Object>> likes(Store store, String mid) {
        return store.find("likes", l -> same(l.get("type"), MOMENT) && same(l.get("father_id"), mid));
    }

    /** A user as embedded in moments, comments and likes. */
    private static Map<String, Object> user(Store store, Object uid) {
        Map<String, Object> user = store.get("users", uid);
        Map<String, Object> row = Store.row("u_id", Store.text(uid));
        for (String key : new String[] {"nick", "face_s", "user_number"}) {
            row.put(key, user == null ? "" : Store.text(user.get(key)));
        }
        return row;
    }

    /** The name of the team, or of the event, the moment was published to. */
    private static String teamName(Store store, Map<String, Object> moment) {
        Map<String, Object> team = store.get("teams", moment.get("t_id"));
        if (team != null) {
            return Store.text(team.get("full_name"));
        }
        for (Map<String, Object> event : store.seedList("events")) {
            if (same(event.get("id"), moment.get("e_id"))) {
                return Store.text(event.get("full_name"));
            }
        }
        return "";
    }

    /** The court's name, or "". */
    private static String courtName(Store store, String courtId) {
        Map<String, Object> court = store.get("courts", courtId);
        return court == null ? "" : Store.text(court.get("court_name"));
    }

    /** The name of a row of one of the seed's dictionaries, or "". */
    private static String dictName(Store store, String table, String idKey, String id, String nameKey) {
        for (Map<String, Object> row : store.seedList(table)) {
            if (same(row.get(idKey), id)) {
                return Store.text(row.get(nameKey));
            }
        }
        return "";
    }
}
