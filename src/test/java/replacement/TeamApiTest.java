/*
 * Tests team rules on a replacement server with four users holding sessions s1 to s4. In setup, s1
 * creates team Riverside and its id is kept. One test joins with the team's join_password read
 * from team/show. The other inserts membership rows directly and promotes members to admin through
 * team/set_member.
 */
package replacement;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TeamApiTest {

    private ServerCalls server;
    private String teamId;

    @Before
    public void start() throws Exception {
        server = new ServerCalls();
        for (int i = 1; i <= 4; i++) {
            String uid = server.server.store.insert("users", "u_id", Store.row("nick", "Player " + i));
            server.server.store.put("sessions", "s" + i, Store.row("session_id", "s" + i, "u_id", uid));
        }
        teamId = (String) server.<Map<String, Object>>data("s1", "team/create", "full_name", "Riverside")
                .get("t_id");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theJoinPasswordAdmitsOnceAndAWrongOneIsRefused() throws Exception {
        Map<String, Object> team = server.data("s1", "team/show", "t_id", teamId);
        // A wrong password answers 404 and adds no member, as the later count of two shows.
        assertEquals("404", code(server.call("s2", "team/join", Store.row("join_password", "000000"))));
        server.data("s2", "team/join", "join_password", team.get("join_password"));
        assertEquals(2, server.<List<?>>data("s1", "team/members", "t_id", teamId).size());
        // A second join by the same user with the right password answers 418.
        assertEquals("418", code(server.call("s2", "team/join",
                Store.row("join_password", team.get("join_password")))));
    }

    @Test
    public void aTeamHasAtMostThreeAdmins() throws Exception {
        for (int i = 2; i <= 4; i++) {
            // Users 2 to 4 become non-admin members straight in the store, without going through a
            // join.
            server.server.store.insert("members", "id",
                    Store.row("t_id", teamId, "u_id", String.valueOf(i), "is_admin", "0"));
        }
        server.data("s1", "team/set_member", "t_id", teamId, "target_uid", "2", "is_admin", 1);
        server.data("s1", "team/set_member", "t_id", teamId, "target_uid", "3", "is_admin", 1);
        // The creator already counts as an admin, so after two promotions a third would make four
        // and is refused with 330.
        assertEquals("330", code(server.call("s1", "team/set_member",
                Store.row("t_id", teamId, "target_uid", "4", "is_admin", 1))));
    }

    /**
     * Reads a result's ret_code as text for comparing with the status strings.
     */
    private static String code(Map<String, Object> result) {
        return Store.text(result.get("ret_code"));
    }
}
