/*
 * Runs match endpoints against a replacement server seeded in setUp with one team, two users with
 * sessions s1 and s2, and their memberships, with user 1 as admin. create posts match/create as s1
 * and returns the new match id. Each test then passes that id to the sign-up, confirmation,
 * reporting and read endpoints in the order a match goes through them.
 */
package replacement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MatchApiTest {

    private ServerCalls calls;

    @Before
    public void setUp() throws Exception {
        calls = new ServerCalls();
        Store store = calls.server.store;
        // The rows below refer to the team and users by the literal ids "1" and "2", not by the
        // values insert returns.
        store.insert("teams", "t_id", Store.row("full_name", "Home", "u_id", "1", "logo_s", ""));
        for (String uid : new String[] {"1", "2"}) {
            store.insert("users", "u_id", Store.row("nick", "n" + uid, "face_s", "", "user_number", uid));
            store.put("sessions", "s" + uid, Store.row("session_id", "s" + uid, "u_id", uid));
            // Only user 1 gets is_admin "1"; the tests create and report matches as s1 and act as
            // the ordinary member through s2.
            store.insert("members", "id", Store.row("t_id", "1", "u_id", uid, "role_id", "5",
                    "is_admin", uid.equals("1") ? "1" : "0"));
        }
    }

    @After
    public void tearDown() {
        calls.stop();
    }

    /**
     * The opponent is given by name with battle_t_id 0; callers pass a match time a day ahead for
     * sign-up and three hours back for reporting.
     */
    private String create(long matchTime) throws Exception {
        Map<String, Object> created = calls.data("s1", "match/create", "t_id", "1", "match_type_id", "1",
                "match_time", matchTime, "court_name", "Park", "battle_t_id", 0, "battle_t_name", "Rivals");
        return (String) created.get("match_id");
    }

    @Test
    public void secondSignUpReplacesFirst() throws Exception {
        String id = create(Store.now() + 86400);
        calls.data("s2", "match/sign_up", "match_id", id, "type", 1);
        // Signing up again as type 2 replaces the earlier type 1 answer, so s2 ends up only among
        // the absences, with no sign-ups left.
        calls.data("s2", "match/sign_up", "match_id", id, "type", 2);

        Map<String, Object> info = calls.data("s2", "match/get_sign_up_info", "match_id", id);
        assertEquals("2", info.get("state"));
        assertEquals(List.of(), info.get("sign_info"));
        List<?> absent = (List<?>) info.get("absence_info");
        assertEquals(1, absent.size());
        assertEquals("2", ((Map<?, ?>) absent.get(0)).get("u_id"));
        // User 1 never answered, so the admin appears as the single unresponded member.
        List<?> unanswered = (List<?>) info.get("unrespond_info");
        assertEquals(1, unanswered.size());
        assertEquals("1", ((Map<?, ?>) unanswered.get(0)).get("u_id"));
    }

    @Test
    public void reportingRecordsResultAndStats() throws Exception {
        String id = create(Store.now() - 3 * 3600);
        // Both members confirm attendance before the score is reported; joined_member_count later
        // reads "2" from this.
        calls.data("s1", "match/confirm_join", "match_id", id,
                "member_confirm", List.of(Store.row("u_id", 1), Store.row("u_id", 2)));
        // Counts are sent as a mix of ints and strings, such as battle_goals_count "1"; the
        // asserts below expect the server's answers as strings.
        calls.data("s1", "match/report_count", "match_id", id, "goals_count", 2, "battle_goals_count", "1",
                "member_goal_count", List.of(Store.row("u_id", 2, "goal", 2)),
                "member_assists_count", List.of(Store.row("u_id", 1, "assist", 1)),
                "member_yellow_card_count", List.of(Store.row("u_id", 2, "count", 1)),
                "member_red_card_count", List.of(), "foreign_goals_count", 0, "foreign_assist_goals_count", 0,
                "own_goals_count", 0);

        Map<String, Object> show = calls.data("s2", "match/show", "match_id", id);
        assertEquals("4", show.get("state"));
        assertEquals("2", show.get("goals_count"));
        Map<String, Object> count = calls.data("s2", "match/get_count", "match_id", id);
        assertEquals("2", count.get("joined_member_count"));
        // The first scorer entry is user 2 with two goals, from member_goal_count; the single
        // yellow card gives one entry in red_yellow_card_user_info.
        Map<?, ?> scorer = (Map<?, ?>) ((List<?>) count.get("goals_user_info")).get(0);
        assertEquals("2", scorer.get("u_id"));
        assertEquals("2", scorer.get("goals_count"));
        assertEquals(1, ((List<?>) count.get("red_yellow_card_user_info")).size());
        // Reporting also writes a moment; the test looks for any moment row of type "6" in the
        // store.
        assertTrue(calls.server.store.first("moments", m -> "6".equals(m.get("type"))) != null);
    }
}
