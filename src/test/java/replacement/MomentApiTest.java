/*
 * Drives moment endpoints as session s1, whose user is inserted in setup. One test publishes three
 * moments to team 7 and one to team 8, then pages team 7's list newest first with page_limit and
 * max_id. The other publishes a moment expecting two pictures, uploads them and checks where they
 * appear. ids renders a page as its comma-joined m_id values.
 */
package replacement;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MomentApiTest {

    private ServerCalls server;

    @Before
    public void start() throws Exception {
        server = new ServerCalls();
        String uid = server.server.store.insert("users", "u_id", Store.row("nick", "Keeper"));
        server.server.store.put("sessions", "s1", Store.row("session_id", "s1", "u_id", uid));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void maxIdPageContinuesAfterThatMoment() throws Exception {
        for (int i = 1; i <= 3; i++) {
            server.data("s1", "moment/publish", "type", 1, "t_id", "7", "content", "moment " + i);
        }
        // The team 8 moment must not show in team 7's pages.
        server.data("s1", "moment/publish", "type", 1, "t_id", "8", "content", "other team");
        List<Map<String, Object>> first = server.data("s1", "moment/lists", "t_id", "7", "page_limit", 2);
        assertEquals("3,2", ids(first));
        // The ids are 1 to 3 in publish order; max_id 2 leaves only moments below it, so after the
        // page "3,2" the next page holds 1.
        List<Map<String, Object>> next = server.data("s1", "moment/lists", "t_id", "7", "page_limit", 2, "max_id", 2);
        assertEquals("1", ids(next));
    }

    @Test
    public void pictureUploadFillsTheMomentsPics() throws Exception {
        Map<String, Object> published = server.data("s1", "moment/publish", "type", 1, "t_id", "7", "pic_num", 2);
        String mid = (String) published.get("m_id");
        // Upload type 5 attaches to the moment given as owner id; index 2 is within pic_num 2 and
        // answers 200, while index 3 is beyond it and answers 400.
        assertEquals("200", Store.text(server.upload("s1", 5, mid, 2, new byte[] {1, 2}).get("ret_code")));
        assertEquals("400", Store.text(server.upload("s1", 5, mid, 3, new byte[] {3}).get("ret_code")));

        Map<String, Object> moment = server.data("s1", "moment/show", "m_id", mid);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pics = (List<Map<String, Object>>) moment.get("pics");
        // Only the accepted upload becomes a picture, so the moment lists one, and the team's
        // photos show the same big picture with its moment id.
        assertEquals(1, pics.size());
        List<Map<String, Object>> photos = server.data("s1", "team/pics", "t_id", "7");
        assertEquals(pics.get(0).get("pic_big"), photos.get(0).get("pic_big"));
        assertEquals(mid, photos.get(0).get("m_id"));
    }

    private static String ids(List<Map<String, Object>> moments) {
        StringBuilder ids = new StringBuilder();
        for (Map<String, Object> moment : moments) {
            // A separator goes before every id but the first.
            ids.append(ids.length() > 0 ? "," : "").append(moment.get("m_id"));
        }
        return ids.toString();
    }
}
