/*
 * Asks the replacement server's common/cache with an update_time and checks that it returns, per
 * dictionary table, only rows updated after that time, with a deleted row sent as status 2.
 */
package replacement;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class CommonApiTest {

    @Test
    public void cacheSendsRowsNewerThanTheClientsWithDeletionsAsStatus2() throws Exception {
        ServerCalls server = new ServerCalls();
        try {
            // An empty session id and update_time 0 return every seeded table; the 20th colour row
            // sits at index 19.
            Map<String, Object> all = server.data("", "common/cache", "update_time", 0);
            List<?> colors = (List<?>) all.get("fb_dict_clothes_color");
            assertEquals(Store.row("clothes_color_id", "20", "clothes_color", "黑蓝", "status", "1",
                    "update_time", "1700000000", "sort", "20"), colors.get(19));
            // At 1700000000 only the later boots row remains, so no other table key appears; the
            // colour row stamped exactly 1700000000 is excluded, so the comparison is strictly
            // newer.
            Map<String, Object> newer = server.data("", "common/cache", "update_time", 1700000000);
            assertEquals(Set.of("fb_dict_boots"), newer.keySet());
            assertEquals(List.of(Store.row("boots_id", "6", "status", "2", "update_time", "1700000100")),
                    newer.get("fb_dict_boots"));
        } finally {
            server.stop();
        }
    }
}
